/*
 * Holds a manager's address and UDP port, defaulting to port 161 with no address.
 */
package com.galberio.snmp;

import java.net.InetAddress;

public class Peer
{
   public int DEFAULT_MTU = 65536;
   public InetAddress address = null;
   public int port = 161;

   public Peer()
   {
   }

   public Peer(InetAddress address, int port)
   {
      this.address = address;
      this.port = port;
   }
}
