package com.galberio.sunvision.modules;

import com.galberio.nsio.SISERBus;
import com.galberio.sunvision.SunVision;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Scan dialog shown while NetMan looks for the devices: a progress bar, a log of what was found,
 * the "modify virtualization" choice and a stop button. Its owner is the SunVision frame, which
 * SISERBus reaches through getParent().
 */
public class BrowseDialog extends JDialog {
	/**
	 * Set by the stop button. The UDP browse worker reads it before each pass.
	 */
	public volatile boolean stopped = false;
	/**
	 * "Modify virtualization": when ticked the scan ends in VirtualizationDialog instead of the
	 * main window.
	 */
	public JCheckBox checkbox1;
	SunVision app;
	SISERBus bus;

	public BrowseDialog(SunVision app) {
		super(app);
		this.app = app;
		initialize();
		setTitle(SunVision.appName + " " + SunVision.appVersion);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(panel1, BorderLayout.CENTER);
		// The UDP worker stops at its next pass; a bus is ended at once with the checkbox choice.
		button1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				stopped = true;
				button1.setEnabled(false);
				if (bus != null) bus.stop(checkbox1.isSelected());
			}
		});
	}

	public void view() {
		pack();
		setLocationRelativeTo(null);
		setVisible(true);
	}

	public void setApp(SunVision app) {
		this.app = app;
	}

	public void setBus(SISERBus bus) {
		this.bus = bus;
	}

	/**
	 * Called from the scan threads, so the bar is changed on the event thread.
	 */
	public void setBrowse(final int value, final int max) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				progressbar1.setMaximum(max);
				progressbar1.setValue(value);
			}
		});
	}

	public void println(final String s) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				textarea1.append(s + "\n");
			}
		});
	}

	/**
	 * The scan is over: hides this dialog and lets the frame pack, size and show itself.
	 */
	public void showApp() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				setVisible(false);
				app.view();
			}
		});
	}

	private String getLocalizedText(String text) {
		try {
			return ResourceBundle.getBundle("i18n/sunvision").getString(text);
		} catch (Exception e) {
			return text;
		}
	}

	private void initialize() {
		panel1 = new JPanel(new BorderLayout());
		panel2 = new JPanel(new BorderLayout());
		progressbar1 = new JProgressBar();
		progressbar1.setStringPainted(true);
		textarea1 = new JTextArea(12, 40);
		textarea1.setEditable(false);
		checkbox1 = new JCheckBox(getLocalizedText("Modify virtualization"));
		button1 = new JButton(getLocalizedText("Stop"));
		panel1.add(progressbar1, BorderLayout.NORTH);
		panel1.add(new JScrollPane(textarea1), BorderLayout.CENTER);
		panel1.add(panel2, BorderLayout.SOUTH);
		panel2.add(checkbox1, BorderLayout.CENTER);
		panel2.add(button1, BorderLayout.EAST);
	}

	private JPanel panel1;
	private JPanel panel2;
	private JProgressBar progressbar1;
	private JTextArea textarea1;
	private JButton button1;
}
