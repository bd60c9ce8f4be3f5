/*
 * Shows up to nineteen unit tiles and one summary tile in a five-column grid, and switches their
 * contents between the top-level view and the members of one selected group. The constructor
 * builds and lays out the tiles, stores them in panels in grid order and gives each a click
 * adapter. registerListener must be called next: it keeps the CommInterface that setRoot reads and
 * registers the tiles for protocol updates. Both fill slots from slot 0 upward through a running
 * pcount, so the first unit placed appears top-left. Margins and window size are scaled from a
 * screen size computed during initialize.
 */
package com.galberio.sunvision;

import com.galberio.CommInterface;
import com.galberio.data.VirtualUps;
import com.galberio.data.VirtualizedPVI;
import com.galberio.sunvision.guifx.PVIDetailComponent;
import com.galberio.sunvision.guifx.PVISigmaDComponent;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSeparator;

public class DetailPanel extends JPanel {
	
    /**
     * Read by PVIAdapter only at press time, so it only has to be set before a filled tile is
     * first clicked, not during construction.
     */
    SunVision app;
    
    public DetailPanel()
    {
    	// Must run first, because the widget fields stay null until createComponents inside it has
    	// run.
    	initialize();
        setLayout(new BorderLayout());
        add(panel1, "Center");
		// Slot order is grid order: widget1-5 form row 0, widget6-10 row 1, widget11-15 row 2 and
		// widget16-19 row 3, so slot 0 is top-left and slot 18 is the fourth cell of the last row.
		panels[0] = widget1;
		panels[1] = widget2;
		panels[2] = widget3;
		panels[3] = widget4;
		panels[4] = widget5;
		panels[5] = widget6;
		panels[6] = widget7;
		panels[7] = widget8;
		panels[8] = widget9;
		panels[9] = widget10;
		panels[10] = widget11;
		panels[11] = widget12;
		panels[12] = widget13;
		panels[13] = widget14;
		panels[14] = widget15;
		panels[15] = widget16;
		panels[16] = widget17;
		panels[17] = widget18;
		panels[18] = widget19;
		
		// Each adapter is bound to its own tile rather than to a unit, so a click acts on whatever
		// unit that tile shows at the moment of the press.
		widget1.addMouseListener(new PVIAdapter(widget1));
		widget2.addMouseListener(new PVIAdapter(widget2));
		widget3.addMouseListener(new PVIAdapter(widget3));
		widget4.addMouseListener(new PVIAdapter(widget4));
		widget5.addMouseListener(new PVIAdapter(widget5));
		widget6.addMouseListener(new PVIAdapter(widget6));
		widget7.addMouseListener(new PVIAdapter(widget7));
		widget8.addMouseListener(new PVIAdapter(widget8));
		widget9.addMouseListener(new PVIAdapter(widget9));
		widget10.addMouseListener(new PVIAdapter(widget10));
		widget11.addMouseListener(new PVIAdapter(widget11));
		widget12.addMouseListener(new PVIAdapter(widget12));
		widget13.addMouseListener(new PVIAdapter(widget13));
		widget14.addMouseListener(new PVIAdapter(widget14));
		widget15.addMouseListener(new PVIAdapter(widget15));
		widget16.addMouseListener(new PVIAdapter(widget16));
		widget17.addMouseListener(new PVIAdapter(widget17));
		widget18.addMouseListener(new PVIAdapter(widget18));
		widget19.addMouseListener(new PVIAdapter(widget19));
    }

    /**
     * Set only by registerListener; setRoot dereferences it without a null check, so calling
     * setRoot before registerListener throws a NullPointerException.
     */
    CommInterface commInterface;
    
    public void registerListener(CommInterface commInterface)
    {
    	// Next free slot; it advances only when a unit is placed, so skipped units leave no gaps
    	// between tiles.
    	int pcount = 0;
    	
    	this.commInterface = commInterface;
		// i is both the slot index and the unit index, so only units 0 to 18 are considered for
		// tiles here.
		for (int i = 0; i < panels.length; i++) {
			// Example: if units 0 and 2 pass both checks but unit 1 fails, unit 0 goes to slot 0
			// and unit 2 to slot 1.
			if (commInterface.isValid(i) && GridPanel.notInsideGroup(commInterface, i))
			{
				panels[pcount].setVirtualUps(commInterface.getVirtualUps()[i]);
				pcount++;
			}
			// Registration uses slot i, not pcount, so all nineteen tiles receive protocol updates
			// whether or not a unit was placed in them.
			commInterface.addProtocolListener(panels[i]);
		}
		
	    int j = 0;
		// Groups take the slots after the ungrouped units. The loop stops when either the groups
		// or the slots run out; with 17 ungrouped units, only the first two groups get tiles.
		for (; j < commInterface.getVirtualPVI().length && pcount < panels.length; pcount++, j++)
		{
			panels[pcount].setVirtualUps(commInterface.getVirtualPVI()[j]);
			commInterface.addProtocolListener(panels[pcount]);
		}
		// The summary tile gets the whole unit array, including grouped and invalid units, not
		// just the ones shown in tiles.
		widgetSigma.setVirtualUps(commInterface.getVirtualUps());
		commInterface.addProtocolListener(widgetSigma);
    }
    
    /**
     * A null argument rebuilds the top-level view as registerListener does; otherwise the tiles
     * show the units of v phase by phase. Every slot left unfilled is set to null, so tiles from
     * the previous view are cleared.
     */
    public void setRoot(VirtualizedPVI v)
    {
    	int pcount = 0;
    	
    	if (v == null) {
    		// no root: show the ungrouped units followed by the groups
    		for (int i = 0; i < panels.length; i++) {
    			if (commInterface.isValid(i) && GridPanel.notInsideGroup(commInterface, i))
    			{
    				panels[pcount].setVirtualUps(commInterface.getVirtualUps()[i]);
    				pcount++;
    			}
    		}
    		
    		int j = 0;
    		for (; j < commInterface.getVirtualPVI().length && pcount < panels.length; pcount++, j++)
    		{
    			panels[pcount].setVirtualUps(commInterface.getVirtualPVI()[j]);
    		}
		    // Clearing is needed here because a previous group view may have used more slots than
		    // the top-level view now fills.
		    for (; pcount < panels.length; pcount++)
		    {
	    		panels[pcount].setVirtualUps((VirtualUps)null);
		    }
			widgetSigma.setVirtualUps(commInterface.getVirtualUps());		    
    	} else {
    		// show the units of every phase of the selected group
    		Vector<VirtualUps> vu = new Vector<VirtualUps>();
    	  
        	// Phases run in the order phase1, phase2, phase3, tphase, and tiles follow that order.
        	// Example: phase1 {A, B} and phase2 {C}, all found in the unit array, put A, B and C
        	// in slots 0-2, clear slots 3-18 and send all three to the summary tile.
        	for (int i = 0; i < v.phase1.length; i++)
        	{
        		VirtualUps u = v.phase1[i];
        		// Every member is collected for the summary tile, including members that get no
        		// tile below.
        		vu.add(u);
        		// Bounding by both MAX_BUS and the array length keeps j inside the array when it
        		// holds fewer than MAX_BUS units.
        		for (int j = 0; j < CommInterface.MAX_BUS && j < commInterface.getVirtualUps().length;j++)
        		{
	        			// Membership is tested by identity (==), and one tile is assigned per
	        			// matching entry. The pcount check stops members past slot 18 from
	        			// overflowing the array.
	        			if (u == commInterface.getVirtualUps()[j] && pcount < panels.length)
	        			{
	        				panels[pcount].setVirtualUps(v.phase1[i]);
	        				pcount++;
        			}
        		}
        	}
        	for (int i = 0; i < v.phase2.length; i++)
        	{
        		VirtualUps u = v.phase2[i];
        		vu.add(u);
        		for (int j = 0; j < CommInterface.MAX_BUS && j < commInterface.getVirtualUps().length;j++)
        		{
	        			if (u == commInterface.getVirtualUps()[j] && pcount < panels.length)
	        			{
	        				panels[pcount].setVirtualUps(v.phase2[i]);
	        				pcount++;
        			}
        		}
        	}
        	for (int i = 0; i < v.phase3.length; i++)
        	{
        		VirtualUps u = v.phase3[i];
        		vu.add(u);
        		for (int j = 0; j < CommInterface.MAX_BUS && j < commInterface.getVirtualUps().length;j++)
        		{
	        			if (u == commInterface.getVirtualUps()[j] && pcount < panels.length)
	        			{
	        				panels[pcount].setVirtualUps(v.phase3[i]);
	        				pcount++;
        			}
        		}
        	}
        	for (int i = 0; i < v.tphase.length; i++)
        	{
        		VirtualUps u = v.tphase[i];
        		vu.add(u);
        		for (int j = 0; j < CommInterface.MAX_BUS && j < commInterface.getVirtualUps().length;j++)
        		{
	        			if (u == commInterface.getVirtualUps()[j] && pcount < panels.length)
	        			{
	        				panels[pcount].setVirtualUps(v.tphase[i]);
	        				pcount++;
        			}
        		}
        	}
        	
        	// Clears the slots the group did not use, so tiles from the previous view go blank.
        	for (; pcount < panels.length; pcount++)
    		{
        		panels[pcount].setVirtualUps((VirtualUps)null);
    		}
        	// The summary tile takes an array, as in the null branch, so the collected Vector is
        	// copied into one in the same member order.
        	VirtualUps [] vv = new VirtualUps[vu.size()];
        	for (int i = 0; i < vv.length; i++)
        	{
        		vv[i] = vu.elementAt(i); 
        	}
			widgetSigma.setVirtualUps(vv);
    	}
    }

	/**
	 * Turns a press on a detail tile into a change of root for the whole application, using the
	 * unit that tile currently holds.
	 */
	class PVIAdapter extends MouseAdapter
	{
		PVIDetailComponent d;
		PVIAdapter(PVIDetailComponent d)
		{
			this.d = d;
		}
		/**
		 * Empty panels ignore clicks. app must be assigned before the first click on a filled
		 * panel.
		 */
		public void mousePressed(MouseEvent e) {
			// vi is read at the time of the press, so the click follows the tile's current
			// contents after each setRoot.
			if (d.vi != null)
			app.setRoot(d.vi);
		}
	};

   //****************************Private Declarations*****************************

    private PVIDetailComponent[] panels = new PVIDetailComponent[19];
	/**
	 * Kept as separate fields so that createComponents and layoutComponents can place each tile in
	 * its own grid cell; panels holds the same objects in slot order.
	 */
	private PVIDetailComponent widget1;
	private PVIDetailComponent widget2;
	private PVIDetailComponent widget3;
	private PVIDetailComponent widget4;
	private PVIDetailComponent widget5;
	private PVIDetailComponent widget6;
	private PVIDetailComponent widget7;
	private PVIDetailComponent widget8;
	private PVIDetailComponent widget9;
	private PVIDetailComponent widget10;
	private PVIDetailComponent widget11;
	private PVIDetailComponent widget12;
	private PVIDetailComponent widget13;
	private PVIDetailComponent widget14;
	private PVIDetailComponent widget15;
	private PVIDetailComponent widget16;
	private PVIDetailComponent widget17;
	private PVIDetailComponent widget18;
	private PVIDetailComponent widget19;
	private PVISigmaDComponent widgetSigma;
	private JPanel panel1;

    /**
     * Used only by calculateWindowSize, which turns the area share into a width and height in this
     * proportion.
     */
    private static final double ASPECT_RATIO = 4.0 / 3.0;
    private static final double SCREEN_AREA_RATIO = 0.1;  // window is 10% of screen area

    /**
     * Set from getLocalizedText, which returns its argument, so the value is always "Title".
     */
    private String titleText;

    /**
     * Width in pixels of the largest 4:3 area that fits on the screen; margins and window size are
     * scaled from it.
     */
    private int screenSize;
    /**
     * Multiplies vertical sizes and divides horizontal ones, to correct for non-square pixels on a
     * 1280x1024 screen.
     */
    private double pixelAspectRatio;
    private Dimension windowSize;

    //****************************Private Methods**********************************

    private void initialize() {
        titleText = getLocalizedText("Title");

        // Screen size and pixel aspect must be known before calculateWindowSize and before
        // layoutComponents calls translateMargins, since both read them.
        calculateScreenSize();
        calculateWindowSize();

        createComponents();
        // The GridBagLayout must be installed before layoutComponents adds the tiles; the default
        // FlowLayout of a JPanel would ignore the GridBagConstraints.
        initComponents();
        layoutComponents();
    }

    private void createComponents() {
        panel1 = new JPanel();
        widget1 = new PVIDetailComponent();
        widget2 = new PVIDetailComponent();
        widget3 = new PVIDetailComponent();
        widget4 = new PVIDetailComponent();
        widget5 = new PVIDetailComponent();
        widget6 = new PVIDetailComponent();
        widget7 = new PVIDetailComponent();
        widget8 = new PVIDetailComponent();
        widget9 = new PVIDetailComponent();
        widget10 = new PVIDetailComponent();
        widget11 = new PVIDetailComponent();
        widget12 = new PVIDetailComponent();
        widget13 = new PVIDetailComponent();
        widget14 = new PVIDetailComponent();
        widget15 = new PVIDetailComponent();
        widget16 = new PVIDetailComponent();
        widget17 = new PVIDetailComponent();
        widget18 = new PVIDetailComponent();
        widget19 = new PVIDetailComponent();
        widgetSigma = new PVISigmaDComponent();

    }

    private void initComponents() {

        panel1.setLayout(new GridBagLayout());

    }

    private void layoutComponents() {

        // Every cell has weight 1.0 and fill BOTH, so all twenty tiles share the panel's space
        // equally and stretch with it.
        panel1.add(
                widget1,
                new GridBagConstraints(
                        0, 0, 1, 1,
                        1.0, 1.0,
                        GridBagConstraints.CENTER,
                        GridBagConstraints.BOTH,
                        translateMargins(2, 2, 2, 2),
                        0, 0));
        panel1.add(
                widget2,
                new GridBagConstraints(
                        1, 0, 1, 1,
                        1.0, 1.0,
                        GridBagConstraints.CENTER,
                        GridBagConstraints.BOTH,
                        translateMargins(2, 2, 2, 2),
                        0, 0));
        panel1.add(
                widget3,
                new GridBagConstraints(
                        2, 0, 1, 1,
                        1.0, 1.0,
                        GridBagConstraints.CENTER,
                        GridBagConstraints.BOTH,
                        translateMargins(2, 2, 2, 2),
                        0, 0));
        panel1.add(
                widget4,
                new GridBagConstraints(
                        3, 0, 1, 1,
                        1.0, 1.0,
                        GridBagConstraints.CENTER,
                        GridBagConstraints.BOTH,
                        translateMargins(2, 2, 2, 2),
                        0, 0));
        panel1.add(
                widget5,
                new GridBagConstraints(
                        4, 0, 1, 1,
                        1.0, 1.0,
                        GridBagConstraints.CENTER,
                        GridBagConstraints.BOTH,
                        translateMargins(2, 2, 2, 2),
                        0, 0));
        panel1.add(
                widget6,
                new GridBagConstraints(
                        0, 1, 1, 1,
                        1.0, 1.0,
                        GridBagConstraints.CENTER,
                        GridBagConstraints.BOTH,
                        translateMargins(2, 2, 2, 2),
                        0, 0));
        panel1.add(
                widget7,
                new GridBagConstraints(
                        1, 1, 1, 1,
                        1.0, 1.0,
                        GridBagConstraints.CENTER,
                        GridBagConstraints.BOTH,
                        translateMargins(2, 2, 2, 2),
                        0, 0));
        panel1.add(
                widget8,
                new GridBagConstraints(
                        2, 1, 1, 1,
                        1.0, 1.0,
                        GridBagConstraints.CENTER,
                        GridBagConstraints.BOTH,
                        translateMargins(2, 2, 2, 2),
                        0, 0));
        panel1.add(
                widget9,
                new GridBagConstraints(
                        3, 1, 1, 1,
                        1.0, 1.0,
                        GridBagConstraints.CENTER,
                        GridBagConstraints.BOTH,
                        translateMargins(2, 2, 2, 2),
                        0, 0));
        panel1.add(
                widget10,
                new GridBagConstraints(
                        4, 1, 1, 1,
                        1.0, 1.0,
                        GridBagConstraints.CENTER,
                        GridBagConstraints.BOTH,
                        translateMargins(2, 2, 2, 2),
                        0, 0));
        panel1.add(
                widget11,
                new GridBagConstraints(
                        0, 2, 1, 1,
                        1.0, 1.0,
                        GridBagConstraints.CENTER,
                        GridBagConstraints.BOTH,
                        translateMargins(2, 2, 2, 2),
                        0, 0));
        panel1.add(
                widget12,
                new GridBagConstraints(
                        1, 2, 1, 1,
                        1.0, 1.0,
                        GridBagConstraints.CENTER,
                        GridBagConstraints.BOTH,
                        translateMargins(2, 2, 2, 2),
                        0, 0));
        panel1.add(
                widget13,
                new GridBagConstraints(
                        2, 2, 1, 1,
                        1.0, 1.0,
                        GridBagConstraints.CENTER,
                        GridBagConstraints.BOTH,
                        translateMargins(2, 2, 2, 2),
                        0, 0));
        panel1.add(
                widget14,
                new GridBagConstraints(
                        3, 2, 1, 1,
                        1.0, 1.0,
                        GridBagConstraints.CENTER,
                        GridBagConstraints.BOTH,
                        translateMargins(2, 2, 2, 2),
                        0, 0));
        panel1.add(
                widget15,
                new GridBagConstraints(
                        4, 2, 1, 1,
                        1.0, 1.0,
                        GridBagConstraints.CENTER,
                        GridBagConstraints.BOTH,
                        translateMargins(2, 2, 2, 2),
                        0, 0));
        panel1.add(
                widget16,
                new GridBagConstraints(
                        0, 3, 1, 1,
                        1.0, 1.0,
                        GridBagConstraints.CENTER,
                        GridBagConstraints.BOTH,
                        translateMargins(2, 2, 2, 2),
                        0, 0));
        panel1.add(
                widget17,
                new GridBagConstraints(
                        1, 3, 1, 1,
                        1.0, 1.0,
                        GridBagConstraints.CENTER,
                        GridBagConstraints.BOTH,
                        translateMargins(2, 2, 2, 2),
                        0, 0));
        panel1.add(
                widget18,
                new GridBagConstraints(
                        2, 3, 1, 1,
                        1.0, 1.0,
                        GridBagConstraints.CENTER,
                        GridBagConstraints.BOTH,
                        translateMargins(2, 2, 2, 2),
                        0, 0));
        panel1.add(
                widget19,
                new GridBagConstraints(
                        3, 3, 1, 1,
                        1.0, 1.0,
                        GridBagConstraints.CENTER,
                        GridBagConstraints.BOTH,
                        translateMargins(2, 2, 2, 2),
                        0, 0));
        // The summary tile takes the twentieth cell, the last one in row 3, after the nineteen
        // detail tiles.
        panel1.add(
                widgetSigma,
                new GridBagConstraints(
                        4, 3, 1, 1,
                        1.0, 1.0,
                        GridBagConstraints.CENTER,
                        GridBagConstraints.BOTH,
                        translateMargins(2, 2, 2, 2),
                        0, 0));

    }

    private String getLocalizedText(String text) {
        // Returns the text unchanged.
        return text;
    }

    // Utility Methods
    // ////////////////////////////////////////////////////////////////////////
    // ////////////////////////////////////////////////////////////////////////

    private void calculateScreenSize() {
        Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();
        // Integer arithmetic. Example: on 1920x1080, 1080 * 4 / 3 = 1440 < 1920, so screenSize is
        // 1440; on 1280x1024, 1365 > 1280, so it is 1280.
        screenSize = Math.min(screenDim.height * 4 / 3, screenDim.width);

        pixelAspectRatio = 1;
        // Only an exact 1280x1024 match changes the ratio; every other resolution keeps 1.
        if ((screenDim.height == 1024) && (screenDim.width == 1280)) { // 1280 x 1024 screen
            // Evaluates to about 1.0667: the 4:3 shape divided by the 5:4 pixel grid.
            pixelAspectRatio = (4.0 / 3.0) / (1280.0 / 1024.0);
        }
    }

    private Insets translateMargins(int top, int left, int bottom, int right) {
        // Margins are given in thousandths of screenSize; adding 500 before the integer division
        // rounds to the nearest pixel. Example: screenSize 1440 and margin 2 give (2880 + 500) /
        // 1000 = 3.
        int topPixels = (int) (((screenSize * top + 500) / 1000) * pixelAspectRatio);
        int bottomPixels = (int) (((screenSize * bottom + 500) / 1000) * pixelAspectRatio);
        // On 1280x1024, (2560 + 500) / 1000 = 3, divided by about 1.0667 gives 2.81, truncated to
        // 2 pixels; the top margin is 3 * 1.0667 = 3.2, truncated to 3.
        int leftPixels = (int) (((screenSize * left + 500) / 1000) / pixelAspectRatio);
        int rightPixels = (int) (((screenSize * right + 500) / 1000) / pixelAspectRatio);

        return new Insets(topPixels, leftPixels, bottomPixels, rightPixels);
    }

    private void calculateWindowSize() {
        // Width and height have the ratio ASPECT_RATIO, and the pixel aspect cancels out of their
        // product, which is SCREEN_AREA_RATIO * screenSize². Example: screenSize 1440 gives 1440 *
        // 0.3651 = 525 and 1440 * 0.2739 = 394.
        int width = (int) ((screenSize * Math.sqrt(SCREEN_AREA_RATIO * ASPECT_RATIO)) / pixelAspectRatio);
        int height = (int) ((screenSize * Math.sqrt(SCREEN_AREA_RATIO / ASPECT_RATIO)) * pixelAspectRatio);

        windowSize = new Dimension(width, height);
    }

    private static class CustomSeparator extends JComponent {
        public CustomSeparator(int orientation) {
            setLayout(new GridBagLayout());

            // A horizontal separator stretches only across the cell and a vertical one only down
            // it, with no insets.
            int o = (orientation == JSeparator.HORIZONTAL ? GridBagConstraints.HORIZONTAL
                    : GridBagConstraints.VERTICAL);
            add(
                    new JSeparator(orientation),
                    new GridBagConstraints(
                            0, 0, 1, 1,
                            1.0, 1.0,
                            GridBagConstraints.CENTER, o,
                            new Insets(0, 0, 0, 0),
                            0, 0));
        }
    }
}
