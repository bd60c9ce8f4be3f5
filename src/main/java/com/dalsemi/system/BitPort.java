/*
 * Port-bit handle whose constructor, set and clear have no effect.
 */
package com.dalsemi.system;

public class BitPort {
  public static int Port1Bit7 = 0;
  public static int Port3Bit3 = 0;

  public BitPort(int portbit) {}
  public void set() {}
  public void clear() {}
}
