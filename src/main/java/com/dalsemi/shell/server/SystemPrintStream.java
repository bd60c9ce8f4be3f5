/*
 * A PrintStream over the given output stream, adding no behaviour of its own.
 */
package com.dalsemi.shell.server;

import java.io.OutputStream;
import java.io.PrintStream;

// Shell classe

public class SystemPrintStream extends PrintStream {
  public SystemPrintStream(OutputStream out) {
    super(out);
  }
}
