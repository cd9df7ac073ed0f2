package velteVo;

/**
 * Métadonnées d'une donnée (image ou texte) : échelle, unité, réticule, zoom,
 * type géologique, niveau et commentaire.
 */
public class TraceurDonnee extends Traceur {

	/**
	 * Constructeur vide : la donnée est ensuite lue par charger.
	 */
	public TraceurDonnee() {
		super();
	}

	/**
	 * Commence les métadonnées d'une nouvelle donnée, d'échelle 1 jusqu'à ce qu'elle soit mesurée.
	 * @param chemin chemin du fichier XML
	 * @param type type de la donnée ("image" ou "texte")
	 */
	public TraceurDonnee(String chemin, String type) {
		super(chemin, type);
		ajouteEchelle(1);
	}
}
