/*
 * Writes a 38-byte record of UPS readings every polling interval into a data file used as a ring
 * buffer. It keeps the next write offset in an index file, so a restart resumes where it stopped.
 * The constructor restores that offset. run then sleeps and calls log forever, and log wraps the
 * offset to zero at logSize and saves it.
 */
package com.galberio;

import com.galberio.data.VirtualUps;
import com.galberio.setup.Configuration;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Periodically appends UPS readings to a ring-buffer data file,
 * keeping the current write position in an index file.
 */
public class DataLog2 implements Runnable {
	private RandomAccessFile outidx;  
	private RandomAccessFile out;
	private static long logSize;
	VirtualUps rvu;
	static int pollingTime;

	public DataLog2(VirtualUps rvu, int pollingTime) {
        System.out.print("[       Starting data logger 2...       ]\r\n");
        this.rvu=rvu;
        // Values below one are raised to one second.
        if (pollingTime<1) pollingTime=1;
        this.pollingTime=pollingTime*1000;
        
        try {
            // A TESTNUMBER shorter than ten characters makes substring throw, and the catch below
            // only prints the exception.
            File fidx=new File(new String(rvu.TESTNUMBER).substring(0, 10)+".idx");
            File fdat=new File(new String(rvu.TESTNUMBER).substring(0, 10)+".dat");
            long p=0;
            // 16777216 bytes is 16 MiB, so a configured 2 caps the ring at 33554432 bytes.
            logSize=Configuration.dataNetConf[2][0]*16777216;
            //check for logs
            if (fidx.exists()) {
            	outidx=new RandomAccessFile(fidx,"r");
                p=outidx.readLong()&0xFFFFFFFFFFFFFFFFL;
                outidx.close();
            }
        	// Writing the offset back creates the index file on first start.
        	outidx=new RandomAccessFile(fidx,"rw");
        	outidx.writeLong(p);
        	out=new RandomAccessFile(fdat,"rw");
    
        	NetMan.debugPrint("Datalog seek: "+p);
            out.seek(p);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void run() {
        while (true) {
            try {
                Thread.sleep(pollingTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                log(rvu);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    void log(VirtualUps vu) throws IOException {
        // Each record is a 4-byte Unix time in seconds, thirteen shorts and two ints, 38 bytes in
        // all.
        out.writeInt((int) (System.currentTimeMillis() / 1000));
        out.writeShort(vu.SYSTEMTEMP);
        out.writeShort(vu.OUTPUTVOLTAGE);
        out.writeShort(vu.CURRENTTOGRID);
        out.writeShort(vu.INPUTVOLTAGE);
        out.writeShort((short)vu.INPUTFREQUENCY);
        out.writeInt(vu.getLoad());
        out.writeShort(vu.GRIDIMPEDANCE);
        out.writeInt(vu.BATTERYESTCHARG);
        out.writeShort(vu.BATTERYESTTIME);
        out.writeShort(vu.OUTPUTVOLTAGE);
        out.writeShort(vu.OUTPUTVOLTAGE2);
        out.writeShort(vu.OUTPUTVOLTAGE3);
        out.writeShort(vu.OUTPUTCURRENT);
        out.writeShort(vu.OUTPUTCURRENT2);
        out.writeShort(vu.OUTPUTCURRENT3);
        long p=out.getFilePointer()&0xFFFFFFFFFFFFFFFFL; 
        // Records are never split, so the file can run past logSize. With 16777216, the record at
        // 16777190 ends at 16777228, and the next one goes to offset 0.
        if (p>=logSize) p=0L; 
        outidx.seek(0L);
        outidx.writeLong(p);
        out.seek(p);
        NetMan.debugPrint("Datalog file pointer "+out.getFilePointer());
    }

    public void close() {
        try {
        	outidx.close();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
}
