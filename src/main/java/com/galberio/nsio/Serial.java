/*
 * Drives a command/response link over a serial port, a TCP socket or, when the named port does not
 * exist, the console streams, through one background Scheduler thread that is replaced on each
 * reset. Callers register init and scheduled commands with scheduleCommand and then call
 * startComm, which copies both lists into arrays and ends the pre-init phase; before that,
 * preInitExecute runs single commands one at a time. The thread repeats the init list until every
 * entry succeeds. On each later pass it runs any pending sync command, then either one queued
 * async command, the next scheduled command in rotation, or a passive poll. Flags such as
 * protocolStarted, preInit and finishedInit are shared between the calling threads and the
 * scheduler.
 */
package com.galberio.nsio;

import com.dalsemi.system.BitPort;
import com.dalsemi.system.TINIOS;
import com.galberio.NetMan;
import com.galberio.sunvision.SunVision;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Vector;

import javax.comm.CommPortIdentifier;
import javax.comm.NoSuchPortException;
import javax.comm.SerialPort;
import javax.comm.UnsupportedCommOperationException;

public class Serial {
	
	public static final int INIT_COMMAND=0;
	public static final int SCHEDULED_COMMAND=1;
	
	/**
	 * COMMAND_TIMEOUT and COMMAND_WAITING share the value 1, so execCommand treats a 1 from
	 * protocol.accept as still waiting; a timeout is returned only by its poll counter or after an
	 * exception.
	 */
	public static final int COMMAND_EXECUTED=0;
	public static final int COMMAND_TIMEOUT=1;
	public static final int COMMAND_WAITING=1;
	public static final int COMMAND_ERROR=2;
		
	public static final int MODEM_NOANSWER=0;
	public static final int MODEM_ERROR=1;
	public static final int MODEM_CONNECT=2;
	
	public static final int TIMEOUT_INFINITE=9999;
	
	/**
	 * protocolStarted keeps the scheduler's main loop alive and decides which schedule and execute
	 * calls are allowed; protocolRunning is set true by each new Scheduler and, when false, makes
	 * the init loop return.
	 */
	boolean protocolStarted=false;
	boolean protocolRunning=false;
	

	Vector<byte[]> initCommand=new Vector<byte[]>();
	Vector<byte[]> standardCommand=new Vector<byte[]>();

	/**
	 * While true the scheduler only serves preInitExecute; Scheduler.startComm clears it and
	 * resetProtocol sets it again.
	 */
	boolean preInit=true;	//pre-init mode
	
	/**
	 * Index of the init command being run, read by getInitProgress; it drops back to 0 whenever an
	 * init command fails.
	 */
	int initProgress;

	/**
	 * False only while the scheduler is executing an async command; getAsyncProgress counts that
	 * as one unit of work.
	 */
	boolean asyncNotWorking=true;


	
	int msDelayTime=2000;
	int secondsTimeout=5;
	boolean notifyOptionalTimeout=true;

	/**
	 * Cleared by startComm and set by the scheduler once every init command has succeeded; while
	 * false, or while NetMan.commLost is set, the scheduler reruns the whole init list.
	 */
	public boolean finishedInit=false;
	Protocol protocol;
	Serial0Interface serialTrans;
	Terminal terminal;

	
	public boolean isStarted()
	{
		return protocolStarted;
	}
	
		
	public static void printPortNames()
	{
		Enumeration e = CommPortIdentifier.getPortIdentifiers();
		while(e.hasMoreElements())
		{
			System.out.println(((CommPortIdentifier)e.nextElement()).getName());
		}
	}
	/**
	 * Opens the port with a 2000 timeout, raises DTR and sets the line parameters, then starts the
	 * scheduler in pre-init mode; exceptions other than NoSuchPortException propagate before any
	 * scheduler is started.
	 */
	public Serial(String port, int bps, int databit,int stop,int parity, boolean rts, Protocol protocol, PrintStream log) throws Exception
	{
		this.protocol=protocol;
		this.log=log;
		
		log.print("[  Initializing serial port "+port+"...  ]\r\n");
		
		try {
				portId=CommPortIdentifier.getPortIdentifier(port);
				serialPort=(SerialPort)portId.open("New serial i/o",2000);
				serialPort.setDTR(true);
				inputStream=serialPort.getInputStream();
				outputStream=serialPort.getOutputStream();
				serialPort.setSerialPortParams(bps, databit, stop, parity);			
		}
		catch(NoSuchPortException e)
		{	//no such port: fall back to the console streams
			inputStream=System.in;
			outputStream=System.out;
		}
		scheduler=new Scheduler(inputStream, outputStream,this.log);
		scheduler.start();
	}
	
	
	private Scheduler scheduler;
	/**
	 * Uses the socket's streams instead of a serial port, so serialPort stays null and execCommand
	 * skips its RTS handling.
	 */
	public Serial(String ip, Protocol protocol, PrintStream log) throws IOException

	{
		try{
		// Fixed TCP port 5050. An IOException is printed and passed on to the caller, as no
		// scheduler is created.
		Socket s=new Socket(ip,5050);
		
		inputStream=s.getInputStream();
		outputStream=s.getOutputStream();
		
		this.protocol=protocol;
		this.log=log;
		
		scheduler=new Scheduler(inputStream, outputStream,this.log);
		
		scheduler.start();
		} catch (IOException e){
			e.printStackTrace();
			throw e;
		}
	}
	/**
	 * Clearing protocolStarted makes the old scheduler's main loop exit. The wait below lets that
	 * thread end before a new one gets the same streams. The new one waits in pre-init mode until
	 * restartProtocol.
	 */
	public void resetProtocol()
	{
		protocolStarted=false;
		protocolRunning=false;
		initCommand.removeAllElements();
		standardCommand.removeAllElements();
		while(scheduler.isAlive()){System.out.print('x'); try { Thread.sleep(100); } catch (Exception e){e.printStackTrace();}}
		preInit=true;
		scheduler=new Scheduler(inputStream, outputStream,this.log);
		scheduler.start();
	}
	/**
	 * Resumes communication after resetProtocol with whatever commands were scheduled since the
	 * reset, because resetProtocol empties both lists.
	 */
	public void restartProtocol()
	{
		startComm();
	}
	
	
	
	
	CommPortIdentifier portId;
	SerialPort serialPort;
	InputStream inputStream;
	OutputStream outputStream;
	PrintStream log;
	
	
	/**
	 * Opens the port for terminal use only: it sets RTS as given and builds a Terminal, but starts
	 * no Scheduler and sets no protocol.
	 */
	public Serial(String port, int bps, int databit,int stop,int parity, boolean rts, PrintStream log) throws Exception
	{
		log.println("Initializing serial port "+port+"...");
		
		
		portId=CommPortIdentifier.getPortIdentifier(port);
		serialPort=(SerialPort)portId.open("New serial i/o",2000);
		inputStream=serialPort.getInputStream();
		outputStream=serialPort.getOutputStream();
		serialPort.setSerialPortParams(bps, databit, stop, parity);
		serialPort.setRTS(rts);
		log.println("serial init ok");
		
		
		terminal=new Terminal();
	}

	
	
	/**
	 * Parity 0 and one stop bit give 8N1 framing in javax.comm; any type other than the exact
	 * string "Nokia phone" gets 1200 bps.
	 */
	public void configure(String type)
	{
		try {
			if (type.equals("Nokia phone"))
				serialPort.setSerialPortParams(19200, 8, 1, 0);
			else
				serialPort.setSerialPortParams(1200, 8, 1, 0);
		} catch (UnsupportedCommOperationException e) {
			e.printStackTrace();
		}
	}
	
	
	public void setRTS(boolean rts)
	{
		serialPort.setRTS(rts);
	}

	public void setDTR(boolean dtr)
	{
		serialPort.setDTR(dtr);
	}
	
	
	/**
	 * Blocks until the scheduler, still in pre-init mode, has executed cmd successfully; the
	 * scheduler retries it about every 100 ms until then.
	 */
	public void preInitExecute(byte[] cmd) throws Exception
	{
		scheduler.preInit(cmd);
	}
	
	/**
	 * Commands are only collected here, and startComm freezes both lists; a cmdtype other than the
	 * two constants is silently ignored.
	 */
	public void scheduleCommand(byte[] cmd ,int cmdtype) throws Exception
	{
		switch(cmdtype)
		{
		case INIT_COMMAND:
			if (protocolStarted) throw new Exception("Cannot add init command after protocol start.");
			initCommand.addElement(cmd);
			break;
		case SCHEDULED_COMMAND:
			if (protocolStarted) throw new Exception("Cannot add scheduled command after protocol start.");
			standardCommand.addElement(cmd);
			break;
		}
	}
	/**
	 * Queues cmd at the tail; the scheduler runs queued commands ahead of scheduled ones and
	 * requeues a failed one unless removeAsync has been called.
	 */
	public void asyncExecute(byte[] cmd) throws Exception
	{	
		NetMan.debugPrint("Async execute: "+new String(cmd));
		if(!protocolStarted) throw new Exception("Cannot execute unscheduled command before protocol start!");
		scheduler.addAsyncCommand(cmd);
	}
	public void removeAsync()
	{
		scheduler.removeAsync();
	}
	
	/**
	 * Blocks the caller until the scheduler has run cmd successfully; a failing sync command is
	 * retried on every pass of the loop.
	 */
	public void syncExecute(byte[] cmd) throws Exception
	{
		NetMan.debugPrint("Sync execute: "+new String(cmd));
		if(!protocolStarted) throw new Exception("Cannot execute unscheduled command before protocol start!");
		scheduler.syncExecute(cmd);
	}
	
	
	/**
	 * Only secondsTimeout and notifyOptionalTimeout are stored, and they reach the scheduler at
	 * the next startComm; msDelayTime and log are not stored.
	 */
	public void setParams(int msDelayTime,int secondsTimeout,PrintStream log, boolean notifyOptionalTimeout)
	{
		this.secondsTimeout=secondsTimeout;
		this.notifyOptionalTimeout=notifyOptionalTimeout;
	}
	public int getInitProgress()
	{
		return initProgress;
	}
	
	/**
	 * Example: one async command executing and two queued gives 1 + 2 = 3; an idle scheduler with
	 * an empty queue gives 0.
	 */
	public int getAsyncProgress()
	{
		int progress=asyncNotWorking ? 0:1;
		return progress+scheduler.asyncCmd.size();
	}
	
	/**
	 * protocolStarted is set before the arrays are handed over, so asyncExecute and syncExecute
	 * become allowed and scheduleCommand starts throwing; the copied arrays fix the command lists
	 * the scheduler iterates.
	 */
	public void startComm()
	{
		NetMan.commLost=false;
		finishedInit=false;
		
		System.out.print("    [Done]\r\n");		
		protocolStarted=true;		
		byte[][] initCmd=new byte[initCommand.size()][];
		byte[][] stdCmd=new byte[standardCommand.size()][];
		Enumeration e=initCommand.elements();	//iterator
		int i=0;
		while(e.hasMoreElements())
		{
			initCmd[i]=(byte[])e.nextElement();
			i++;
		}
		e=standardCommand.elements();	//iterator
		i=0;
		while(e.hasMoreElements())
		{
			stdCmd[i]=(byte[])e.nextElement();
			i++;
		}
		scheduler.startComm(initCmd,stdCmd, msDelayTime, secondsTimeout, notifyOptionalTimeout);
	}
	/**
	 * Clearing both flags stops the scheduler's main loop and its init loop; a watchdog timeout of
	 * 0 is passed to TINIOS before the port, if there is one, is closed.
	 */
	public void endComm()
	{
		protocolStarted=false;
		protocolRunning=false;
		TINIOS.setWatchdogTimeout(0);
		NetMan.debugPrint("Closing serial port");
		if(serialPort!=null) serialPort.close();
	}
	
	/**
	 * Single thread that owns the streams while it runs and serialises every write and accept
	 * exchange, so only one command is on the line at a time.
	 */
	private class Scheduler extends Thread
	{
		
		private byte[][] initCommand;
		private byte[][] scheduledCommand;
		/**
		 * Async commands waiting to run; updateAsync guards adds and takes with this vector's
		 * monitor, while run checks size and emptiness without it.
		 */
		private Vector <byte[]> asyncCmd=new Vector<byte[]>();
		private InputStream input;
		private OutputStream output;
		
		/**
		 * Hand-off flags: a caller sets the flag and the command, then sleeps until run clears the
		 * flag after a successful execution.
		 */
		private boolean syncPending=false;
		private boolean preInitPending=false;
		private byte[] syncCmd;
		private byte[] preInitCmd;
		private PrintStream log;
		private boolean notifyOptionalTimeout;
		
		
		private Scheduler(InputStream input, OutputStream output, PrintStream log)
		{
			this.input=input;
			this.output=output;
			this.log=log;
			protocolRunning=true;
		}
		
		/**
		 * Runs on the caller's thread: it stores the frozen lists and clears preInit, which ends
		 * the pre-init loop in run; the TINIOS watchdog timeout becomes 30000 and run feeds it on
		 * each pass of its loops.
		 */
		public void startComm(byte[][] initCommand,byte[][] scheduledCommand,int delayTime,int secondsTimeout, boolean notifyOptionalTimeout)
		{
			TINIOS.setWatchdogTimeout(30000);
			this.initCommand=initCommand;
			this.scheduledCommand=scheduledCommand;
			this.notifyOptionalTimeout=notifyOptionalTimeout;
			preInit=false;
		}
		
		
		public synchronized void preInit(byte[] cmd) throws InterruptedException
		{
			preInitPending=true;
			preInitCmd=cmd;
			while(preInitPending)
			{
				Thread.sleep(100);
			}
		}
		
		public void addAsyncCommand(byte[] cmd)
		{
			updateAsync(cmd);
		}
		
		/**
		 * Set by removeAsync so that the async command now failing is dropped instead of requeued;
		 * that one failure consumes the flag.
		 */
		boolean stopAsync=false;
		/**
		 * These are fields rather than locals; count is the rotation index into scheduledCommand
		 * and is reset to 0 when the main loop starts.
		 */
		private int i, count, result;
		byte[] cmd;
		BitPort bitPort;
		public void removeAsync()
		{
			asyncCmd.removeAllElements();
			stopAsync = true;
		}

		/**
		 * A null argument takes the head of the queue, and the queue must not be empty. A non-null
		 * argument is appended. It locks the queue, not the scheduler, so adds and takes do not
		 * interleave and the run loop does not wait for a syncExecute caller.
		 */
		private 
		byte[] updateAsync(byte[] cmd)
		{
			synchronized(asyncCmd)
			{
				if(cmd==null)
				{
					//null argument: take the next queued command
					byte[] nextCmd= asyncCmd.elementAt(0);
					asyncCmd.removeElementAt(0);
					return nextCmd;
				}
				else
				{
				
					asyncCmd.addElement(cmd);
					return null;
				}
			}
		}
		public synchronized void syncExecute(byte[] cmd) throws InterruptedException
		{
			syncPending=true;
			syncCmd=cmd;
			while(syncPending)
			{
				Thread.sleep(100);
			}
		}
		public void run() 
		{
			
			
			try
			{
				//drain and log whatever is already waiting on the input
				Thread.sleep(600);
				if (input.available() == 0){
					
				} else { 
					do {
						 // available() is re-evaluated on each iteration; the outer loop repeats
						 // after 600 ms pauses until the input stays empty, and each byte is
						 // masked to 7 bits before it is logged.
						 for (i=0;i<input.available();i++){
							log.print((char)(input.read() & 0x7F)); 
						 }
						 Thread.sleep(600);
						 
					} while (input.available() > 0);
					
				}
			}catch (Exception e){}
			
			//PREINIT
			while(preInit)
			{
				// Each pre-init command is retried until it executes; leaving pre-init mode ends
				// the wait even if no command has arrived.
				result = Serial.COMMAND_WAITING;
				while(result!=Serial.COMMAND_EXECUTED && preInit)
				{
					while(preInitCmd==null && preInit)
					{
						try
						{
							Thread.sleep(100);
						} catch (Exception e) {e.printStackTrace();}
					}
					if(preInitCmd==null) break;
					TINIOS.feedWatchdog();
					log.println("Executing: "+new String(preInitCmd));
					
					result=execCommand(preInitCmd);
					// Clearing preInitPending releases the caller blocked in preInit.
					if (result == COMMAND_EXECUTED) { preInitCmd = null; preInitPending = false; }
					try
					{
						Thread.sleep(100);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}			
			}
			 count=0;
			while(protocolStarted)
			{
				TINIOS.feedWatchdog();
				// When the Serial0Interface bridge is active, its serialTrans runs once per pass
				// before any command traffic.
				if (Serial0Interface.active) {
					serialTrans.serialTrans();				
				}
				
				
				// SUPERSPEED skips the fixed pauses here and in execCommand and shortens
				// execCommand's limit from 50 to 20 polls.
				try {if (!SunVision.SUPERSPEED) {Thread.sleep(100);}}catch(InterruptedException ie){}
				
				if(!finishedInit || NetMan.commLost)
				{
					Serial.this.initProgress=0;
					// Example with three init commands: if the second fails, initProgress becomes
					// -1, the increment makes it 0, and the list restarts from the first command.
					while(Serial.this.initProgress<this.initCommand.length)
					{
						try
						{
							Thread.sleep(100);
						} catch (InterruptedException ie) {}
						TINIOS.feedWatchdog();
						if (Serial0Interface.active) {
							serialTrans.serialTrans();				
						}
				
						NetMan.debugPrint("Executing: "+new String(this.initCommand[Serial.this.initProgress]));
						if(execCommand(this.initCommand[Serial.this.initProgress])!=COMMAND_EXECUTED) 
						{
							//restart the init sequence from the beginning
							Serial.this.initProgress=-1;
							protocol.commTimeout();
						}
						// A reset or endComm clears protocolRunning, and the thread ends here
						// without setting finishedInit.
						if (!protocolRunning) return;
						Serial.this.initProgress++;
					}
					finishedInit=true;
				}
				// A pending sync command runs before async and scheduled work; on failure
				// syncPending stays set, so it is retried on the next pass.
				if (syncPending)
				{
					NetMan.debugPrint("Executing: "+new String(syncCmd));
					if(execCommand(syncCmd)!=COMMAND_EXECUTED) 
					{
						protocol.commTimeout();
						NetMan.debugPrint("Unscheduled sync command error, retrying");
					}
					else
					{
						syncPending=false;
					}
				}
				
				// With nothing queued and no scheduled commands, execCommand(null) sends only the
				// STX byte and polls protocol.accept with a null command.
				if (asyncCmd.isEmpty() && scheduledCommand.length==0)
				{
					NetMan.debugPrint("Passive waiting...");
					execCommand(null);
				}
				else
				{
					if (asyncCmd.isEmpty())
					{
						NetMan.debugPrint("Executing: "+new String(scheduledCommand[count]));
						if(execCommand(scheduledCommand[count])!=COMMAND_EXECUTED)
						{
							if(notifyOptionalTimeout)
								protocol.commTimeout();
							NetMan.debugPrint("Scheduled command error, ignoring");
						}
						// Example: with three scheduled commands count runs 0, 1, 2, 0; a failed
						// one is skipped rather than retried.
						count=(count+1)%scheduledCommand.length;
						
					}
					else
					{	
						Serial.this.asyncNotWorking=false;
						// Queued async commands take priority over the rotation, so the next
						// scheduled command runs only once the queue is empty.
						cmd = updateAsync(null);
						NetMan.debugPrint("Executing: "+new String(cmd));
						
						if(execCommand(cmd) != COMMAND_EXECUTED)
						{
							protocol.commTimeout();
							NetMan.debugPrint("Unscheduled async command error, retrying");
							// A failed async command goes back to the tail of the queue, so the
							// other queued commands run before its retry.
							if (stopAsync)
								stopAsync = false;
							else updateAsync(cmd);
						}
						else try{
							if (!SunVision.SUPERSPEED){
								Thread.sleep(500);
							}
						} catch(InterruptedException ie){}
						Serial.this.asyncNotWorking=true;
					}
				}
			}
		}
		
		int toCounter=0;
		
		/**
		 * Returns COMMAND_EXECUTED (0) or COMMAND_ERROR (2) as reported by protocol.accept, or
		 * COMMAND_TIMEOUT (1) when the poll counter runs out or any exception occurs.
		 */
		private int execCommand(byte[] cmd)
		{
			
			try {
				toCounter=0;
				if (!SunVision.SUPERSPEED){
					Thread.sleep(600);
				}
				int i;
				// On a serial port RTS is raised for the write and dropped after the first 20 ms
				// pause.
				if(serialPort!=null) serialPort.setRTS(true);
				if (protocol instanceof SISERBus) ((SISERBus)protocol).resetBuffer();
				output.write(Protocol.STX);
				if(cmd!=null) output.write(cmd);
				do
				{
					try
					{
						// Each poll adds one after a 20 ms sleep; example: the normal limit is
						// passed on the 51st poll, after about one second of sleeping plus the
						// time spent in accept.
						toCounter++;
						toCounter%=300;
						Thread.sleep(20);
						if(serialPort!=null) serialPort.setRTS(false);
					} 
					catch(Exception e) {e.printStackTrace();};
					if (toCounter>(SunVision.SUPERSPEED?20:50)){
						System.err.println("Cmd Timeout");
						return COMMAND_TIMEOUT;
					}
					i=protocol.accept(cmd, input);
					if (i==2){
						System.err.println("Cmd Error");
					}
					if (i==0){
						System.err.println("OK");
					}
				}while(i==COMMAND_WAITING);

				return i;
					
			} catch (Exception e) {
				e.printStackTrace();
			}
			return COMMAND_TIMEOUT;
			
		}
		
	}
	
	
	/**
	 * Inner terminal helper bound to the enclosing Serial's streams; only the terminal constructor
	 * builds it.
	 */
	class Terminal
	{
		
		private static final int TIMEOUT = 10000;
		private static final int TYPEDELAY = 100;

		
		
		/**
		 * Types cmd one byte every 100 ms after a one-second pause, then polls every 20 ms for up
		 * to 10 s for a reply whose text ends with etx, returning the raw bytes or null on
		 * timeout; write errors are printed and the remaining bytes are still sent.
		 */
		public byte[] terminalSend(byte[] cmd, String etx) 
		{
			NetMan.debugPrint("Terminal execute: "+new String(cmd));

		    try {
		    	Thread.sleep(1000);
		    }catch(Exception e)
		    {
		    	e.printStackTrace();
		    }
		    
		    for(int i = 0; i < cmd.length; i++)
		    {
		    	try{
		    	Thread.sleep(TYPEDELAY);
		    	try {
					outputStream.write(cmd[i]);
				} catch (IOException e) {
					e.printStackTrace();
				}
		    	}
		    	catch(InterruptedException e)
		    	{}
		    }
		    
			// A new BufferedInputStream is made on each call; marking at the start lets each poll
			// reset and re-read everything received so far, within the 500-byte mark limit, so the
			// etx test sees the reply accumulated up to that point.
			BufferedInputStream buf = new BufferedInputStream(inputStream);
			buf.mark(500);
			
			
			long timeout=System.currentTimeMillis()+TIMEOUT;
			
			while(System.currentTimeMillis()<timeout)
			{
				try {
					Thread.sleep(20);
					if (buf.available()>0)
					{
						byte[] bb=new byte[buf.available()];
						buf.read(bb);
						String s=new String(bb);
						if(s.endsWith(etx))
							return bb;
						else
						{
							buf.reset();
							buf.mark(500);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				

			}
			System.out.println("Terminal timeout");
			return null;
		}


	
	}
}
