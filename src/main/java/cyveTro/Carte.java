package cyveTro;

import valleTor.Interface;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

/**
 * Cette sous-classe correspond à une carte, sur laquelle on peut ajouter des arrêts.
 * <br><br> Cette classe est une sous-classe de la classe Images. La 
 * différence réside dans l'utilisation des fonctions de paint.
 */
public class Carte extends Images {
	
	/**
	 * Permet de savoir si c'est le premier appel de afficheMax
	 * ou si on cherche à afficher en plein écran l'objet
	 */
	private int appelsAfficheMax=0;
	
	/**
	 * Liste des arrêts de la carte
	 */
	private ArrayList listeArrets=null;
	
	/**
	 * Origine et échelles du repère latitude/longitude
	 */
	private int latitudeOrigine=0;
	private int longitudeOrigine=0;
	private double echelleLat=1;
	private double echelleLong=1;
	
	/**
	 * Permet de mémoriser les positions du curseur au sein de la fenêtre.
	 */
	private int xCourant;
	private int yCourant;
	
	/**
	 * Booleen qui permet de savoir si le curseur est au sein de la fenêtre.
	 */
	private boolean pointeurIN=false;
	
	/**
	 * Constructeur de la sous-classe Carte. Celle-ci nécessite tout d'abord des informations
	 * sur l'objet 'Images' représenté afin de commencer par hériter de ces informations,
	 * mais également des informations propres à l'objet comme la liste des arrêts, ou encore 
	 * les différentes coordonnées nécessaires pour, par la suite, ajouter un arrêt en fonction
	 * de sa latitude et de sa longitude.
	 * 
	 * @param path
	 * @param ech
	 * @param unit
	 * @param regletDisp
	 * @param zoomDisp
	 * @param modeEd
	 * @param i
	 * @param list
	 * @param latO
	 * @param longO
	 * @param echLat
	 * @param echLong
	 */
	public Carte(String path, double ech, String unit, boolean regletDisp, boolean zoomDisp, boolean modeEd, Interface i, ArrayList list, int latO, int longO, double echLat, double echLong) {
		// The list passed in is copied into a new list, so later changes to it are not seen here.
		// A null list gives a map with no stops.
		super(path, ech, unit, regletDisp, zoomDisp, modeEd, i);
		listeArrets= new ArrayList();
		latitudeOrigine=latO;
		longitudeOrigine=longO;
		echelleLat=echLat;
		echelleLong=echLong;
		if(list!=null) {
			listeArrets.addAll(list);
		}
	}
	
	/**
	 * Permet la recherche d'un arrêt quand on lui envoie des coordonnées
	 * @param x
	 * @param y
	 * @return
	 */
	private Arret recherche(int x, int y) {
		Arret cible=null;
		boolean trouve=false;
		// The hit box is a square of side diametre/zoom centred on the stop, in unzoomed image
		// coordinates. At zoom 1, a stop at (100,100) matches x and y from 75 to 125. The first
		// match in list order wins.
		for(int i=0; i<listeArrets.size() && !trouve; i++) {
			Arret temp = ((Arret)listeArrets.get(i));
			if ((x>=temp.getX()-(temp.getDiametre()/(2.*zoom))) && (x<=temp.getX()+(temp.getDiametre()/(2.*zoom))) && (y>=temp.getY()-(temp.getDiametre()/(2.*zoom))) && (y<=temp.getY()+(temp.getDiametre()/(2.*zoom)))) {
				cible=temp;
				trouve=true;
			}
		}
		return cible;
	}
	
	/**
	 * Dans le cas où une image existe et qu'on veut l'afficher en plein écran, cette 
	 * fonction s'occupe de définir les dimensions d'affichage de la carte.
	 * @param x
	 * @param y
	 * @param g
	 */
	public void afficheMax(int x, int y, Graphics g) {
		Graphics2D g2 = (Graphics2D)g;
		if(appelsAfficheMax==0) {
			// First call only: fit the whole image to the component with the smaller ratio. For
			// example, 800x600 for a 1600x800 image gives 0.5 and 0.75, so 0.5. Later calls use
			// the wheel zoom.
			double rapportH =(double)getHeight()/image.getIconHeight();
			double rapportL =(double)getWidth()/image.getIconWidth();
			double min = Math.min(rapportL, rapportH);
			g2.scale(min, min);
		}
		else {
			g2.scale(zoom, zoom);
		}
		g2.drawImage(image.getImage(), 0, 0, this); 
		// The component size follows zoom, not the fitting ratio.
		int larg=(int)(image.getIconWidth()*zoom);
		int haut=(int)(image.getIconHeight()*zoom); 
		Dimension dimensionImage = new Dimension(larg, haut);
		this.setPreferredSize(dimensionImage);
		this.setSize(dimensionImage);
		if(regletDispo && regletActif) {
			reglet.draw(g2, zoom, echelle, unité);
		}
		// Stops are drawn after the ruler here, so they sit on top of it.
		if(!listeArrets.isEmpty() && diplomate.getAffichageArretsActif()) {
			for(int i=0; i<listeArrets.size(); i++) {
				Arret temp=(Arret)listeArrets.get(i);
				temp.draw(g2, zoom);
			}
		}
		g2.dispose();
		appelsAfficheMax++;
	}
	
	/**
	 * Cette fonction ajoute un arrêt (en recherchant si une collision aurait lieu préalablement).
	 * @param x
	 * @param y
	 */
	public void ajoutArret(int x, int y) {
		
		// Stops are only added in edition mode. Identifiers run 1..n in insertion order because
		// they come from the list size. A click inside an existing stop adds data to it instead of
		// creating a new one.
		if(modeEdition) {
			Arret rech = recherche(x,y);
			if(rech == null) {
				Arret arretCourant= new Arret(listeArrets.size()+1, x, y);
				diplomate.ajouteArretCarte((listeArrets.size()+1), x, y);
				listeArrets.add(arretCourant);
			}
			else {
				diplomate.ajouteDonneeCarte(rech.getId());
				System.out.println("collision !");
			}
		}
	}
	
	/**
	 * Ici sont des variables qui permettent de passer de coordonnées en pixels à des 
	 * coordonnées latitude/longitude
	 */
	private int latitude1=-1;
	private int longitude1=-1;
	private int x1=-1;
	private int y1=-1;
	private int latitude2=-1;
	private int longitude2=-1;
	private int x2=-1;
	private int y2=-1;
	
	/**
	 * Permet d'ajouter les coordoonnées d'une image en utilisant la méthode :
	 * 	1/ la première fois, tu prends deux points différents sur la carte, tu le clicks,
	 * tu réponds à la fenêtre qui s'affiche...
	 * 	2/ répéter 1/ une seconde fois. Les coordonnées s'initialisent et vous pouvez
	 * ajouter des arrêts ! ATTENTION à ne pas tout décaler et placer les arrêts à l'envers..
	 * @param x
	 * @param y
	 */
	private void ajouteCoord(int x, int y) {
		int latitudeTemp=0;
		int longitudeTemp=0;
		String latitude="";
		boolean latitudeOK=false;
		boolean longitudeOK=false;
		latitude = JOptionPane.showInputDialog(this, "Quel est la latitude de ce point ? (sous la forme xx°xx'xx\") ", "Parametrage (1/2)", JOptionPane.QUESTION_MESSAGE);
		// A cancelled (null) or empty answer ends the loop with latitudeOK false. Nothing is
		// stored and the next left click asks again.
		while(latitude!=null && !latitude.matches("") && !latitudeOK) {
			if (latitude.matches("[-+]?\\d+°[-+]?\\d+'[-+]?\\d+\".*")) {
				String degres = latitude.substring(0, latitude.indexOf("°"));
				String minutes = latitude.substring(latitude.indexOf("°")+1, latitude.indexOf("'"));
				String secondes = latitude.substring(latitude.indexOf("'")+1, latitude.indexOf("\""));
				// D°M'S" is turned into total seconds: 45°30'15" gives 45*3600 + 30*60 + 15 =
				// 163815.
				latitudeTemp=(Integer.parseInt(degres)*3600)+(Integer.parseInt(minutes)*60)+Integer.parseInt(secondes);
				latitudeOK=true;
			}
			else
			{
				latitude= JOptionPane.showInputDialog(this, "Erreur ! Respectez la syntaxe !\nQuel est la latitude de ce point ? (sous la forme xx°xx'xx\") ", "Parametrage (1/2)", JOptionPane.QUESTION_MESSAGE);
			}
		}
		if (latitudeOK) {
			String longitude="";
			longitude = JOptionPane.showInputDialog(this, "Quel est la longitude de ce point ? (sous la forme xx°xx'xx\") ", "Parametrage (2/2)", JOptionPane.QUESTION_MESSAGE);
			while(longitude!=null && !longitude.matches("") && !longitudeOK) {
				if (longitude.matches("[-+]?\\d+°[-+]?\\d+'[-+]?\\d+\".*")) {
					String degres = longitude.substring(0, longitude.indexOf("°"));
					String minutes = longitude.substring(longitude.indexOf("°")+1, longitude.indexOf("'"));
					String secondes = longitude.substring(longitude.indexOf("'")+1, longitude.indexOf("\""));
					longitudeTemp=(Integer.parseInt(degres)*3600)+(Integer.parseInt(minutes)*60)+Integer.parseInt(secondes);
					longitudeOK=true;
				}
				else
				{
					longitude= JOptionPane.showInputDialog(this, "Erreur ! Respectez la syntaxe !\nQuel est la longitude de ce point ? (sous la forme xx°xx'xx\") ", "Parametrage (2/2)", JOptionPane.QUESTION_MESSAGE);
				}
			}
		}
		if (latitudeOK && longitudeOK) {
			// The first valid answer fills point 1 and the second fills point 2. After that,
			// mouseClicked no longer calls this method.
			if (x1==-1 && y1==-1) {
				x1=x;
				y1=y;
				latitude1=latitudeTemp;
				longitude1=longitudeTemp;
			}
			else if (x2==-1 && y2==-1) {
				x2=x;
				y2=y;
				latitude2=latitudeTemp;
				longitude2=longitudeTemp;
				// la longitude varie selon x, la latitude selon y (cf. paint)
				echelleLong=(double)(longitude2-longitude1)/(x2-x1);
				echelleLat=(double)(latitude2-latitude1)/(y2-y1);
				// The origin is the value at pixel 0. Example: x1=100 at 3600 and x2=300 at 4000
				// give echelleLong=2 and longitudeOrigine = 3600 - 100*2 = 3400.
				longitudeOrigine=(int)(longitude1-(x1*echelleLong));
				latitudeOrigine=(int)(latitude1-(y1*echelleLat));
				diplomate.ajouteCoordonnees(latitudeOrigine, longitudeOrigine, echelleLat, echelleLong);
			}
		}
	}
	
	/**
	 * Fonction similaire à la méthode 'paint' de la classe mère
	 * 'Images', mais ici on vient y ajouter un réticule de position !
	 */
	public void paint(Graphics g) {
		Graphics2D g2 = (Graphics2D)g;
		g2.scale(zoom, zoom);  // zoom
		g2.drawImage(image.getImage(), 0, 0, this); // pour placer l'image  
		int larg=(int)(image.getIconWidth()*zoom);
		int haut=(int)(image.getIconHeight()*zoom); 
		Dimension dimensionImage = new Dimension(larg, haut);
		this.setPreferredSize(dimensionImage);
		this.setSize(dimensionImage);
		if(!listeArrets.isEmpty() && diplomate.getAffichageArretsActif()) {
			for(int i=0; i<listeArrets.size(); i++) {
				Arret temp=(Arret)listeArrets.get(i);
				temp.draw(g2, zoom);
			}
		}
		if(regletDispo && regletActif) {
			reglet.draw(g2, zoom, echelle, unité);
		}
		// The position overlay appears only while no ruler is being drawn, the pointer is inside
		// and getAffichageCoordActif is true.
		if(!regletActif && diplomate.getAffichageCoordActif() && pointeurIN) {
			
			int xAff=(int)(xCourant+10/zoom);
			int yAff=(int)(yCourant+10/zoom);
			g2.setColor(Color.white);
			g2.fillRect(xAff, yAff , (int)(100/zoom), (int)(25/zoom));
			g2.setColor(Color.black);
			g2.drawRect(xAff, yAff , (int)(100/zoom), (int)(25/zoom));
			int longitude=(int)(longitudeOrigine+(xCourant*echelleLong));
			int latitude=(int)(latitudeOrigine+(yCourant*echelleLat));
			// Integer division converts back to degrees, minutes and seconds: 163815 gives 45, 30,
			// 15.
			int degres=latitude/3600; 
			int minutes=(latitude-(degres*3600))/60;
			int secondes=(latitude-(degres*3600)-(minutes*60));
			g.setFont(new Font("Courrier", Font.PLAIN, (int)(10/zoom)));
			g2.drawString(new StringBuffer("Latitude : ").append(Integer.toString(degres)).append("°").append(Integer.toString(minutes)).append("'").append(Integer.toString(secondes)).append("\"").toString(), (int)(xAff+(3/zoom)), (int)(yAff+(23/zoom)));
			degres=longitude/3600; 
			minutes=(longitude-(degres*3600))/60;
			secondes=(longitude-(degres*3600)-(minutes*60));
			// Longitude is drawn at +11 and latitude at +23, so longitude is the upper line.
			g2.drawString(new StringBuffer("Longitude : ").append(Integer.toString(degres)).append("°").append(Integer.toString(minutes)).append("'").append(Integer.toString(secondes)).append("\"").toString(), (int)(xAff+(3/zoom)), (int)(yAff+(11/zoom)));
		}
		g2.dispose();
	}
	
	/**
	 * Gestionnaires de clic sur la carte.
	 * Clic gauche : calibrage des coordonnées ou ajout d'un arrêt ;
	 * clic droit : ouverture d'un arrêt.
	 */
	public void mouseClicked(MouseEvent arg0) {
		if(arg0.getButton()==MouseEvent.BUTTON1) {
			// In edition mode, left clicks calibrate until both reference points exist. Only then
			// do they add stops.
			if(modeEdition && (x1==-1 && y1==-1 || x2==-1 && y2==-1)) {
				ajouteCoord((int)(arg0.getX()/zoom), (int)(arg0.getY()/zoom));
			}
			else {
				if(diplomate!=null) {
					diplomate.rapportTrace("carte", "clic");
				}
				// Event coordinates are divided by zoom to get image coordinates, matching the
				// stored stops.
				ajoutArret((int)(arg0.getX()/zoom), (int)(arg0.getY()/zoom));
			}
			this.repaint();
		}
		else if (arg0.getButton()==MouseEvent.BUTTON3) {
			ouvertureArret((int)(arg0.getX()/zoom), (int)(arg0.getY()/zoom));
			this.repaint();
		}
	}  
	  
	/**
	 * Pour ouvrir un arrêt et d'afficher la liste de la
	 * composition du menu (liste des données contenues par
	 * un arrêt).
	 * @param x
	 * @param y
	 */
	private void ouvertureArret(int x, int y) {
		Arret arret=recherche(x,y);
		if(arret!=null) {
			final JPopupMenu menu;
			menu = new JPopupMenu("Données disponibles :");
			ArrayList liste=arret.exporteListeLiens();
			Iterator i = liste.iterator();
			while (i.hasNext()) {
				// Each item keeps its own final link for its listener. A stop with no links still
				// shows an empty menu.
				final String lien=i.next().toString();
				JMenuItem item = new JMenuItem(lien);
				item.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent arg0) {
						if(diplomate!=null) {
							diplomate.afficheVisu(lien, "arret");
							diplomate.ajoutArretHisto(arret.getId(), lien);
						}
						menu.setVisible(false);
					}
				});
				menu.add(item);
			}
			menu.show(this, (int)(x*zoom), (int)(y*zoom));
		}
	}
	
	/**
	 * Gestionnaire de déplacement de la souris
	 */
	public void mouseMoved(MouseEvent arg0) {
		xCourant=(int)(arg0.getX()/zoom);
		yCourant=(int)(arg0.getY()/zoom);
		Arret rech = recherche(xCourant,yCourant);
		
		if(rech!=null) {
			this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			// Repaint so the coordinate overlay follows the pointer. Elsewhere, only the cursor
			// changes.
			this.repaint();
		}
		else if (diplomate.getAffichageCoordActif() && pointeurIN) {
			this.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
			this.repaint();
		}
		else
			this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}
	
	/**
	 * Gestionnaire de l'entrée de la souris dans la fenêtre
	 */
	public void mouseEntered(MouseEvent arg0) {
		pointeurIN=true;
	}
	
	/**
	 * Gestionnaire de la sortie de la souris de la fenêtre
	 */
	public void mouseExited(MouseEvent arg0) {
		pointeurIN=false;
		// Repaint so the overlay disappears now that pointeurIN is false.
		this.repaint();
	}
	
	/**
	 * Gestionnaire du déplacement de souris avec bouton enfoncé
	 */
	public void mouseDragged(MouseEvent arg0) {
		// The parent updates the ruler first. The position is then stored in image coordinates.
		super.mouseDragged(arg0);
		xCourant=(int)(arg0.getX()/zoom);
		yCourant=(int)(arg0.getY()/zoom);
	}
	
	/**
	 * Gestionnaire de la molette de souris
	 */
	public void mouseWheelMoved(MouseWheelEvent arg0) {
		// The parent call may change zoom first, so the stored position uses the new zoom.
		super.mouseWheelMoved(arg0);
		xCourant=(int)(arg0.getX()/zoom);
		yCourant=(int)(arg0.getY()/zoom);
	}
	
	/**
	 * Gestionnaire du relachement de souris sur la carte
	 */
	public void mouseReleased(MouseEvent arg0) {
		// Replaces the parent handler completely, repeating its ruler logic and also storing the
		// pointer position.
		if(regletDispo) {
			if(modeEdition && arg0.getButton()==MouseEvent.BUTTON3) {
				// A right-button trace in edition mode sends its pixel length, taken from the last
				// draw, as the map scale.
				diplomate.ajouteEchelle(reglet.getLongueur(), "carte");
			}
			regletActif=false;
			this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			if(diplomate!=null) {
				diplomate.rapportTrace("reglet", "fin");
			}
			this.repaint();
		}
		xCourant=(int)(arg0.getX()/zoom);
		yCourant=(int)(arg0.getY()/zoom);
	}
}
