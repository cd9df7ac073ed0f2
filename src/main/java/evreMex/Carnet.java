/*
 * Holds an editable text pane inside a scroll pane and reports each typed character to the shared
 * Interface as a change. nouveauTexte must run before the editing, import and export methods,
 * because they all use the pane it creates. reset removes the scroll pane and leaves the pane
 * field null.
 */
package evreMex;

import valleTor.Interface;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

public class Carnet extends JPanel implements KeyListener{
	
	private Interface diplomate  = null;
	
	private JScrollPane conteneur = null;
	
	private JTextPane texte = null;
	
	
	public Carnet(Interface diplomate){
		super();
		setLayout(new BorderLayout());

		this.diplomate = diplomate;	
	}
	
	
	public JTextPane getTexte(){
		return this.texte;
	}
	
	/**
	 * Any earlier pane is dropped first, so calling this twice leaves only the newest scroll pane
	 * in the panel.
	 */
	public void nouveauTexte(){
		// Si nécessaire, on clean l'écran
		if (this.conteneur != null){
			if (this.texte != null){
				this.conteneur.remove(texte);
			}
		
			this.remove(conteneur);	
		}
		
		this.texte = new JTextPane();
		
		texte.setBorder(BorderFactory.createLineBorder(Color.white, 5));
		texte.addKeyListener(this);
		
		this.conteneur = new JScrollPane(texte);	
		conteneur.setBorder(null);
		this.add(conteneur);	
	}
	
	public void reset(){
		if (this.conteneur != null){
			this.remove(conteneur);
		}
		
		this.texte = null;
	}
	
	public void copierImage(ImageIcon im){
		this.texte.insertIcon(im);
	}
	
	public void copier(){
		this.texte.copy();
	}
	
	public void couper(){
		this.texte.cut();
	}
	
	public void coller(){
		this.texte.paste();	
	}
	
	/**
	 * matches compares against the whole string, so only exactly "vide" clears the pane; "videx"
	 * is copied as it stands.
	 */
	public void importeTexte(String t){
		if (!t.matches("vide")){
			this.texte.setText(t);	
		}
		else{
			this.texte.setText("");
		}
	}
	
	public String exporteTexte(){
		return this.texte.getText();
	}

	/**
	 * Every typed character marks the document as changed through the Interface; keyPressed and
	 * keyReleased are left empty.
	 */
	public void keyTyped(KeyEvent evenement) {
		System.out.println("touche");
		this.diplomate.modifEffectuee(true);
	}

	public void keyPressed(KeyEvent arg0) {
		
	}

	public void keyReleased(KeyEvent arg0) {
	}
	
}
