/*
 * Shows a log view above a row of tool buttons and wires each button to an action: fetching a
 * unit's log over FTP and merging it by timestamp, exporting a binary log file to tab-separated
 * text, opening setup and setting dialogs, and resetting counters over the bus. The selected unit
 * `vu` comes from `setRoot(VirtualUps)` and the bus from `registerListener`; the reset and
 * settings buttons refuse to act while `vu` is null. Export picks a decoder by file suffix, reads
 * the file as a ring from the oldest-record offset to the end and then from the start, and writes
 * each field through `writeShort` or `numberFormat`. Margins are scaled from the screen size, so
 * `initialize` must measure the screen before laying out.
 */
package com.galberio.sunvision;

import com.galberio.CommInterface;
import com.galberio.data.VirtualUps;
import com.galberio.data.VirtualizedPVI;
import com.galberio.nsio.EZLogger;
import com.galberio.nsio.SISER;
import com.galberio.nsio.SISERBus;
import com.galberio.setup.SunSetup;
import com.galberio.sunvision.guifx.PVITreeNode;
import com.galberio.sunvision.modules.EZLoggerDownload;
import com.galberio.sunvision.modules.FixSerialNum;
import com.galberio.sunvision.modules.JakartaFtpWrapper;
import com.galberio.sunvision.modules.NetmanCompatibility;
import com.galberio.sunvision.modules.SettingDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import org.jfree.data.time.Second;

/**
 * Panel state is only safe to use after the constructor has run `initialize`, because every
 * listener below refers to buttons created there.
 */
public class ToolsPanel extends JPanel {
	/**
	 * Shared by every exporter, so numbers follow the default locale, with grouping and at most
	 * three fraction digits; for example, in an English locale a raw 123456 becomes "123,456".
	 */
	NumberFormat numberFormat=NumberFormat.getInstance();
	/**
	 * Stays null until `setRoot(VirtualUps)` runs; `setRoot(VirtualizedPVI)` leaves it unchanged.
	 */
	VirtualUps vu;
	/**
	 * Assigned only when `registerListener` receives a `SISERBus`; the reset and fix-serial
	 * actions read it.
	 */
	SISERBus siserBus;
	
	/**
	 * Accepts directories as well, so the chooser can still browse folders; the suffix test is
	 * case-sensitive, so "A.SNV" is hidden.
	 */
	class SNVFileFilter extends FileFilter{
		@Override
		public String getDescription() {
			return "SunVision 1.3 log (*.snv)";
		}
		public boolean accept(File pathname) {
			return pathname.isDirectory() || pathname.getName().endsWith(".snv");
		}
	}
	/**
	 * Same rule as the .snv filter, for names ending in ".snvv".
	 */
	class SNVVFileFilter extends FileFilter{
		@Override
		public String getDescription() {
			return "SunVision 1.3 vlog (*.snvv)";
		}
		public boolean accept(File pathname) {
			return pathname.isDirectory() || pathname.getName().endsWith(".snvv");
		}
	}
	/**
	 * Same rule, for names ending in ".dat".
	 */
	class DATFileFilter extends FileFilter{
		@Override
		public String getDescription() {
			return "SunVision 1.2 log (*.dat)";
		}
		public boolean accept(File pathname) {
			return pathname.isDirectory() || pathname.getName().endsWith(".dat");
		}
	}
	
	/**
	 * `initialize` must come first, since it creates the buttons that get listeners below; the
	 * download button is built but hidden.
	 */
	public ToolsPanel() {
		initialize();
		button6.setVisible(false);
		setLayout(new BorderLayout());
		add(panel1,BorderLayout.CENTER);
		// Asks for a password and port, downloads the selected unit's log into a temp file, folds
		// it together with any existing merged file and rewrites the merged file in timestamp
		// order. Cancelling the port prompt gives `parseInt` a null, which throws and lands in the
		// generic error dialog.
		button8.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try{
						String password=JOptionPane.showInputDialog(null,"Password:");
						int port=Integer.parseInt(JOptionPane.showInputDialog(null,"Port:",21));
						JakartaFtpWrapper ftp=new JakartaFtpWrapper();
						ftp.setDefaultPort(port);
						// Reads the selection from the top-level window, which the cast requires
						// to be the root pane's parent.
						PVITreeNode pvi=((SunVision)getRootPane().getParent()).getSelectedInverter();
						// A relative path, so it resolves against the working directory's HistLog
						// folder.
						String filename="HistLog/"+pvi.name+"_temp.snv";
						
						// The merge below runs whether or not login succeeds, so a failed login
						// reads whatever temp file is already on disk, or fails with a
						// missing-file error.
						if(ftp.connectAndLogin(pvi.ip,"root",password))
						{
							try{
								System.out.println("Welcome message:\n"+ftp.getReplyString());
				                // switch to passive mode
				                ftp.setPassiveMode(true);
				                System.out.println("Downloading data...");
				                ftp.binary();
								ftp.downloadFile("data.snv",filename);
							}catch(Exception ftpe){ftpe.printStackTrace();}
							finally{
								ftp.logout();
								ftp.disconnect();
							}
						}
						// Keyed by the record's timestamp in seconds, so entries come out sorted
						// and two records with the same second collapse into one. Each record is a
						// 4-byte key followed by 40 bytes, 44 in all.
						TreeMap<Integer,byte[]> record=new TreeMap<>();
						FileChannel fin=new FileInputStream(filename).getChannel();
						ByteBuffer bin=fin.map(FileChannel.MapMode.READ_ONLY,0, fin.size());
						byte[] bbuf=new byte[40];
						// Expects the file length to be a whole number of 44-byte records; a
						// shorter tail makes `getInt` or `get` throw a buffer underflow, which
						// shows the error dialog.
						while(bin.hasRemaining()){
							int c=bin.getInt();
							// A new array per record keeps map values from sharing one buffer.
							bin.get(bbuf=new byte[40]);
							record.put(c,bbuf);
						}
						File f=new File("HistLog/"+pvi.name+"_merged.snv");
						// Read after the temp file, so for a timestamp present in both, the merged
						// file's copy replaces the downloaded one.
						if(f.exists()){
							fin=new FileInputStream(f).getChannel();
							bin=fin.map(FileChannel.MapMode.READ_ONLY,0, fin.size());
							bbuf=new byte[40];
							while(bin.hasRemaining()){
								int c=bin.getInt();
								bin.get(bbuf=new byte[40]);
								record.put(c,bbuf);
							}
						}
						// Writing starts at offset 0 and overwrites the file's existing bytes in
						// ascending key order.
						RandomAccessFile fout=new RandomAccessFile(f,"rw");
						while(!record.isEmpty()){
							Map.Entry<Integer, byte[]> entry=record.pollFirstEntry();
							// `1000l` is a long, so the product is computed in long and cannot
							// overflow; for example, a key of 1,000,000,000 gives
							// 1,000,000,000,000 ms.
							System.out.println(new Date(entry.getKey()*1000l));
							fout.writeInt(entry.getKey());fout.write(entry.getValue());
						}
						JOptionPane.showMessageDialog(null,"Finished",SunVision.appName,JOptionPane.INFORMATION_MESSAGE);
					}catch(Exception ex){
						JOptionPane.showMessageDialog(null,"Error",SunVision.appName,JOptionPane.ERROR_MESSAGE);	
						Logger.getLogger(ToolsPanel.class.getName()).log(Level.SEVERE, null, ex);		
					}
					
				}
		
		});
		// Passes the current `vu`, which may still be null.
		button7.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					((SunVision)getRootPane().getParent()).removeFromTree(vu);
				}
			});
		button6.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// The download runs on its own thread, off the Swing event thread.
						new Thread(new Runnable(){
							public void run(){
								EZLoggerDownload.showEZLoggerDownload(EZLogger.ip);
							}
						}).start();	
					}
			});
		// Two dialogs in a row; cancelling either one returns before any file is opened.
		button5.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					JFileChooser jf=new JFileChooser();
					jf.setCurrentDirectory(new File("HistLog"));
					jf.addChoosableFileFilter(new DATFileFilter());
					jf.addChoosableFileFilter(new SNVVFileFilter());
					jf.addChoosableFileFilter(new SNVFileFilter());
					int returnVal = jf.showOpenDialog(ToolsPanel.this);
					if(returnVal!=JFileChooser.APPROVE_OPTION) return;
					
					JFileChooser jfx=new JFileChooser();
					int returnValx = jfx.showSaveDialog(ToolsPanel.this);
					if(returnValx!=JFileChooser.APPROVE_OPTION) return;
					
					try{
						File f=jf.getSelectedFile();
						FileChannel in=new FileInputStream(f.getAbsolutePath()).getChannel();
						
						File fout=jfx.getSelectedFile();
						// Appends the suffix only when it is missing: "out" becomes "out.log", and
						// because the test is case-sensitive, "out.LOG" becomes "out.LOG.log".
						if(!fout.getName().endsWith(".log")) fout=new File(fout.getAbsolutePath()+".log");
						
						// The oldest-record offset depends on the record layout, told by the suffix.
						long oldest=LogPanel.seekOldest(f);
						FileOutputStream out=new FileOutputStream(fout);
						
						// The tests are on bare suffixes with no dot, and "snvv" does not end in
						// "snv", so at most one exporter runs for these names. A name matching
						// none of them leaves the created output file empty.
						if(f.getName().endsWith("dat")) exportSunVision12(in, out, oldest);
						if(f.getName().endsWith("snv")) exportSunVision13(in, out, oldest);
						if(f.getName().endsWith("snvv")) exportSunVision13v(in, out, oldest);
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
		});
		button4.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Hands over the current `vu` and `siserBus`, either of which may still be
					// null.
					FixSerialNum s=new FixSerialNum(null,vu,siserBus);
					s.setVisible(true);
				}
		});
		button3.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// The static flag is set before `main` is called.
						NetmanCompatibility.PV=true;
						NetmanCompatibility.main(null);
					}
		});
		
		button2.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						SunSetup.main(new String[]{"-noquit"});
					}
		});
		
		// Resets the selected unit's counters after a second password check.
		resetButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						if(vu==null) {
							// The owner is six parent levels up, so changing the container nesting
							// changes which component owns the dialog.
							JOptionPane.showMessageDialog(getParent().getParent().getParent().getParent().getParent().getParent(), 
									getLocalizedText("selectpvi"),SunVision.appName,JOptionPane.ERROR_MESSAGE);
							return;
						}
						
						// The entered text must match exactly, including case, unlike the settings
						// check, which ignores case.
						if (JOptionPane.showInputDialog(ToolsPanel.this,getLocalizedText("secpassword"),
								getLocalizedText("password"),JOptionPane.QUESTION_MESSAGE).equals("pigreco")){
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									try{
										// The bus address is one more than the index found for the
										// unit's serial number; for example, index 0 gives address
										// 1. The call runs later on the event thread, and any
										// exception shows the localized error text.
										siserBus.syncExecute(SISER.resetCounters((byte)(1+siserBus.findAddressForSerialNumber(vu.TESTNUMBER))));
									}catch(Exception ex){
										JOptionPane.showMessageDialog(ToolsPanel.this,getLocalizedText("error"));
									}
								}
							});
						}
					}
		});
		
		// Opens the settings dialog for the selected unit after a case-insensitive password check;
		// a wrong entry shows the wrong-password message instead.
		button1.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						if(vu==null) {
							JOptionPane.showMessageDialog(getParent().getParent().getParent().getParent().getParent().getParent(), 
									getLocalizedText("selectpvi"),SunVision.appName,JOptionPane.ERROR_MESSAGE);
							return;
						}
						if(JOptionPane.showInputDialog(getParent().getParent().getParent().getParent().getParent().getParent(), 
								getLocalizedText("adminpassword"),SunVision.appName,JOptionPane.WARNING_MESSAGE).equalsIgnoreCase("pigreco")){
							// The cast needs the six-levels-up ancestor to be a `JFrame`.
							final SettingDialog sd=new SettingDialog((JFrame)getParent().getParent().getParent().getParent().getParent().getParent());
							sd.setPVI(vu);
							sd.show();					
						}else JOptionPane.showMessageDialog(getParent().getParent().getParent().getParent().getParent().getParent(), 
									getLocalizedText("wrongpwd"),SunVision.appName, JOptionPane.ERROR_MESSAGE);
					}
		});
		// Runs after the listener is attached, so a hidden button still keeps its action.
		if(!SunVision.FIXSERIALNUM) button4.setVisible(false);
	}
	/**
	 * Decodes 36-byte records: a 4-byte seconds timestamp, then 7 shorts, one int (Etot) and 7
	 * more shorts, for 32 data bytes, which is why rejected records skip 32. Each field has its
	 * own try, so a failing field leaves its column blank and the row goes on. `index` is a copy,
	 * so the printed count restarts at 0 for each segment.
	 */
	public void exportRecordsSunVision12(ByteBuffer bf,FileOutputStream out,int index) throws IOException{
		while(bf.remaining()>=4){
			// Formats in the default time zone; one formatter per record.
			SimpleDateFormat format=new SimpleDateFormat("dd/MM/yy HH.mm.ss");
			// This read is not guarded, so the loop stops when fewer than 4 bytes are left.
			Date snew=new Date((long)bf.getInt()*1000l);
			// The log pane's time filter decides which rows are kept; a rejected record is skipped
			// whole.
			if(logPane.rejectRecord(new Second(snew))) {
				bf.position(bf.position()+32);
				continue;
			}
			out.write(format.format(snew).getBytes());
			out.write('\t');
			
			try{writeShort(out, bf,10f);out.write('\t');}catch(Throwable et){et.printStackTrace();}//TEMPERATURE
			try{writeShort(out, bf,10f);out.write('\t');}catch(Throwable et){}//VPV
			try{writeShort(out, bf,10f);out.write('\t');}catch(Throwable et){}//IAC
			try{writeShort(out, bf,10f);out.write('\t');}catch(Throwable et){}//VAC
			try{writeShort(out, bf,100f);out.write('\t');}catch(Throwable et){}//FAC
			try{writeShort(out, bf,1f);out.write('\t');}catch(Throwable et){}//PAC
			try{writeShort(out, bf,1f);out.write('\t');}catch(Throwable et){}//zac
			// A raw int written unscaled, with locale grouping.
			try{out.write(numberFormat.format(new Integer(bf.getInt())).getBytes());out.write('\t');}catch(Throwable et){}//Etot
			try{
				writeShort(out, bf,1f);out.write('\t');
			}catch(Throwable et){}
			try{writeShort(out, bf,10f);out.write('\t');}catch(Throwable et){}//VPV1
			try{writeShort(out, bf,10f);out.write('\t');}catch(Throwable et){}//VPV2
			try{writeShort(out, bf,10f);out.write('\t');}catch(Throwable et){}//VPV3
			try{writeShort(out, bf,10f);out.write('\t');}catch(Throwable et){}//IPV1
			try{writeShort(out, bf,10f);out.write('\t');}catch(Throwable et){}//IPV2
			try{writeShort(out, bf,10f);out.write('\r');out.write('\n');}catch(Throwable et){}//IPV3
			System.out.println(index);index++;
		}
	}
	
	/**
	 * Decodes 44-byte records: a 4-byte timestamp, 8 shorts, a PAC int, a ZAC short, an Etot int,
	 * an Htot short and 6 shorts, for 40 data bytes, matching the skip of 40. These are the same
	 * 44-byte records the FTP merge handles.
	 */
	public void exportRecordsSunVision13(ByteBuffer bf,FileOutputStream out,int index) throws IOException{
		while(bf.remaining()>=4){
			SimpleDateFormat format=new SimpleDateFormat("dd/MM/yy HH.mm.ss");
			Date snew=new Date((long)bf.getInt()*1000l);
			if(logPane.rejectRecord(new Second(snew))) {
				bf.position(bf.position()+40);
				continue;
			}
			out.write(format.format(snew).getBytes());
			out.write('\t');	
			try{writeShort(out, bf,10f);out.write('\t');}catch(Throwable et){et.printStackTrace();}//TEMPERATURE
			try{writeShort(out, bf,10f);out.write('\t');}catch(Throwable et){}//IAC1
			try{writeShort(out, bf,10f);out.write('\t');}catch(Throwable et){}//IAC2
			try{writeShort(out, bf,10f);out.write('\t');}catch(Throwable et){}//IAC3
			try{writeShort(out, bf,10f);out.write('\t');}catch(Throwable et){}//VAC1
			try{writeShort(out, bf,10f);out.write('\t');}catch(Throwable et){}//VAC2
			try{writeShort(out, bf,10f);out.write('\t');}catch(Throwable et){}//VAC3
			try{writeShort(out, bf,100f);out.write('\t');}catch(Throwable et){}//FAC
			try{out.write(numberFormat.format(new Integer(bf.getInt())).getBytes());out.write('\t');}catch(Throwable et){}//PAC
			try{writeShort(out, bf,1f);out.write('\t');}catch(Throwable et){}//ZAC
			// Etot is stored in tenths; for example, a raw 123456 is written as 12345.6.
			try{out.write(numberFormat.format(new Float(bf.getInt()/10f)).getBytes());out.write('\t');}catch(Throwable et){}//Etot
			try{writeShort(out, bf,1f);out.write('\t');}catch(Throwable et){}//Htot
			try{writeShort(out, bf,10f);out.write('\t');}catch(Throwable et){}//VPV1
			try{writeShort(out, bf,10f);out.write('\t');}catch(Throwable et){}//VPV2
			try{writeShort(out, bf,10f);out.write('\t');}catch(Throwable et){}//VPV3
			try{writeShort(out, bf,10f);out.write('\t');}catch(Throwable et){}//IPV1
			try{writeShort(out, bf,10f);out.write('\t');}catch(Throwable et){}//IPV2
			try{writeShort(out, bf,10f);out.write('\r');out.write('\n');}catch(Throwable et){}//IPV3
			System.out.println(index);index++;
		}
	}
	
	/**
	 * Decodes 40-byte records: a timestamp, then 3 int currents in tenths, 3 short voltages, 3 raw
	 * int powers, a frequency short in hundredths and an Etot int in tenths, for 36 data bytes,
	 * which is why rejected records skip 36.
	 */
	public void exportRecordsSunVision13v(ByteBuffer bf,FileOutputStream out,int index) throws IOException{
		while(bf.remaining()>=4){
			SimpleDateFormat format=new SimpleDateFormat("dd/MM/yy HH.mm.ss");
			Date snew=new Date((long)bf.getInt()*1000l);
			if(logPane.rejectRecord(new Second(snew))) {
				bf.position(bf.position()+36);
				continue;
			}
			out.write(format.format(snew).getBytes());
			out.write('\t');
			try{out.write(numberFormat.format(new Float(bf.getInt()/10f)).getBytes());out.write('\t');}catch(Throwable et){et.printStackTrace();}//IAC1
			try{out.write(numberFormat.format(new Float(bf.getInt()/10f)).getBytes());out.write('\t');}catch(Throwable et){}//IAC2
			try{out.write(numberFormat.format(new Float(bf.getInt()/10f)).getBytes());out.write('\t');}catch(Throwable et){}//IAC3
			try{writeShort(out, bf,10f);out.write('\t');}catch(Throwable et){}//VAC1
			try{writeShort(out, bf,10f);out.write('\t');}catch(Throwable et){}//VAC2
			try{writeShort(out, bf,10f);out.write('\t');}catch(Throwable et){}//VAC3
			try{out.write(numberFormat.format(new Integer(bf.getInt())).getBytes());out.write('\t');}catch(Throwable et){}//PAC
			try{out.write(numberFormat.format(new Integer(bf.getInt())).getBytes());out.write('\t');}catch(Throwable et){}//PAC
			try{out.write(numberFormat.format(new Integer(bf.getInt())).getBytes());out.write('\t');}catch(Throwable et){}//PAC
			try{writeShort(out, bf,100f);out.write('\t');}catch(Throwable et){}//FAC
			try{out.write(numberFormat.format(new Float(bf.getInt()/10f)).getBytes());out.write('\r');out.write('\n');}catch(Throwable et){}//Etot
			System.out.println(index);index++;
		}
	}
	
	/**
	 * Reads the file as a ring: first from `oldest` to the end, then from 0 to `oldest`, so rows
	 * come out oldest first. For example, with size 3600 and oldest 1800, bytes 1800 to 3599 are
	 * written before bytes 0 to 1799. When `oldest` is 0, the second mapping is empty and adds
	 * nothing.
	 */
	public void exportSunVision12(FileChannel in, FileOutputStream out,long oldest) throws Exception{
		ByteBuffer bf=null;
		int index=0;
		// Sixteen column names, one for the date and one for each of the 15 fields the record
		// decoder writes.
		out.write(("Date\tTemp\tVpv\tIac\tVac\tFac\tPac\tZac\tEtot\tHtot\t"+
				"Vpv1\tVpv2\tVpv3\tIpv1\tIpv2\tIpv3\r\n").getBytes());
		
		bf=in.map(FileChannel.MapMode.READ_ONLY, oldest,in.size()-oldest);
		// Mapped buffers already start big-endian, so the other exporters read the same byte order
		// without setting it.
		bf.order(ByteOrder.BIG_ENDIAN);
		exportRecordsSunVision12(bf,out,index);
		bf=in.map(FileChannel.MapMode.READ_ONLY, 0,oldest);
		exportRecordsSunVision12(bf,out,index);
		out.close();
	}
	
	/**
	 * Same two-segment ring read, but the header depends on the first record's data.
	 */
	public void exportSunVision13(FileChannel in, FileOutputStream out,long oldest) throws Exception{
		ByteBuffer bf=null;
		int index=0;
		
		bf=in.map(FileChannel.MapMode.READ_ONLY, oldest,in.size()-oldest);
		// Offset 24 in a record is the ZAC short: timestamp at 0 to 3, 8 shorts at 4 to 19, PAC
		// int at 20 to 23. A -1 there selects the Fac/Zac header; any other value relabels those
		// two columns.
		bf.position(24);
		if(bf.getShort()==-1) out.write("Date\tTemp\tIac1\tIac2\tIac3\tVac1\tVac2\tVac3\tFac\tPac\tZac\tEtot\tHtot\tVpv1\tVpv2\tVpv3\tIpv1\tIpv2\tIpv3\r\n".getBytes());
		else out.write("Date\tTemp\tIac1\tIac2\tIac3\tVac1\tVac2\tVac3\tT.Ir.\tPac\tIrrad\tEtot\tHtot\tVpv1\tVpv2\tVpv3\tIpv1\tIpv2\tIpv3\r\n".getBytes());
		// Rewinds so the record loop starts at the first timestamp rather than past the probe.
		bf.position(0);
		exportRecordsSunVision13(bf,out,index);
		bf=in.map(FileChannel.MapMode.READ_ONLY, 0,oldest);
		exportRecordsSunVision13(bf,out,index);
		out.close();
	}
	
	/**
	 * Twelve header columns, the date plus the 11 fields the decoder writes per record.
	 */
	public void exportSunVision13v(FileChannel in, FileOutputStream out,long oldest) throws Exception{
		ByteBuffer bf=null;
		int index=0;
		out.write("Date\tIac1\tIac2\tIac3\tVac1\tVac2\tVac3\tPac1\tPac2\tPac3\tFac\tEtot\r\n".getBytes());
		bf=in.map(FileChannel.MapMode.READ_ONLY, oldest,in.size()-oldest);
		exportRecordsSunVision13v(bf,out,index);
		bf=in.map(FileChannel.MapMode.READ_ONLY, 0,oldest);
		exportRecordsSunVision13v(bf,out,index);
		out.close();
	}
	
	/**
	 * Reads one signed short and scales it by `precision`; for example, 2345 with 10 gives 234.5
	 * and 5002 with 100 gives 50.02. The raw value -1 marks a missing reading and is written as
	 * "N/A".
	 */
	private void writeShort(FileOutputStream out,ByteBuffer bf,float precision) throws IOException{
		short s=bf.getShort();
		if(s==-1) out.write("N/A".getBytes());
		else out.write(numberFormat.format(new Float(s/precision)).getBytes());
	}
	
	/**
	 * Forwards only to the log pane; `vu` stays as it was.
	 */
	public void setRoot(VirtualizedPVI vi){
		logPane.setRoot(vi);
	}
	/**
	 * Besides the log pane, keeps the unit for the reset, settings, fix-serial and delete actions.
	 */
	public void setRoot(VirtualUps vu){
		logPane.setRoot(vu);
		this.vu=vu;
	}
	/**
	 * Every listener goes to the log pane; only a bus is also kept here and registered with the
	 * settings dialog's static hook.
	 */
	public void registerListener(CommInterface ci)
	{
		logPane.registerListener(ci);
		if(ci instanceof SISERBus) {
			siserBus=(SISERBus)ci;
			SettingDialog.registerListener((SISERBus)ci);
		}
	}
	
	public LogPanel getLogPane(){
		return logPane;
	}
	
	/**
	 * @i18n sunvision:resetcount
	 * @i18n sunvision:Title
	 * @i18n sunvision:log
	 * @i18n sunvision:setup
	 * @i18n sunvision:error
	 * @i18n sunvision:netman
	 * @i18n sunvision:export
	 * @i18n sunvision:delete
	 * @i18n sunvision:update
	 * @i18n sunvision:tools
	 * @i18n sunvision:wrongpwd
	 * @i18n sunvision:adminpassword
	 * @i18n sunvision:selectpvi
	 * @i18n sunvision:password
	 * @i18n sunvision:secpassword
	 * @i18n sunvision:changeset
 	 * @i18n sunvision:download
	 * */
	private String getLocalizedText(String text){
		// Loads the bundle on each call; a missing bundle or key returns the key itself, so "Fix
		// serial number" shows as written when it has no entry.
		try{
			return ResourceBundle.getBundle("i18n/sunvision").getString(text);
		}catch(Exception e){return text;}
	}
	
	
	
  /**
   * `panel4`, `panel12` and `panel2` have zero preferred size and serve as spacers that take up
   * slack through their grid weights.
   */
  private JPanel panel1;
  private JPanel panel3;
  private LogPanel logPane;
  private JPanel panel4;
  private JPanel panel5;
  private JPanel panel12;
  private JButton button4;
  private JButton button1;
  private JButton resetButton;
  private JButton button2;
  private JButton button3;
  private JButton button5;
  private JButton button6;
  private JButton button7;
  private JButton button8;
  private JPanel panel2;

	/**
	 * Screen size must be known before the window size and the margins are computed, and
	 * components must exist before they are configured and placed.
	 */
	private void initialize() {
		titleText=getLocalizedText("Title");
		calculateScreenSize();
		calculateWindowSize();
		createComponents();
		initComponents();
		layoutComponents();
	}

	/**
	 * Every component is created here, before `initComponents` configures it and before the
	 * constructor attaches listeners.
	 */
	private void createComponents() {
		panel1=new JPanel();
		panel3=new JPanel();
		logPane=new LogPanel();
		panel4=new JPanel();
		panel5=new JPanel();
		panel12=new JPanel();
		button4=new JButton();
		button1=new JButton();
		resetButton=new JButton();
		button2=new JButton();
		button3=new JButton();
		button5=new JButton();
		button6=new JButton();
		button7=new JButton();
		button8=new JButton();
		panel2=new JPanel();		
	}

	private void initComponents() {
		panel1.setLayout(new GridBagLayout());
		panel3.setBorder(BorderFactory.createTitledBorder(getLocalizedText("log")));
		panel3.setLayout(new GridBagLayout());
		panel4.setPreferredSize(new Dimension(0,0));
		panel5.setBorder(BorderFactory.createTitledBorder(getLocalizedText("tools")));
		panel5.setLayout(new GridBagLayout());
		panel12.setPreferredSize(new Dimension(0,0));
		button4.setText(getLocalizedText("Fix serial number"));
		button1.setText(getLocalizedText("changeset"));
		resetButton.setText(getLocalizedText("resetcount"));
		button2.setText(getLocalizedText("setup"));
		button3.setText(getLocalizedText("netman"));
		button5.setText(getLocalizedText("export"));
		button6.setText(getLocalizedText("download"));
		button7.setText(getLocalizedText("delete"));
		button8.setText(getLocalizedText("update"));
		panel2.setPreferredSize(new Dimension(0,0));
	}

	/**
	 * `panel1` stacks the log box (row 0), a spacer with vertical weight 1 that takes all spare
	 * height, and the tools box (row 2). In the tools row the buttons have weight 0 between two
	 * spacers of weight 1, so the buttons stay centered and the extra width is split evenly.
	 */
	private void layoutComponents() {
		panel1.add(panel3,
				new GridBagConstraints(
						0,0,
						1, 1,
						1, 0,
						GridBagConstraints.CENTER,
						GridBagConstraints.BOTH,
						translateMargins(2,2,2,2),0,0)
		);
		panel1.add(panel4,
				new GridBagConstraints(
						0,1,
						1, 1,
						1, 1,
						GridBagConstraints.CENTER,
						GridBagConstraints.BOTH,
						translateMargins(0,0,0,0),0,0)
		);
		panel1.add(panel5,
				new GridBagConstraints(
						0,2,
						1, 1,
						1, 0,
						GridBagConstraints.CENTER,
						GridBagConstraints.BOTH,
						translateMargins(2,2,2,2),0,0)
		);
		
		
		// The log box's row has vertical weight 0, so the log pane keeps its preferred height.
		panel3.add(logPane,
				new GridBagConstraints(
						0,0,
						1, 1,
						1, 1,
						GridBagConstraints.CENTER,
						GridBagConstraints.BOTH,
						translateMargins(0,0,0,0),0,0)
		);		
		
		panel5.add(panel12,
				new GridBagConstraints(
						0,0,
						1, 1,
						1, 1,
						GridBagConstraints.CENTER,
						GridBagConstraints.BOTH,
						translateMargins(0,0,0,0),0,0)
		);
		panel5.add(button4,
				new GridBagConstraints(
						1,0,
						1, 1,
						0, 1,
						GridBagConstraints.CENTER,
						GridBagConstraints.BOTH,
						translateMargins(2,2,2,2),0,0)
		);
		
		panel5.add(button1,
				new GridBagConstraints(
						2,0,
						1, 1,
						0, 1,
						GridBagConstraints.CENTER,
						GridBagConstraints.BOTH,
						translateMargins(2,2,2,2),0,0)
		);
		panel5.add(resetButton,
				new GridBagConstraints(
						3,0,
						1, 1,
						0, 1,
						GridBagConstraints.CENTER,
						GridBagConstraints.BOTH,
						translateMargins(2,2,2,2),0,0)
		);
		panel5.add(button2,
				new GridBagConstraints(
						4,0,
						1, 1,
						0, 1,
						GridBagConstraints.CENTER,
						GridBagConstraints.BOTH,
						translateMargins(2,2,2,2),0,0)
		);
		panel5.add(button3,
				new GridBagConstraints(
						5,0,
						1, 1,
						0, 1,
						GridBagConstraints.CENTER,
						GridBagConstraints.BOTH,
						translateMargins(2,2,2,2),0,0)
		);
		panel5.add(button5,
				new GridBagConstraints(
						6,0,
						1, 1,
						0, 1,
						GridBagConstraints.CENTER,
						GridBagConstraints.BOTH,
						translateMargins(2,2,2,2),0,0)
		);
		panel5.add(button6,
				new GridBagConstraints(
						7,0,
						1, 1,
						0, 1,
						GridBagConstraints.CENTER,
						GridBagConstraints.BOTH,
						translateMargins(2,2,2,2),0,0)
		);
		panel5.add(button7,
				new GridBagConstraints(
						8,0,
						1, 1,
						0, 1,
						GridBagConstraints.CENTER,
						GridBagConstraints.BOTH,
						translateMargins(2,2,2,2),0,0)
		);
		panel5.add(button8,
				new GridBagConstraints(
						9,0,
						1, 1,
						0, 1,
						GridBagConstraints.CENTER,
						GridBagConstraints.BOTH,
						translateMargins(2,2,2,2),0,0)
		);
		panel5.add(panel2,
				new GridBagConstraints(
						10,0,
						1, 1,
						1, 1,
						GridBagConstraints.CENTER,
						GridBagConstraints.BOTH,
						translateMargins(0,0,0,0),0,0)
		);
		
	}


	/**
	 * The constants are related by `calculateWindowSize`: width times height is
	 * `SCREEN_AREA_RATIO` times `screenSize` squared, and width over height is `ASPECT_RATIO` over
	 * the square of `pixelAspectRatio`.
	 */
	private static final double ASPECT_RATIO = 1.736842105263158;// width:height
	private static final double SCREEN_AREA_RATIO=0.2391815185546875;//SCREEN_AREA_RATIO*screenSize*screenSize
	private int screenSize;
	private double pixelAspectRatio;
	/**
	 * Uses the smaller of the width and four thirds of the height, in integer math; for example,
	 * 1920x1080 gives min(1440, 1920) = 1440. Only 1280x1024 gets a non-square pixel ratio,
	 * 1024/960, about 1.067.
	 */
	private void calculateScreenSize() {
		Dimension d=Toolkit.getDefaultToolkit().getScreenSize();
		screenSize = Math.min(d.height*4/3, d.width);
		pixelAspectRatio=1;
		if(d.height==1024 && d.width==1280) pixelAspectRatio=1024D/960D;
	}
	/**
	 * Margins are in thousandths of `screenSize`, rounded to the nearest pixel by integer division
	 * before the pixel ratio is applied. For example, with screenSize 1440 and a margin of 2,
	 * (2880+500)/1000 = 3 px. At 1280x1024, (2560+500)/1000 = 3, which gives 3 px vertically and
	 * (int)(3/1.067) = 2 px horizontally.
	 */
	private Insets translateMargins(int top,int left, int bottom, int right){
		int topPixels = (int)((this.screenSize*top + 500/* rounding */)/1000 * pixelAspectRatio);
		int bottomPixels = (int)((this.screenSize*bottom + 500/* rounding */)/1000 * pixelAspectRatio);
		int leftPixels = (int)((this.screenSize*left + 500/* rounding */)/1000 / pixelAspectRatio);
		int rightPixels = (int)((this.screenSize*right + 500/* rounding */)/1000 / pixelAspectRatio);
		return new Insets(topPixels, leftPixels, bottomPixels, rightPixels);
	}

	private String titleText;	

	private Dimension windowSize;
	
	private void calculateWindowSize()
	{
		// For example, with screenSize 1440 and a ratio of 1, the width is about 1440 × 0.6445 ≈
		// 928 and the height is about 1440 × 0.3711 ≈ 534.
		final int width = (int)(screenSize * Math.sqrt(SCREEN_AREA_RATIO * ASPECT_RATIO) / pixelAspectRatio);
		final int height = (int)(screenSize * Math.sqrt(SCREEN_AREA_RATIO / ASPECT_RATIO) * pixelAspectRatio);

		windowSize = new Dimension(width, height);
	}
	
	
	
	/**
	 * Wraps a `JSeparator` in a grid cell that stretches it along its own axis; any orientation
	 * other than horizontal is treated as vertical.
	 */
	private static class CustomSeparator extends JComponent{
		public CustomSeparator(int orientation){
			setLayout(new GridBagLayout());
			int o=(orientation==JSeparator.HORIZONTAL)?
					GridBagConstraints.HORIZONTAL:
						GridBagConstraints.VERTICAL;
			add(new JSeparator(orientation), 
					new GridBagConstraints(
							0,0,
							1, 1,
							1, 1,
							GridBagConstraints.CENTER,
							o,
							new Insets(0,0,0,0),0,0)
			);
		}
	}
}
