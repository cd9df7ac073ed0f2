/*
 * Builds and runs the application's main window. The constructor reads folders, extensions, window
 * size and a trace switch from config.xml in the working directory, then nests four panels in
 * split panes and attaches each menu to a private handler. The session handlers read a map's
 * metadata through TraceurCarte, rebuild the history tree, visualization and notebook, and record
 * activity in a TraceurSession; usage events go to a TraceurTraces that is written on exit.
 * Handlers change shared flags (sauvé, modeEdition, fenetreActive, carteModifiée, docsModifié),
 * and majAffichage then turns those flags into panel visibility, menu enablement and the window
 * title. In edition mode the same window creates and edits map and data metadata through
 * traceurCarteEdition and traceurDonneeEdition.
 */
package valleTor;

import velteVo.BarreEtat;
import velteVo.FiltreExtensible;
import velteVo.Traceur;
import velteVo.TraceurCarte;
import velteVo.TraceurDonnee;
import velteVo.TraceurSession;
import velteVo.TraceurTraces;

import evreMex.Carnet;
import evreMex.Docs;
import evreMex.Historique;
import evreMex.Visualisation;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

/**
 * Extends JFrame directly, so size, title, menu bar and listeners are all set on this object;
 * every session, display and editing flag lives in the fields below and is read back by
 * majAffichage.
 */
public class Interface extends JFrame
{
//****************************Déclaration des variables globales***************************

  //Version du logiciel
  static String version = "0.3";

  //Dossier de travail de l'application et principaux sous-dossiers
  private String espaceDeTravail = "";
  /**
   * Each folder becomes the workspace path followed by a value from config.xml. The traces and
   * sessions folders get File.separator added where they are used, while the maps, docs and
   * georeferenced folders are joined directly to a file name.
   */
  private String espaceDonnees = "";
  private String espaceTraces = "";
  private String espaceSessions = "";
  private String espaceCartes = "";
  private String espaceDocs = "";
  private String espaceGeorefs = ""; //Données géoréférencées

  //Variables liées à la taille minimale de la fenêtre
  private int largeurMin = 640;
  /**
   * Defaults that config.xml replaces; the values read become the initial size, the minimum size
   * and the preferred size of the main split pane.
   */
  private int hauteurMin = 480;

  //Extensions de fichiers
  private String extensionsCartes = "";
  /**
   * Raw strings from config.xml. nouvelleSession and chargerDocs test a chosen file's extension
   * with String.contains against them, so any substring of the configured text passes.
   */
  private String extensionsDocs = "";
  private String extensionsTextes = "";

  //Nom de l'utilisateur (nouvelle session) ou nom du fichier
  private String userName = "";
  /**
   * nomFichierSession is built in nouvelleSession as session_<user>_<day>-<month
   * number>-<year>_<HHhMMmSS>.xml. nomFichierTraces is built in the constructor on the same
   * pattern, but with the English month abbreviation and no user.
   */
  private String nomFichierSession = "";
  private String nomFichierTraces = "";

  //Etat (sauvé, non sauvé) de la session actuelle
  private boolean sauvé = true;

  //Activation des traces
  private boolean tracesActives = true;

  //Zones de modification
  private boolean carteModifiée = false;
  /**
   * carteModifiée and docsModifié mark edition work held only in the edition traceurs. They enable
   * the matching Enregistrer items in majAffichage, make confirmation offer a save, are cleared by
   * the two save methods and are dropped when edition mode is left.
   */
  private boolean docsModifié = false;

  //Activation du mode edition
  private boolean modeEdition = false;

  //La fenetre est-elle activée ?
  private boolean fenetreActive = false;

  //Affichage des arrêts ?
  private boolean affichageArretsActif = true;

  //Affichage des coordonnées géograhiques ?
  private boolean affichageCoordActif = false;

  //Traceur relatif à la session
  private TraceurSession traceurSession = null;

  //Traceur relatif aux traces d'utilisation
  private TraceurTraces traceurTraces = null;

  //Traceurs de l'edition
  private TraceurCarte traceurCarteEdition = null;
  /**
   * Both edition traceurs stay null until nouvCarte or modifCarte, and nouvDonnee or modifDonnee,
   * create them. ajouteEchelle, ajouteCoordonnees, ajouteArretCarte, nouvVue, ajouteDonneeCarte
   * and the save methods then write into whichever one the current edit set.
   */
  private TraceurDonnee traceurDonneeEdition = null;

  //Panneaux de la fenetre
  public Historique historique = null; //Historique des documents accédés et annotations
  private Visualisation visualisation = null; //Zone de visualisation
  private Carnet carnet = null; //Zone d'annotation des carte et documents
  private Docs docs = null; //Affichage des documents
  private BarreEtat bar = null;

  //Découpage de la fenetre
  private JSplitPane splitPane1 = null; //Historique + splitPane2
  private JSplitPane splitPane2 = null; //Visualisation + docs
  private JSplitPane splitPanePrincipal = null; //Tout + carnet

  //Menu
  private JMenuBar barreM = null;
    /**
     * The indentation of these fields follows the menu tree built in the constructor. activation
     * and majAffichage toggle most of them, so a new item that depends on session or edition state
     * has to be handled in those two methods as well.
     */
    private JMenu fichierM = null;
      private JMenuItem nouvSessionM = null;
      private JMenuItem chargSessionM = null;
      private JMenuItem enregM = null;
      private JMenuItem nouvTexteM = null;
      private JMenuItem quitterM = null;
    private JMenu carnetM = null;
      private JMenuItem copierM = null;
      private JMenuItem couperM = null;
      private JMenuItem collerM = null;
      private JMenuItem insertionVisuM = null;
      private JMenuItem insertionDocsM = null;
    private JMenu affichageM = null;
      private JCheckBoxMenuItem historiqueCB = null;
      private JCheckBoxMenuItem visualisationCB = null;
      private JCheckBoxMenuItem carnetCB = null;
      private JCheckBoxMenuItem docsCB = null;
      private JCheckBoxMenuItem arretsCB = null;
      private JCheckBoxMenuItem coordCB = null;
    private JMenu aideM = null;
      private JMenuItem helpM = null;
      private JMenuItem aproposM = null;
    private JMenu outilsM = null;
      private JMenuItem docsM = null;
      private JMenuItem calendrierM = null;
      private JMenuItem parametrageM = null;
      private JMenuItem lexiqueM = null;
    private JMenu editionM = null;
      private JMenuItem edActiverM = null;
      private JMenuItem edDesactiverM = null;
      private JMenu carteM = null;
        private JMenuItem nouvCarteM = null;
        private JMenuItem nouvVueM = null;
        private JMenuItem modifCarteM = null;
        private JMenuItem suppCarteM = null;
        private JMenuItem enregCarteM = null;
      private JMenu edDocsM = null;
        private JMenuItem nouvDocsM = null;
        private JMenuItem modifDocsM = null;
        private JMenuItem suppDocsM = null;
        private JMenuItem enregDocsM = null;

//*****************************Constructeur de la classe Interface*****************************************
  public Interface()
  {
    // The order of the constructor matters. Configuration is read before sizing and before any
    // folder is used. The panels exist before the split panes and menus refer to them.
    // activation(false) comes after the menus because it disables enregM, affichageM, carnetM and
    // docsM.
    super("Géonote "+version);

    //Application de l'apparence native
    try { UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName()); }
    catch (Exception e) {}


    //Mise en place du gestionnaire de disposition d'interface (invisible)
    setLayout(new BorderLayout());

    //----------Paramétrage de la fenêtre-----------
    //Paramètres (proviennent du fichier de configuration)
    espaceDeTravail = System.getProperty("user.dir")+File.separator;

    //Lecture du fichier de configuration (à la racine de l'espace de travail)
    Traceur config = new Traceur();
    // When charger reports false, a warning is shown and the process ends with exit status 0
    // before any panel is built.
    boolean result = config.charger(espaceDeTravail+"config.xml"); //Chargement du traceur "config.xml"
    if(result)
    {
      // Folder entries are appended to user.dir, so config.xml holds paths relative to the
      // directory the application was started from.
      espaceTraces = espaceDeTravail+config.exporteInfo("espaceTraces");
      espaceDonnees = espaceDeTravail+config.exporteInfo("espaceDonnees");
      espaceSessions = espaceDeTravail+config.exporteInfo("espaceSessions");
      espaceCartes = espaceDeTravail+config.exporteInfo("espaceCartes");
      espaceDocs = espaceDeTravail+config.exporteInfo("espaceDocs");
      espaceGeorefs = espaceDeTravail+config.exporteInfo("espaceGeorefs");

      extensionsCartes = config.exporteInfo("extensionsCartes");
      extensionsDocs = config.exporteInfo("extensionsDocs");
      extensionsTextes = config.exporteInfo("extensionsTextes");

      String largeur = config.exporteInfo("largeur");
      // A non-numeric largeur or hauteur makes Integer.parseInt throw NumberFormatException out of
      // the constructor, before the window is shown.
      largeurMin = Integer.parseInt(largeur);
      String hauteur = config.exporteInfo("hauteur");
      hauteurMin = Integer.parseInt(hauteur);

      // String.matches needs the whole value to match, so recording to disk is on only when the
      // entry is exactly actives. Any other text still lets events be collected in memory; quitter
      // just does not write them.
      tracesActives = config.exporteInfo("traces").matches("actives");

      setSize(new Dimension(largeurMin, hauteurMin));
      setMinimumSize(new Dimension(Integer.parseInt(largeur), Integer.parseInt(hauteur)));
    }
    else
    {
      JOptionPane.showMessageDialog(new JFrame(),"Erreur de chargement du fichier de configuration !!!","ERREUR !",JOptionPane.WARNING_MESSAGE);
      System.out.println("Erreur de chargement du fichier de configuration !!!");
      System.exit(0);
    }

    setLocationRelativeTo(null); //Centrage de la fenêtre
    setResizable(true); //Redimensionnable
    // EXIT_ON_CLOSE would act only after the windowClosing listener below, and that listener calls
    // quitter, which already ends the process after its prompts.
    setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE); //Fermeture totale de l'application lorsque l'on ferme la fenêtre

    //----------Création des composants---------------
    //Instanciation des composants (dans l'ordre d'apparition, pour placement...)
    historique = new Historique(this);
    // Each panel is built with a reference to this window and must exist before the split panes
    // and menu handlers below use it.
    visualisation = new Visualisation(this);
    carnet = new Carnet(this);
    docs = new Docs(this);

    // The main area is on top and the notebook below.
    splitPanePrincipal = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
    // At this point getHeight() is the size set from config.xml. With a 640x480 window the
    // notebook divider starts at 480*3/4 = 360 pixels, and repaintSplit recomputes all three
    // dividers on every resize.
    splitPanePrincipal.setDividerLocation(getHeight()*3/4);                        //3/4
    splitPanePrincipal.setPreferredSize(new Dimension(largeurMin,hauteurMin));

    splitPanePrincipal.setMinimumSize(new Dimension(largeurMin, hauteurMin));

    splitPane1 = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
    // With a width of 640 the history column is 640/4 = 160 pixels, and splitPane2 places its
    // divider 640*3/8 = 240 pixels into its own area, leaving the rest to Docs. Integer division
    // truncates: a width of 650 gives 162 and 243.
    splitPane1.setDividerLocation(getWidth()/4);
    splitPane2 = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
    splitPane2.setDividerLocation(getWidth()*3/8);

    splitPane1.setBorder(null);
    splitPane2.setBorder(null);
    splitPanePrincipal.setDividerSize(4);
    splitPane1.setDividerSize(4);
    splitPane2.setDividerSize(4);

    // majAffichage relies on this nesting: it hides splitPane2 when both of its panels are hidden,
    // and splitPane1 when history and splitPane2 are both hidden.
    splitPane2.setLeftComponent(visualisation);
    splitPane2.setRightComponent(docs);
    splitPane1.setLeftComponent(historique);
    splitPane1.setRightComponent(splitPane2);
    splitPanePrincipal.setTopComponent(splitPane1);
    splitPanePrincipal.setBottomComponent(carnet);

    //----------Placement des composants----------------
    add(splitPanePrincipal, BorderLayout.CENTER);

    //---------Barre de menu-----------
    barreM = new JMenuBar();
    setJMenuBar(barreM);
    //Menu "Fichier"
    fichierM = new JMenu("Fichier");
    fichierM.setMnemonic(KeyEvent.VK_F);
    barreM.add(fichierM);
      nouvSessionM = new JMenuItem("Nouvelle session");
      nouvSessionM.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, ActionEvent.CTRL_MASK));
      // Menu actions run on the Swing event dispatch thread and open modal dialogs, so each file
      // chooser and prompt below blocks the window until it is answered.
      nouvSessionM.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){nouvelleSession();}});
      fichierM.add(nouvSessionM);
      chargSessionM = new JMenuItem("Charger une session ...");
      chargSessionM.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){chargerSession();}});
      fichierM.add(chargSessionM);
      enregM = new JMenuItem("Enregistrer la session");
      enregM.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK));
      enregM.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){enregistrerSession();}});
      fichierM.add(enregM);
      fichierM.addSeparator();
      quitterM = new JMenuItem("Quitter");
      quitterM.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, ActionEvent.CTRL_MASK));
      quitterM.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){quitter();}});
      fichierM.add(quitterM);

    //Menu "Carnet"
    carnetM = new JMenu("Carnet");
    carnetM.setMnemonic(KeyEvent.VK_C);
    barreM.add(carnetM);
      copierM = new JMenuItem("Copier");
      copierM.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.CTRL_MASK));
      // Copy leaves the session state alone. Cut and paste change the notebook, so they clear
      // sauvé before majAffichage refreshes the Save item.
      copierM.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){carnet.copier(); majAffichage();}});
      carnetM.add(copierM);
      couperM = new JMenuItem("Couper");
      couperM.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, ActionEvent.CTRL_MASK));
      couperM.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){carnet.couper(); sauvé = false; majAffichage();}});
      carnetM.add(couperM);
      collerM = new JMenuItem("Coller");
      collerM.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, ActionEvent.CTRL_MASK));
      collerM.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){carnet.coller(); sauvé = false; majAffichage();}});
      carnetM.add(collerM);
      carnetM.addSeparator();
      insertionVisuM = new JMenuItem("Insertion depuis la zone de visualisation /!\\");
      // insertDepuis picks its source panel by the exact strings visualisation and cours, and
      // cours selects the Docs panel.
      insertionVisuM.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){insertDepuis("visualisation");}});
      carnetM.add(insertionVisuM);
      insertionDocsM = new JMenuItem("Insertion depuis la zone de Docs /!\\");
      insertionDocsM.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){insertDepuis("cours");}});
      carnetM.add(insertionDocsM);

    //Menu "Affichage"
    affichageM = new JMenu("Affichage");
    affichageM.setMnemonic(KeyEvent.VK_A);
    barreM.add(affichageM);
      coordCB = new JCheckBoxMenuItem("Coordonnées géographiques");
      coordCB.setSelected(false);
      // The display boxes only trigger majAffichage, which reads their state. At start-up,
      // history, visualization, stops and notebook are checked, while coordinates and Docs are
      // not.
      coordCB.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){majAffichage();}});
      affichageM.add(coordCB);
      arretsCB = new JCheckBoxMenuItem("Arrêts");
      arretsCB.setSelected(true);
      arretsCB.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){majAffichage();}});
      affichageM.add(arretsCB);
      historiqueCB = new JCheckBoxMenuItem("Historique");
      historiqueCB.setSelected(true);
      historiqueCB.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){majAffichage();}});
      affichageM.add(historiqueCB);
      visualisationCB = new JCheckBoxMenuItem("Visualisation");
      visualisationCB.setSelected(true);
      visualisationCB.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){majAffichage();}});
      affichageM.add(visualisationCB);
      docsCB = new JCheckBoxMenuItem("Docs");
      docsCB.setSelected(false);
      docsCB.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){majAffichage();}});
      affichageM.add(docsCB);
      carnetCB = new JCheckBoxMenuItem("Carnet");
      carnetCB.setSelected(true);
      carnetCB.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){majAffichage();}});
      affichageM.add(carnetCB);

    //Menu "Outils"
    outilsM = new JMenu("Outils");
    outilsM.setMnemonic(KeyEvent.VK_O);
    barreM.add(outilsM);
      docsM = new JMenuItem("Docs");
      docsM.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){chargerDocs();}});
      outilsM.add(docsM);
      calendrierM = new JMenuItem("Calendrier");
      calendrierM.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){enConstruction();}});
      outilsM.add(calendrierM);
      lexiqueM = new JMenuItem("Lexique");
      lexiqueM.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){enConstruction();}});
      outilsM.add(lexiqueM);
      parametrageM = new JMenuItem("Parametrage");
      parametrageM.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){enConstruction();}});
      outilsM.add(parametrageM);

     //Menu "Editon"
    editionM = new JMenu("Edition");
    barreM.add(editionM);
      edActiverM = new JMenuItem("Activer");
      // Both items call activerEdition, which empties the panels; majAffichage keeps exactly one
      // of the two enabled, depending on modeEdition.
      edActiverM.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){activerEdition(true);}});
      editionM.add(edActiverM);
      edDesactiverM = new JMenuItem("Desactiver");
      edDesactiverM.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){activerEdition(false);}});
      editionM.add(edDesactiverM);
      editionM.addSeparator();
      carteM = new JMenu("Carte");
      editionM.add(carteM);
        nouvCarteM = new JMenuItem("Nouveau ...");
        nouvCarteM.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){nouvCarte();}});
        carteM.add(nouvCarteM);
        nouvVueM = new JMenuItem("Nouvelle vue ...");
        nouvVueM.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){nouvVue();}});
        nouvVueM.setEnabled(false); // Tant qu'aucune carte n'est en cours de modification
        carteM.add(nouvVueM);
        modifCarteM = new JMenuItem("Modifier ...");
        modifCarteM.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){modifCarte();}});
        carteM.add(modifCarteM);
        suppCarteM = new JMenuItem("Supprimer ...");
        suppCarteM.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){suppCarte();}});
        carteM.add(suppCarteM);
        enregCarteM = new JMenuItem("Enregistrer");
        enregCarteM.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){enregistrerEditionCarte();}});
        carteM.add(enregCarteM);
      edDocsM = new JMenu("Donnees");
      editionM.add(edDocsM);
        nouvDocsM = new JMenuItem("Nouveau ...");
        nouvDocsM.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){nouvDonnee();}});
        edDocsM.add(nouvDocsM);
        modifDocsM = new JMenuItem("Modifier ...");
        modifDocsM.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){modifDonnee();}});
        edDocsM.add(modifDocsM);
        suppDocsM = new JMenuItem("Supprimer ...");
        suppDocsM.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){suppDonnee();}});
        edDocsM.add(suppDocsM);
        enregDocsM = new JMenuItem("Enregistrer");
        enregDocsM.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){enregistrerEditionDonnee();}});
        edDocsM.add(enregDocsM);

    //Menu "A propos"
    aideM = new JMenu("?");
    barreM.add(aideM);
      helpM = new JMenuItem("Aide");
      helpM.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
      helpM.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){enConstruction();}});
      aideM.add(helpM);
      aproposM = new JMenuItem("A propos de Géonote ...");
      aproposM.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){aPropos();}});
      aideM.add(aproposM);

    //-------------Ajout des Listeners-------------
    //Listener du composant fenêtre (redimensionnement -> position des séparateurs)
    addComponentListener(new ComponentListener()
    {public void componentResized(ComponentEvent evt){repaintSplit();}
      public void componentMoved(ComponentEvent evt){}
      public void componentShown(ComponentEvent evt){}
      public void componentHidden(ComponentEvent evt){}});

    //Listener du composant fenêtre (clic sur le bouton Fermer)
    addWindowListener(new WindowListener(){
      // The close button goes through quitter just like the Quitter menu item, so the save prompts
      // and the trace saving also happen there.
      public void windowClosing(WindowEvent evt){quitter();}
      public void windowOpened(WindowEvent evt){}
      public void windowClosed(WindowEvent evt){}
      public void windowIconified(WindowEvent evt){}
      public void windowDeiconified(WindowEvent evt){}
      public void windowActivated(WindowEvent evt){}
      public void windowDeactivated(WindowEvent evt){}});

    //Affichage de la fenetre
    activation(false); //panneaux désactivés
    pack();
    // The window first appears with panels and session menus disabled. Within this class, only
    // nouvelleSession and chargerSession turn them on, through activation(true).
    setVisible(true);

    //Initialisation du traceur de traces
    Date date = new Date();
    // Date.toString uses fixed English fields (weekday, month, day, time, zone, year), so after
    // splitting on spaces index 2 is the day, 1 the month abbreviation, 3 the time and 5 the year.
    // The two replaceFirst calls turn 14:07:09 into 14h07m09, so the file name has no colon.
    String[] dateTab = date.toString().split(" ");
    String heure = dateTab[3].replaceFirst(":","h");
    heure = heure.replaceFirst(":","m");
    nomFichierTraces = "traces_"+dateTab[2]+"-"+dateTab[1]+"-"+dateTab[5]+"_"+heure+".xml";
    // The traces traceur is created last, once the window is up, and lives until quitter writes it
    // into espaceTraces.
    traceurTraces = new TraceurTraces(espaceTraces+File.separator+nomFichierTraces, "traces");
  }
//***********************FIN du Constructeur de la classes Interface***********************************

  //Export, appli du menu Carnet
  private void insertDepuis(String provenance)
  {
    // The three exports stay null for any provenance other than the two accepted strings; in that
    // case nothing is inserted, but the session is still marked modified below.
    ImageIcon im = null;
    ImageIcon carte = null;
    JTextPane texte = null;
    if(provenance.matches("cours")){im = docs.exporteImage(); carte = docs.exporteCarte(); texte = docs.exporteTexte();}
    else if(provenance.matches("visualisation")){im = visualisation.exporteImage(); carte = visualisation.exporteCarte(); texte = visualisation.exporteTexte();}

    // Only one item is inserted, in the order image, then map, then text. For text,
    // JTextComponent.copy puts the selected text on the system clipboard and the notebook's paste
    // then runs, so with no selection the clipboard keeps what it held before.
    if(im != null){ carnet.copierImage(im);}
    else if(carte != null){carnet.copierImage(carte);}
    else if(texte != null){texte.copy(); carnet.coller();}

    // The session is marked unsaved whether or not anything was inserted.
    modifEffectuee(true);
  }

  //Nouvelle session
  private void nouvelleSession()
  {
    // The save prompt comes before any dialog of the new session, and its answer never stops the
    // new session from going ahead.
    confirmation();
    userName = JOptionPane.showInputDialog(this, "Nom d'utilisateur :", "Nouvelle session", JOptionPane.INFORMATION_MESSAGE);
    // The name must be non-null (not Cancel), non-empty and free of spaces because it is placed in
    // the session file name. On any other input the method returns with nothing else changed,
    // though userName keeps the rejected value.
    if(userName!=null && !userName.matches("")&& !userName.contains(" ")) //Contrôle du nom de l'utilisateur
    {
      JFileChooser chooser = new JFileChooser(espaceCartes);
      chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
      chooser.setDialogTitle("Choix de la carte de la nouvelle session");

      // Only .jpg is offered as a filter, but the accept-all filter stays available, so the
      // extension is checked again against extensionsCartes below.
      FiltreExtensible filtre = new FiltreExtensible("Cartes");
      filtre.addExtension(".jpg");
      chooser.addChoosableFileFilter(filtre);

      int returnVal = chooser.showOpenDialog(chooser.getParent()); //Ouverture de la fenêtre de choix du fichier à importer
      if(returnVal == JFileChooser.APPROVE_OPTION) //Contrôle si l'utilisateur a bien choisi un fichier valable
      {
        // The Docs panel is reset as soon as a file is approved, even if a later check rejects the
        // file.
        docs.desactiver(); //Réinitialisation de la zone Docs

        String fich = chooser.getSelectedFile().getName(); //Récup du nom de la carte
        // The extension starts at the first dot of the name: carte.jpg gives .jpg, but
        // carte.v2.jpg gives .v2.jpg, which the configured string would then have to contain.
        String extension = fich.substring(chooser.getSelectedFile().getName().indexOf("."));

        if(extensionsCartes.contains(extension))
        {
          //Récup du nom du fichier des méta-données (XML)
          String fichXml = chooser.getSelectedFile().getPath(); //Récup du chemin absolu de la carte
          // The metadata file sits next to the map under the same name: String.replace turns
          // .../carte.jpg into .../carte.xml, replacing each occurrence of the extension text in
          // the path.
          fichXml = fichXml.replace(extension, ".xml");

          //Traceur
          TraceurCarte tr = new TraceurCarte();

          //Lecture du fichier XML (méta-donnée de la carte -> paramètres de reglet et d'échelle)
          boolean result = tr.charger(fichXml);

          if(result) //Lecture des informations du fichier réussie
          {
            // The metadata must declare the type carte; metadata of an image or a text ends in the
            // PAS carte branch.
            String type = tr.exporteType();
            if(type.matches("carte"))
            {
              //Unit de l'échelle, param reglet, zoom et arrêt
              String ech = tr.exporteInfo("echelle");
              boolean regActif = tr.exporteInfo("reglet").matches("actif");
              boolean zoomActif = tr.exporteInfo("zoom").matches("actif");
              String unit = "";
              // The unit is read only when the ruler is active; otherwise an empty unit is passed.
              // echelle, latitude, longitude and both coordinate scales must parse as numbers, or
              // the parse call throws before the map is shown.
              if(regActif){unit = tr.exporteInfo("unite");}
              visualisation.chargerCarte(chooser.getSelectedFile().getPath(), Double.parseDouble(ech), unit, regActif, zoomActif, modeEdition, tr.construitArrets(), Integer.parseInt(tr.exporteInfo("latitude")), Integer.parseInt(tr.exporteInfo("longitude")), Double.parseDouble(tr.exporteInfo("echelleLatitude")), Double.parseDouble(tr.exporteInfo("echelleLongitude")), tr.exporteVues());

              //Initialisation du traceur (de la session)
              Date date = new Date();
              // traduireDate replaces the month abbreviation with its number, so dateTab[1] is 01
              // to 12 here, unlike in the traces file name. heureTab splits the time into hours,
              // minutes and seconds for the history and session records.
              String[] dateTab = traduireDate(date).split(" ");
              String[] heureTab = dateTab[3].split(":");
              String heure = dateTab[3].replaceFirst(":","h");
              heure = heure.replaceFirst(":","m");
              // For user eleve1 at 14:07:09 this gives
              // session_eleve1_<day>-<month>-<year>_14h07m09.xml.
              nomFichierSession = "session_"+userName+"_"+dateTab[2]+"-"+dateTab[1]+"-"+dateTab[5]+"_"+heure+".xml";
              // The history tree is rebuilt for this user before the map and the start date are
              // added under it, and the notebook starts empty.
              historique.creerArbre(userName);
              historique.ajouterCarte(fich);
              historique.ajouterDate(dateTab[2],dateTab[1],dateTab[5],heureTab[0],heureTab[1],heureTab[2]);
              carnet.nouveauTexte();
              // A new session traceur replaces any previous one. It gets the user, the map file
              // name and the start date now, and gets the notebook text only when
              // enregistrerSession runs.
              traceurSession = new TraceurSession(espaceSessions+File.separator+nomFichierSession,"session");
              traceurSession.ajouterElt("nom",userName);
              traceurSession.ajouterElt("carte",fich);
              traceurSession.ajouterDate(dateTab[2], dateTab[1], dateTab[5], heureTab[0], heureTab[1], heureTab[2]);

              // activation(true) sets fenetreActive, which majAffichage needs in order to enable
              // Save and the Carnet, Affichage and Docs menus. modifEffectuee(true) then clears
              // sauvé and refreshes, so a brand-new session counts as unsaved.
              activation(true);
              modifEffectuee(true);
              traceurTraces.ajouterTraces("menu","nouvelleSession");
            }
            else
            {
              System.out.println("PAS carte !");
              JOptionPane.showMessageDialog(new JFrame(),"La donnée que vous avez voulu charger n'est pas une carte !","ERREUR !",JOptionPane.WARNING_MESSAGE, null);
            }
          }
          else
          {
            JOptionPane.showMessageDialog(new JFrame(),"La donnée que vous avez voulu charger ne dispose pas de fichier d'informations !","ERREUR !",JOptionPane.WARNING_MESSAGE, null);
          }
        }
        else
        {
          JOptionPane.showMessageDialog(new JFrame(),"Le type de fichier que vous voulez charger n'est pas supporté !","ERREUR !",JOptionPane.WARNING_MESSAGE, null);
        }
      }
    }
  }

  //Enregistrer la session
  private void enregistrerSession()
  {
    // The notebook content is copied into the session traceur just before the file is written, so
    // notebook edits exist only in the panel until a save. traceurSession must already exist;
    // within this class the Save item is enabled only after a session has been created or loaded.
    traceurSession.ajouteCarnet(carnet.exporteTexte());
    traceurSession.enregistrer();

    traceurTraces.ajouterTraces("menu","enregistrer");

    // sauvé is set directly without a refresh, so the Save item stays enabled until the next
    // majAffichage call.
    sauvé = true;

    JOptionPane.showMessageDialog(new JFrame(),"La session a été enregistrée avec succès !","Information",JOptionPane.INFORMATION_MESSAGE);
  }

  //Charger une session
  private void chargerSession()
  {
    confirmation();

    JFileChooser chooser = new JFileChooser(espaceSessions);
    chooser.setDialogTitle("Chargement d'une session");

    FiltreExtensible filtre = new FiltreExtensible("Fichiers");
    filtre.addExtension(".xml");
    chooser.addChoosableFileFilter(filtre);
    // JFileChooser lists its accept-all filter first, so removing index 0 after adding the XML
    // filter leaves the XML filter as the only one.
    chooser.removeChoosableFileFilter(chooser.getChoosableFileFilters()[0]);

    int returnVal = chooser.showOpenDialog(chooser.getParent());
    if(returnVal == JFileChooser.APPROVE_OPTION)
    {
      String path = chooser.getSelectedFile().getPath(); //chemin absolu
      //lecture du fichier xml, recup des infos, affichage ad hoc, rapport historique, carnet
      // The session read here replaces the current one only once its map is found too.
      TraceurSession traceurCharge = new TraceurSession();
      boolean result = traceurCharge.charger(path);

      if(result) //Lecture des informations du fichier réussie
      {
        //Chargement de la carte de la session
        TraceurCarte traceurCarte = new TraceurCarte();
        // The session stores the map by file name only, so the map is looked up in espaceCartes.
        // Its metadata XML is found from the last dot, not the first dot used by nouvelleSession.
        String cheminCarte = espaceCartes+traceurCharge.exporteInfo("carte");
        String extension = cheminCarte.substring(cheminCarte.lastIndexOf("."));
        boolean res = traceurCarte.charger(cheminCarte.replace(extension, ".xml"));

        if(res)
        {
          traceurSession = traceurCharge;
          //Rapport sur les zones de l'interface
          docs.desactiver();

          //Rapport a historique
            //Carte et date
            historique.creerArbre(traceurSession.exporteInfo("nom"));
            // The history tree is rebuilt from the stored fields jour, mois, annee, heures,
            // minutes and secondes, then filled with the docs and stops consulted in that session.
            historique.ajouterCarte(traceurSession.exporteInfo("carte"));
            historique.ajouterDate(traceurSession.exporteInfo("jour"), traceurSession.exporteInfo("mois"), traceurSession.exporteInfo("annee"), traceurSession.exporteInfo("heures"), traceurSession.exporteInfo("minutes"), traceurSession.exporteInfo("secondes"));
            //Rapport des docs et arrêts (sur la base du traceur session)
            historique.ajouterDocs(traceurSession.exporteDocsHisto());
            historique.chargeArrets(traceurSession.exporteArretsHisto());
            //Ajout des annotations
            ArrayList liste = traceurSession.exporteAnnotations(); // chemin, annotation
            // Each annotation entry is a two-element list with the path first and the text second;
            // toString is called on both.
            for(int i=0; i<liste.size(); i++)
            {
              ArrayList couple = (ArrayList) liste.get(i);
              String chemin = couple.get(0).toString();
              String annotation = couple.get(1).toString();
              historique.ajouteAnnotation(chemin, annotation);
            }
          // The notebook is emptied before the stored carnet text is imported, so nothing from the
          // previous session remains.
          carnet.nouveauTexte();
          carnet.importeTexte(traceurSession.exporteInfo("carnet"));

          //Chargement de la carte de la session
          boolean regActif = traceurCarte.exporteInfo("reglet").matches("actif");
          boolean zoomActif = traceurCarte.exporteInfo("zoom").matches("actif");
          double ech = Double.parseDouble(traceurCarte.exporteInfo("echelle"));
          String unit = "";
          if(regActif){unit = traceurCarte.exporteInfo("unite");}
          // The map's ruler, zoom, scale and coordinate settings come from its own metadata, not
          // from the session file.
          visualisation.chargerCarte(cheminCarte, ech, unit, regActif, zoomActif, modeEdition, traceurCarte.construitArrets(), Integer.parseInt(traceurCarte.exporteInfo("latitude")), Integer.parseInt(traceurCarte.exporteInfo("longitude")), Double.parseDouble(traceurCarte.exporteInfo("echelleLatitude")), Double.parseDouble(traceurCarte.exporteInfo("echelleLongitude")), traceurCarte.exporteVues());

          // As with a new session, the panels are enabled and the loaded session is flagged as
          // unsaved.
          activation(true);
          modifEffectuee(true);
          traceurTraces.ajouterTraces("menu","chargerSession");
        }
        else
        {
          JOptionPane.showMessageDialog(new JFrame(),"Lors du chargement de la carte !","ERREUR !",JOptionPane.WARNING_MESSAGE, null);
        }
      }
      else
      {
        JOptionPane.showMessageDialog(new JFrame(),"La donnée que vous avez voulu charger ne dispose pas de fichier d'informations !","ERREUR !",JOptionPane.WARNING_MESSAGE, null);
      }
    }
  }

  public void ajoutArretHisto(int idArret, String donnee)
  {
    // Records one stop consultation: the stop id and the data name go into the history tree and,
    // with the current timestamp, into the session traceur, which must already exist. sauvé is set
    // directly, so menus refresh only at the next majAffichage.
    sauvé = false;
    Date date = new Date();
    String[] dateTab = traduireDate(date).split(" ");
    String[] heureTab = dateTab[3].split(":");

    historique.ajoutArret(idArret, donnee); //Ajout arrêt & Doc
    traceurSession.ajouteDonneeArret(Integer.toString(idArret), donnee, dateTab[2], dateTab[1], dateTab[5], heureTab[0], heureTab[1], heureTab[2]); //Mise à jour XML session
  }

  //Demande de confirmation lors des procedures de nouvelle carte ou nouvelle session
  private void confirmation()
  {
    // When the session is unsaved, only the session prompt is shown. The map and data edit prompts
    // appear only when the session is already saved. Closing the dialog counts as "no".
    if(!sauvé) //mode utilisation
    {
      // No Cancel is offered and the method returns nothing, so every caller goes on after these
      // prompts whatever the answer. The map and data prompts are asked separately and can appear
      // one after the other.
      int saveOrNot = JOptionPane.showConfirmDialog(new JFrame(), "Voulez-vous sauvegarder votre session?", "Confirmation", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null);
      if(saveOrNot == JOptionPane.YES_OPTION){enregistrerSession();}
    }
    else
    {
      if(carteModifiée) //changement de carte
      {
        int saveOrNot = JOptionPane.showConfirmDialog(new JFrame(), "Voulez-vous sauvegarder votre carte ?","Confirmation",JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE, null);
        if(saveOrNot == JOptionPane.YES_OPTION){enregistrerEditionCarte();}
      }
      if(docsModifié) //changement de donnee
      {
        int saveOrNot = JOptionPane.showConfirmDialog(new JFrame(), "Voulez-vous sauvegarder votre donnée ?","Confirmation",JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE, null);
        if(saveOrNot == JOptionPane.YES_OPTION){enregistrerEditionDonnee();}
      }
    }
  }

  //Comportement de l'application à la fermeture
  private void quitter()
  {
    // confirmation runs first, so any save happens while the window is still alive. The quit event
    // is always added to the traces in memory but is written only when tracesActives is set.
    confirmation();

    traceurTraces.ajouterTraces("menu", "quitter");
    if(tracesActives){traceurTraces.enregistrer();}

    // System.exit ends the process right after dispose, so EXIT_ON_CLOSE is never reached from
    // this path.
    dispose();
    System.exit(0);
  }

  //Charger un document dans la zone Docs
  private void chargerDocs()
  {
    // Reachable only through docsM, which activation and majAffichage enable only when
    // fenetreActive is set and edition mode is off; the record written into traceurSession below
    // depends on a session existing.
    JFileChooser chooser = new JFileChooser(espaceDocs);
    chooser.setDialogTitle("Ouverture d'une donnée du docs (donnée non-géoréférencée)");

    FiltreExtensible filtre = new FiltreExtensible("Docs");
    filtre.addExtension(".jpg");
    filtre.addExtension(".gif");
    filtre.addExtension(".rtf");
    chooser.addChoosableFileFilter(filtre);

    int returnVal = chooser.showOpenDialog(chooser.getParent()); //Ouverture de la fenêtre de choix du fichier à importer
    if(returnVal == JFileChooser.APPROVE_OPTION) //Contrôle si l'utilisateur a bien choisi un fichier valable
    {
      String fich = chooser.getSelectedFile().getName(); //Récup du nom du fichier
      // As in nouvelleSession, the extension starts at the first dot, and it must appear in the
      // configured extensionsDocs string.
      String extension = fich.substring(fich.indexOf("."));

      if(extensionsDocs.contains(extension))
      {
        //Récup du nom du fichier des méta-données (XML)
        String fichXml = chooser.getSelectedFile().getPath(); //Récup du chemin absolu du fichier
        fichXml = fichXml.replace(extension, ".xml");

        //Traceur
        Traceur tr = new Traceur();

        //Lecture du fichier XML (méta-donnée du fichier -> paramètres de reglet et d'échelle)
        boolean result = tr.charger(fichXml);
        String ech = "";

        if(result) //Lecture des informations du fichier réussie
        {
          //Echelle, param reglet et zoom
          ech = tr.exporteInfo("echelle");
          // The metadata type selects the loader, image or texte; any other type gets the
          // not-an-image warning.
          String type = tr.exporteType();

          boolean regActif = tr.exporteInfo("reglet").matches("actif");
          boolean zoomActif = tr.exporteInfo("zoom").matches("actif");
          String unit = "";
          if(regActif){unit = tr.exporteInfo("unite");}
          if(type.matches("image"))
          {
            // The image is shown with a fixed scale of 1, using the ruler unit, the flags from the
            // metadata and the current edition mode.
            docs.chargerImage(chooser.getSelectedFile().getPath(), 1, unit, regActif, zoomActif, modeEdition);

            Date date = new Date();
            String[] dateTab = traduireDate(date).split(" ");
            String[] heureTab = dateTab[3].split(":");
            // Images are recorded in history and in the session by file name, while texts (below)
            // are recorded by full path.
            historique.ajouterDocs(fich);
            traceurSession.ajouteDonneeDocs(fich, dateTab[2], dateTab[1], dateTab[5], heureTab[0], heureTab[1], heureTab[2]);
            // docsCB is checked and sauvé cleared before majAffichage, so the same refresh shows
            // the Docs zone and enables Save.
            docsCB.setSelected(true);
            sauvé = false; majAffichage(); //La zone Docs s'affiche
          }
          else if(type.matches("texte"))
          {
            docs.chargerTexte(chooser.getSelectedFile().getPath());

            Date date = new Date();
            String[] dateTab = traduireDate(date).split(" ");
            String[] heureTab = dateTab[3].split(":");
            historique.ajouterDocs(chooser.getSelectedFile().getPath());
            traceurSession.ajouteDonneeDocs(chooser.getSelectedFile().getPath(), dateTab[2], dateTab[1], dateTab[5], heureTab[0], heureTab[1], heureTab[2]);
            docsCB.setSelected(true);
            sauvé = false; majAffichage(); //La zone Docs s'affiche
          }
          else{JOptionPane.showMessageDialog(new JFrame(),"La donnée que vous avez voulu charger n'est pas une image !","ERREUR !",JOptionPane.WARNING_MESSAGE, null);}
        }
        else
        {
          JOptionPane.showMessageDialog(new JFrame(),"La donnée que vous avez voulu charger ne dispose pas de fichier d'informations !","ERREUR !",JOptionPane.WARNING_MESSAGE, null);
        }
      }
      else
      {
        JOptionPane.showMessageDialog(new JFrame(),"Le type de fichier que vous voulez charger n'est pas supporté !","ERREUR !",JOptionPane.WARNING_MESSAGE, null);
      }
    }
  }

  //Dimensionner la fenetre
  private void repaintSplit()
  {
    // The proportions are reapplied on every resize and at the end of every majAffichage, so a
    // divider the user dragged returns to 1/4, 3/8 and 3/4 of the window at the next refresh.
    splitPane1.setDividerLocation(getWidth()/4);
    splitPane2.setDividerLocation(getWidth()*3/8);
    splitPanePrincipal.setDividerLocation(getHeight()*3/4);
  }

  //Mise à jour de l'affichage et de l'état des menus
  private void majAffichage()
  {
    // Central refresh: turns the check boxes and the flags modeEdition, sauvé, fenetreActive,
    // carteModifiée and docsModifié into panel visibility, menu enablement and title. Edition mode
    // first clears the Docs panel.
    if(modeEdition){docs.desactiver();}

    // In edition mode only the visualization can be shown, and history, Docs and notebook are
    // hidden whatever their boxes say. Docs also needs the panel itself to report activity.
    historique.setVisible(historiqueCB.isSelected() && !modeEdition);
    visualisation.setVisible(visualisationCB.isSelected());
    docs.setVisible(docs.rapportActivité() && docsCB.isSelected() && !modeEdition);
    carnet.setVisible(carnetCB.isSelected() && !modeEdition);

    // The split panes are evaluated after their children, inner pane first, because splitPane1
    // reads the visibility of splitPane2 just computed.
    splitPane2.setVisible(visualisation.isVisible() || docs.isVisible());
    splitPane1.setVisible(historique.isVisible() || splitPane2.isVisible());

    // The stop and coordinate flags follow their boxes only while the visualization is visible.
    // When it is hidden, the boxes are disabled and unchecked but the flags keep their last
    // values.
    if(visualisation.isVisible()){affichageArretsActif = arretsCB.isSelected(); affichageCoordActif = coordCB.isSelected();} //interaction -> si possible
    arretsCB.setEnabled(visualisation.isVisible());
    if(!arretsCB.isEnabled()){arretsCB.setSelected(false);}
    coordCB.setEnabled(visualisation.isVisible());
    if(!coordCB.isEnabled()){coordCB.setSelected(false);}

    nouvSessionM.setEnabled(!modeEdition);
    chargSessionM.setEnabled(!modeEdition);
    // Save needs unsaved changes, normal mode and an active window. For example, right after
    // enregistrerSession sauvé is true, so the next refresh disables Save.
    enregM.setEnabled(!sauvé && !modeEdition && fenetreActive); //session enregistrable
    // docsCB was read above for Docs visibility and is disabled and unchecked here when the panel
    // reports no activity, so the box cannot stay checked for an empty panel.
    docsCB.setEnabled(docs.rapportActivité());
    if(!docs.rapportActivité()){docsCB.setSelected(false);} //interaction -> si impossible
    carnetM.setEnabled(!modeEdition && fenetreActive);
    affichageM.setEnabled(!modeEdition && fenetreActive);
    docsM.setEnabled(!modeEdition && fenetreActive);
    edActiverM.setEnabled(!modeEdition);
    edDesactiverM.setEnabled(modeEdition);
    carteM.setEnabled(modeEdition);
    edDocsM.setEnabled(modeEdition);

    // The edit Save items follow their modified flags. nouvVueM is only turned on here, once a map
    // edit exists, and is turned off again only by activerEdition(false).
    enregCarteM.setEnabled(carteModifiée);
    enregDocsM.setEnabled(docsModifié);

    if(carteModifiée) {nouvVueM.setEnabled(true);}

    // Dividers are recomputed on each refresh because showing or hiding panels changes the space
    // inside the split panes.
    repaintSplit();

    if(modeEdition)
    {
      setTitle("Géonote "+version+"  ~~ MODE EDITION  /!\\");
      // Edition mode always turns the coordinates display on, whatever the box says. This is read
      // back through getAffichageCoordActif.
      affichageCoordActif = true;
    }
    else{setTitle("Géonote "+version);}

    // validate lays the frame out again after the visibility changes, and repaint redraws it.
    validate();
    repaint();
  }

//********************Edition**************************
  //Modifier la carte
  private void modifCarte()
  {
    // Opens an existing map for editing. Its metadata XML is loaded into traceurCarteEdition, the
    // map is shown with the stops, coordinates and views from that XML, and ruler, zoom and level
    // are asked again and overwrite those entries.
    JFileChooser chooser = new JFileChooser(espaceCartes);
    chooser.setDialogTitle("Choix de la carte à modifier");

    FiltreExtensible filtre = new FiltreExtensible("Images");
    filtre.addExtension(".jpg");
    filtre.addExtension(".gif");
    chooser.addChoosableFileFilter(filtre);
    chooser.removeChoosableFileFilter(chooser.getChoosableFileFilters()[0]);

    int returnVal = chooser.showOpenDialog(chooser.getParent());
    if(returnVal == JFileChooser.APPROVE_OPTION)
    {
      String fich = chooser.getSelectedFile().getPath(); //chemin absolu
      // The extension is taken from the last dot: carte.v2.jpg gives .jpg, so the metadata file is
      // carte.v2.xml.
      String ext = fich.substring(fich.lastIndexOf("."));
      String fichXML = fich.replace(ext,".xml");

      traceurCarteEdition = new TraceurCarte();
      boolean res = traceurCarteEdition.charger(fichXML); //paramètres

      if(res)
      {
        // Scale 1 and an empty unit are passed with ruler and zoom on, so the stored scale is not
        // applied here; a new measurement goes through ajouteEchelle.
        visualisation.chargerCarte(fich, 1, "", true, true, modeEdition, traceurCarteEdition.construitArrets(), Integer.parseInt(traceurCarteEdition.exporteInfo("latitude")), Integer.parseInt(traceurCarteEdition.exporteInfo("longitude")), Double.parseDouble(traceurCarteEdition.exporteInfo("echelleLatitude")), Double.parseDouble(traceurCarteEdition.exporteInfo("echelleLongitude")), traceurCarteEdition.exporteVues());

        // Closing the dialog counts as "no".
        int reglet = JOptionPane.showConfirmDialog(new JFrame(),"Voulez-vous activer le reglet sur cette donnee ? (Pensez à faire une mesure ...)","Parametrage (1/3)",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE,null);
        if(reglet==JOptionPane.YES_OPTION)
        {
          traceurCarteEdition.ajouterElt("reglet","actif");
          // The ruler answer is applied to the visible map at once and stored as actif or inactif;
          // closing the dialog stores inactif.
          visualisation.activeReglet(true);
        }
        else
        {
          traceurCarteEdition.ajouterElt("reglet","inactif");
          visualisation.activeReglet(false);
        }

        int zoom = JOptionPane.showConfirmDialog(new JFrame(),"Voulez-vous activer le zoom sur cette donnee ?","Parametrage (2/3)",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE,null);
        if(zoom==JOptionPane.YES_OPTION){traceurCarteEdition.ajouterElt("zoom","actif");}
        else{traceurCarteEdition.ajouterElt("zoom","inactif");}

        boolean nivoOK = false;
        // The level loop ends only on exactly college, lycee or universite; Cancel or any other
        // text shows the prompt again.
        while(!nivoOK)
        {
          String nivo = JOptionPane.showInputDialog(new JFrame(),"Quel est le niveau d'utilisation de cette carte ? ('college', 'lycee' ou 'universite')","Parametrage (3/3)",JOptionPane.QUESTION_MESSAGE);
          if(nivo!=null){if(nivo.matches("college") || nivo.matches("lycee") || nivo.matches("universite")){traceurCarteEdition.ajouterElt("niveau",nivo); nivoOK = true;}}
        }

        // Marking the map as modified enables its Save item and Nouvelle vue in majAffichage, and
        // makes confirmation offer to save it.
        carteModifiée = true;
        majAffichage();
      }
      else{JOptionPane.showMessageDialog(new JFrame(),"La carte que vous avez voulu ouvrir ne possède pas de métadonnées !","ERREUR !",JOptionPane.WARNING_MESSAGE);}
    }
  }

  //Modifier une donnee
  private void modifDonnee()
  {
    // Same flow as modifCarte for a data file. Texte metadata only shows the text, while image
    // metadata shows the image and asks for geological type, ruler and zoom. Any type, including
    // unknown ones, then gets the level and the optional comment.
    JFileChooser chooser = new JFileChooser(espaceDonnees);
    chooser.setDialogTitle("Choix de la donnée à modifier");

    FiltreExtensible filtre = new FiltreExtensible("Donnees");
    filtre.addExtension(".jpg");
    filtre.addExtension(".gif");
    filtre.addExtension(".txt");
    chooser.addChoosableFileFilter(filtre);
    chooser.removeChoosableFileFilter(chooser.getChoosableFileFilters()[0]);

    int returnVal = chooser.showOpenDialog(chooser.getParent());
    if(returnVal == JFileChooser.APPROVE_OPTION)
    {
      String fich = chooser.getSelectedFile().getPath(); //chemin absolu
      String ext = fich.substring(fich.lastIndexOf("."));
      String fichXML = fich.replace(ext,".xml");

      traceurDonneeEdition = new TraceurDonnee();
      boolean res = traceurDonneeEdition.charger(fichXML); //paramètres

      if(res)
      {
        String type = traceurDonneeEdition.exporteType();

        if(type.matches("texte"))
        {
          visualisation.chargerTexte(fich);
        }
        else if(type.matches("image"))
        {
          visualisation.chargerImage(fich, 1, "", true, true, modeEdition);

          boolean typeGOK = false;
          String typ = "";
          while(!typeGOK)
          {
            typ = JOptionPane.showInputDialog(new JFrame(),"Quel est le type géologique de cette donnee ? ('paysage', 'affleurement', 'échantillon-roches', 'lame-mince', 'paléontologie', 'log-stratigraphique' ou 'géochimie')","Parametrage (2/6)",JOptionPane.QUESTION_MESSAGE);
            // The geological type must equal one of the seven listed words exactly, accents
            // included; Cancel or any other text shows the prompt again.
            if(typ!=null && (typ.matches("paysage") || typ.matches("affleurement") || typ.matches("échantillon-roches") || typ.matches("lame-mince") || typ.matches("paléontologie") || typ.matches("log-stratigraphique") || typ.matches("géochimie")))
            {
              traceurDonneeEdition.ajouterElt("typeGeologique",typ);
              typeGOK = true;
            }
          }

          int reglet = JOptionPane.showConfirmDialog(new JFrame(),"Voulez-vous activer le reglet sur cette donnee ? (Pensez à faire une mesure ...)","Parametrage (1/4)",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE,null);
          if(reglet==JOptionPane.YES_OPTION)
          {
            traceurDonneeEdition.ajouterElt("reglet","actif");
            visualisation.activeReglet(true);
          }
          else
          {
            traceurDonneeEdition.ajouterElt("reglet","inactif");
            visualisation.activeReglet(false);
          }

          int zoom = JOptionPane.showConfirmDialog(new JFrame(),"Voulez-vous activer le zoom sur cette donnee ?","Parametrage (2/4)",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE,null);
          if(zoom==JOptionPane.YES_OPTION){traceurDonneeEdition.ajouterElt("zoom","actif");}
          else{traceurDonneeEdition.ajouterElt("zoom","inactif");}
        }

        boolean nivoOK = false;
        while(!nivoOK)
        {
          String nivo = JOptionPane.showInputDialog(new JFrame(),"Quel est le niveau d'utilisation de cette donnee ? ('college', 'lycee' ou 'universite')","Parametrage (3/4)",JOptionPane.QUESTION_MESSAGE);
          if(nivo!=null && (nivo.matches("college") || nivo.matches("lycee") || nivo.matches("universite"))){traceurDonneeEdition.ajouterElt("niveau",nivo); nivoOK = true;}
        }

        String commentaire = JOptionPane.showInputDialog(new JFrame(),"Commentaire :","Parametrage (4/4)",JOptionPane.QUESTION_MESSAGE);
        // An empty or cancelled comment writes no commentaire entry.
        if(commentaire!=null && !commentaire.matches("")){traceurDonneeEdition.ajouterElt("commentaire",commentaire);}

        docsModifié = true;
        majAffichage();
      }
      else{JOptionPane.showMessageDialog(new JFrame(),"La donnée que vous avez voulu ouvrir ne possède pas de métadonnées !","ERREUR !",JOptionPane.WARNING_MESSAGE);}
    }
  }

  //Afficher une donnee trouvée dans l'arbre de l'historique
  public void afficheVisu(String donnee, String ndPere)
  {
    // Shows in the visualization an item picked in the history tree. A parent of carte resolves
    // the name in espaceCartes and arret in espaceGeorefs; any other parent leaves the path empty,
    // so the metadata is looked up at an empty path.
    String chemin = "";
    TraceurCarte tr = new TraceurCarte();
    if(ndPere.matches("carte")){chemin = espaceCartes+donnee;}
    else if(ndPere.matches("arret")){chemin = espaceGeorefs+donnee;}
    // The extension comes from the first dot of the bare name and is then replaced in the full
    // path.
    String extension = donnee.substring(donnee.indexOf("."));
    String cheminXML = chemin.replace(extension, ".xml");
    boolean result = tr.charger(cheminXML);

    if(result)
    {
      boolean reglet = false;
      // Ruler and zoom are on only when the metadata value is exactly actif.
      if(tr.exporteInfo("reglet").matches("actif"))
      {
        reglet = true;
      }

      boolean zoom = false;
      if(tr.exporteInfo("zoom").matches("actif"))
      {
        zoom = true;
      }

      String type = tr.exporteType();
      if(type.matches("carte"))
      {
        // Here the unit is always read from the metadata, even when the ruler is off, whereas
        // nouvelleSession passes an empty unit in that case.
        visualisation.chargerCarte(chemin, Double.parseDouble(tr.exporteInfo("echelle")), tr.exporteInfo("unite"), reglet, zoom, modeEdition, tr.construitArrets(), Integer.parseInt(tr.exporteInfo("latitude")), Integer.parseInt(tr.exporteInfo("longitude")), Double.parseDouble(tr.exporteInfo("echelleLatitude")), Double.parseDouble(tr.exporteInfo("echelleLongitude")), tr.exporteVues());
      }
      else if(type.matches("image")){visualisation.chargerImage(chemin, Double.parseDouble(tr.exporteInfo("echelle")), tr.exporteInfo("unite"), reglet, zoom, modeEdition);}
      else if(type.matches("texte")){visualisation.chargerTexte(chemin);}

      // The visualization box is checked so the item shows. coordCB is adjusted after majAffichage
      // because that refresh enables it whenever the visualization is visible; only a map keeps it
      // enabled.
      visualisationCB.setSelected(true);
      majAffichage();
      coordCB.setEnabled(type.matches("carte")); if(!coordCB.isEnabled()){coordCB.setSelected(false);}
    }
    else{System.out.println("Erreur lors du chargement de la donnee !");}
  }

  //Afficher une donnee trouvée dans l'arbre de l'historique (a partir du docs)
  public void afficheDocs(String donnee)
  {
    TraceurCarte tr = new TraceurCarte();
    // Same as afficheVisu but for the Docs panel: the path is always in espaceDocs, the extension
    // uses the last dot, and docs.chargerCarte receives no view list.
    String chemin = espaceDocs+donnee;
    String extension = chemin.substring(chemin.lastIndexOf("."));
    String cheminXML = chemin.replace(extension, ".xml");
    boolean result = tr.charger(cheminXML);

    if(result)
    {
      boolean reglet = false;
      if(tr.exporteInfo("reglet").matches("actif"))
      {
        reglet = true;
      }

      boolean zoom = false;
      if(tr.exporteInfo("zoom").matches("actif"))
      {
        zoom = true;
      }

      String type = tr.exporteType();
      if(type.matches("carte"))
      {
        docs.chargerCarte(chemin, Double.parseDouble(tr.exporteInfo("echelle")), tr.exporteInfo("unite"), reglet, zoom, modeEdition, tr.construitArrets(), Integer.parseInt(tr.exporteInfo("latitude")), Integer.parseInt(tr.exporteInfo("longitude")), Double.parseDouble(tr.exporteInfo("echelleLatitude")), Double.parseDouble(tr.exporteInfo("echelleLongitude")));
      }
      else if(type.matches("image")){docs.chargerImage(chemin, Double.parseDouble(tr.exporteInfo("echelle")), tr.exporteInfo("unite"), reglet, zoom, modeEdition);}
      else if(type.matches("texte")){docs.chargerTexte(chemin);}
    }
    else{System.out.println("Erreur lors du chargement de la donnee !");}
    // Runs even when loading failed; majAffichage then unchecks docsCB again if the Docs panel
    // reports no activity.
    docsCB.setSelected(true);
    majAffichage();
  }

  //Rapport d'utilsation sur les traces
  public void rapportTrace(String entité, String action)
  {
    // Public hook that adds one usage event; entity and action are passed to the traces traceur
    // unchanged.
    traceurTraces.ajouterTraces(entité, action);
  }

  //Ajout d'une annotation
  public void annoter(String elt, String texte)
  {
    // Annotations go straight into the session traceur; clearing sauvé before the refresh enables
    // Save.
    traceurSession.ajouterAnnotation(elt, texte);
    sauvé = false;
    majAffichage();
  }

  public void modifAnnotation(String elt, String texte)
  {
    // Same as annoter, but goes through modifierAnnotation to change an annotation already in the
    // session.
    traceurSession.modifierAnnotation(elt,texte);
    sauvé = false;
    majAffichage();
  }

//**********************Edition*****************************
  //Saisie de l'echelle
  public void ajouteEchelle(double mesure, String cible)
  {
    // mesure is a length in pixels. The pattern has no fraction digits and DecimalFormat rounds
    // half-even, so 152.6 is shown as 153 pixels.
    DecimalFormat df = new DecimalFormat("#######");
    String mesureAffiche = df.format(mesure)+" pixels";
    boolean unitOK = false;
    // Two steps: a unit, then the real distance that matches mesure. A cible of carte writes into
    // traceurCarteEdition and image into traceurDonneeEdition; any other cible only updates the
    // visualization.
    String unit = JOptionPane.showInputDialog(new JFrame(),"Quel est l'unité de mesure de cette donnee ? ('mm', 'cm', 'm' ou 'km')","Parametrage (1/2)",JOptionPane.QUESTION_MESSAGE);
    // Cancel or an empty answer ends the unit loop without a unit, and the distance step is then
    // skipped entirely.
    while(unit!=null && !unit.matches("") && !unitOK)
    {
      if(unit.matches("mm") || unit.matches("cm") || unit.matches("m") || unit.matches("km"))
      {
        if(cible.matches("carte")){traceurCarteEdition.ajouterElt("unite",unit);}
        if(cible.matches("image")){traceurDonneeEdition.ajouterElt("unite",unit);}
        visualisation.setUnite(unit);
        unitOK = true;
      }
      else
      {
        unit = JOptionPane.showInputDialog(new JFrame(),"Erreur ! Respectez la syntaxe !\nQuel est l'unité de mesure de cette donnee ? ('mm', 'cm', 'm' ou 'km')","Parametrage (1/2)",JOptionPane.QUESTION_MESSAGE);
      }
    }
    if(unitOK)
    {
      boolean distOK = false;
      String distance = JOptionPane.showInputDialog(this, "Mesure : "+mesureAffiche+"\nDistance equivalente en "+unit+" (par ex. 15.5) :", "Parametrage (2/2) : Saisie de l'echelle de la carte", JOptionPane.QUESTION_MESSAGE);

      while(distance != null && !distance.matches("") && !distOK)
      {
        try
        {
          double dist = Double.parseDouble(distance);
          // The scale is stored as real units per pixel: 15.5 km over a 155-pixel measure gives
          // 15.5/155 = 0.1 km per pixel. A decimal comma such as 15,5 makes parseDouble throw and
          // the prompt is shown again; a zero mesure yields Infinity or NaN without an exception.
          double rapport = dist/mesure;
          if(cible.matches("carte")){traceurCarteEdition.ajouteEchelle(rapport);}
          if(cible.matches("image")){traceurDonneeEdition.ajouteEchelle(rapport);}
          visualisation.setEchelle(rapport);
          distOK = true;
        }
        catch(Exception e)
        {
          distance = JOptionPane.showInputDialog(this, "Erreur ! Vous devez saisir un nombre.\nMesure : "+mesureAffiche+"\nDistance equivalente en "+unit+" (par ex. 15.5) :", "Parametrage (2/2) : Saisie de l'echelle de la carte", JOptionPane.QUESTION_MESSAGE);
          e.printStackTrace();
        }
      }
    }
  }

  //Saisie des latitudes et longitudes (echelles et centre)
  public void ajouteCoordonnees(int latOrigine, int longOrigine, double echLat, double echLong)
  {
    // The origin is stored as integer strings and the two scales through Double.toString, so 1
    // becomes 1.0. This needs traceurCarteEdition to have been set by nouvCarte or modifCarte.
    traceurCarteEdition.ajouteCoord(Integer.toString(latOrigine), Integer.toString(longOrigine), Double.toString(echLat), Double.toString(echLong));
  }

  //Enregistrer la carte et afficher
  public void enregistrerEditionCarte()
  {
    // Writes the map metadata, clears carteModifiée and refreshes so its Save item turns off. It
    // is called both from the menu and from confirmation.
    traceurCarteEdition.enregistrer();
    carteModifiée = false;
    JOptionPane.showMessageDialog(new JFrame(),"La carte a été enregistrée avec succès !","Information",JOptionPane.INFORMATION_MESSAGE);
    majAffichage();
  }

  //Enregistrer la donnee et afficher
  public void enregistrerEditionDonnee()
  {
    // Same as enregistrerEditionCarte for the data metadata held in traceurDonneeEdition.
    traceurDonneeEdition.enregistrer();
    docsModifié = false;
    JOptionPane.showMessageDialog(new JFrame(),"La donnée a été enregistrée avec succès !","Information",JOptionPane.INFORMATION_MESSAGE);
    majAffichage();
  }

  //Ajout d'un arrêt à une carte
  public void ajouteArretCarte(int id, int latitude, int longitude)
  {
    // Adds a stop, with its id and integer coordinates, to the map under edit.
    traceurCarteEdition.ajouteArret(id, latitude, longitude);
  }

  //Remplace le mois abrégé de la date par son numéro
  private String traduireDate(Date date)
  {
    // Date.toString always uses English month abbreviations, so after these twelve replacements
    // Mar becomes 03, which appears at index 1 once the string is split on spaces. None of the
    // weekday names (Mon to Sun) contains a month abbreviation, so the weekday stays as it is.
    String temp = date.toString().replace("Jan","01");
    temp = temp.replace("Feb","02");
    temp = temp.replace("Mar","03");
    temp = temp.replace("Apr","04");
    temp = temp.replace("May","05");
    temp = temp.replace("Jun","06");
    temp = temp.replace("Jul","07");
    temp = temp.replace("Aug","08");
    temp = temp.replace("Sep","09");
    temp = temp.replace("Oct","10");
    temp = temp.replace("Nov","11");
    temp = temp.replace("Dec","12");
    return temp;
  }

  //active ou desactive la fenêtre
  public void activation(boolean b)
  {
    // fenetreActive is the flag majAffichage reads later; the setEnabled calls here take effect at
    // once, before any refresh. The edition items always follow modeEdition, whatever b is.
    fenetreActive = b;
    historique.setEnabled(b);
    visualisation.setEnabled(b);
    carnet.setEnabled(b);
    docs.setEnabled(b);

    splitPanePrincipal.setEnabled(b);
    splitPane1.setEnabled(b);
    splitPane2.setEnabled(b);

    // enregM is enabled whenever b is true; the next majAffichage narrows this to unsaved
    // sessions.
    enregM.setEnabled(b);
    affichageM.setEnabled(b);
    carnetM.setEnabled(b);
    docsM.setEnabled(b);

    edDesactiverM.setEnabled(modeEdition);
    carteM.setEnabled(modeEdition);
    edDocsM.setEnabled(modeEdition);

    // Docs is shown only when the panel reports activity, whatever b or docsCB say.
    docs.setVisible(docs.rapportActivité());
  }

  //Activer le mode edition
  private void activerEdition(boolean b)
  {
    // Switching in either direction empties all four panels, so the window has no session on
    // screen until one is created or loaded again.
    modeEdition = b;
    confirmation();
    // Any session was offered for saving just above and the panels are emptied below, so the
    // window goes back to its state without a session and later prompts are for the edits.
    sauvé = true;
    // Calling activation(false) before majAffichage makes the refresh see fenetreActive as false,
    // which disables Save and the Carnet, Affichage and Docs menus.
    activation(false);
    majAffichage();

    visualisation.reset();
    historique.reset();
    docs.reset();
    carnet.reset();

    // When edition mode is left, the edit flags are dropped only after confirmation has had the
    // chance to offer saving them.
    if(!b){docsModifié = false; carteModifiée = false; nouvVueM.setEnabled(false); }
  }

  //Créer une donnee (ajout de méta-données et copie vers le répertoire des docs)
  private void nouvDonnee()
  {
    // Registers a new data file: it is copied into espaceDocs, a new metadata traceur is created
    // next to the copy, with type texte for .txt and image otherwise, and the same prompts as in
    // modifDonnee fill it. Nothing is written to disk until enregistrerEditionDonnee.
    JFileChooser chooser = new JFileChooser(".");
    chooser.setDialogTitle("Choix de la donnée à éditer");

    FiltreExtensible filtre = new FiltreExtensible("Donnees");
    filtre.addExtension(".jpg");
    filtre.addExtension(".gif");
    filtre.addExtension(".txt");
    chooser.addChoosableFileFilter(filtre);
    chooser.removeChoosableFileFilter(chooser.getChoosableFileFilters()[0]);

    int returnVal = chooser.showOpenDialog(chooser.getParent());
    if(returnVal == JFileChooser.APPROVE_OPTION)
    {
      //Copie
      String fich = chooser.getSelectedFile().getPath(); //chemin absolu
      String fichDest = espaceDocs+chooser.getSelectedFile().getName();
      // No copy is made when the chosen path already contains the destination path, such as a file
      // picked inside espaceDocs itself; otherwise a file with the same name there is overwritten.
      if(!fich.contains(fichDest))
      {
        System.out.println("copie !!!!!");
        copier(chooser.getSelectedFile(), new File(fichDest));
      }

      String ext = fichDest.substring(fichDest.lastIndexOf("."));
      String fichXML = fichDest.replace(ext,".xml");

      // The metadata is named after the copy with its last-dot extension replaced, so photo.jpg
      // gets photo.xml in espaceDocs.
      traceurDonneeEdition = new TraceurDonnee(fichXML, ext.matches(".txt") ? "texte" : "image");

      if(!ext.matches(".txt"))
      {
        visualisation.chargerImage(fichDest, 1, "", true, true, modeEdition);

        boolean typeGOK = false;
        String typ = "";
        while(!typeGOK)
        {
          typ = JOptionPane.showInputDialog(new JFrame(),"Quel est le type géologique de cette donnee ? ('paysage', 'affleurement', 'échantillon-roches', 'lame-mince', 'paléontologie', 'log-stratigraphique' ou 'géochimie')","Parametrage (2/6)",JOptionPane.QUESTION_MESSAGE);
          if(typ!=null && !typ.matches(""))
          {
            if(typ.matches("paysage") || typ.matches("affleurement") || typ.matches("échantillon-roches") || typ.matches("lame-mince") || typ.matches("paléontologie") || typ.matches("log-stratigraphique") || typ.matches("géochimie"))
            {
              traceurDonneeEdition.ajouterElt("typeGeologique",typ);
              typeGOK = true;
            }
          }
        }

        int reglet = JOptionPane.showConfirmDialog(new JFrame(),"Voulez-vous activer le reglet sur cette donnee ? (Pensez à faire une mesure ...)","Parametrage (1/4)",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE,null);
        if(reglet==JOptionPane.YES_OPTION)
        {
          traceurDonneeEdition.ajouterElt("reglet","actif");
          visualisation.activeReglet(true);
        }
        else
        {
          traceurDonneeEdition.ajouterElt("reglet","inactif");
          visualisation.activeReglet(false);
        }

        int zoom = JOptionPane.showConfirmDialog(new JFrame(),"Voulez-vous activer le zoom sur cette donnee ?","Parametrage (2/4)",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE,null);
        if(zoom==JOptionPane.YES_OPTION){traceurDonneeEdition.ajouterElt("zoom","actif");}
        else{traceurDonneeEdition.ajouterElt("zoom","inactif");}
      }
      else{visualisation.chargerTexte(fichDest);}

      boolean nivoOK = false;
      while(!nivoOK)
      {
        String nivo = JOptionPane.showInputDialog(new JFrame(),"Quel est le niveau d'utilisation de cette donnee ? ('college', 'lycee' ou 'universite')","Parametrage (3/4)",JOptionPane.QUESTION_MESSAGE);
        if(nivo!=null && (nivo.matches("college") || nivo.matches("lycee") || nivo.matches("universite"))){traceurDonneeEdition.ajouterElt("niveau",nivo); nivoOK = true;}
      }

      String commentaire = JOptionPane.showInputDialog(new JFrame(),"Commentaire :","Parametrage (4/4)",JOptionPane.QUESTION_MESSAGE);
      if(commentaire!=null && !commentaire.matches("")){traceurDonneeEdition.ajouterElt("commentaire",commentaire);}

      // docsModifié enables the data Save item and makes confirmation offer a save.
      docsModifié = true;
      majAffichage();
    }
  }

  //Gestion de la copie du fichier
  private static boolean copier(File source, File destination)
  {
    // Copies byte for byte and returns true only when the whole read loop has finished; any open,
    // read or write error is caught and the result stays false.
    boolean resultat = false;

    FileInputStream sourceFile = null;
    FileOutputStream destinationFile = null;

    try
    {
      // createNewFile does nothing when the file already exists, and the FileOutputStream then
      // truncates it, so an existing destination is overwritten.
      destination.createNewFile();
      sourceFile = new FileInputStream(source);
      destinationFile = new FileOutputStream(destination);
      byte buffer[] = new byte[512 * 1024];
      int nbLecture;
      // read returns -1 at end of file. Each pass writes exactly the nbLecture bytes just read, so
      // a short last block of a 512 KiB buffer adds no padding.
      while((nbLecture = sourceFile.read(buffer)) != -1)
      {
        destinationFile.write(buffer, 0, nbLecture);
      }
      resultat = true;
    }
    catch(FileNotFoundException f){}
    catch(IOException e){}
    finally
    {
      // Each close has its own try, so a failure, or a null stream left by a failed open, on one
      // side still lets the other stream close.
      try{sourceFile.close();}
      catch(Exception e){}
      try{destinationFile.close();}
      catch(Exception e){}
    }
    return(resultat);
  }

  //Supprimer une carte et ses métadonnees
  private void suppCarte()
  {
    // The chooser starts in the current directory. Only .jpg and .gif are offered, because the
    // accept-all filter is removed.
    JFileChooser chooser = new JFileChooser(".");
    chooser.setDialogTitle("Choix de la carte à supprimer");

    FiltreExtensible filtre = new FiltreExtensible("Images");
    filtre.addExtension(".jpg");
    filtre.addExtension(".gif");
    chooser.addChoosableFileFilter(filtre);
    chooser.removeChoosableFileFilter(chooser.getChoosableFileFilters()[0]);

    int returnVal = chooser.showOpenDialog(chooser.getParent());
    if(returnVal == JFileChooser.APPROVE_OPTION)
    {
      String fich = chooser.getSelectedFile().getPath(); //chemin absolu
      String ext = fich.substring(fich.lastIndexOf("."));
      String fichXML = fich.replace(ext,".xml");

      // The image and the XML with the same name next to it are deleted independently. A message
      // appears for each file actually removed, and nothing is shown when a deletion fails.
      boolean b1 = chooser.getSelectedFile().delete();

      File xml = new File(fichXML);
      boolean b2 = xml.delete();

      if(b1){JOptionPane.showMessageDialog(new JFrame(),"La carte a été supprimée avec succès !","Information",JOptionPane.INFORMATION_MESSAGE);}
      if(b2){JOptionPane.showMessageDialog(new JFrame(),"Les métadonnées de la carte ont été supprimées avec succès !","Information",JOptionPane.INFORMATION_MESSAGE);}
    }
    repaint();
  }

  //Supprimer une donnee et ses métadonnees
  private void suppDonnee()
  {
    // Same as suppCarte for data files, with the same image-only filter.
    JFileChooser chooser = new JFileChooser(".");
    chooser.setDialogTitle("Choix de la donnée à supprimer");

    FiltreExtensible filtre = new FiltreExtensible("Images");
    filtre.addExtension(".jpg");
    filtre.addExtension(".gif");
    chooser.addChoosableFileFilter(filtre);
    chooser.removeChoosableFileFilter(chooser.getChoosableFileFilters()[0]);

    int returnVal = chooser.showOpenDialog(chooser.getParent());
    if(returnVal == JFileChooser.APPROVE_OPTION)
    {
      String fich = chooser.getSelectedFile().getPath(); //chemin absolu
      String ext = fich.substring(fich.lastIndexOf("."));
      String fichXML = fich.replace(ext,".xml");

      boolean b1 = chooser.getSelectedFile().delete();

      File xml = new File(fichXML);
      boolean b2 = xml.delete();

      if(b1){JOptionPane.showMessageDialog(new JFrame(),"La donnée a été supprimée avec succès !","Information",JOptionPane.INFORMATION_MESSAGE);}
      if(b2){JOptionPane.showMessageDialog(new JFrame(),"Les métadonnées de la donnée ont été supprimées avec succès !","Information",JOptionPane.INFORMATION_MESSAGE);}
    }
    repaint();
  }

  //Créer une carte (ajout de méta-données et vers le répertoire des cartes)
  private void nouvCarte()
  {
    // Registers a new map: the image is copied into espaceCartes, a TraceurCarte with root carte
    // is created for the XML next to the copy, and the map is shown with no stops, origin 0,0,
    // coordinate scales 1 and no views before the prompts fill the metadata.
    JFileChooser chooser = new JFileChooser(".");
    chooser.setDialogTitle("Choix de la carte à editer");

    FiltreExtensible filtre = new FiltreExtensible("Images");
    filtre.addExtension(".jpg");
    filtre.addExtension(".gif");
    chooser.addChoosableFileFilter(filtre);
    chooser.removeChoosableFileFilter(chooser.getChoosableFileFilters()[0]);

    int returnVal = chooser.showOpenDialog(chooser.getParent());
    if(returnVal == JFileChooser.APPROVE_OPTION)
    {
      String fich = chooser.getSelectedFile().getPath(); //chemin absolu
      //Copie
      String fichDest = espaceCartes+chooser.getSelectedFile().getName();
      if(!fich.contains(fichDest))
      {
        System.out.println("copie !!!!!");
        copier(chooser.getSelectedFile(), new File(fichDest));
      }

      String ext = fichDest.substring(fichDest.lastIndexOf("."));
      String fichXML = fichDest.replace(ext,".xml");

      traceurCarteEdition = new TraceurCarte(fichXML,"carte");

      visualisation.chargerCarte(fichDest, 1, "", true, true, modeEdition, null, 0,0,1,1, new ArrayList());

      //Nouvelle vue
      String type = "";
      // The loop starts with an empty type, so the view type is asked at least once and asked
      // again on Cancel or an empty answer. The image itself becomes the first view under that
      // type.
      while(type==null || type.matches(""))
      {type = JOptionPane.showInputDialog(new JFrame(),"Quel est le type de cette vue (satellite, topographique, ...) ? ","Parametrage (1/1)",JOptionPane.QUESTION_MESSAGE);}
      traceurCarteEdition.ajouteVue(type, chooser.getSelectedFile().getName());
      // The view bar is rebuilt from the traceur's view list, with espaceCartes as the folder of
      // the view images.
      visualisation.rechargeTypBarre(traceurCarteEdition.exporteVues(), espaceCartes);

      //Métadonnées
      int reglet = JOptionPane.showConfirmDialog(new JFrame(),"Voulez-vous activer le reglet sur cette donnee ? (Pensez à faire une mesure ...)","Parametrage (1/3)",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE,null);
      if(reglet==JOptionPane.YES_OPTION)
      {
        traceurCarteEdition.ajouterElt("reglet","actif");
        visualisation.activeReglet(true);
      }
      else
      {
        traceurCarteEdition.ajouterElt("reglet","inactif");
        visualisation.activeReglet(false);
      }

      int zoom = JOptionPane.showConfirmDialog(new JFrame(),"Voulez-vous activer le zoom sur cette donnee ?","Parametrage (2/3)",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE,null);
      if(zoom==JOptionPane.YES_OPTION){traceurCarteEdition.ajouterElt("zoom","actif");}
      else{traceurCarteEdition.ajouterElt("zoom","inactif");}

      boolean nivoOK = false;
      while(!nivoOK)
      {
        String nivo = JOptionPane.showInputDialog(new JFrame(),"Quel est le niveau d'utilisation de cette carte ? ('college', 'lycee' ou 'universite')","Parametrage (3/3)",JOptionPane.QUESTION_MESSAGE);
        if(nivo!=null){if(nivo.matches("college") || nivo.matches("lycee") || nivo.matches("universite")){traceurCarteEdition.ajouterElt("niveau",nivo); nivoOK = true;}}
      }

      carteModifiée = true;
      majAffichage();
    }
  }

    //Créer une vue (ajout d'un type)
  private void nouvVue()
  {
    // Adds one more view to the map under edit. The item is enabled only once carteModifiée is
    // set, and by then traceurCarteEdition exists. The image is copied into espaceCartes before
    // the type is asked, so cancelling still leaves the copy there.
    JFileChooser chooser = new JFileChooser(espaceDonnees);
    chooser.setDialogTitle("Choix de la vue à ajouter");

    FiltreExtensible filtre = new FiltreExtensible("Données");
    filtre.addExtension(".jpg");
    filtre.addExtension(".gif");
    filtre.addExtension(".png");
    chooser.addChoosableFileFilter(filtre);
    chooser.removeChoosableFileFilter(chooser.getChoosableFileFilters()[0]);

    int returnVal = chooser.showOpenDialog(chooser.getParent());
    if(returnVal == JFileChooser.APPROVE_OPTION)
    {
      //Copie
      String fich = chooser.getSelectedFile().getPath(); //chemin absolu
      String fichDest = espaceCartes+chooser.getSelectedFile().getName();
      if(!fich.contains(fichDest))
      {
        copier(chooser.getSelectedFile(), new File(fichDest));
      }

      String type = JOptionPane.showInputDialog(new JFrame(),"Quel est le type de cette vue (satellite, topographique, ...) ?\n(évitez les accents)","Parametrage (1/1)",JOptionPane.QUESTION_MESSAGE);
      if(type!=null && !type.matches(""))
      {
        traceurCarteEdition.ajouteVue(type, chooser.getSelectedFile().getName());
        visualisation.rechargeTypBarre(traceurCarteEdition.exporteVues(), espaceCartes);
        // carteModifiée is set without a refresh, so the map Save item updates at the next
        // majAffichage.
        carteModifiée = true;
      }
    }
  }

  public void ajouteDonneeCarte(int id)
  {
    // Links a data file to stop id on the map under edit: the file goes into espaceGeorefs, its
    // metadata provides the geological type, and the stop entry stores the file name, the id and
    // that type.
    JFileChooser chooser = new JFileChooser(espaceDocs);
    chooser.setDialogTitle("Choix de la donnée à lier");

    FiltreExtensible filtre = new FiltreExtensible("Données");
    filtre.addExtension(".jpg");
    filtre.addExtension(".gif");
    filtre.addExtension(".png");
    filtre.addExtension(".txt");
    chooser.addChoosableFileFilter(filtre);
    chooser.removeChoosableFileFilter(chooser.getChoosableFileFilters()[0]);

    int returnVal = chooser.showOpenDialog(chooser.getParent());
    if(returnVal == JFileChooser.APPROVE_OPTION)
    {
      //Copie
      String fich = chooser.getSelectedFile().getPath(); //chemin absolu
      // The file is copied into espaceGeorefs, and its metadata follows it there once read below,
      // because afficheVisu reads a stop's data from espaceGeorefs.
      String fichDest = espaceGeorefs+chooser.getSelectedFile().getName();
      if(!fich.contains(fichDest))
      {
        copier(chooser.getSelectedFile(), new File(fichDest));
      }

      //Récup du nom du fichier des méta-données (XML)
      String ext = fich.substring(fich.lastIndexOf("."));
      // The metadata is read next to the chosen source file, not the copy, using the last dot.
      String fichXML = fich.replace(ext, ".xml");

      //Traceur
      Traceur tr = new Traceur();

      //Lecture du fichier XML (méta-donnée de la donnée -> type géologique)
      boolean result = tr.charger(fichXML);

      if(result) //Lecture des informations du fichier réussie
      {
        String typ = tr.exporteInfo("typeGeologique");
        // The XML is copied under the same condition as the data file, so a file picked inside
        // espaceGeorefs keeps its XML where it already is.
        if(!fich.contains(fichDest)){copier(new File(fichXML), new File(espaceGeorefs+new File(fichXML).getName()));}

        traceurCarteEdition.ajouteDonneeArret(chooser.getSelectedFile().getName(), id, typ);
        carteModifiée = true;
      }
      else{JOptionPane.showMessageDialog(new JFrame(),"La donnée que vous avez voulu charger ne dispose pas de fichier d'informations !","ERREUR !",JOptionPane.WARNING_MESSAGE, null);}
    }
  }

  //Retourne l'état de affichageArretsActif
  public boolean getAffichageArretsActif()
  {
    // The value is refreshed from arretsCB in majAffichage only while the visualization is
    // visible.
    return affichageArretsActif;
  }

  //Retourne l'état de affichageCoordActif
  public boolean getAffichageCoordActif()
  {
    // majAffichage forces this to true in edition mode; otherwise it follows coordCB while the
    // visualization is visible.
    return affichageCoordActif;
  }

  //Une modification est enregistrée ou à enregistrer ?
  public void modifEffectuee(boolean b)
  {
    // b true means there is something to save, so sauvé becomes !b. The refresh runs only on a
    // real change: two insertions in a row refresh once, when sauvé first goes from true to false.
    boolean temp = sauvé;
    sauvé = !b; //inverse la logique (pour simplification de lecture ...)
    if(temp!=sauvé){majAffichage();}
  }

  //Fenêtre A propos
  private void aPropos()
  {
    // Shows the version from the static field in the about box.
    JOptionPane.showMessageDialog(new JFrame(),"Géonote (version "+version+")\nLaboratoire Exemple\nAuteur : Jean Dupont","A PROPOS",JOptionPane.INFORMATION_MESSAGE);
  }

  private void enConstruction()
  {
    JOptionPane.showMessageDialog(new JFrame(),"Section en cours de developpement.","ATTENTION !",JOptionPane.WARNING_MESSAGE);
  }

  //Point d'entrée de l'application
  public static void main(String args[])
  {
    // Building the frame creates, shows and wires everything. The process then stays alive on the
    // Swing event thread until quitter calls System.exit.
    new Interface();
  }
}
