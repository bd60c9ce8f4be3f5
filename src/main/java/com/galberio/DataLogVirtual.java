/*
 * Keeps two binary history logs for one unit: a slow one written every logWeekly minutes and a
 * fast one every logDaily seconds. Each Logger owns a .snvv data file and an .idx file holding the
 * next write offset, and run starts each logger on its own thread. Between writes, dataChanged
 * folds readings into running averages. After each write, the reset flag makes the next call start
 * a fresh average, so these fields are shared between the writing thread and the thread calling
 * dataChanged.
 */
package com.galberio;

import com.galberio.data.VirtualizedPVI;
import com.galberio.nsio.ProtocolListener;
import com.galberio.setup.Configuration;
import com.galberio.sunvision.SunVision;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class DataLogVirtual implements Runnable {

    /**
     * Static and shared by both loggers of every instance; it is a byte cap in multiples of
     * 16777216.
     */
    private static long logSize = 0;
    VirtualizedPVI rvu;
	Logger fast;
	Logger slow;
	
	/**
	 * Creates the slow and fast loggers with their data and index files for the given unit
	 */
	public DataLogVirtual(VirtualizedPVI rvu) {
		System.out.print("[       Starting data logger v"+"...       ]\r\n");			
		this.rvu = rvu;
		File fidx;
		File fdat;
		try {
			fidx = new File("HistLog/"+rvu.name+".slow.idx");
			fdat = new File("HistLog/"+rvu.name+".slow.snvv");
			File fidx2 = new File("HistLog/"+rvu.name+".fast.idx");
			File fdat2 = new File("HistLog/"+rvu.name+".fast.snvv");
			
			logSize = Configuration.dataNetConf[2][0]*16777216;
		
			slow = new Logger(fidx,fdat,NetMan.logWeekly*60000,false);
			// The fast interval is in seconds, the slow one in minutes, both converted to
			// milliseconds.
			fast = new Logger(fidx2,fdat2,NetMan.logDaily*1000,true);
			
			
        } catch(Exception e) {
        	 // Built on the bus thread, so the dialog is shown on the event thread.
        	 SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog( null, "Error in creating log!", SunVision.appName, JOptionPane.ERROR_MESSAGE ));
            e.printStackTrace();
        }
		
	}
	
	/**
	 * Asynchronous thread execution
	 */
	public void run() {
			// run only starts the two threads and returns; each logger then loops forever.
			Thread slowThread = new Thread(slow);
			slowThread.start();
			Thread fastThread = new Thread(fast);
			fastThread.start();				
	}
	
	public Logger getLoggerFast() {
		return fast;
	}
	
	public Logger getLoggerSlow() {
		return slow;
	}
	
	/**
	 * Periodically appends the averaged readings as binary records to a data file
	 * and keeps the next write offset in an index file
	 */	
	class Logger  implements Runnable,ProtocolListener {

		
	    boolean fast;
	    int delay;
	    
	    Logger(File fidx,File fdat,int delay,boolean fast) throws IOException {
	    	this.delay = delay;
	    	this.fast = fast;
	    	try {	
	    		
	    		
	    		// Without an index, p keeps its initial 0; either way the offset is written back
	    		// below, so the index exists from the start.
	    		if (fidx.exists()) {
	    		outidx = new RandomAccessFile(fidx, "r");
	    		p = outidx.readLong();
	    		outidx.close();		
	    		}
	    		outidx = new RandomAccessFile(fidx, "rw");
	    		outidx.writeLong(p);
	    		out = new RandomAccessFile(fdat, "rw");
	    		NetMan.debugPrint("Datalog seek: "+p);
	    		out.seek(p);
	    	} catch(Exception e) {
	    	    // The outer constructor shows the error and prints it.
	    	    throw e;
	    	}
	    }
		
		/**
		 * Asynchronous thread execution
		 */
		public void run() {
			while(true) {
				try {
					Thread.sleep(delay);
				} catch(Exception ie) {
					ie.printStackTrace();
				}
	
				try {
					this.log();								
					// Set only after a successful write, so a failed write keeps averaging into
					// the same interval.
					reset = true;
				} 
				catch(IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}
		
		
		boolean reset = false;
		
		int n,iac1,iac2,iac3,vac1,vac2,vac3,pac1,pac2,pac3,fac,power;
		
		void reset() {
			n = 0;
		}
		
		void log() throws IOException {
			// Each record is 40 bytes: a timestamp in seconds, three currents, three voltages as
			// shorts, three loads, the frequency as a short and the energy.
			out.writeInt((int)(System.currentTimeMillis()/1000));
			out.writeInt(iac1);
			out.writeInt(iac2);
			out.writeInt(iac3);
			out.writeShort((short)vac1);
			out.writeShort((short)vac2);
			out.writeShort((short)vac3);
			out.writeInt(pac1);
			out.writeInt(pac2);
			out.writeInt(pac3);
			out.writeShort((short)fac);
			out.writeInt(power);
			long p = out.getFilePointer();
			// The fast log wraps to 0 at 1000000 bytes, exactly 25000 records; both logs also wrap
			// when logSize is reached.
			if (fast && p>=1000000) {
				p = 0;
			}
	        if (p >= logSize) p=0;
	        
	        outidx.seek(0);
	        outidx.writeLong(p);
	        out.seek(p);
	        NetMan.debugPrint("Datalog file pointer "+out.getFilePointer());
	        
		}

		private RandomAccessFile outidx; 
		private RandomAccessFile out; 
		long p =0;
		
		public void close() {
			try {
			outidx.close();
			out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Folds the current readings into the running averages of this interval
		 */
		public void dataChanged() {
			// The first call after a write runs with n at 0, so each mean equals that reading.
			if (reset) {
				reset=false;
				n=0;
			}
			// Running mean in integer math: with n at 1, a mean of 10 and a reading of 21,
			// (10+21)/2 gives 15.
			iac1 = ((n*iac1)+rvu.OUTPUTCURRENT1)/(n+1);
			iac2 = ((n*iac2)+rvu.OUTPUTCURRENT2)/(n+1);
			iac3 = ((n*iac3)+rvu.OUTPUTCURRENT3)/(n+1);
			vac1 = ((n*vac1)+rvu.INPUTVOLTAGE1)/(n+1);
			vac2 = ((n*vac2)+rvu.INPUTVOLTAGE2)/(n+1);
			vac3 = ((n*vac3)+rvu.INPUTVOLTAGE3)/(n+1);
			pac1 = ((n*pac1)+rvu.OUTPUTLOAD1)/(n+1);
			pac2 = ((n*pac2)+rvu.OUTPUTLOAD2)/(n+1);
			pac3 = ((n*pac3)+rvu.OUTPUTLOAD3)/(n+1);
			fac = (int)((n*fac)+rvu.INPUTFREQUENCY)/(n+1);
			// Energy is not averaged; only the latest reading is kept.
			power = rvu.ENERGY;
			n++;			
		}
	}
}
