/*
 * A small window lets the user pick one gene from a sorted, searchable list and passes the choice
 * to a HexPane. Every edit to the text field rebuilds the list from the full gene set, keeping the
 * names that contain the typed text regardless of case. Pressing Select or double-clicking the
 * list sends the selected name to hex.setSelectedGene and closes the window.
 */
package DrawSelection;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashSet;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import main.HexPane;

public class SearchDiag extends JFrame implements DocumentListener, ListSelectionListener, ActionListener, MouseListener{
	
	/**
	 * A sorted copy of the given names, so the list and every filtered view are in alphabetical
	 * order; the filter always starts from this full set.
	 */
	private TreeSet<String> genes;
	private JTextField searchText;
	/**
	 * The list is replaced on each filter change, so the actionPerformed and mouseClicked handlers
	 * always read whichever list is currently shown.
	 */
	private JList list;
	private JScrollPane	slide;
	private JButton findB;
	private HexPane hex;
	
	public SearchDiag(HashSet<String> _genes, HexPane _hex){
		hex=_hex;
		
		genes=new TreeSet<String>(_genes);
		System.out.println(genes.size());
		
		initGUI();
	}
	private void initGUI(){
		this.setSize(new Dimension(280,300));
		this.setTitle("Search");
		
		Dimension	dim = Toolkit.getDefaultToolkit().getScreenSize();
		// The window is centred on the screen; this depends on setSize having been called first,
		// because getWidth and getHeight are read here.
		this.setLocation(dim.width/2-this.getWidth()/2, dim.height/2-this.getHeight()/2);
		this.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent we){
				dispose();
			}
		});
		
		this.setResizable(false);
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Image frameIcon = toolkit.getImage("images/search.png");
		this.setIconImage(frameIcon);
		
		JPanel content=new JPanel();
		
		content.setLayout(new BorderLayout());
		
		this.add(content);
		
		searchText=new JTextField();
		searchText.getDocument().addDocumentListener(this);
		searchText.setPreferredSize(new Dimension(220,30));
		JLabel textL=new JLabel("Gene:");
		JPanel top=new JPanel();
		content.add(top,BorderLayout.NORTH);
		
		top.add(textL);
		top.add(searchText);
		
		findB=new JButton("Select");
		findB.addActionListener(this);
		content.add(findB,BorderLayout.SOUTH);
				
		
		list=new JList(genes.toArray());
		list.addMouseListener(this);
		list.addListSelectionListener(this);
		slide=new JScrollPane(list);
		content.add(slide,BorderLayout.CENTER);
		
	}
	/**
	 * All three document callbacks refilter, so typing, deleting and pasting each update the list.
	 */
	public void changedUpdate(DocumentEvent e) {
		refreshList();
		
	}
	public void insertUpdate(DocumentEvent e) {
		refreshList();
		
	}
	public void removeUpdate(DocumentEvent e) {
		refreshList();
		
	}
	private void refreshList() {
		TreeSet<String> tt=new TreeSet<String>();
		
		for(String s: genes){
			// Empty text is contained in every name, so clearing the field shows all genes again.
			if(s.toLowerCase().contains(searchText.getText().toLowerCase()))tt.add(s);
		}
		// A new JList is built rather than updating the model, so the mouse and selection
		// listeners must be attached again. Without them, double-click selection would stop
		// working after the first keystroke.
		list=new JList(tt.toArray());
		list.addMouseListener(this);
		list.addListSelectionListener(this);
		slide.setViewportView(list);
		
		this.validate();
		this.repaint();
	}
	public void valueChanged(ListSelectionEvent e) {
		
		
	}
	public void actionPerformed(ActionEvent e) {
		Object o=e.getSource();
		if(o.equals(findB)){
			// With nothing selected, getSelectedValue returns null and that null is passed to the
			// HexPane.
			String v=(String)list.getSelectedValue();
			hex.setSelectedGene(v);
			dispose();
		}
		
		
	}
	@Override
	public void mouseClicked(MouseEvent e) {
		// Two or more clicks count as a choice; a single click only selects the row, and the
		// window stays open until Select is pressed.
		if(e.getClickCount()>=2){
			String v=(String)list.getSelectedValue();
			hex.setSelectedGene(v);
			dispose();
		}		
	}
	@Override
	public void mouseEntered(MouseEvent e) {}

	@Override
	public void mouseExited(MouseEvent e) {}

	@Override
	public void mousePressed(MouseEvent e) {}

	@Override
	public void mouseReleased(MouseEvent e) {}
}
