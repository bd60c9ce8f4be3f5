/*
 * Wraps a datagram socket, a destination peer and one reusable packet, so replies and traps go to
 * whichever peer is currently set. Both setPacket forms point the packet at the current peer's
 * address and port, so peer must be assigned before either is called. send then transmits that
 * packet as it stands. The byte[] form of send fills the packet and sends it in one step.
 */
package com.galberio.snmp;

import com.dalsemi.tininet.TINIDatagramSocket;
import com.galberio.NetMan;

import java.io.IOException;
import java.net.DatagramPacket;

public class Session
{

   public TINIDatagramSocket socket;
   public Peer peer;
   public byte[] buffer;
   public DatagramPacket packet = null;

   public Session(TINIDatagramSocket socket, Peer peer, byte[] buffer, DatagramPacket datagram)
   {
      this.socket = socket;
      this.peer = peer;
      this.buffer = buffer;
      packet = datagram;
   }

   public void setPacket(byte[] data)
   {
      // The packet is built lazily on the first byte[] call and afterwards only refilled and
      // re-addressed.
      if (packet == null)
      {
         packet = new DatagramPacket(data, data.length, peer.address, peer.port);
      }
      packet.setData(data);
      packet.setLength(data.length);
      packet.setAddress(peer.address);
      packet.setPort(peer.port);

   }

   public void setPacket(DatagramPacket data)
   {
      packet = data;
      packet.setAddress(peer.address);
      packet.setPort(peer.port);
   }

   public void send() throws IOException
   {
      socket.send(packet);
   }

   public void send(byte[] data) throws IOException
   {
      try
      {
         setPacket(data);
         send();
      }
      catch (Exception e)
      {
    	  // Any exception from filling or sending, including a null peer or socket, is only logged
    	  // here and never reaches the caller.
    	  NetMan.debugPrint("SNMPTRAP: No manager to send traps.");
      }
   }
   public void close()
   {
      socket.close();
   }

}
