/*
 * Reads each byte from standard input and returns it as the root stream; echo and raw-mode
 * settings change nothing.
 */
package com.dalsemi.shell.server;

import java.io.IOException;
import java.io.InputStream;

// Shell classe

public class SystemInputStream extends InputStream {

  public int read() throws IOException {
    return System.in.read();
  }
  
  public void setEcho(boolean echo) {
  }

  public void setRawMode(boolean raw) {
  }
  
  public InputStream getRootStream() {
    return(System.in);
  }
}
