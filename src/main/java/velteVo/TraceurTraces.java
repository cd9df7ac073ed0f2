package velteVo;

import org.w3c.dom.Element;

/**
 * Traces d'utilisation du logiciel (menus, réticule, clics), dans l'ordre.
 */
public class TraceurTraces extends Traceur {

	/**
	 * Commence un nouveau fichier de traces.
	 * @param chemin chemin du fichier XML
	 * @param type type du fichier ("traces")
	 */
	public TraceurTraces(String chemin, String type) {
		super(chemin, type);
	}

	/**
	 * Ajoute une trace d'utilisation à la suite des autres.
	 * @param entité ce qui est utilisé (menu, reglet, carte)
	 * @param action ce qui est fait
	 */
	public void ajouterTraces(String entité, String action) {
		Element trace = nouvElt("trace");
		trace.setAttribute("entite", entité);
		trace.setAttribute("action", action);
	}
}
