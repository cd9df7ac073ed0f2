package valleTor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import javax.swing.JTree;
import javax.swing.tree.TreeNode;

import cyveTro.Carte;
import evreMex.Visualisation;
import velteVo.TraceurCarte;
import velteVo.TraceurDonnee;

import org.junit.After;
import org.junit.Before;

/**
 * Base des tests : un espace de travail neuf (config.xml livré et ses dossiers), la fenêtre
 * démarrée dessus, ses menus cliqués et ses dialogues répondus comme le ferait l'utilisateur.
 */
public abstract class Pilote {

	protected File espace;
	protected Interface fenetre;
	/** Code passé à System.exit pendant sortieInterceptee, -1 sinon */
	protected int sortie = -1;

	@Before
	public void demarrer() throws Exception {
		espace = Files.createTempDirectory("carnet.terrain").toFile();
		for (String d : new String[] {"cartes", "donnees/docs", "donnees/georefs", "sessions", "traces"}) {
			new File(espace, d).mkdirs();
		}
		Files.copy(Paths.get("espace", "config.xml"), new File(espace, "config.xml").toPath());
		System.setProperty("user.dir", espace.getPath());
		fenetre = surEDT(Interface::new);
	}

	@After
	public void fermer() throws Exception {
		if (System.getSecurityManager() != null) System.setSecurityManager(null);
		for (Window w : Window.getWindows()) {
			SwingUtilities.invokeAndWait(w::dispose);
		}
	}

	protected static <T> T surEDT(Callable<T> c) throws Exception {
		Object[] r = new Object[1];
		Exception[] e = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try { r[0] = c.call(); } catch (Exception ex) { e[0] = ex; }
		});
		if (e[0] != null) throw e[0];
		return (T) r[0];
	}

	/** Fichier de l'espace de travail */
	protected File f(String chemin) {
		return new File(espace, chemin);
	}

	/** Ecrit une image (hors de l'espace si dossier vaut null) */
	protected File image(File dossier, String nom, int l, int h) throws Exception {
		if (dossier == null) dossier = Files.createTempDirectory("source").toFile();
		File fichier = new File(dossier, nom);
		ImageIO.write(new BufferedImage(l, h, BufferedImage.TYPE_INT_RGB), nom.endsWith(".gif") ? "gif" : "jpg", fichier);
		return fichier;
	}

	/** Donnée et ses métadonnées (écrites par TraceurDonnee) dans un dossier de l'espace */
	protected File donnee(String dossier, String nom, String type, String typeGeologique) throws Exception {
		File fichier = new File(f(dossier), nom);
		if (type.equals("texte")) Files.write(fichier.toPath(), "Les granites".getBytes());
		else image(f(dossier), nom, 200, 100);
		TraceurDonnee tr = new TraceurDonnee(new File(f(dossier), nom.replace(nom.substring(nom.indexOf(".")), ".xml")).getPath(), type);
		tr.ajouterElt("typeGeologique", typeGeologique);
		tr.ajouterElt("reglet", "actif");
		tr.ajouterElt("zoom", "actif");
		tr.ajouterElt("niveau", "lycee");
		tr.enregistrer();
		return fichier;
	}

	/** Carte massif.jpg (400x300) de deux vues, avec l'arrêt 1 en (100,100) lié à roche.jpg */
	protected File carteExistante() throws Exception {
		File carte = image(f("cartes"), "massif.jpg", 400, 300);
		image(f("cartes"), "geol.jpg", 200, 100);
		TraceurCarte tr = new TraceurCarte(f("cartes/massif.xml").getPath(), "carte");
		tr.ajouteVue("satellite", "massif.jpg");
		tr.ajouteVue("geologique", "geol.jpg");
		tr.ajouteArret(1, 100, 100);
		tr.ajouteDonneeArret("roche.jpg", 1, "paysage");
		tr.ajouterElt("reglet", "actif");
		tr.ajouterElt("zoom", "actif");
		tr.ajouterElt("unite", "m");
		tr.ajouteEchelle(0.5);
		tr.enregistrer();
		return carte;
	}

	protected Visualisation visualisation() throws Exception {
		return champ(fenetre, "visualisation");
	}

	protected Carte carte() throws Exception {
		return visualisation().carte;
	}

	/** L'historique sous la forme racine[fils[...], ...] */
	protected String arbre() throws Exception {
		JTree tree = champ(fenetre.historique, "tree");
		return surEDT(() -> noeud((TreeNode) tree.getModel().getRoot()));
	}

	private static String noeud(TreeNode n) {
		StringBuilder s = new StringBuilder(n.toString());
		for (int i = 0; i < n.getChildCount(); i++) s.append(i == 0 ? "[" : ", ").append(noeud(n.getChildAt(i)));
		return n.getChildCount() > 0 ? s.append("]").toString() : s.toString();
	}

	/** Lit un champ privé (de la classe ou d'une classe mère) */
	protected static <T> T champ(Object o, String nom) throws Exception {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field fd = c.getDeclaredField(nom);
				fd.setAccessible(true);
				return (T) fd.get(o);
			} catch (NoSuchFieldException e) { }
		}
		throw new NoSuchFieldException(nom);
	}

	/** Trouve un élément de menu par son chemin : menu("Edition", "Carte", "Nouveau ..."), un nom fini par * en donnant le début */
	protected JMenuItem menu(String... noms) {
		Component[] fils = fenetre.getJMenuBar().getComponents();
		JMenuItem courant = null;
		for (String nom : noms) {
			courant = null;
			for (Component c : fils) {
				String texte = c instanceof JMenuItem ? ((JMenuItem) c).getText() : "";
				if (nom.endsWith("*") ? texte.startsWith(nom.substring(0, nom.length() - 1)) : nom.equals(texte)) courant = (JMenuItem) c;
			}
			assertNotNull(nom, courant);
			if (courant instanceof JMenu) fils = ((JMenu) courant).getMenuComponents();
		}
		return courant;
	}

	/** Clique un menu ; l'action se poursuit sur l'EDT pendant que le test répond aux dialogues */
	protected void cliquer(String... noms) {
		JMenuItem item = menu(noms);
		SwingUtilities.invokeLater(() -> item.doClick(0));
	}

	/** Clique un bouton ou un élément de menu contextuel visible portant ce texte */
	protected void cliquerTexte(String texte) throws Exception {
		AbstractButton b = surEDT(() -> {
			for (Window w : Window.getWindows()) {
				AbstractButton t = chercher(w, AbstractButton.class, texte);
				if (t != null && t.isShowing()) return t;
			}
			return null;
		});
		assertNotNull(texte, b);
		SwingUtilities.invokeLater(() -> b.doClick(0));
	}

	/** Evénement souris sur un composant (MOUSE_PRESSED, ...), traité sur l'EDT */
	protected void souris(Component c, int id, int x, int y, int bouton) {
		SwingUtilities.invokeLater(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), 0, x, y, 1, false, bouton)));
	}

	protected void clic(Component c, int x, int y, int bouton) {
		souris(c, MouseEvent.MOUSE_CLICKED, x, y, bouton);
	}

	/** Trace du réticule : appui, glissé, relâché */
	protected void tracer(Component c, int bouton, int x1, int y1, int x2, int y2) throws Exception {
		souris(c, MouseEvent.MOUSE_PRESSED, x1, y1, bouton);
		souris(c, MouseEvent.MOUSE_DRAGGED, x2, y2, MouseEvent.NOBUTTON);
		surEDT(() -> null);
		surEDT(() -> null); // le réticule mesure au dessin
		souris(c, MouseEvent.MOUSE_RELEASED, x2, y2, bouton);
	}

	protected void molette(Component c, int crans) {
		SwingUtilities.invokeLater(() -> c.dispatchEvent(new MouseWheelEvent(c, MouseEvent.MOUSE_WHEEL, System.currentTimeMillis(), 0, 10, 10, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, crans)));
	}

	/**
	 * Répond dans l'ordre aux dialogues qui s'ouvrent : un File choisit ce fichier, null annule,
	 * un String est saisi, un Integer est le bouton (0 oui, 1 non).
	 * @return les messages des dialogues, à la suite
	 */
	protected String repondre(Object... reponses) throws Exception {
		StringBuilder messages = new StringBuilder();
		for (Object r : reponses) {
			JDialog d = dialogue(10000);
			if (d == null) fail("aucun dialogue pour la réponse " + r + " après : " + messages);
			surEDT(() -> {
				JFileChooser fc = chercher(d, JFileChooser.class, null);
				if (fc != null) {
					if (r == null) fc.cancelSelection();
					else { fc.setSelectedFile((File) r); fc.approveSelection(); }
					return null;
				}
				JOptionPane p = chercher(d, JOptionPane.class, null);
				messages.append(p.getMessage()).append('\n');
				if (r instanceof String) { p.setInputValue(r); p.setValue(JOptionPane.OK_OPTION); }
				else p.setValue(r == null ? JOptionPane.CLOSED_OPTION : r);
				return null;
			});
			while (d.isShowing()) Thread.sleep(20);
		}
		return messages.toString();
	}

	/** Attend la fin de l'action : échoue si un dialogue de plus s'ouvre */
	protected void finir() throws Exception {
		JDialog d = dialogue(300);
		if (d != null) {
			JOptionPane p = chercher(d, JOptionPane.class, null);
			fail("dialogue inattendu : " + (p == null ? d.getTitle() : p.getMessage()));
		}
	}

	private JDialog dialogue(long attente) throws Exception {
		long fin = System.currentTimeMillis() + attente;
		do {
			surEDT(() -> null);
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) return (JDialog) w;
			}
			Thread.sleep(20);
		} while (System.currentTimeMillis() < fin);
		return null;
	}

	/** Premier composant du type (et du texte, s'il est donné) dans l'arbre de c */
	protected static <T> T chercher(Component c, Class<T> type, String texte) {
		if (type.isInstance(c) && (texte == null || texte.equals(((AbstractButton) c).getText()))) return (T) c;
		Component[] fils = c instanceof JMenu ? ((JMenu) c).getMenuComponents() : ((Container) c).getComponents();
		for (Component enfant : fils) {
			T t = chercher(enfant, type, texte);
			if (t != null) return t;
		}
		return null;
	}

	/** Dès lors et jusqu'à la fin du test, System.exit relève son code dans sortie au lieu de quitter */
	protected void intercepterSortie() {
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission p) { }
			public void checkExit(int code) { sortie = code; throw new SecurityException("sortie " + code); }
		});
	}
}
