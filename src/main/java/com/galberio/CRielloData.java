package com.galberio;

/**
 * Data of the device CommThread talks to over UDP. Text fields are fixed-size C strings
 * (NUL-terminated unless full), sized as in Constants. All fields are static: CommThread reaches
 * them both through the class and through SMDEV.
 */
public class CRielloData {

	/** Identity as received in a GET_IDENTIF reply (143 bytes for DevType 21/14). */
	public static class TRemote {
		public char[] Name = new char[Constants.MAX_DEV_NAME];
		public char[] IPAddress = new char[Constants.MAX_IPADDRESS];
		public int DeviceNo;
		public byte Address;
		public char[] TelNumber = new char[Constants.MAX_TELNUMBER];
		public short DevType;
		public byte CommType;
		public int Type;
		public int TimeToShutdown;
		public char[] TypeTxt = new char[Constants.MAX_DEV_NAME];
		public char[] SerialNumber = new char[Constants.MAX_SERIALNUMBER];
		public byte Node;
		public byte MapStatus;
	}

	/** Device state from a GET_DEVDATA reply. */
	public static class TRiello {
		public int CommStatus = 0xFF;
		public int Status;
		public char[] CommStatusTxt = new char[Constants.MAX_DEV_COMMSTATUSTXT];
		public char[] StatusTxt = new char[Constants.MAX_DEV_STATUSTXT];
	}

	public static class TUPSShutStatus {
		public int Status;
		public int TimeOnBattery;
		public short BatCapacity;
		public int Battime;
		public long StartBattery;
		public int NumberOfACFail;
	}

	public static TRemote Remote = new TRemote();
	public static TRiello RIELLO = new TRiello();
	public static TUPSShutStatus UPSShutStatus = new TUPSShutStatus();

	public static byte ReadyStatus;
	/** 0xFF until an identity has been received. */
	public static short DevType = 0xFF;
	public static String SIPAddress;
	public static int DeviceNo;
	public static int CommStatus = 0xFE;
	public static int ErrorPacket;
	public static int Password;
	public static int Status;
	public static int Type;
	public static int DataChanged;

	public static char[] Name = new char[Constants.MAX_DEV_NAME];
	public static char[] IPAddress = new char[Constants.MAX_IPADDRESS];
	public static char[] TelNumber = new char[Constants.MAX_TELNUMBER];
	public static char[] SerialNumber = new char[Constants.MAX_SERIALNUMBER];
	public static char[] TypeTxt = new char[Constants.MAX_DEV_NAME];
	public static char[] CommStatusTxt = new char[Constants.MAX_DEV_COMMSTATUSTXT];
	public static char[] StatusTxt = new char[Constants.MAX_DEV_STATUSTXT];
	public static char[] LastCommTimeT = new char[Constants.MAX_DEV_LASTCOMMTIMET];
	public static long LastCommTime;

	public static byte Address;
	public static byte Node;
	public static byte CommType;
	public static byte MapStatus;

	/** C string to String: stops at the first NUL or at the end of the array. */
	public static String arrayToString(char[] a) {
		int n = 0;
		while (n < a.length && a[n] != 0) {
			n++;
		}
		return new String(a, 0, n);
	}

	/** Copies s into the fixed array, cut to its size, the rest filled with NUL. */
	public static void stringToArray(char[] dst, String s) {
		for (int i = 0; i < dst.length; i++) {
			dst[i] = i < s.length() ? s.charAt(i) : 0;
		}
	}

	/**
	 * GET_DEVDATA reply after the 16-byte header: [16] RIELLO.CommStatus, [17] DevType,
	 * [18..19] RIELLO.Status (low byte first), [20..49] CommStatusTxt, [50..79] StatusTxt.
	 * A shorter reply marks the communication as failed (0xFF).
	 */
	public static void fillFromBuffer(byte[] buf, int len) {
		if (len < 80) {
			RIELLO.CommStatus = 0xFF;
			return;
		}
		RIELLO.CommStatus = CommThread.BYTE(buf[16]);
		DevType = CommThread.BYTE(buf[17]);
		RIELLO.Status = CommThread.BYTE(buf[18]) + 256 * CommThread.BYTE(buf[19]);
		for (int i = 0; i < 30; i++) {
			RIELLO.CommStatusTxt[i] = (char) CommThread.BYTE(buf[20 + i]);
			RIELLO.StatusTxt[i] = (char) CommThread.BYTE(buf[50 + i]);
		}
	}
}
