/*
 * Builds a Swing form of six text fields and an editable port combo box, labelled from bundle keys
 * such as phone1, smsinit and gsmport, and copies their values to and from the byte arrays in
 * Configuration.dataModem. Array t holds the six fields so that index i matches dataModem[i],
 * while slot 6 belongs to the combo box. load fills the form from those arrays and save writes the
 * edited text back, checking lengths as it goes. initialize measures the screen before the
 * components are built, because the margin helper used during layout depends on it.
 */
package com.galberio.setup;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.jdesktop.swingx.autocomplete.AutoCompleteDecorator;

/**
 * 
 * t[0] = textfield1; <br>
 * t[1] = textfield2; <br>
 * t[2] = textfield3; <br>
 * t[3] = textfield4; <br>
 * t[4] = textfield5; <br>
 * t[5] = textfield6; <br>
 * 
 */
public class SMSConfig extends javax.swing.JPanel
{

    
    private static final double ASPECT_RATIO = 4.0 / 3; // normal 4:3 (screen
                                                        // ratio)
    private static final double SCREEN_AREA_RATIO = 0.1; // window size as a
                                                         // fraction of full
                                                         // screen area
    private String titleText;
    private int screenSize;
    private double pixelAspectRatio;
    private Dimension windowSize;
    /**
     * load and save loop over its length; slots 0 to 5 of dataModem belong to these fields and
     * slot 6 to the combo box.
     */
    JTextField[] t;
    private javax.swing.JTextField textfield1;
    private javax.swing.JTextField textfield2;
    private javax.swing.JTextField textfield3;
    private javax.swing.JTextField textfield4;
    private javax.swing.JTextField textfield5;
    private javax.swing.JTextField textfield6;
    private javax.swing.JComboBox combobox1;
    private javax.swing.JPanel panel1;
    private javax.swing.JLabel label1;
    private javax.swing.JLabel label2;
    private javax.swing.JLabel label3;
    private javax.swing.JLabel label4;
    private javax.swing.JLabel label5;
    private javax.swing.JLabel label6;
    private javax.swing.JLabel label7;
    private javax.swing.JPanel panel3;
    private javax.swing.JPanel panel2;

    /**
     * Creates new form SMSConfig
     */
    public SMSConfig()
    {
        this.initialize();
        this.setLayout(new BorderLayout());
        this.add(this.panel1, BorderLayout.CENTER);

        // Filled only after initialize, because the text fields exist once createComponents has
        // run.
        this.t = new JTextField[6];
        this.t[0] = this.textfield1;
        this.t[1] = this.textfield2;
        this.t[2] = this.textfield3;
        this.t[3] = this.textfield4;
        this.t[4] = this.textfield5;
        this.t[5] = this.textfield6;

        // Editable, so a port typed by hand outside the list is accepted; getSelectedItem then
        // returns the typed String.
        this.combobox1.setEditable(true);
        String[] items =
        { "COM1", "COM2", "COM3", "COM4", "COM5", "/dev/ttyS0", "/dev/ttyS1", "/dev/ttyS2", "/dev/ttyS3", "/dev/ttyS4" };
        this.combobox1.setModel(new DefaultComboBoxModel(items));
        // The model is set before decorate, so typed text is completed against these entries.
        AutoCompleteDecorator.decorate(this.combobox1);
    }

    /**
     * Requires Configuration.dataModem to hold at least seven non-null byte arrays. Bytes are
     * decoded with the platform default charset. A stored port that is not in the list still
     * becomes the selected item because the box is editable.
     */
    public void load()
    {
        for (int i = 0; i < this.t.length; i++){
            this.t[i].setText(new String(Configuration.dataModem[i]));
        }
        this.combobox1.setSelectedItem(new String(Configuration.dataModem[6]));
    }

    /**
     * Shows a warning and stops at the first field longer than 30 characters. The fields before it
     * have already been written and slot 6 is left unchanged, so a 31-character text in t[2]
     * stores t[0] and t[1] only.
     */
    public void save()
    {
        for (int i = 0; i < this.t.length; i++)
        {
            String s = this.t[i].getText();
            // The limit counts the String's chars, not the encoded bytes that get stored.
            if (s.length() > 30)
            {
                JOptionPane.showMessageDialog(this, this.getLocalizedText("string30long"), this.getLocalizedText("error"), JOptionPane.WARNING_MESSAGE);
                return;
            }
            Configuration.dataModem[i] = s.getBytes();
        }
        // Encoded with the platform default charset, like the fields, which matches the decoding
        // in load.
        Configuration.dataModem[6] = ((String) this.combobox1.getSelectedItem()).getBytes();
    }

    /**
     * Returns the key itself when the i18n/sunvision bundle or the key is missing.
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
     * Screen measurements come first, since translateMargins, called from layoutComponents, reads
     * screenSize and pixelAspectRatio.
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

    private void createComponents()
    {
        this.panel1 = new javax.swing.JPanel();
        this.label1 = new javax.swing.JLabel();
        this.textfield1 = new javax.swing.JTextField("");
        this.label2 = new javax.swing.JLabel();
        this.textfield2 = new javax.swing.JTextField("");
        this.label3 = new javax.swing.JLabel();
        this.textfield3 = new javax.swing.JTextField("");
        this.label4 = new javax.swing.JLabel();
        this.textfield4 = new javax.swing.JTextField("");
        this.label5 = new javax.swing.JLabel();
        this.textfield5 = new javax.swing.JTextField("");
        this.label6 = new javax.swing.JLabel();
        this.textfield6 = new javax.swing.JTextField("");
        this.label7 = new javax.swing.JLabel();
        this.combobox1 = new javax.swing.JComboBox();
        this.panel3 = new javax.swing.JPanel();
        this.panel2 = new javax.swing.JPanel();
    }

    private void initComponents()
    {
        this.panel1.setLayout(new GridBagLayout());

        this.label1.setText(this.getLocalizedText("phone1"));
        this.label2.setText(this.getLocalizedText("phone2"));
        this.label3.setText(this.getLocalizedText("phone3"));
        this.label4.setText(this.getLocalizedText("smsinit"));
        this.label5.setText(this.getLocalizedText("smssend"));
        this.label6.setText(this.getLocalizedText("smscenter"));
        this.label7.setText(this.getLocalizedText("gsmport"));

        this.panel3.setPreferredSize(new Dimension(0, 0));
        this.panel2.setPreferredSize(new Dimension(0, 0));

    }

    /**
     * Two columns, with labels on the left and inputs on the right. Rows 0 to 5 share the extra
     * height, the combo row 6 has weighty 0, and the zero-size spacers in row 7 take the rest. A
     * margin of 2 thousandths is 3 pixels when screenSize is 1440.
     */
    private void layoutComponents()
    {
        this.panel1.add(this.label1, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, this.translateMargins(2, 2, 2, 2), 0, 0));
        this.panel1.add(this.textfield1, new GridBagConstraints(1, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, this.translateMargins(2, 2, 2, 2), 0, 0));
        this.panel1.add(this.label2, new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, this.translateMargins(2, 2, 2, 2), 0, 0));
        this.panel1.add(this.textfield2, new GridBagConstraints(1, 1, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, this.translateMargins(2, 2, 2, 2), 0, 0));
        this.panel1.add(this.label3, new GridBagConstraints(0, 2, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, this.translateMargins(2, 2, 2, 2), 0, 0));
        this.panel1.add(this.textfield3, new GridBagConstraints(1, 2, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, this.translateMargins(2, 2, 2, 2), 0, 0));
        this.panel1.add(this.label4, new GridBagConstraints(0, 3, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, this.translateMargins(2, 2, 2, 2), 0, 0));
        this.panel1.add(this.textfield4, new GridBagConstraints(1, 3, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, this.translateMargins(2, 2, 2, 2), 0, 0));
        this.panel1.add(this.label5, new GridBagConstraints(0, 4, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, this.translateMargins(2, 2, 2, 2), 0, 0));
        this.panel1.add(this.textfield5, new GridBagConstraints(1, 4, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, this.translateMargins(2, 2, 2, 2), 0, 0));
        this.panel1.add(this.label6, new GridBagConstraints(0, 5, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, this.translateMargins(2, 2, 2, 2), 0, 0));
        this.panel1.add(this.textfield6, new GridBagConstraints(1, 5, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, this.translateMargins(2, 2, 2, 2), 0, 0));
        this.panel1.add(this.label7, new GridBagConstraints(0, 6, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, this.translateMargins(2, 2, 2, 2), 0, 0));
        this.panel1.add(this.combobox1, new GridBagConstraints(1, 6, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, this.translateMargins(2, 2, 2, 2), 0, 0));
        this.panel1.add(this.panel3, new GridBagConstraints(0, 7, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, this.translateMargins(0, 0, 0, 0), 0, 0));
        this.panel1.add(this.panel2, new GridBagConstraints(1, 7, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, this.translateMargins(0, 0, 0, 0), 0, 0));

    }

    /**
     * Uses the largest 4:3 area that fits on the screen; a 1280x1024 screen
     * gets a pixel aspect correction.
     */
    private void calculateScreenSize()
    {
        Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();
        // 1920x1080 gives min(1440, 1920) = 1440; on 1280x1024 the width wins with 1280.
        this.screenSize = Math.min(4 * screenDim.height / 3, screenDim.width);
        this.pixelAspectRatio = 1.0;
        if ((1024 == screenDim.height) && (1280 == screenDim.width))
            this.pixelAspectRatio = 1.0666666666666667;
    }

    /**
     * Translates thousandths values to pixels.
     */
    private Insets translateMargins(int top, int left, int bottom, int right)
    {
        // Rounds screenSize*value/1000 to the nearest integer, then scales the vertical sides up
        // and the horizontal sides down by pixelAspectRatio, truncating; a value of 0 always gives
        // 0.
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
        // Keeps a 4:3 window whose area is SCREEN_AREA_RATIO of the screenSize square; a
        // screenSize of 1440 gives 525 by 394.
        int width = (int) (this.screenSize * Math.sqrt(SCREEN_AREA_RATIO * ASPECT_RATIO) / this.pixelAspectRatio);
        int height = (int) (this.screenSize * Math.sqrt(SCREEN_AREA_RATIO / ASPECT_RATIO) * this.pixelAspectRatio);
        this.windowSize = new Dimension(width, height);
    }

    /**
     * Stretches a JSeparator along its orientation inside a one-cell GridBag; any orientation
     * other than horizontal is filled vertically.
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
