/*
 * Shows a session as a tree under one root. Map entries go under "Carte", stop entries under
 * "Arrêt <id>", documents under "Docs", and there is also a creation date and user annotations.
 * creerArbre must run first, because every adding method reads the root from the current tree
 * model. Most adding methods rebuild the model around the same root and turn
 * selectionListenerActif off while they do it, so selection events raised during the rebuild do
 * not reach the Interface. Selecting an image leaf asks the Interface to show it. A right click
 * opens a menu for adding or editing "Annotation : " leaves, and those changes are also reported
 * to the Interface.
 */
package evreMex;

import valleTor.Interface;

import cyveTro.Arret;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class Historique extends JPanel{
	
	private JTree tree = null;
	
	private TreePath path = null;
	
	private DefaultTreeModel treeModel = null;
	
	private Interface diplomate = null;
	
	private JScrollPane conteneur = null;
	
	/**
	 * Set to false while the tree is being changed in code; the selection listener does nothing
	 * while it is false.
	 */
	private boolean selectionListenerActif = true;
	
	// Permet de changer la couleur de fond et/ou du texte.
	private MyTreeCellRenderer renderer = null;
	
	/**
	 * A single renderer instance is shared by every tree that creerArbre builds. It returns itself
	 * after setting the label, black text and the font.
	 */
	private static class MyTreeCellRenderer extends DefaultTreeCellRenderer{
		
		final Historique historique;
		
		MyTreeCellRenderer(Historique historique){
			this.historique = historique;
		}
		
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
			setText(value.toString());
			setForeground(Color.BLACK);
			
			setFont(new Font("Courrier", Font.PLAIN, 12));
			
			// Only selected rows get a yellow background here; other rows keep whatever background
			// was last set on this shared renderer.
			if(sel){
				setBackground(Color.YELLOW);
			}
			return this;
		}
	}
	
	
	/*
	 * Constructeur qui définit le diplomate.
	 */	
	public Historique(Interface diplomate){
		super();
		setLayout(new BorderLayout());
		
		this.diplomate = diplomate;	
		this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		// Created once here, so each later call to creerArbre reuses the same renderer and only
		// clears its icons.
		this.renderer =	new MyTreeCellRenderer(this);
	}
	
	
	/*
	 * Création d'un arbre en fonction d'une racine.
	 */
	public void creerArbre(String racine){
		// Si nécessaire, on clean l'écran
		if (this.conteneur != null){
			if (this.tree != null){
				this.conteneur.remove(tree);
			}
		
			this.remove(conteneur);	
		}

		DefaultMutableTreeNode rac = new DefaultMutableTreeNode(racine);
		
		// The tree starts with the root alone; the adding methods then hang their branches under
		// it.
		this.tree = new JTree(rac);
		
		// Single selection ensures getLastSelectedPathComponent returns the one node the user
		// picked.
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		
		tree.setBorder(BorderFactory.createLineBorder(Color.white, 5));
		
		// On supprime les icônes des noeuds.
		renderer.setOpenIcon(null);
		renderer.setClosedIcon(null);
		renderer.setLeafIcon(null);
		
		// ENLEVER RENDERER POUR ENLEVER SURLIGNAGE !!!
		
		tree.setCellRenderer(renderer);
			
		tree.setVisible(true);
		
		tree.addTreeSelectionListener(new TreeSelectionListener(){
			public void valueChanged(TreeSelectionEvent e) {
				if (selectionListenerActif) {
					DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();

					// Only nodes whose label ends in a listed image extension go further. The
					// parent's label then picks the view: exactly "Carte" gives the map view, and
					// a label containing "Arr", such as "Arrêt 2", gives the stop view. Otherwise
					// the documents branch is tried.
					if ((node != null) && verifExtension(node.getUserObject().toString())) {	
						if (node.getParent().toString().matches("Carte")){
							diplomate.afficheVisu(node.getUserObject().toString(), "carte");
						}
						else if (node.getParent().toString().contains("Arr")){
							diplomate.afficheVisu(node.getUserObject().toString(), "arret");
						}
						else if (node.getParent().toString() == "Docs"){
							diplomate.afficheDocs(node.getUserObject().toString());
						}		
					}
				}
			}

		});
		
		tree.addMouseListener(new MouseListener(){

			public void mouseClicked(MouseEvent evenement) {
				// BUTTON3 is the right button on a usual mouse; other buttons do nothing here.
				if (evenement.getButton() == MouseEvent.BUTTON3) {
					ouvreMenu(evenement.getX(), evenement.getY());
				}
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
		
		this.conteneur = new JScrollPane(tree);
		conteneur.setBorder(null);
		this.add(conteneur);	
		// validate lays out the new scroll pane so it appears without waiting for another layout
		// pass.
		this.validate();
	}
	
	private void ouvreMenu(int x, int y){
		// getClosestPathForLocation picks the nearest row even when the click lands below the last
		// row. A leaf whose label contains a dot, such as "plan.png", gets Annoter. Other leaves
		// containing "Annotation" get Modifier, and inner nodes get no menu. An annotation whose
		// text has a dot, like "Annotation : v.2", falls into the first case.
		TreePath path = tree.getClosestPathForLocation(x,y);
		final DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
		final String noeud = node.toString();
		final JPopupMenu menu = new JPopupMenu();
		
		if (node.isLeaf()){
			if (noeud.contains(".")){
				final JCheckBoxMenuItem surligner = new JCheckBoxMenuItem("Surligner");
				surligner.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e) {
						if(surligner.isSelected()){
							renderer.setBackground(Color.blue);
						}
						else {
							renderer.setBackground(Color.white);
						}
						
						menu.setVisible(false);
					}
				});
				
				final JMenuItem annoter = new JMenuItem("Annoter");
				annoter.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent evenement) {
						menu.setVisible(false);

						annote(node);
					}
				});
				
				menu.add(annoter);
				menu.show(tree, x, y);
			}
			else if (noeud.contains("Annotation")){
			/* Modification de l'annotation */
				final JMenuItem modifier = new JMenuItem("Modifier");
				modifier.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent evenement) {
						menu.setVisible(false);

						modifieAnnotation(node);
					}
				});
				
				menu.add(modifier);
				menu.show(tree, x, y);
			}
		}
	}
	
	private void modifieAnnotation(DefaultMutableTreeNode elt){
		// The flag stays off for the whole dialog so the model rebuild below does not trigger a
		// view change; it is restored even when the user cancels.
		this.selectionListenerActif = false;
		if (elt != null){
			// Cancelling returns null, and then the annotation is left as it is.
			String saisie = JOptionPane.showInputDialog(this.diplomate, "Votre texte :", "Annotation", JOptionPane.INFORMATION_MESSAGE);
			
			if (saisie != null){
				// The node is removed and a new one is added, so the edited annotation moves to the
				// end of its parent's children. The replaced text is handed on so the session finds it.
				String ancienne = elt.toString().substring("Annotation : ".length());
				DefaultMutableTreeNode pere = (DefaultMutableTreeNode) elt.getParent();
				pere.remove(elt);
				elt = new DefaultMutableTreeNode(new StringBuffer("Annotation : ").append(saisie).toString());
				pere.add(elt);
				
				// A améliorer VERIFIER SI LE NOEUD EST LEAF
				if (this.diplomate != null){
					this.diplomate.modifAnnotation(ancienne, saisie);
				}
				
				// Pour rafraichir l'arbre !
				tree.setModel(new DefaultTreeModel((DefaultMutableTreeNode) tree.getModel().getRoot()));	
			}
		}
		this.selectionListenerActif = true;
	}
	
	private void annote(DefaultMutableTreeNode elt){
		this.selectionListenerActif = false;
		
		if (elt != null){
			String saisie = JOptionPane.showInputDialog(this.diplomate, "Votre texte :", "Annotation", JOptionPane.INFORMATION_MESSAGE);
			
			// Cancelling returns null, and then nothing is added.
			if (saisie != null){
				DefaultMutableTreeNode annotation = new DefaultMutableTreeNode(new StringBuffer("Annotation : ").append(saisie).toString());
				elt.add(annotation);
				// Expanding the annotated node shows the new child at once. The node is no longer
				// a leaf afterwards, and ouvreMenu offers its menus only for leaves.
				tree.expandPath(new TreePath(elt.getPath()));
				
				// A améliorer VERIFIER SI LE NOEUD EST LEAF
				if (this.diplomate != null){
					// The Interface receives the file node's label; ajouteAnnotation locates nodes
					// by a label of that same form.
					this.diplomate.annoter(elt.toString(), saisie);
				}
			}
		}
		this.selectionListenerActif = true;
	}
	
	/**
	 * Searches the whole tree depth first for the first node whose label equals chemin and appends
	 * an annotation child to it. When nothing matches, only a message is printed and the tree is
	 * left unchanged.
	 */
	public void ajouteAnnotation(String chemin, String annotation){
		this.selectionListenerActif = false;
		
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
		DefaultMutableTreeNode elt = rechercher(root, chemin);
		
		if (elt != null){
			DefaultMutableTreeNode eltAnnotation = new DefaultMutableTreeNode(new StringBuffer("Annotation : ").append(annotation).toString());
			elt.add(eltAnnotation);
		}
		else{
			System.out.println("Erreur : nd non trouvé");
		}
			
		this.selectionListenerActif = true;
	}
	
	/**
	 * Accepts only all-lowercase or all-uppercase endings, so "a.PNG" passes while "a.Png" does
	 * not.
	 */
	private boolean verifExtension(String chemin){
		if (chemin.endsWith(".jpg") || chemin.endsWith(".JPG") || chemin.endsWith(".jpeg") || chemin.endsWith(".JPEG")
			|| chemin.endsWith(".gif") || chemin.endsWith(".GIF") || chemin.endsWith(".png") || chemin.endsWith(".PNG")) {
			return true;
		}
		return false;
	}
	
	/**
	 * Each call adds a new "Carte" branch with one child, even when such a branch already exists.
	 */
	public void ajouterCarte(String nomCarte) {
		this.selectionListenerActif = false;
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
		DefaultMutableTreeNode carte = new DefaultMutableTreeNode("Carte");
		DefaultMutableTreeNode nouvo = new DefaultMutableTreeNode(nomCarte);
		carte.add(nouvo);
		root.add(carte);
		
		tree.setModel(new DefaultTreeModel(root));
		
		this.selectionListenerActif = true;
	}
	

	/**
	 * Looks only at the root's direct children and returns the first whose whole label matches
	 * cherché as a regular expression, or null. Labels such as "Docs" or "Arrêt 3" contain no
	 * regex characters, so they match only themselves.
	 */
	private DefaultMutableTreeNode rechercherN1(DefaultMutableTreeNode racine, String cherché){
		DefaultMutableTreeNode cible = null;
		DefaultMutableTreeNode temp= null;
		boolean trouvé = false;
		
		Enumeration enumeration = racine.children();
		
		while(enumeration.hasMoreElements() && !trouvé){
			temp = (DefaultMutableTreeNode) enumeration.nextElement();
		
			if(temp.toString().matches(cherché)){
				cible = temp;
				trouvé = true;		
			}
		}
		
		return cible;
	}
	
	/**
	 * Depth-first preorder search: the node itself is checked before its children, and the loop
	 * stops at the first child subtree that returns a match.
	 */
	private DefaultMutableTreeNode rechercher(DefaultMutableTreeNode racine, String cherché){
		DefaultMutableTreeNode cible = null;
		
		if (racine.toString() == cherché || (cherché != null && cherché.equals(racine.toString()))){
			cible = racine;
		}
		else{
			DefaultMutableTreeNode temp= null;
			boolean trouvé = false;
			
			Enumeration enumeration = racine.children();
			
			while(enumeration.hasMoreElements() && !trouvé){
				temp = (DefaultMutableTreeNode) enumeration.nextElement();	
				cible=  rechercher(temp, cherché);
				
				if ( cible != null){
					trouvé = true;		
				}
			}
		}
		
		return cible;
	}
	

	/**
	 * Reuses the "Docs" branch when it exists and creates it otherwise, so repeated calls gather
	 * every document under one branch. The expandPath call after the new model is set keeps the
	 * added entry in view.
	 */
	public void ajouterDocs(String donnée){
		this.selectionListenerActif = false;
		
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
		DefaultMutableTreeNode docs = rechercherN1(root, "Docs");
		
		if (docs == null){
			docs = new DefaultMutableTreeNode("Docs");
			root.add(docs);
		}
		
		DefaultMutableTreeNode nouvo = new DefaultMutableTreeNode(donnée);
		docs.add(nouvo);
		
		tree.setModel(new DefaultTreeModel(root));
		tree.expandPath(new TreePath(docs.getPath()));
		
		this.selectionListenerActif = true;
	}
	
	/**
	 * Each element is added through its toString, with one model rebuild per element.
	 */
	public void ajouterDocs(ArrayList liste){
		for (int i=0; i<liste.size(); i++){
			this.ajouterDocs(liste.get(i).toString());
		}
	}
	
	/**
	 * Entries with the same id share one branch: id 7 looks for "Arrêt 7" and creates that branch
	 * only if it is absent.
	 */
	public void ajoutArret(int id, String donnee){
		this.selectionListenerActif = false;
		
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
		DefaultMutableTreeNode arret = rechercherN1(root, new StringBuffer("Arrêt ").append(id).toString());
		
		if (arret == null){
			arret = new DefaultMutableTreeNode(new StringBuffer("Arrêt ").append(id).toString());
			root.add(arret);
		}
		
		DefaultMutableTreeNode nouvo = new DefaultMutableTreeNode(donnee);
		arret.add(nouvo);
		
		tree.setModel(new DefaultTreeModel(root));
		tree.expandPath(new TreePath(arret.getPath()));
		
		this.selectionListenerActif = true;
	}
	
	
	/**
	 * Leaves tree null, so creerArbre must run again before any adding method is called.
	 */
	public void reset(){
		if (this.conteneur != null){
			this.remove(conteneur);
		}
		
		this.tree = null;
	}
	
	/**
	 * Appends a new "Date de création" branch whose child reads "j m a (à <h>h<min>m<s>)". For
	 * example, h "9", min "05" and s "30" give the tail "(à 9h05m30)". The selection flag is not
	 * touched here.
	 */
	public void ajouterDate(String j,String m, String a, String h,String min, String s){

		DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
		DefaultMutableTreeNode carte = new DefaultMutableTreeNode("Date de création");
		// Construction de la chaine date  a mettre en legendes  tree nodes pour affichage

		 String chaineDate = new StringBuffer().append(j).append(" ").append(m).append(" ").append(a).append(" (à ").append(h).append("h").append(min).append("m").append(s).append(")").toString();
		
		
		DefaultMutableTreeNode nouvo = new DefaultMutableTreeNode(chaineDate);
		carte.add(nouvo);
		root.add(carte);
		
		tree.setModel(new DefaultTreeModel(root));
		
	}

	/**
	 * Builds one "Arrêt <id>" branch per stop, with one child per link from exporteListeLiens,
	 * each labeled by its toString. The list must hold only Arret objects, or the cast fails.
	 * Unlike ajoutArret, it does not look for an existing branch first.
	 */
	public void chargeArrets(ArrayList liste){
		this.selectionListenerActif = false;
		
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
		
		Iterator i = liste.iterator();
		
		while (i.hasNext()){
			Arret courant = (Arret) i.next();
			
			DefaultMutableTreeNode temp = new DefaultMutableTreeNode(new StringBuffer("Arrêt ").append(courant.getId()).toString());
			ArrayList listLiens = courant.exporteListeLiens();
			
			Iterator j = listLiens.iterator();
			
			while (j.hasNext()){
				DefaultMutableTreeNode lien = new DefaultMutableTreeNode((j.next()).toString());
				temp.add(lien);
			}	
			
			root.add(temp);	
		}
	
		tree.setModel(new DefaultTreeModel(root));
		
		this.selectionListenerActif = true;
	}
}
