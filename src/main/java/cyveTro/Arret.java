package cyveTro;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.ArrayList;

/**
 * Correspond aux arrêts enregistrés sur les cartes. Ils sont définis par un identifiant
 * et des coordonnées.
 */
public class Arret {
	/**
	 * Identifiant de l'arrêt
	 */
	private int id;
	
	/**
	 * Coordonnées de l'arrêt (en pixels)
	 */
	private int x;
	private int y;
	
	/**
	 * Correspond au diamètre affiché sur toute la carte. La valeur 50 est la valeur par
	 * défaut mais sert de base pour la gestion d'un éventuel zoom
	 */
	private int diametre = 50;
	
	/**
	 * Liste des données disponibles pour cet arrêt précis
	 */
	private ArrayList listeLiens=null;
	
	/**
	 * Constructeur de l'objet Arret
	 * @param ident
	 * @param X
	 * @param Y
	 */
	public Arret(int ident, int X, int Y) {
		id=ident;
		x=X;
		y=Y;
		listeLiens=new ArrayList<String>();
	}
	
	/**
	 * Permet d'exporter la liste de Liens
	 * @return
	 */
	public ArrayList exporteListeLiens() {
		// Returns the list held by the stop itself, not a copy, so changes made by the caller
		// affect this stop.
		return listeLiens;
	}

	/**
	 * Permet d'ajouter un lien dans la liste des Liens de l'arrêt.
	 * @param lien (Chemin complet, incluant le nom et l'extension)
	 */
	public void ajouteLien(String lien)
	{
		listeLiens.add(lien);
	}
	
	/**
	 * Permet d'importer une liste de Liens pour l'enregistrer dans la
	 * liste de l'objet
	 * @param l
	 */
	public void importeListeLiens(ArrayList l) {
		if(l!= null) {
			// Appends to the existing links. A null list is ignored and duplicates are kept.
			listeLiens.addAll(l);
		}
	}
	
	/**
	 * Gère la production graphique de l'objet Arret, en prenant en compte
	 * l'éventueñ zoom dans l'affichage. Pour cela, l'obet graphique et
	 * le zoom sont récupérés en paramètre lors de l'appel de cette fonction
	 * @param g2
	 * @param zoom
	 */
	public void draw(Graphics2D g2, double zoom) {
		// Dividing by zoom keeps the marker the same screen size once the graphics are scaled: 50
		// at zoom 2 gives 25 units, drawn as 50 pixels.
		int diamAff = (int)(diametre/zoom);
		g2.setColor(Color.white); 
		// White square behind the identifier, drawn from the centre. At zoom 1 its side is
		// (50+5)/3 = 18.
		g2.fillRect(x, y, (diamAff+5)/3, (diamAff+5)/3);
		g2.setStroke(new BasicStroke((float)(5/zoom))); 
		g2.drawOval(x-diamAff/2, y-diamAff/2, diamAff, diamAff);
		g2.setColor(Color.black); 
		g2.setStroke(new BasicStroke((float)(1/zoom))); 
		g2.drawOval(x-diamAff/2, y-diamAff/2, diamAff, diamAff);
		g2.drawLine(x, y-diamAff/2, x, y+diamAff/2);
		g2.drawLine(x-diamAff/2, y, x+diamAff/2, y);
		g2.setFont(new Font("Courrier", Font.PLAIN, (int)(18/zoom))); 
		g2.drawString(Integer.toString(id), (int)(x+2/zoom), (int)(y+16/zoom));
	}
	
	/**
	 * Renvoie l'identifiant de l'arrêt
	 * @return
	 */
	public int getId() {return id;}
	
	/**
	 * Renvoie la coordonnée x de l'arrêt
	 * @return
	 */
	public int getX() {return x;}
	
	/**
	 * Renvoie la coordonnée y de l'arrêt
	 * @return
	 */
	public int getY() {return y;}
	
	/**
	 * Renvoie le diamètre de l'arrêt
	 * @return
	 */
	public int getDiametre() {return diametre;}
}
