package cyveTro;

import valleTor.Interface;

import velteVo.Reglet;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

/**
 * La classe image hérite de la classe JComponent (en composant
 * graphique classique) et hérite également de 3 interfaces
 * de manipulation de la souris MouseListener, MouseMotionListener
 * et MouseWheelListener.
 * 
 * <br><br> Cette classe est la classe mère de la classe 'Carte'.
 */

public class Images extends JComponent implements MouseListener, MouseMotionListener, MouseWheelListener {
	/**
	 * Chemin d'accès local de l'image
	 */
	protected String chemin=null;
	
	/**
	 * Correspond à l'image.
	 */
	protected ImageIcon image=null;
	
	/**
	 * Facteur de zoom de l'image et échelle de celle-ci
	 */
	protected double zoom=1;
	protected double echelle=1;
	
	/**
	 * Objet graphique
	 */
	protected Reglet reglet=null;
	
	/**
	 * Ensemble de variables logiques utiles pour certaines tests pour
	 * mieux gérer certaines décisions
	 */
	protected boolean regletDispo=true;
	protected boolean zoomActif=true;
	protected boolean regletActif=false;
	protected boolean modeEdition=false;
	
	/**
	 * Diplomate, l'objet cœur de Geonote, qui permet de chercher les informations non présents
	 */
	protected Interface diplomate=null;
	
	/**
	 * L'unité utilisée pour la carte. Valable que si l'image
	 * affichée est une image issue de la carte.
	 */
	protected String unité="m";
	
	/**
	 * CONSTRUCTEUR
	 * 
	 * @param path : chemin local de l'image importée
	 * @param ech : échelle de l'image
	 * @param unit : unité utilisée
	 * @param regletDisp : réticule de mesure disponible ou non
	 * @param zoomDisp : zoom à la molette actif ou non
	 * @param modeEd : mode Edition ou non
	 * @param i : objet Interface (diplomate)
	 */
	public Images(String path, double ech, String unit, boolean regletDisp, boolean zoomDisp, boolean modeEd, Interface i) {
		// The ruler is created with the edition flag, which it keeps. The component registers
		// itself for all three mouse listener types.
		image=new ImageIcon(path);
		chemin=path;
		echelle=ech;
		unité=unit;
		regletDispo=regletDisp;
		zoomActif=zoomDisp;
		modeEdition=modeEd;
		diplomate=i;
		reglet = new Reglet(modeEdition);
		addMouseListener(this);
		addMouseMotionListener(this);
		addMouseWheelListener(this);
	}
	
	/**
	 * Charger une image en mémoire.
	 * @param path
	 */
	public void charger(String path) {
		image = new ImageIcon(path);
		repaint();
	}	
	
	/**
	 * Renvoie le chemin d'accès associé à l'image.
	 * @return chemin
	 */
	public String getChemin()
	{
		return chemin;
	}
	
	/**
	 * Permet de changer l'unité d'affichage de l'image
	 * @param u
	 */
	public void setUnité(String u)
	{
		unité=u;
	}
	
	/**
	 * permet de changer l'échelle lors d'un changement
	 * d'image
	 * @param e
	 */
	public void setEchelle(double e)
	{
		echelle=e;
	}
		
	/**
	 * section de dessin de l'image
	 * 
	 * on appelle la fonction 'paint' comme la méthode paint de la classe JComponent
	 * mais on ajoute des fonctionnalités tels que la gestion du scaling ou l'affichage
	 * du réticule de mesure (quand il est activé)
	 * 
	 */
	public void paint(Graphics g) {
		super.paint(g);
		Graphics2D g2 = (Graphics2D)g;
		// Everything below is drawn in image coordinates, with zoom applied once here.
		g2.scale(zoom, zoom);
		g2.drawImage(image.getImage(), 0, 0, this); 
		int larg=(int)(image.getIconWidth()*zoom);
		int haut=(int)(image.getIconHeight()*zoom); 
		Dimension dimensionImage = new Dimension(larg, haut);
		// Preferred and actual size follow the zoomed image, e.g. 800x600 at zoom 1.5 gives
		// 1200x900, so an enclosing scroll pane tracks the zoom.
		this.setPreferredSize(dimensionImage);
		this.setSize(dimensionImage);
		if(regletDispo && regletActif) {
			reglet.draw(g2, zoom, echelle, unité);
		}
		g2.dispose();
	}
	
	/**
	 * Pour récupérer l'image, utile dans certains cas notamment avec des changements de dimensions
	 * @return
	 */
	public ImageIcon getImage() {
		return image;
	}

	/**
	 * Aucun traitement au clic : le réticule de mesure est géré
	 * par mousePressed et mouseReleased.
	 */
	public void mouseClicked(MouseEvent arg0) {
	}  
	  
	/**
	 * En cas de clic droit (BUTTON3) en mode Edition, le réticule mesure en pixels ;
	 * en cas de clic gauche, il mesure dans l'unité de l'image.
	 */
	public void mousePressed(MouseEvent arg0) {
		// The right button draws a pixel ruler only in edition mode. The left button draws a ruler
		// in the image unit whenever the ruler is available.
		if(arg0.getButton()==MouseEvent.BUTTON3) {
			if(regletDispo && modeEdition) {
				regletActif=true;
				reglet.setModeEcriture(true);
				this.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
				// Start and end are set to the same point, so the length is 0 until the first
				// drag. Dividing by zoom converts screen to image coordinates.
				reglet.setDepart((int)(arg0.getX()/zoom), (int)(arg0.getY()/zoom));
				reglet.setArrivée((int)(arg0.getX()/zoom), (int)(arg0.getY()/zoom));
				if(diplomate!=null) {
					diplomate.rapportTrace("reglet", "depart");
				}
			}
		}
		else if(arg0.getButton()==MouseEvent.BUTTON1 && regletDispo) {
			regletActif=true;
			reglet.setModeEcriture(false);
			this.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
			reglet.setDepart((int)(arg0.getX()/zoom), (int)(arg0.getY()/zoom));
			reglet.setArrivée((int)(arg0.getX()/zoom), (int)(arg0.getY()/zoom));
			if(diplomate!=null) {
				diplomate.rapportTrace("reglet", "depart");
			}
		}
	}
	
	public void mouseReleased(MouseEvent arg0) {
		if(regletDispo) {
			if(modeEdition && arg0.getButton()==MouseEvent.BUTTON3) {
				// Only a right-button trace in edition mode is sent as the image scale, using the
				// length from the last draw.
				diplomate.ajouteEchelle(reglet.getLongueur(), "image");
			}
			regletActif=false;
			this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			if(diplomate!=null) {
				diplomate.rapportTrace("reglet", "fin");
			}
			this.repaint();
		}
	}
	
	public void mouseEntered(MouseEvent arg0) {
	}
	
	public void mouseExited(MouseEvent arg0) {
	}
	
	public void mouseDragged(MouseEvent arg0) {
		if(regletDispo) {
			reglet.setArrivée((int)(arg0.getX()/zoom), (int)(arg0.getY()/zoom));
			this.repaint();
		}
	}
	
	public void mouseMoved(MouseEvent arg0) {
	}
	
	public void mouseWheelMoved(MouseWheelEvent arg0) {
		if(zoomActif) {
			// Each notch changes zoom by 0.05, and wheel up zooms in. Zoom stays within 1 to 5:
			// out of range, it snaps to 1.0 when zooming out and 5.0 when zooming in. For example,
			// 1.0 with rotation +1 gives 0.95, so it becomes 1.0.
			double facteurTemp = zoom-(arg0.getWheelRotation()*0.05);
			if(facteurTemp>1.0 && facteurTemp<5.0) {
				zoom = facteurTemp;
			}
			else {
				if(arg0.getWheelRotation()>0) {
					zoom=1.0;
				}
				else {
					zoom=5.0;
				}
			}
		}
		if(regletDispo) {
			// The ruler end is recomputed with the new zoom so the measure stays under the cursor.
			reglet.setArrivée((int)(arg0.getX()/zoom), (int)(arg0.getY()/zoom));
		}
		this.repaint();
	}

	/**
	 * Permet d'activer le réticule de mesure
	 * @param b
	 */
	public void setRegletDispo(boolean b) 
	{
		regletDispo=b;
	}
	
	/**
	 * Renvoie l'unité utilisée
	 * @return l'unité
	 */
	public String getUnité() {
		return unité;
	}

}
