/*
 * Sends email for selected inverter alarm callbacks, and every configured number of days mails a
 * report with log files attached. Each event callback stores the unit's serial and alarm text in
 * static fields. mailEvent then matches the event's bit against the three recipient masks loaded
 * by the constructor and passes the chosen recipient bits to sendEmail. sendEmail fills a shared
 * fixed-width header template and either delivers through ExtendedMAPI or writes SMTP commands to
 * port 25 itself, pausing between commands. Sending uses shared static buffers, socket and stream,
 * so the event methods and the report thread lock the Emailer instance while sending.
 */
package com.galberio;

import com.dalsemi.system.ArrayUtils;
import com.dalsemi.tininet.TININet;
import com.galberio.data.VirtualUps;
import com.galberio.email.ExtendedMAPI;
import com.galberio.setup.Configuration;
import com.galberio.sunvision.SunVision;
import com.galberio.sunvision.guifx.StateList;
import com.galberio.util.Base64;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

public class Emailer implements RielloServer
{
  /**
   * Serial of the unit being reported. Each event method sets it just before mailEvent, and
   * sendEmail copies it into the header without its last byte.
   */
  static byte[] id;

  /**
   * These RielloServer callbacks have empty bodies, so the events are ignored. Of the callbacks
   * shown, only commLost, solWait, solFault and solPermanentFault lead to mail.
   */
  public void upsOn(boolean in)
  {
	
  }

  public void onBattery()
  {
	
  }

  public void onLine()
  {
	
  }

  public void alarm(boolean in)
  {
	
  }

  public void internalAlarm(boolean in)
  {
	
  }

  public void batteryBad(boolean in)
  {
	
  }

  public void lowBattery(boolean in)
  {
	
  }

  public void depletedBattery(boolean in)
  {
	
  }

  public void overtemperature(boolean in)
  {
	
  }

  public void inputBad(boolean in)
  {
	
  }

  public void outputBad(boolean in)
  {
	
  }

  public void overLoad(boolean in)
  {
	
  }

  public void onBypass(boolean in)
  {
	
  }

  public void bypassBad(boolean in)
  {
	
  }

  public synchronized void commLost(boolean in)
  {
    // Uses the shared unit NetMan.u both for the serial and as the unit passed on.
    id=NetMan.u.FULLSERIAL;
    // 255-2 is 0xFD, so a recipient mask with any bit other than 0x02 set selects this event; for
    // example, a mask of 0x01 gives 0x01&0xFD=1.
    Emailer.mailEvent((byte)(255-2), "Communication lost".getBytes(), in, NetMan.u);
  }

  public void upsFail(boolean in)
  {
	
  }

  public void upsLock(boolean in)
  {
	
  }

  public synchronized void solWait(boolean in, VirtualUps vu)
  {
    id=vu.FULLSERIAL;
    // The alarm text is captured here because sendEmail appends alActive after the event name.
    alActive=StateList.getAlarms(vu);
    Emailer.mailEvent((byte)0x80, "PV Wait".getBytes(), in, vu);
  }

  /**
   * Text of the active alarms that is appended to each event mail. It starts empty.
   */
  static String alActive="";
  /**
   * Recipient masks for address slots 0 to 2. A set bit enables mail for the event whose mask uses
   * that bit.
   */
  static byte E1;
  static byte E2;
  static byte E3;

  public synchronized void solFault(boolean in, VirtualUps vu)
  {
    id=vu.FULLSERIAL;
    alActive=StateList.getAlarms(vu);
    Emailer.mailEvent((byte)0x40, "PV Fault".getBytes(), in, vu);
  }

  public synchronized void solPermanentFault(boolean in, VirtualUps vu)
  {
    id=vu.FULLSERIAL;
    alActive=StateList.getAlarms(vu);
    Emailer.mailEvent((byte)0x20, "PV Permanent Fault".getBytes(), in, vu);
  }

  public void irmsBlackout(boolean in, int line)
  {

  }

  /**
   * Delegates to overLoad, whose body is empty, so no mail results.
   */
  public void irmsOverload(boolean in, int line)
  {
  	overLoad(in);
  }

  /**
   * rep starts the periodic report thread; the three masks are read in either case.
   */
  public Emailer(boolean rep)
  {
  	if(rep)
  	{
	  Thread t = new Thread(new Runnable()
	      {
		public void run()
		{
		  try
		  {
		    // The interval in days is parsed from the text in dataEmail[5]. A value that is not a
		    // number goes to the outer catch, and the thread ends without sending any report.
		    int numDay=Integer.parseInt(new String(Configuration.dataEmail[5]));
                    byte buffer[] = new byte[16384];
		    while(true)
		    {
		      try
		      {
			// 86400000 ms is one day, so numDay=7 waits 604800000 ms. The first report goes out
			// only after one full interval.
			Thread.sleep(86400000L*numDay);
			// Locks the same monitor as the synchronized event methods, so a report and an alarm
			// mail never use the template and socket at the same time.
			synchronized(Emailer.this){sendReport(buffer);}
			NetMan.eventlog.log("Email report sent.");
			
		      }
		      catch(Exception x)
		      {
			// A failed report is logged and the loop waits for the next interval.
			NetMan.eventlog.log("Email report NOT sent.");
		      }
		      
		    }
		  }
		  catch(Exception x)
		  {
			System.out.println("Report: not started");
		  }
		}
	      });
	  t.start();
	}

    // Until an Emailer is constructed these masks are zero, and mailEvent selects no recipient.
    E1= Configuration.getEmail1();
    E2= Configuration.getEmail2();
    E3= Configuration.getEmail3();
  }
  /**
   * Builds a 3-bit recipient set, with bits 0, 1 and 2 for E1, E2 and E3. For example, eventMask
   * 0x40 with E1=0x60, E2=0 and E3=0x40 gives send=5, which mails slots 0 and 2. An IOException
   * from sendEmail is dropped here.
   */
  public static void mailEvent(byte eventMask, byte[] msg, boolean active, VirtualUps u)
  {
      try
    {
      byte send=0;
      NetMan.debugOut.println("Event "+eventMask+" E1 "+E1+new String(msg));
      if((E1&eventMask)!=0)send|=1;
      if((E2&eventMask)!=0)send|=2;
      if((E3&eventMask)!=0)send|=4;
      sendEmail(send, msg, active, u);

    }
    catch(IOException x)
    {
    }
  }

  /**
   * Counts messages modulo 8 so that System.gc runs after every eighth successful send.
   */
  static int counter=0;

  /**
   * Header template whose fields are written at fixed offsets by both senders. The blank runs hold
   * the values, and offset 54 is where the second line begins.
   */
  static byte[] msg=("PVI identification:                                 \r\n"+
               "PVI name:                                 \r\n"+
               "IP address:                                 \r\n"+
               "System contact:                                 \r\n"+
               "System name:                                 \r\n"+
               "System location:                                 \r\n"+
               "Customer:                                 \r\n"+
               "---------------------------------------------\r\n\r\n").getBytes();

  /**
   * Subject buffers. The unit name is written after the label, at offset 20 here and at offset 17
   * in subj2.
   */
  static byte[] subj=("Notification alarm:                                 ").getBytes();
  static byte[] subj2=("Periodic report:                                 ").getBytes();

  /**
   * Prefix chosen by the active flag: stri when an alarm appears, stro when it clears.
   */
  static byte[] stri=("Alarm condition detected: ").getBytes();
  static byte[] stro=("Restore from alarm: ").getBytes();
  private static final byte[] sent={77, 97, 105, 108, 32, 115, 101, 110, 116};

  /**
   * Taken from dataEmail[3] when the class is initialized.
   */
  private static byte[] fromAddr=Configuration.dataEmail[3];
  /**
   * Stream of the SMTP socket, replaced on each send.
   */
  static OutputStream mailOut;

  static byte[] CRLF={13, 10};
  static byte[] HELO={72, 69, 76, 79, 32};  // "HELO "

  static byte[] EHLO={69, 72, 76, 79, 32};  // "EHLO "
  static byte[] AUTH_LOGIN={65, 85, 84, 72, 32, 76, 79, 71, 73, 78};  // "AUTH LOGIN"

  static byte[] MAIL_FROM={77, 65, 73, 76, 32, 70, 82, 79, 77, 58, 60};  // "MAIL FROM:<"
  static byte[] RCPT_TO={82, 67, 80, 84, 32, 84, 79, 58, 60};  // "RCPT TO:<"
  static byte[] DATA={68, 65, 84, 65, 13, 10};  // "DATA" + CR + LF
  static byte[] DATA1={70, 114, 111, 109, 58, 32};  // "From: "
  static byte[] DATA2={13, 10, 84, 111, 58, 32};  // "<CRLF>To: "
  static byte[] SUBJECT={83, 117, 98, 106, 101, 99, 116, 58};  // "Subject:"
  static byte[] QUIT={81, 85, 73, 84};  // "QUIT"
  /**
   * Multipart headers for the report. Each part is introduced by the "simple boundary" delimiter,
   * and the first part holds the text body.
   */
  static byte[] MIME1=
 ("MIME-Version: 1.0\r\n"+
  "Content-type: multipart/mixed; boundary=\"simple boundary\"\r\n"+
  "--simple boundary\r\n\r\n").getBytes();

  static byte[] MIME2=
 ("\r\n--simple boundary\r\n"+
  "Content-type: application/x-excel; name=\"data.log\"\r\n\r\n").getBytes();

  static byte[] MIME3=
 ("--simple boundary\r\n"+
  "Content-type: application/x-excel; name=\"event.log\"\r\n\r\n").getBytes();

  static Socket smtps=null;
  static String mailHost;
  static byte[] loc,loc2;
  static ExtendedMAPI mapi;

  /**
   * The bits of send select which of dataEmail[0..2] receive the message; active selects the alarm
   * or restore prefix.
   */
  public static void sendEmail(byte send, byte[] event,boolean active, VirtualUps u)
    throws IOException
  {

    // Host name, address text and mail host are looked up on the first send and reused afterwards.
    if(loc==null)
    {
      loc=InetAddress.getLocalHost().getHostName().getBytes();
      loc2=InetAddress.getLocalHost().toString().getBytes();
      mailHost=TININet.getMailhost();

    }
    // "SB " and "PVI" are both three bytes long. They replace the first word of the first two
    // template lines, at offsets 0 and 54.
    byte[] pre=(u.STRINGMONITOR?"SB ":"PVI").getBytes();
    ArrayUtils.arraycopy(pre,0,msg,0,3);
    ArrayUtils.arraycopy(pre,0,msg,54,3);
    // fill the fixed-width fields of the header template
    ArrayUtils.arraycopy(id,0,msg,20,id.length-1);
    ArrayUtils.arraycopy(Configuration.dataUPSConf[1],0,msg,64,Configuration.dataUPSConf[1].length);
    ArrayUtils.arraycopy(loc2,0,msg,110,loc2.length);
    ArrayUtils.arraycopy(Configuration.dataMisc[2],0,msg,160,Configuration.dataMisc[2].length);
    ArrayUtils.arraycopy(Configuration.dataMisc[3],0,msg,207,Configuration.dataMisc[3].length);
    ArrayUtils.arraycopy(Configuration.dataMisc[4],0,msg,258,Configuration.dataMisc[4].length);
    ArrayUtils.arraycopy(Configuration.dataEmail[4],0,msg,302,Configuration.dataEmail[4].length);
    // Fills the name area with spaces (byte 32) before copying in the configured name, so a
    // shorter name does not keep the tail of an earlier one.
    ArrayUtils.arrayFill(subj,20,32,(byte)32);
    ArrayUtils.arraycopy(Configuration.dataUPSConf[3],0,subj,20,Configuration.dataUPSConf[3].length);
    // Mode 2 delivers through ExtendedMAPI and returns. Mode 1 uses SMTP with EHLO and AUTH LOGIN,
    // and any other value uses plain SMTP with HELO.
    if(SunVision.emailautentication.intValue()==2)
    {
    	// The MAPI client is created and initialized once, on first use.
    	if(mapi==null)
    	{
    		mapi = new ExtendedMAPI();
    		mapi.initMAPI(); 
    	}
        // MAPI takes strings, so the template, prefix, event name and alarm text are joined into
        // one body, which is sent once per selected recipient.
        String messaggio=new String(msg);
        if(active)messaggio+=new String(stri);
        else messaggio+=new String(stro);
        messaggio+=new String(event);
        messaggio+=alActive;
    	if((send&1)!=0)mapi.sendMail(new String(fromAddr), new String(Configuration.dataEmail[0]), new String(subj), messaggio);
    	if((send&2)!=0)mapi.sendMail(new String(fromAddr), new String(Configuration.dataEmail[1]), new String(subj), messaggio);
    	if((send&4)!=0)mapi.sendMail(new String(fromAddr), new String(Configuration.dataEmail[2]), new String(subj), messaggio);
    	return;
    }
    // An empty mail host means no SMTP server is configured; the failure is logged and nothing is
    // sent.
    if(mailHost.length()==0)
    {
      NetMan.eventlog.log("Send mail failed: Mailhost not set!");
      return;
    }
      try
      {
        smtps=new Socket(mailHost,25);
        mailOut=smtps.getOutputStream();
      }
      catch(IOException q){q.printStackTrace();}

    try
    {
      // Server replies are never read. Each 500 ms pause gives the server time to answer before
      // the next command is written.
      Thread.sleep(500);
      if(SunVision.emailautentication.intValue()==1)
        mailOut.write(EHLO);
      else mailOut.write(HELO);
      mailOut.write(loc);
      mailOut.write(CRLF);
      Thread.sleep(500);
      if(SunVision.emailautentication.intValue()==1)
      {
      	// AUTH LOGIN expects the user name and the password as separate Base64 lines, each sent
      	// after a pause for the server's prompt.
      	String username64 = Base64.byteArrayToBase64(SunVision.emailLogin.getBytes());
      	String password64 = Base64.byteArrayToBase64(SunVision.emailPassword.getBytes());
      	mailOut.write(AUTH_LOGIN);
      	mailOut.write(CRLF);
      	Thread.sleep(500);
      	mailOut.write(username64.getBytes());
      	mailOut.write(CRLF);
      	Thread.sleep(500);
      	mailOut.write(password64.getBytes());
      	mailOut.write(CRLF);
      	Thread.sleep(500);
      }
      mailOut.write(MAIL_FROM);
      mailOut.write(fromAddr);
      mailOut.write('>');
      mailOut.write(CRLF);
      mailOut.flush();
      Thread.sleep(500);
      // One RCPT TO line per selected recipient bit, in slot order.
      if((send&1)!=0)
      {
        mailOut.write(RCPT_TO);
        mailOut.write(Configuration.dataEmail[0]);
        mailOut.write('>');
        mailOut.write(CRLF);
      mailOut.flush();
      Thread.sleep(500);
      }
      if((send&2)!=0)
      {
      
        mailOut.write(RCPT_TO);
        mailOut.write(Configuration.dataEmail[1]);
      mailOut.write('>');
      mailOut.write(CRLF);
      mailOut.flush();
      Thread.sleep(500);
      }
      if((send&4)!=0)
      {
      
        mailOut.write(RCPT_TO);
        mailOut.write(Configuration.dataEmail[2]);
        mailOut.write('>');
        mailOut.write(CRLF);
      mailOut.flush();
    Thread.sleep(500);
      }
      mailOut.write(DATA);
      mailOut.flush();
      Thread.sleep(500);
      // Message headers follow: From, then one To line per recipient (DATA2 starts each with
      // CRLF), then Subject and an empty line before the body.
      mailOut.write(DATA1);
      mailOut.write(fromAddr);

      if((send&1)!=0)
      {
        mailOut.write(DATA2);
        mailOut.write(Configuration.dataEmail[0]);
      }
      if((send&2)!=0)
      {
      
        mailOut.write(DATA2);
        mailOut.write(Configuration.dataEmail[1]);
      }
      if((send&4)!=0)
      {
      
        mailOut.write(DATA2);
        mailOut.write(Configuration.dataEmail[2]);
      }
      mailOut.write(CRLF);
      mailOut.write(SUBJECT);
      mailOut.write(subj);
      mailOut.write(CRLF);
      mailOut.write(CRLF);
      mailOut.write(msg);
      if(active)mailOut.write(stri);
      else mailOut.write(stro);
      mailOut.write(event);
      mailOut.write(alActive.getBytes());
      // For string monitors, GENALARM and SALARMS are appended in brackets as hex, each padded
      // with leading zeros to four digits. For example, GENALARM 0x1A gives "1a", two zeros are
      // written first, and the result is 001a.
      if(u.STRINGMONITOR)
      {
        mailOut.write('[');
        String sx=Integer.toHexString(u.GENALARM);
        if(sx.length()<4)mailOut.write('0');
        if(sx.length()<3)mailOut.write('0');
        if(sx.length()<2)mailOut.write('0');
        if(sx.length()<1)mailOut.write('0');
        mailOut.write(sx.getBytes());
        sx=Integer.toHexString(u.SALARMS);
        if(sx.length()<4)mailOut.write('0');
        if(sx.length()<3)mailOut.write('0');
        if(sx.length()<2)mailOut.write('0');
        if(sx.length()<1)mailOut.write('0');
        mailOut.write(sx.getBytes());
        mailOut.write(']');
  
      }
      // CRLF, a lone dot and CRLF end the DATA section, and QUIT then ends the session.
      mailOut.write(CRLF);
      mailOut.write('.');
      mailOut.write(CRLF);
      mailOut.flush();
      mailOut.write(QUIT);
      mailOut.write(CRLF);
      mailOut.flush();
      Thread.sleep(500);
      smtps.close();
      // Logs a fixed confirmation message through the byte[] overload of EventLog.log.
      NetMan.eventlog.log(sent);
      // When counter reaches 8 the mask turns it to 0, so gc runs once every eighth message.
      counter++;
      counter&=7;
      if(counter==0)System.gc();

    }
    catch(Exception ioe){NetMan.eventlog.log("Mail: Error sending message"); }
  }

  /**
   * Sends the periodic report over the same SMTP steps as sendEmail. It is always addressed to all
   * three configured slots, with the unit name in the identification field, and the body holds
   * NetMan.status plus two log files. The caller's buffer is reused for every report.
   */
  public static void sendReport(byte[] buffer)
    throws IOException
  {

    if(loc==null)
    {
      loc=InetAddress.getLocalHost().getHostName().getBytes();
      loc2=InetAddress.getLocalHost().toString().getBytes();
      mailHost=TININet.getMailhost();

    }
    
    ArrayUtils.arraycopy(Configuration.dataUPSConf[3],0,msg,20,Configuration.dataUPSConf[3].length);
    ArrayUtils.arraycopy(Configuration.dataUPSConf[1],0,msg,64,Configuration.dataUPSConf[1].length);
    ArrayUtils.arraycopy(loc2,0,msg,110,loc2.length);
    ArrayUtils.arraycopy(Configuration.dataMisc[2],0,msg,160,Configuration.dataMisc[2].length);
    ArrayUtils.arraycopy(Configuration.dataMisc[3],0,msg,207,Configuration.dataMisc[3].length);
    ArrayUtils.arraycopy(Configuration.dataMisc[4],0,msg,258,Configuration.dataMisc[4].length);
    ArrayUtils.arraycopy(Configuration.dataEmail[4],0,msg,302,Configuration.dataEmail[4].length);
    // Resets the report subject's name area at offset 17, just after "Periodic report:".
    ArrayUtils.arrayFill(subj2,17,32,(byte)32);
    ArrayUtils.arraycopy(Configuration.dataUPSConf[3],0,subj2,17,Configuration.dataUPSConf[3].length);
    if(mailHost.length()==0)
    {
      NetMan.eventlog.log("Send mail failed: Mailhost not set!");
      return;
    }
    // Here a connection failure is caught by the outer handler, which also logs the exception
    // message.
    try
    {
      smtps=new Socket(mailHost,25);
      mailOut=smtps.getOutputStream();
      Thread.sleep(500);
      if(SunVision.emailautentication.intValue()==1)
        mailOut.write(EHLO);
      else mailOut.write(HELO);
      mailOut.write(loc);
      mailOut.write(CRLF);
      Thread.sleep(500);
      if(SunVision.emailautentication.intValue()==1)
      {
      	String username64 = Base64.byteArrayToBase64(SunVision.emailLogin.getBytes());
      	String password64 = Base64.byteArrayToBase64(SunVision.emailPassword.getBytes());
      	mailOut.write(AUTH_LOGIN);
      	mailOut.write(CRLF);
      	Thread.sleep(500);
      	mailOut.write(username64.getBytes());
      	mailOut.write(CRLF);
      	Thread.sleep(500);
      	mailOut.write(password64.getBytes());
      	mailOut.write(CRLF);
      	Thread.sleep(500);
      }
      mailOut.write(MAIL_FROM);
      mailOut.write(fromAddr);
      mailOut.write('>');
      mailOut.write(CRLF);
      Thread.sleep(500);
      mailOut.write(RCPT_TO);
      mailOut.write(Configuration.dataEmail[0]);
      mailOut.write('>');
      mailOut.write(CRLF);
      Thread.sleep(500);
      mailOut.write(RCPT_TO);
      mailOut.write(Configuration.dataEmail[1]);
      mailOut.write('>');
      mailOut.write(CRLF);
      Thread.sleep(500);
      mailOut.write(RCPT_TO);
      mailOut.write(Configuration.dataEmail[2]);
      mailOut.write('>');
      mailOut.write(CRLF);
      Thread.sleep(500);
      mailOut.write(DATA);
      mailOut.write(CRLF);
      Thread.sleep(500);
      mailOut.write(SUBJECT);
      mailOut.write(subj2);
      mailOut.write(CRLF);
      boolean HTML=false;
        mailOut.write(MIME1);

        mailOut.write(msg);
		mailOut.write(NetMan.status);

        mailOut.write(MIME2);
        // Each log is attached from a single read into buffer, so at most the buffer length (16384
        // bytes from the report thread). An empty file returns -1 and adds nothing.
        FileInputStream fr=new FileInputStream("root/data.log");
        int r=fr.read(buffer);
        if(r>0)mailOut.write(buffer,0,r);
        mailOut.write(MIME3);
        fr.close();
        fr=new FileInputStream("root/event.log");
        r=fr.read(buffer);
        if(r>0)mailOut.write(buffer,0,r);
        fr.close();
      mailOut.write(CRLF);
      mailOut.write('.');
      mailOut.write(CRLF);
      mailOut.write(QUIT);
      mailOut.write(CRLF);
      Thread.sleep(500);
      smtps.close();
      counter++;
      counter&=7;
      if(counter==0)System.gc();

    }
    catch(Exception ioe){NetMan.eventlog.log("Mail: Error sending message"); NetMan.eventlog.log(ioe.getMessage());}
  }
}
