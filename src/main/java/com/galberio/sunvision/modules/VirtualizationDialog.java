/*
 * A dialog that groups units into named virtualized entries and saves them as XML. Units passed to
 * the constructor start in the top list unless the first element of their TESTNUMBER is 0x20.
 * Arrow buttons move a selected unit into one of three phase lists or back again, and a unit whose
 * IOCONFIGURATION is '3' goes into all three at once. A build button then turns the typed name and
 * the phase lists into a VirtualizedPVI, appends it to vpvi, logs it and empties the lists it
 * used. The save button writes every collected entry to an XML file and ends the program.
 */
package com.galberio.sunvision.modules;

import com.galberio.data.VirtualUps;
import com.galberio.data.VirtualizedPVI;
import com.galberio.sunvision.SunVision;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.XMLEncoder;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.SwingConstants;

public class VirtualizationDialog extends JDialog {
	/**
	 * Units not yet placed in any phase list, shown in listview4. Down-arrow moves take units out
	 * of it and up-arrow moves put them back.
	 */
	DefaultListModel<VirtualUps> dlm = new DefaultListModel<VirtualUps>();
	/**
	 * Entries built so far, in creation order. The save listener writes them in this order, and
	 * nothing here ever removes one.
	 */
	Vector<VirtualizedPVI> vpvi = new Vector<VirtualizedPVI>();
	/**
	 * Created at the end of the constructor. The listeners that call printPVI are attached before
	 * that, but they only run once the dialog is shown.
	 */
	JTextArea logArea;
	
    /**
     * Construction order matters: initialize builds every widget, then listeners, icons and the
     * starting enabled states are set, the unassigned list is filled and the log view is
     * installed.
     */
    public VirtualizationDialog(JFrame owner, final VirtualUps[] pvi) {
        super(owner);
        // Must come first, because every widget field stays null until createComponents runs
        // inside initialize.
        initialize();		
        // Only temporary: the title is set again at the end of the constructor.
        setTitle(titleText);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(panel1, BorderLayout.CENTER);
        // The phase models are local and final so the anonymous listeners can share them. A list
        // view shows its phase model only after the first down-arrow move attaches all three with
        // setModel; until then it shows the JList's own empty model.
        final DefaultListModel<VirtualUps> dlm1 = new DefaultListModel<VirtualUps>();
        final DefaultListModel<VirtualUps> dlm2 = new DefaultListModel<VirtualUps>();
        final DefaultListModel<VirtualUps> dlm3 = new DefaultListModel<VirtualUps>();
        
        // Returns the selected phase-3 unit to the unassigned list. A '3' unit sits in all three
        // phase lists, so it is removed from the other two as well and comes back once. For
        // example, T in lists 1, 2 and 3 leaves all three and appears once in dlm.
        button8.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				VirtualUps pvi = listview3Content.getSelectedValue();
				if (pvi == null)
					JOptionPane.showMessageDialog(VirtualizationDialog.this, getLocalizedText("selectpvi"), getLocalizedText("error"), JOptionPane.WARNING_MESSAGE);
				else {
					dlm.addElement(pvi);
					dlm3.removeElement(pvi);
					if (dlm1.contains(pvi)) dlm1.removeElement(pvi);
					if (dlm2.contains(pvi)) dlm2.removeElement(pvi);
					// Only virtualize3Button needs phase 3 to be non-empty, so it is the only
					// button switched off here.
					if (listview3Content.getModel().getSize()==0) virtualize3Button.setEnabled(false);
				}
			}
        });

        // Same return move for phase 2. An empty phase 2 stops both the two-phase and the
        // three-phase build, so both buttons are switched off.
        button7.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				VirtualUps pvi = listview2Content.getSelectedValue();
				if (pvi == null)
					JOptionPane.showMessageDialog(VirtualizationDialog.this, getLocalizedText("selectpvi"), getLocalizedText("error"), JOptionPane.WARNING_MESSAGE);
				else {
					dlm.addElement(pvi);
					dlm2.removeElement(pvi);
					if (dlm1.contains(pvi)) dlm1.removeElement(pvi);
					if (dlm3.contains(pvi)) dlm3.removeElement(pvi);
					if (listview2Content.getModel().getSize()==0) {virtualize3Button.setEnabled(false);button5.setEnabled(false);}
				}
			}
        });

        // Same return move for phase 1. Every build reads phase 1, so an empty list switches off
        // all three build buttons.
        button6.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				VirtualUps pvi = listview1Content.getSelectedValue();
				if (pvi == null)
					JOptionPane.showMessageDialog(VirtualizationDialog.this, getLocalizedText("selectpvi"), getLocalizedText("error"), JOptionPane.WARNING_MESSAGE);
				else {
					dlm.addElement(pvi);
					dlm1.removeElement(pvi);
					if (dlm3.contains(pvi)) dlm3.removeElement(pvi);
					if (dlm2.contains(pvi)) dlm2.removeElement(pvi);
					if (listview1Content.getModel().getSize()==0) {
						virtualize3Button.setEnabled(false);
						button5.setEnabled(false);
						button3.setEnabled(false);
					}
				}
			}
        });


        // Two-phase build. An empty name shows a warning and builds nothing. Otherwise lists 1 and
        // 2 are copied in display order into arrays. No shared units are split out, so a '3' unit
        // present in both lists ends up in both arrays.
        button5.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				if(textfield1.getText().length()==0)
					JOptionPane.showMessageDialog(VirtualizationDialog.this, getLocalizedText("pviname"), getLocalizedText("error"), JOptionPane.WARNING_MESSAGE);
				else {
					VirtualUps[] phase1 = new VirtualUps[listview1Content.getModel().getSize()];
					for (int i=0; i<phase1.length;i++) {
						phase1[i] = listview1Content.getModel().getElementAt(i);
					}				
					VirtualUps[] phase2 = new VirtualUps[listview2Content.getModel().getSize()];
					for (int i=0; i<phase2.length;i++) {
						phase2[i] = listview2Content.getModel().getElementAt(i);
					}
					VirtualizedPVI vpv = new VirtualizedPVI(textfield1.getText(),phase1,phase2);
					vpvi.add(vpv);
					// All build buttons stay off until the next down-arrow move. The phase-1 and
					// phase-2 models are emptied, so the units used leave the dialog and are not
					// returned to dlm.
					virtualize3Button.setEnabled(false);
					button3.setEnabled(false);
					button5.setEnabled(false);
					textfield1.setText("");
					dlm1.removeAllElements();
					dlm2.removeAllElements();
					printPVI(vpv.toString());
				}
			}
        });
        
		// The relative paths are resolved against the package of SunVision. Down icons mark the
		// moves into phase lists 1, 2 and 3, and up icons mark the moves back.
		button1.setIcon(new ImageIcon(SunVision.class.getResource("images/down.png")));
		button2.setIcon(new ImageIcon(SunVision.class.getResource("images/down.png")));
		button4.setIcon(new ImageIcon(SunVision.class.getResource("images/down.png")));
		button6.setIcon(new ImageIcon(SunVision.class.getResource("images/up.png")));
		button7.setIcon(new ImageIcon(SunVision.class.getResource("images/up.png")));
		button8.setIcon(new ImageIcon(SunVision.class.getResource("images/up.png")));
		
		// The phase lists start empty, so no build is possible yet.
		button5.setEnabled(false);
		button3.setEnabled(false);
		virtualize3Button.setEnabled(false);
		
		// Writes six objects per entry in this order: name, nrFasi, then four label arrays.
		// Anything reading the file has to read them in the same order and count. The file is
		// created in the working directory and replaced on each save. A failure shows an error
		// and leaves the dialog open with its entries; only a saved file exits.
		okButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				
		        try {
		            XMLEncoder en = new XMLEncoder(
		              new BufferedOutputStream(
		                new FileOutputStream("VirtualizedPVI.xml")));
	
		            for (VirtualizedPVI vpv:vpvi) {
		            	en.writeObject(vpv.name);
		            	// Each field is written as its own object, so the order of these six calls
		            	// defines the file layout.
		            	en.writeObject(vpv.nrFasi);
		            	// toLabelPVI turns a null phase array into null, so an entry without that
		            	// phase still takes its six slots.
		            	en.writeObject(toLabelPVI(vpv.phase1));
		            	en.writeObject(toLabelPVI(vpv.phase2));
		            	en.writeObject(toLabelPVI(vpv.phase3));
		            	en.writeObject(toLabelPVI(vpv.tphase));
		            } 	         
		            // Closing flushes the buffered stream and ends the XML document. Without it
		            // the file would stay truncated.
		            en.close();
		        } catch (Exception e1) {
		            e1.printStackTrace();
		            JOptionPane.showMessageDialog(VirtualizationDialog.this, getLocalizedText("cantcreate"), getLocalizedText("error"), JOptionPane.ERROR_MESSAGE);
		            return;
		        }
		        // Ends the whole program, not just the dialog, and only after the file was
		        // written.
		        System.exit(0);
			}
		});
		
		// Three-phase build. The arrays here only supply the list sizes, while the units are
		// collected into vectors. Units found in both list 1 and list 2 go into tf and are removed
		// from all three vectors. For example, p1=[A,T], p2=[B,T], p3=[C,T] gives tf=[T], p1=[A],
		// p2=[B], p3=[C].
		virtualize3Button.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				if(textfield1.getText().length()==0)
					JOptionPane.showMessageDialog(VirtualizationDialog.this, getLocalizedText("pviname"), getLocalizedText("error"), JOptionPane.WARNING_MESSAGE);
				else {
					VirtualUps[] phase1 = new VirtualUps[listview1Content.getModel().getSize()];
					Vector<VirtualUps> p1 = new Vector<VirtualUps>();
					Vector<VirtualUps> p2 = new Vector<VirtualUps>();
					Vector<VirtualUps> p3 = new Vector<VirtualUps>();
					Vector<VirtualUps> tf = new Vector<VirtualUps>();
					for (int i=0; i<phase1.length;i++) {
						p1.add(listview1Content.getModel().getElementAt(i));
					}				
					VirtualUps[] phase2 = new VirtualUps[listview2Content.getModel().getSize()];
					for (int i=0; i<phase2.length;i++) {
						p2.add(listview2Content.getModel().getElementAt(i));
					}
					VirtualUps[] phase3 = new VirtualUps[listview3Content.getModel().getSize()];
					for (int i=0; i<phase3.length;i++) {
						p3.add(listview3Content.getModel().getElementAt(i));
					}	
					// tf is taken from lists 1 and 2 only, so a unit found just in lists 1 and 3
					// stays in both.
					for (VirtualUps vu:p1) {
						if(p2.contains(vu)) tf.add(vu);
					}
					for (VirtualUps vu:tf) {
						p1.remove(vu); p2.remove(vu); p3.remove(vu);
					}					
					// toArray with an empty VirtualUps array returns a typed array sized to each
					// vector's content, including zero-length arrays.
					VirtualizedPVI vpv = new VirtualizedPVI(textfield1.getText(),p1.toArray(new VirtualUps[0]),p2.toArray(new VirtualUps[0]),p3.toArray(new VirtualUps[0]),tf.toArray(new VirtualUps[0]));			
					vpvi.add(vpv);
					virtualize3Button.setEnabled(false);
					button3.setEnabled(false);
					button5.setEnabled(false);
					textfield1.setText("");
					// All three phase models are emptied, so every unit used here leaves the
					// dialog.
					dlm1.removeAllElements();
					dlm2.removeAllElements();
					dlm3.removeAllElements();
					printPVI(vpv.toString());
				}
			}
		});
		
		// Single-phase build from list 1 alone. It empties only the phase-1 model.
		button3.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				if(textfield1.getText().length()==0)
					JOptionPane.showMessageDialog(VirtualizationDialog.this, getLocalizedText("pviname"), getLocalizedText("error"), JOptionPane.WARNING_MESSAGE);
				else {
					VirtualUps[] phase1 = new VirtualUps[listview1Content.getModel().getSize()];
					for (int i=0; i<phase1.length;i++) {
						phase1[i] = listview1Content.getModel().getElementAt(i);
					}
					VirtualizedPVI vpv = new VirtualizedPVI(textfield1.getText(),phase1);
					vpvi.add(vpv);
					virtualize3Button.setEnabled(false);
					button3.setEnabled(false);
					button5.setEnabled(false);
					textfield1.setText("");
					dlm1.removeAllElements();
					printPVI(vpv.toString());
				}
			}
		});
		
		// Moves the selected unassigned unit into phase 3, and a '3' unit into phases 1 and 2 too.
		// Setting all three models on every move attaches the shared phase models. This move can
		// switch on virtualize3Button but leaves button3 and button5 as they are.
		button4.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				VirtualUps pvi = listview4Content.getSelectedValue();
				if (pvi == null)
					JOptionPane.showMessageDialog(VirtualizationDialog.this, getLocalizedText("selectpvi"), getLocalizedText("error"), JOptionPane.WARNING_MESSAGE);
				else {
					dlm3.addElement(pvi);
					if (pvi.IOCONFIGURATION=='3') {dlm1.addElement(pvi); dlm2.addElement(pvi);}
					dlm.removeElement(pvi);
					listview1Content.setModel(dlm1);
					listview2Content.setModel(dlm2);
					listview3Content.setModel(dlm3);
					if (listview1Content.getModel().getSize()!=0 && listview2Content.getModel().getSize()!=0)
						virtualize3Button.setEnabled(true);
				}
			}
		});
		
		// Moves the selected unit into phase 2, and a '3' unit also into phases 1 and 3. button5
		// needs phases 1 and 2, and phase 2 has just become non-empty, so only phase 1 is checked.
		button2.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				VirtualUps pvi = listview4Content.getSelectedValue();
				if (pvi == null)
					JOptionPane.showMessageDialog(VirtualizationDialog.this, getLocalizedText("selectpvi"), getLocalizedText("error"), JOptionPane.WARNING_MESSAGE);
				else {
					dlm2.addElement(pvi);
					if (pvi.IOCONFIGURATION=='3') {dlm1.addElement(pvi); dlm3.addElement(pvi);}
					dlm.removeElement(pvi);
					listview1Content.setModel(dlm1);
					listview2Content.setModel(dlm2);
					listview3Content.setModel(dlm3);
					if (listview1Content.getModel().getSize()!=0 && listview3Content.getModel().getSize()!=0)
						virtualize3Button.setEnabled(true);
					if (listview1Content.getModel().getSize()!=0)
						button5.setEnabled(true);
				}
			}
		});		
		
		// Moves the selected unit into phase 1, and a '3' unit also into phases 2 and 3. Phase 1
		// now holds a unit, so the single-phase build is always switched on here.
		button1.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				VirtualUps pvi = listview4Content.getSelectedValue();
				if (pvi == null)
					JOptionPane.showMessageDialog(VirtualizationDialog.this, getLocalizedText("selectpvi"), getLocalizedText("error"), JOptionPane.WARNING_MESSAGE);
				else {
					dlm1.addElement(pvi);
					if (pvi.IOCONFIGURATION=='3') {dlm2.addElement(pvi); dlm3.addElement(pvi);}
					dlm.removeElement(pvi);
					listview1Content.setModel(dlm1);
					listview2Content.setModel(dlm2);
					listview3Content.setModel(dlm3);
					if (listview2Content.getModel().getSize()!=0 && listview3Content.getModel().getSize()!=0)
						virtualize3Button.setEnabled(true);	
					if (listview2Content.getModel().getSize()!=0)
						button5.setEnabled(true);	
					button3.setEnabled(true);
				}
			}
        });
       
		// Only units whose first TESTNUMBER element differs from 0x20 are offered. The others
		// never appear in any list.
		for (VirtualUps p:pvi) {
			if(p.TESTNUMBER[0]!=0x20) dlm.addElement(p);		
		}
		listview4Content.setModel(dlm);
		
        // The log shows 7 rows by 60 columns as its preferred size.
        logArea = new JTextArea(7, 60);

        // A new viewport replaces the one that layoutComponents pointed at scrollpane1Content, so
        // the scroll pane shows the log area instead of that panel.
        JViewport v= new JViewport();
        v.setView(logArea);
        scrollpane1.setViewport(v);

        // Overrides the localized title set at the start of the constructor.
        setTitle(SunVision.appName + " " + SunVision.appVersion);
    }
    
    /**
     * Maps each unit to its toString text, keeping order and length. A null array returns null,
     * and a null element would throw NullPointerException.
     */
    public String[] toLabelPVI(VirtualUps[] u) {
    	if (u==null) return null;
    	String [] s = new String[u.length];
    	for (int i=0;i<u.length;i++) {
    		s[i]=u[i].toString();
    	}
    	return s;
    }
    
    /**
     * Appends the text exactly as given and adds no separator between entries.
     */
    public void printPVI(String s) {
    	logArea.append(s);
    }
    
    /**
     * Packs to the preferred size, then grows each side to at least windowSize. For example, a
     * packed 500x700 with windowSize 620x637 becomes 620x700. The dialog is then centred on the
     * screen before the superclass shows it.
     */
    public void show() {
        pack();
        setSize(new Dimension(
        	Math.max(getWidth(),windowSize.width),
        	Math.max(getHeight(),windowSize.height)));
        setLocationRelativeTo(null);
    	super.show();
    }
    
    /**
     * Looks the key up in the i18n/sunvision bundle on every call. Any failure, such as a missing
     * bundle or key, returns the key itself, so a missing "error" entry displays the word error.
     */
    private String getLocalizedText(String text) {
        try {
			return ResourceBundle.getBundle("i18n/sunvision").getString(text);
		} catch (Exception e) {
			return text;
		}
    }
    
    /**
     * Only constructs the widgets. Each JList is created before the scroll pane that wraps it, so
     * every listviewN pane views its listviewNContent list.
     */
    private void createComponents() {
		panel1 = new JPanel();
		listview4Content = new JList<VirtualUps>();
		listview4 = new JScrollPane(listview4Content);
		panel4 = new JPanel();
		panel14 = new JPanel();
		panel16 = new JPanel();
		button1 = new JButton();
		button6 = new JButton();
		panel11 = new JPanel();
		panel15 = new JPanel();
		panel18 = new JPanel();
		button2 = new JButton();
		button7 = new JButton();
		panel19 = new JPanel();
		panel13 = new JPanel();
		panel20 = new JPanel();
		button4 = new JButton();
		button8 = new JButton();
		panel21 = new JPanel();
		listview1Content = new JList<VirtualUps>();
		listview1 = new JScrollPane(listview1Content);
		listview2Content = new JList<VirtualUps>();
		listview2 = new JScrollPane(listview2Content);
		listview3Content = new JList<VirtualUps>();
		listview3 = new JScrollPane(listview3Content);
		panel8 = new JPanel();
		label1 = new JLabel();
		textfield1= new JTextField("");
		panel7 = new JPanel();
		panel9 = new JPanel();
		button3 = new JButton();
		panel3 = new JPanel();
		button5 = new JButton();
		panel6 = new JPanel();
		virtualize3Button = new JButton();
		panel10 = new JPanel();
		scrollpane1Content = new JPanel();
		scrollpane1 = new JScrollPane();
		panel2 = new JPanel();
		panel5 = new JPanel();
		okButton = new JButton();
	}

	/**
	 * The panels given a zero preferred size are spacers. In layoutComponents they get weightx
	 * 1.0, so they take the spare width and the buttons between them stay at their own size,
	 * centred.
	 */
	private void initComponents() {
		panel1.setLayout(new GridBagLayout());
		panel4.setLayout(new GridBagLayout());
		panel14.setLayout(new GridBagLayout());
		panel16.setPreferredSize(new Dimension(0, 0));
		button1.setText(getLocalizedText(""));
		button6.setText(getLocalizedText(""));
		panel11.setPreferredSize(new Dimension(0, 0));
		panel15.setLayout(new GridBagLayout());
		panel18.setPreferredSize(new Dimension(0, 0));
		button2.setText(getLocalizedText(""));
		button7.setText(getLocalizedText(""));
		panel19.setPreferredSize(new Dimension(0, 0));
		panel13.setLayout(new GridBagLayout());
		panel20.setPreferredSize(new Dimension(0, 0));
		button4.setText(getLocalizedText(""));
		button8.setText(getLocalizedText(""));
		panel21.setPreferredSize(new Dimension(0, 0));
		panel8.setLayout(new GridBagLayout());
		label1.setText(getLocalizedText("name"));
		panel7.setLayout(new GridBagLayout());
		panel9.setPreferredSize(new Dimension(0, 0));
		button3.setText(getLocalizedText("virtualize1"));
		panel3.setPreferredSize(new Dimension(0, 0));
		button5.setText(getLocalizedText("virtualize2"));
		panel6.setPreferredSize(new Dimension(0, 0));
		virtualize3Button.setText(getLocalizedText("virtualize3"));
		panel10.setPreferredSize(new Dimension(0, 0));
		scrollpane1Content.setLayout(new GridBagLayout());
		panel2.setLayout(new GridBagLayout());
		panel5.setPreferredSize(new Dimension(0, 0));
		okButton.setText(getLocalizedText("saveexit"));
	}

	/**
	 * panel1 is one column with six rows: unassigned list, phase area, name row, build buttons,
	 * log and save row. Only the lists and the log have weighty 1.0, so only they share extra
	 * height. panel4 puts each arrow pair above its phase list in three columns.
	 */
	private void layoutComponents() {
		panel1.add(listview4, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(2,2,2,2), 0, 0));
		panel1.add(panel4, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(0,0,0,0), 0, 0));
		panel1.add(panel8, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(0,0,0,0), 0, 0));
		panel1.add(panel7, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(0,0,0,0), 0, 0));
		panel1.add(scrollpane1, new GridBagConstraints(0, 4, 1, 1, 1.0, 1.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(2,2,2,2), 0, 0));
		panel1.add(panel2, new GridBagConstraints(0, 5, 1, 1, 1.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(0,0,0,0), 0, 0));
		panel4.add(panel14, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(0,0,0,0), 0, 0));
		panel4.add(panel15, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(0,0,0,0), 0, 0));
		panel4.add(panel13, new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(0,0,0,0), 0, 0));
		panel4.add(listview1, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(2,2,2,2), 0, 0));
		panel4.add(listview2, new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(2,2,2,2), 0, 0));
		panel4.add(listview3, new GridBagConstraints(2, 1, 1, 1, 1.0, 1.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(2,2,2,2), 0, 0));
		panel14.add(panel16, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(0,0,0,0), 0, 0));
		panel14.add(button1, new GridBagConstraints(1, 0, 1, 1, 0.0, 1.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(2,2,2,2), 0, 0));
		panel14.add(button6, new GridBagConstraints(2, 0, 1, 1, 0.0, 1.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(2,2,2,2), 0, 0));
		panel14.add(panel11, new GridBagConstraints(3, 0, 1, 1, 1.0, 1.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(0,0,0,0), 0, 0));
		panel15.add(panel18, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(0,0,0,0), 0, 0));
		panel15.add(button2, new GridBagConstraints(1, 0, 1, 1, 0.0, 1.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(2,2,2,2), 0, 0));
		panel15.add(button7, new GridBagConstraints(2, 0, 1, 1, 0.0, 1.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(2,2,2,2), 0, 0));
		panel15.add(panel19, new GridBagConstraints(3, 0, 1, 1, 1.0, 1.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(0,0,0,0), 0, 0));
		panel13.add(panel20, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(0,0,0,0), 0, 0));
		panel13.add(button4, new GridBagConstraints(1, 0, 1, 1, 0.0, 1.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(2,2,2,2), 0, 0));
		panel13.add(button8, new GridBagConstraints(2, 0, 1, 1, 0.0, 1.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(2,2,2,2), 0, 0));
		panel13.add(panel21, new GridBagConstraints(3, 0, 1, 1, 1.0, 1.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(0,0,0,0), 0, 0));
		panel8.add(label1, new GridBagConstraints(0, 0, 1, 1, 0.0, 1.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(2,2,2,2), 0, 0));
		panel8.add(textfield1, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0,
			GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, translateMargins(2,2,2,2), 0, 0));
		panel7.add(panel9, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(0,0,0,0), 0, 0));
		panel7.add(button3, new GridBagConstraints(1, 0, 1, 1, 0.0, 1.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(2,2,2,2), 0, 0));
		panel7.add(panel3, new GridBagConstraints(2, 0, 1, 1, 1.0, 1.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(0,0,0,0), 0, 0));
		panel7.add(button5, new GridBagConstraints(3, 0, 1, 1, 0.0, 1.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(2,2,2,2), 0, 0));
		panel7.add(panel6, new GridBagConstraints(4, 0, 1, 1, 1.0, 1.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(0,0,0,0), 0, 0));
		panel7.add(virtualize3Button, new GridBagConstraints(5, 0, 1, 1, 0.0, 1.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(2,2,2,2), 0, 0));
		panel7.add(panel10, new GridBagConstraints(6, 0, 1, 1, 1.0, 1.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(0,0,0,0), 0, 0));
		// This view is later replaced by the log viewport the constructor installs.
		scrollpane1.setViewportView(scrollpane1Content);
		panel2.add(panel5, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(0,0,0,0), 0, 0));
		panel2.add(okButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 1.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(2,2,2,2), 0, 0));
	}

	/**
	 * Order matters: calculateWindowSize and translateMargins, the latter called from
	 * layoutComponents, both read screenSize and pixelAspectRatio. initComponents and
	 * layoutComponents need the widgets that createComponents makes.
	 */
	private void initialize() {
		titleText = getLocalizedText("Title");
		calculateScreenSize();
		calculateWindowSize();
		createComponents();
		initComponents();
		layoutComponents();
	}
	
	/**
	 * Width in pixels of the widest 4:3 area that fits the screen. It is the base for all margins
	 * and for the window size.
	 */
	private int screenSize;
	/**
	 * Multiplies vertical sizes and divides horizontal ones.
	 */
	private double pixelAspectRatio;
	
    /**
     * For example, 1920x1080 gives min(1440, 1920) = 1440 with ratio 1. At 1280x1024, min(1365,
     * 1280) = 1280 and the ratio switches to 1.0666666666666667, the only case where it differs
     * from 1.
     */
    private void calculateScreenSize() {
		Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();
		screenSize = Math.min(screenDim.height*4/3, screenDim.width);
		pixelAspectRatio = 1.;
		if (screenDim.height == 1024 && screenDim.width == 1280)
			pixelAspectRatio = 1.0666666666666667;
    }

    /**
     * The +500 rounds to the nearest pixel before the integer division, and the ratio is applied
     * after it. For example, screenSize 1280 with a margin of 2 gives (2560+500)/1000 = 3. With
     * the 1.0667 ratio that becomes 3 pixels at top and bottom, and 2 at left and right because
     * 3/1.0667 is 2.81, truncated to 2.
     */
    private Insets translateMargins(int top, int left, int bottom, int right) {
        // translate margins from thousandths of the screen size to pixels
    	int topPixels = (int)((screenSize*top+500)/1000*pixelAspectRatio);
    	int bottomPixels = (int)((screenSize*bottom+500)/1000*pixelAspectRatio);
    	int leftPixels = (int)((screenSize*left+500)/1000/pixelAspectRatio);
    	int rightPixels = (int)((screenSize*right+500)/1000/pixelAspectRatio);
    	return new Insets(topPixels, leftPixels, bottomPixels, rightPixels);
    }
    
    /**
     * Used only in calculateWindowSize, with SCREEN_AREA_RATIO below. With a pixel ratio of 1, the
     * window's width-to-height ratio equals this value.
     */
    private static final double ASPECT_RATIO = 0.9725490196078431;
    /**
     * With a pixel ratio of 1, the window's width times height equals this value times screenSize
     * squared.
     */
    private static final double SCREEN_AREA_RATIO = 0.1906105324074074;
    /**
     * The minimum size that show enforces after packing.
     */
    private Dimension windowSize;
    
    /**
     * For example, with screenSize 1440 and ratio 1, the width is 1440 times about 0.4306, roughly
     * 620, and the height is 1440 times about 0.4427, which truncates to 637.
     */
    private void calculateWindowSize() {
        int width = (int)(screenSize*Math.sqrt(SCREEN_AREA_RATIO*ASPECT_RATIO)/pixelAspectRatio);
        int height = (int)(screenSize*Math.sqrt(SCREEN_AREA_RATIO/ASPECT_RATIO)*pixelAspectRatio);
        windowSize = new Dimension(width, height);
    }

    @SuppressWarnings("unused")
	private static class CustomSeparator extends JComponent {
    	public CustomSeparator(int orientation) {
    		setLayout(new GridBagLayout());
    		int o = orientation==SwingConstants.HORIZONTAL ? GridBagConstraints.HORIZONTAL : GridBagConstraints.VERTICAL;
    		add(new JSeparator(orientation),
    				new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, o, new Insets(0, 0, 0, 0), 0, 0));
    	}
    }

    private String titleText;
    /**
     * Each listviewN field is the scroll pane and listviewNContent is the JList inside it. Lists 1
     * to 3 are phases 1 to 3, and list 4 holds the unassigned units.
     */
    private JScrollPane listview4;
    private JList<VirtualUps> listview4Content;
    private JPanel panel4;
    private JPanel panel14;
    private JPanel panel16;
    private JButton button1;
    private JButton button6;
    private JPanel panel11;
    private JPanel panel15;
    private JPanel panel18;
    private JButton button2;
    private JButton button7;
    private JPanel panel19;
    private JPanel panel13;
    private JPanel panel20;
    private JButton button4;
    private JButton button8;
    private JPanel panel21;
    private JScrollPane listview1;
    private JList<VirtualUps> listview1Content;
    private JScrollPane listview2;
    private JList<VirtualUps> listview2Content;
    private JScrollPane listview3;
    private JList<VirtualUps> listview3Content;
    private JPanel panel8;
    private JLabel label1;
    /**
     * The entry name. Each build requires it to be non-empty and clears it on success.
     */
    private JTextField textfield1;
    private JPanel panel7;
    private JPanel panel9;
    private JButton button3;
    private JPanel panel3;
    private JButton button5;
    private JPanel panel6;
    private JButton virtualize3Button;
    private JPanel panel10;
    private JPanel scrollpane1Content;
    private JScrollPane scrollpane1;
    private JPanel panel2;
    private JPanel panel5;
    private JButton okButton;
    private JPanel panel1;
}
