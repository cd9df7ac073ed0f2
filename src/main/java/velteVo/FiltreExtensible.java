package velteVo;

import java.io.File;
import java.util.ArrayList;

import javax.swing.filechooser.FileFilter;

/**
 * Filtre des fenêtres de choix de fichier : il accepte les dossiers et les fichiers
 * dont le nom finit par une des extensions ajoutées.
 */
public class FiltreExtensible extends FileFilter {

	/**
	 * Description affichée dans la fenêtre de choix
	 */
	private String description;

	/**
	 * Extensions acceptées (".jpg", ...)
	 */
	private ArrayList<String> extensions = new ArrayList<String>();

	/**
	 * Constructeur de FiltreExtensible.
	 * @param description description affichée
	 */
	public FiltreExtensible(String description) {
		this.description = description;
	}

	/**
	 * Ajoute une extension acceptée.
	 * @param extension par exemple ".jpg"
	 */
	public void addExtension(String extension) {
		extensions.add(extension);
	}

	public boolean accept(File f) {
		if(f.isDirectory()) {
			return true;
		}
		for(int i=0; i<extensions.size(); i++) {
			if(f.getName().endsWith(extensions.get(i))) {
				return true;
			}
		}
		return false;
	}

	public String getDescription() {
		return description;
	}
}
