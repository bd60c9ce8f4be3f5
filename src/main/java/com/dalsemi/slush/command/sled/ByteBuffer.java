/*
 * Editable line of bytes with a cursor: currentPosition is the cursor and endPosition the content
 * length. Inserts shift the tail right after increaseBuffer has made room, and character 8 acts as
 * a backspace, stepping left and deleting under the cursor. toString, trimmedString and
 * toByteArray read back only the first endPosition bytes.
 */
package com.dalsemi.slush.command.sled;

import java.io.IOException;
import java.io.OutputStream;

public class ByteBuffer {
  /**
   * Initial capacity, and also the extra room added each time increaseBuffer grows the array.
   */
  int BUFFER_LENGTH;
  public static final int RIGHT  = 0;
  public static final int LEFT   = 1;

  byte[] buffer;
  int currentPosition;
  int endPosition;

  public ByteBuffer() {
    this(50);
  }

  public ByteBuffer(int blength) {
    BUFFER_LENGTH = blength;
    buffer        = new byte[BUFFER_LENGTH];
    currentPosition = 0;
    endPosition     = 0;
  }

  public int length() {
    return endPosition;
  }

  public void setCharAt(int here, char toThis) {
    buffer[here] = (byte)toThis;
  }

  public int indexOf(char c) {
    for(int i=0;i<endPosition;i++) {
      if (buffer[i] == c) return i;
    }
    return -1;
  }

  /**
   * Clamps the cursor to 0..endPosition, so moving left at 0 or right at the end leaves it in
   * place.
   */
  public void movePosition(int direction) {
    if (direction == LEFT) currentPosition--;
    else if (direction == RIGHT) currentPosition++;
    if (currentPosition > endPosition) {
      currentPosition = endPosition;
    }
    else if (currentPosition < 0) {
      currentPosition = 0;
    }
  }

  public void insert(char character) {
    if (character == 8) { // backspace
      backspace();
      return;
    }
    increaseBuffer(1);
    // Shifts the bytes from the cursor to the end one place right to open a gap; with the cursor
    // at the end nothing moves.
    if ((currentPosition < endPosition))  {
      System.arraycopy(buffer,currentPosition,
			buffer,currentPosition+1,
			endPosition-currentPosition);
    }
    buffer[currentPosition] = (byte) character;
    currentPosition++;
    endPosition++;
  }

  public void insert(int position, char character) {
    // The cursor lands just after position, so a backspace here deletes the byte at position:
    // position 3 sets the cursor to 4, backspace steps back to 3 and removes index 3.
    currentPosition = position+1;
    if (character == 8) { // backspace
      backspace();
      return;
    }
    increaseBuffer(1);
    if ((position < endPosition))  {
      System.arraycopy(buffer,position,
			buffer,position+1,
			endPosition-position);
    }
    buffer[position] = (byte) character;
    endPosition++;
  }

  public void append(char character) {
    currentPosition = endPosition;
    if (character == 8) { // backspace
      backspace();
      return;
    }
    increaseBuffer(1);
    buffer[currentPosition] = (byte) character;
    currentPosition++;
    endPosition++;
  }

  public void append(String str) {
    int l = str.length();
    increaseBuffer(l);
    // This String.getBytes form keeps only the low eight bits of each char.
    str.getBytes(0,l,buffer,endPosition);
    endPosition+=l;
    currentPosition = endPosition;
  }

  public void insert(String str) {
    int l = str.length();
    increaseBuffer(l);
    if ((currentPosition < endPosition))  {
      System.arraycopy(buffer,currentPosition,
			buffer,currentPosition+l,
			endPosition-currentPosition);
    }
    str.getBytes(0,l,buffer,currentPosition);
    endPosition+=l;
    currentPosition+=l;
  }

  /**
   * At the start of the buffer the cursor stays at 0, so the byte after the cursor is deleted
   * instead.
   */
  public void backspace() {
    movePosition(LEFT);
    delete();
  }

  public void delete() {
    if (currentPosition == endPosition) return;
    System.arraycopy(buffer,currentPosition+1,
		      buffer,currentPosition,
		      endPosition-currentPosition-1);
    endPosition--;
  }

  public String toString() {
    return new String(buffer,0,endPosition);
  }

  /**
   * Skips bytes of value 32 or less at both ends; for "  ab \n" start stops at 2 and end steps
   * back from 5 to 3, giving "ab", while an all-blank buffer yields an empty string.
   */
  public String trimmedString() {
    if (buffer.length > 0) {
      int start=0;
      int end=endPosition-1;
      while(start != endPosition && buffer[start] <= 32) {
        start++;
      }
      if (endPosition>start) {
        while(buffer[end] <= 32)
          end--;
      }
      return new String(buffer,start,(end+1)-start);
    }
    else {
      return "";
    }
  }

  private void increaseBuffer(int plus) {
    // Grows by BUFFER_LENGTH plus the request: a full 50-byte array asked for 3 more becomes 103
    // bytes, and old bytes keep their indexes.
    if (endPosition+plus > buffer.length) {
      byte[] tempBuf = new byte[buffer.length+BUFFER_LENGTH+plus];
      System.arraycopy(buffer,0,tempBuf,0,buffer.length);
      buffer = tempBuf;
    }
  }

  public void setLength(int newLength) {
    // Only moves the end marker; the bytes past it stay in the array.
    endPosition=newLength;
    if (currentPosition>newLength)
      currentPosition=newLength;
  }

  /**
   * Drops everything up to and including the first line feed (10) and pulls the cursor back by the
   * same amount, or to 0 if it was inside the removed line; for "ab\ncd" with the cursor at 5, end
   * and cursor both become 2.
   */
  public void delFirstLine() {
    String sourceString = toString();
    int firstLineBreak = sourceString.indexOf((char) 10);
    if (firstLineBreak != -1) {
       if (endPosition > firstLineBreak) {
        endPosition -= firstLineBreak+1;
        System.arraycopy(buffer,firstLineBreak+1,buffer,0,endPosition);
        if(currentPosition > firstLineBreak)
          currentPosition -= firstLineBreak+1;
        else
          currentPosition = 0;
      }
      else setLength(0);
    }
  }

  public void writeTo(OutputStream out, int beginOffset) {
    writeTo(out,beginOffset,endPosition-beginOffset);
  }

  public void writeTo(OutputStream out, int beginOffset, int length) {
    try {
      // Write failures are swallowed, so callers get no sign of an IOException.
      out.write(buffer,beginOffset,length);
    } catch (IOException e) {
    }
  }

  public byte[] toByteArray() {
    byte[]ret = new byte[endPosition];

    
    for(int i=0;i<ret.length;i++) {
      ret[i]=buffer[i];
    }

    return ret;
  }
}
