/*
 * Backs a 3×3 grid of check boxes that switch each modem logic condition on or off per phase,
 * copying them to and from Configuration.dataModemLogic. The constructor builds the components
 * through initialize, then puts the boxes into logicBoxes so that load and save can walk the same
 * grid by index. Call load to show the stored values and save to write the boxes back. Margins
 * scale with the screen size and pixel aspect ratio found once, while the panel is being built.
 */
package com.galberio.setup;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

public class SMSLogicSun extends JPanel {
	// Indexed as [phase][condition], condition being wait, fault, permanent fault
	JCheckBox[][] logicBoxes;
	
	/**
	 * initialize must run first: it creates gridPanel and every box, and the array filled below
	 * would otherwise hold nulls.
	 */
	public SMSLogicSun() {
		initialize();
		setLayout(new BorderLayout());
		add(gridPanel, BorderLayout.CENTER);
		
		// Rows follow phase 1 to 3 and columns follow the wait, fault and permanent fault labels,
		// matching the grid built in layoutComponents.
		logicBoxes = new JCheckBox[3][3];
		logicBoxes[0][0] = waitPhase1Box;
		logicBoxes[0][1] = faultPhase1Box;
		logicBoxes[0][2] = permFaultPhase1Box;
		
		logicBoxes[1][0] = waitPhase2Box;
		logicBoxes[1][1] = faultPhase2Box;
		logicBoxes[1][2] = permFaultPhase2Box;
		
		logicBoxes[2][0] = waitPhase3Box;
		logicBoxes[2][1] = faultPhase3Box;
		logicBoxes[2][2] = permFaultPhase3Box;
	}
	
	/**
	 * Loads the bundle on every call, and any failure, such as a missing bundle or key, returns
	 * the key itself; for example "ph1" is shown as "ph1" when no translation is found.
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
	 * A box is checked only when its stored value equals selectedON, so any other stored value
	 * leaves it unchecked.
	 */
	public void load() {
		for(int i0 = 0; i0 < logicBoxes.length; i0++) 
			for(int i1 = 0; i1 < 3; i1++) 
				logicBoxes[i0][i1].setSelected(Configuration.dataModemLogic[i0][i1] == Configuration.selectedON);
	}

	/**
	 * Writes only the two values selectedON and selectedOFF, so a load right after a save shows
	 * the same boxes.
	 */
	public void save() {
		for(int i0 = 0; i0 < logicBoxes.length; i0++) 
			for(int i1 = 0; i1 < logicBoxes[0].length; i1++) 
			Configuration.dataModemLogic[i0][i1] = logicBoxes[i0][i1].isSelected() ? Configuration.selectedON : Configuration.selectedOFF;
	}

	/**
	 * sqrt(16)/sqrt(9) is exactly 4/3, and SCREEN_AREA_RATIO asks for a window covering a tenth of
	 * the squared screenSize.
	 */
	private final static double
		ASPECT_RATIO = Math.sqrt(16.0) / Math.sqrt(9.0),
		SCREEN_AREA_RATIO = 0.1;

	private String titleText;
	private int screenSize;
	private double pixelAspectRatio;
	private Dimension windowSize;
	private JPanel gridPanel;
	private JPanel headerSpacer;
	private JLabel phase1Label;
	private JLabel phase2Label;
	private JLabel phase3Label;
	private JLabel waitLabel;
	private JCheckBox waitPhase1Box;
	private JCheckBox waitPhase2Box;
	private JCheckBox waitPhase3Box;
	private JLabel faultLabel;
	private JCheckBox faultPhase1Box;
	private JCheckBox faultPhase2Box;
	private JCheckBox faultPhase3Box;
	private JLabel permFaultLabel;
	private JCheckBox permFaultPhase1Box;
	private JCheckBox permFaultPhase2Box;
	private JCheckBox permFaultPhase3Box;

	/**
	 * Screen metrics must be computed before layoutComponents, because translateMargins reads
	 * screenSize and pixelAspectRatio.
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
		gridPanel = new JPanel();
		headerSpacer = new JPanel();
		phase1Label = new JLabel();
		phase2Label = new JLabel();
		phase3Label = new JLabel();
		waitLabel = new JLabel();
		waitPhase1Box = new JCheckBox();
		waitPhase2Box = new JCheckBox();
		waitPhase3Box = new JCheckBox();
		faultLabel = new JLabel();
		faultPhase1Box = new JCheckBox();
		faultPhase2Box = new JCheckBox();
		faultPhase3Box = new JCheckBox();
		permFaultLabel = new JLabel();
		permFaultPhase1Box = new JCheckBox();
		permFaultPhase2Box = new JCheckBox();
		permFaultPhase3Box = new JCheckBox();
	}

	private void initComponents() {
		gridPanel.setLayout(new GridBagLayout());
		
		// A zero preferred size keeps the empty top-left cell from widening the label column
		// beyond its weight.
		headerSpacer.setPreferredSize(new Dimension(0, 0));
		
		phase1Label.setText(getLocalizedText("ph1"));
		phase2Label.setText(getLocalizedText("ph2"));
		phase3Label.setText(getLocalizedText("ph3"));
		
		waitLabel.setText(getLocalizedText("wait"));
		waitPhase1Box.setText(getLocalizedText(""));
		waitPhase2Box.setText(getLocalizedText(""));
		waitPhase3Box.setText(getLocalizedText(""));
		
		faultLabel.setText(getLocalizedText("fault"));
		faultPhase1Box.setText(getLocalizedText(""));
		faultPhase2Box.setText(getLocalizedText(""));
		faultPhase3Box.setText(getLocalizedText(""));
		
		permFaultLabel.setText(getLocalizedText("permfault"));
		permFaultPhase1Box.setText(getLocalizedText(""));
		permFaultPhase2Box.setText(getLocalizedText(""));
		permFaultPhase3Box.setText(getLocalizedText(""));
	}

	private void layoutComponents() {
		// Row 0 has weighty 0, so extra height goes only to the three check box rows, while every
		// column shares extra width equally through weightx 1.
		gridPanel.add(headerSpacer, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(0, 0, 0, 0), 0, 0));
		gridPanel.add(phase1Label, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(2, 2, 2, 2), 0, 0));
		gridPanel.add(phase2Label, new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(2, 2, 2, 2), 0, 0));
		gridPanel.add(phase3Label, new GridBagConstraints(3, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(2, 2, 2, 2), 0, 0));

		gridPanel.add(waitLabel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(2, 2, 2, 2), 0, 0));
		// HORIZONTAL fill stretches each box across its column without making it taller than its
		// row needs.
		gridPanel.add(waitPhase1Box, new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, translateMargins(2, 2, 2, 2), 0, 0));
		gridPanel.add(waitPhase2Box, new GridBagConstraints(2, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, translateMargins(2, 2, 2, 2), 0, 0));
		gridPanel.add(waitPhase3Box, new GridBagConstraints(3, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, translateMargins(2, 2, 2, 2), 0, 0));
		
		gridPanel.add(faultLabel, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(2, 2, 2, 2), 0, 0));
		gridPanel.add(faultPhase1Box, new GridBagConstraints(1, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, translateMargins(2, 2, 2, 2), 0, 0));
		gridPanel.add(faultPhase2Box, new GridBagConstraints(2, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, translateMargins(2, 2, 2, 2), 0, 0));
		gridPanel.add(faultPhase3Box, new GridBagConstraints(3, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, translateMargins(2, 2, 2, 2), 0, 0));

		gridPanel.add(permFaultLabel, new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(2, 2, 2, 2), 0, 0));
		gridPanel.add(permFaultPhase1Box, new GridBagConstraints(1, 3, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, translateMargins(2, 2, 2, 2), 0, 0));
		gridPanel.add(permFaultPhase2Box, new GridBagConstraints(2, 3, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, translateMargins(2, 2, 2, 2), 0, 0));
		gridPanel.add(permFaultPhase3Box, new GridBagConstraints(3, 3, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, translateMargins(2, 2, 2, 2), 0, 0));
	}

	/**
	 * screenSize is the width of the largest 4:3 area that fits the screen: 1920×1080 gives
	 * min(1440, 1920) = 1440, and 1280×1024 gives min(1365, 1280) = 1280.
	 */
	private void calculateScreenSize() {
		Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();
		screenSize = Math.min((screenDim.height * 4) / 3, screenDim.width);
		pixelAspectRatio = 1.0;

		// Only a 1280×1024 screen gets the 16/15 correction, which makes a 5:4 pixel grid count as
		// a 4:3 display.
		if ((screenDim.height == 1024) && (screenDim.width == 1280)) {
			pixelAspectRatio = 16.0 / 15.0;
		}
	}

	/**
	 * Margins are given in thousandths of screenSize and rounded to the nearest pixel before the
	 * aspect correction.
	 */
	private Insets translateMargins(int top, int left, int bottom, int right)	{
		// The integer division happens before the multiply: with screenSize 1280 and a margin of
		// 2, (2560 + 500) / 1000 = 3, and 3 × 16/15 = 3.2 becomes 3.
		int topPixels = (int)(((screenSize * top) + 500) / 1000 * pixelAspectRatio);
		int bottomPixels = (int)(((screenSize * bottom) + 500) / 1000 * pixelAspectRatio);
		// Horizontal margins are divided by the ratio instead: 3 / (16/15) = 2.8125 becomes 2, so
		// on 1280×1024 the left and right insets end up smaller than the top and bottom.
		int leftPixels = (int)(((screenSize * left) + 500) / 1000 / pixelAspectRatio);
		int rightPixels = (int)(((screenSize * right) + 500) / 1000 / pixelAspectRatio);

		return (new Insets(topPixels, leftPixels, bottomPixels, rightPixels));
	}

	/**
	 * Wraps a JSeparator in a one-cell GridBagLayout so that it stretches along its own
	 * orientation only.
	 */
	private static class CustomSeparator extends JComponent
	{
		public CustomSeparator(int orientation)
		{
			setLayout(new GridBagLayout());

			int fill = (orientation == SwingConstants.HORIZONTAL) ? GridBagConstraints.HORIZONTAL : GridBagConstraints.VERTICAL;

			add(new JSeparator(orientation), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, fill, new Insets(0, 0, 0, 0), 0, 0));
		}
	}

	private void calculateWindowSize() {
		// Width × height equals SCREEN_AREA_RATIO × screenSize², and width/height equals
		// ASPECT_RATIO: for screenSize 1440, 1440 × 0.3651 gives 525 and 1440 × 0.2739 gives 394.
		int width = (int)(screenSize * Math.sqrt(ASPECT_RATIO * SCREEN_AREA_RATIO) / pixelAspectRatio);
		int height = (int)(screenSize * Math.sqrt(SCREEN_AREA_RATIO / ASPECT_RATIO) * pixelAspectRatio);

		windowSize = new Dimension(width, height);
	}
}
