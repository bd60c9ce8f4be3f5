/*
 * Relays frames between two stream pairs: a static pair shared by every instance and set through
 * setS0, and a per-instance pair. Subclasses implement serialTrans, which the serial scheduler
 * calls on each pass while active is set. The helpers here forward a request from the shared side
 * to the instance side and copy the reply back. All waits are counted in tick calls, each a 50 ms
 * sleep, against timeout and timeoutMAX, which every helper resets.
 */
package com.galberio.nsio;

import com.dalsemi.system.TINIOS;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class Serial0Interface {
	
	
	
	public static boolean active = false;
	static boolean preinitModem = false;
	static boolean modemData = false;
	static InputStream s0in;
	static OutputStream s0out;
	InputStream s4in;
	OutputStream s4out;
	
	int	timeout ;
	int timeoutMAX ;

	/**
	 * rxByte holds a byte the caller has already received; transSENTRCMD and readGPSER start
	 * rxBuffer with it before collecting the rest.
	 */
	byte rxByte;
	byte rxPointer;
	byte rxBuffer[] = new byte[128];
	

	public abstract void serialTrans();
		
	public static void setS0(InputStream in, OutputStream out)
	{
		s0in = in;
		s0out = out;
		modemData = false;
	}
	
	/**
	 * Collects exactly five bytes from the shared input within 2 ticks, about 100 ms, forwards
	 * them and then waits for the reply; any other count is dropped silently.
	 */
	void transSENTRCMD() throws Exception
	{
		timeout = 0;
		timeoutMAX = 2;
		rxBuffer[0] = rxByte;
		rxPointer = 1;
		while (timeout < timeoutMAX){
			tick();
			while (s0in.available() > 0 && rxSpace() > 0){//whatever else arrived
				rxBuffer[rxPointer] = (byte)s0in.read();
				++rxPointer;
			}
			if (rxPointer == 5){
				s4out.write(rxBuffer, 0, 5);
				transSENTR(rxByte);
				return;
			}
		}

	}
	/**
	 * Echoes rxByte and relays its reply, then keeps relaying each new shared-side byte while the
	 * last byte seen lies in the lock ranges; 600 idle ticks, about 30 s, end the loop, and
	 * transSENTR overwrites rxByte with reply bytes, so the range test sees the latest byte from
	 * either side.
	 */
	void transSENTRLock() throws Exception
	{
		
		timeout = 0;
		timeoutMAX = 21;
		transSENTR();

		timeout = 0;
		timeoutMAX = 600;
		
		//lock: stay while the status byte is in 0xCC-0xD3 or 0xE0-0xE7
		while ((((rxByte & 0xFF) >= 0xCC) &&  ((rxByte & 0xFF) <= 0xD3)) ||
		 (((rxByte & 0xFF) >= 0xE0) &&  ((rxByte & 0xFF) <= 0xE7))){
		 	
		 	TINIOS.feedWatchdog();
			tick();
			if (timeout > timeoutMAX) break;
			if (s0in.available() > 0){
				rxByte = (byte)s0in.read();
				transSENTR();
				timeout = 0;
				timeoutMAX = 600;

			}			
		}
		
		
	}
	//Exchanging rx rxBuffer
	void transSENTR() throws Exception
	{
		s4out.write(rxByte);//echo
		transSENTR(rxByte);
	}
	/**
	 * Waits up to 40 ticks, about 2 s, for txByte to come back on the instance input, then up to
	 * 21 ticks for the rest; only a reply of exactly 103 bytes, counting the echo, is written to
	 * the shared output.
	 */
	private void transSENTR(byte txByte) throws InterruptedException, IOException
	{		
		timeout = 0;
		timeoutMAX = 40;
		while (timeout < timeoutMAX){
			tick();
			while (s4in.available() > 0){//whatever arrived
				rxByte = (byte)s4in.read();
				if (rxByte == txByte){//echo received
					rxBuffer[0] = rxByte;
					rxPointer = 1;
					timeout = 0;
					timeoutMAX = 21;
					while (timeout < timeoutMAX){
						tick();
												
						if (s4in.available() > 0){//whatever else arrived
							rxPointer += s4in.read(rxBuffer, rxPointer, Math.min(s4in.available(), rxSpace()));	
							if (rxPointer == 103){
								s0out.write(rxBuffer, 0, 103);
								return;
							}
						}
					
					}		
				}
			}
		}	
	}
	/**
	 * Reads an ETX-terminated frame from the shared side within 14 ticks and forwards it, then
	 * waits up to 40 ticks for an STX on the instance side and returns that frame to the shared
	 * side.
	 */
	public void transGPSER() throws Exception
	{
		if (readGPSER(s0in, 14))
		{
			
			s4out.write(rxBuffer, 0, rxPointer);
			timeout = 0;
			timeoutMAX = 40;
			while (timeout < timeoutMAX){
				tick();
				while (s4in.available() > 0){//whatever arrived
					rxByte = (byte)s4in.read();
					if (rxByte == Protocol.STX){//start
						if (readGPSER(s4in, 14)){
							s0out.write(rxBuffer, 0, rxPointer);
						}
						return;		
					}
				}			
			}

		}
	}

	
	public boolean readGPSER(InputStream in, int newtimeout) throws Exception{
			timeout = 0;
			timeoutMAX = newtimeout;
			rxBuffer[0] = rxByte;
			rxPointer = 1;
			while (timeout < timeoutMAX){
				tick();
				if (in.available() > 0){//whatever arrived
					rxPointer += in.read(rxBuffer, rxPointer, Math.min(in.available(), rxSpace()));
					// Only the last byte of each read is checked, so an ETX earlier in the same
					// read does not end the frame.
					if (rxBuffer[rxPointer - 1] == Protocol.ETX){//<ETX> terminator received
						return true;
					}
				}
			}
			return false;
	}
	
	
	public void tick() throws InterruptedException{
		Thread.sleep(50);
		++timeout ;
	}
	
	private int rxSpace()
	{
		// rxPointer is a byte, so the usable length is capped at 127 of the 128 buffer bytes;
		// example: with rxPointer at 100, 27 more bytes fit.
		return Math.max(0, Math.min(rxBuffer.length, Byte.MAX_VALUE) - rxPointer);
	}
	
}
