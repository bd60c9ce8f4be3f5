/*
 * Static network queries with fixed answers: empty host name and DNS strings, byte-array getters
 * and setters that do nothing, and a mail host read from configuration.
 */
package com.dalsemi.tininet;

import com.galberio.setup.Configuration;

public class TININet {
  public static void netBoot() {}

  public static String getHostname() {return("");}
  public static String getPrimaryDNS() {return("");}
  public static String getSecondaryDNS() {return("");}

  /**
   * Built from entry 6 of Configuration.dataNetConf.
   */
  public static String getMailhost() { return(new String(Configuration.dataNetConf[6]));}

  public static void getEthernetAddress(byte[]buffer) {}
  public static void setIPAddress(byte[]buffer) {}
  public static void setSubnetMask(byte[]buffer) {}
  public static void getIPAddress(byte[]buffer) {}
  public static void getSubnetMask(byte[]buffer) {}
  public static void getGatewayIP(byte[]buffer) {}
}
