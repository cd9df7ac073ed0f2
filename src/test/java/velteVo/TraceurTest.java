/*
 * Checks the rules of the workspace XML files directly through the Traceur classes, in a temporary
 * folder. It covers failed loads, same-name elements being replaced, default values for absent
 * information, load-and-save cycles that leave the bytes unchanged, and how a session groups
 * stops, annotations and an empty notebook.
 */
package velteVo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import cyveTro.Arret;

/**
 * Règles des fichiers XML de l'espace de travail.
 */
public class TraceurTest {

	/**
	 * JUnit 4 creates a new instance for each test, so each test gets its own folder.
	 */
	private final File dossier;

	public TraceurTest() throws Exception {
		dossier = Files.createTempDirectory("traceur").toFile();
	}

	@Test
	public void fichierAbsentIllisibleValeurRemplaceeEtInfoAbsente() throws Exception {
		Traceur tr = new Traceur();
		assertFalse(tr.charger(new File(dossier, "absent.xml").getPath()));
		File casse = new File(dossier, "casse.xml");
		Files.write(casse.toPath(), "<carte><echelle>".getBytes());
		// A truncated document makes charger return false, just as a missing file does.
		assertFalse(tr.charger(casse.getPath()));

		String chemin = new File(dossier, "d.xml").getPath();
		TraceurDonnee d = new TraceurDonnee(chemin, "texte");
		d.ajouterElt("niveau", "lycee");
		// A second element with the same name replaces the first, so "college" is read back and
		// the file holds a single <niveau>.
		d.ajouterElt("niveau", "college");
		d.enregistrer();
		assertTrue(tr.charger(chemin));
		// Absent information reads back as defaults: echelle gives 1.0 and reglet comes back
		// empty.
		assertEquals("texte college 1.0 ", tr.exporteType() + " " + tr.exporteInfo("niveau") + " " + tr.exporteInfo("echelle") + " " + tr.exporteInfo("reglet"));
		assertEquals(1, new String(Files.readAllBytes(new File(chemin).toPath())).split("<niveau>").length - 1);
	}

	@Test
	public void relectureEtReenregistrementNeChangentRien() throws Exception {
		String chemin = new File(dossier, "c.xml").getPath();
		TraceurCarte tr = new TraceurCarte(chemin, "carte");
		tr.ajouteArret(1, 10, 20);
		tr.ajouteDonneeArret("roche.jpg", 1, "paysage");
		tr.enregistrer();
		byte[] premier = Files.readAllBytes(new File(chemin).toPath());
		// Two reload-and-save cycles must give the first file's bytes exactly, and unset
		// coordinates read 0 with scales of 1.
		for (int i = 0; i < 2; i++) {
			tr = new TraceurCarte();
			assertTrue(tr.charger(chemin));
			tr.enregistrer();
		}
		assertEquals(new String(premier), new String(Files.readAllBytes(new File(chemin).toPath())));
		assertEquals("0 0 1 1", tr.exporteInfo("latitude") + " " + tr.exporteInfo("longitude") + " " + tr.exporteInfo("echelleLatitude") + " " + tr.exporteInfo("echelleLongitude"));
	}

	@Test
	public void sessionArretsParPremiereVisiteAnnotationModifieeEtCarnetVide() throws Exception {
		TraceurSession ts = new TraceurSession(new File(dossier, "s.xml").getPath(), "session");
		// Data are grouped by stop id in order of first visit: stop 2 comes before stop 1, and
		// c.txt joins stop 2.
		ts.ajouteDonneeArret("2", "a.jpg", "1", "1", "2025", "10", "00", "00");
		ts.ajouteDonneeArret("1", "b.jpg", "1", "1", "2025", "10", "01", "00");
		ts.ajouteDonneeArret("2", "c.txt", "1", "1", "2025", "10", "02", "00");
		ts.ajouterAnnotation("a.jpg", "faille");
		ts.ajouterAnnotation("b.jpg", "pli");
		// The annotation to change is found by its old text.
		ts.modifierAnnotation("pli", "pli couché");
		ts.ajouteCarnet("");
		StringBuilder arrets = new StringBuilder();
		for (Object o : ts.exporteArretsHisto()) arrets.append(((Arret) o).getId()).append(((Arret) o).exporteListeLiens());
		assertEquals("2[a.jpg, c.txt]1[b.jpg]", arrets.toString());
		assertEquals("[[a.jpg, faille], [b.jpg, pli couché]]", ts.exporteAnnotations().toString());
		// An empty notebook is stored as "vide".
		assertEquals("vide", ts.exporteInfo("carnet"));
	}
}
