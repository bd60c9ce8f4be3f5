/*
 * Builds a Swing panel where the user types text, adds it to a list with one button and removes
 * the selected entry with another, and can write that list to an XML bean stream or read it back.
 * The constructor runs initialize, which measures the screen and then creates, configures and lays
 * out the components on a three-by-three GridBagLayout. The top and bottom rows of that grid hold
 * only empty spacer panels. The list component is held in a static field, so the static save and
 * load act on the list of the panel constructed last, and a panel must be constructed before
 * either is called.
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
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;

public class EZConfig extends JPanel {

  /**
   * Construct panel
   */
  public EZConfig() {
    // initialize has to run first, because it creates panel1 and the list used by the following
    // lines.
    initialize();

    // Center panel on form
    this.setLayout(new BorderLayout());
    add(panel1, BorderLayout.CENTER);

    // The casts to DefaultListModel in the listeners, save and load rely on this model being
    // installed here, since a JList built with no arguments carries a model that is not a
    // DefaultListModel.
    listview1Content.setModel(new DefaultListModel());

    // Add appends the field text exactly as typed, so empty text and duplicates also become
    // entries.
    button1.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        ((DefaultListModel)listview1Content.getModel()).addElement(textfield1.getText());
      }
    });
    button2.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // getSelectedIndex returns -1 when no entry is selected.
        int index = listview1Content.getSelectedIndex();
        // Nothing to remove when no entry is selected
        if (index >= 0)
          ((DefaultListModel)listview1Content.getModel()).remove(index);
      }
    });
  }

  /**
   * Writes the entry count first and then each entry in list order, and load reads them back in
   * that same order, so the two methods must change together; for example, a list holding "a" and
   * "b" is written as 2, "a", "b".
   */
  public static void save(XMLEncoder e) {

    e.writeObject(listview1Content.getModel().getSize());
    for(int i = 0; i < listview1Content.getModel().getSize(); i++)
      e.writeObject(listview1Content.getModel().getElementAt(i));
  }

  /**
   * Entries are appended to whatever the list already holds rather than replacing it. Any
   * exception, such as a missing count or a count that is not an Integer, is printed and
   * swallowed, and the entries read before it stay in the list.
   */
  public static void load(XMLDecoder d) {

    try {
      int i = (Integer) d.readObject();
      for(int j = 0; j < i; j++)
        ((DefaultListModel)listview1Content.getModel()).addElement(d.readObject());
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }

  /** Returns the given text unchanged; no resource bundle is used here */
  private String getLocalizedText(String text) {

    return text;
  }

  /** Initialize the form */
  private void initialize() {
    // The screen is measured first because the window size and every margin depend on screenSize
    // and pixelAspectRatio, and components must exist before they are configured and laid out.
    titleText = getLocalizedText("Title");
    calculateScreenSize();
    calculateWindowSize();
    createComponents();
    initComponents();
    layoutComponents();
  }

  /** Create components on the form */
  private void createComponents() {
    panel1 = new JPanel();
    panel8 = new JPanel();
    panel5 = new JPanel();
    panel2 = new JPanel();
    textfield1 = new JTextField("");
    panel6 = new JPanel();
    panel12 = new JPanel();
    button1 = new JButton();
    panel11 = new JPanel();
    button2 = new JButton();
    panel7 = new JPanel();
    listview1Content = new JList();
    listview1 = new JScrollPane(listview1Content);
    panel9 = new JPanel();
    panel4 = new JPanel();
    panel3 = new JPanel();
  }

  /** Initialize component values */
  private void initComponents() {
    // Init layout
    panel1.setLayout(new GridBagLayout());
    // Init panel8
    panel8.setPreferredSize(new Dimension(0, 0));
    // Init panel8 end
    // Init panel5
    panel5.setPreferredSize(new Dimension(0, 0));
    // Init panel5 end
    // Init panel2
    panel2.setPreferredSize(new Dimension(0, 0));
    // Init panel2 end
    // Init panel6
    panel6.setLayout(new GridBagLayout());
    // Init panel12
    panel12.setPreferredSize(new Dimension(0, 0));
    // Init panel12 end
    // Init button1
    button1.setText(getLocalizedText("Add"));
    // Init button1 end
    // Init panel11
    panel11.setPreferredSize(new Dimension(0, 0));
    // Init panel11 end
    // Init button2
    button2.setText(getLocalizedText("Remove"));
    // Init button2 end
    // Init panel7
    panel7.setPreferredSize(new Dimension(0, 0));
    // Init panel7 end
    // Init panel9
    panel9.setPreferredSize(new Dimension(0, 0));
    // Init panel9 end
    // Init panel4
    panel4.setPreferredSize(new Dimension(0, 0));
    // Init panel4 end
    // Init panel3
    panel3.setPreferredSize(new Dimension(0, 0));
    // Init panel3 end
  }

  /** Layout components on the form */
  private void layoutComponents() {
    // The row 0 and row 2 cells are empty panels with zero preferred size and weight 1 that absorb
    // spare space and so centre the middle row. Column 1 has an x-weight of 0, so the button
    // column keeps its natural width.
    panel1.add(panel8, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER,
    	  GridBagConstraints.BOTH, translateMargins(0, 0, 0, 0), 0, 0));
    panel1.add(panel5, new GridBagConstraints(1, 0, 1, 1, 0, 1, GridBagConstraints.CENTER,
    	  GridBagConstraints.BOTH, translateMargins(0, 0, 0, 0), 0, 0));
    panel1.add(panel2, new GridBagConstraints(2, 0, 1, 1, 1, 1, GridBagConstraints.CENTER,
    	  GridBagConstraints.BOTH, translateMargins(0, 0, 0, 0), 0, 0));
    panel1.add(textfield1, new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.CENTER,
    	  GridBagConstraints.HORIZONTAL, translateMargins(2, 2, 2, 2), 0, 0));
    panel1.add(panel6, new GridBagConstraints(1, 1, 1, 1, 0, 1, GridBagConstraints.CENTER,
    	  GridBagConstraints.BOTH, translateMargins(0, 0, 0, 0), 0, 0));

    // Inside panel6, spacers with a y-weight of 1 sit above, between and below the two buttons,
    // which have a y-weight of 0. The spacers share the extra height equally, keeping the buttons
    // apart and vertically centred.
    panel6.add(panel12, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER,
    	  GridBagConstraints.BOTH, translateMargins(0, 0, 0, 0), 0, 0));
    panel6.add(button1, new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.CENTER,
    	  GridBagConstraints.BOTH, translateMargins(2, 2, 2, 2), 0, 0));
    panel6.add(panel11, new GridBagConstraints(0, 2, 1, 1, 1, 1, GridBagConstraints.CENTER,
    	  GridBagConstraints.BOTH, translateMargins(0, 0, 0, 0), 0, 0));
    panel6.add(button2, new GridBagConstraints(0, 3, 1, 1, 1, 0, GridBagConstraints.CENTER,
      GridBagConstraints.BOTH, translateMargins(2, 2, 2, 2), 0, 0));
    panel6.add(panel7, new GridBagConstraints(0, 4, 1, 1, 1, 1, GridBagConstraints.CENTER,
      GridBagConstraints.BOTH, translateMargins(0, 0, 0, 0), 0, 0));
    panel1.add(listview1, new GridBagConstraints(2, 1, 1, 1, 1, 1, GridBagConstraints.CENTER,
    	  GridBagConstraints.BOTH, translateMargins(2, 2, 2, 2), 0, 0));
    panel1.add(panel9, new GridBagConstraints(0, 2, 1, 1, 1, 1, GridBagConstraints.CENTER,
    	  GridBagConstraints.BOTH, translateMargins(0, 0, 0, 0), 0, 0));
    panel1.add(panel4, new GridBagConstraints(1, 2, 1, 1, 0, 1, GridBagConstraints.CENTER,
    	  GridBagConstraints.BOTH, translateMargins(0, 0, 0, 0), 0, 0));
    panel1.add(panel3, new GridBagConstraints(2, 2, 1, 1, 1, 1, GridBagConstraints.CENTER,
    	  GridBagConstraints.BOTH, translateMargins(0, 0, 0, 0), 0, 0));
  }

  /** Determine the screen size and pixel ratio */
  private void calculateScreenSize() {
    // On a 1920x1080 screen, screenSize is min(1080*4/3 = 1440, 1920) = 1440. On a 1280x1024
    // screen it is min(1365, 1280) = 1280, and pixelAspectRatio becomes about 1.067.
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
    // Adding 500 before the integer division rounds to the nearest unit; vertical insets are then
    // multiplied, and horizontal ones divided, by pixelAspectRatio. With screenSize 1440, a margin
    // of 2 gives (2880+500)/1000 = 3 pixels on each side. With screenSize 1280, it gives 3 pixels
    // at top and bottom but 2 at left and right, because 3/1.067 = 2.81 is truncated.
    topPixels = (int) (((screenSize * top + 500) / 1000) * pixelAspectRatio);
    bottomPixels = (int) (((screenSize * bottom + 500) / 1000) * pixelAspectRatio);
    leftPixels = (int) (((screenSize * left + 500) / 1000) / pixelAspectRatio);
    rightPixels = (int) (((screenSize * right + 500) / 1000) / pixelAspectRatio);
    return new Insets(topPixels, leftPixels, bottomPixels, rightPixels);
  }

  /** Calculate initial window size */
  private void calculateWindowSize() {
    int width, height;
    // Width and height keep a 4:3 ratio, and their product is SCREEN_AREA_RATIO times screenSize
    // squared; for a screenSize of 1440 this gives 525 by 394.
    width = (int) (screenSize * Math.sqrt(ASPECT_RATIO * SCREEN_AREA_RATIO) / pixelAspectRatio);
    height = (int) (screenSize * Math.sqrt(SCREEN_AREA_RATIO / ASPECT_RATIO) * pixelAspectRatio);
    windowSize = new Dimension(width, height);
  }

  //Components
  private JTextField textfield1;
  private JButton button1, button2;
  private JScrollPane listview1;
  /**
   * Static, so each new EZConfig replaces it, and the static save and load see only the most
   * recent panel's list.
   */
  private static JList listview1Content;
  private JPanel panel1, panel8, panel5, panel2, panel6, panel12, panel11, panel7, panel9, panel4,
      panel3;

  private static final double ASPECT_RATIO = 4d / 3;
  private static final double SCREEN_AREA_RATIO = 0.1;
  private String titleText;
  private int screenSize;
  private double pixelAspectRatio;
  private Dimension windowSize;

  /** Custom Separator class */
  private static class CustomSeparator extends JComponent {
    /**
     * Wraps a JSeparator in a single-cell GridBagLayout that stretches it along its own
     * orientation only.
     */
    public CustomSeparator(int orientation) {
      setLayout(new GridBagLayout());
      int o = (orientation == JSeparator.HORIZONTAL) ? GridBagConstraints.HORIZONTAL
          : GridBagConstraints.VERTICAL;
      add(new JSeparator(orientation), new GridBagConstraints(0, 0, 1, 1, 1.0D, 1.0D,
          GridBagConstraints.CENTER, o, new Insets(0, 0, 0, 0), 0, 0));
    }
  }
}
