package com.galberio.sunvision.modules;

import com.galberio.data.VirtualUps;
import com.galberio.nsio.SISER;
import com.galberio.nsio.SISERBus;
import com.galberio.sunvision.SunVision;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

/**
 * Set points of one inverter: read with SISER.readSet (the 01 84 reply fills the eight fields of
 * the VirtualUps), then each value the user changed is written back with SISER.writeSet. The
 * variable number sent is the position of the value in the 01 84 reply.
 */
public class SettingDialog extends JDialog {
	/** Kept from the last registered bus, for every dialog opened later. */
	static SISERBus bus;
	static final String[] names = {"VPVSTART", "TSTART", "VACMIN", "VACMAX", "FACMIN", "FACMAX", "ZACMAX", "DZAC"};
	VirtualUps vu;
	byte address;
	/** Values as read from the unit; only spinners that differ from them are written. */
	int[] read = new int[names.length];
	JSpinner[] spinner = new JSpinner[names.length];

	public static void registerListener(SISERBus siserBus) {
		bus = siserBus;
	}

	public SettingDialog(JFrame owner) {
		super(owner);
		initialize();
		setTitle(SunVision.appName + " " + SunVision.appVersion);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(panel1, BorderLayout.CENTER);
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				okButton.setEnabled(false);
				final int[] value = new int[names.length];
				for (int i = 0; i < names.length; i++) value[i] = (Integer) spinner[i].getValue();
				execute(new Runnable() {
					public void run() {
						try {
							for (int i = 0; i < names.length; i++)
								if (value[i] != read[i]) bus.syncExecute(SISER.writeSet(address, (byte) i, value[i]));
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									dispose();
								}
							});
						} catch (Exception ex) {
							error();
						}
					}
				});
			}
		});
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
	}

	public void setPVI(VirtualUps vu) {
		this.vu = vu;
		address = (byte) (1 + bus.findAddressForSerialNumber(vu.TESTNUMBER));
	}

	/**
	 * Shows the dialog and reads the set points; OK stays disabled until they arrive.
	 */
	public void show() {
		okButton.setEnabled(false);
		pack();
		setLocationRelativeTo(getOwner());
		super.show();
		execute(new Runnable() {
			public void run() {
				try {
					bus.syncExecute(SISER.readSet(address));
				} catch (Exception ex) {
					error();
					return;
				}
				read = new int[]{vu.VPVSTART, vu.TSTART, vu.VACMIN, vu.VACMAX, vu.FACMIN, vu.FACMAX, vu.ZACMAX, vu.DZAC};
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						for (int i = 0; i < names.length; i++) spinner[i].setValue(read[i]);
						okButton.setEnabled(true);
					}
				});
			}
		});
	}

	/**
	 * syncExecute waits until the unit answers, so it runs off the event thread.
	 */
	private void execute(Runnable r) {
		new Thread(r).start();
	}

	private void error() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JOptionPane.showMessageDialog(SettingDialog.this, getLocalizedText("error"), SunVision.appName, JOptionPane.ERROR_MESSAGE);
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
		panel2 = new JPanel(new GridLayout(names.length, 2, 4, 4));
		panel3 = new JPanel();
		panel2.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
		for (int i = 0; i < names.length; i++) {
			spinner[i] = new JSpinner(new SpinnerNumberModel(0, 0, 65535, 1));
			panel2.add(new JLabel(getLocalizedText(names[i])));
			panel2.add(spinner[i]);
		}
		okButton = new JButton(getLocalizedText("ok"));
		cancelButton = new JButton(getLocalizedText("cancel"));
		panel3.add(okButton);
		panel3.add(cancelButton);
		panel1.add(panel2, BorderLayout.CENTER);
		panel1.add(panel3, BorderLayout.SOUTH);
	}

	private JPanel panel1;
	private JPanel panel2;
	private JPanel panel3;
	private JButton okButton;
	private JButton cancelButton;
}
