/*
 * Abstract base for a serial device protocol. It holds a Serial link and a CommStatus sink, and
 * most public methods forward queuing, execution, progress queries and shutdown straight to
 * serial. Subclasses assign serial themselves and implement accept to parse replies. commTimeout
 * and subclasses report to commStatus, so setCommStatus must be called before communication
 * starts. The package-private helpers encode and decode values carried as one ASCII character per
 * nibble.
 */
package com.galberio.nsio;

import com.galberio.NetMan;

import java.io.InputStream;
import java.io.PrintStream;

public abstract class Protocol {
	
	/**
	 * Framing byte values; ZER through NOV are the ASCII digits '0'-'9', and the letter constants
	 * are their own capital letters.
	 */
	public static final byte STX = 0x02;
	public static final byte ETX = 0x03;
	public static final byte ACK = 0x06;
	public static final byte NAK = 0x15;
	public static final byte COD = 0x30;
	public static final byte AA = (byte)0xAA;
	
	public static final byte ZER = 0x30;
	public static final byte UNO = 0x31;
	public static final byte DUE = 0x32;
	public static final byte TRE = 0x33;
	public static final byte QUA = 0x34;
	public static final byte CIN = 0x35;
	public static final byte SEI = 0x36;
	public static final byte SET = 0x37;
	public static final byte OTT = 0x38;
	public static final byte NOV = 0x39;
	public static final byte A = 0x41;
	public static final byte B = 0x42;
	public static final byte C = 0x43;
	public static final byte D = 0x44;
	public static final byte G = 0x47;
	public static final byte H = 0x48;
	public static final byte I = 0x49;
	public static final byte M = 0x4D;
	public static final byte N = 0x4E;
	public static final byte P = 0x50;
	public static final byte R = 0x52;
	public static final byte S = 0x53;
	public static final byte T = 0x54;
	/**
	 * The default sink prints messages to standard output until setMessager replaces it.
	 */
	Messager messager = new Messager() {
		public void message(String msg) {
			System.out.println(msg);
		}
	};

	CommStatus commStatus;
	public Serial serial;
	
	boolean marked = false;
	
	private int toleranceTimeout = 3;
	private int toleranceBadMessages = 0;

	Protocol() {
		
	}
	
	public void setParams(int msDelayTime,int secondsTimeout,PrintStream log,boolean notifyOptionalTimeout) {
		serial.setParams(msDelayTime,secondsTimeout,log,notifyOptionalTimeout);
	}
	
	public abstract int accept(byte[] data, InputStream buffer);
	
	/**
	 * Queues each command in array order, all with the same type.
	 */
	public void scheduleCommand(byte[][] cmd,int cmdtype) throws Exception {
		for(int i=0;i<cmd.length;i++)
			serial.scheduleCommand(cmd[i],cmdtype);
	}
	
	public void preInitExecute(byte[] cmd) throws Exception {
		serial.preInitExecute(cmd);
	}
	
	public void scheduleCommand(byte[] cmd,int cmdtype) throws Exception {
		serial.scheduleCommand(cmd, cmdtype);
	}
	
	public void asyncExecute(byte[][] cmd) throws Exception {
		for(int i=0;i<cmd.length;i++)
			serial.asyncExecute(cmd[i]);
	}

	public void asyncExecute(byte[] cmd) throws Exception {
		serial.asyncExecute(cmd);
	}

	public void removeAsync() {
		serial.removeAsync();
	}
	
	public void syncExecute(byte[][] cmd) throws Exception {
		for(int i=0;i<cmd.length;i++)
			serial.syncExecute(cmd[i]);
	}

	public void syncExecute(byte[] cmd) throws Exception {
		serial.syncExecute(cmd);
	}
	
	public void startComm() {
		serial.startComm();
	}
	
	public int getInitProgress() {
		return serial.getInitProgress();
	}
	
	public int getAsyncProgress() {
		return serial.getAsyncProgress();
	}
	
	public void commTimeout() {
		commStatus.commLost();
	}
	
	public void endComm() {
		serial.endComm();
	}
	
	public boolean isFinishedInit() {
		return serial.finishedInit;
	}
	
	public void setMessager(Messager messenger) {
		this.messager = messenger;
	}

	public void setCommStatus(CommStatus commStatus) {
		this.commStatus = commStatus;
	}

	public void message(String msg) {
		messager.message(msg);
	}

	/**
	 * Reads from index 7, building each character from the low nibbles of two bytes, so length*4
	 * bytes yield length*2 characters: '4','1' gives 0x41, 'A'. The result is trimmed.
	 */
	String decodeASCII(byte[] buf, int length) {
		String decoded = "";
		for (int i = 0; i < length * 4; i++) {
			byte high = (byte) ((buf[7 + i] & 0x0F) << 4);
			i++;
			byte low = (byte) (buf[7 + i] & 0x0F);
			decoded += (char) (high + low);
		}
		decoded = decoded.trim();
		return decoded;
	}
	
	/**
	 * Writes length nibbles of value, most significant first, ending at pos+length-1; nibbles
	 * above 9 become ':' to '?'. Value 0x1A with length 2 at pos 0 stores '1' then ':'.
	 */
	void encodeBinary(byte[] buf, int value, int pos, int length) {
		for (int i = 0; i < length * 4; i += 4) {
			NetMan.debugPrint("index: "+(pos + length - (i >>> 2) - 1));
			buf[pos + length - (i >>> 2) - 1] = (byte) (COD + ((value >>> i) & 0x0F));
		}
	}

	/**
	 * Each byte's low nibble is a decimal digit: '1','2','3' gives 123.
	 */
	int decodeBCDBinary(byte[] buf, int offset, int length) {
		int decoded = 0;
		for (int i = 0; i < length; i++) {
			decoded *= 10;
			decoded += buf[offset + i] & 0x0F;
		}
		return decoded;
	}

	/**
	 * Low nibbles form a hexadecimal number, most significant first: '1','2' gives 0x12 = 18.
	 */
	int decodeBinary(byte[] buf, int offset, int length) {
		int  decoded = 0;
		for (int i = length; i > 0; i--) {
			decoded += (buf[offset + i - 1] & 0x0F) << (4 * (length - i));
		}
		return decoded;
	}

	/**
	 * Four nibbles at offset form the low 16 bits and two nibbles at offset+6 form bits 16-23,
	 * skipping offset+4 and offset+5; decodeTripleASCII computes the same value.
	 */
	int decodeTripleBinary(byte[] buf, int offset) {
		int value = decodeBinary(buf, offset, 4);
		int vh = decodeBinary(buf, offset + 6, 2);
		vh &= 0xFF;
		return vh * 65536 + value;
	}

	int decodeTripleASCII(byte[] buf, int offset) {
		int value = decodeBinary(buf, offset, 4);
		int vh = decodeBinary(buf, offset + 6, 2);
		vh &= 0xFF;
		return vh * 65536 + value;
	}
}
