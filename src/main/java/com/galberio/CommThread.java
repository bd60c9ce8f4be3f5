/*
 * Polls one networked device over UDP and collects replies to browse requests. A background loop
 * in run sends one request per second, cycling through three request types. It then reads every
 * datagram that has arrived and keeps timeout and error counters that drive the communication
 * status. udp_receive and analyze_data parse each reply from a shared static input buffer and
 * write into the static status fields of the device record SMDEV and into the BrowseData slots.
 * All state is static, so the loop, the browse helpers and any other reader share one socket, one
 * set of buffers and one device record.
 */
package com.galberio;

import com.galberio.sunvision.SunVision;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

import javax.swing.JOptionPane;

public class CommThread extends Thread {

	/**
	 * When true, each step prints traces to standard output, including hex dumps of the leading
	 * bytes of each sent and parsed packet.
	 */
	public final static boolean DEBUG = true;
	/**
	 * Its six characters are copied, one byte each, into bytes 16 to 21 of every request, so it
	 * must hold at least six characters or charAt throws.
	 */
	static String UdpCodeVersion = "**0200";

	final static int BUFFER_SIZE = 2000;

	static byte[] data = new byte[BUFFER_SIZE];
	static int datalen;

	/**
	 * Holds the latest received datagram; each receive overwrites it and analyze_data reads its
	 * fields from it, so parsing must finish before the next receive.
	 */
	static byte[] in_buffer = new byte[BUFFER_SIZE];
	static int in_length;

	static byte[] out_buffer = new byte[BUFFER_SIZE];
	static int out_length;
	static DatagramSocket active_udp_socket;
	static DatagramPacket outPacket;
	static DatagramPacket inPacket;
	public static CRielloData SMDEV;

	/**
	 * Header fields of the latest datagram, each low byte first: ident from bytes 0-1, device from
	 * 2-3, password from 12-13 and the response marker from 14-15.
	 */
	static int in_ident, in_dev, in_RR, in_password;
	static long real_time; // Aktualny cas vo formate Time(), vrati poc. sec. od
							// 1.1.1970
	static long last_result;
	/**
	 * Refreshed by every reply that reaches analyze_data and each time a timeout is counted, so a
	 * timeout is counted at most once per TCPIP_TIMEOUT seconds.
	 */
	public static long lastcomtime; // Cas posledneho uspesnej komunikacie
	static long lastrqtime; // Cas posledneho odoslani packetu
	static long last_refresh_delay; // Cas obnovovacieho intervalu dat (v secon)
	static long last_refresh; // Cas posledneho obnovovania
	/**
	 * ready_status drops to 0 on error paths and rises to 1 when a device data reply reports
	 * status 0.
	 */
	static char ready_status, ready_udp_data;

	final static byte NUM_OF_RQ = 3;
	/**
	 * Request types sent in turn by run; TCPIP_index picks the entry and must stay below
	 * NUM_OF_RQ.
	 */
	byte TCIP_RQ[] = { 1, 3, 4 }; // RQ po TCPIP

	static byte TCPIP_index;
	/**
	 * Set on each pass of run: 0 when both status codes are at most 200, else 1.
	 */
	public static byte comm_lost; // 0-OK, 1-Kom.ch alebo status not OK
	final static byte TCPIP_TIMEOUT = 5;
	/**
	 * A timeout is counted every TCPIP_TIMEOUT seconds, so about 15 seconds of silence reach this
	 * limit.
	 */
	final static byte MAX_TCPIP_ERROR = 3; // Aby boli tri UDP hlasky error
	final static byte TCPIP_INTERVAL = 1;

	/**
	 * Capped at 0xFF, reset to 0 by analyze_data, and forced straight to MAX_TCPIP_ERROR while a
	 * password error is pending.
	 */
	public static int tcpip_errors;
	public final static int MAX_BROWSE_UPS = 255; // Maximum vypisu zoznamu UPS

	/**
	 * One parsed browse reply; its fields are filled in the order they appear in the reply
	 * payload.
	 */
	public static class TBrowseData {
		public String Version;
		public String Platform;
		public String IPAddress;
		public int port; // port UPS resp. Proxy
		public String Name;
		byte DevType;
		public byte CommType;
		public String SerialNumber;
		public int DeviceNo;
		public String TypeTxt;
		String CommStatusTxt;
		public String StatusTxt;
		int TimeToShutdown;
		public byte Password;
		byte Reserved;
	}

	static String[] BrowseRemoteIPAddress = new String[MAX_BROWSE_UPS]; // Pole
																		// IP
																		// adries
																		// - MAX
																		// 255 IP
																		// (UPS)
	public static TBrowseData[] BrowseData = new TBrowseData[MAX_BROWSE_UPS]; // Pole
																				// z
																				// UDP
																				// broadcast
																				// RS
	static int BrowseDataIndex; // Index pre pole z UDP broadcast RS
	/**
	 * Set from the sender of every received datagram and stored in BrowseRemoteIPAddress for each
	 * browse reply.
	 */
	static String last_peername; // Naposledy prijate IP z broadcastu

	/**
	 * Binds the shared socket to any free local port and gives every browse slot empty strings, so
	 * the length checks in BadBrowseData work before any reply. If the socket cannot be opened, it
	 * shows a dialog and returns early, leaving SMDEV and the browse slots unset.
	 */
	public CommThread() {

		try {
			active_udp_socket = new DatagramSocket();
		} catch (SocketException se) {
			JOptionPane.showMessageDialog(null, "UDP Port cannot to be opened!");
			return;
		}

		if (System.getProperty("os.name").substring(0, 3).equals("Win")) {
			last_refresh_delay = 1;
		} else {
			last_refresh_delay = 3;
		}
		last_refresh = 0;

		SMDEV = new CRielloData();

		for (int i = 0; i < MAX_BROWSE_UPS; i++) {
			BrowseData[i] = new TBrowseData();

			BrowseData[i].Version = new String();
			BrowseData[i].Platform = new String();
			BrowseData[i].IPAddress = new String();
			BrowseData[i].Name = new String();
			BrowseData[i].DevType = 0;
			BrowseData[i].CommType = 0;
			BrowseData[i].SerialNumber = new String();
			BrowseData[i].DeviceNo = 0;
			BrowseData[i].TypeTxt = new String();
			BrowseData[i].CommStatusTxt = new String();
			BrowseData[i].StatusTxt = new String();
			BrowseData[i].TimeToShutdown = 0;
			BrowseData[i].Password = 0;
			BrowseData[i].Reserved = 0;

			BrowseRemoteIPAddress[i] = "";
		}

	}

	/**
	 * Runs an endless polling loop with a 250 ms pause per pass, plus up to 100 ms for the receive
	 * that ends each drain. Fields reached through the class name CRielloData are static, so they
	 * are the same fields that analyze_data changes through SMDEV.
	 */
	public synchronized void run() {
		String status_txt = null;
		long last_update = 0;
		for (;;) {

			real_time = System.currentTimeMillis() / 1000;

			// Runs at most once per whole second, so the countdown falls by one per second while
			// the device is ready; values outside 0 to 32767 are left untouched.
			if (real_time - last_update > 0) {
				last_update = real_time;

				// UPS Shutdown Status obnovovanie pametoveho zaznamu o stave
				if (CRielloData.ReadyStatus > 0 && CRielloData.Remote.TimeToShutdown < 32768
						&& CRielloData.Remote.TimeToShutdown >= 0) {
					CRielloData.Remote.TimeToShutdown--;
				}

			}

			if (DEBUG) {
				System.out.print(".");
			}

			// obsluha komunikacie po TCP/IP
			switch (SunVision.SM_Index) {
			// Only this index runs the request, timeout and receive steps; any other value only
			// updates comm_lost and sleeps.
			case 0xFFFE: // Cislo TCP/IP modulu
				// Cast 2 - komunikacia

				if (real_time - lastrqtime >= TCPIP_INTERVAL) {

					// Cycles the index 1, 2, 0, 1 and so on, so requests go out as types 3, 4, 1,
					// 3.
					if (TCPIP_index < (NUM_OF_RQ - 1)) {
						TCPIP_index++;
					} else {
						TCPIP_index = 0;
					}

					// While DevType is 0xFF, only the first request type is sent.
					if (CRielloData.DevType == 0xFF) {
						TCPIP_index = 0;
					}

					// Send new TCPIP_RQ packet to device
					try {
						udp_rq_send(active_udp_socket, TCIP_RQ[TCPIP_index], CRielloData.SIPAddress,
								CRielloData.DeviceNo, 33000);
					} catch (Exception ex) {
						ex.printStackTrace();
					}

					lastrqtime = real_time;

					// A zero lastcomtime means nothing has been heard yet; starting the clock here
					// puts the first timeout five seconds after the first request instead of at
					// once.
					if (lastcomtime == 0) {
						lastcomtime = real_time;
					}

					if (DEBUG) {
						System.out.print("\nTCPIP request [" + TCIP_RQ[TCPIP_index] + "] to " + CRielloData.SIPAddress
								+ " [" + SMDEV.DeviceNo + "]");
					}
				}

				// Kontrola komunikacie
				if ((real_time - lastcomtime) >= TCPIP_TIMEOUT) {

					// Counts one missed window; resetting lastcomtime below makes the next count
					// wait another TCPIP_TIMEOUT seconds.
					if (tcpip_errors < 0xFF) {
						tcpip_errors++;
					}
					if (DEBUG) {
						System.out.print("\nTCPIP Timeout [CommStatus: " + CRielloData.CommStatus + "  Error: "
								+ tcpip_errors + "]");
					}

					// Vyber z chybovej hlasky ErrorPacket v nadradenom
					// systeme je treba testovat ako prve
					lastcomtime = real_time;
				}

				// A password error left by udp_receive, CommStatus 0xFB with ErrorPacket 0xFF,
				// skips the timeout wait and fails the link at once.
				if (CRielloData.CommStatus == 0xFB && SMDEV.ErrorPacket == 0xFF) {
					tcpip_errors = MAX_TCPIP_ERROR;
				}

				if (tcpip_errors >= MAX_TCPIP_ERROR) {
					// The 0xFB code from a rejected packet is kept; any other failure becomes
					// 0xFE.
					if (CRielloData.CommStatus == 0xFB && SMDEV.ErrorPacket == 0xFF) {
						// Chyba prisla v packete - ostava konkretna
					} else {
						CRielloData.CommStatus = 0xFE;
					}

					CRielloData.ReadyStatus = 0;
					ready_status = 0;
				}

				if ((CRielloData.ReadyStatus == 0 || ready_status == 0) && CRielloData.CommStatus != 0xFE
						&& CRielloData.CommStatus != 0xFB) {
					// A device that is not ready and has neither failure code is marked 0xFE, so
					// an old success code is not kept.
					CRielloData.CommStatus = 0xFE;
				}

				try {
					// udp_receive returns 0 for every datagram it takes, parsed or ignored, and 2
					// after 100 ms of silence, so this loop reads everything queued and then
					// stops.
					while (udp_receive(active_udp_socket) == 0) { // data
																	// received
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				break;

			default:
				break;
			}

			/*
			 * Vyhodnotenie poruchoveho alebo komunikacneho stavu
			 */
			if (CRielloData.RIELLO.CommStatus <= 200 && CRielloData.CommStatus <= 200) {
				// Each status counts as failed only above 200, e.g. 0xFE (254) or 0xFB (251).
				comm_lost = 0;
			} else {
				comm_lost = 1;
			}

			if ((CRielloData.ReadyStatus == 0) && comm_lost == 0) {

			}

			try {
				// An interrupt only prints a message, and the loop goes on.
				sleep(250);
			} catch (InterruptedException e) {
				System.out.println("Wake up ");
			}
		}

	}

	/**
	 * Builds and sends a 22-byte request: a 16-byte header, then the six version characters.
	 * Returns 9 without a socket, 1 when the host cannot be resolved and 0 after sending; send
	 * failures propagate as exceptions.
	 */
	static int udp_rq_send(DatagramSocket socket, short type, String ipAddress, int deviceNo, int port)
			throws Exception {
		InetAddress address;
		int i, k;
		if (socket == null) {
			return 9; // I am not able send packet
		}
		// Clears the header, so the bytes not set below go out as zero.
		for (i = 0; i < 16; i++) {
			out_buffer[i] = 0;
		}
		// Type and device number are stored low byte first; type 4 with device 300 gives 04 00 2C
		// 01.
		out_buffer[0] = (byte) (type % 256);
		out_buffer[1] = (byte) (type / 256);
		out_buffer[2] = (byte) (deviceNo % 256); // mod
		out_buffer[3] = (byte) (deviceNo / 256); // div
		out_buffer[6] = (byte) 1; // Request prizna
		out_buffer[14] = (byte) 0; // Password
		out_buffer[15] = (byte) 0; // Password
		// This local count hides the static out_length field, which stays unchanged.
		int out_length = 16; // pocet uz naplnenych
		// ********
		out_buffer[16] = (byte) UdpCodeVersion.charAt(0);
		out_buffer[17] = (byte) UdpCodeVersion.charAt(1);
		out_buffer[18] = (byte) UdpCodeVersion.charAt(2);
		out_buffer[19] = (byte) UdpCodeVersion.charAt(3);
		out_buffer[20] = (byte) UdpCodeVersion.charAt(4);
		out_buffer[21] = (byte) UdpCodeVersion.charAt(5);
		out_length = 22;
		// ********
		try {
			address = InetAddress.getByName(ipAddress);
		} catch (UnknownHostException ec) {
			return 1; // Host unknow
		}
		outPacket = new DatagramPacket(out_buffer, out_length, address, port);
		if (DEBUG) {
			System.out.print("\nUDP  : Send REQUEST packet type " + type + " to [" + ipAddress + " - " + deviceNo
					+ " ] ... OK ");
			System.out.print("\n");
			i = 0;
			// Debug dump of the leading bytes in hex, with negative bytes shifted into 0 to 255.
			while (i < 25) {
				if (out_length >= i) {
					k = out_buffer[i];
					if (k < 0) {
						k += 256;
					}
					System.out.print(" " + Integer.toHexString(k));
				}
				i++;
			}
		}
		socket.send(outPacket);
		return 0; // o.k.
	}

	/**
	 * Waits up to 100 ms for one datagram into in_buffer and decodes its header. Returns 9 without
	 * a socket and 2 when nothing arrived or the socket failed. Returns 0 for every datagram
	 * taken, whether parsed, rejected or ignored.
	 */
	static int udp_receive(DatagramSocket socket) throws Exception {
		InetAddress address;
		if (socket == null) {
			return 9; // I am not able receive packet
		}
		try {
			inPacket = new DatagramPacket(in_buffer, BUFFER_SIZE);
			socket.setSoTimeout(100);
			socket.receive(inPacket);
			in_length = inPacket.getLength();
		} catch (java.io.InterruptedIOException se) {
			// A receive timeout is an InterruptedIOException; it and socket errors both count as
			// an empty read.
			in_length = 0;
		} catch (SocketException se) {
			in_length = 0;
		}

		if (in_length <= 0) {
			return 2; // timeout
		}

		// Example: bytes 0x05 and 0x00 give in_ident 5.
		in_ident = (BYTE(in_buffer[0]) + 256 * BYTE(in_buffer[1]));
		in_dev = (BYTE(in_buffer[2]) + 256 * BYTE(in_buffer[3]));
		in_password = (BYTE(in_buffer[12]) + 256 * BYTE(in_buffer[13]));
		in_RR = (BYTE(in_buffer[14]) + 256 * BYTE(in_buffer[15]));

		address = inPacket.getAddress();

		if (address != null) {
			last_peername = address.getHostAddress();
		} else {
			last_peername = "unknow";
		}

		// A zero response marker means the datagram is a request, not a reply, so it is not
		// parsed.
		if (in_RR == 0) {
			// Received request packet - probably bad information ....
			if (DEBUG) {
				System.out.print("\nUDP  : !!!!! Receive REQUEST from [" + last_peername + "] ... Ignored ! ");
			}
			return 0;
		} else {
			if (DEBUG) {
				System.out.print("\nUDP  : Receive RESPONSE from [" + last_peername + " " + inPacket.getPort()
						+ "] ... OK ");
			}

			// A reply with password 0 is accepted from any device; otherwise the value must equal
			// SMDEV.Password. A mismatch leaves the 0xFB and 0xFF pair that run turns into an
			// immediate link failure, and lastcomtime is not refreshed.
			if (in_password == 0 || SMDEV.Password == in_password) {
				analyze_data(in_ident, in_dev, inPacket.getAddress().getHostAddress(), inPacket.getPort());
			} else {
				SMDEV.CommStatus = 0xFB;
				SMDEV.ErrorPacket = 0xFF;
				if (DEBUG) {
					System.out.print("\nUDP  : Bad UDP password ");
				}
			}

			if (DEBUG) {
				switch (in_ident) {
				case 0:
					System.out.print("<- RS \n");
					break; // None packet
				case 5:
					System.out.print(" <- RS \n");
					GetDirectTCPIPRS();
					break; // None packet
				}
			}
		}

		return 0;
	}

	static int GetDirectTCPIPRS() {
		return 0;
	} // missing for this moment

	/**
	 * Parses the payload of one accepted reply by its type, reading fields in order with k as the
	 * cursor. Any reply that gets here clears tcpip_errors and refreshes lastcomtime, including
	 * error packets and types with no handler. Always returns 0.
	 */
	static int analyze_data(int type, int device, String ipAddress, int port) {
		int i, k;
		char PomTxt[] = new char[250]; // 'ASCII' Pomocna premenna
		if (DEBUG) {
			System.out.print("\nHeader-> ID: [" + type + "]   Device: [" + device + "]  Length: [" + in_length + "] ");
			System.out.print("\n");
			i = 0;
			while (i < 25) {
				if (in_length >= i) {
					k = in_buffer[i];
					if (k < 0) {
						k += 256;
					}
					System.out.print(" " + Integer.toHexString(k));
				}
				i++;
			}
		}
		// The payload starts right after the 16-byte header.
		k = 16;
		switch (type) {
		case Constants.TCPIP_GET_IDENTIF:
			if (DEBUG) {
				System.out.print("\nReceive RS UDP GET_IDENTIF packet ... ");
			}

			// identif received
			for (i = 0; i < (SMDEV.Remote.Name.length); i++) {
				SMDEV.Remote.Name[i] = (char) in_buffer[k++];
			}
			for (i = 0; i < (SMDEV.Remote.IPAddress.length); i++) {
				SMDEV.Remote.IPAddress[i] = (char) in_buffer[k++];
			}

			// Replies of 143 to 499 bytes carry a two-byte device number; other lengths carry one
			// byte, which moves every later field back by one.
			if (in_length >= 143 && in_length < 500) {
				SMDEV.Remote.DeviceNo = BYTE(in_buffer[k]) + 256 * BYTE(in_buffer[k + 1]);
				k += 2;
			} else {
				SMDEV.Remote.DeviceNo = in_buffer[k];
				k++;
			}
			SMDEV.Remote.Address = in_buffer[k++];

			for (i = 0; i < (SMDEV.Remote.TelNumber.length); i++) {
				SMDEV.Remote.TelNumber[i] = (char) in_buffer[k++];
			}

			SMDEV.Remote.DevType = (short) in_buffer[k++];
			SMDEV.Remote.CommType = in_buffer[k++];
			SMDEV.Remote.Type = BYTE(in_buffer[k]) + 256 * BYTE(in_buffer[k + 1]);
			k += 2;

			// Only types 21 and 14 have 14 extra bytes before the shutdown time; the other listed
			// types read it directly.
			switch (SMDEV.Remote.DevType) {
			case 20:
				break;
			case 21:
			case 14:
				k += 14;
				break;
			case 23:
				break;
			case 22:
				break;
			case 133:
				break;
			}
			SMDEV.Remote.TimeToShutdown = BYTE(in_buffer[k]) + 256 * BYTE(in_buffer[k + 1]);
			k += 2;
			if (DEBUG) {
				System.out.print("\n   Received TimeToShutdown is " + SMDEV.Remote.TimeToShutdown + "sec.");
			}
			// Skips 14 bytes before the type text.
			k += 14;
			for (i = 0; i < (SMDEV.Remote.TypeTxt.length); i++) {
				SMDEV.Remote.TypeTxt[i] = (char) in_buffer[k++];
			}

			// Copies the identity just read into Remote over to the top-level fields.
			CopyRemote();
			break;
		case Constants.TCPIP_GET_STATUS:
			if (DEBUG)
				System.out.print("\nReceive RS UDP GET_STATUS packet ... ");
			// -----------------------------------------
			break;
		case Constants.TCPIP_GET_DEVDATA:
			if (DEBUG)
				System.out.print("\nReceive RS UDP GET_DEVDATA packet ... ");

			// Pracovanie so strukturou
			SMDEV.fillFromBuffer(in_buffer, in_length);

			// Only types 21 and 14 take their status and texts from the nested block; any other
			// type marks the reply as failed with 0xFF.
			switch (SMDEV.DevType) {
			case 21:
			case 14:
				// RIELLO.CommStatus
				SMDEV.CommStatus = SMDEV.RIELLO.CommStatus;

				for (i = 0; i < SMDEV.RIELLO.CommStatusTxt.length; i++) {
					SMDEV.CommStatusTxt[i] = SMDEV.RIELLO.CommStatusTxt[i];
				}

				// Status textu
				for (i = 0; i < SMDEV.RIELLO.StatusTxt.length; i++) {
					SMDEV.StatusTxt[i] = SMDEV.RIELLO.StatusTxt[i];
				}

				break;
			default:
				SMDEV.CommStatus = 0xFF;
				break;
			}

			// Status 0 marks the device ready, and above 200 the shutdown record is put into its
			// error state. CommStatus was just set to the nested value or to 0xFF, so the second
			// call always takes the error branch.
			if (SMDEV.RIELLO.CommStatus == 0) {
				ready_status = 1;
				fill_status();
			}
			if (SMDEV.RIELLO.CommStatus > 200) {
				upravaUPSShutStatus();
			}

			ready_udp_data = 1;

			break;
		case Constants.TCPIP_SET_SHUTDOWN:
			if (DEBUG) {
				System.out.print("\nReceive RS UDP SET_SHUTDOWN packet ... ");
			}
			break;
		case Constants.TCPIP_SET_UPSSHUTDOWN:
			if (DEBUG) {
				System.out.print("\nReceive RS UDP SET_UPSSHUTDOWN packet ... ");
			}

			break;
		case Constants.TCPIP_SET_UPSCOMMAND:
			if (DEBUG) {
				System.out.print("\nReceive RS UDP SET_UPSCOMMAND packet ... ");
			}
			break;
		case Constants.TCPIP_GET_BROWSEDATA:
			if (DEBUG) {
				System.out.print("\nReceive RS UDP GET_BROWSEDATA packet ... ");
			}

			// Payload layout of a browse reply: 32 version, 72 platform, 20 address, 20 name, 1
			// device type, 1 link type, 16 serial, 2 device number, 20 type text, 30 and 30 status
			// texts, 2 shutdown time and 1 password, 247 bytes in all.
			if (BrowseDataIndex < MAX_BROWSE_UPS) {
				for (i = 0; i < 32; i++) {
					PomTxt[i] = (char) in_buffer[k++];
				}
				PomTxt[32] = 0x00;
				BrowseData[BrowseDataIndex].Version = SMDEV.arrayToString(PomTxt);

				// set platform
				for (i = 0; i < 72; i++) {
					PomTxt[i] = (char) in_buffer[k++];
				}
				PomTxt[72] = 0x00;
				BrowseData[BrowseDataIndex].Platform = SMDEV.arrayToString(PomTxt);

				// Nenastevene naplnz IP adresy
				for (i = 0; i < 20; i++) {
					PomTxt[i] = (char) in_buffer[k++];
				}
				PomTxt[20] = 0x00;

				// The address text in the payload is read only to move the cursor; the slot keeps
				// the sender's address and port instead.
				BrowseData[BrowseDataIndex].IPAddress = ipAddress;
				BrowseData[BrowseDataIndex].port = port;

				// Name
				for (i = 0; i < 20; i++) {
					PomTxt[i] = (char) in_buffer[k++];
				}
				PomTxt[20] = 0x00;

				BrowseData[BrowseDataIndex].Name = SMDEV.arrayToString(PomTxt);
				// DeviceType in Bin format
				BrowseData[BrowseDataIndex].DevType = in_buffer[k++];
				BrowseData[BrowseDataIndex].CommType = in_buffer[k++];

				for (i = 0; i < 16; i++) {
					PomTxt[i] = (char) in_buffer[k++];
				}
				PomTxt[16] = 0x00;
				BrowseData[BrowseDataIndex].SerialNumber = SMDEV.arrayToString(PomTxt);

				BrowseData[BrowseDataIndex].DeviceNo = BYTE(in_buffer[k]) + 256 * BYTE(in_buffer[k + 1]);
				k += 2;

				// Device Type as String
				for (i = 0; i < 20; i++) {
					PomTxt[i] = (char) in_buffer[k++];
				}
				PomTxt[20] = 0x00;
				BrowseData[BrowseDataIndex].TypeTxt = SMDEV.arrayToString(PomTxt);

				// COMM status
				for (i = 0; i < 30; i++) {
					PomTxt[i] = (char) in_buffer[k++];
				}
				PomTxt[30] = 0x00;
				BrowseData[BrowseDataIndex].CommStatusTxt = SMDEV.arrayToString(PomTxt);

				// Device Status
				for (i = 0; i < 30; i++) {
					PomTxt[i] = (char) in_buffer[k++];
				}
				PomTxt[30] = 0x00;
				BrowseData[BrowseDataIndex].StatusTxt = SMDEV.arrayToString(PomTxt);

				BrowseData[BrowseDataIndex].TimeToShutdown = BYTE(in_buffer[k]) + 256 * BYTE(in_buffer[k + 1]);
				k += 2;

				BrowseData[BrowseDataIndex].Password = in_buffer[k++];

				// Store original IP address from packet
				BrowseRemoteIPAddress[BrowseDataIndex] = last_peername;

				// If data is corrent packet, then this packet is approved
				if (BadBrowseData(BrowseDataIndex) == 0) {
					// A rejected reply leaves the index in place, so the next reply overwrites
					// this slot.
					BrowseDataIndex++;
				}

			} else {
				// Once all 255 slots are taken, no further reply is stored until resetBrowse.
				if (DEBUG)
					System.out.print("\nError: Browse incoming buffer is full! ");
			}
			break;

		case Constants.TCPIP_ERROR: // (0xFA)
			// The error code sits in bytes 17-18, low byte first.
			int error = BYTE(in_buffer[17]) + 256 * BYTE(in_buffer[18]);
			String out_txt_net = "\nRS UDP ERROR [" + error + "] : ";
			switch (error) {
			case Constants.TCPIP_RQ_OK:
				out_txt_net = out_txt_net + "No error";
				break;
			case Constants.TCPIP_RQ_BADDEVNUMBER:
				out_txt_net = out_txt_net + "Bad device number";
				break;
			case Constants.TCPIP_RQ_BADDEVICE:
				out_txt_net = out_txt_net + "Bad device";
				break;
			case Constants.TCPIP_RQ_INCOMPATIBLE:
				out_txt_net = out_txt_net + "Incompatible";
				break;
			case Constants.TCPIP_RQ_WRONGPASSWORD:
				out_txt_net = out_txt_net + "Wrong password";
				break;
			case Constants.TCPIP_RQ_RQLOCK:
				out_txt_net = out_txt_net + "RQ Lock";
				break;
			case Constants.TCPIP_RQ_BADBLOCK:
				out_txt_net = out_txt_net + "Bad block number";
				break;
			case Constants.TCPIP_RQ_BADIPADD:
				out_txt_net = out_txt_net + "Bad IP address";
				break;
			case Constants.TCPIP_RQ_FILEERROR:
				out_txt_net = out_txt_net + "File error";
				break;
			default:
				out_txt_net = out_txt_net + "Unknow error";
				break;
			}
			if (DEBUG) {
				System.out.print(out_txt_net);
			}

			SMDEV.LastCommTime = real_time;

			// Only a status below 200 is replaced by 0xFF with error texts; a code already set,
			// such as 0xFB, is kept.
			if (SMDEV.CommStatus < 200) {
				SMDEV.CommStatus = 0xFF;
				SMDEV.stringToArray(SMDEV.CommStatusTxt, "TCPIP Error");
				SMDEV.stringToArray(SMDEV.StatusTxt, "Communication error!");
			}
			break;

		}

		// Any parsed reply counts as contact, so the timeout counting restarts here.
		tcpip_errors = 0;
		lastcomtime = real_time;

		if (SMDEV.CommStatus > 200) {
			ready_status = 0;
		}

		return 0;

	}

	/**
	 * Widens a signed byte to its unsigned value in 0 to 255, so (byte) 0xC8, read as -56, becomes
	 * 200. Every two-byte field uses it, e.g. 0x2C and 0x01 give 44 + 256 * 1 = 300.
	 */
	static short BYTE(byte b) {
		return (short) BYTE1(b);
	} // Funkcia BYTE1 sluzi zjednoduseniu konverzie znaky->byte hodnota

	static int BYTE1(byte b) { // b=bajt ktory chcem prekonvertovat
		int j = b;
		if (j < 0) {
			j += 256;
		}
		return j;
	}

	/**
	 * Keeps the battery record in step with the latest status. With a failure code above 200 it
	 * stores fixed error values; otherwise bit 0x0004 of the nested Status decides whether the
	 * device is on battery.
	 */
	static void upravaUPSShutStatus() {
		if (SMDEV.CommStatus > 200) {
			SMDEV.UPSShutStatus.Status = 0x8000; // Preved do chybovho
													// stavu, takze
			// pocitadlo nelezie
			SMDEV.UPSShutStatus.TimeOnBattery = 0;
			SMDEV.UPSShutStatus.BatCapacity = (short) 0xFF;
			SMDEV.UPSShutStatus.Battime = 0xFFFF;
		} else {
			if ((SMDEV.RIELLO.Status & 0x0004) == 0) {
				SMDEV.UPSShutStatus.TimeOnBattery = 0;
				SMDEV.UPSShutStatus.StartBattery = 0;
			} else {
				// The first pass with the bit set starts the battery clock and counts one mains
				// failure; later passes only update the elapsed time. For example, a start of 1000
				// and a time of 1030 give 30 seconds, and the clock resets once the bit clears.
				if (SMDEV.UPSShutStatus.StartBattery == 0) {
					SMDEV.UPSShutStatus.StartBattery = real_time;
					SMDEV.UPSShutStatus.NumberOfACFail++;
				}
				SMDEV.UPSShutStatus.TimeOnBattery = (int) (real_time - SMDEV.UPSShutStatus.StartBattery);
			}
		}
	}

	/**
	 * Marks the device ready after a data reply with status 0: it clears the error fields, stamps
	 * the time and, for types 21 and 14, copies the status text and status word. CommStatus is 0
	 * when it calls upravaUPSShutStatus, so battery tracking runs instead of the error branch.
	 */
	static void fill_status() {
		String real_timet = "";
		int i;

		SMDEV.ReadyStatus = (byte) 1; // ok
		SMDEV.ErrorPacket = 0x00;
		SMDEV.CommStatus = 0x00;
		SMDEV.stringToArray(SMDEV.CommStatusTxt, "OK");

		SMDEV.LastCommTime = real_time;
		SMDEV.stringToArray(SMDEV.LastCommTimeT, real_timet);

		switch (SMDEV.DevType) {
		case 21:
		case 14:
			// Status textu
			for (i = 0; i < SMDEV.StatusTxt.length; i++) {
				SMDEV.StatusTxt[i] = SMDEV.RIELLO.StatusTxt[i];
			}
			// Fill for easy offline
			SMDEV.Status = SMDEV.RIELLO.Status;
			break;
		case 20:
		case 23:
		case 22:
		case 0x85:
			break;
		}

		upravaUPSShutStatus();

		SMDEV.DataChanged = 1;

	}

	/**
	 * Copies identity fields from Remote to the matching top-level fields; each loop runs over the
	 * destination length, so Remote's arrays must be at least as long.
	 */
	static void CopyRemote() {
		for (int i = 0; i < SMDEV.Name.length; i++)
			SMDEV.Name[i] = SMDEV.Remote.Name[i];
		SMDEV.Address = SMDEV.Remote.Address;
		SMDEV.Node = SMDEV.Remote.Node;
		for (int i = 0; i < SMDEV.IPAddress.length; i++)
			SMDEV.IPAddress[i] = SMDEV.Remote.IPAddress[i];
		for (int i = 0; i < SMDEV.TelNumber.length; i++)
			SMDEV.TelNumber[i] = SMDEV.Remote.TelNumber[i];
		SMDEV.DevType = SMDEV.Remote.DevType;
		SMDEV.CommType = SMDEV.Remote.CommType;
		SMDEV.MapStatus = SMDEV.Remote.MapStatus;

		for (int i = 0; i < SMDEV.SerialNumber.length; i++)
			SMDEV.SerialNumber[i] = SMDEV.Remote.SerialNumber[i];
		SMDEV.DeviceNo = SMDEV.Remote.DeviceNo;

		SMDEV.Type = SMDEV.Remote.Type;

		for (int i = 0; i < SMDEV.TypeTxt.length; i++)
			SMDEV.TypeTxt[i] = SMDEV.Remote.TypeTxt[i];
	}

	/**
	 * Broadcasts one browse request on port 33000 with device number 0xFFFF, then waits 900 ms
	 * while replies arrive; send errors are printed, not thrown.
	 */
	static void BrowseRemoteUPS() {
		try {
			udp_rq_send(active_udp_socket, Constants.TCPIP_GET_BROWSEDATA, "255.255.255.255", 0xFFFF, 33000);
			Thread.sleep(900);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Sends the browse request to one host given as host,port, so "myhost,33001" gives port 33001
	 * and host myhost. Without a comma, parseInt gets the whole string and throws; the catch
	 * prints the error and nothing is sent.
	 */
	static void BrowseRemoteUPS(String ip) {
		try {
			int port = Integer.parseInt(ip.substring(ip.indexOf(",") + 1));
			ip = ip.substring(0, ip.indexOf(","));
			udp_rq_send(active_udp_socket, Constants.TCPIP_GET_BROWSEDATA, ip, 0xFFFF, port);
			Thread.sleep(900);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Empties every slot and restarts the index, so a new browse round starts with no stored
	 * replies and nothing to match duplicates against.
	 */
	static void resetBrowse() {
		for (int i = 0; i < MAX_BROWSE_UPS; i++) {
			BrowseData[i].Version = "";
			BrowseData[i].Platform = "";
			BrowseData[i].IPAddress = "";
			BrowseData[i].Name = "";
			BrowseData[i].DevType = 0;
			BrowseData[i].CommType = 0;
			BrowseData[i].SerialNumber = "";
			BrowseData[i].DeviceNo = 0;
			BrowseData[i].TypeTxt = "";
			BrowseData[i].CommStatusTxt = "";
			BrowseData[i].StatusTxt = "";
			BrowseData[i].TimeToShutdown = 0;
			BrowseData[i].Password = 0;
			BrowseData[i].Reserved = 0;

			BrowseRemoteIPAddress[i] = "";
		}
		BrowseDataIndex = 0;
	}

	/**
	 * Returns 0 to accept the slot, or the code of the first failing check: 1 empty address, 2
	 * empty name, 3 device number 0, 4 device type other than 22, 99 same address, device number
	 * and port as an accepted slot.
	 */
	static int BadBrowseData(int index) {
		if (BrowseData[index].IPAddress.length() == 0) {
			if (DEBUG) {
				System.out.print("\n\rBrowse - IPAddress is zero !  From:[" + last_peername + "]" + "\n\r");
			}
			return 1;
		}
		if (BrowseData[index].Name.length() == 0) {
			if (DEBUG) {
				System.out.print("\n\rBrowse - Name is zero !  From:" + BrowseData[index].IPAddress + "" + "\n\r");
			}
			return 2;
		}
		if (BrowseData[index].DeviceNo == 0) {
			if (DEBUG) {
				System.out.print("\n\rBrowse - DeviceNo is zero !  From:" + BrowseData[index].IPAddress + "" + "\n\r");
			}
			return 3;
		}
		if (BrowseData[index].DevType != 22) {
			if (DEBUG) {
				System.out.println("\n\rBrowse - not Solar!  From:" + BrowseData[index].IPAddress + " " + "\n\r");
			}
			return 4;
		}

		// Only slots below BrowseDataIndex are accepted ones, so the slot under test is never
		// compared with itself.
		for (int i = 0; i < BrowseDataIndex; i++) {
			if (BrowseData[i].IPAddress.equals(BrowseData[index].IPAddress)
					&& BrowseData[i].DeviceNo == BrowseData[index].DeviceNo
					&& BrowseData[i].port == BrowseData[index].port) {
				if (DEBUG) {
					System.out.print("\n\rBrowse - Duplicate response from " + BrowseData[index].IPAddress + " ["
							+ BrowseData[index].DeviceNo + "]" + "\n\r");
				}
				return 99;
			}
		}

		return 0;
	}

}
