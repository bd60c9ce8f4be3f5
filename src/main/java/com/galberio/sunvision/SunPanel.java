/*
 * Builds a Swing panel that shows live readings from one VirtualUps or VirtualizedPVI. On the left
 * is a tree of grid and PV values with an alarm list below it, and on the right are the SunNominal
 * and SunBlockScheme widgets. The constructor first creates and lays out the components, then
 * creates the inner TreeViewController, which needs the tree and its scroll pane to exist already.
 * setRoot or registerListener binds a data source by passing the same object to both widgets and
 * the controller. Each setValue call then pushes the value to the widgets and has the controller
 * rewrite the tree labels and recompute the alarm list.
 */
package com.galberio.sunvision;

import com.galberio.CommInterface;
import com.galberio.data.VirtualUps;
import com.galberio.data.VirtualizedPVI;
import com.galberio.nsio.ProtocolListener;
import com.galberio.sunvision.guifx.PVITreeCellRenderer;
import com.galberio.sunvision.guifx.PVITreeNode;
import com.galberio.sunvision.guifx.StateList;
import com.galberio.sunvision.guifx.StateListCellRenderer;
import com.galberio.sunvision.guifx.SunBlockScheme;
import com.galberio.sunvision.guifx.SunNominal;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.util.ResourceBundle;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;

public class SunPanel extends JPanel{
	TreeViewController tvc;
	/**
	 * Shared between the JList and StateList.checkAlarms, which refills it on every dataChanged
	 * call.
	 */
	DefaultListModel listModel;
	private JScrollPane treeview1;
	private JTree treeview1Content;
	public JScrollPane listview1;
	private JList listview1Content;
	private SunNominal widget1;
	private SunBlockScheme sunPane;
	
	private JPanel panel1;
	private JPanel panel2;
	private JPanel panel3;
	
	
	/**
	 * Used only by calculateWindowSize: the computed window's width-to-height ratio is
	 * ASPECT_RATIO divided by pixelAspectRatio squared, and its area is SCREEN_AREA_RATIO times
	 * screenSize squared.
	 */
	private static final double ASPECT_RATIO = 1.271144278606965;
	private static final double SCREEN_AREA_RATIO = 0.15478967737268517;
	private String titleText;
	/**
	 * Width in pixels of the largest 4:3 box that fits the screen; set by calculateScreenSize and
	 * scaled by translateMargins and calculateWindowSize.
	 */
	private int screenSize;
	private double pixelAspectRatio;
	private Dimension windowSize;
	
	
	public SunPanel(){

		// Must run first: it creates panel1 and the tree, list and widgets that the following
		// lines and the TreeViewController constructor use.
		this.initialize();
		this.setLayout(new BorderLayout());
		this.add(panel1, BorderLayout.CENTER);		

		// Setup the presenter(s):
	    tvc = new TreeViewController();
	    
	    listModel = new DefaultListModel();
	    listview1Content.setModel(listModel);

		// Setup tree view cell renderer:
		treeview1Content.setCellRenderer(new PVITreeCellRenderer());
		listview1Content.setCellRenderer(new StateListCellRenderer());
		
		// Set after the controller is built, so these sizes override the size the controller
		// restored.
		treeview1.setPreferredSize(new Dimension(180, 380));
		listview1.setPreferredSize(new Dimension(180, 40));
		sunPane.setPreferredSize(new Dimension(100, 100));
	}
	
	/**
	 * Binds a single unit; the controller drops any VirtualizedPVI it held, so dataChanged reads
	 * this unit's fields.
	 */
	public void setRoot(VirtualUps vu){
		sunPane.setVirtualUps(vu);
		widget1.setVirtualUps(vu);
		
		tvc.setVirtualUps(vu);
	}

	/**
	 * Same as the VirtualUps overload but for a group; the controller clears its VirtualUps, so
	 * dataChanged takes the group branch and merges alarm bits over all units.
	 */
	public void setRoot(VirtualizedPVI vi){
		sunPane.setVirtualUps(vi);
		widget1.setVirtualUps(vi);
		
        tvc.setVirtualUps(vi);
	}

	/**
	 * Called from the animation cycle; forwards the value to the widgets
	 * and refreshes the tree view data.
	 * @param value
	 */
	public void setValue(int value){
		sunPane.setValue(value);
       widget1.setValue(value);
       widget1.repaint();
       // Rebuilds every tree label and the alarm list on each call, after the widgets have
       // received the value.
       tvc.dataChanged();
	}
	
	public void registerListener(CommInterface commInterface){
		// With no units reported, each view gets its own fresh VirtualUps rather than a shared
		// one; otherwise all three share the first entry and any later entries are not shown.
		if(commInterface.getVirtualUps().length == 0){
			sunPane.setVirtualUps(new VirtualUps());
			widget1.setVirtualUps(new VirtualUps());
			tvc.setVirtualUps(new VirtualUps());			
		}else{
			sunPane.setVirtualUps(commInterface.getVirtualUps()[0]);
			widget1.setVirtualUps(commInterface.getVirtualUps()[0]);
			tvc.setVirtualUps(commInterface.getVirtualUps()[0]);
		}
		sunPane.registerListener(commInterface);
		widget1.registerListener(commInterface);
		tvc.registerListener(commInterface);
	}
	
    /** 
     * Helper method that will attempt to get a localized string from a ResourceBundle
     * in case the specified key is not found returns the key itself.
     * @param key
     * @returns The localized String or the specified key.
     */
    private String getLocalizedText(String key){
    	// Starts as the key, so when a missing bundle or key makes ResourceBundle throw, the key
    	// itself is shown; the bundle is looked up again on every call.
    	String text = key;
        try {
            ResourceBundle labels = ResourceBundle.getBundle("i18n/sunvision");
            text = labels.getString(key);
        } catch (Exception e) {
        }
        return text;
    }
    
	/**
	 * Presenter that keeps the tree view nodes up to date with the data of the
	 * current VirtualUps or VirtualizedPVI and refreshes the state list.
	 */
    class TreeViewController implements ProtocolListener{
    	/**
    	 * After either setVirtualUps, at most one of vu and vi is non-null; dataChanged checks vu
    	 * first.
    	 */
    	VirtualUps vu;
    	VirtualizedPVI vi;
    	
    	TreeModel model;
    	
    	/**
    	 * Nodes are created once in the constructor and kept; dataChanged only replaces their user
    	 * objects.
    	 */
    	PVITreeNode root;
    	PVITreeNode gridf;
    	PVITreeNode pv1volt;
    	PVITreeNode pv2volt;
    	PVITreeNode pv3volt;
    	PVITreeNode pv1curr;
    	PVITreeNode pv2curr;
    	PVITreeNode pv3curr;
    	
    	PVITreeNode phaseR;
    	PVITreeNode rcurrtogrid;
    	PVITreeNode rgridvoltage;
    	PVITreeNode rpowertogrid;
    	PVITreeNode rgridimpedance;
    	PVITreeNode phaseS;
    	PVITreeNode scurrtogrid;
    	PVITreeNode sgridvoltage;
    	PVITreeNode spowertogrid;
    	PVITreeNode sgridimpedance;
    	PVITreeNode phaseT;
    	PVITreeNode tcurrtogrid;
    	PVITreeNode tgridvoltage;
    	PVITreeNode tpowertogrid;
    	PVITreeNode tgridimpedance;

    	/**
    	 * Builds the fixed tree once. It reads treeview1 and treeview1Content of the enclosing
    	 * panel, so the panel must have run initialize before creating it.
    	 */
    	TreeViewController(){
    		super();
    		
    		// Store the preferred size so it can be restored after the model is set
    		Dimension d = treeview1.getPreferredSize();
    	
			root = new PVITreeNode(getLocalizedText("PVIData"));
			
			model = new DefaultTreeModel(root);
			
			// Nodes are inserted at index 0, so they end up in reverse order
	        root.insert(phaseT = new PVITreeNode(getLocalizedText("PhaseT")), 0);
				phaseT.insert(tgridimpedance = new PVITreeNode(""), 0);
				phaseT.insert(tpowertogrid = new PVITreeNode(""), 0);
				phaseT.insert(tgridvoltage = new PVITreeNode(""), 0);
				phaseT.insert(tcurrtogrid = new PVITreeNode(""), 0);
			root.insert(phaseS = new PVITreeNode(getLocalizedText("PhaseS")), 0);
				phaseS.insert(sgridimpedance = new PVITreeNode(""), 0);
				phaseS.insert(spowertogrid = new PVITreeNode(""), 0);
				phaseS.insert(sgridvoltage = new PVITreeNode(""), 0);
				phaseS.insert(scurrtogrid = new PVITreeNode(""), 0);
			root.insert(phaseR = new PVITreeNode(getLocalizedText("PhaseR")), 0);
				phaseR.insert(rgridimpedance = new PVITreeNode(""), 0);
				phaseR.insert(rpowertogrid = new PVITreeNode(""), 0);
				phaseR.insert(rgridvoltage = new PVITreeNode(""), 0);
				phaseR.insert(rcurrtogrid = new PVITreeNode(""), 0);
        	// Leaf rows start empty and get their text on the first dataChanged. After the reverse
        	// inserts, the root's children run pv1volt, pv2volt, pv3volt, pv1curr, pv2curr,
        	// pv3curr, gridf, phaseR, phaseS, phaseT.
        	root.insert(gridf = new PVITreeNode(""), 0);
        	root.insert(pv3curr = new PVITreeNode(""), 0);
        	root.insert(pv2curr = new PVITreeNode(""), 0);
        	root.insert(pv1curr = new PVITreeNode(""), 0);
        	root.insert(pv3volt = new PVITreeNode(""), 0);
        	root.insert(pv2volt = new PVITreeNode(""), 0);
        	root.insert(pv1volt = new PVITreeNode(""), 0);
			
			treeview1Content.setModel(model);
			// With the root on row 0 and its children on rows 1 to 10, rows 10, 9 and 8 are
			// phaseT, phaseS and phaseR; expanding from the bottom up keeps these numbers valid,
			// because opening a row only moves the rows below it.
			treeview1Content.expandRow(10);
	        treeview1Content.expandRow(9);
	        treeview1Content.expandRow(8);
	        
	        
	        // Restores the size saved before setModel, so installing the model does not change the
	        // scroll pane's preferred size.
	        treeview1.setPreferredSize(d);
    	}
    	
    	public void setVirtualUps(VirtualUps vu){
    		this.vu = vu;
    		vi = null;
    	}
    	
    	public void setVirtualUps(VirtualizedPVI vi){
    		this.vi = vi;
    		vu = null;
    	}
    	
    	public void registerListener(CommInterface commInterface){
    		// Adds only this controller; the panel's registerListener registers the widgets
    		// separately.
    		commInterface.addProtocolListener(this);
    	}
    	    	
    	public void dataChanged(){
    		if(vu != null){
    		
    			// 0xffff marks a missing reading and blanks the row; otherwise frequency is in
    			// hundredths of a hertz, so 5000 shows as 50.0Hz.
    			if(vu.INPUTFREQUENCY == 0xffff)
    				gridf.setUserObject("");
    			else
    				gridf.setUserObject(getLocalizedText("GridFrequency")+" "+vu.INPUTFREQUENCY/100.0f+"Hz");
    			
    			// Voltages, currents and impedances are in tenths, so 2301 reads 230.1V; this row
    			// and the phase R current, voltage and power rows are written without the 0xffff
    			// check.
    			pv1volt.setUserObject(getLocalizedText("PV1Volt")+" "+vu.OUTPUTVOLTAGE/10.0f+"V");
    			
    			if(vu.OUTPUTVOLTAGE2 == 0xffff)
    				pv2volt.setUserObject("");
    			else
    				pv2volt.setUserObject(getLocalizedText("PV2Volt")+" "+vu.OUTPUTVOLTAGE2/10.0f+"V");
    			
    			if(vu.OUTPUTVOLTAGE3 == 0xffff)
    				pv3volt.setUserObject("");
    			else
    				pv3volt.setUserObject(getLocalizedText("PV3Volt")+" "+vu.OUTPUTVOLTAGE3/10.0f+"V");
    			
    			if(vu.OUTPUTCURRENT == 0xffff)
    				pv1curr.setUserObject("");
    			else
    				pv1curr.setUserObject(getLocalizedText("PV1Curr")+" "+vu.OUTPUTCURRENT/10.0f+"A");
    			
    			if(vu.OUTPUTCURRENT2 == 0xffff)
    				pv2curr.setUserObject("");
    			else
    				pv2curr.setUserObject(getLocalizedText("PV2Curr")+" "+vu.OUTPUTCURRENT2/10.0f+"A");
    			
    			if(vu.OUTPUTCURRENT3 == 0xffff)
    				pv3curr.setUserObject("");
    			else
    				pv3curr.setUserObject(getLocalizedText("PV3Curr")+" "+vu.OUTPUTCURRENT3/10.0f+"A");
    			
    			rcurrtogrid.setUserObject(getLocalizedText("Currenttogrid")+" "+vu.CURRENTTOGRID/10.0f+"A");
    			rgridvoltage.setUserObject(getLocalizedText("Gridvoltage")+" "+vu.INPUTVOLTAGE/10.0f+"V");
    			// Power is shown as the raw integer in watts, with no scaling.
    			rpowertogrid.setUserObject(getLocalizedText("Powertogrid")+" "+vu.OUTPUTLOAD+"W");
    			
    			if(vu.GRIDIMPEDANCE == 0xffff)
    				rgridimpedance.setUserObject("");
    			else
    				rgridimpedance.setUserObject(getLocalizedText("Gridimpedance")+" "+vu.GRIDIMPEDANCE/10.0f+"m\u03A9");
    			
    			if(vu.CURRENTTOGRID2 == 0xffff)
    				scurrtogrid.setUserObject("");
    			else
    				scurrtogrid.setUserObject(getLocalizedText("Currenttogrid")+" "+vu.CURRENTTOGRID2/10.0f+"A");
    			
    			if(vu.INPUTVOLTAGE2 == 0xffff)
    				sgridvoltage.setUserObject("");
    			else
    				sgridvoltage.setUserObject(getLocalizedText("Gridvoltage")+" "+vu.INPUTVOLTAGE2/10.0f+"V");
    			
    			if(vu.OUTPUTLOAD2 == 0xffff)
    				spowertogrid.setUserObject("");
    			else
    				spowertogrid.setUserObject(getLocalizedText("Powertogrid")+" "+vu.OUTPUTLOAD2+"W");
    			
    			if(vu.GRIDIMPEDANCE2 == 0xffff)
    				sgridimpedance.setUserObject("");
    			else
    				sgridimpedance.setUserObject(getLocalizedText("Gridimpedance")+" "+vu.GRIDIMPEDANCE2/10.0f+"m\u03A9");
    			
    			if(vu.CURRENTTOGRID3 == 0xffff)
    				tcurrtogrid.setUserObject("");
    			else
    				tcurrtogrid.setUserObject(getLocalizedText("Currenttogrid")+" "+vu.CURRENTTOGRID3/10.0f+"A");
    			
    			if(vu.INPUTVOLTAGE3 == 0xffff)
    				tgridvoltage.setUserObject("");
    			else
    				tgridvoltage.setUserObject(getLocalizedText("Gridvoltage")+" "+vu.INPUTVOLTAGE3/10.0f+"V");
    			
    			if(vu.OUTPUTLOAD3 == 0xffff)
    				tpowertogrid.setUserObject("");
    			else
    				tpowertogrid.setUserObject(getLocalizedText("Powertogrid")+" "+vu.OUTPUTLOAD3+"W");
    			
    			if(vu.GRIDIMPEDANCE3 == 0xffff)
    				tgridimpedance.setUserObject("");
    			else
    				tgridimpedance.setUserObject(getLocalizedText("Gridimpedance")+" "+vu.GRIDIMPEDANCE3/10.0f+"m\u03A9");
    			
    		}else if(vi != null){
    			// Group branch: the six PV rows and all grid impedance rows are always blank, and
    			// the phase S and T rows are filled only when nrFasi reaches 2 and 3.
    			gridf.setUserObject(getLocalizedText("GridFrequency")+" "+vi.getValidFrequency()/100.0f+"Hz");
    			
    			// NO PVI DATA for these!!!
    			pv1volt.setUserObject("");
    			
    			// With nrFasi below 2, every phase S row is cleared, so labels left from a
    			// previously bound source do not remain.
    			if(vi.nrFasi < 2){
    				//	NO PVI DATA for these!!!
    				pv2volt.setUserObject("");
    				pv2curr.setUserObject("");
    				sgridvoltage.setUserObject("");
    				scurrtogrid.setUserObject("");
    				spowertogrid.setUserObject("");
    				sgridimpedance.setUserObject("");
    			}else{
    				// NO PVI DATA for these!!!
    				pv2volt.setUserObject("");
    				pv2curr.setUserObject("");
    				sgridvoltage.setUserObject(getLocalizedText("Gridvoltage")+" "+vi.getValidOutputVoltage2()/10.0f+"V");
    				
    				if(vi.getCurrentToGrid2() == 0xffff)
    					scurrtogrid.setUserObject("");
    				else
    					scurrtogrid.setUserObject(getLocalizedText("Currenttogrid")+" "+vi.getCurrentToGrid2()/10.0f+"A");
    				
    				spowertogrid.setUserObject(getLocalizedText("Powertogrid")+" "+vi.getLoad2()+"W");
    				sgridimpedance.setUserObject("");
    			}
    			// Same rule for phase T, which needs nrFasi of 3 or more; e.g. nrFasi 2 fills
    			// phase S and clears phase T.
    			if(vi.nrFasi < 3){
    				pv3volt.setUserObject("");
    				pv3curr.setUserObject("");
    				tgridvoltage.setUserObject("");
    				tcurrtogrid.setUserObject("");
    				tpowertogrid.setUserObject("");
    				tgridimpedance.setUserObject("");
    			}else{
    				// NO PVI DATA for these!!!
    				pv3volt.setUserObject("");
    				pv3curr.setUserObject("");
    				tgridvoltage.setUserObject(getLocalizedText("Gridvoltage")+" "+vi.getValidOutputVoltage3()/10.0f+"V");
    				
    				if(vi.getCurrentToGrid3() == 0xffff)
    					tcurrtogrid.setUserObject("");
    				else
    					tcurrtogrid.setUserObject(getLocalizedText("Currenttogrid")+" "+vi.getCurrentToGrid3()/10.0f+"A");
    				
    				tpowertogrid.setUserObject(getLocalizedText("Powertogrid")+" "+vi.getLoad3()+"W");
    				tgridimpedance.setUserObject("");
    			}
    			
    			// NO PVI DATA for these!!!
				pv1curr.setUserObject("");
				
				// Phase R is filled whatever nrFasi is, with the same 0xffff check on current.
				if(vi.getCurrentToGrid1() == 0xffff)
					rcurrtogrid.setUserObject("");
				else
					rcurrtogrid.setUserObject(getLocalizedText("Currenttogrid")+" "+vi.getCurrentToGrid1()/10.0f+"A");
				
				rgridvoltage.setUserObject(getLocalizedText("Gridvoltage")+" "+vi.getValidOutputVoltage1()/10.0f+"V");
				rpowertogrid.setUserObject(getLocalizedText("Powertogrid")+" "+vi.getLoad1()+"W");
				
				// NO PVI DATA for these!!!
				rgridimpedance.setUserObject("");
				
    		}
    		// A fresh model makes the JTree re-read every node's changed user object, but it also
    		// collapses the tree, so the three phase rows are expanded again.
    		treeview1Content.setModel(new DefaultTreeModel(root));
            treeview1Content.expandRow(10);
	        treeview1Content.expandRow(9);
	        treeview1Content.expandRow(8);
    		
    		
    		// Need to check the VirtualUps to States; a group lists the alarms of all its units.
    		VirtualUps alarmi = vu;
    		// For a group, the alarm fields B11 to B14 of every unit in phase1, phase2, phase3 and
    		// tphase are ORed into a new VirtualUps, so a bit set on any unit shows. With neither
    		// source set, alarmi stays null.
    		if(vi != null){
    			alarmi = new VirtualUps();
    			for(VirtualUps[] fase : new VirtualUps[][]{vi.phase1, vi.phase2, vi.phase3, vi.tphase})
    				for(VirtualUps u : fase){
    					alarmi.B11 |= u.B11; alarmi.B12 |= u.B12; alarmi.B13 |= u.B13; alarmi.B14 |= u.B14;
    				}
    		}
    		// Refills the shared listModel that the JList displays.
    		StateList.checkAlarms(listModel, alarmi,0);
    	}
    }
    
    
    //--- VIEW Setup  ------------------------------------------------------------------
	
    /**
     * Method to initialize the variables so that the GUI can be initialized.
     */
    private void initialize(){
    	titleText = getLocalizedText("Title");
    	
    	// Order matters: screenSize and pixelAspectRatio feed the window size and the margins
    	// computed during layout.
    	calculateScreenSize();
    	calculateWindowSize();

    	createComponents();
    	initComponents();
        layoutComponents();
    }

    /**
     * Method to create the GUI components.
     */
    private void createComponents(){
    	panel1 = new JPanel();
    	panel2 = new JPanel();
    	treeview1Content = new JTree();
    	treeview1 = new JScrollPane(treeview1Content);
    	listview1Content = new JList();
    	listview1 = new JScrollPane(listview1Content);
    	panel3 = new JPanel();
    	widget1 = new SunNominal();
    	sunPane = new SunBlockScheme();
    }

    private void initComponents(){
    	panel1.setLayout(new GridBagLayout());
    	panel2.setLayout(new GridBagLayout());
    	panel3.setLayout(new GridBagLayout());
    }

    /**
     * Method to layout the components of the GUI.
     */
    private void layoutComponents(){
    	// panel1
    	panel1.add(panel2,
    		new GridBagConstraints(0, 0, 1, 1, 0.0, 1.0,
    			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
    			translateMargins(0, 0, 0, 0), 0, 0));
    	// panel2 has weightx 0 and panel3 has weightx 1, so all extra width goes to the widgets
    	// column and the tree column keeps its preferred width.
    	panel1.add(panel3,
    		new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0,
    			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
    			translateMargins(0, 0, 0, 0), 0, 0));
    	// panel2
    	panel2.add(treeview1,
    		new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
    			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
    			translateMargins(0, 0, 0, 0), 0, 0));
    	// The tree has weighty 0 and the list 1, so the list takes all extra height below the
    	// tree.
    	panel2.add(listview1,
        	new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
        		GridBagConstraints.CENTER, GridBagConstraints.BOTH,
        		translateMargins(0, 0, 0, 0), 0, 0));
    	// panel3
    	panel3.add(widget1,
    		new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
    			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
    			translateMargins(0, 0, 0, 0), 0, 0));
    	// Likewise, sunPane takes the extra height under widget1.
    	panel3.add(sunPane,
        	new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
        		GridBagConstraints.CENTER, GridBagConstraints.BOTH,
        		translateMargins(0, 0, 0, 0), 0, 0));
    }
    
    private void calculateScreenSize(){
    	final Dimension screenDim =
    		Toolkit.getDefaultToolkit().getScreenSize();

    	// 1920x1080 gives min(1440, 1920) = 1440; 1280x1024 gives min(1365, 1280) = 1280, as the
    	// integer division truncates 1365.33.
    	screenSize =
    		Math.min(screenDim.height * 4 / 3, screenDim.width);
    	pixelAspectRatio = 1.0;
    	// Only a 1280x1024 screen gets a non-square pixel ratio: 4/3 divided by 5/4, about 1.067.
    	if (screenDim.height == 1024 &&
    		screenDim.width == 1280){
    		pixelAspectRatio = 1.333333333333333333 / 1.25;
    	}
    }

    private Insets translateMargins(
    	final int top,
    	final int left,
    	final int bottom,
    	final int right){

    	// Converts thousandths of screenSize to pixels, rounding to nearest by adding 500 before
    	// the integer division; e.g. screenSize 1440 and top 1 give (1440 + 500) / 1000 = 1.
    	// Vertical margins are multiplied and horizontal ones divided by pixelAspectRatio; every
    	// call in layoutComponents passes 0, giving zero insets.
    	final int topPixels =
    		(int)((screenSize * top + 500) / 1000 * pixelAspectRatio);
    	final int bottomPixels =
    		(int)((screenSize * bottom + 500) / 1000 * pixelAspectRatio);
    	final int leftPixels =
    		(int)((screenSize * left + 500) / 1000 / pixelAspectRatio);
    	final int rightPixels =
    		(int)((screenSize * right + 500) / 1000 / pixelAspectRatio);
    	return new Insets(topPixels, leftPixels, bottomPixels, rightPixels);
    }

    private void calculateWindowSize(){
    	// With pixelAspectRatio 1 and screenSize 1440, width is 1440 * sqrt(0.1548 * 1.2711) ≈
    	// 1440 * 0.4436 ≈ 638 and height 1440 * 0.3490 ≈ 502.
    	final int width =
    		(int)(screenSize * Math.sqrt(SCREEN_AREA_RATIO * ASPECT_RATIO)
    			/ pixelAspectRatio);
    	final int height =
    		(int)(screenSize * Math.sqrt(SCREEN_AREA_RATIO / ASPECT_RATIO)
    			* pixelAspectRatio);
    	windowSize = new Dimension(width, height);
    }

     /**
      * Wraps a JSeparator in a one-cell GridBagLayout so it stretches along its own orientation
      * only: horizontal fill for SwingConstants.HORIZONTAL, vertical fill for any other value.
      */
     private static class CustomSeparator extends JComponent{
     	public CustomSeparator(int orientation){
     		setLayout(new GridBagLayout());
     		int fill;
     		if (orientation == SwingConstants.HORIZONTAL){
     			fill = GridBagConstraints.HORIZONTAL;
     		}
     		else{
     			fill = GridBagConstraints.VERTICAL;
     		}
     		add(new JSeparator(orientation),
     			new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
     				GridBagConstraints.CENTER, fill,
     				new Insets(0, 0, 0, 0), 0, 0));
     	}
     }
}
