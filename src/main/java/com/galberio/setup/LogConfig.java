package com.galberio.setup;

import com.galberio.NetMan;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The fast and slow log periods, NetMan.logDaily (seconds) and NetMan.logWeekly (minutes), that
 * DataLog4 and DataLogVirtual record with. IPConfig saves them in ConfigSunVision.xml.
 */
public class LogConfig extends JPanel {
	public LogConfig() {
		initialize();
		setLayout(new BorderLayout());
		add(gridPanel, BorderLayout.CENTER);

		// The periods go to NetMan on every change, as ServicesConfig does with the HTTP port.
		// The spinners start from the values SunSetup.main loaded.
		fastSpinner.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				NetMan.logDaily = (Integer)fastSpinner.getValue();
			}
		});
		slowSpinner.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				NetMan.logWeekly = (Integer)slowSpinner.getValue();
			}
		});
	}

	private String getLocalizedText(String text) {
		try {
			ResourceBundle resources = ResourceBundle.getBundle("i18n/sunvision");
			return resources.getString(text);
		} catch (Exception e) {
			return text;
		}
	}

	private int screenSize;
	private double pixelAspectRatio;
	private JPanel gridPanel;
	private JLabel fastLabel;
	private JSpinner fastSpinner;
	private JLabel slowLabel;
	private JSpinner slowSpinner;
	private JPanel spacer;

	private void initialize() {
		calculateScreenSize();

		createComponents();
		initComponents();
		layoutComponents();
	}

	/**
	 * The loggers multiply the periods into int milliseconds, so at most a day of seconds and a
	 * week of minutes.
	 */
	private void createComponents() {
		gridPanel = new JPanel();
		fastLabel = new JLabel();
		fastSpinner = new JSpinner(new SpinnerNumberModel(NetMan.logDaily, 1, 86400, 1));
		slowLabel = new JLabel();
		slowSpinner = new JSpinner(new SpinnerNumberModel(NetMan.logWeekly, 1, 10080, 1));
		spacer = new JPanel();
	}

	private void initComponents() {
		gridPanel.setLayout(new GridBagLayout());

		fastLabel.setText(getLocalizedText("logveloce") + " (s)");
		slowLabel.setText(getLocalizedText("loglento") + " (min)");
		spacer.setPreferredSize(new Dimension(0, 0));
	}

	private void layoutComponents() {
		gridPanel.add(fastLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(2, 2, 2, 2), 0, 0));
		gridPanel.add(fastSpinner, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, translateMargins(2, 2, 2, 2), 0, 0));
		gridPanel.add(slowLabel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(2, 2, 2, 2), 0, 0));
		gridPanel.add(slowSpinner, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, translateMargins(2, 2, 2, 2), 0, 0));
		gridPanel.add(spacer, new GridBagConstraints(0, 2, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(0, 0, 0, 0), 0, 0));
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
