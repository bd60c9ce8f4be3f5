package com.galberio.setup;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Edits Configuration.dataEmailLogic through a 3x3 grid of check boxes. Rows are the PV events
 * wait, fault and permanent fault (Emailer masks 0x80, 0x40, 0x20), columns the recipients
 * dataEmail[0..2], both here and in that array, as Configuration.getEmail1..3 read it.
 */
public class EmailLogicSun extends JPanel {
	// Indexed as [event][recipient], event being wait, fault, permanent fault
	JCheckBox[][] logicBoxes;

	public EmailLogicSun() {
		initialize();
		setLayout(new BorderLayout());
		add(gridPanel, BorderLayout.CENTER);
	}

	/**
	 * Any failure, whether a missing bundle or a missing key, falls back to returning the key
	 * itself, so a label never ends up null.
	 */
	private String getLocalizedText(String text) {
		try {
			ResourceBundle resources = ResourceBundle.getBundle("i18n/sunvision");
			return resources.getString(text);
		} catch (Exception e) {
			return text;
		}
	}

	/**
	 * A box is ticked only when the stored value equals selectedON.
	 */
	public void load() {
		for(int i0 = 0; i0 < logicBoxes.length; i0++) 
			for(int i1 = 0; i1 < logicBoxes[i0].length; i1++) 
				logicBoxes[i0][i1].setSelected(Configuration.dataEmailLogic[i0][i1] == Configuration.selectedON);
	}

	/**
	 * Writes into the existing rows of dataEmailLogic in place, storing only the shared
	 * selectedON or selectedOFF arrays, which encodeFlash compares by reference.
	 */
	public void save() {
		for(int i0 = 0; i0 < logicBoxes.length; i0++) 
			for(int i1 = 0; i1 < logicBoxes[i0].length; i1++) 
				Configuration.dataEmailLogic[i0][i1] = logicBoxes[i0][i1].isSelected() ? Configuration.selectedON : Configuration.selectedOFF;
	}

	private int screenSize;
	private double pixelAspectRatio;
	private JPanel gridPanel;

	private void initialize() {
		calculateScreenSize();

		createComponents();
		layoutComponents();
	}

	private void createComponents() {
		gridPanel = new JPanel();
		gridPanel.setLayout(new GridBagLayout());
		logicBoxes = new JCheckBox[3][3];
		for(int i0 = 0; i0 < logicBoxes.length; i0++) 
			for(int i1 = 0; i1 < logicBoxes[i0].length; i1++) 
				logicBoxes[i0][i1] = new JCheckBox();
	}

	/**
	 * The spacer fills the top-left corner and the header row keeps its height, as in
	 * SMSLogicSun; one row per event, one column per recipient.
	 */
	private void layoutComponents() {
		String[] events = {"wait", "fault", "permfault"};
		JPanel headerSpacer = new JPanel();
		headerSpacer.setPreferredSize(new Dimension(0, 0));
		gridPanel.add(headerSpacer, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(0, 0, 0, 0), 0, 0));
		for(int i1 = 0; i1 < 3; i1++)
			gridPanel.add(new JLabel(getLocalizedText("emailaddr" + (i1 + 1))), new GridBagConstraints(i1 + 1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(2, 2, 2, 2), 0, 0));
		for(int i0 = 0; i0 < 3; i0++) {
			gridPanel.add(new JLabel(getLocalizedText(events[i0])), new GridBagConstraints(0, i0 + 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(2, 2, 2, 2), 0, 0));
			for(int i1 = 0; i1 < 3; i1++)
				gridPanel.add(logicBoxes[i0][i1], new GridBagConstraints(i1 + 1, i0 + 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, translateMargins(2, 2, 2, 2), 0, 0));
		}
	}

	private void calculateScreenSize() {
		Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();
		screenSize = Math.min((screenDim.height * 4) / 3, screenDim.width);
		pixelAspectRatio = 1.0;

		if ((screenDim.height == 1024) && (screenDim.width == 1280)) {
			pixelAspectRatio = 16.0 / 15.0;
		}
	}

	/**
	 * Margins are in thousandths of screenSize, rounded half up; vertical margins are multiplied
	 * by pixelAspectRatio and horizontal ones divided by it.
	 */
	private Insets translateMargins(int top, int left, int bottom, int right)	{
		int topPixels = (int)(((screenSize * top) + 500) / 1000 * pixelAspectRatio);
		int bottomPixels = (int)(((screenSize * bottom) + 500) / 1000 * pixelAspectRatio);
		int leftPixels = (int)(((screenSize * left) + 500) / 1000 / pixelAspectRatio);
		int rightPixels = (int)(((screenSize * right) + 500) / 1000 / pixelAspectRatio);

		return (new Insets(topPixels, leftPixels, bottomPixels, rightPixels));
	}
}
