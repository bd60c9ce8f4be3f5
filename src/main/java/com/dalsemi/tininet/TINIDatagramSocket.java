/*
 * A DatagramSocket whose extra receive overload also copies the sender's address bytes into a
 * caller's array.
 */
package com.dalsemi.tininet;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

public class TINIDatagramSocket extends DatagramSocket {

  public TINIDatagramSocket() throws SocketException  {
    super();
  }

  public TINIDatagramSocket(int port) throws SocketException {
    super(port);
  }

  public void receive(DatagramPacket p,  byte[] address, int offset) throws IOException {
    super.receive(p);
    // Copies exactly four bytes, the length of an IPv4 address, starting at offset.
    System.arraycopy(p.getAddress().getAddress(), 0, address, offset, 4);
  }
}
