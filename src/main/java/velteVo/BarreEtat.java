package velteVo;

/**
 * Barre d'état de la fenêtre principale (déclarée par Interface, sans contenu pour l'instant).
 */
public class BarreEtat {
}
