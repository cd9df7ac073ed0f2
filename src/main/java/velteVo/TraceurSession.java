package velteVo;

import cyveTro.Arret;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Fichier d'une session : utilisateur, carte, date de création, texte du carnet,
 * docs ouverts, données ouvertes sur les arrêts et annotations.
 */
public class TraceurSession extends Traceur {

	/**
	 * Constructeur vide : la session est ensuite lue par charger.
	 */
	public TraceurSession() {
		super();
	}

	/**
	 * Commence une nouvelle session.
	 * @param chemin chemin du fichier XML
	 * @param type type du fichier ("session")
	 */
	public TraceurSession(String chemin, String type) {
		super(chemin, type);
	}

	/**
	 * Enregistre la date de création de la session.
	 */
	public void ajouterDate(String j, String m, String a, String h, String min, String s) {
		ajouterElt("jour", j);
		ajouterElt("mois", m);
		ajouterElt("annee", a);
		ajouterElt("heures", h);
		ajouterElt("minutes", min);
		ajouterElt("secondes", s);
	}

	/**
	 * Enregistre le texte du carnet ("vide" pour un texte vide).
	 * @param texte
	 */
	public void ajouteCarnet(String texte) {
		if(texte.isEmpty()) {
			texte = "vide";
		}
		ajouterElt("carnet", texte);
	}

	/**
	 * Ajoute un doc ouvert, avec sa date d'ouverture.
	 * @param fichier nom (ou chemin) du doc
	 */
	public void ajouteDonneeDocs(String fichier, String j, String m, String a, String h, String min, String s) {
		Element doc = nouvEltDaté("doc", j, m, a, h, min, s);
		doc.setTextContent(fichier);
	}

	/**
	 * Ajoute une donnée ouverte sur un arrêt, avec sa date d'ouverture.
	 * @param id identifiant de l'arrêt
	 * @param donnee nom du fichier de la donnée
	 */
	public void ajouteDonneeArret(String id, String donnee, String j, String m, String a, String h, String min, String s) {
		Element elt = nouvEltDaté("donneeArret", j, m, a, h, min, s);
		elt.setAttribute("arret", id);
		elt.setTextContent(donnee);
	}

	/**
	 * Ajoute une annotation sur un élément de l'historique.
	 * @param chemin texte de l'élément annoté
	 * @param texte annotation
	 */
	public void ajouterAnnotation(String chemin, String texte) {
		Element annotation = nouvElt("annotation");
		annotation.setAttribute("chemin", chemin);
		annotation.setTextContent(texte);
	}

	/**
	 * Remplace le texte d'une annotation.
	 * @param ancienne texte de l'annotation remplacée
	 * @param texte nouveau texte
	 */
	public void modifierAnnotation(String ancienne, String texte) {
		NodeList annotations = listeElts("annotation");
		for(int i=0; i<annotations.getLength(); i++) {
			if(annotations.item(i).getTextContent().equals(ancienne)) {
				annotations.item(i).setTextContent(texte);
				return;
			}
		}
	}

	/**
	 * Renvoie les docs ouverts, dans l'ordre.
	 * @return liste des noms des docs
	 */
	public ArrayList exporteDocsHisto() {
		ArrayList liste = new ArrayList();
		NodeList docs = listeElts("doc");
		for(int i=0; i<docs.getLength(); i++) {
			liste.add(docs.item(i).getTextContent());
		}
		return liste;
	}

	/**
	 * Renvoie un Arret par arrêt visité (dans l'ordre de première visite), avec pour
	 * liens les données qui y ont été ouvertes.
	 * @return liste d'objets Arret
	 */
	public ArrayList exporteArretsHisto() {
		ArrayList liste = new ArrayList();
		NodeList donnees = listeElts("donneeArret");
		for(int i=0; i<donnees.getLength(); i++) {
			Element elt = (Element) donnees.item(i);
			int id = Integer.parseInt(elt.getAttribute("arret"));
			Arret arret = null;
			for(int j=0; j<liste.size() && arret==null; j++) {
				if(((Arret) liste.get(j)).getId() == id) {
					arret = (Arret) liste.get(j);
				}
			}
			if(arret == null) {
				arret = new Arret(id, 0, 0);
				liste.add(arret);
			}
			arret.ajouteLien(elt.getTextContent());
		}
		return liste;
	}

	/**
	 * Renvoie les annotations.
	 * @return liste de listes [chemin, annotation]
	 */
	public ArrayList exporteAnnotations() {
		ArrayList liste = new ArrayList();
		NodeList annotations = listeElts("annotation");
		for(int i=0; i<annotations.getLength(); i++) {
			Element elt = (Element) annotations.item(i);
			ArrayList courant = new ArrayList();
			courant.add(elt.getAttribute("chemin"));
			courant.add(elt.getTextContent());
			liste.add(courant);
		}
		return liste;
	}

	/**
	 * Crée un élément portant une date (jour, mois, annee, heures, minutes, secondes).
	 * @param nom nom de l'élément
	 * @return l'élément créé
	 */
	private Element nouvEltDaté(String nom, String j, String m, String a, String h, String min, String s) {
		Element elt = nouvElt(nom);
		elt.setAttribute("jour", j);
		elt.setAttribute("mois", m);
		elt.setAttribute("annee", a);
		elt.setAttribute("heures", h);
		elt.setAttribute("minutes", min);
		elt.setAttribute("secondes", s);
		return elt;
	}
}
