/*
 * Presents a form of e-mail settings: three addresses, an authentication method, a sender address,
 * a customer field, an SMTP server, and a login with password. The instance load and save copy the
 * first six text fields to and from byte arrays held by Configuration. The static XML load and
 * save carry only the authentication choice, login and password, which are kept in static fields.
 * The constructor builds the layout through initialize, wires a combo box listener that enables
 * fields according to the method, and gathers textfield1 to textfield5 into t in the order of the
 * Configuration.dataEmail indices.
 */
package com.galberio.setup;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.util.ResourceBundle;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;

public class EmailConfig extends JPanel {

  /**
   * Construct panel
   */
  public EmailConfig() {
    // initialize has to come first, because the listener and the array below refer to components
    // it creates.
    initialize();

    // Center panel on form
    this.setLayout(new BorderLayout());
    add(panel1, BorderLayout.CENTER);

    // Login fields only for SMTP-AUTH, server field not for Extended MAPI
    combobox1.addItemListener(new ItemListener() {
      // Index 1 (SMTP-AUTH) enables login and password, and index 2 (Extended MAPI) disables the
      // server field; SMTP enables the server and disables login. The listener runs only when the
      // selection changes, so until then every field keeps its default enabled state.
      public void itemStateChanged(ItemEvent e) {
        label8.setEnabled(combobox1.getSelectedIndex() == 1);
        label9.setEnabled(combobox1.getSelectedIndex() == 1);
        textfield7.setEnabled(combobox1.getSelectedIndex() == 1);
        textfield8.setEnabled(combobox1.getSelectedIndex() == 1);
        label6.setEnabled(combobox1.getSelectedIndex() != 2);
        textfield6.setEnabled(combobox1.getSelectedIndex() != 2);
      }
    });
    t = new JTextField[5];
    t[0] = textfield1;
    t[1] = textfield2;
    t[2] = textfield3;
    t[3] = textfield4;
    t[4] = textfield5;
  }

  /**
   * Fills the fields from Configuration, converting bytes with the platform default charset:
   * dataEmail[i] goes to t[i] and dataNetConf[6] goes to the server field. Each of those byte
   * arrays must be present for the String constructor to succeed.
   */
  public void load() {

    for(int i = 0; i < t.length; i++)
      t[i].setText(new String(Configuration.dataEmail[i]));
    textfield6.setText(new String(Configuration.dataNetConf[6]));
  }

  /**
   * Reads the combo index, login and password in the order save(XMLEncoder) writes them. Setting
   * an index that differs from the current one fires the listener, which updates which fields are
   * enabled. Exceptions from the decoder or the casts reach the caller.
   */
  public static void load(XMLDecoder d) {

    combobox1.setSelectedIndex((Integer) d.readObject());
    textfield7.setText((String) d.readObject());
    textfield8.setText((String) d.readObject());
  }

  /**
   * Checks each field's length in characters before storing its bytes. On the first field longer
   * than 50, it warns and returns, so fields earlier in the loop are already stored while later
   * ones, including the server field, are not. The stored bytes use the platform default charset,
   * so a 50-character entry may take more than 50 bytes.
   */
  public void save() {

    for(int i = 0; i < t.length; i++) {
      String s = t[i].getText();
      if(s.length() > 50) {
        JOptionPane.showMessageDialog(this, getLocalizedText("string50long"),
            getLocalizedText("error"), JOptionPane.WARNING_MESSAGE);
        return;
      }
      Configuration.dataEmail[i] = s.getBytes();
    }
    String s = textfield6.getText();
    if(s.length() > 50) {
      JOptionPane.showMessageDialog(this, getLocalizedText("string50long"),
          getLocalizedText("error"), JOptionPane.WARNING_MESSAGE);
      return;
    }
    Configuration.dataNetConf[6] = s.getBytes();
  }

  /**
   * Writes the index, then the login, then the password; load(XMLDecoder) depends on this order.
   */
  public static void save(XMLEncoder e) {

    e.writeObject(combobox1.getSelectedIndex());
    e.writeObject(textfield7.getText());
    e.writeObject(textfield8.getText());
  }

  /** Returns the text from resource bundle according to its localized equivalent */
  private String getLocalizedText(String text) {

    // A missing bundle or key raises an exception that is caught here, and the key itself is
    // returned, so labels then show names such as "login".
    try {
      return ResourceBundle.getBundle("i18n/sunvision").getString(text);
    }
    catch(Exception e) {
      return text;
    }
  }

  /** Initialize the form */
  private void initialize() {
    titleText = getLocalizedText("Title");
    // The screen is measured before components are created, because translateMargins in
    // layoutComponents uses screenSize and pixelAspectRatio.
    calculateScreenSize();
    calculateWindowSize();
    createComponents();
    initComponents();
    layoutComponents();
  }

  /** Create components on the form */
  private void createComponents() {
    panel1 = new JPanel();
    label1 = new JLabel();
    textfield1 = new JTextField("");
    label2 = new JLabel();
    textfield2 = new JTextField("");
    label3 = new JLabel();
    textfield3 = new JTextField("");
    label7 = new JLabel();
    // The item order fixes the indices the listener tests: 0 is SMTP, 1 is SMTP-AUTH and 2 is
    // Extended MAPI.
    combobox1 = new JComboBox(new String[]{"SMTP", "SMTP-AUTH", "Extended MAPI"});
    label4 = new JLabel();
    textfield4 = new JTextField("");
    label5 = new JLabel();
    textfield5 = new JTextField("");
    label6 = new JLabel();
    textfield6 = new JTextField("");
    label8 = new JLabel();
    textfield7 = new JTextField("");
    label9 = new JLabel();
    textfield8 = new JTextField("");
  }

  /** Initialize component values */
  private void initComponents() {
    // Init layout
    panel1.setLayout(new GridBagLayout());
    // Init label1
    label1.setText(getLocalizedText("emailaddr1"));
    // Init label1 end
    // Init label2
    label2.setText(getLocalizedText("emailaddr2"));
    // Init label2 end
    // Init label3
    label3.setText(getLocalizedText("emailaddr3"));
    // Init label3 end
    // Init label7
    label7.setText(getLocalizedText("autentication"));
    // Init label7 end
    // Init label4
    label4.setText(getLocalizedText("senderaddr"));
    // Init label4 end
    // Init label5
    label5.setText(getLocalizedText("customer"));
    // Init label5 end
    // Init label6
    label6.setText(getLocalizedText("smtpserv"));
    // Init label6 end
    // Init label8
    label8.setText(getLocalizedText("login"));
    // Init label8 end
    // Init label9
    label9.setText(getLocalizedText("password"));
    // Init label9 end
  }

  /** Layout components on the form */
  private void layoutComponents() {
    // Two-column grid with labels in column 0 and their fields in column 1, one pair per row from
    // row 0 to row 8. Each cell gets a margin of 2 thousandths, converted to pixels by
    // translateMargins.
    panel1.add(label1, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER,
    	  GridBagConstraints.BOTH, translateMargins(2, 2, 2, 2), 0, 0));
    panel1.add(textfield1, new GridBagConstraints(1, 0, 1, 1, 1, 1, GridBagConstraints.CENTER,
    	  GridBagConstraints.HORIZONTAL, translateMargins(2, 2, 2, 2), 0, 0));
    panel1.add(label2, new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.CENTER,
    	  GridBagConstraints.BOTH, translateMargins(2, 2, 2, 2), 0, 0));
    panel1.add(textfield2, new GridBagConstraints(1, 1, 1, 1, 1, 1, GridBagConstraints.CENTER,
    	  GridBagConstraints.HORIZONTAL, translateMargins(2, 2, 2, 2), 0, 0));
    panel1.add(label3, new GridBagConstraints(0, 2, 1, 1, 1, 1, GridBagConstraints.CENTER,
    	  GridBagConstraints.BOTH, translateMargins(2, 2, 2, 2), 0, 0));
    panel1.add(textfield3, new GridBagConstraints(1, 2, 1, 1, 1, 1, GridBagConstraints.CENTER,
    	  GridBagConstraints.HORIZONTAL, translateMargins(2, 2, 2, 2), 0, 0));
    panel1.add(label7, new GridBagConstraints(0, 3, 1, 1, 1, 1, GridBagConstraints.CENTER,
    	  GridBagConstraints.BOTH, translateMargins(2, 2, 2, 2), 0, 0));
    panel1.add(combobox1, new GridBagConstraints(1, 3, 1, 1, 1, 1, GridBagConstraints.CENTER,
    	  GridBagConstraints.HORIZONTAL, translateMargins(2, 2, 2, 2), 0, 0));
    panel1.add(label4, new GridBagConstraints(0, 4, 1, 1, 1, 1, GridBagConstraints.CENTER,
    	  GridBagConstraints.BOTH, translateMargins(2, 2, 2, 2), 0, 0));
    panel1.add(textfield4, new GridBagConstraints(1, 4, 1, 1, 1, 1, GridBagConstraints.CENTER,
    	  GridBagConstraints.HORIZONTAL, translateMargins(2, 2, 2, 2), 0, 0));
    panel1.add(label5, new GridBagConstraints(0, 5, 1, 1, 1, 1, GridBagConstraints.CENTER,
    	  GridBagConstraints.BOTH, translateMargins(2, 2, 2, 2), 0, 0));
    panel1.add(textfield5, new GridBagConstraints(1, 5, 1, 1, 1, 1, GridBagConstraints.CENTER,
    	  GridBagConstraints.HORIZONTAL, translateMargins(2, 2, 2, 2), 0, 0));
    panel1.add(label6, new GridBagConstraints(0, 6, 1, 1, 1, 1, GridBagConstraints.CENTER,
      GridBagConstraints.BOTH, translateMargins(2, 2, 2, 2), 0, 0));
    panel1.add(textfield6, new GridBagConstraints(1, 6, 1, 1, 1, 1, GridBagConstraints.CENTER,
      GridBagConstraints.HORIZONTAL, translateMargins(2, 2, 2, 2), 0, 0));
    panel1.add(label8, new GridBagConstraints(0, 7, 1, 1, 1, 1, GridBagConstraints.CENTER,
      GridBagConstraints.BOTH, translateMargins(2, 2, 2, 2), 0, 0));
    panel1.add(textfield7, new GridBagConstraints(1, 7, 1, 1, 1, 1, GridBagConstraints.CENTER,
      GridBagConstraints.HORIZONTAL, translateMargins(2, 2, 2, 2), 0, 0));
    panel1.add(label9, new GridBagConstraints(0, 8, 1, 1, 1, 1, GridBagConstraints.CENTER,
      GridBagConstraints.BOTH, translateMargins(2, 2, 2, 2), 0, 0));
    panel1.add(textfield8, new GridBagConstraints(1, 8, 1, 1, 1, 1, GridBagConstraints.CENTER,
      GridBagConstraints.HORIZONTAL, translateMargins(2, 2, 2, 2), 0, 0));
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
    // The added 500 rounds to the nearest unit; with screenSize 1440, a margin of 2 becomes
    // (2880+500)/1000 = 3 pixels.
    topPixels = (int) (((screenSize * top + 500) / 1000) * pixelAspectRatio);
    bottomPixels = (int) (((screenSize * bottom + 500) / 1000) * pixelAspectRatio);
    leftPixels = (int) (((screenSize * left + 500) / 1000) / pixelAspectRatio);
    rightPixels = (int) (((screenSize * right + 500) / 1000) / pixelAspectRatio);
    return new Insets(topPixels, leftPixels, bottomPixels, rightPixels);
  }

  /** Calculate initial window size */
  private void calculateWindowSize() {
    int width, height;
    // For a screenSize of 1440 this gives a 4:3 window of 525 by 394, whose area is one tenth of
    // screenSize squared.
    width = (int) (screenSize * Math.sqrt(ASPECT_RATIO * SCREEN_AREA_RATIO) / pixelAspectRatio);
    height = (int) (screenSize * Math.sqrt(SCREEN_AREA_RATIO / ASPECT_RATIO) * pixelAspectRatio);
    windowSize = new Dimension(width, height);
  }

  //Components
  private JTextField textfield1, textfield2, textfield3;

  /**
   * Static, like textfield7 and textfield8, so each new EmailConfig replaces it, and the static
   * XML load and save act on the latest panel's controls.
   */
  private static JComboBox combobox1;

  private JTextField textfield4, textfield5, textfield6;

  private static JTextField textfield7, textfield8;

  private JPanel panel1;

  private JLabel label1, label2, label3, label7, label4, label5, label6, label8, label9;

  private static final double ASPECT_RATIO = 4d / 3;
  private static final double SCREEN_AREA_RATIO = 0.1;
  private String titleText;
  private int screenSize;
  private double pixelAspectRatio;
  private Dimension windowSize;

  /** Custom Separator class */
  private static class CustomSeparator extends JComponent {
    public CustomSeparator(int orientation) {
      setLayout(new GridBagLayout());
      int o = (orientation == JSeparator.HORIZONTAL) ? GridBagConstraints.HORIZONTAL
          : GridBagConstraints.VERTICAL;
      add(new JSeparator(orientation), new GridBagConstraints(0, 0, 1, 1, 1.0D, 1.0D,
          GridBagConstraints.CENTER, o, new Insets(0, 0, 0, 0), 0, 0));
    }
  }

  /**
   * Index i here matches Configuration.dataEmail[i]; the constructor fills the array after
   * initialize has created the fields.
   */
  JTextField[] t;
}
