/*
 * Keeps a slow and a fast ring-buffer history of one UPS, each written by its own Logger thread.
 * Each Logger accumulates a running mean of the readings passed to its dataChanged. When its sleep
 * ends, it writes that mean as a 44-byte record and marks itself for reset, so the next reading
 * starts a new mean. Both restore their write offset from an index file and wrap at the shared
 * logSize, and the fast one also wraps at one million bytes.
 */
package com.galberio;

import com.galberio.data.VirtualUps;
import com.galberio.nsio.ProtocolListener;
import com.galberio.setup.Configuration;
import com.galberio.sunvision.SunVision;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Logs averaged UPS readings into a slow and a fast
 * ring-buffer history file.
 */
public class DataLog4 implements Runnable {
	private static long logSize;
	VirtualUps rvu;
	Logger slow,fast;

	public DataLog4(VirtualUps rvu) {
        System.out.print("[       Starting data logger 4...       ]\r\n");
        this.rvu=rvu;
        try {
            File fidx1=new File("HistLog/"+new String(rvu.TESTNUMBER).substring(0, 10).trim()+".slow.idx");
            File fdat1=new File("HistLog/"+new String(rvu.TESTNUMBER).substring(0, 10).trim()+".slow.snv");

            File fidx2=new File("HistLog/"+new String(rvu.TESTNUMBER).substring(0, 10).trim()+".fast.idx");
            File fdat2=new File("HistLog/"+new String(rvu.TESTNUMBER).substring(0, 10).trim()+".fast.snv");
                                    
        	logSize=Configuration.dataNetConf[2][0]*16777216;
        	
        	// The slow logger's interval is logWeekly in minutes, and the fast one's is logDaily
        	// in seconds.
        	slow =new Logger(fidx1,fdat1,NetMan.logWeekly*60000,false);
        	fast =new Logger(fidx2,fdat2,NetMan.logDaily*1000,true);
        	
        } catch (Exception e) {
        	// Loggers are built off the event thread too, so the dialog is shown on it.
        	SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(null,"Error in creating log!",SunVision.appName,JOptionPane.ERROR_MESSAGE));
            e.printStackTrace();
        }
    }

    public void run() {
    	Thread d=new Thread(slow);
    	d.start();
    	Thread w=new Thread(fast);
    	w.start();
    }


    class Logger implements Runnable,ProtocolListener{
    	int delay;
    	private RandomAccessFile outidx;  
    	private RandomAccessFile out;
    	long p=0;
    	boolean fast;
    	
    	Logger(File fidx, File fdat, int delay, boolean fast) throws IOException {
    		this.delay=delay;
    		this.fast=fast;
            try {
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
    				Thread.sleep(delay);
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    			try {
    				log();
    				// Setting reset only after a record is written makes the next dataChanged
    				// restart the mean. With no reading in between, the same averages are written
    				// again.
    				reset=true;
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
    		}
    	}
    	
    	/**
    	 * reset, n and the averages below hold the state of the current interval, shared between
    	 * log and dataChanged.
    	 */
    	boolean reset=false;
    	int n;
    	double temp,iac1,iac2,iac3,vac1,vac2,vac3,fac,pac,zac,power,hours,ipv1,ipv2,ipv3,vpv1,vpv2,vpv3;
    	
       void log() throws IOException {
	        // The int casts truncate each mean toward zero. The record is a 4-byte Unix time,
	        // sixteen shorts and two ints, 44 bytes in all.
	        out.writeInt((int) (System.currentTimeMillis() / 1000));
	        out.writeShort((int)temp);
	        out.writeShort((int)iac1);
	        out.writeShort((int)iac2);
	        out.writeShort((int)iac3);
	        out.writeShort((int)vac1);
	        out.writeShort((int)vac2);
	        out.writeShort((int)vac3);
	        out.writeShort((int)fac);
	        out.writeInt((int)pac);
	        out.writeShort((int)zac);
	        out.writeInt((int)power);
	        out.writeShort((int)hours);
	        out.writeShort((int)vpv1);
	        out.writeShort((int)vpv2);
	        out.writeShort((int)vpv3);
	        out.writeShort((int)ipv1);
	        out.writeShort((int)ipv2);
	        out.writeShort((int)ipv3);
	        long p=out.getFilePointer()&0xFFFFFFFFFFFFFFFFL; 
	        // The fast file wraps at one million bytes even when logSize is larger: the record at
	        // 999988 ends at 1000032, then writing restarts at 0.
	        if (fast&&p>=1000000L) p=0L;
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

		// running average of the readings since the last logged record
		public void dataChanged() {
			// Clearing n gives the old average a weight of zero, so the first reading after a log
			// becomes the new mean.
			if (reset) { 
				reset=false;
				n=0;
			}
			// Each mean is updated as (old*n+x)/(n+1): with n=1, old 20 and x 30 it becomes 25.
			temp=(temp*n+rvu.SYSTEMTEMP)/(n+1);
			iac1=(iac1*n+rvu.CURRENTTOGRID)/(n+1);
			iac2=(iac2*n+rvu.CURRENTTOGRID2)/(n+1);
			iac3=(iac3*n+rvu.CURRENTTOGRID3)/(n+1);
			vac1=(vac1*n+rvu.INPUTVOLTAGE)/(n+1);vac2=(vac2*n+rvu.INPUTVOLTAGE2)/(n+1);vac3=(vac3*n+rvu.INPUTVOLTAGE3)/(n+1);
			// The cast applies to the sum, so this division is integer division and fac only holds
			// whole numbers: 101/2 gives 50.
			fac=(int)(fac*n+rvu.INPUTFREQUENCY)/(n+1);
			pac=(pac*n+rvu.getLoad())/(n+1);
			zac=(zac*n+rvu.GRIDIMPEDANCE)/(n+1);
			// Charge and time are not averaged; the latest reading is kept.
			power=rvu.BATTERYESTCHARG;
			hours=rvu.BATTERYESTTIME;
			vpv1=(vpv1*n+rvu.OUTPUTVOLTAGE)/(n+1);vpv2=(vpv2*n+rvu.OUTPUTVOLTAGE2)/(n+1);vpv3=(vpv3*n+rvu.OUTPUTVOLTAGE3)/(n+1);
			ipv1=(ipv1*n+rvu.OUTPUTCURRENT)/(n+1);ipv2=(ipv2*n+rvu.OUTPUTCURRENT2)/(n+1);ipv3=(ipv3*n+rvu.OUTPUTCURRENT3)/(n+1);
			n++;
		}
    	
    }

	/**
	 * Null if the constructor threw before this logger was built.
	 */
	public Logger getLoggerFast() {
		return fast;
	}

	public Logger getLoggerSlow() {
		return slow;
	}
}
