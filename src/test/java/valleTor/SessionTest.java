/*
 * Drives the whole application window through its menus, history tree and dialogs to check
 * startup, session creation and refusal, map interaction, the Docs and notebook panels, panel
 * toggling, and saving, loading and quitting. nouvelleSession opens a session for "jean" on an
 * existing map and returns the shown Carte. enregistrerSession saves through the menu, then
 * re-reads the first file of the sessions folder with a TraceurSession so tests can check what was
 * written. The history helpers expand every tree row on the EDT, find a node by its exact label,
 * then right-click or select it. Most UI steps are followed by finir before their effects are
 * asserted.
 */
package valleTor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.StyleConstants;

import org.junit.Test;

import cyveTro.Arret;
import cyveTro.Carte;
import evreMex.Carnet;
import evreMex.Docs;
import velteVo.Reglet;
import velteVo.TraceurSession;

/**
 * Le démarrage et les sessions de l'utilisateur.
 */
public class SessionTest extends Pilote {

	/** Fichier > Nouvelle session de "jean" sur la carte massif.jpg */
	private Carte nouvelleSession() throws Exception {
		// The map file from carteExistante is the one chosen in the dialog that repondre answers.
		File carte = carteExistante();
		cliquer("Fichier", "Nouvelle session");
		repondre("jean", carte);
		finir();
		// Tests read private state of the returned Carte, such as listeArrets, reglet and zoom,
		// through champ.
		return carte();
	}

	private TraceurSession enregistrerSession() throws Exception {
		cliquer("Fichier", "Enregistrer la session");
		assertEquals("La session a été enregistrée avec succès !\n", repondre(0));
		finir();
		TraceurSession ts = new TraceurSession();
		// Reads the first listed file of the sessions folder, so the saved session must be that
		// entry; the assertion fails if charger cannot parse it.
		assertTrue(ts.charger(f("sessions").listFiles()[0].getPath()));
		return ts;
	}

	/** Ligne d'un noeud de l'historique, tout étant déplié */
	private int ligne(JTree tree, String noeud) throws Exception {
		// Expanding a row can add child rows below it, and the loop bound is re-read on each pass,
		// so nested nodes such as annotations also get a row. Returns -1 when no label matches.
		return surEDT(() -> {
			for (int i = 0; i < tree.getRowCount(); i++) tree.expandRow(i);
			for (int i = 0; i < tree.getRowCount(); i++) {
				// The whole label must match, so annotation nodes are looked up as "Annotation : "
				// followed by their text.
				if (tree.getPathForRow(i).getLastPathComponent().toString().equals(noeud)) return i;
			}
			return -1;
		});
	}

	/** Ouvre le menu d'un noeud de l'historique (clic droit) et choisit une entrée */
	private void menuHistorique(String noeud, String entree) throws Exception {
		JTree tree = champ(fenetre.historique, "tree");
		// Clicking 5 pixels inside the row's top-left corner makes the right click land on that
		// node.
		Rectangle r = tree.getRowBounds(ligne(tree, noeud));
		clic(tree, r.x + 5, r.y + 5, MouseEvent.BUTTON3);
		finir();
		cliquerTexte(entree);
	}

	/** Sélectionne un noeud de l'historique (clic gauche) */
	private void selectionner(String noeud) throws Exception {
		JTree tree = champ(fenetre.historique, "tree");
		int i = ligne(tree, noeud);
		// Selection is set directly on the EDT rather than with a mouse click, and it is what
		// reopens the node's content.
		SwingUtilities.invokeAndWait(() -> tree.setSelectionRow(i));
		finir();
	}

	private Carnet carnet() throws Exception {
		return champ(fenetre, "carnet");
	}

	@Test
	public void demarrageSurLEspaceLivre() throws Exception {
		assertTrue(fenetre.isShowing());
		// The version shown in the title, " 0.3", is the same one the About dialog reports.
		assertTrue(fenetre.getTitle().endsWith(" 0.3"));
		assertTrue(fenetre.historique.isShowing() && visualisation().isShowing() && carnet().isShowing());
		assertTrue(menu("Fichier", "Nouvelle session").isEnabled());
		// Carnet stays disabled until a session exists; nouvelleSessionOuverte checks that it
		// becomes enabled.
		assertFalse(menu("Carnet").isEnabled());
	}

	@Test
	public void demarrageSansConfigurationQuitte() throws Exception {
		// An empty temporary folder as user.dir leaves no configuration file to load.
		System.setProperty("user.dir", Files.createTempDirectory("vide").toString());
		intercepterSortie();
		SwingUtilities.invokeLater(Interface::new);
		// The error dialog is answered with option 0, after which exit code 0 is expected in
		// sortie.
		assertEquals("Erreur de chargement du fichier de configuration !!!\n", repondre(0));
		finir();
		assertEquals(0, sortie);
	}

	@Test
	public void nouvelleSessionOuverte() throws Exception {
		Carte c = nouvelleSession();
		// A fresh session already holds one stop.
		assertEquals(1, ((ArrayList) champ(c, "listeArrets")).size());
		// Tree text: the user name holding the map name and a creation date written as two digits,
		// two digits and four digits, then the time as digits with h, m and nothing after the
		// seconds.
		assertTrue(arbre().matches("jean\\[Carte\\[massif.jpg\\], Date de création\\[\\d\\d \\d\\d \\d{4} \\(à \\d\\dh\\d\\dm\\d\\d\\)\\]\\]"));
		assertEquals("", carnet().exporteTexte());
		assertTrue(menu("Carnet").isEnabled());
	}

	@Test // utilisateur refusé, carte sans métadonnées, non supportée ou qui n'est pas une carte
	public void nouvelleSessionRefusee() throws Exception {
		carteExistante();
		// A name with a space, an empty name and a cancelled dialog (null) are each refused before
		// any map is asked for.
		for (Object nom : new Object[] {"jean dupont", "", null}) {
			cliquer("Fichier", "Nouvelle session");
			repondre(nom);
			finir(); // pas de choix de carte
		}
		// Three bad maps: nue has no information file, plan.bmp is a one-byte file in an
		// unsupported format, and roche.gif is described as an image datum rather than a map.
		File nue = image(f("cartes"), "nue.jpg", 10, 10);
		File bmp = f("cartes/plan.bmp");
		Files.write(bmp.toPath(), new byte[] {1});
		File roche = donnee("cartes", "roche.gif", "image", "paysage");
		cliquer("Fichier", "Nouvelle session");
		assertTrue(repondre("jean", nue, 0).contains("ne dispose pas de fichier d'informations"));
		cliquer("Fichier", "Nouvelle session");
		assertTrue(repondre("jean", bmp, 0).contains("n'est pas supporté"));
		cliquer("Fichier", "Nouvelle session");
		assertTrue(repondre("jean", roche, 0).contains("n'est pas une carte"));
		finir();
		assertNull(carte());
		// After every refusal there is still no map and the history panel holds no components.
		assertEquals(0, fenetre.historique.getComponentCount());
	}

	@Test
	public void regletMoletteCoordonneesEtVues() throws Exception {
		Carte c = nouvelleSession();
		// Dragging from (10,10) to (40,50) covers dx 30 and dy 40, so the ruler length is sqrt(900
		// + 1600) = 50.
		tracer(c, MouseEvent.BUTTON1, 10, 10, 40, 50);
		finir();
		assertEquals(50, ((Reglet) champ(c, "reglet")).getLongueur(), 1e-9);
		assertEquals("m 0.5", c.getUnité() + " " + champ(c, "echelle"));
		// One wheel notch toward the user raises zoom from 1 to 1.05; a hundred more notches would
		// exceed 5, and zoom stays at 5.0.
		molette(c, -1);
		finir();
		assertEquals(1.05, (double) champ(c, "zoom"), 1e-9);
		molette(c, -100);
		finir();
		assertEquals(5.0, (double) champ(c, "zoom"), 1e-9);
		assertFalse(fenetre.getAffichageCoordActif());
		cliquer("Affichage", "Coordonnées géographiques");
		finir();
		assertTrue(fenetre.getAffichageCoordActif());
		// Choosing the "geologique" view swaps the map image for one 200 pixels wide.
		cliquerTexte("geologique");
		finir();
		assertEquals(200, c.getImage().getIconWidth());
	}

	@Test
	public void donneeOuverteDepuisLArret() throws Exception {
		Carte c = nouvelleSession();
		donnee("donnees/georefs", "roche.jpg", "image", "paysage");
		// Right-clicking the map at (100,100) opens a menu that lists the georeferenced datum
		// roche.jpg.
		clic(c, 100, 100, MouseEvent.BUTTON3);
		finir();
		cliquerTexte("roche.jpg");
		finir();
		assertNotNull(visualisation().exporteImage());
		assertTrue(arbre().endsWith(", Arrêt 1[roche.jpg]]"));
		assertNull(surEDT(() -> chercher(visualisation(), AbstractButton.class, "satellite"))); // barre des vues retirée
		// The saved session keeps stop 1 linked to roche.jpg.
		Arret a = (Arret) enregistrerSession().exporteArretsHisto().get(0);
		assertEquals("1 [roche.jpg]", a.getId() + " " + a.exporteListeLiens());
	}

	@Test
	public void historiqueRouvreEtAnnote() throws Exception {
		nouvelleSession();
		donnee("donnees/georefs", "roche.jpg", "image", "paysage");
		// Adding stop 1 with roche.jpg straight to the history gives the tree a roche.jpg node to
		// annotate.
		SwingUtilities.invokeAndWait(() -> fenetre.ajoutArretHisto(1, "roche.jpg"));
		menuHistorique("roche.jpg", "Annoter");
		repondre("granite");
		menuHistorique("massif.jpg", "Annoter");
		repondre((Object) null); // annulé : rien n'est ajouté
		menuHistorique("massif.jpg", "Annoter");
		repondre("faille visible");
		menuHistorique("Annotation : faille visible", "Modifier");
		repondre("faille normale");
		menuHistorique("Annotation : faille normale", "Modifier");
		repondre((Object) null); // annulé : l'annotation reste
		finir();
		assertTrue(arbre().contains("Carte[massif.jpg[Annotation : faille normale]]"));
		// Annotations are saved as [datum, text] pairs in the order they were made, with the
		// changed text kept.
		assertEquals("[[roche.jpg, granite], [massif.jpg, faille normale]]", enregistrerSession().exporteAnnotations().toString());

		selectionner("roche.jpg");
		assertNotNull(visualisation().exporteImage());
		selectionner("massif.jpg");
		assertNotNull(carte());
	}

	@Test
	public void docsImageEtTexte() throws Exception {
		nouvelleSession();
		File cours = donnee("donnees/docs", "cours.txt", "texte", null);
		cliquer("Outils", "Docs");
		repondre(cours);
		finir();
		Docs docs = champ(fenetre, "docs");
		assertTrue(docs.isShowing());
		assertEquals("Les granites", docs.exporteTexte().getText());
		cliquer("Outils", "Docs");
		repondre(donnee("donnees/docs", "roche.jpg", "image", "paysage"));
		finir();
		assertNotNull(docs.exporteImage());
		// As these assertions show, the Docs entry for a text file keeps its full path, while the
		// image keeps only its name.
		assertTrue(arbre().endsWith(", Docs[" + cours.getPath() + ", roche.jpg]]"));
		assertEquals("[" + cours.getPath() + ", roche.jpg]", enregistrerSession().exporteDocsHisto().toString());
		// Clearing Docs first means the image seen afterward can only come from selecting the
		// history node.
		SwingUtilities.invokeAndWait(docs::reset);
		selectionner("roche.jpg"); // l'image des Docs rouverte depuis l'historique
		assertNotNull(docs.exporteImage());
	}

	@Test
	public void carnetEtInsertions() throws Exception {
		nouvelleSession();
		enregistrerSession();
		JTextPane t = carnet().getTexte();
		// One typed character right after saving is enough to mark the session as unsaved.
		SwingUtilities.invokeAndWait(() -> t.dispatchEvent(new KeyEvent(t, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, 'g')));
		assertFalse((boolean) champ(fenetre, "sauvé"));
		// Cutting the first 8 characters of "granite rose" leaves "rose"; pasting at the caret,
		// now at 0, restores "granite rose".
		SwingUtilities.invokeAndWait(() -> { t.setText("granite rose"); t.select(0, 8); });
		cliquer("Carnet", "Couper");
		finir();
		assertEquals("rose", t.getText());
		cliquer("Carnet", "Coller");
		finir();
		SwingUtilities.invokeAndWait(() -> t.setCaretPosition(t.getDocument().getLength()));
		cliquer("Carnet", "Insertion depuis la zone de visualisation /!\\");
		finir();
		// The inserted picture takes one character, so the text gains a trailing space and offset
		// 12 carries the icon attribute.
		assertEquals("granite rose ", t.getText());
		assertNotNull(StyleConstants.getIcon(t.getStyledDocument().getCharacterElement(12).getAttributes()));

		cliquer("Outils", "Docs");
		repondre(donnee("donnees/docs", "cours.txt", "texte", null));
		finir();
		JTextPane docs = ((Docs) champ(fenetre, "docs")).exporteTexte();
		// Characters 4 to 11 of "Les granites" are "granites", and they are inserted at caret 0 in
		// front of the notebook text.
		SwingUtilities.invokeAndWait(() -> { docs.select(4, 12); t.setCaretPosition(0); });
		cliquer("Carnet", "Insertion depuis la zone de Docs /!\\");
		finir();
		assertEquals("granitesgranite rose ", t.getText());
	}

	@Test
	public void affichageDesPanneaux() throws Exception {
		nouvelleSession();
		cliquer("Outils", "Docs");
		repondre(donnee("donnees/docs", "roche.jpg", "image", "paysage"));
		// Each Affichage entry toggles: Arrêts goes from on to off and Coordonnées from off to on.
		cliquer("Affichage", "Arrêts");
		cliquer("Affichage", "Coordonnées géographiques");
		finir();
		assertFalse(fenetre.getAffichageArretsActif());
		assertTrue(fenetre.getAffichageCoordActif());
		for (String panneau : new String[] {"Historique", "Visualisation", "Docs", "Carnet"}) {
			cliquer("Affichage", panneau);
		}
		finir();
		// Clicking each of the four panel entries once hides all four, and clicking Visualisation
		// again shows it.
		assertFalse(fenetre.historique.isVisible() || visualisation().isVisible() || carnet().isVisible() || ((Docs) champ(fenetre, "docs")).isVisible());
		cliquer("Affichage", "Visualisation");
		finir();
		assertTrue(visualisation().isVisible());
	}

	@Test
	public void sessionEnregistree() throws Exception {
		nouvelleSession();
		// champ throws a checked exception, so it is caught inside the EDT lambda.
		SwingUtilities.invokeAndWait(() -> { try { carnet().getTexte().setText("Notes de terrain"); } catch (Exception e) { } });
		TraceurSession ts = enregistrerSession();
		// File names follow session_, the user name, the date with dashes, then the time as digits
		// with h, m and .xml.
		assertTrue(f("sessions").listFiles()[0].getName().matches("session_jean_\\d\\d-\\d\\d-\\d{4}_\\d\\dh\\d\\dm\\d\\d\\.xml"));
		assertEquals("session jean massif.jpg Notes de terrain", ts.exporteType() + " " + ts.exporteInfo("nom") + " " + ts.exporteInfo("carte") + " " + ts.exporteInfo("carnet"));
		assertTrue(ts.exporteInfo("annee").matches("\\d{4}") && ts.exporteInfo("secondes").matches("\\d\\d"));
	}

	@Test
	public void sessionChargee() throws Exception {
		nouvelleSession();
		// A session file outside the sessions folder whose map has no metadata, so loading it must
		// fail.
		TraceurSession ts = new TraceurSession(f("autre.xml").getPath(), "session");
		ts.ajouterElt("nom", "lea");
		ts.ajouterElt("carte", "absente.jpg"); // sans métadonnées
		ts.enregistrer();
		cliquer("Fichier", "Charger une session ...");
		// Answers 1 to the save question, then the file, then 0 to the error; both messages appear
		// in order and jean's session stays open.
		assertEquals("Voulez-vous sauvegarder votre session?\nLors du chargement de la carte !\n", repondre(1, f("autre.xml"), 0));
		assertEquals("jean", enregistrerSession().exporteInfo("nom")); // la session ouverte reste la sienne

		ts = new TraceurSession(f("sessions/s.xml").getPath(), "session");
		ts.ajouterElt("nom", "lea");
		ts.ajouterElt("carte", "massif.jpg");
		ts.ajouterDate("03", "04", "2025", "10", "20", "30");
		ts.ajouteCarnet("Notes");
		ts.ajouteDonneeDocs("roche.jpg", "03", "04", "2025", "10", "21", "00");
		ts.ajouteDonneeArret("1", "roche.jpg", "03", "04", "2025", "10", "22", "00");
		ts.ajouterAnnotation("massif.jpg", "faille");
		ts.enregistrer();
		cliquer("Fichier", "Charger une session ...");
		repondre(f("sessions/s.xml"));
		finir();
		// A fully built session rebuilds the tree in order: map with its annotation, creation
		// date, Docs, then the stop.
		assertEquals("lea[Carte[massif.jpg[Annotation : faille]], Date de création[03 04 2025 (à 10h20m30)], Docs[roche.jpg], Arrêt 1[roche.jpg]]", arbre());
		assertEquals("Notes", carnet().exporteTexte());
		assertEquals(1, ((ArrayList) champ(carte(), "listeArrets")).size());
	}

	@Test
	public void quitterEnregistreEtTrace() throws Exception {
		nouvelleSession();
		intercepterSortie();
		cliquer("Fichier", "Quitter");
		// Answers 0 to the save question and 0 to the success message before the exit.
		assertEquals("Voulez-vous sauvegarder votre session?\nLa session a été enregistrée avec succès !\n", repondre(0, 0));
		finir();
		assertEquals(0, sortie);
		assertEquals(1, f("sessions").listFiles().length);
		String traces = new String(Files.readAllBytes(f("traces").listFiles()[0].toPath()));
		// The trace file logs the three actions in the order they happened.
		assertTrue(traces.matches("(?s).*<traces>.*action=\"nouvelleSession\".*action=\"enregistrer\".*action=\"quitter\".*"));
	}

	@Test
	public void aProposEtSectionsEnCours() throws Exception {
		cliquer("?", "A propos de *");
		assertTrue(repondre(0).contains(" (version 0.3)\n"));
		String[][] menus = {{"?", "Aide"}, {"Outils", "Calendrier"}, {"Outils", "Lexique"}, {"Outils", "Parametrage"}};
		for (String[] m : menus) {
			// Each of these four entries only shows the under-development message.
			cliquer(m);
			assertEquals("Section en cours de developpement.\n", repondre(0));
		}
	}
}
