/*
 * Keeps four independent ring-buffer histories of the same UPS under HistLog\Daily, Weekly,
 * Monthly and Yearly, each written by its own Logger thread at its own interval. Every Logger
 * pairs a data file of 44-byte records with an index file that holds the next write offset. Its
 * constructor restores that offset, and its run loop sleeps, appends a record read straight from
 * the shared VirtualUps and saves the new offset. All four use the static logSize as their wrap
 * limit.
 */
package com.galberio;

import com.galberio.data.VirtualUps;
import com.galberio.setup.Configuration;
import com.galberio.sunvision.SunVision;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import javax.swing.JOptionPane;

/**
 * Logs UPS readings into daily, weekly, monthly and yearly
 * ring-buffer history files.
 */
public class DataLog3 implements Runnable {
	private static long logSize;
	VirtualUps rvu;
	Logger daily,weekly,monthly,yearly;

	public DataLog3(VirtualUps rvu) {
        System.out.print("[       Starting data logger 3...       ]\r\n");
        this.rvu=rvu;
        try {
            // Files are named from the trimmed first ten characters of TESTNUMBER's text, with
            // .idx for the offset and .snv for the records.
            File fidx1=new File("HistLog\\Daily\\"+new String(rvu.TESTNUMBER).substring(0, 10).trim()+".idx");
            File fdat1=new File("HistLog\\Daily\\"+new String(rvu.TESTNUMBER).substring(0, 10).trim()+".snv");

            File fidx2=new File("HistLog\\Weekly\\"+new String(rvu.TESTNUMBER).substring(0, 10).trim()+".idx");
            File fdat2=new File("HistLog\\Weekly\\"+new String(rvu.TESTNUMBER).substring(0, 10).trim()+".snv");
        	
            File fidx3=new File("HistLog\\Monthly\\"+new String(rvu.TESTNUMBER).substring(0, 10).trim()+".idx");
            File fdat3=new File("HistLog\\Monthly\\"+new String(rvu.TESTNUMBER).substring(0, 10).trim()+".snv");

            File fidx4=new File("HistLog\\Yearly\\"+new String(rvu.TESTNUMBER).substring(0, 10).trim()+".idx");
            File fdat4=new File("HistLog\\Yearly\\"+new String(rvu.TESTNUMBER).substring(0, 10).trim()+".snv");
            
        	// Set before the loggers are built, since their log calls wrap against it; 16777216
        	// bytes is 16 MiB per configured unit.
        	logSize=Configuration.dataNetConf[2][0]*16777216;

        	// Intervals convert from seconds for daily, minutes for weekly and hours for monthly
        	// and yearly, so a logWeekly of 5 gives 300000 ms.
        	daily =new Logger(fidx1,fdat1,NetMan.logDaily*1000);
        	
        	weekly =new Logger(fidx2,fdat2,NetMan.logWeekly*60000);
        	
        	monthly =new Logger(fidx3,fdat3,NetMan.logMonthly*3600000);

        	yearly =new Logger(fidx4,fdat4,NetMan.logYearly*3600000);
        } catch (Exception e) {
        	// If one Logger fails, the ones after it stay null.
        	JOptionPane.showMessageDialog(null,"Error in creating log!",SunVision.appName,JOptionPane.ERROR_MESSAGE);
            e.printStackTrace();
        }
    }

    public void run() {
    	// Each logger gets its own thread, and run returns at once while the threads loop forever.
    	Thread d=new Thread(daily);
    	d.start();
    	Thread w=new Thread(weekly);
    	w.start();
    	Thread m=new Thread(monthly);
    	m.start();
    	Thread y=new Thread(yearly);
    	y.start();
    }


    class Logger implements Runnable{
    	int delay;
    	private RandomAccessFile outidx;  
    	private RandomAccessFile out;
    	long p=0;
    	
    	Logger(File fidx, File fdat, int delay) throws IOException {
    		this.delay=delay;
            try {
                // An existing index restores the last offset, so after a restart writing
                // overwrites from there instead of appending at the end.
                if (fidx.exists()) {
                	outidx=new RandomAccessFile(fidx,"r");
                    p=outidx.readLong()&0xFFFFFFFFFFFFFFFFL;
                    outidx.close();
                }
            	outidx=new RandomAccessFile(fidx,"rw");
            	outidx.writeLong(p);
            	out=new RandomAccessFile(fdat,"rw");
        
            	NetMan.debugPrint("Datalog seek: "+p);
                out.seek(p);
            } catch (Exception e) {
                // The outer constructor shows the error and prints it.
                throw e;
            }
    	}
    	
    	public void run() {
    		while (true) {
    			try {
    				// An interrupted sleep is only printed, and a record is still written.
    				Thread.sleep(delay);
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
	        // The record is a 4-byte Unix time in seconds, sixteen shorts and two more ints, 44
	        // bytes in all.
	        out.writeInt((int) (System.currentTimeMillis() / 1000));
	        out.writeShort(vu.SYSTEMTEMP);
	        out.writeShort(vu.CURRENTTOGRID);
	        out.writeShort(vu.CURRENTTOGRID2);
	        out.writeShort(vu.CURRENTTOGRID3);
	        out.writeShort(vu.INPUTVOLTAGE);
	        out.writeShort(vu.INPUTVOLTAGE2);
	        out.writeShort(vu.INPUTVOLTAGE3);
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
	        // With logSize 16777216, the record starting at 16777200 ends at 16777244, so the next
	        // one wraps to 0.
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
}
