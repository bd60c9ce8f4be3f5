/*
 * Shows a grid of nineteen summary widgets plus one sigma widget, and decides which device or
 * device group each summary widget displays. The constructor builds and lays out the widgets,
 * sizing their margins from the screen, then copies them into the panels array in grid order.
 * registerListener must be called next. It stores the CommInterface, fills the panels with
 * ungrouped valid devices followed by groups, and subscribes widgets to protocol events. setRoot
 * then switches between that overview and the members of a single group, reusing the stored
 * CommInterface and the same panels array.
 */
package com.galberio.sunvision;

import com.galberio.CommInterface;
import com.galberio.data.VirtualUps;
import com.galberio.data.VirtualizedPVI;
import com.galberio.sunvision.guifx.PVISigmaComponent;
import com.galberio.sunvision.guifx.PVISummaryComponent;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/**
 * Implementazione personalizzata della GUI
 */
public class GridPanel extends javax.swing.JPanel {
    /**
     * Set only by registerListener and read by setRoot, so it is null until registration.
     */
    CommInterface commInterface;

    public GridPanel() {
        // initialize must run first: it creates widget1..widget19 and panel1, which the lines
        // below read.
        initialize();
        setLayout(new BorderLayout());
        // initialize inner panels
        add(panel1, BorderLayout.CENTER);
        // panels[k] is widget(k+1), so array order matches row-major grid order. Indexes 0-4 fill
        // the first row, 5-9 the second, 10-14 the third, and the last row holds four entries
        // before the sigma cell.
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
    }
    /**
     * Tells whether device number index of the communication interface is absent from every group.
     * Membership is by reference identity, checking phase1, phase2, phase3 and tphase of each
     * group in turn and returning false at the first hit. With no groups it returns true. Every
     * group's four phase arrays have their length read, so none may be null.
     */
    public static boolean notInsideGroup(CommInterface commInterface, int index)
    {
        for(int j=0;j<commInterface.getVirtualPVI().length;j++)
        {
            {
                for(int k=0;k<commInterface.getVirtualPVI()[j].phase1.length;k++)
                {
                    if (commInterface.getVirtualPVI()[j].phase1[k]==commInterface.getVirtualUps()[index])
                        return false;
                }
                for(int k=0;k<commInterface.getVirtualPVI()[j].phase2.length;k++)
                {
                    if (commInterface.getVirtualPVI()[j].phase2[k]==commInterface.getVirtualUps()[index])
                        return false;
                }
                for(int k=0;k<commInterface.getVirtualPVI()[j].phase3.length;k++)
                {
                    if (commInterface.getVirtualPVI()[j].phase3[k]==commInterface.getVirtualUps()[index])
                        return false;
                }
                for(int k=0;k<commInterface.getVirtualPVI()[j].tphase.length;k++)
                {
                    if (commInterface.getVirtualPVI()[j].tphase[k]==commInterface.getVirtualUps()[index])
                        return false;
                }
            }  
        }
        return true;
    }
    /**
     * Assigns devices to panels in two passes and hooks widgets to protocol events. Example:
     * devices 0 and 2 are valid and ungrouped, device 1 belongs to a group, and one group exists.
     * Then panels[0] shows device 0, panels[1] shows device 2 and panels[2] shows the group.
     * Panels past the last filled slot keep whatever they held.
     */
    public void registerListener(CommInterface commInterface)
    {
        this.commInterface=commInterface;
        int pcount=0;
        for (int i=0;i<panels.length;i++)
        {
            // isValid is checked before getVirtualUps is indexed, and i runs over the 19 panel
            // slots, so at most 19 device indexes are considered.
            if(commInterface.isValid(i) && notInsideGroup(commInterface,i))
            {
                panels[pcount].setVirtualUps(commInterface.getVirtualUps()[i]);
                pcount++;
            }
            // Registration goes by slot index, not by pcount, so every one of the 19 panels
            // becomes a listener whether or not it received a device.
            commInterface.addProtocolListener(panels[i]);
        }
        // Groups take the slots after the ungrouped devices, and the pcount bound drops any group
        // that would not fit.
        for (int j=0;j<commInterface.getVirtualPVI().length && pcount<panels.length;j++)
        {
            panels[pcount].setVirtualUps(commInterface.getVirtualPVI()[j]);
            commInterface.addProtocolListener(panels[pcount]);
            pcount++;
        }
        
        // The sigma widget receives the full device array, grouped devices included.
        widgetSigma.setVirtualUps(commInterface.getVirtualUps());
        commInterface.addProtocolListener(widgetSigma);
    }
    /**
     * null restores the overview, using the same ordering as registerListener. A group shows its
     * members in phase order: phase1, phase2, phase3, then tphase. This relies on registerListener
     * having set commInterface already.
     */
    public void setRoot(VirtualizedPVI v)
    {
        int pcount=0;
        if (v==null)
        {
            for (int i=0;i<panels.length;i++)
            {
                if(commInterface.isValid(i) && notInsideGroup(commInterface,i))
                {
                    panels[pcount].setVirtualUps(commInterface.getVirtualUps()[i]);
                    pcount++;
                }
            }
            for (int j=0;j<commInterface.getVirtualPVI().length && pcount<panels.length;j++)
            {
                panels[pcount].setVirtualUps(commInterface.getVirtualPVI()[j]);
                pcount++;
            }
            // Slots not needed by devices or groups are set to null, so widgets from a previous
            // group view do not keep showing old devices.
            while (pcount<panels.length)
            {
                panels[pcount].setVirtualUps((VirtualUps)null);
                pcount++;
            }
            widgetSigma.setVirtualUps(commInterface.getVirtualUps());
        }
        else
        {
            // vu collects every member in phase order for the sigma widget, including members that
            // get no panel.
            Vector<VirtualUps> vu=new Vector<VirtualUps>();
            for (int i=0;i<v.phase1.length;i++)
            {
                VirtualUps u=v.phase1[i];
                vu.add(u);
                // A member gets a panel only if it is the same object as one of the first MAX_BUS
                // devices known to the interface. The inner loop does not stop at a match, so a
                // device listed twice there would fill two panels. Example: phase1 {A,B}, phase2
                // {C} and empty phase3 and tphase give panels 0-2 = A, B, C, the other sixteen
                // null, and sigma [A, B, C].
                for (int j=0;j<CommInterface.MAX_BUS && j<commInterface.getVirtualUps().length;j++)
                {
                    if (u==commInterface.getVirtualUps()[j] && pcount<panels.length)
                    {
                        panels[pcount].setVirtualUps(v.phase1[i]);
                        pcount++;
                    }
                }
            } 
            for (int i=0;i<v.phase2.length;i++)
            {
                VirtualUps u=v.phase2[i];
                vu.add(u);
                for (int j=0;j<CommInterface.MAX_BUS && j<commInterface.getVirtualUps().length;j++)
                {
                    if (u==commInterface.getVirtualUps()[j] && pcount<panels.length)
                    {
                        panels[pcount].setVirtualUps(v.phase2[i]);
                        pcount++;
                    }
                }
            }
            for (int i=0;i<v.phase3.length;i++)
            {
                VirtualUps u=v.phase3[i];
                vu.add(u);
                for (int j=0;j<CommInterface.MAX_BUS && j<commInterface.getVirtualUps().length;j++)
                {
                    if (u==commInterface.getVirtualUps()[j] && pcount<panels.length)
                    {
                        panels[pcount].setVirtualUps(v.phase3[i]);
                        pcount++;
                    }
                }
            }
            for (int i=0;i<v.tphase.length;i++)
            {
                VirtualUps u=v.tphase[i];
                vu.add(u);
                for (int j=0;j<CommInterface.MAX_BUS && j<commInterface.getVirtualUps().length;j++)
                {
                    if (u==commInterface.getVirtualUps()[j] && pcount<panels.length)
                    {
                        panels[pcount].setVirtualUps(v.tphase[i]);
                        pcount++;
                    }
                }
            }
            while (pcount<panels.length)
            {
                panels[pcount].setVirtualUps((VirtualUps)null);
                pcount++;
            }
            // Copies the Vector into an array, because the sigma widget is given an array in both
            // branches.
            VirtualUps[] vv=new VirtualUps[vu.size()];
            for (int i=0;i<vv.length;i++)
            {
                vv[i]=vu.elementAt(i);
            }
            widgetSigma.setVirtualUps(vv);
        }
    }

    /**
     * Returns text unchanged; no lookup happens here.
     */
    private String getLocalizedText(String text) {
        return text;
    }
    
    /**
     * Sized to match the nineteen widget fields; the loops in registerListener and setRoot take
     * their bounds from its length.
     */
    private PVISummaryComponent[] panels=new PVISummaryComponent[19];
    private PVISummaryComponent widget1;
    private PVISummaryComponent widget2;
    private PVISummaryComponent widget3;
    private PVISummaryComponent widget4;
    private PVISummaryComponent widget5;
    private PVISummaryComponent widget6;
    private PVISummaryComponent widget7;
    private PVISummaryComponent widget8;
    private PVISummaryComponent widget9;
    private PVISummaryComponent widget10;
    private PVISummaryComponent widget11;
    private PVISummaryComponent widget12;
    private PVISummaryComponent widget13;
    private PVISummaryComponent widget14;
    private PVISummaryComponent widget15;
    private PVISummaryComponent widget16;
    private PVISummaryComponent widget17;
    private PVISummaryComponent widget18;
    private PVISummaryComponent widget19;
    private PVISigmaComponent widgetSigma;
    private JPanel panel1;
    /**
     * Target width-to-height ratio, and the fraction of screenSize squared, used by
     * calculateWindowSize.
     */
    private static final double ASPECT_RATIO = 2.0474040632054176;
    private static final double SCREEN_AREA_RATIO = 0.30276526933834874;
    
    private String titleText;
    /**
     * Width in pixels of the largest 4:3 area that fits on the screen; the base for margins and
     * window size.
     */
    private int screenSize;
    /**
     * Stays 1.0 except on a 1280x1024 screen, where it stretches vertical sizes and shrinks
     * horizontal ones.
     */
    private double pixelAspectRatio;
    private Dimension windowSize;
    
    /**
     * Order matters. screenSize and pixelAspectRatio must exist before the window size and margins
     * are computed. Components must be created before initComponents sets panel1's layout and
     * before layoutComponents adds widgets to it.
     */
    private void initialize() {
        titleText = getLocalizedText("Title");
        
        calculateScreenSize();
        calculateWindowSize();
        createComponents();
        initComponents();
        layoutComponents();
    }
    
    private void createComponents() {
        panel1 = new JPanel();
        widget1 = new PVISummaryComponent();
        widget2 = new PVISummaryComponent();
        widget3 = new PVISummaryComponent();
        widget4 = new PVISummaryComponent();
        widget5 = new PVISummaryComponent();
        widget6 = new PVISummaryComponent();
        widget7 = new PVISummaryComponent();
        widget8 = new PVISummaryComponent();
        widget9 = new PVISummaryComponent();
        widget10 = new PVISummaryComponent();
        widget11 = new PVISummaryComponent();
        widget12 = new PVISummaryComponent();
        widget13 = new PVISummaryComponent();
        widget14 = new PVISummaryComponent();
        widget15 = new PVISummaryComponent();
        widget16 = new PVISummaryComponent();
        widget17 = new PVISummaryComponent();
        widget18 = new PVISummaryComponent();
        widget19 = new PVISummaryComponent();
        widgetSigma = new PVISigmaComponent();
    }
    
    private void initComponents() {
        panel1.setLayout(new GridBagLayout());
    }
    
    /**
     * Places the widgets row by row on a 5-column, 4-row GridBagLayout. Every cell has weight 1.0
     * and fills both directions, so extra space is shared equally. The sigma widget takes the last
     * cell, (4,3).
     */
    private void layoutComponents() {
        panel1.add(widget1, new GridBagConstraints(0,0, 1,1, 1.0,1.0, 
                GridBagConstraints.CENTER,
                GridBagConstraints.BOTH,
                translateMargins(2, 2,2,2), 0,0));
        panel1.add(widget2, new GridBagConstraints(1,0, 1,1, 1.0,1.0, 
                GridBagConstraints.CENTER,
                GridBagConstraints.BOTH,
                translateMargins(2, 2,2,2), 0,0));
        panel1.add(widget3, new GridBagConstraints(2,0, 1,1, 1.0,1.0, 
                GridBagConstraints.CENTER,
                GridBagConstraints.BOTH,
                translateMargins(2, 2,2,2), 0,0));
        panel1.add(widget4, new GridBagConstraints(3,0, 1,1, 1.0,1.0, 
                GridBagConstraints.CENTER,
                GridBagConstraints.BOTH,
                translateMargins(2, 2,2,2), 0,0));
        panel1.add(widget5, new GridBagConstraints(4,0, 1,1, 1.0,1.0, 
                GridBagConstraints.CENTER,
                GridBagConstraints.BOTH,
                translateMargins(2, 2,2,2), 0,0));
        // second row        
        panel1.add(widget6, new GridBagConstraints(0,1, 1,1, 1.0,1.0, 
                GridBagConstraints.CENTER,
                GridBagConstraints.BOTH,
                translateMargins(2, 2,2,2), 0,0));
        panel1.add(widget7, new GridBagConstraints(1,1, 1,1, 1.0,1.0, 
                GridBagConstraints.CENTER,
                GridBagConstraints.BOTH,
                translateMargins(2, 2,2,2), 0,0));
        panel1.add(widget8, new GridBagConstraints(2,1, 1,1, 1.0,1.0, 
                GridBagConstraints.CENTER,
                GridBagConstraints.BOTH,
                translateMargins(2, 2,2,2), 0,0));
        panel1.add(widget9, new GridBagConstraints(3,1, 1,1, 1.0,1.0, 
                GridBagConstraints.CENTER,
                GridBagConstraints.BOTH,
                translateMargins(2, 2,2,2), 0,0));
        panel1.add(widget10, new GridBagConstraints(4,1, 1,1, 1.0,1.0, 
                GridBagConstraints.CENTER,
                GridBagConstraints.BOTH,
                translateMargins(2, 2,2,2), 0,0));
        panel1.add(widget11, new GridBagConstraints(0,2, 1,1, 1.0,1.0, 
                GridBagConstraints.CENTER,
                GridBagConstraints.BOTH,
                translateMargins(2, 2,2,2), 0,0));
        panel1.add(widget12, new GridBagConstraints(1,2, 1,1, 1.0,1.0, 
                GridBagConstraints.CENTER,
                GridBagConstraints.BOTH,
                translateMargins(2, 2,2,2), 0,0));
        panel1.add(widget13, new GridBagConstraints(2,2, 1,1, 1.0,1.0, 
                GridBagConstraints.CENTER,
                GridBagConstraints.BOTH,
                translateMargins(2, 2,2,2), 0,0));
        panel1.add(widget14, new GridBagConstraints(3,2, 1,1, 1.0,1.0, 
                GridBagConstraints.CENTER,
                GridBagConstraints.BOTH,
                translateMargins(2, 2,2,2), 0,0));
        panel1.add(widget15, new GridBagConstraints(4,2, 1,1, 1.0,1.0, 
                GridBagConstraints.CENTER,
                GridBagConstraints.BOTH,
                translateMargins(2, 2,2,2), 0,0));
        panel1.add(widget16, new GridBagConstraints(0,3, 1,1, 1.0,1.0, 
                GridBagConstraints.CENTER,
                GridBagConstraints.BOTH,
                translateMargins(2, 2,2,2), 0,0));
        panel1.add(widget17, new GridBagConstraints(1,3, 1,1, 1.0,1.0, 
                GridBagConstraints.CENTER,
                GridBagConstraints.BOTH,
                translateMargins(2, 2,2,2), 0,0));
        panel1.add(widget18, new GridBagConstraints(2,3, 1,1, 1.0,1.0, 
                GridBagConstraints.CENTER,
                GridBagConstraints.BOTH,
                translateMargins(2, 2,2,2), 0,0));
        panel1.add(widget19, new GridBagConstraints(3,3, 1,1, 1.0,1.0, 
                GridBagConstraints.CENTER,
                GridBagConstraints.BOTH,
                translateMargins(2, 2,2,2), 0,0));
        panel1.add(widgetSigma, new GridBagConstraints(4,3, 1,1, 1.0,1.0, 
                GridBagConstraints.CENTER,
                GridBagConstraints.BOTH,
                translateMargins(2, 2,2,2), 0,0));
    }
    
    private void calculateScreenSize() {
        Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();
        // Example: a 1920x1080 screen gives min(4*1080/3, 1920) = min(1440, 1920) = 1440, and a
        // 1280x1024 screen gives min(1365, 1280) = 1280.
        screenSize = Math.min(4*screenDim.height/3, screenDim.width);
        pixelAspectRatio = 1.0;
        if(screenDim.height==1024 && screenDim.width==1280) 
            pixelAspectRatio = 1.0666666666666667;
    }
    
    /**
     * Converts margins given in thousandths of screenSize into pixels. It rounds to nearest with
     * +500 and integer division before applying pixelAspectRatio, then truncates the double
     * result. Example at screenSize 1280 with ratio 1.0667: (1280*2+500)/1000 = 3, so top is
     * 3*1.0667 = 3.2 -> 3 and left is 3/1.0667 = 2.8 -> 2.
     */
    private Insets translateMargins(int top, int left, int bottom, int right) {
        int topPixels = (int)((((screenSize*top) + 500)/1000)*pixelAspectRatio);
        int bottomPixels = (int)((((screenSize*bottom) + 500)/1000)*pixelAspectRatio);
        int leftPixels = (int)((((screenSize*left) + 500)/1000)/pixelAspectRatio);
        int rightPixels = (int)((((screenSize*right) + 500)/1000)/pixelAspectRatio);
        
        return new Insets(topPixels, leftPixels, bottomPixels, rightPixels);
    }
    
    /**
     * Chooses width w and height h so that w/h = ASPECT_RATIO and w*h = SCREEN_AREA_RATIO *
     * screenSize^2. It then corrects each side by pixelAspectRatio in the same direction as
     * translateMargins.
     */
    private void calculateWindowSize() {
        double windowScreenRatio = Math.sqrt(SCREEN_AREA_RATIO * ASPECT_RATIO);
        int width = (int)(screenSize * windowScreenRatio / pixelAspectRatio);
        int height = (int)(screenSize * Math.sqrt(SCREEN_AREA_RATIO / ASPECT_RATIO) * pixelAspectRatio);
        windowSize = new Dimension(width, height);
    }
    
    /**
     * Wraps a JSeparator in a GridBagLayout cell that fills only along the separator's own
     * orientation, so it stretches lengthwise without growing across.
     */
    private static class CustomSeparator extends JComponent {
        /** Creates a separator with the given orientation */
        public CustomSeparator(int orientation) {
            setLayout(new GridBagLayout());
            int o = (orientation==SwingConstants.HORIZONTAL)?
                GridBagConstraints.HORIZONTAL : GridBagConstraints.VERTICAL;
            add(new JSeparator(orientation), 
                new GridBagConstraints(0,0, 1,1, 1.0,1.0, 
                    GridBagConstraints.CENTER,
                    o,
                    new Insets(0,0,0,0), 0,0));
        }
    }
}
