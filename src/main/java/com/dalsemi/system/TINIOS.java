/*
 * Static system calls with fixed results: reboot and watchdog calls do nothing, uptime reads zero,
 * and each getShell call returns a new Slush.
 */
package com.dalsemi.system;

import com.dalsemi.slush.Slush;

public class TINIOS {
	public static void reboot() {}
	public static void feedWatchdog() {}
	public static void setWatchdogTimeout(int secondsUntilTimeout) {}
	public static String getTINIOSFirmwareVersion() {return("TINIOSfwversion");}
	public static Slush getShell() { return (new Slush());}
        public static long uptimeMillis() {
          return(0l);
        }
}
