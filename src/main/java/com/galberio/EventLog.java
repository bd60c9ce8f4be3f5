/*
 * Appends timestamped lines to event.log, which is opened once in read-write mode and positioned
 * at its end so earlier entries are kept. Each entry is a date-time stamp, a tab, the text and
 * CRLF. The VirtualUps form writes the unit's test number and serial, separated by a backslash,
 * followed by its active alarms.
 */
package com.galberio;

import com.galberio.data.VirtualUps;
import com.galberio.sunvision.guifx.StateList;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.DateFormat;
import java.util.Date;

public class EventLog
{
  private RandomAccessFile out;
  private String filename = "event.log";
  
  DateFormat dateFormatter;
  
  public EventLog()
  {
    System.out.print("[       Starting event logger...        ]\r\n");
	dateFormatter = DateFormat.getDateTimeInstance(
	    DateFormat.FULL, DateFormat.MEDIUM);
    try
    {
      File f = new File(filename);
      out = new RandomAccessFile(f, "rw");
      // Seeking to the current length makes every write append. If opening fails, out stays null,
      // and each later log call fails inside its own catch and prints the stack trace.
      out.seek(f.length());
    }
    catch(Exception x)
    {
      x.printStackTrace();
    }
  }
  
  public void log(byte[] msg)
  {
    log(new String(msg));
  }
  
  public synchronized void log(String msg)
  {
    try
    {
      String s = dateFormatter.format(new Date())+"\t"+msg+"\r\n";
      out.write(s.getBytes());
      NetMan.debugPrint("Event log written.");
    }
    catch(Exception x)
    {
      x.printStackTrace();
    }
  }


  
  public synchronized void log(VirtualUps vu)
  {
    try
    {
      String s = dateFormatter.format(new Date())+"\t"+
          new String(vu.TESTNUMBER)+"\\"+new String(vu.FULLSERIAL)+"\t"+
          StateList.getAlarms(vu)+"\r\n";
      out.write(s.getBytes());
      NetMan.debugPrint("Event log written.");
    }
    catch(Exception x)
    {
      x.printStackTrace();
    }
  }
  
}
