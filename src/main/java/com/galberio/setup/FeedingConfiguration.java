package com.galberio.setup;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Feeding tariff: the remuneration fee per kWh in Configuration.dataIRMSConf[0], stored as the
 * number text that the SunVision constructor parses with new Double, and the currency in
 * dataIRMSConf[1], where "&amp;euro;" stands for the euro sign.
 */
public class FeedingConfiguration extends javax.swing.JPanel
{

    private static final String EURO = "&euro;";
    private int screenSize;
    private double pixelAspectRatio;
    private javax.swing.JSpinner spinner1;
    private javax.swing.JComboBox combobox1;
    private javax.swing.JPanel panel1;
    private javax.swing.JLabel label1;
    private javax.swing.JLabel label2;
    private javax.swing.JPanel panel2;

    /**
     * Creates new form FeedingConfiguration
     */
    public FeedingConfiguration()
    {
        // Creates panel1, which is added below.
        this.initialize();
        this.setLayout(new BorderLayout());
        this.add(this.panel1, BorderLayout.CENTER);

        // Other currencies can be typed
        this.combobox1.setEditable(true);
    }

    /**
     * An empty fee (the default) leaves the spinner at 0; an empty currency leaves the euro.
     */
    public void load()
    {
        try
        {
            this.spinner1.setValue(new Double(new String(Configuration.dataIRMSConf[0])));
        }
        catch (NumberFormatException e)
        {
        }
        String currency = new String(Configuration.dataIRMSConf[1]);
        if (currency.length() > 0)
            this.combobox1.setSelectedItem(currency.equals(EURO) ? "\u20ac" : currency);
    }

    /**
     * The spinner always holds a number, so SunVision can parse what is stored here.
     */
    public void save()
    {
        Configuration.dataIRMSConf[0] = this.spinner1.getValue().toString().getBytes();
        String currency = (String) this.combobox1.getSelectedItem();
        Configuration.dataIRMSConf[1] = (currency.equals("\u20ac") ? EURO : currency).getBytes();
    }

    private String getLocalizedText(String s)
    {
        try
        {
            // A missing bundle or key returns the key itself as the text.
            return java.util.ResourceBundle.getBundle("i18n/sunvision").getString(s);
        }
        catch (Exception e)
        {
            return s;
        }
    }

    private void initialize()
    {
        this.calculateScreenSize();
        this.createComponents();
        this.initComponents();
        this.layoutComponents();
    }

    private void createComponents()
    {
        this.panel1 = new javax.swing.JPanel();
        this.label1 = new javax.swing.JLabel();
        this.spinner1 = new javax.swing.JSpinner(new SpinnerNumberModel(0.0, 0.0, null, 0.01));
        this.label2 = new javax.swing.JLabel();
        this.combobox1 = new javax.swing.JComboBox(new String[] { "\u20ac", "$", "\u00a3", "CHF" });
        this.panel2 = new javax.swing.JPanel();
    }

    private void initComponents()
    {
        this.panel1.setLayout(new GridBagLayout());

        this.label1.setText(this.getLocalizedText("remunerationfee"));
        this.spinner1.setEditor(new JSpinner.NumberEditor(this.spinner1, "0.0000"));
        this.label2.setText(this.getLocalizedText("currency"));

        this.panel2.setPreferredSize(new Dimension(0, 0));
    }

    private void layoutComponents()
    {
        // Two label and field rows keep their natural height; the filler row takes the rest.
        this.panel1.add(this.label1, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, this.translateMargins(2, 2, 2, 2), 0, 0));
        this.panel1.add(this.spinner1, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, this.translateMargins(2, 2, 2, 2), 0, 0));
        this.panel1.add(this.label2, new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, this.translateMargins(2, 2, 2, 2), 0, 0));
        this.panel1.add(this.combobox1, new GridBagConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, this.translateMargins(2, 2, 2, 2), 0, 0));
        this.panel1.add(this.panel2, new GridBagConstraints(0, 2, 2, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, this.translateMargins(0, 0, 0, 0), 0, 0));
    }

    /**
     * Uses the largest 4:3 area that fits on the screen; a 1280x1024 screen
     * gets a pixel aspect correction.
     */
    private void calculateScreenSize()
    {
        Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();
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
        top = (int) (((this.screenSize * top + 500) / 1000) * this.pixelAspectRatio);
        bottom = (int) (((this.screenSize * bottom + 500) / 1000) * this.pixelAspectRatio);
        left = (int) (((this.screenSize * left + 500) / 1000) / this.pixelAspectRatio);
        right = (int) (((this.screenSize * right + 500) / 1000) / this.pixelAspectRatio);
        return new Insets(top, left, bottom, right);
    }

}
