/*
 * Logs a time-stamped line of ten UPS readings to data.log after each polling interval, using the
 * file as a 16 KB ring behind a 128-byte header. The constructor fills the header with name, id
 * and local IP, rewrites the full block and seeks to the position saved as a short at offset 57,
 * or 128 for a new file. run sleeps and calls log forever; log writes a line, wraps the position
 * to 128 at logSize and saves it at offset 57.
 */
package com.galberio;

import com.dalsemi.system.ArrayUtils;
import com.galberio.data.VirtualUps;
import com.galberio.setup.Configuration;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.util.Date;

/**
 * Periodic data logger writing UPS measurements to data.log.
 */
public class DataLog implements Runnable {

  private RandomAccessFile out;
  /**
   * Fixed file size; data lines occupy offsets 128 up to this limit.
   */
  private static final int logSize=16384; // 16K

  private Date date = new Date();

  private String filename="data.log";

  VirtualUps rvu;

  /**
   * Static, so every DataLog instance shares the interval set by the latest constructor.
   */
  static int pollingTime;

  public DataLog(VirtualUps rvu, int secs, int min, int max) {
    System.out.print("[        Starting data logger...        ]\r\n");
    this.rvu=rvu;

    // Intervals below one second are raised to one; the value is then kept in milliseconds.
    if(secs<1)
      secs=1;

    pollingTime=secs*1000;

    try {
      File f=new File(filename);
      int filePointer=128;

      byte[] bFileLog=new byte[logSize];

      if(f.exists()) {
        // Reading the old contents first lets the full-block rewrite below keep earlier lines,
        // replacing only the header bytes.
        out=new RandomAccessFile(f,"r");
        out.read(bFileLog);
        out.seek(57);
        // The mask reads the stored short as unsigned; log only ever stores positions below 16384.
        filePointer=((int)out.readShort()&0x0000FFFF); // read fileposition
        out.close();
      }
      out=new RandomAccessFile(f,"rw");

      byte[] header="NAME:              ID:           IP:                Rec.[  ]\r\n\r\nTime             \t\tVi1\tVi2\tVi3\tFin\tVo1\tVo2\tVo3\tPo1\tPo2\tPo3  \r\n\r\n".getBytes();

      if(NetMan.isSISER()) {
        header="NAME:              ID:           IP:                Rec.[  ]\r\n\r\nTime             \t\tVp1\tVp2\tVp3\tVg1\tVg1\tVg2\tFgr\tIg1\tIg2\tIg3  \r\n\r\n".getBytes();
      }
      byte[] ip=InetAddress.getLocalHost().getHostAddress().getBytes();

      // Entry 1 of Configuration.dataUPSConf goes at offset 22, at most 10 bytes, and entry 3 at
      // offset 5, at most 13 bytes.
      ArrayUtils.arraycopy(Configuration.dataUPSConf[1],0,header,22,
                           Configuration.dataUPSConf[1].length<10?
                           Configuration.dataUPSConf[1].length:10);
      ArrayUtils.arraycopy(Configuration.dataUPSConf[3],0,header,5,
                           Configuration.dataUPSConf[3].length<13?
                           Configuration.dataUPSConf[3].length:13);
      ArrayUtils.arraycopy(ip,0,header,36,ip.length);
      ArrayUtils.arraycopy(header,0,bFileLog,0,header.length);
      // Writing the whole 16384-byte block makes the file full size from the start.
      out.write(bFileLog);

      NetMan.debugPrint("Datalog seek: "+filePointer);
      out.seek(filePointer);
    }catch(Exception e) {
      e.printStackTrace();
    }
  }

  public void run() {
    // Sleeps before each entry, so the first line appears one interval after start; an IOException
    // is printed and the loop keeps going.
    while(true) {
      try {
        Thread.sleep(pollingTime);
      }catch(Exception e) { e.printStackTrace(); }

      try {
        if(NetMan.isSISER()) {
          log(rvu.OUTPUTVOLTAGE/10,rvu.OUTPUTVOLTAGE2/10,
              rvu.OUTPUTVOLTAGE3/10,
              rvu.INPUTVOLTAGE/10,rvu.INPUTVOLTAGE2/10,
              rvu.INPUTVOLTAGE3/10,
              (int)(rvu.INPUTFREQUENCY/100.0f),
              rvu.CURRENTTOGRID/10,rvu.CURRENTTOGRID2/10,
              rvu.CURRENTTOGRID3/10);
        }
        else {

          log(rvu.INPUTVOLTAGE,rvu.INPUTVOLTAGE2,rvu.INPUTVOLTAGE3,
              (int)rvu.INPUTFREQUENCY,
              rvu.OUTPUTVOLTAGE,rvu.OUTPUTVOLTAGE2,rvu.OUTPUTVOLTAGE3,
              rvu.OUTPUTLOAD,rvu.OUTPUTLOAD2,rvu.OUTPUTLOAD3);
        }
      }catch(IOException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Every line is 64 bytes: a 17-character time stamp, two tabs, ten fields of three digits (the
   * fourth as NN.N) separated by tabs, three spaces and CR LF.
   */
  void log(int value1, int value2, int value3, int value4,
           int value5, int value6, int value7, int value8,
           int value9, int value10) throws IOException {
    date.setTime(System.currentTimeMillis());

    // Date months count from 0, hence the +1; getYear counts from 1900, so % 100 leaves the year's
    // last two digits.
    out.writeByte((byte)(0x30+((date.getMonth()+1)/10)));
    out.writeByte((byte)(0x30+((date.getMonth()+1)%10)));
    out.writeByte('/');
    out.writeByte((byte)(0x30+(date.getDate()/10)));
    out.writeByte((byte)(0x30+(date.getDate()%10)));
    out.writeByte('/');
    out.writeByte((byte)(0x30+((date.getYear()%100)/10)));
    out.writeByte((byte)(0x30+(date.getYear()%10)));
    out.writeByte(' ');
    out.writeByte((byte)(0x30+(date.getHours()/10)));
    out.writeByte((byte)(0x30+(date.getHours()%10)));
    out.writeByte(':');
    out.writeByte((byte)(0x30+(date.getMinutes()/10)));
    out.writeByte((byte)(0x30+(date.getMinutes()%10)));
    out.writeByte(':');
    out.writeByte((byte)(0x30+(date.getSeconds()/10)));
    out.writeByte((byte)(0x30+(date.getSeconds()%10)));

    out.writeByte('\t');
    out.writeByte('\t');

    // Each value prints as three digits, which holds for 0 to 999: 230 gives 230, and value4 = 500
    // gives 50.0.
    out.writeByte((byte)(0x30+value1/100));
    out.writeByte((byte)(0x30+((value1/10)%10)));
    out.writeByte((byte)(0x30+value1%10));
    out.writeByte('\t');
    out.writeByte((byte)(0x30+value2/100));
    out.writeByte((byte)(0x30+((value2/10)%10)));
    out.writeByte((byte)(0x30+value2%10));
    out.writeByte('\t');
    out.writeByte((byte)(0x30+value3/100));
    out.writeByte((byte)(0x30+((value3/10)%10)));
    out.writeByte((byte)(0x30+value3%10));
    out.writeByte('\t');
    out.writeByte((byte)(0x30+value4/100));
    out.writeByte((byte)(0x30+((value4/10)%10)));
    out.writeByte('.');
    out.writeByte((byte)(0x30+value4%10));

    out.writeByte('\t');
    out.writeByte((byte)(0x30+value5/100));
    out.writeByte((byte)(0x30+((value5/10)%10)));
    out.writeByte((byte)(0x30+value5%10));
    out.writeByte('\t');
    out.writeByte((byte)(0x30+value6/100));
    out.writeByte((byte)(0x30+((value6/10)%10)));
    out.writeByte((byte)(0x30+value6%10));
    out.writeByte('\t');
    out.writeByte((byte)(0x30+value7/100));
    out.writeByte((byte)(0x30+((value7/10)%10)));
    out.writeByte((byte)(0x30+value7%10));
    out.writeByte('\t');
    out.writeByte((byte)(0x30+value8/100));
    out.writeByte((byte)(0x30+((value8/10)%10)));
    out.writeByte((byte)(0x30+value8%10));

    out.writeByte('\t');
    out.writeByte((byte)(0x30+value9/100));
    out.writeByte((byte)(0x30+((value9/10)%10)));
    out.writeByte((byte)(0x30+value9%10));
    out.writeByte('\t');
    out.writeByte((byte)(0x30+value10/100));
    out.writeByte((byte)(0x30+((value10/10)%10)));
    out.writeByte((byte)(0x30+value10%10));

    out.writeByte(' ');
    out.writeByte(' ');
    out.writeByte(' ');
    out.writeByte('\r');
    out.writeByte('\n');

    // The short keeps the position exactly, as it stays under logSize; starting at 128, the 254th
    // line ends at 16384 and the position wraps back to 128.
    short p=(short)out.getFilePointer();

    if(p>=logSize) {
      p=128;

      // On a SISER setup each wrap also calls Emailer.sendReport.
      if(NetMan.isSISER()) {
        byte[] lBuff=new byte[logSize];
        Emailer.sendReport(lBuff);
      }
    }
    // The position is saved at offset 57 before seeking back, so a new DataLog resumes there.
    out.seek(57);
    out.writeShort(p);
    out.seek(p);

    NetMan.debugPrint("Datalog file pointer "+out.getFilePointer());
  }
}
