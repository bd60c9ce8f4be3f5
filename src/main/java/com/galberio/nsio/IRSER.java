/*
 * Drives a device over a serial link in which each byte value travels as two uppercase hex ASCII
 * characters, after a two-byte header of address (133 plus addr) and command code. The request
 * builders produce frames, and the longer frames end in a four-character checksum. accept receives
 * the request that was sent along with the input stream. It gathers bytes until the reply length
 * for that command is reached, then decode writes parsed values into the shared VirtualUps and
 * raises or clears alarms on commStatus. Socket changes first edit the VirtualUps flag arrays,
 * then send them packed as relay bitmasks.
 */
package com.galberio.nsio;

import com.galberio.data.VirtualUps;
import com.galberio.setup.Configuration;
import com.galberio.sunvision.SunVision;

import java.io.InputStream;
import java.io.PrintStream;

import javax.swing.JOptionPane;

public class IRSER extends Protocol {
	private VirtualUps vu;

	/**
	 * Baud rate is speed times 100, so speed 96 gives 9600. If the port cannot be opened, an error
	 * dialog is shown and the process exits, so serial is set by the time setParams runs.
	 */
	public IRSER(String port,PrintStream log,VirtualUps vu,int speed) {
		this.vu = vu;
		try {
			serial = new Serial(port, speed*100, 8, 1, 0,true,this,log);
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, "Can't open serial port " + port, SunVision.appName, JOptionPane.ERROR_MESSAGE);
			System.exit(0);
		}
		serial.setParams(20,5,System.out,true);
	}
	
	/**
	 * Receive state persists between accept calls, so a reply split across several reads keeps
	 * filling rxBuffer where the last call stopped.
	 */
	private byte[] rxBuffer = new byte[128];
	private byte rxByte;
	private int rxPointer;
	/**
	 * Target reply length; handleComm recomputes it from the current request on every received
	 * byte.
	 */
	private int dim = 0;

	// expected reply length for the command code sent in data[1]
	private void handleComm(byte[] data) {
			switch (data[1]) {
				case Protocol.TRE:
					dim = 74;
					break;
				case 63:
					dim = 22;
					break;
				case 86:
					dim = 46;
					break;
				default:
					dim = 2;
					break;
			}
	}
	
	/**
	 * Returns 1 when the stream runs dry before dim bytes are held (call again later), 0 after a
	 * full reply is decoded, and 2 on any exception. A 0x05 byte restarts the frame at index 0.
	 */
	public int accept(byte[] data, InputStream buffer) {
		try {
			if (buffer.available() == 0)
				return 1;
			do {
				if (buffer.available() > 0) {
					rxByte = (byte) buffer.read();
					if (rxByte == 0x05) {
						rxBuffer[0] = rxByte;
						rxPointer = 1;
					} else {
						rxBuffer[rxPointer] = rxByte;
						rxPointer++;
					}
					handleComm(data);
				} else
					return 1;
			} while (rxPointer != dim);
			// Tells commStatus that replies are arriving again before the payload is parsed.
			commStatus.commResumed();
			decode(data,rxBuffer);
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			return 2;
		}
	}
	
	
	/**
	 * Fields are hex-ASCII pairs after the two-byte header, so field n starts at character 2+2n.
	 */
	private void decode(byte[] req,byte[] risp) {
		
		if(req[1]==63) {
			vu.HOLEA = decode1(risp,0);
			vu.HOLEB = decode1(risp,1);
			// A phase field of 1 is reported as 0; any other value is scaled by 11, so 4 becomes
			// 44.
			if(decode1(risp,4) == 1)
				vu.PHASEDIFF = 0;
			else
				vu.PHASEDIFF = decode1(risp,4) * 11;
			// Bit 1 of field 2 flags blackout on B and bit 0 on A; either one sets SENTRALARM to
			// 2.
			vu.BLACKB = (decode1(risp, 2) & 2) == 2;
			vu.BLACKA = (decode1(risp, 2) & 1) == 1;
			if(vu.BLACKA || vu.BLACKB) {
				vu.SENTRALARM = 2;
				commStatus.irmsBlackout();
			}
			else {
				vu.SENTRALARM = 0;
				commStatus.endirmsBlackout();
			}
			// Characters 8 and 9 (field 3) hold one overload bit per socket, with bit i for socket
			// i.
			for(int i=0;i<8;i++)
				vu.OVERLOADI[i] = (((ASCII2hex(risp[8],risp[9]) >> i)&1 ) == 1);
			vu.ALARMOVERLOAD = vu.OVERLOADI[0] || vu.OVERLOADI[1] || vu.OVERLOADI[2] || vu.OVERLOADI[3] || vu.OVERLOADI[4] || vu.OVERLOADI[5] || vu.OVERLOADI[6] || vu.OVERLOADI[7];
			if(vu.ALARMOVERLOAD)
				commStatus.irmsOverload();
			else
				commStatus.endirmsOverload();

			vu.THRESHOLDI = decode2(risp,5);
			vu.THRESHOLDHOLE = decode1(risp,7);
			
		} else if (req[1]==86) {
			String v = "";
			// Twenty hex pairs, from characters 2 to 41, each become one character of the version
			// string.
			for(int i=2;i<42;i+=2)
				v += (char)ASCII2hex(risp[i],risp[i+1]);
			try {
				vu.UPSSWVERSION = v.getBytes();
			} catch (Exception e) {
				
			}
		} else if (req[1]==Protocol.TRE) {
			// Raw voltage is scaled by 0.12 and truncated, so 1917 gives 230.
			vu.OUTPUTVOLTAGE = (int)(decode2(risp,0) * 0.12);
			vu.OUTPUTVOLTAGE2 = (int)(decode2(risp,2) * 0.12);
			// The raw count is stored first so that the zero check guards the division; 5000 gives
			// 250000/5000 = 50.
			vu.INPUTFREQUENCY = decode2(risp,4);
			if(vu.INPUTFREQUENCY!=0)
				vu.INPUTFREQUENCY = 250000/decode2(risp,4);
			vu.INPUTFREQUENCY2 = decode2(risp,6);
			if(vu.INPUTFREQUENCY2!=0)
				vu.INPUTFREQUENCY2 = 250000/decode2(risp,6);

			for(int i=0;i<8;i++) {
				// Characters 66-69 carry the inactive and B-side bitmasks; socket currents sit in
				// three-byte fields 8+3i, starting at character 18+6i.
				vu.OUTNOTACTIVE[i] = (((ASCII2hex(risp[66],risp[67]) >> i)&1 ) == 1);
				vu.ONB[i] = (((ASCII2hex(risp[68],risp[69]) >> i)&1 ) == 1);
				// Current is sqrt(raw)*31/200, truncated: raw 10000 gives 15. Load uses the B
				// voltage when the socket's ONB bit is set.
				vu.IOUT[i] =(int) ((Math.sqrt(decode3(risp,8 + 3*i)) * 31)/200);
				vu.OUTPUTLOADS[i] = (vu.IOUT[i] * (vu.ONB[i]?vu.OUTPUTVOLTAGE2:vu.OUTPUTVOLTAGE))/10;
			}
		}
	}

	/**
	 * Switches socket pos off at once. A background thread then waits the seconds in
	 * Configuration.dataUPSConf[2] and switches it back on, resending both masks each time;
	 * exceptions in that thread are swallowed.
	 */
	public void resetSocket(byte pos) throws Exception {
		vu.OUTNOTACTIVE[pos] = true;
		byte onb = 0;
		// Each step shifts right and sets bit 7 for a true flag, so with 8 entries flag i ends at
		// bit i: only entry 0 true yields 0x01.
		for(int i=0;i<vu.ONB.length;i++) {
			onb = (byte)((0xFF & onb) >>> 1);
			if(vu.ONB[i])
				onb |= 0x80;
		}
		byte outnotactive = 0;
		for(int i=0;i<vu.OUTNOTACTIVE.length;i++) {
			outnotactive = (byte)((0xFF & outnotactive) >>> 1);
			if(vu.OUTNOTACTIVE[i])
				outnotactive |= 0x80;
		}

		asyncExecute(rele(0, outnotactive, onb));
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(Integer.parseInt(new String(Configuration.dataUPSConf[2]))*1000);
					vu.OUTNOTACTIVE[pos] = false;
					byte onb = 0;
					for(int i=0;i<vu.ONB.length;i++) {
						onb = (byte)((0xFF & onb) >>> 1);
						if(vu.ONB[i])
							onb |= 0x80;
					}
					byte outnotactive = 0;
					for(int i=0;i<vu.OUTNOTACTIVE.length;i++) {
						outnotactive = (byte)((0xFF & outnotactive) >>> 1);
						if(vu.OUTNOTACTIVE[i])
							outnotactive |= 0x80;
					}
					asyncExecute(rele(0, outnotactive, onb));
				} catch (Exception e) {}
			}
		});
		t.start();
	}

	/**
	 * val 1 sets the flag and any other value clears it. inOut 0 selects OUTNOTACTIVE and any
	 * other value selects ONB.
	 */
	public void changeSocket(byte pos, byte val, byte inOut) throws Exception {
		if (val == 1) {
			if (inOut == 0)
				vu.OUTNOTACTIVE[pos] = true;
			else
				vu.ONB[pos] = true;
		} else {
			if (inOut == 0)
				vu.OUTNOTACTIVE[pos] = false;
			else
				vu.ONB[pos] = false;
		}
		byte onb = 0;
		for(int i=0;i<vu.ONB.length;i++) {
			onb = (byte)((0xFF & onb) >>> 1);
			if(vu.ONB[i])
				onb |= 0x80;
		}
		byte outnotactive = 0;
		for(int i=0;i<vu.OUTNOTACTIVE.length;i++) {
			outnotactive = (byte)((0xFF & outnotactive) >>> 1);
			if(vu.OUTNOTACTIVE[i])
				outnotactive |= 0x80;
		}
		asyncExecute(rele(0,outnotactive, onb));
	}
	
	/**
	 * These short poll requests carry no checksum.
	 */
	public byte[] realTime(int addr) {
		return new byte[] {(byte)(133 + addr), Protocol.TRE};
	}
	
	public byte[] status(int addr) {
		return new byte[] {(byte)(133 + addr), 63};
	}

	/**
	 * The four trailing zeros are checksum slots that checkSum overwrites.
	 */
	private byte[] rele(int addr, byte releOut, byte releIn) {
		byte[] cmd = {(byte)(133 + addr), 97, highHex(releOut), lowHex(releOut), highHex(releIn), lowHex(releIn), 0, 0, 0, 0};
		checkSum(cmd);
		return cmd;
	}

	/**
	 * The threshold is sent as four hex characters of its low 16 bits, and blackOut as two
	 * characters of its low byte.
	 */
	public byte[] set(int addr, int sogliaI, int blackOut) {
		byte[] bsogliaI = intHex(sogliaI);
		byte[] cmd = {(byte)(133 + addr), 98, bsogliaI[0], bsogliaI[1], bsogliaI[2], bsogliaI[3], highHex((byte)blackOut), lowHex((byte)blackOut), 0, 0, 0, 0};
		checkSum(cmd);
		return cmd;
	}
	
	public byte[] shutdownRestore(int addr, byte output, int shutdown, int restore) {
		byte[] cmd;
		byte[] bout = intHex(shutdown);
		byte[] bres = intHex(restore);
		cmd = new byte[] {(byte)(133 + addr), 114, highHex(output), lowHex(output), bout[0], bout[1], bout[2], bout[3], bres[0], bres[1], bres[2], bres[3], 0, 0, 0, 0};
		checkSum(cmd);
		System.out.println(new String(cmd));
		return cmd;
	}

	public byte[] releaseVersion(int addr) {
		return new byte[] {(byte)(133 + addr), 86};
	}
	
	/**
	 * decode2 and decode3 start at the same character and treat each following pair as a lower
	 * byte, big-endian.
	 */
	private int decode1(byte[] msg, int addr) {
		addr *= 2;
		addr += 2;
		return ASCII2hex(msg[addr],msg[addr+1]);
	}

	private int decode2(byte[] msg, int addr) {
		addr *= 2;
		addr += 2;
		return (ASCII2hex(msg[addr],msg[addr+1])*256) + ASCII2hex(msg[addr+2],msg[addr+3]);
	}

	private int decode3(byte[] msg, int addr) {
		addr *= 2;
		addr += 2;
		return (ASCII2hex(msg[addr],msg[addr+1])*65536) + (ASCII2hex(msg[addr+2],msg[addr+3])*256) + ASCII2hex(msg[addr+4],msg[addr+5]);
	}
	
	/**
	 * Digits subtract 48 and any code from 'A' upward subtracts 55, so 'A','3' gives 10*16+3 =
	 * 163; only uppercase letters give 10-15.
	 */
	private int ASCII2hex(byte hi,byte lo){
		if(65<=hi)	hi -= 55;
		else				hi -= 48;
		if(65<=lo)	lo -= 55;
		else				lo -= 48;
		return hi * 16 + lo;
	}
	
	/**
	 * Maps the six codes after '9' (':' to '?') to 'A' to 'F'; other values pass unchanged.
	 */
	private byte hex2ASCII(byte value){
		switch(value) {
			case 58:
				return 65;
			case 59:
				return 66;
			case 60:
				return 67;
			case 61:
				return 68;
			case 62:
				return 69;
			case 63:
				return 70;
			default:
				return value;
		}
	}

	/**
	 * Nibble 0xA becomes 0x3A (':') and is then remapped to 'A'.
	 */
	private byte lowHex(byte value){
		value &=0x0F;
		value |=0x30;
		return hex2ASCII(value);
	}
	
	/**
	 * The shift sign-extends negative bytes, but lowHex masks to the low nibble, so 0xA5 still
	 * yields 'A'.
	 */
	private byte highHex(byte value){
		value >>= 4;
		return lowHex(value);
	}
	
	/**
	 * Keeps the low 16 bits, zero-padded to four uppercase characters: 300 gives "012C".
	 */
	private byte[] intHex(int i) {
		byte[] r = new byte[4];
		String hex = Integer.toHexString(i & 0xFFFF);
		while (hex.length() < 4)
			hex = "0" + hex;
		hex = hex.toUpperCase();
		r[0] = hex2ASCII((byte)hex.charAt(0));
		r[1] = hex2ASCII((byte)hex.charAt(1));
		r[2] = hex2ASCII((byte)hex.charAt(2));
		r[3] = hex2ASCII((byte)hex.charAt(3));
		return r;
	}

	/**
	 * Returns null for a null reply or for one whose first byte has bit 7 set; otherwise returns
	 * the reply itself.
	 */
	private byte[] check(byte[] risp) {
		if (risp == null) {
			return null;
		}
		if ((risp[0] & 0x80) == 0x80) {
			return null;
		}
		return risp;
	}

	/**
	 * The checksum slots are still zero when summed, so only the payload counts. For example,
	 * rele(0, 0x01, 0x00) sums 133+97+48+49+48+48 = 423 = 0x01A7 and writes "01A7".
	 */
	private void checkSum(byte[] cmd) {
		int sum = 0;
		for (int i = 0; i < cmd.length - 1; i++) {
			sum += (cmd[i] & 255);
		}
		String hex = Integer.toHexString(sum & 0xFFFF);
		hex = hex.toUpperCase();
		while (hex.length() < 4)
			hex = "0" + hex;
		cmd[cmd.length - 4] = hex2ASCII((byte)hex.charAt(0));
		cmd[cmd.length - 3] = hex2ASCII((byte)hex.charAt(1));
		cmd[cmd.length - 2] = hex2ASCII((byte)hex.charAt(2));
		cmd[cmd.length - 1] = hex2ASCII((byte)hex.charAt(3));
	}
}
