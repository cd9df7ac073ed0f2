/*
 * Central view that holds one loaded item at a time: a plain image, a text file in a Carnet, or a
 * map with an optional bar of view buttons. Each loading method removes the current scroll pane,
 * wraps the new component in a fresh one and nulls the other two content fields. After any load,
 * at most one of image, texte and carte is set. The scale, unit and ruler setters and exporteUnite
 * go to the map first, then to the image, and do nothing for text.
 */
package evreMex;

import valleTor.Interface;

import cyveTro.Carte;
import cyveTro.Images;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

public class Visualisation extends JPanel {
	
	// Classe.Type image de la zone.
	private Images image = null;
	
	// Classe.Type carte de la zone.
	public Carte carte = null;
	
	// Classe.Type carnet de la zone.
	private Carnet texte = null;
	
	private JScrollPane conteneur = null;
	
	private Interface diplomate = null;
	
	private JMenuBar typBarre = null;

	
	/*
	 * Constructeur qui définit le diplomate.
	 */
	public Visualisation(Interface diplomate){
		super();
		
		setLayout(new BorderLayout());
		
		this.diplomate = diplomate;
		
		addMouseListener(new MouseListener(){
			public void mouseClicked(MouseEvent evenement) {
				
			}

			public void mouseEntered(MouseEvent e) {
			}

			public void mouseExited(MouseEvent e) {
			}

			public void mousePressed(MouseEvent e) {
			}

			public void mouseReleased(MouseEvent e) {	
			}
		});
	}
	
	
	public void chargerImage(String path, double ech, String unité, boolean reg, boolean zoom, boolean edition){
		// Si nécessaire, on clean l'écran
		if (this.conteneur != null){
			this.remove(conteneur);	
		}
		// The view bar belongs to maps, so it is removed when an image is shown.
		if (this.typBarre != null){
			this.remove(typBarre);
		}
		
		this.image = new Images(path, ech, unité, reg, zoom, edition, diplomate);
		
		this.conteneur = new JScrollPane(image);
		conteneur.setBorder(null);
		conteneur.revalidate();
		this.add(conteneur);
		
		this.texte = null;
		this.carte = null;
		
		this.validate();
	}
	
	
	public void chargerTexte(String path){
		
		// Si nécessaire, on clean l'écran
		if (this.conteneur != null){
			this.remove(conteneur);	
		}
		if (this.typBarre != null){
			this.remove(typBarre);
		}
		
		this.texte = new Carnet(diplomate);
		this.texte.nouveauTexte();
		try {
			// The bytes are decoded with the platform default charset. On an IOException the stack
			// trace is printed and the empty Carnet is still shown.
			this.texte.getTexte().setText(new String(Files.readAllBytes(Paths.get(path))));
		}
		catch (IOException e){
			e.printStackTrace();
		}
		
		this.conteneur = new JScrollPane(texte);
		conteneur.setBorder(null);
		conteneur.revalidate();
		this.add(conteneur);
		
		this.image = null;
		this.carte = null;
		
		this.validate();
	}
	
	
	public void chargerCarte(String path, double ech, String unité, boolean reg, boolean zoom, boolean edition,
			ArrayList liste, int latitudeO, int longitudeO, double echLati, double echLongi, ArrayList listeVues){	
		if (this.conteneur != null){
			this.remove(conteneur);
		}
		
		// The map view is replaced here; the bar of views is rebuilt below only when listeVues is
		// given, and rechargeTypBarre removes the previous bar.
		this.carte = new Carte(path, ech, unité, reg, zoom, edition, diplomate, liste, latitudeO, longitudeO, echLati, echLongi);
		
		this.conteneur = new JScrollPane(carte);
		conteneur.setBorder(null);
		this.conteneur.revalidate();

		this.add(conteneur, BorderLayout.CENTER);
		
		this.texte = null;
		this.image = null;
		
		// On crée la barre type si nécessaire
		if (listeVues != null){
			// path must contain the platform separator, otherwise lastIndexOf gives -1 and substring
			// throws. For example, "cartes/plan.png" gives the folder "cartes/".
			String esp = path.substring(0, path.lastIndexOf(File.separator));
			this.rechargeTypBarre(listeVues, new StringBuffer(esp).append(File.separator).toString());
		}
		
		this.validate();
	}
	
	
	/**
	 * Each element of liste is itself a list: element 0 is the button label and element 1 a file
	 * name appended to dossier. For example, ["Relief", "relief.png"] with dossier "cartes/" loads
	 * "cartes/relief.png". An empty list removes the bar without making a new one.
	 */
	public void rechargeTypBarre(ArrayList liste, final String dossier){
		final Iterator i= liste.iterator();
		
		// On vire l'ancienne
		if (this.typBarre != null){
			this.remove(typBarre);
		}
		
		// On charge la nouvelle
		if (!liste.isEmpty()){
			this.typBarre = new JMenuBar();
			
			while (i.hasNext()){
				final ArrayList courant = (ArrayList) i.next();
				JButton bouton = new JButton((String) courant.get(0));
				
				// Contenu du bouton
				bouton.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent evenement) {
						// Reads the carte field when clicked, so the button acts on whichever map
						// is loaded at that moment.
						carte.charger(new StringBuffer(dossier).append(courant.get(1)).toString());
					}
				});
				
				this.typBarre.add(bouton);
			}
			
			this.add(typBarre, BorderLayout.NORTH);
		}
		
		this.validate();
	}
	
	
	/**
	 * Clears all three content fields, so the exporters return null and the setters do nothing
	 * until something is loaded again.
	 */
	public void reset(){
		if (this.conteneur != null){
			this.remove(conteneur);	
		}
		if (this.typBarre != null){
			this.remove(typBarre);
		}
		
		this.texte = null;
		this.image = null;
		this.carte = null;
	}
	
	
	public ImageIcon exporteImage(){
		if (this.image != null){
			return this.image.getImage();
		}
		return null;
	}
	
	public ImageIcon exporteCarte(){
		if (this.carte != null){
			return this.carte.getImage();
		}
		return null;
	}
	
	public JTextPane exporteTexte(){
		if (this.texte != null){
			return this.texte.getTexte();
		}
		return null;
	}
	
	/**
	 * A loaded map takes priority over an image; with text loaded nothing changes.
	 */
	public void setUnite(String u){
		if (this.carte != null){
			this.carte.setUnité(u); 
		}
		else if (this.image != null){
			this.image.setUnité(u); 
		}		
	}
	
	public void setEchelle(double e){
		if (this.carte != null){
			this.carte.setEchelle(e);
		}
		else if (this.image != null){
			this.image.setEchelle(e);
		}
	}
	
	public void activeReglet(boolean b){
		if (this.carte != null){
			this.carte.setRegletDispo(b);
		}
		else if (this.image != null){
			this.image.setRegletDispo(b);
		}
	}
	
	/**
	 * Returns "" when neither a map nor an image is loaded, for example while text is shown.
	 */
	public String exporteUnite(){
		String result = "";
		
		if (this.carte != null){
			result = this.carte.getUnité();
		}
		else if (this.image != null){
			result = this.image.getUnité();
		}
		
		return result;
	}
}
