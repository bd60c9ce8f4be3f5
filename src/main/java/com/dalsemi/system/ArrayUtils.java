/*
 * Static byte-array helpers: a pass-through to System.arraycopy, filling an index range, comparing
 * two ranges byte by byte, and writing an int as four big-endian bytes.
 */
package com.dalsemi.system;

public class ArrayUtils {

  public static void arraycopy(byte [] src, int srcOffset,
                               byte [] dest, int destOffset,
                               int num) {
    System.arraycopy(src,srcOffset,dest,destOffset,num);
  }
  public static void arrayFill(byte [] src, int startIdx, int endIdx, byte val) {
    // Fills from startIdx inclusive to endIdx exclusive; nothing changes when endIdx <= startIdx.
    for(int i=startIdx;i<endIdx;i++) {
      src[i]=val;
    }
  }

  public static boolean arrayComp(byte [] buf1, int off1,
                                  byte [] buf2, int off2,
                                  int num) {
    // A num of 0 compares nothing and returns true.
    for(int i=0;i<num;i++) {
      if (buf1[off1+i] != buf2[off2+i])
        return false;
    }
    return true;
  }
  
  /**
   * Stores the int in big endian byte order (MSB first).
   */ 
  
  public static void setInt(byte[] thisArray, int offset, int i) { 
    thisArray[offset] = (byte)((i >> 24)&0xff);
    thisArray[offset+1] = (byte)((i >> 16)&0xff);
    thisArray[offset+2] = (byte)((i >> 8)&0xff);
    thisArray[offset+3] = (byte)(i&0xff);
  }
}
