package evreMex;

import valleTor.Interface;

import java.util.ArrayList;

/**
 * Zone Docs, à droite de la zone de visualisation : elle affiche une image, une carte
 * (sans barre de vues) ou un texte ouvert depuis Outils > Docs ou l'historique.
 */
public class Docs extends Visualisation {
	
	/*
	 * Constructeur qui définit le diplomate.
	 */
	public Docs(Interface diplomate){
		super(diplomate);
	}
	
	
	public void chargerCarte(String path, double ech, String unité, boolean reg, boolean zoom, boolean edition,
			ArrayList liste, int latitudeO, int longitudeO, double echLati, double echLongi){
		super.chargerCarte(path, ech, unité, reg, zoom, edition, liste, latitudeO, longitudeO, echLati, echLongi, null);
	}
	
	/**
	 * Vide la zone.
	 */
	public void desactiver(){
		this.reset();
	}
	
	/**
	 * Renvoie true tant que la zone contient une image, une carte ou un texte.
	 */
	public boolean rapportActivité(){
		return exporteImage() != null || exporteCarte() != null || exporteTexte() != null;
	}
}
