/*
 * Tests of edit mode that drive the Interface window the way a user would, through Pilote: menus
 * are clicked, each dialogue is answered in order with repondre, and finir checks that no further
 * dialogue opens. After saving, the tests reload the XML written into the workspace folder cartes
 * or donnees/docs through TraceurCarte or TraceurDonnee and compare the stored values. The helpers
 * nouvelleCarte, enregistrerCarte and enregistrerDonnee hold the shared sequence: activate edit
 * mode, create the map, save it, read it back.
 */
package valleTor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;

import org.junit.Test;

import cyveTro.Arret;
import cyveTro.Carte;
import cyveTro.Images;
import velteVo.TraceurCarte;
import velteVo.TraceurDonnee;

/**
 * Le mode Edition, ses cartes et ses données.
 */
public class EditionTest extends Pilote {

	/** Edition > Activer puis Carte > Nouveau ... sur alpes.jpg (400x300) : reglet oui, zoom non */
	private Carte nouvelleCarte(Object... niveaux) throws Exception {
		// With no session open, activating edit mode opens no dialogue, so finir only waits for
		// the action to end before the next menu click.
		cliquer("Edition", "Activer");
		finir();
		File source = image(null, "alpes.jpg", 400, 300);
		cliquer("Edition", "Carte", "Nouveau ...");
		// The answers are the chosen file, the typed view type, then the buttons: 0 keeps the
		// reglet active and 1 turns the zoom off, as nouvelleCarteCopieeAvecSesMetadonnees reads
		// back.
		repondre(source, "satellite", 0, 1);
		// An empty varargs falls back to the single level "lycee", so callers only pass levels
		// when they test how levels are asked.
		repondre(niveaux.length > 0 ? niveaux : new Object[] {"lycee"});
		finir();
		return carte();
	}

	private TraceurCarte enregistrerCarte(String nom) throws Exception {
		cliquer("Edition", "Carte", "Enregistrer");
		// repondre returns the confirmation text followed by a newline, and 0 closes that
		// dialogue.
		assertEquals("La carte a été enregistrée avec succès !\n", repondre(0));
		finir();
		TraceurCarte tr = new TraceurCarte();
		// The XML is written under the image's base name, so alpes.jpg gives cartes/alpes.xml;
		// charger returns false if that file is absent or unreadable.
		assertTrue(tr.charger(f("cartes/" + nom + ".xml").getPath()));
		return tr;
	}

	private TraceurDonnee enregistrerDonnee(String nom) throws Exception {
		cliquer("Edition", "Donnees", "Enregistrer");
		assertEquals("La donnée a été enregistrée avec succès !\n", repondre(0));
		finir();
		TraceurDonnee tr = new TraceurDonnee();
		assertTrue(tr.charger(f("donnees/docs/" + nom + ".xml").getPath()));
		return tr;
	}

	@Test
	public void editionActiveeEtDesactivee() throws Exception {
		File carte = carteExistante();
		cliquer("Fichier", "Nouvelle session");
		repondre("jean", carte);
		cliquer("Edition", "Activer");
		// The open session triggers an extra question when edit mode is activated.
		repondre(1); // session laissée sans l'enregistrer
		finir();
		assertTrue(fenetre.getTitle().endsWith(" 0.3  ~~ MODE EDITION  /!\\"));
		assertTrue(menu("Edition", "Carte").isEnabled() && menu("Edition", "Donnees").isEnabled());
		assertFalse(menu("Fichier", "Nouvelle session").isEnabled());
		cliquer("Edition", "Carte", "Modifier ...");
		// The second 1 turns the zoom off, which carteModifiee later finds stored as "inactif".
		repondre(carte, 1, 1, "college");
		cliquer("Edition", "Desactiver");
		// Two 0 answers: yes to saving the map, then OK on the success message; both texts come
		// back joined.
		assertEquals("Voulez-vous sauvegarder votre carte ?\nLa carte a été enregistrée avec succès !\n", repondre(0, 0));
		finir();
		assertTrue(fenetre.getTitle().endsWith(" 0.3"));
		assertFalse(menu("Edition", "Carte").isEnabled());
		// Leaving edit mode also drops the session, so its menus stay disabled.
		assertFalse(menu("Carnet").isEnabled() || menu("Fichier", "Enregistrer la session").isEnabled()); // plus de session
		TraceurCarte tr = new TraceurCarte();
		assertTrue(tr.charger(f("cartes/massif.xml").getPath()));
		assertEquals("college", tr.exporteInfo("niveau"));
	}

	@Test
	public void nouvelleCarteCopieeAvecSesMetadonnees() throws Exception {
		Carte c = nouvelleCarte("terminale", null, "lycee"); // niveau redemandé tant qu'il est inconnu
		assertTrue(f("cartes/alpes.jpg").isFile());
		assertEquals(400, c.getImage().getIconWidth());
		TraceurCarte tr = enregistrerCarte("alpes");
		assertEquals("carte", tr.exporteType());
		assertEquals("[[satellite, alpes.jpg]]", tr.exporteVues().toString());
		assertEquals("actif", tr.exporteInfo("reglet"));
		assertEquals("inactif", tr.exporteInfo("zoom"));
		assertEquals("lycee", tr.exporteInfo("niveau"));
	}

	@Test // calibrage d'une carte zoomée (x2)
	public void calibrageEnCoordonneesDeLImage() throws Exception {
		Carte c = nouvelleCarte();
		// Twenty wheel steps zoom the map by 2, so the screen clicks (200,200) and (600,400) land
		// on the image points (100,100) and (300,200).
		molette(c, -20);
		clic(c, 200, 200, MouseEvent.BUTTON1);
		repondre((Object) null); // annulé : rien n'est retenu
		finir();
		clic(c, 200, 200, MouseEvent.BUTTON1);
		repondre("45-0-0", "45°0'0\"", "5°0'0\""); // syntaxe fausse redemandée
		clic(c, 600, 400, MouseEvent.BUTTON1);
		repondre("44°0'0\"", "6°0'0\"");
		finir();
		// Worked origin: 5° gives 18000", and 18000 − 100 px × 18 = 16200; 45° gives 162000", and
		// 162000 − 100 × (−36) = 165600.
		TraceurCarte tr = enregistrerCarte("alpes");
		// points image (100,100) et (300,200) : 18"/px en longitude, -36"/px en latitude
		assertEquals("165600", tr.exporteInfo("latitude"));
		assertEquals("16200", tr.exporteInfo("longitude"));
		assertEquals("-36.0", tr.exporteInfo("echelleLatitude"));
		assertEquals("18.0", tr.exporteInfo("echelleLongitude"));
	}

	@Test
	public void arretAjouteEtDonneeLiee() throws Exception {
		Carte c = nouvelleCarte();
		clic(c, 100, 100, MouseEvent.BUTTON1);
		repondre("45°0'0\"", "5°0'0\"");
		clic(c, 300, 200, MouseEvent.BUTTON1);
		repondre("44°0'0\"", "6°0'0\"");
		// The first two clicks answered coordinates for calibration; this click opens no dialogue
		// and creates stop 1 at (150,150).
		clic(c, 150, 150, MouseEvent.BUTTON1);
		finir();
		File roche = donnee("donnees/docs", "roche.jpg", "image", "affleurement");
		clic(c, 160, 160, MouseEvent.BUTTON1); // dans l'arrêt 1
		repondre(roche);
		finir();
		ArrayList arrets = enregistrerCarte("alpes").construitArrets();
		Arret a = (Arret) arrets.get(0);
		assertEquals(1, arrets.size());
		assertEquals("1 150 150 [roche.jpg]", a.getId() + " " + a.getX() + " " + a.getY() + " " + a.exporteListeLiens());
		// Linking a data file to a stop copies it, with its XML, into donnees/georefs.
		assertTrue(f("donnees/georefs/roche.jpg").isFile());
		assertTrue(f("donnees/georefs/roche.xml").isFile());
	}

	@Test
	public void echelleMesureeAuReglet() throws Exception {
		Carte c = nouvelleCarte();
		tracer(c, MouseEvent.BUTTON3, 100, 100, 300, 100);
		repondre("pouce", "km", "abc", "10"); // unité et distance redemandées
		finir();
		TraceurCarte tr = enregistrerCarte("alpes");
		assertEquals("km", tr.exporteInfo("unite"));
		// The reglet line is 200 px long and measures 10 km: 10 / 200 = 0.05 km per pixel.
		assertEquals("0.05", tr.exporteInfo("echelle"));
	}

	@Test
	public void nouvelleVueDansLaBarre() throws Exception {
		Carte c = nouvelleCarte();
		File vue = image(null, "geol.jpg", 200, 100);
		cliquer("Edition", "Carte", "Nouvelle vue ...");
		repondre(vue, "geologique");
		finir();
		assertTrue(f("cartes/geol.jpg").isFile());
		// Each view button in the bar loads its image, which the width (200 for geol.jpg, 400 for
		// alpes.jpg) identifies.
		cliquerTexte("geologique");
		finir();
		assertEquals(200, c.getImage().getIconWidth());
		cliquerTexte("satellite");
		finir();
		assertEquals(400, c.getImage().getIconWidth());
		assertEquals("[[satellite, alpes.jpg], [geologique, geol.jpg]]", enregistrerCarte("alpes").exporteVues().toString());
	}

	@Test
	public void carteModifiee() throws Exception {
		File carte = carteExistante();
		cliquer("Edition", "Activer");
		cliquer("Edition", "Carte", "Modifier ...");
		repondre(carte, 1, 1, "college");
		finir();
		// listeArrets is private and is read through reflection; it holds the single stop written
		// by carteExistante.
		assertEquals(1, ((ArrayList) champ(carte(), "listeArrets")).size());
		TraceurCarte tr = enregistrerCarte("massif");
		assertEquals("inactif", tr.exporteInfo("zoom"));
		assertEquals("college", tr.exporteInfo("niveau"));
		assertEquals("[roche.jpg]", ((Arret) tr.construitArrets().get(0)).exporteListeLiens().toString());
	}

	@Test
	public void carteEnregistreeACoteDeSonImage() throws Exception {
		nouvelleCarte();
		// No XML exists before the first save, and the Enregistrer item is disabled again once the
		// map is saved.
		assertFalse(f("cartes/alpes.xml").exists());
		assertTrue(menu("Edition", "Carte", "Enregistrer").isEnabled());
		enregistrerCarte("alpes");
		assertFalse(menu("Edition", "Carte", "Enregistrer").isEnabled());
	}

	@Test
	public void carteSupprimee() throws Exception {
		File carte = carteExistante();
		cliquer("Edition", "Activer");
		cliquer("Edition", "Carte", "Supprimer ...");
		// The file chooser adds no message, so the two 0 answers close the success messages for
		// the image and then for its XML.
		assertEquals("La carte a été supprimée avec succès !\nLes métadonnées de la carte ont été supprimées avec succès !\n", repondre(carte, 0, 0));
		assertFalse(carte.exists() || f("cartes/massif.xml").exists());
	}

	@Test
	public void nouvellesDonneesImageEtTexte() throws Exception {
		cliquer("Edition", "Activer");
		cliquer("Edition", "Donnees", "Nouveau ...");
		// The two 0 buttons keep both the reglet and the zoom active, as the assertion below
		// shows.
		repondre(image(null, "roche.jpg", 200, 100), "granite", "affleurement", 0, 0, "lycee", "Granite rose");
		finir();
		TraceurDonnee tr = enregistrerDonnee("roche");
		assertTrue(f("donnees/docs/roche.jpg").isFile());
		assertEquals("image affleurement actif actif lycee Granite rose", tr.exporteType() + " " + tr.exporteInfo("typeGeologique") + " "
				+ tr.exporteInfo("reglet") + " " + tr.exporteInfo("zoom") + " " + tr.exporteInfo("niveau") + " " + tr.exporteInfo("commentaire"));

		// The 1×1 image is created only to obtain a new temporary folder for cours.txt.
		File source = new File(image(null, "x.jpg", 1, 1).getParentFile(), "cours.txt");
		java.nio.file.Files.write(source.toPath(), "Les granites".getBytes());
		cliquer("Edition", "Donnees", "Nouveau ...");
		// A text file asks only for a level and a comment; the empty comment reads back as "".
		repondre(source, "college", "");
		finir();
		// A new text is shown in the visualisation zone as soon as it is created.
		assertEquals("Les granites", visualisation().exporteTexte().getText());
		tr = enregistrerDonnee("cours");
		assertEquals("texte", tr.exporteType());
		assertEquals("", tr.exporteInfo("commentaire"));
	}

	@Test
	public void donneeModifieeMesureeEnregistreeSupprimee() throws Exception {
		File roche = donnee("donnees/docs", "roche.jpg", "image", "affleurement");
		cliquer("Edition", "Activer");
		cliquer("Edition", "Donnees", "Modifier ...");
		// The 1 turns the zoom off and the empty string leaves the comment blank.
		repondre(roche, "paysage", 0, 1, "universite", "");
		finir();
		Images im = champ(visualisation(), "image");
		// 100 px measured as 5 cm gives 5 / 100 = 0.05 cm per pixel.
		tracer(im, MouseEvent.BUTTON3, 0, 0, 100, 0);
		repondre("cm", "5");
		finir();
		TraceurDonnee tr = enregistrerDonnee("roche");
		assertEquals("paysage inactif universite cm 0.05", tr.exporteInfo("typeGeologique") + " " + tr.exporteInfo("zoom") + " "
				+ tr.exporteInfo("niveau") + " " + tr.exporteInfo("unite") + " " + tr.exporteInfo("echelle"));
		cliquer("Edition", "Donnees", "Supprimer ...");
		// Deleting the data removes both the image and its XML from donnees/docs.
		repondre(roche, 0, 0);
		assertFalse(roche.exists() || f("donnees/docs/roche.xml").exists());
	}
}
