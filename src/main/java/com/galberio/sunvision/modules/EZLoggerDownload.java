package com.galberio.sunvision.modules;

import com.galberio.nsio.EZLogger;
import com.galberio.nsio.Protocol;
import com.galberio.sunvision.SunVision;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Logs in to the EZ logger at an address (TCP port 5050, as EZLogger's Serial does) and shows what
 * the login reply tells about the data it stores.
 */
public class EZLoggerDownload {

	public static void showEZLoggerDownload(final String ip) {
		String text;
		try {
			Socket s = new Socket(ip, 5050);
			try {
				s.setSoTimeout(5000);
				// EZLogger's login, after the STX that Serial puts before every command.
				OutputStream out = s.getOutputStream();
				out.write(Protocol.STX);
				out.write(EZLogger.login());
				out.flush();
				text = describe(readLoginReply(new DataInputStream(s.getInputStream())));
			} finally {
				s.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			text = getLocalizedText("error") + ": " + e;
		}
		final String t = text;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JOptionPane.showMessageDialog(null, new JTextArea(t), SunVision.appName + " - EZ logger " + ip, JOptionPane.INFORMATION_MESSAGE);
			}
		});
	}

	/**
	 * Frames start with 55 AA and byte [4] gives the number of bytes after the first five (as in
	 * EZLogger.accept). Frames of other types are skipped until the login reply (type 2).
	 */
	static byte[] readLoginReply(DataInputStream in) throws Exception {
		while (true) {
			int prev, b = 0;
			do {
				prev = b;
				b = in.readUnsignedByte();
			} while (prev != 0x55 || b != 0xAA);
			byte[] f = new byte[5];
			in.readFully(f, 2, 3);
			f = Arrays.copyOf(f, 5 + f[4]);
			in.readFully(f, 5, f.length - 5);
			if (f[2] == 2) return f;
		}
	}

	/**
	 * [5] 0 = login OK, [6] inverters, [7..36] text, [37..40] free and [41..44] used space in
	 * 256-byte blocks (big-endian), [45] version.
	 */
	static String describe(byte[] r) {
		ByteBuffer bb = ByteBuffer.wrap(r);
		return getLocalizedText("login") + ": " + (r[5] == 0 ? getLocalizedText("ok") : getLocalizedText("error") + " " + r[5])
				+ "\n" + new String(r, 7, 30).trim()
				+ "\n" + getLocalizedText("inverter") + ": " + r[6]
				+ "\n" + getLocalizedText("Used space") + ": " + (bb.getInt(41) & 0xffffffffL) * 256 + " bytes"
				+ "\n" + getLocalizedText("Free space") + ": " + (bb.getInt(37) & 0xffffffffL) * 256 + " bytes"
				+ "\n" + getLocalizedText("Version") + ": " + r[45];
	}

	private static String getLocalizedText(String text) {
		try {
			return ResourceBundle.getBundle("i18n/sunvision").getString(text);
		} catch (Exception e) {
			return text;
		}
	}
}
