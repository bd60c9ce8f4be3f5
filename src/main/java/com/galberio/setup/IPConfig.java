package com.galberio.setup;

import com.galberio.NetMan;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdesktop.swingx.autocomplete.AutoCompleteDecorator;

/**
 * General tab: the language and connection type heading ConfigSunVision.xml, and the protocol
 * string (dataUPSConf[0]) and serial port (dataNetConf[0]) that NetMan.serial starts from.
 */
public class IPConfig extends JPanel {

  /** The languages SunVision.loadConfiguration compares the saved name with */
  private static final Locale[] LANGUAGES = {Locale.ENGLISH, Locale.ITALIAN, Locale.GERMAN,
      new Locale("es", ""), Locale.FRENCH};

  /**
   * Construct panel
   */
  public IPConfig() {
    initialize();

    // Center panel on form
    this.setLayout(new BorderLayout());
    add(panel1, BorderLayout.CENTER);

    for(int i = 0; i < LANGUAGES.length; i++)
      combobox1.addItem(LANGUAGES[i].getDisplayName(LANGUAGES[i]));
    // Bit rates that fit the two digits (hundreds of baud) of the protocol string
    combobox3.setSelectedItem("9600");
    // Port names outside the list can be typed, as in SMSConfig
    combobox4.setEditable(true);
    AutoCompleteDecorator.decorate(combobox4);
  }

  /**
   * The bit rate is shown only for a SISER protocol string (characters 6-7 are hundreds of
   * baud); ConfigSunVision.xml is read in the order SunVision.loadConfiguration reads it, and a
   * missing file leaves the defaults.
   */
  public void load() {
    String prtk = new String(Configuration.dataUPSConf[0]).toUpperCase();
    if(prtk.startsWith("SISER"))
      combobox3.setSelectedItem(prtk.substring(6, 8) + "00");
    combobox4.setSelectedItem(new String(Configuration.dataNetConf[0]));

    try {
      XMLDecoder d = new XMLDecoder(new BufferedInputStream(new FileInputStream("ConfigSunVision.xml")));
      String lang = (String) d.readObject();
      for(int i = 0; i < LANGUAGES.length; i++)
        if(lang.equalsIgnoreCase(LANGUAGES[i].getDisplayName(LANGUAGES[i])))
          combobox1.setSelectedIndex(i);
      combobox2.setSelectedIndex((Integer) d.readObject());
      // HTTP port and log periods: SunSetup.main has already set them through
      // SunVision.loadConfiguration; ServicesConfig and LogConfig show them
      for(int i = 0; i < 3; i++)
        d.readObject();
      EZConfig.load(d);
      NetmanConfig.load(d);
      EmailConfig.load(d);
      d.close();
    }
    catch(FileNotFoundException e) {
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }

  /** Writes the protocol string and port, then ConfigSunVision.xml in the reader's order */
  public void save() throws IOException {

    Configuration.dataUPSConf[0] = ("SISER0" + ((String) combobox3.getSelectedItem()).substring(0, 2)).getBytes();
    Configuration.dataNetConf[0] = ((String) combobox4.getSelectedItem()).getBytes();

    XMLEncoder e = new XMLEncoder(new BufferedOutputStream(new FileOutputStream("ConfigSunVision.xml")));
    e.writeObject(combobox1.getSelectedItem());
    e.writeObject(combobox2.getSelectedIndex());
    e.writeObject(NetMan.HTTPPort);
    e.writeObject(NetMan.logDaily);
    e.writeObject(NetMan.logWeekly);
    EZConfig.save(e);
    NetmanConfig.save(e);
    EmailConfig.save(e);
    e.close();
  }

  /** Returns the text from resource bundle according to its localized equivalent */
  private String getLocalizedText(String text) {

    try {
      return ResourceBundle.getBundle("i18n/sunvision").getString(text);
    }
    catch(Exception e) {
      return text;
    }
  }

  /** Initialize the form */
  private void initialize() {
    calculateScreenSize();
    createComponents();
    initComponents();
    layoutComponents();
  }

  /** Create components on the form */
  private void createComponents() {
    panel1 = new JPanel();
    label1 = new JLabel();
    combobox1 = new JComboBox();
    label2 = new JLabel();
    combobox2 = new JComboBox(new String[]{"SISER bus", "NetMan UDP", "EZ logger serial", "EZ logger TCP"});
    label3 = new JLabel();
    combobox3 = new JComboBox(new String[]{"1200", "2400", "4800", "9600"});
    label4 = new JLabel();
    combobox4 = new JComboBox(new String[]{"COM1", "COM2", "COM3", "COM4", "COM5", "/dev/ttyS0", "/dev/ttyS1", "/dev/ttyS2", "/dev/ttyS3", "/dev/ttyS4"});
    panel2 = new JPanel();
  }

  /** Initialize component values */
  private void initComponents() {
    panel1.setLayout(new GridBagLayout());
    label1.setText(getLocalizedText("language"));
    label2.setText(getLocalizedText("commtype"));
    label3.setText(getLocalizedText("baudrate"));
    label4.setText(getLocalizedText("serialport"));
    panel2.setPreferredSize(new Dimension(0, 0));
  }

  /** Layout components on the form: one label and box per row, then a filler row */
  private void layoutComponents() {
    JLabel[] labels = {label1, label2, label3, label4};
    JComboBox[] boxes = {combobox1, combobox2, combobox3, combobox4};
    for(int i = 0; i < labels.length; i++) {
      panel1.add(labels[i], new GridBagConstraints(0, i, 1, 1, 1, 0, GridBagConstraints.CENTER,
          GridBagConstraints.BOTH, translateMargins(2, 2, 2, 2), 0, 0));
      panel1.add(boxes[i], new GridBagConstraints(1, i, 1, 1, 1, 0, GridBagConstraints.CENTER,
          GridBagConstraints.HORIZONTAL, translateMargins(2, 2, 2, 2), 0, 0));
    }
    panel1.add(panel2, new GridBagConstraints(0, labels.length, 2, 1, 1, 1, GridBagConstraints.CENTER,
        GridBagConstraints.BOTH, translateMargins(0, 0, 0, 0), 0, 0));
  }

  /** Determine the screen size and pixel ratio */
  private void calculateScreenSize() {
    Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();
    // The screen is wider, screen height should be 3/4 screen width
    screenSize = Math.min(screenDim.height * 4 / 3, screenDim.width);
    pixelAspectRatio = 1d;
    //If resolution is 1280*1024, the pixel won't be square
    if (screenDim.height == 1024 && screenDim.width == 1280) pixelAspectRatio = (double) 1280 / 1200;
  }

  /** Translate margins specified in 1/1000th of screen height to pixels on current screen */
  private Insets translateMargins(int top, int left, int bottom, int right) {
    int topPixels, bottomPixels, leftPixels, rightPixels;
    topPixels = (int) (((screenSize * top + 500) / 1000) * pixelAspectRatio);
    bottomPixels = (int) (((screenSize * bottom + 500) / 1000) * pixelAspectRatio);
    leftPixels = (int) (((screenSize * left + 500) / 1000) / pixelAspectRatio);
    rightPixels = (int) (((screenSize * right + 500) / 1000) / pixelAspectRatio);
    return new Insets(topPixels, leftPixels, bottomPixels, rightPixels);
  }

  //Components
  private JComboBox combobox1, combobox2, combobox3, combobox4;

  private JPanel panel1, panel2;

  private JLabel label1, label2, label3, label4;

  private int screenSize;
  private double pixelAspectRatio;
}
