/*
 * Fills the text field with the inverter's current serial; OK builds the 16-byte serial, finds the
 * bus address from the old serial and runs the write on a new thread. That thread reports "ok" or
 * "error" on the event thread and then disposes the dialog. Localized texts fall back to the key
 * itself when the bundle or key is missing.
 */
package com.galberio.sunvision.modules;

import com.galberio.data.VirtualUps;
import com.galberio.nsio.SISER;
import com.galberio.nsio.SISERBus;
import com.galberio.sunvision.SunVision;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Writes a new 16-byte serial number into one inverter with SISER.writeSerial. The text is cut
 * or padded with spaces to 16 bytes.
 */
public class FixSerialNum extends JDialog {

	public FixSerialNum(JFrame owner, final VirtualUps vu, final SISERBus bus) {
		super(owner);
		initialize();
		setTitle(getLocalizedText("Fix serial number"));
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(panel1, BorderLayout.CENTER);
		textfield1.setText(new String(vu.TESTNUMBER));
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				final byte[] ser = new byte[16];
				Arrays.fill(ser, (byte) ' ');
				// getBytes uses the platform charset, so the 16-byte limit counts bytes, not
				// characters; for example "ABC" becomes ABC followed by 13 spaces.
				byte[] t = textfield1.getText().getBytes();
				System.arraycopy(t, 0, ser, 0, Math.min(t.length, 16));
				// Looked up from the serial still stored in vu, before the new one is written; the
				// address is the returned value plus one.
				final byte address = (byte) (1 + bus.findAddressForSerialNumber(vu.TESTNUMBER));
				// Kept disabled so a second click cannot start a second write; the dialog is
				// disposed after either result.
				okButton.setEnabled(false);
				// syncExecute waits until the unit answers, so it runs off the event thread.
				new Thread(new Runnable() {
					public void run() {
						String msg = "ok";
						try {
							bus.syncExecute(SISER.writeSerial(address, ser));
						} catch (Exception ex) {
							// Any failure of the write ends as the "error" key; the exception
							// itself is not shown.
							msg = "error";
						}
						final String m = msg;
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								// m holds a bundle key, translated only here.
								JOptionPane.showMessageDialog(FixSerialNum.this, getLocalizedText(m), SunVision.appName, JOptionPane.INFORMATION_MESSAGE);
								dispose();
							}
						});
					}
				}).start();
			}
		});
		// Packed and centred on screen; the constructor does not make the dialog visible.
		pack();
		setLocationRelativeTo(null);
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
		textfield1 = new JTextField(20);
		okButton = new JButton(getLocalizedText("ok"));
		panel1.add(textfield1, BorderLayout.CENTER);
		panel1.add(okButton, BorderLayout.EAST);
	}

	private JPanel panel1;
	private JTextField textfield1;
	private JButton okButton;
}
