/*
 * Answers shell queries with fixed values: no FTP session, DHCP not running, and supervisor mode
 * ignored.
 */
package com.dalsemi.slush;

public class Slush {
  
  public final static String SLUSH_VERSION = "Version 01.00";
  
  public static boolean noFTPSession() { return(true); }
  public static void superVisorMode(boolean on) {}
  public static boolean isDHCPRunning() {return(false);}
}
