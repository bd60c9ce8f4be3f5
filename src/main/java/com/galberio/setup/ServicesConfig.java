/*
 * Backs a form that turns services on or off and sets the HTTP port and a data size limit,
 * exchanging these values with Configuration and NetMan. Each check box sits in column 0, and its
 * control or an empty spacer fills column 1. load copies the stored values into the widgets, and
 * save writes the check boxes and slider back. The HTTP port is the exception: the spinner's
 * listener writes NetMan.HTTPPort on every change, with no save needed. Margins and window size
 * are computed from the screen the same way as in the other setup panels.
 */
package com.galberio.setup;

import com.galberio.NetMan;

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
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ServicesConfig extends JPanel {
	public ServicesConfig() {
		initialize();
		setLayout(new BorderLayout());
		add(gridPanel, BorderLayout.CENTER);
		
		// Keeps the data check box label showing the slider value in Mb, replacing the plain text
		// set in initComponents.
		dataSlider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				dataCheckBox.setLabel(getLocalizedText("enabledata") + " (" + dataSlider.getValue() + " Mb)");
			}
		});
		// The listener is already registered, so these range changes also fire it and refresh the
		// label while the panel is still being built.
		dataSlider.setMinimum(0);
		dataSlider.setMaximum(512);
		dataSlider.setPaintLabels(true);
		dataSlider.setPaintTicks(true);
		dataSlider.setPaintTrack(true);
		// With snapping and minor ticks of 16, a released slider always rests on a multiple of 16
		// between 0 and 512, which save divides exactly.
		dataSlider.setSnapToTicks(true);
		dataSlider.setMajorTickSpacing(128);
		dataSlider.setMinorTickSpacing(16);

		// Each spinner change is written to NetMan.HTTPPort at once, so the port is updated even
		// when save is never called.
		httpPortSpinner.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				NetMan.HTTPPort = (Integer)httpPortSpinner.getValue(); 
			}
		});
	}
	
	public void load() {
		emailCheckBox.setSelected(Configuration.isEnabledEmail());
		smsCheckBox.setSelected(Configuration.isEnabledModemReceive());
		telnetCheckBox.setSelected(Configuration.isEnabledTelnet());
		dataCheckBox.setSelected(Configuration.isEnabledDataLog());
		httpCheckBox.setSelected(Configuration.isEnabledHTTP());
		// Setting the spinner fires its listener, which writes the same value back to
		// NetMan.HTTPPort.
		httpPortSpinner.setValue(NetMan.HTTPPort);
		
		// The stored byte counts 16 Mb steps: a stored 25 shows as 400 Mb.
		dataSlider.setValue(Configuration.dataNetConf[2][0] * 16);
	}

	public void save() {
		// Each service has its own slot in dataAdditional: 8 email, 7 SMS, 0 telnet, 6 data log
		// and 1 HTTP, and every slot gets either selectedYES or selectedNO.
		Configuration.dataAdditional[8] = emailCheckBox.isSelected() ? Configuration.selectedYES : Configuration.selectedNO;
		Configuration.dataAdditional[7] = smsCheckBox.isSelected() ? Configuration.selectedYES : Configuration.selectedNO;
		Configuration.dataAdditional[0] = telnetCheckBox.isSelected() ? Configuration.selectedYES : Configuration.selectedNO;
		Configuration.dataAdditional[6] = dataCheckBox.isSelected() ? Configuration.selectedYES : Configuration.selectedNO;
		Configuration.dataAdditional[1] = httpCheckBox.isSelected() ? Configuration.selectedYES : Configuration.selectedNO;
	
		// Replaces the whole entry with a one-byte array: 400 Mb is saved as 25, and the 512
		// maximum as 32, which still fits in a signed byte.
		Configuration.dataNetConf[2] = new byte[] {(byte)(dataSlider.getValue() / 16)};
	}

	/**
	 * Looks the key up in a fresh bundle each time, and on any failure shows the key itself.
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
	 * ASPECT_RATIO is 4/3, and the window area is set to a tenth of the squared screenSize.
	 */
	private final static double
		ASPECT_RATIO = Math.sqrt(16.0) / Math.sqrt(9.0),
		SCREEN_AREA_RATIO = 0.1;
	
	private String titleText;
	private int screenSize;
	private double pixelAspectRatio;
	private Dimension windowSize;
	private JPanel gridPanel;
	private JCheckBox emailCheckBox;
	private JPanel emailSpacer;
	private JCheckBox smsCheckBox;
	private JPanel smsSpacer;
	private JCheckBox httpCheckBox;
	private JPanel httpPortPanel;
	private JLabel portLabel;
	private JSpinner httpPortSpinner;
	private JCheckBox dataCheckBox;
	private JSlider dataSlider;
	private JCheckBox telnetCheckBox;
	private JPanel telnetSpacer;
	
	/**
	 * screenSize and pixelAspectRatio are set before layoutComponents, which needs them to compute
	 * margins.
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
		emailCheckBox = new JCheckBox();
		emailSpacer = new JPanel();
		smsCheckBox = new JCheckBox();
		smsSpacer = new JPanel();
		httpCheckBox = new JCheckBox();
		httpPortPanel = new JPanel();
		portLabel = new JLabel();
		httpPortSpinner = new JSpinner();
		dataCheckBox = new JCheckBox();
		dataSlider = new JSlider(SwingConstants.HORIZONTAL);
		telnetCheckBox = new JCheckBox();
		telnetSpacer = new JPanel();
	}

	private void initComponents() {
		gridPanel.setLayout(new GridBagLayout());
		
		emailCheckBox.setText(getLocalizedText("enableemail"));
		
		emailSpacer.setPreferredSize(new Dimension(0, 0));		
		smsCheckBox.setText(getLocalizedText("enablesms"));
		smsSpacer.setPreferredSize(new Dimension(0, 0));

		httpCheckBox.setText(getLocalizedText("enablehttp"));
		httpPortPanel.setLayout(new GridBagLayout());
		portLabel.setText(getLocalizedText("port"));
		
		dataCheckBox.setText(getLocalizedText("enabledata"));
		
		telnetCheckBox.setText(getLocalizedText("runservice"));
		telnetSpacer.setPreferredSize(new Dimension(0, 0));		
	}

	private void layoutComponents() {
		// Column 0 has weightx 0, so all extra width goes to the controls and spacers in column 1.
		gridPanel.add(emailCheckBox, new GridBagConstraints(0, 0, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, translateMargins(2, 2, 2, 2), 0, 0));
		// Zero-size spacers fill column 1 on rows that have no control, so the check boxes stay
		// left-aligned in one column.
		gridPanel.add(emailSpacer, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(0, 0, 0, 0), 0, 0));
		gridPanel.add(smsCheckBox, new GridBagConstraints(0, 1, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, translateMargins(2, 2, 2, 2), 0, 0));
		gridPanel.add(smsSpacer, new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(0, 0, 0, 0), 0, 0));
		gridPanel.add(httpCheckBox, new GridBagConstraints(0, 2, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, translateMargins(2, 2, 2, 2), 0, 0));
		// The port row puts a nested grid in column 1 with zero outer margins, leaving the spacing
		// to the label and spinner inside it.
		gridPanel.add(httpPortPanel, new GridBagConstraints(1, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(0, 0, 0, 0), 0, 0));
		gridPanel.add(dataCheckBox, new GridBagConstraints(0, 3, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, translateMargins(2, 2, 2, 2), 0, 0));
		gridPanel.add(dataSlider, new GridBagConstraints(1, 3, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, translateMargins(2, 2, 2, 2), 0, 0));
		gridPanel.add(telnetCheckBox, new GridBagConstraints(0, 4, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, translateMargins(2, 2, 2, 2), 0, 0));
		gridPanel.add(telnetSpacer, new GridBagConstraints(1, 4, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(0, 0, 0, 0), 0, 0));

		// Inside the nested grid the label keeps its natural width, and the spinner takes the
		// remaining width.
		httpPortPanel.add(portLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(2, 2, 2, 2), 0, 0));
		httpPortPanel.add(httpPortSpinner, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, translateMargins(2, 2, 2, 2), 0, 0));
	}
	
	/**
	 * screenSize is the width of the largest 4:3 area that fits the screen; on 1280×1024 it is
	 * 1280, with pixelAspectRatio 16/15.
	 */
	private void calculateScreenSize() {
		Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();
		screenSize = Math.min((screenDim.height * 4) / 3, screenDim.width);
		pixelAspectRatio = 1.0;

		if ((screenDim.height == 1024) && (screenDim.width == 1280)) {
			pixelAspectRatio = 16.0 / 15.0;
		}
	}

	/**
	 * Margins are thousandths of screenSize, rounded with integer arithmetic and then corrected:
	 * with 1280 and a margin of 2, the top and bottom insets are 3 and the left and right insets
	 * are 2.
	 */
	private Insets translateMargins(int top, int left, int bottom, int right)	{
		int topPixels = (int)(((screenSize * top) + 500) / 1000 * pixelAspectRatio);
		int bottomPixels = (int)(((screenSize * bottom) + 500) / 1000 * pixelAspectRatio);
		int leftPixels = (int)(((screenSize * left) + 500) / 1000 / pixelAspectRatio);
		int rightPixels = (int)(((screenSize * right) + 500) / 1000 / pixelAspectRatio);

		return (new Insets(topPixels, leftPixels, bottomPixels, rightPixels));
	}

	/**
	 * Holds a JSeparator that stretches only along its orientation within a single GridBagLayout
	 * cell.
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

	/**
	 * The result keeps a 4:3 shape covering a tenth of the squared screenSize; 1440 gives 525×394.
	 */
	private void calculateWindowSize() {
		int width = (int)(screenSize * Math.sqrt(ASPECT_RATIO * SCREEN_AREA_RATIO) / pixelAspectRatio);
		int height = (int)(screenSize * Math.sqrt(SCREEN_AREA_RATIO / ASPECT_RATIO) * pixelAspectRatio);

		windowSize = new Dimension(width, height);
	}
}
