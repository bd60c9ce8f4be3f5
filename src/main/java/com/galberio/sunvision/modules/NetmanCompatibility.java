package com.galberio.sunvision.modules;

import javax.swing.SwingUtilities;

import org.jdesktop.swingx.JXLoginPane;

/**
 * Card log viewer: a login window whose user name is the ';'-separated list of card addresses.
 * NetmanFTPLoginService downloads each card's log and charts the sum.
 */
public class NetmanCompatibility {
	/**
	 * Set by the SunVision tools button: only the summed inverter logs are charted, not the UPS
	 * log.
	 */
	public static boolean PV = false;

	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JXLoginPane.showLoginDialog(null, new NetmanFTPLoginService());
			}
		});
	}
}
