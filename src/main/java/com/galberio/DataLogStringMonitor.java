/*
 * Writes a text history log for one unit. The constructor opens a .smv.log file and a matching
 * .idx file. Then run wakes every pollingTime milliseconds and has log append one tab-separated
 * line of string currents, temperatures, probe readings, analog readings and alarm bits. The .idx
 * file holds one long, the offset where the next line goes, so a restart resumes where writing
 * stopped. When a line ends at or past logSize, the offset goes back to 150, just behind the
 * header, and later lines overwrite the oldest ones.
 */
package com.galberio;

import com.dalsemi.system.ArrayUtils;
import com.galberio.data.VirtualUps;
import com.galberio.setup.Configuration;
import com.galberio.sunvision.SunVision;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.util.Date;
import java.util.Locale;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class DataLogStringMonitor  implements Runnable {

    private RandomAccessFile out;
    private RandomAccessFile outidx;
    /**
     * Static, so every instance shares the cap set by the latest constructor; it is counted in
     * bytes as a multiple of 16777216.
     */
    private static long logSize = 0;
    VirtualUps rvu;
    /**
     * Static and shared by all monitors, in milliseconds; each constructor overwrites it.
     */
    static int pollingTime;
    
	/**
	 * Reused by each log call rather than creating a new Date for every line.
	 */
	private Date date = new Date();
	
	/**
	 * Opens the log and index files of the given unit, writes the header when no index exists yet
	 * and positions the log at the saved write offset
	 */
	public DataLogStringMonitor(VirtualUps rvu) {
		this.rvu = rvu;
		
		// Named after the first 10 characters of TESTNUMBER, trimmed; a shorter TESTNUMBER makes
		// substring throw here, outside the try.
		String filename = "HistLog/"+new String(rvu.TESTNUMBER).substring(0,10).trim()+".smv.log";
		
        String idxname = "HistLog/"+new String(rvu.TESTNUMBER).substring(0,10).trim()+".idx";
        // logWeekly is taken as minutes, so a value of 15 gives 900000 ms between lines.
        pollingTime = NetMan.logWeekly*60000;
        
	    // Scaled by 16777216, so a setting of 2 caps the log at 33554432 bytes.
	    this.logSize = Configuration.dataNetConf[2][0]*16777216;
	    File file;
	    File fidx;
	    try {	        
	        file = new File(filename);
	        fidx = new File(idxname);
	    
	        // first write offset after the header
	        long p = 150;
	        
	        // An index holding an offset means the log already has its header, so writing resumes at
	        // the saved offset and the header is not rewritten. The index is created empty, and gets
	        // its offset with the first record.
	        if (fidx.length() >= 8) {
	            outidx= new RandomAccessFile(fidx, "r");
	            p= outidx.readLong();
	            outidx.close();
	            out = new RandomAccessFile(file, "rw");
	            
            } else {            
            
            // Without an offset the header is written at the start of the log, over whatever the
            // file held there.
            out = new RandomAccessFile(file, "rw");
            // Fixed-width header; the copies below fill the name, ID and IP into the blank runs
            // after each label.
            byte[] header = "NAME:              ID:           IP:                \r\n\r\nTime             \t\tI1\tI2\tI3\tI4\tI5\tI6\tI7\tI8\tTemp1\tTemp2\tmA\tV\tAnal1\tAnal2\tSAlarms\tGAlarms\r\n\r\n".getBytes();
            byte[] ip = InetAddress.getLocalHost().getHostAddress().getBytes();
            // The ID, at most 10 bytes, lands at offset 22, right after "ID:".
            ArrayUtils.arraycopy(Configuration.dataUPSConf[1],0,header,22,(Configuration.dataUPSConf[1].length < 10 ? Configuration.dataUPSConf[1].length : 10));
            // The name, at most 13 bytes, goes right after "NAME:" at offset 5.
            ArrayUtils.arraycopy(Configuration.dataUPSConf[3],0,header,5,(Configuration.dataUPSConf[3].length < 13 ? Configuration.dataUPSConf[3].length : 13));
            // The local host address is copied in full from offset 36, after "IP:".
            ArrayUtils.arraycopy(ip,0,header,36,ip.length);
            out.write(header);
            }

            NetMan.debugPrint("Datalog seek: "+p);
            // Reopened for writing and kept open, since log rewrites the offset after every line.
            outidx = new RandomAccessFile(fidx,"rw");
            out.seek(p);
           

           
	    } catch(Exception e) {
	        // The dialog is queued on the Swing event thread so it is not shown from the calling
	        // thread.
	        SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(null,"Error in creating log!",SunVision.appName,JOptionPane.ERROR_MESSAGE));
	        e.printStackTrace();
	    }
	}

	
	
	/**
	 * Asynchronous thread execution
	 */
	public void run() {

		while(true) {
			try {
				// Sleeping comes first, so the first line is written one full interval after
				// start.
				Thread.sleep(pollingTime);
			} catch(Exception ie) {
				ie.printStackTrace();
			}

			try {
				// Temperatures are reduced by 2730 before log formats them as tenths.
				this.log(rvu.STRINGCURRENT, (rvu.TEMP1-2730), (rvu.TEMP2-2730), rvu.SONDAMA,rvu.SONDAV, rvu.ANAL1, rvu.ANAL2, rvu.SALARMSLOG, rvu.GALARMSLOG);
				// Alarm logs are cleared only after a successful write, so an IOException keeps
				// them for the next line.
				rvu.SALARMSLOG=0;
				rvu.GALARMSLOG=0;
			} 
			catch(IOException ioe) {
				ioe.printStackTrace();
			}
		}
	}

	/**
	 * Appends one tab-separated ASCII line with the given values to the .smv.log file and stores the
	 * next write offset in the index file, wrapping back behind the header once the log size is reached
	 */
	private void log(int[] STRINGCURRENT,int TEMP1,int TEMP2,float SONDAMA,float SONDAV,int ANAL1, int ANAL2,short SALARMS,short GALARMS) throws IOException {
		date.setTime(System.currentTimeMillis());
		
		// Italian, with or without a country such as it_IT, gets day first.
		if(Locale.getDefault().getLanguage().equals(Locale.ITALIAN.getLanguage())) {
			out.writeByte((byte)('0'+date.getDate()/10));
			out.writeByte((byte)('0'+date.getDate()%10));
			out.writeByte((byte)'/');
			// getMonth is zero-based, hence the +1 before splitting into two digits.
			out.writeByte((byte)('0'+(date.getMonth()+1)/10));
			out.writeByte((byte)('0'+(date.getMonth()+1)%10));
		} else {
			out.writeByte((byte)('0'+(date.getMonth()+1)/10));
			out.writeByte((byte)('0'+(date.getMonth()+1)%10));
			out.writeByte((byte)'/');
			out.writeByte((byte)('0'+date.getDate()/10));
			out.writeByte((byte)('0'+date.getDate()%10));
		}
		
		out.writeByte((byte)'/');
		// getYear counts from 1900, so a value of 124 yields the digits 2 and 4.
		out.writeByte((byte)('0'+(date.getYear()%100)/10));
		out.writeByte((byte)('0'+date.getYear()%10));
		out.writeByte((byte)' ');
		out.writeByte((byte)('0'+date.getHours()/10));
		out.writeByte((byte)('0'+date.getHours()%10));
		out.writeByte((byte)':');
		out.writeByte((byte)('0'+date.getMinutes()/10));
		out.writeByte((byte)('0'+date.getMinutes()%10));
		out.writeByte((byte)':');
		out.writeByte((byte)('0'+date.getSeconds()/10));
		out.writeByte((byte)('0'+date.getSeconds()%10));
		out.writeByte((byte)'\t');
		out.writeByte((byte)'\t');
		
		// Each current is in tenths and written as three digits with a point, so 123 becomes 12.3
		// and 7 becomes 00.7.
		out.writeByte((byte)('0'+STRINGCURRENT[0]/100));
		out.writeByte((byte)('0'+(STRINGCURRENT[0]/10)%10));
		out.writeByte((byte)'.');
		out.writeByte((byte)('0'+STRINGCURRENT[0]%10));
				
		out.writeByte((byte)'\t');
		out.writeByte((byte)('0'+STRINGCURRENT[1]/100));
		out.writeByte((byte)('0'+(STRINGCURRENT[1]/10)%10));
		out.writeByte((byte)'.');
		out.writeByte((byte)('0'+STRINGCURRENT[1]%10));
		
		out.writeByte((byte)'\t');
		out.writeByte((byte)('0'+STRINGCURRENT[2]/100));
		out.writeByte((byte)('0'+(STRINGCURRENT[2]/10)%10));
		out.writeByte((byte)'.');
		out.writeByte((byte)('0'+STRINGCURRENT[2]%10));
		
		out.writeByte((byte)'\t');
		out.writeByte((byte)('0'+STRINGCURRENT[3]/100));
		out.writeByte((byte)('0'+(STRINGCURRENT[3]/10)%10));
		out.writeByte((byte)'.');
		out.writeByte((byte)('0'+STRINGCURRENT[3]%10));
		
		out.writeByte((byte)'\t');
		out.writeByte((byte)('0'+STRINGCURRENT[4]/100));
		out.writeByte((byte)('0'+(STRINGCURRENT[4]/10)%10));
		out.writeByte((byte)'.');
		out.writeByte((byte)('0'+STRINGCURRENT[4]%10));
		
		out.writeByte((byte)'\t');
		out.writeByte((byte)('0'+STRINGCURRENT[5]/100));
		out.writeByte((byte)('0'+(STRINGCURRENT[5]/10)%10));
		out.writeByte((byte)'.');
		out.writeByte((byte)('0'+STRINGCURRENT[5]%10));
		
		out.writeByte((byte)'\t');
		out.writeByte((byte)('0'+STRINGCURRENT[6]/100));
		out.writeByte((byte)('0'+(STRINGCURRENT[6]/10)%10));
		out.writeByte((byte)'.');
		out.writeByte((byte)('0'+STRINGCURRENT[6]%10));
		
		out.writeByte((byte)'\t');
		out.writeByte((byte)('0'+STRINGCURRENT[7]/100));
		out.writeByte((byte)('0'+(STRINGCURRENT[7]/10)%10));
		out.writeByte((byte)'.');
		out.writeByte((byte)('0'+STRINGCURRENT[7]%10));
		
		out.writeByte((byte)'\t');
		
		// A value of exactly 62805 is written as five dashes instead of a number.
		if(TEMP1==62805) {
			out.writeByte((byte)'-');
			out.writeByte((byte)'-');
			out.writeByte((byte)'-');
			out.writeByte((byte)'-');
			out.writeByte((byte)'-');
		} else {
			// The sign is written first and the magnitude as four digits in tenths, so -15 becomes
			// -001.5 and 254 becomes 025.4.
			if(TEMP1<0) {
				out.writeByte((byte)'-');
				TEMP1=Math.abs(TEMP1);
			}
			out.writeByte((byte)('0'+TEMP1/1000));
	     	out.writeByte((byte)('0'+(TEMP1/100)%10));
			out.writeByte((byte)('0'+(TEMP1/10)%10));
			out.writeByte((byte)'.');
	     	out.writeByte((byte)('0'+TEMP1%10));
     	}
		
		out.writeByte((byte)'\t');
	
		// Same layout and dash case as TEMP1.
		if(TEMP2==62805) {
			out.writeByte((byte)'-');
			out.writeByte((byte)'-');
			out.writeByte((byte)'-');
			out.writeByte((byte)'-');
			out.writeByte((byte)'-');
		} else {
			if(TEMP2<0) {
				out.writeByte((byte)'-');
				TEMP2=Math.abs(TEMP2);
			}
			out.writeByte((byte)('0'+TEMP2/1000));
	     	out.writeByte((byte)('0'+(TEMP2/100)%10));
			out.writeByte((byte)('0'+(TEMP2/10)%10));
			out.writeByte((byte)'.');
	     	out.writeByte((byte)('0'+TEMP2%10));
     	}
		
		out.writeByte((byte)'\t');
		
		// Only an exact match with -0.001 prints three dashes; any other value uses Float's own
		// text, so this field's width varies.
		if(Float.compare(SONDAMA, -.001f) == 0) {
			out.writeByte((byte)'-');
			out.writeByte((byte)'-');
			out.writeByte((byte)'-');
		} else {
			out.writeBytes(""+SONDAMA);
		}
		
		out.writeByte((byte)'\t');
		// Written with Float's own text, without a dash case.
		out.writeBytes(""+SONDAV);
				
		out.writeByte((byte)'\t');
		// Analog values are in thousandths, so 1234 prints as 1.234.
		out.writeByte((byte)('0'+ANAL1/1000));
				
		out.writeByte((byte)'.');
				
		out.writeByte((byte)('0'+(ANAL1 / 100)%10));
				
		out.writeByte((byte)('0'+(ANAL1 / 10 )%10));
				
		out.writeByte((byte)('0'+ANAL1%10));
		
		out.writeByte((byte)'\t');
		out.writeByte((byte)('0'+ANAL2/1000));
				
		out.writeByte((byte)'.');
				
		out.writeByte((byte)('0'+(ANAL2 / 100)%10));
				
		out.writeByte((byte)('0'+(ANAL2 / 10 )%10));
				
		out.writeByte((byte)('0'+ANAL2%10));
		
		out.writeByte((byte)'\t');
			
		// Only the low byte of SALARMS is written, as two hex digits.
		out.writeByte(getASCII((SALARMS >>> 4) & 0x0F));

		out.writeByte(getASCII(SALARMS & 0x0F));		

		
		out.writeByte((byte)'\t');
	
		// All 16 bits of GALARMS are written, high nibble first, so 0x1A2F prints as 1A2F.
		out.writeByte(getASCII((GALARMS >>> 12) & 0x0F));
		out.writeByte(getASCII((GALARMS >>>  8) & 0x0F));
		out.writeByte(getASCII((GALARMS >>>  4) & 0x0F));
		out.writeByte(getASCII( GALARMS         & 0x0F));

		out.writeByte('\r');
		out.writeByte('\n');
		
		// This is the offset after the line just written; once it reaches logSize the next line
		// starts again at 150, and with a logSize of 0 every line goes there.
		long p = out.getFilePointer();
        if (p >= logSize) p=150;
        // The index holds only this one long, overwritten in place at offset 0.
        outidx.seek(0);
        outidx.writeLong(p);
        out.seek(p);
        NetMan.debugPrint("Datalog file pointer "+out.getFilePointer());
		}
		/**
		 * Returns the ASCII code of a hex digit in the range 0 to 9 and A to F
		 */
		byte getASCII(int digit) {
			if(digit < 10 )
				return (byte)('0' + digit);
			// '7' plus 10 is 'A', so digits 10 to 15 map to A to F.
			return (byte)('7' + digit );
		}
	}
