package velteVo;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.text.DecimalFormat;

/**
 * Cet objet est le réticule de mesure ! Il se dessine sur les différents objets
 * (images et cartes) pour leur donner une échelle. De plus, dans la fonction draw,
 * le zoom est pris en compte (augmentation du trait (et donc du réticule) et de
 * l'affichage de la longueur affichée.
 */
public class Reglet {
	
/**
 * Correspont aux coordonnées de départ
 */
	private int x1;
	private int y1;

/**
 * Correspond aux coordonnées d'arrivée
 */
	private int x2;
	private int y2;
	
	/**
	 * Contient la longueur mesurée
	 */
	private double longueur;
	
/**
 * Permet de savoir si l'objet est en mode Edition (et donc de l'afficher différemment,
 * selon le mode d'utilisation). Affiche en px au lieu de metres)
 */
	private boolean modeEdition = false;

/**
 * Permet de préciser que le réticule est sur le point d'être écrit (à été tracé avec le bouton
 * droit de la souris, donc non rentré en base de données). 
 */
	private boolean modeEcriture = false;

/**
 * Constructeur de Reglet.
 * 
 * @param edition est un booleen qui permet de savoir si le mode d'utilisation est en Edition ou non
 */
	public Reglet(boolean edition) {
		x1 = -1;
		y1 = -1;
		x2 = -1;
		y2 = -1;
		longueur = 0;
		modeEdition = edition;
	}

/**
 * Permet de définir le point de départ du réticule.
 * 
 * @param x correspond à la coordonnée d'origine en x du départ
 * @param y correspond à la coordonnée d'origine en y du départ
 */
	public void setDepart(int x, int y) {
		x1 = x;
		y1 = y;
	}

/**
 * Permet de définir le point d'arrivée du réticule.
 * @param x correspond à la coordonnée d'origine en x de l'arrivée
 * @param y correspond à la coordonnée d'origine en y de l'arrivée
 */
	public void setArrivée(int x, int y) {
		x2 = x;
		y2 = y;
	}

	public double getLongueur() {
		return longueur;
	}
	
	public void setModeEcriture(boolean b) {
		modeEcriture = b;
	}
	
	/**
	 * Pour la production graphique du réticule.
	 * @param g objet graphique sur lequel le réticule est tracé
	 * @param zoom niveau de zoom courant
	 * 
	 * Il trace par appel, le réticule en ayant pris soin de récupérer
	 * les informations en paramètre du niveau de zoom et de l'échelle 
	 * de l'affichage
	 */
	public void draw(Graphics2D g, double zoom, double echelle, String unite) {
		// Length is recomputed on every draw, in image pixels. getLongueur returns the value from
		// the last draw, or 0 before any draw. Example: (0,0) to (3,4) gives 5.
		longueur = Math.sqrt(Math.pow(Math.abs(x1-x2), 2)+Math.pow(Math.abs(y1-y2), 2));
		g.setColor(Color.white); 
		// Widths are divided by zoom because the graphics are already scaled by zoom. At zoom 2,
		// 4/2 = 2 units render as 4 screen pixels. The white stroke under the thinner black one
		// keeps the line visible on any background.
		g.setStroke(new BasicStroke((float)(4/zoom))); 
		g.drawLine(x1, y1, x2, y2);
		g.setColor(Color.black); 
		g.setStroke(new BasicStroke((float)(2/zoom))); 
		g.drawLine(x1, y1, x2, y2);

		g.setColor(Color.white);
		// The label box starts at the arrival point and stays 110 by 20 screen pixels whatever the
		// zoom.
		g.fillRect(x2, y2, (int)(110/zoom), (int)(20/zoom));
		g.setColor(Color.black);
		g.drawRect(x2, y2, (int)(110/zoom), (int)(20/zoom));
		DecimalFormat df;
		String longueurAffiche;
		double mesure = echelle * longueur;
		
		// Raw pixels are shown only for a right-button trace in edition mode. Otherwise the value
		// is length times echelle with up to two decimals, e.g. 3.14159 shows as 3.14, and the
		// unit is appended with no space.
		if(modeEdition && modeEcriture) {
			df= new DecimalFormat("########");
			longueurAffiche=new StringBuffer(df.format(longueur)).append(" px.").toString();
		}
		else {
			df= new DecimalFormat("########.##");
			longueurAffiche=new StringBuffer(df.format(mesure)).append(unite).toString();
			}
		g.setFont(new Font("Courrier", Font.PLAIN, (int)(20/zoom))); 
		g.drawString(longueurAffiche, (int)(x2+10/zoom), (int)(y2+18/zoom));
	}
}
