package velteVo;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Fichier XML de métadonnées (configuration, carte, donnée, session, traces).
 * La racine porte le type du fichier ("carte", "image", "texte", "session", "traces"...)
 * et chaque information est un élément fils : &lt;echelle&gt;1&lt;/echelle&gt;.
 */
public class Traceur {

	/**
	 * Chemin du fichier XML (celui de création ou de chargement)
	 */
	protected String chemin = null;

	/**
	 * Document XML en mémoire
	 */
	protected Document document = null;

	/**
	 * Constructeur vide : le fichier est ensuite lu par charger.
	 */
	public Traceur() {
	}

	/**
	 * Commence un nouveau fichier du type donné, enregistré plus tard à ce chemin.
	 * @param chemin chemin du fichier XML
	 * @param type type du fichier (nom de la racine)
	 */
	public Traceur(String chemin, String type) {
		this.chemin = chemin;
		try {
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			document.appendChild(document.createElement(type));
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lit un fichier XML.
	 * @param chemin chemin du fichier XML
	 * @return false si le fichier est absent ou illisible
	 */
	public boolean charger(String chemin) {
		try {
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(chemin));
			nettoyer(document.getDocumentElement());
			this.chemin = chemin;
			return true;
		}
		catch(Exception e) {
			return false;
		}
	}

	/**
	 * Ecrit le fichier XML au chemin de création ou de chargement.
	 */
	public void enregistrer() {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.transform(new DOMSource(document), new StreamResult(new File(chemin)));
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Renvoie la valeur d'une information.
	 * @param nom nom de l'information
	 * @return sa valeur, ou "" si le fichier ne l'a pas
	 */
	public String exporteInfo(String nom) {
		Element elt = chercheElt(nom);
		if(elt == null) {
			return "";
		}
		return elt.getTextContent();
	}

	/**
	 * Renvoie le type du fichier (nom de la racine).
	 * @return le type
	 */
	public String exporteType() {
		return document.getDocumentElement().getTagName();
	}

	/**
	 * Ajoute une information, ou remplace sa valeur si elle existe déjà.
	 * @param nom nom de l'information
	 * @param valeur sa valeur
	 */
	public void ajouterElt(String nom, String valeur) {
		Element elt = chercheElt(nom);
		if(elt == null) {
			elt = nouvElt(nom);
		}
		elt.setTextContent(valeur);
	}

	/**
	 * Enregistre l'échelle (unités par pixel).
	 * @param echelle
	 */
	public void ajouteEchelle(double echelle) {
		ajouterElt("echelle", Double.toString(echelle));
	}

	/**
	 * Crée un élément à la fin de la racine.
	 * @param nom nom de l'élément
	 * @return l'élément créé
	 */
	protected Element nouvElt(String nom) {
		Element elt = document.createElement(nom);
		document.getDocumentElement().appendChild(elt);
		return elt;
	}

	/**
	 * Renvoie la liste des éléments du nom donné, dans l'ordre du fichier.
	 * @param nom nom des éléments
	 * @return la liste
	 */
	protected NodeList listeElts(String nom) {
		return document.getDocumentElement().getElementsByTagName(nom);
	}

	/**
	 * Retire les blancs de mise en forme lus avec le fichier, pour qu'ils ne
	 * s'accumulent pas à chaque enregistrement.
	 * @param noeud élément à nettoyer, avec ses fils
	 */
	private void nettoyer(Node noeud) {
		NodeList fils = noeud.getChildNodes();
		for(int i=fils.getLength()-1; i>=0; i--) {
			Node courant = fils.item(i);
			if(courant.getNodeType() == Node.TEXT_NODE && courant.getTextContent().trim().isEmpty() && fils.getLength() > 1) {
				noeud.removeChild(courant);
			}
			else {
				nettoyer(courant);
			}
		}
	}

	/**
	 * Renvoie le premier élément du nom donné, ou null.
	 * @param nom nom de l'élément
	 * @return l'élément
	 */
	private Element chercheElt(String nom) {
		return (Element) listeElts(nom).item(0);
	}
}
