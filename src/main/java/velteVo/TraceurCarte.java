package velteVo;

import cyveTro.Arret;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Métadonnées d'une carte : échelle, repère latitude/longitude, vues et arrêts
 * (avec les données qui leur sont liées).
 */
public class TraceurCarte extends Traceur {

	/**
	 * Constructeur vide : la carte est ensuite lue par charger.
	 */
	public TraceurCarte() {
		super();
	}

	/**
	 * Commence les métadonnées d'une nouvelle carte : échelle 1, origine 0/0 et
	 * échelles 1, jusqu'à ce qu'elles soient mesurées.
	 * @param chemin chemin du fichier XML
	 * @param type type du fichier ("carte")
	 */
	public TraceurCarte(String chemin, String type) {
		super(chemin, type);
		ajouteEchelle(1);
		ajouteCoord("0", "0", "1", "1");
	}

	/**
	 * Enregistre l'origine et les échelles du repère latitude/longitude (en secondes).
	 * @param latO latitude de l'origine
	 * @param longO longitude de l'origine
	 * @param echLat échelle de latitude (par pixel)
	 * @param echLong échelle de longitude (par pixel)
	 */
	public void ajouteCoord(String latO, String longO, String echLat, String echLong) {
		ajouterElt("latitude", latO);
		ajouterElt("longitude", longO);
		ajouterElt("echelleLatitude", echLat);
		ajouterElt("echelleLongitude", echLong);
	}

	/**
	 * Ajoute une vue de la carte.
	 * @param type type de la vue (satellite, topographique, ...)
	 * @param fichier nom du fichier image de la vue
	 */
	public void ajouteVue(String type, String fichier) {
		Element vue = nouvElt("vue");
		vue.setAttribute("type", type);
		vue.setTextContent(fichier);
	}

	/**
	 * Renvoie les vues dans l'ordre d'ajout.
	 * @return liste de listes [type, fichier]
	 */
	public ArrayList exporteVues() {
		ArrayList liste = new ArrayList();
		NodeList vues = listeElts("vue");
		for(int i=0; i<vues.getLength(); i++) {
			Element vue = (Element) vues.item(i);
			ArrayList courant = new ArrayList();
			courant.add(vue.getAttribute("type"));
			courant.add(vue.getTextContent());
			liste.add(courant);
		}
		return liste;
	}

	/**
	 * Ajoute un arrêt.
	 * @param id identifiant de l'arrêt
	 * @param x coordonnée x (pixels de l'image)
	 * @param y coordonnée y (pixels de l'image)
	 */
	public void ajouteArret(int id, int x, int y) {
		Element arret = nouvElt("arret");
		arret.setAttribute("id", Integer.toString(id));
		arret.setAttribute("x", Integer.toString(x));
		arret.setAttribute("y", Integer.toString(y));
	}

	/**
	 * Lie une donnée à un arrêt.
	 * @param fichier nom du fichier de la donnée
	 * @param id identifiant de l'arrêt
	 * @param typeGeologique type géologique de la donnée
	 */
	public void ajouteDonneeArret(String fichier, int id, String typeGeologique) {
		NodeList arrets = listeElts("arret");
		for(int i=0; i<arrets.getLength(); i++) {
			Element arret = (Element) arrets.item(i);
			if(arret.getAttribute("id").equals(Integer.toString(id))) {
				Element donnee = document.createElement("donnee");
				donnee.setAttribute("typeGeologique", typeGeologique);
				donnee.setTextContent(fichier);
				arret.appendChild(donnee);
			}
		}
	}

	/**
	 * Construit les arrêts de la carte, avec pour liens les données qui leur sont liées.
	 * @return liste d'objets Arret
	 */
	public ArrayList construitArrets() {
		ArrayList liste = new ArrayList();
		NodeList arrets = listeElts("arret");
		for(int i=0; i<arrets.getLength(); i++) {
			Element elt = (Element) arrets.item(i);
			Arret arret = new Arret(Integer.parseInt(elt.getAttribute("id")), Integer.parseInt(elt.getAttribute("x")), Integer.parseInt(elt.getAttribute("y")));
			NodeList donnees = elt.getElementsByTagName("donnee");
			for(int j=0; j<donnees.getLength(); j++) {
				arret.ajouteLien(donnees.item(j).getTextContent());
			}
			liste.add(arret);
		}
		return liste;
	}
}
