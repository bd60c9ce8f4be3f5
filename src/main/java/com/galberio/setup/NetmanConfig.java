/*
 * Builds a Swing panel for editing a list of endpoint entries, each stored as an "address,port"
 * string, and writes or reads that list through XML bean streams. The constructor runs initialize,
 * which measures the screen first because the margin and size helpers depend on screenSize and
 * pixelAspectRatio, then creates, configures and lays out the components. The Add and Remove
 * listeners change the list model directly. The list component sits in a static field, so the
 * static save and load methods act on the list of the most recently constructed panel and need a
 * panel to exist first.
 */
package com.galberio.setup;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;

import javax.swing.DefaultListModel;

/**
 * Three-by-three grid whose centre row holds the address/port form, the Add/Remove button column
 * and the scrolled list, with zero-size spacer panels filling the other cells.
 */
public class NetmanConfig extends javax.swing.JPanel
{

    
    /**
     * ASPECT_RATIO and SCREEN_AREA_RATIO feed only calculateWindowSize.
     */
    private static final double ASPECT_RATIO = 4.0 / 3; // normal 4:3 (screen
                                                        // ratio)
    private static final double SCREEN_AREA_RATIO = 0.1; // window size as a
                                                         // fraction of full
                                                         // screen area
    private String titleText;
    /**
     * Width in pixels of the largest 4:3 area that fits the screen, and the base for every margin
     * computed by translateMargins.
     */
    private int screenSize;
    /**
     * Factor that scales vertical margins up and horizontal margins down; it is 1.0 except on a
     * 1280x1024 screen.
     */
    private double pixelAspectRatio;
    private Dimension windowSize;
    private javax.swing.JTextField textfield1;
    private javax.swing.JSpinner spinner1;
    private javax.swing.JButton button1;
    private javax.swing.JButton button2;
    private javax.swing.JScrollPane listview1;
    /**
     * Static, so all instances share it: each constructor call replaces it with a new JList, and
     * save and load always see the newest one.
     */
    private static javax.swing.JList listview1Content;
    private javax.swing.JPanel panel1;
    private javax.swing.JPanel panel6;
    private javax.swing.JPanel panel9;
    private javax.swing.JPanel panel3;
    private javax.swing.JPanel panel7;
    private javax.swing.JPanel panel18;
    private javax.swing.JPanel panel16;
    private javax.swing.JLabel label1;
    private javax.swing.JLabel label2;
    private javax.swing.JPanel panel17;
    private javax.swing.JPanel panel12;
    private javax.swing.JPanel panel4;
    private javax.swing.JPanel panel11;
    private javax.swing.JPanel panel13;
    private javax.swing.JPanel panel10;
    private javax.swing.JPanel panel5;
    private javax.swing.JPanel panel8;
    private javax.swing.JPanel panel2;

    /**
     * Creates new form NetmanConfig
     */
    public NetmanConfig()
    {
        // Must run before setModel and the listeners below, since they use components created
        // here.
        this.initialize();
        this.setLayout(new BorderLayout());
        this.add(this.panel1, BorderLayout.CENTER);

        // Sets the default value for the port spinner
        this.spinner1.setValue(33000);

        // Initializes the listview content
        this.listview1Content.setModel(new DefaultListModel());

        this.button1.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                ((DefaultListModel) NetmanConfig.this.listview1Content.getModel()).addElement(NetmanConfig.this.textfield1.getText() + "," + NetmanConfig.this.spinner1.getValue());
            }
        });

        this.button2.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // getSelectedIndex returns -1 when nothing is selected, and the guard turns that
                // case into a no-op.
                int index = NetmanConfig.this.listview1Content.getSelectedIndex();
                if (index >= 0)
                    ((DefaultListModel) NetmanConfig.this.listview1Content.getModel()).remove(index);
            }
        });
    }

    /**
     * Writes the entry count as an Integer, then each entry in list order; load depends on this
     * exact layout and reads the count first. An empty list writes just 0.
     */
    public static void save(XMLEncoder e)
    {
        e.writeObject(NetmanConfig.listview1Content.getModel().getSize());
        for (int i = 0; i < NetmanConfig.listview1Content.getModel().getSize(); i++){
            e.writeObject(NetmanConfig.listview1Content.getModel().getElementAt(i));
        }
    }

    /**
     * Reads the count written by save, then that many objects, appending them after any entries
     * already in the list, so loading twice duplicates them. Any failure, such as a stream that
     * does not start with an Integer, is printed and ends the loop, and entries added before it
     * stay.
     */
    public static void load(XMLDecoder d)
    {
        try
        {
            int i = (Integer) d.readObject();
            for (int j = 0; j < i; j++){
                ((DefaultListModel) NetmanConfig.listview1Content.getModel()).addElement(d.readObject());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Looks the key up in the i18n/sunvision bundle; if the bundle or the key is missing, the key
     * itself comes back, so the buttons would show "Add" and "Remove".
     */
    private String getLocalizedText(String s)
    {
        try
        {
            return java.util.ResourceBundle.getBundle("i18n/sunvision").getString(s);
        }
        catch (Exception e)
        {
            return s;
        }
    }

    /**
     * Order matters: screen size feeds both calculateWindowSize and translateMargins in
     * layoutComponents, and the components must exist before initComponents configures them and
     * layoutComponents places them.
     */
    private void initialize()
    {
        // Initialize stuff
        this.titleText = this.getLocalizedText("Title");
        this.calculateScreenSize();
        this.calculateWindowSize();
        this.createComponents();
        this.initComponents();
        this.layoutComponents();
    }

    /**
     * Only constructs objects; the JList must be created before the JScrollPane that wraps it.
     */
    private void createComponents()
    {
        this.panel1 = new javax.swing.JPanel();
        this.panel6 = new javax.swing.JPanel();
        this.panel9 = new javax.swing.JPanel();
        this.panel3 = new javax.swing.JPanel();
        this.panel7 = new javax.swing.JPanel();
        this.panel18 = new javax.swing.JPanel();
        this.panel16 = new javax.swing.JPanel();
        this.label1 = new javax.swing.JLabel();
        this.textfield1 = new javax.swing.JTextField("");
        this.label2 = new javax.swing.JLabel();
        this.spinner1 = new javax.swing.JSpinner();
        this.panel17 = new javax.swing.JPanel();
        this.panel12 = new javax.swing.JPanel();
        this.panel4 = new javax.swing.JPanel();
        this.panel11 = new javax.swing.JPanel();
        this.button1 = new javax.swing.JButton();
        this.panel13 = new javax.swing.JPanel();
        this.button2 = new javax.swing.JButton();
        this.panel10 = new javax.swing.JPanel();
        this.listview1Content = new javax.swing.JList();
        this.listview1 = new javax.swing.JScrollPane(this.listview1Content);
        this.panel5 = new javax.swing.JPanel();
        this.panel8 = new javax.swing.JPanel();
        this.panel2 = new javax.swing.JPanel();
    }

    /**
     * Zero preferred sizes let the spacer panels take space only through their GridBag weights, so
     * they push the real components toward the centre without claiming room of their own.
     */
    private void initComponents()
    {
        this.panel1.setLayout(new GridBagLayout());
        this.panel6.setPreferredSize(new Dimension(0, 0));
        this.panel9.setPreferredSize(new Dimension(0, 0));
        this.panel3.setPreferredSize(new Dimension(0, 0));
        this.panel7.setLayout(new GridBagLayout());
        this.panel18.setPreferredSize(new Dimension(0, 0));

        this.panel16.setPreferredSize(new Dimension(0, 0));
        this.label1.setText(this.getLocalizedText("ipaddress"));
        this.label2.setText(this.getLocalizedText("port"));

        this.panel17.setPreferredSize(new Dimension(0, 0));
        this.panel12.setPreferredSize(new Dimension(0, 0));
        this.panel4.setLayout(new GridBagLayout());
        this.panel11.setPreferredSize(new Dimension(0, 0));
        this.button1.setText(this.getLocalizedText("Add"));
        this.panel13.setPreferredSize(new Dimension(0, 0));
        this.button2.setText(this.getLocalizedText("Remove"));
        this.panel10.setPreferredSize(new Dimension(0, 0));

        this.panel5.setPreferredSize(new Dimension(0, 0));
        this.panel8.setPreferredSize(new Dimension(0, 0));
        this.panel2.setPreferredSize(new Dimension(0, 0));

    }

    /**
     * Margins are thousandths of screenSize. In panel1 the middle column has weightx 0, so the
     * button column keeps its natural width while both outer columns share the extra width.
     */
    private void layoutComponents()
    {
        this.panel1.add(this.panel6, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, this.translateMargins(0, 0, 0, 0), 0, 0));
        this.panel1.add(this.panel9, new GridBagConstraints(1, 0, 1, 1, 0, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, this.translateMargins(0, 0, 0, 0), 0, 0));
        this.panel1.add(this.panel3, new GridBagConstraints(2, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, this.translateMargins(0, 0, 0, 0), 0, 0));
        this.panel1.add(this.panel7, new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, this.translateMargins(0, 0, 0, 0), 0, 0));
        this.panel1.add(this.panel4, new GridBagConstraints(1, 1, 1, 1, 0, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, this.translateMargins(0, 0, 0, 0), 0, 0));
        this.panel1.add(this.listview1, new GridBagConstraints(2, 1, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, this.translateMargins(2, 2, 2, 2), 0, 0));
        this.panel1.add(this.panel5, new GridBagConstraints(0, 2, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, this.translateMargins(0, 0, 0, 0), 0, 0));
        this.panel1.add(this.panel8, new GridBagConstraints(1, 2, 1, 1, 0, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, this.translateMargins(0, 0, 0, 0), 0, 0));
        this.panel1.add(this.panel2, new GridBagConstraints(2, 2, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, this.translateMargins(0, 0, 0, 0), 0, 0));

        // In panel7 only the spacer rows 0 and 3 carry weighty, which centres the two label rows
        // vertically; column 0 has weightx 0, so the labels keep their natural width.
        this.panel7.add(this.panel18, new GridBagConstraints(0, 0, 1, 1, 0, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, this.translateMargins(0, 0, 0, 0), 0, 0));
        this.panel7.add(this.panel16, new GridBagConstraints(1, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, this.translateMargins(0, 0, 0, 0), 0, 0));
        this.panel7.add(this.label1, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, this.translateMargins(2, 2, 2, 2), 0, 0));
        this.panel7.add(this.textfield1, new GridBagConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, this.translateMargins(2, 2, 2, 2), 0, 0));
        this.panel7.add(this.label2, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, this.translateMargins(2, 2, 2, 2), 0, 0));
        this.panel7.add(this.spinner1, new GridBagConstraints(1, 2, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, this.translateMargins(2, 2, 2, 2), 0, 0));
        this.panel7.add(this.panel17, new GridBagConstraints(0, 3, 1, 1, 0, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, this.translateMargins(0, 0, 0, 0), 0, 0));
        this.panel7.add(this.panel12, new GridBagConstraints(1, 3, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, this.translateMargins(0, 0, 0, 0), 0, 0));

        // The spacers at rows 0, 2 and 4 share all vertical weight, so the two buttons stay evenly
        // spread at their natural height.
        this.panel4.add(this.panel11, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, this.translateMargins(0, 0, 0, 0), 0, 0));
        this.panel4.add(this.button1, new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, this.translateMargins(2, 2, 2, 2), 0, 0));
        this.panel4.add(this.panel13, new GridBagConstraints(0, 2, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, this.translateMargins(0, 0, 0, 0), 0, 0));
        this.panel4.add(this.button2, new GridBagConstraints(0, 3, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, this.translateMargins(2, 2, 2, 2), 0, 0));
        this.panel4.add(this.panel10, new GridBagConstraints(0, 4, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, this.translateMargins(0, 0, 0, 0), 0, 0));

    }

    /**
     * Uses the largest 4:3 area that fits on the screen; a 1280x1024 screen
     * gets a pixel aspect correction.
     */
    private void calculateScreenSize()
    {
        Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();
        // 4*h/3 uses integer division: 1920x1080 gives min(1440, 1920) = 1440, while 1280x1024
        // gives min(1365, 1280) = 1280, so the width is the limit there.
        this.screenSize = Math.min(4 * screenDim.height / 3, screenDim.width);
        this.pixelAspectRatio = 1.0;
        // Only this exact resolution changes the factor; every other size keeps 1.0.
        if ((1024 == screenDim.height) && (1280 == screenDim.width))
            this.pixelAspectRatio = 1.0666666666666667;
    }

    /**
     * Translates thousandths values to pixels.
     */
    private Insets translateMargins(int top, int left, int bottom, int right)
    {
        // Adding 500 before the integer division rounds to the nearest pixel, and the factor is
        // applied afterwards and truncated. For value 2 and screenSize 1440, (2880+500)/1000 = 3,
        // so top is 3. On 1280x1024, screenSize 1280 also gives 3, then top = (int)(3 * 1.0667) =
        // 3 and left = (int)(3 / 1.0667) = 2.
        top = (int) (((this.screenSize * top + 500) / 1000) * this.pixelAspectRatio);
        bottom = (int) (((this.screenSize * bottom + 500) / 1000) * this.pixelAspectRatio);
        left = (int) (((this.screenSize * left + 500) / 1000) / this.pixelAspectRatio);
        right = (int) (((this.screenSize * right + 500) / 1000) / this.pixelAspectRatio);
        return new Insets(top, left, bottom, right);
    }

    /**
     * The aspect ratio is known, so only one dimension is needed. The other is
     * computed.
     */
    private void calculateWindowSize()
    {
        // Width times height comes to SCREEN_AREA_RATIO times screenSize squared, with width to
        // height at 4:3. For screenSize 1440 and factor 1.0, width = (int)(1440 * 0.3651) = 525
        // and height = (int)(1440 * 0.2739) = 394.
        int width = (int) (this.screenSize * Math.sqrt(SCREEN_AREA_RATIO * ASPECT_RATIO) / this.pixelAspectRatio);
        int height = (int) (this.screenSize * Math.sqrt(SCREEN_AREA_RATIO / ASPECT_RATIO) * this.pixelAspectRatio);
        this.windowSize = new Dimension(width, height);
    }

    /**
     * Wraps a JSeparator in a one-cell GridBag so the line stretches only along its own
     * orientation; any value other than SwingConstants.HORIZONTAL is filled vertically.
     */
    private static class CustomSeparator extends javax.swing.JComponent
    {

        public CustomSeparator(int orientation)
        {
            this.setLayout(new GridBagLayout());
            int o = (javax.swing.SwingConstants.HORIZONTAL == orientation) ? GridBagConstraints.HORIZONTAL : GridBagConstraints.VERTICAL;
            this.add(new javax.swing.JSeparator(orientation), new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, o, new Insets(0, 0, 0, 0), 0, 0));
        }
    }

}
