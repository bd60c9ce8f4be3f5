/*
 * Answers SNMP requests that arrive as UDP datagrams, reading their BER fields at fixed offsets.
 * decodeFast checks the community and turns the request's PDU into a GetResponse. For each
 * varbind, buildOID finds the matching row of the pre-encoded OIDDB table and patches live
 * readings into it from VirtualUps, SnmpServer, Configuration and the TINI network settings.
 * buildFromOIDDB then appends that row to the reply and updates three two-byte length fields.
 * SetRequests go to setResponse instead, which follows a few fixed OID shapes, stores the value or
 * issues a UPS command, and echoes the request back as the reply. All working state (request
 * buffer, reply packet, write positions and the OIDDB rows themselves) lives in static fields
 * shared by every call, so one packet must be fully handled and its reply sent before the next
 * decodeFast begins.
 */
package com.galberio.snmp;

import com.dalsemi.slush.Slush;
import com.dalsemi.system.ArrayUtils;
import com.dalsemi.system.TINIOS;
import com.dalsemi.tininet.TININet;
import com.galberio.NetMan;
import com.galberio.data.VirtualUps;
import com.galberio.setup.Configuration;
import com.galberio.setup.Setup;

import java.io.IOException;
import java.net.DatagramPacket;
import java.util.Date;

public class FastSNMPDec {

	/**
	 * Buffer that a SetRequest with ninth OID byte 0x05 overwrites from its start; setResponse
	 * refuses values longer than this array, so its length sets the largest value accepted.
	 */
	static byte[] IDENTNAMSTR = "???                 ".getBytes();

	/**
	 * Holds the array object that sat in Configuration.dataSNMPcomm[0] when the class loaded.
	 * Changes made inside that array are seen here, but a new array later stored in that slot is
	 * not. GetRequest, GetNextRequest and unknown PDU types must carry these bytes at the
	 * community position.
	 */
	private static byte[] getCommunity = Configuration.dataSNMPcomm[0];

	/**
	 * Same capture as getCommunity but from slot 1; only SetRequests are compared against it.
	 */
	private static byte[] setCommunity = Configuration.dataSNMPcomm[1];

	/**
	 * Each row is one complete BER-encoded varbind, ready to copy into a reply. It holds 0x30 and
	 * the row's remaining length at [0] and [1], then 0x06 and the OID length at [2] and [3], then
	 * the OID bytes from [4], then the value's tag, length and bytes. The value starts at 4 + [3]
	 * + 2, so [16] for a 10-byte OID and [18] for a 12-byte one. Row indices are buildOID's case
	 * labels, and its search relies on OID order, so inserting a row shifts every later case. Rows
	 * are changed in place on each request and keep their last value.
	 */
	static byte[][] OIDDB = new byte[][]{
	{48, 35, 6, 10, 43, 6, 1, 2, 1, 33, 1, 1, 1, 0, 4, 21, 69, 120, 97, 109, 112, 108, 101, 32, 80, 111, 119, 101, 114, 32, 67, 111, 109, 112, 97, 110, 121 }
,
	{48, 30, 6, 10, 43, 6, 1, 2, 1, 33, 1, 1, 2, 0, 4, 16, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }
,
	{48, 34, 6, 10, 43, 6, 1, 2, 1, 33, 1, 1, 3, 0, 4, 20, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32 }
,
	{48, 29, 6, 10, 43, 6, 1, 2, 1, 33, 1, 1, 4, 0, 4, 15, 78, 101, 116, 77, 97, 110, 32, 49, 48, 48, 32, 112, 108, 117, 115 }
,
	{48, 26, 6, 10, 43, 6, 1, 2, 1, 33, 1, 1, 5, 0, 4, 12, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32 }
,
	{48, 34, 6, 10, 43, 6, 1, 2, 1, 33, 1, 1, 6, 0, 4, 20, 63, 63, 63, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32 }
,
	{48, 16, 6, 10, 43, 6, 1, 2, 1, 33, 1, 2, 1, 0, 2, 2, 0, 0 }
,
	{48, 16, 6, 10, 43, 6, 1, 2, 1, 33, 1, 2, 2, 0, 2, 2, 0, 0 }
,
	{48, 16, 6, 10, 43, 6, 1, 2, 1, 33, 1, 2, 3, 0, 2, 2, 0, 0 }
,
	{48, 16, 6, 10, 43, 6, 1, 2, 1, 33, 1, 2, 4, 0, 2, 2, 0, 0 }
,
	{48, 16, 6, 10, 43, 6, 1, 2, 1, 33, 1, 2, 5, 0, 2, 2, 0, 0 }
,
	{48, 16, 6, 10, 43, 6, 1, 2, 1, 33, 1, 2, 6, 0, 2, 2, 0, 0 }
,
	{48, 16, 6, 10, 43, 6, 1, 2, 1, 33, 1, 2, 7, 0, 2, 2, 0, 0 }
,
	{48, 16, 6, 10, 43, 6, 1, 2, 1, 33, 1, 3, 1, 0, 2, 2, 0, 0 }
,
	{48, 16, 6, 10, 43, 6, 1, 2, 1, 33, 1, 3, 2, 0, 2, 2, 0, 0 }
,
	{48, 18, 6, 12, 43, 6, 1, 2, 1, 33, 1, 3, 3, 1, 1, 1, 2, 2, 0, 1 }
,
	{48, 18, 6, 12, 43, 6, 1, 2, 1, 33, 1, 3, 3, 1, 1, 2, 2, 2, 0, 2 }
,
	{48, 18, 6, 12, 43, 6, 1, 2, 1, 33, 1, 3, 3, 1, 1, 3, 2, 2, 0, 3 }
,
	{48, 18, 6, 12, 43, 6, 1, 2, 1, 33, 1, 3, 3, 1, 2, 1, 2, 2, 0, 0 }
,
	{48, 18, 6, 12, 43, 6, 1, 2, 1, 33, 1, 3, 3, 1, 2, 2, 2, 2, 0, 0 }
,
	{48, 18, 6, 12, 43, 6, 1, 2, 1, 33, 1, 3, 3, 1, 2, 3, 2, 2, 0, 0 }
,
	{48, 18, 6, 12, 43, 6, 1, 2, 1, 33, 1, 3, 3, 1, 3, 1, 2, 2, 0, 0 }
,
	{48, 18, 6, 12, 43, 6, 1, 2, 1, 33, 1, 3, 3, 1, 3, 2, 2, 2, 0, 0 }
,
	{48, 18, 6, 12, 43, 6, 1, 2, 1, 33, 1, 3, 3, 1, 3, 3, 2, 2, 0, 0 }
,
	{48, 18, 6, 12, 43, 6, 1, 2, 1, 33, 1, 3, 3, 1, 4, 1, 2, 2, 0, 0 }
,
	{48, 18, 6, 12, 43, 6, 1, 2, 1, 33, 1, 3, 3, 1, 4, 2, 2, 2, 0, 0 }
,
	{48, 18, 6, 12, 43, 6, 1, 2, 1, 33, 1, 3, 3, 1, 4, 3, 2, 2, 0, 0 }
,
	{48, 18, 6, 12, 43, 6, 1, 2, 1, 33, 1, 3, 3, 1, 5, 1, 2, 2, 0, 0 }
,
	{48, 18, 6, 12, 43, 6, 1, 2, 1, 33, 1, 3, 3, 1, 5, 2, 2, 2, 0, 0 }
,
	{48, 18, 6, 12, 43, 6, 1, 2, 1, 33, 1, 3, 3, 1, 5, 3, 2, 2, 0, 0 }
,
	{48, 16, 6, 10, 43, 6, 1, 2, 1, 33, 1, 4, 1, 0, 2, 2, 0, 0 }
,
	{48, 16, 6, 10, 43, 6, 1, 2, 1, 33, 1, 4, 2, 0, 2, 2, 0, 0 }
,
	{48, 16, 6, 10, 43, 6, 1, 2, 1, 33, 1, 4, 3, 0, 2, 2, 0, 0 }
,
	{48, 18, 6, 12, 43, 6, 1, 2, 1, 33, 1, 4, 4, 1, 1, 1, 2, 2, 0, 0 }
,
	{48, 18, 6, 12, 43, 6, 1, 2, 1, 33, 1, 4, 4, 1, 1, 2, 2, 2, 0, 0 }
,
	{48, 18, 6, 12, 43, 6, 1, 2, 1, 33, 1, 4, 4, 1, 1, 3, 2, 2, 0, 0 }
,
	{48, 18, 6, 12, 43, 6, 1, 2, 1, 33, 1, 4, 4, 1, 2, 1, 2, 2, 0, 0 }
,
	{48, 18, 6, 12, 43, 6, 1, 2, 1, 33, 1, 4, 4, 1, 2, 2, 2, 2, 0, 0 }
,
	{48, 18, 6, 12, 43, 6, 1, 2, 1, 33, 1, 4, 4, 1, 2, 3, 2, 2, 0, 0 }
,
	{48, 18, 6, 12, 43, 6, 1, 2, 1, 33, 1, 4, 4, 1, 3, 1, 2, 2, 0, 0 }
,
	{48, 18, 6, 12, 43, 6, 1, 2, 1, 33, 1, 4, 4, 1, 3, 2, 2, 2, 0, 0 }
,
	{48, 18, 6, 12, 43, 6, 1, 2, 1, 33, 1, 4, 4, 1, 3, 3, 2, 2, 0, 0 }
,
	{48, 18, 6, 12, 43, 6, 1, 2, 1, 33, 1, 4, 4, 1, 4, 1, 2, 2, 0, 0 }
,
	{48, 18, 6, 12, 43, 6, 1, 2, 1, 33, 1, 4, 4, 1, 4, 2, 2, 2, 0, 0 }
,
	{48, 18, 6, 12, 43, 6, 1, 2, 1, 33, 1, 4, 4, 1, 4, 3, 2, 2, 0, 0 }
,
	{48, 18, 6, 12, 43, 6, 1, 2, 1, 33, 1, 4, 4, 1, 5, 1, 2, 2, 0, 0 }
,
	{48, 18, 6, 12, 43, 6, 1, 2, 1, 33, 1, 4, 4, 1, 5, 2, 2, 2, 0, 0 }
,
	{48, 18, 6, 12, 43, 6, 1, 2, 1, 33, 1, 4, 4, 1, 5, 3, 2, 2, 0, 0 }
,
	{48, 16, 6, 10, 43, 6, 1, 2, 1, 33, 1, 5, 1, 0, 2, 2, 0, 0 }
,
	{48, 16, 6, 10, 43, 6, 1, 2, 1, 33, 1, 5, 2, 0, 2, 2, 0, 0 }
,
	{48, 18, 6, 12, 43, 6, 1, 2, 1, 33, 1, 5, 3, 1, 1, 1, 2, 2, 0, 0 }
,
	{48, 18, 6, 12, 43, 6, 1, 2, 1, 33, 1, 5, 3, 1, 1, 2, 2, 2, 0, 0 }
,
	{48, 18, 6, 12, 43, 6, 1, 2, 1, 33, 1, 5, 3, 1, 1, 3, 2, 2, 0, 0 }
,
	{48, 18, 6, 12, 43, 6, 1, 2, 1, 33, 1, 5, 3, 1, 2, 1, 2, 2, 0, 0 }
,
	{48, 18, 6, 12, 43, 6, 1, 2, 1, 33, 1, 5, 3, 1, 2, 2, 2, 2, 0, 0 }
,
	{48, 18, 6, 12, 43, 6, 1, 2, 1, 33, 1, 5, 3, 1, 2, 3, 2, 2, 0, 0 }
,
	{48, 18, 6, 12, 43, 6, 1, 2, 1, 33, 1, 5, 3, 1, 3, 1, 2, 2, 0, 0 }
,
	{48, 18, 6, 12, 43, 6, 1, 2, 1, 33, 1, 5, 3, 1, 3, 2, 2, 2, 0, 0 }
,
	{48, 18, 6, 12, 43, 6, 1, 2, 1, 33, 1, 5, 3, 1, 3, 3, 2, 2, 0, 0 }
,
	{48, 18, 6, 12, 43, 6, 1, 2, 1, 33, 1, 5, 3, 1, 4, 1, 2, 2, 0, 0 }
,
	{48, 18, 6, 12, 43, 6, 1, 2, 1, 33, 1, 5, 3, 1, 4, 2, 2, 2, 0, 0 }
,
	{48, 18, 6, 12, 43, 6, 1, 2, 1, 33, 1, 5, 3, 1, 4, 3, 2, 2, 0, 0 }
,
	{48, 16, 6, 10, 43, 6, 1, 2, 1, 33, 1, 6, 1, 0, 2, 2, 0, 0 }
,
	{48, 18, 6, 12, 43, 6, 1, 2, 1, 33, 1, 6, 2, 1, 1, 1, 2, 2, 0, 1 }
,
	{48, 18, 6, 12, 43, 6, 1, 2, 1, 33, 1, 6, 2, 1, 1, 2, 2, 2, 0, 2 }
,
	{48, 18, 6, 12, 43, 6, 1, 2, 1, 33, 1, 6, 2, 1, 1, 3, 2, 2, 0, 3 }
,
	{48, 18, 6, 12, 43, 6, 1, 2, 1, 33, 1, 6, 2, 1, 1, 4, 2, 2, 0, 4 }
,
	{48, 18, 6, 12, 43, 6, 1, 2, 1, 33, 1, 6, 2, 1, 1, 5, 2, 2, 0, 5 }
,
	{48, 18, 6, 12, 43, 6, 1, 2, 1, 33, 1, 6, 2, 1, 1, 6, 2, 2, 0, 6 }
,
	{48, 18, 6, 12, 43, 6, 1, 2, 1, 33, 1, 6, 2, 1, 1, 7, 2, 2, 0, 7 }
,
	{48, 18, 6, 12, 43, 6, 1, 2, 1, 33, 1, 6, 2, 1, 1, 8, 2, 2, 0, 8 }
,
	{48, 18, 6, 12, 43, 6, 1, 2, 1, 33, 1, 6, 2, 1, 1, 9, 2, 2, 0, 9 }
,
	{48, 18, 6, 12, 43, 6, 1, 2, 1, 33, 1, 6, 2, 1, 1, 10, 2, 2, 0, 10 }
,
	{48, 26, 6, 12, 43, 6, 1, 2, 1, 33, 1, 6, 2, 1, 2, 1, 6, 10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }
,
	{48, 26, 6, 12, 43, 6, 1, 2, 1, 33, 1, 6, 2, 1, 2, 2, 6, 10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }
,
	{48, 26, 6, 12, 43, 6, 1, 2, 1, 33, 1, 6, 2, 1, 2, 3, 6, 10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }
,
	{48, 26, 6, 12, 43, 6, 1, 2, 1, 33, 1, 6, 2, 1, 2, 4, 6, 10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }
,
	{48, 26, 6, 12, 43, 6, 1, 2, 1, 33, 1, 6, 2, 1, 2, 5, 6, 10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }
,
	{48, 26, 6, 12, 43, 6, 1, 2, 1, 33, 1, 6, 2, 1, 2, 6, 6, 10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }
,
	{48, 26, 6, 12, 43, 6, 1, 2, 1, 33, 1, 6, 2, 1, 2, 7, 6, 10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }
,
	{48, 26, 6, 12, 43, 6, 1, 2, 1, 33, 1, 6, 2, 1, 2, 8, 6, 10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }
,
	{48, 26, 6, 12, 43, 6, 1, 2, 1, 33, 1, 6, 2, 1, 2, 9, 6, 10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }
,
	{48, 26, 6, 12, 43, 6, 1, 2, 1, 33, 1, 6, 2, 1, 2, 10, 6, 10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }
,
	{48, 18, 6, 12, 43, 6, 1, 2, 1, 33, 1, 6, 2, 1, 3, 1, 2, 2, 0, 0 }
,
	{48, 18, 6, 12, 43, 6, 1, 2, 1, 33, 1, 6, 2, 1, 3, 2, 2, 2, 0, 0 }
,
	{48, 18, 6, 12, 43, 6, 1, 2, 1, 33, 1, 6, 2, 1, 3, 3, 2, 2, 0, 0 }
,
	{48, 18, 6, 12, 43, 6, 1, 2, 1, 33, 1, 6, 2, 1, 3, 4, 2, 2, 0, 0 }
,
	{48, 18, 6, 12, 43, 6, 1, 2, 1, 33, 1, 6, 2, 1, 3, 5, 2, 2, 0, 0 }
,
	{48, 18, 6, 12, 43, 6, 1, 2, 1, 33, 1, 6, 2, 1, 3, 6, 2, 2, 0, 0 }
,
	{48, 18, 6, 12, 43, 6, 1, 2, 1, 33, 1, 6, 2, 1, 3, 7, 2, 2, 0, 0 }
,
	{48, 18, 6, 12, 43, 6, 1, 2, 1, 33, 1, 6, 2, 1, 3, 8, 2, 2, 0, 0 }
,
	{48, 18, 6, 12, 43, 6, 1, 2, 1, 33, 1, 6, 2, 1, 3, 9, 2, 2, 0, 0 }
,
	{48, 18, 6, 12, 43, 6, 1, 2, 1, 33, 1, 6, 2, 1, 3, 10, 2, 2, 0, 0 }
,
	{48, 16, 6, 10, 43, 6, 1, 2, 1, 33, 1, 8, 1, 0, 2, 2, 0, 0 }
,
	{48, 16, 6, 10, 43, 6, 1, 2, 1, 33, 1, 8, 2, 0, 2, 2, 0, 0 }
,
	{48, 16, 6, 10, 43, 6, 1, 2, 1, 33, 1, 8, 3, 0, 2, 2, 0, 0 }
,
	{48, 16, 6, 10, 43, 6, 1, 2, 1, 33, 1, 8, 4, 0, 2, 2, 0, 0 }
,
	{48, 16, 6, 10, 43, 6, 1, 2, 1, 33, 1, 8, 5, 0, 2, 2, 0, 0 }
,
	{48, 16, 6, 10, 43, 6, 1, 2, 1, 33, 1, 9, 1, 0, 2, 2, 0, 0 }
,
	{48, 16, 6, 10, 43, 6, 1, 2, 1, 33, 1, 9, 2, 0, 2, 2, 0, 0 }
,
	{48, 16, 6, 10, 43, 6, 1, 2, 1, 33, 1, 9, 3, 0, 2, 2, 0, 0 }
,
	{48, 16, 6, 10, 43, 6, 1, 2, 1, 33, 1, 9, 4, 0, 2, 2, 0, 0 }
,
	{48, 16, 6, 10, 43, 6, 1, 2, 1, 33, 1, 9, 5, 0, 2, 2, 0, 0 }
,
	{48, 16, 6, 10, 43, 6, 1, 2, 1, 33, 1, 9, 6, 0, 2, 2, 0, 0 }
,
	{48, 16, 6, 10, 43, 6, 1, 2, 1, 33, 1, 9, 7, 0, 2, 2, 0, 0 }
,
	{48, 16, 6, 10, 43, 6, 1, 2, 1, 33, 1, 9, 8, 0, 2, 2, 0, 0 }
,
	{48, 16, 6, 10, 43, 6, 1, 2, 1, 33, 1, 9, 9, 0, 2, 2, 0, 0 }
,
	{48, 16, 6, 10, 43, 6, 1, 2, 1, 33, 1, 9, 10, 0, 2, 2, 0, 0 }
,
	{48, 27, 6, 8, 43, 6, 1, 2, 1, 1, 1, 0, 4, 15, 78, 101, 116, 77, 97, 110, 32, 49, 48, 48, 32, 112, 108, 117, 115 }
,
	{48, 19, 6, 8, 43, 6, 1, 2, 1, 1, 2, 0, 6, 7, 43, 6, 1, 4, 1, -86, 115 }
,
	{48, 17, 6, 8, 43, 6, 1, 2, 1, 1, 3, 0, 67, 5, 0, 0, 0, 0, 0 }
,
	{48, 42, 6, 8, 43, 6, 1, 2, 1, 1, 4, 0, 4, 30, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32 }
,
	{48, 42, 6, 8, 43, 6, 1, 2, 1, 1, 5, 0, 4, 30, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32 }
,
	{48, 42, 6, 8, 43, 6, 1, 2, 1, 1, 6, 0, 4, 30, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32 }
,
	{48, 12, 6, 8, 43, 6, 1, 2, 1, 1, 7, 0, 5, 0 }
,
	{48, 19, 6, 9, 43, 6, 1, 2, 1, 2, 2, 1, 6, 4, 6, 0, 0, 0, 0, 0, 0 }
,
	{48, 37, 6, 12, 43, 6, 1, 4, 1, -86, 115, 5, 1, 1, 1, 0, 4, 21, 69, 120, 97, 109, 112, 108, 101, 32, 80, 111, 119, 101, 114, 32, 67, 111, 109, 112, 97, 110, 121 }
,
	{48, 25, 6, 12, 43, 6, 1, 4, 1, -86, 115, 5, 1, 1, 2, 0, 4, 9, 73, 82, 77, 83, 45, 83, 78, 77, 80 }
,
	{48, 61, 6, 12, 43, 6, 1, 4, 1, -86, 115, 5, 1, 1, 3, 0, 4, 45, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 47, 78, 101, 116, 119, 111, 114, 107, 32, 99, 97, 114, 100, 32, 118, 46, 32, (byte) Slush.SLUSH_VERSION.charAt(8), (byte) Slush.SLUSH_VERSION.charAt(9), 46, (byte) Slush.SLUSH_VERSION.charAt(11), (byte) Slush.SLUSH_VERSION.charAt(12), 32, 32, 32 }
,
	{48, 18, 6, 12, 43, 6, 1, 4, 1, -86, 115, 5, 1, 1, 4, 0, 2, 2, 0, 1 }
,
	{48, 18, 6, 12, 43, 6, 1, 4, 1, -86, 115, 5, 1, 1, 5, 0, 2, 2, 0, 8 }
,
	{48, 18, 6, 12, 43, 6, 1, 4, 1, -86, 115, 5, 1, 1, 6, 0, 2, 2, 0, 0 }
,
	{48, 18, 6, 12, 43, 6, 1, 4, 1, -86, 115, 5, 1, 1, 7, 0, 2, 2, 0, 0 }
,
	{48, 36, 6, 12, 43, 6, 1, 4, 1, -86, 115, 5, 1, 1, 8, 0, 4, 20, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32 }
,
	{48, 18, 6, 12, 43, 6, 1, 4, 1, -86, 115, 5, 1, 2, 1, 0, 2, 2, 0, 0 }
,
	{48, 18, 6, 12, 43, 6, 1, 4, 1, -86, 115, 5, 1, 2, 2, 0, 2, 2, 0, 0 }
,
	{48, 18, 6, 12, 43, 6, 1, 4, 1, -86, 115, 5, 1, 2, 3, 0, 2, 2, 0, 0 }
,
	{48, 36, 6, 12, 43, 6, 1, 4, 1, -86, 115, 5, 1, 2, 4, 0, 4, 20, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32 }
,
	{48, 19, 6, 13, 43, 6, 1, 4, 1, -86, 115, 5, 1, 2, 5, 1, 0, 2, 2, 0, 0 }
,
	{48, 19, 6, 13, 43, 6, 1, 4, 1, -86, 115, 5, 1, 2, 5, 2, 0, 2, 2, 0, 0 }
,
	{48, 19, 6, 13, 43, 6, 1, 4, 1, -86, 115, 5, 1, 2, 5, 3, 0, 2, 2, 0, 0 }
,
	{48, 19, 6, 13, 43, 6, 1, 4, 1, -86, 115, 5, 1, 2, 5, 4, 0, 2, 2, 0, 0 }
,
	{48, 19, 6, 13, 43, 6, 1, 4, 1, -86, 115, 5, 1, 2, 5, 5, 0, 2, 2, 0, 0 }
,
	{48, 19, 6, 13, 43, 6, 1, 4, 1, -86, 115, 5, 1, 2, 5, 6, 0, 2, 2, 0, 0 }
,
	{48, 19, 6, 13, 43, 6, 1, 4, 1, -86, 115, 5, 1, 2, 5, 7, 0, 2, 2, 0, 0 }
,
	{48, 19, 6, 13, 43, 6, 1, 4, 1, -86, 115, 5, 1, 2, 5, 8, 0, 2, 2, 0, 0 }
,
	{48, 19, 6, 13, 43, 6, 1, 4, 1, -86, 115, 5, 1, 2, 5, 9, 0, 2, 2, 0, 0 }
,
	{48, 19, 6, 13, 43, 6, 1, 4, 1, -86, 115, 5, 1, 2, 6, 1, 1, 2, 2, 0, 0 }
,
	{48, 19, 6, 13, 43, 6, 1, 4, 1, -86, 115, 5, 1, 2, 6, 1, 2, 2, 2, 0, 0 }
,
	{48, 19, 6, 13, 43, 6, 1, 4, 1, -86, 115, 5, 1, 2, 6, 1, 3, 2, 2, 0, 0 }
,
	{48, 19, 6, 13, 43, 6, 1, 4, 1, -86, 115, 5, 1, 2, 6, 1, 4, 2, 2, 0, 0 }
,
	{48, 19, 6, 13, 43, 6, 1, 4, 1, -86, 115, 5, 1, 2, 6, 1, 5, 2, 2, 0, 0 }
,
	{48, 19, 6, 13, 43, 6, 1, 4, 1, -86, 115, 5, 1, 2, 6, 1, 6, 2, 2, 0, 0 }
,
	{48, 19, 6, 13, 43, 6, 1, 4, 1, -86, 115, 5, 1, 2, 6, 1, 7, 2, 2, 0, 0 }
,
	{48, 19, 6, 13, 43, 6, 1, 4, 1, -86, 115, 5, 1, 2, 6, 1, 8, 2, 2, 0, 0 }
,
	{48, 19, 6, 13, 43, 6, 1, 4, 1, -86, 115, 5, 1, 2, 6, 2, 1, 2, 2, 0, 0 }
,
	{48, 19, 6, 13, 43, 6, 1, 4, 1, -86, 115, 5, 1, 2, 6, 2, 2, 2, 2, 0, 0 }
,
	{48, 19, 6, 13, 43, 6, 1, 4, 1, -86, 115, 5, 1, 2, 6, 2, 3, 2, 2, 0, 0 }
,
	{48, 19, 6, 13, 43, 6, 1, 4, 1, -86, 115, 5, 1, 2, 6, 2, 4, 2, 2, 0, 0 }
,
	{48, 19, 6, 13, 43, 6, 1, 4, 1, -86, 115, 5, 1, 2, 6, 2, 5, 2, 2, 0, 0 }
,
	{48, 19, 6, 13, 43, 6, 1, 4, 1, -86, 115, 5, 1, 2, 6, 2, 6, 2, 2, 0, 0 }
,
	{48, 19, 6, 13, 43, 6, 1, 4, 1, -86, 115, 5, 1, 2, 6, 2, 7, 2, 2, 0, 0 }
,
	{48, 19, 6, 13, 43, 6, 1, 4, 1, -86, 115, 5, 1, 2, 6, 2, 8, 2, 2, 0, 0 }
,
	{48, 19, 6, 13, 43, 6, 1, 4, 1, -86, 115, 5, 1, 2, 6, 3, 1, 2, 2, 0, 0 }
,
	{48, 19, 6, 13, 43, 6, 1, 4, 1, -86, 115, 5, 1, 2, 6, 3, 2, 2, 2, 0, 0 }
,
	{48, 19, 6, 13, 43, 6, 1, 4, 1, -86, 115, 5, 1, 2, 6, 3, 3, 2, 2, 0, 0 }
,
	{48, 19, 6, 13, 43, 6, 1, 4, 1, -86, 115, 5, 1, 2, 6, 3, 4, 2, 2, 0, 0 }
,
	{48, 19, 6, 13, 43, 6, 1, 4, 1, -86, 115, 5, 1, 2, 6, 3, 5, 2, 2, 0, 0 }
,
	{48, 19, 6, 13, 43, 6, 1, 4, 1, -86, 115, 5, 1, 2, 6, 3, 6, 2, 2, 0, 0 }
,
	{48, 19, 6, 13, 43, 6, 1, 4, 1, -86, 115, 5, 1, 2, 6, 3, 7, 2, 2, 0, 0 }
,
	{48, 19, 6, 13, 43, 6, 1, 4, 1, -86, 115, 5, 1, 2, 6, 3, 8, 2, 2, 0, 0 }
,
	{48, 19, 6, 13, 43, 6, 1, 4, 1, -86, 115, 5, 1, 2, 6, 4, 1, 2, 2, 0, 0 }
,
	{48, 19, 6, 13, 43, 6, 1, 4, 1, -86, 115, 5, 1, 2, 6, 4, 2, 2, 2, 0, 0 }
,
	{48, 19, 6, 13, 43, 6, 1, 4, 1, -86, 115, 5, 1, 2, 6, 4, 3, 2, 2, 0, 0 }
,
	{48, 19, 6, 13, 43, 6, 1, 4, 1, -86, 115, 5, 1, 2, 6, 4, 4, 2, 2, 0, 0 }
,
	{48, 19, 6, 13, 43, 6, 1, 4, 1, -86, 115, 5, 1, 2, 6, 4, 5, 2, 2, 0, 0 }
,
	{48, 19, 6, 13, 43, 6, 1, 4, 1, -86, 115, 5, 1, 2, 6, 4, 6, 2, 2, 0, 0 }
,
	{48, 19, 6, 13, 43, 6, 1, 4, 1, -86, 115, 5, 1, 2, 6, 4, 7, 2, 2, 0, 0 }
,
	{48, 19, 6, 13, 43, 6, 1, 4, 1, -86, 115, 5, 1, 2, 6, 4, 8, 2, 2, 0, 0 }
,
	{48, 19, 6, 13, 43, 6, 1, 4, 1, -86, 115, 5, 1, 2, 6, 5, 1, 2, 2, 0, 0 }
,
	{48, 19, 6, 13, 43, 6, 1, 4, 1, -86, 115, 5, 1, 2, 6, 5, 2, 2, 2, 0, 0 }
,
	{48, 19, 6, 13, 43, 6, 1, 4, 1, -86, 115, 5, 1, 2, 6, 5, 3, 2, 2, 0, 0 }
,
	{48, 19, 6, 13, 43, 6, 1, 4, 1, -86, 115, 5, 1, 2, 6, 5, 4, 2, 2, 0, 0 }
,
	{48, 19, 6, 13, 43, 6, 1, 4, 1, -86, 115, 5, 1, 2, 6, 5, 5, 2, 2, 0, 0 }
,
	{48, 19, 6, 13, 43, 6, 1, 4, 1, -86, 115, 5, 1, 2, 6, 5, 6, 2, 2, 0, 0 }
,
	{48, 19, 6, 13, 43, 6, 1, 4, 1, -86, 115, 5, 1, 2, 6, 5, 7, 2, 2, 0, 0 }
,
	{48, 19, 6, 13, 43, 6, 1, 4, 1, -86, 115, 5, 1, 2, 6, 5, 8, 2, 2, 0, 0 }
,
	{48, 29, 6, 13, 43, 6, 1, 4, 1, -86, 115, 5, 1, 2, 6, 6, 1, 4, 12, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32 }
,
	{48, 29, 6, 13, 43, 6, 1, 4, 1, -86, 115, 5, 1, 2, 6, 6, 2, 4, 12, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32 }
,
	{48, 29, 6, 13, 43, 6, 1, 4, 1, -86, 115, 5, 1, 2, 6, 6, 3, 4, 12, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32 }
,
	{48, 29, 6, 13, 43, 6, 1, 4, 1, -86, 115, 5, 1, 2, 6, 6, 4, 4, 12, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32 }
,
	{48, 29, 6, 13, 43, 6, 1, 4, 1, -86, 115, 5, 1, 2, 6, 6, 5, 4, 12, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32 }
,
	{48, 29, 6, 13, 43, 6, 1, 4, 1, -86, 115, 5, 1, 2, 6, 6, 6, 4, 12, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32 }
,
	{48, 29, 6, 13, 43, 6, 1, 4, 1, -86, 115, 5, 1, 2, 6, 6, 7, 4, 12, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32 }
,
	{48, 29, 6, 13, 43, 6, 1, 4, 1, -86, 115, 5, 1, 2, 6, 6, 8, 4, 12, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32 }
,
	{48, 19, 6, 11, 43, 6, 1, 4, 1, -86, 115, 6, 1, 1, 0, 64, 4, 0, 0, 0, 0 }
,
	{48, 19, 6, 11, 43, 6, 1, 4, 1, -86, 115, 6, 1, 2, 0, 64, 4, 0, 0, 0, 0 }
,
	{48, 19, 6, 11, 43, 6, 1, 4, 1, -86, 115, 6, 1, 3, 0, 64, 4, 0, 0, 0, 0 }
,
	{48, 45, 6, 11, 43, 6, 1, 4, 1, -86, 115, 6, 1, 4, 0, 4, 30, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32 }
,
	{48, 18, 6, 11, 43, 6, 1, 4, 1, -86, 115, 6, 1, 5, 0, 2, 3, 0, 0, 0 }
,
	{48, 45, 6, 11, 43, 6, 1, 4, 1, -86, 115, 6, 1, 6, 0, 4, 30, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32 }
,
	{48, 45, 6, 11, 43, 6, 1, 4, 1, -86, 115, 6, 1, 7, 0, 4, 30, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32 }
,
	{48, 45, 6, 11, 43, 6, 1, 4, 1, -86, 115, 6, 1, 8, 0, 4, 30, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32 }
,
	{48, 17, 6, 11, 43, 6, 1, 4, 1, -86, 115, 6, 1, 9, 0, 2, 2, 0, 0 }
,
	{48, 17, 6, 11, 43, 6, 1, 4, 1, -86, 115, 6, 2, 1, 0, 2, 2, 0, 0 }
,
	{48, 17, 6, 11, 43, 6, 1, 4, 1, -86, 115, 6, 2, 2, 0, 2, 2, 0, 0 }
,
	{48, 17, 6, 11, 43, 6, 1, 4, 1, -86, 115, 6, 2, 3, 0, 2, 2, 0, 0 }
,
	{48, 17, 6, 11, 43, 6, 1, 4, 1, -86, 115, 6, 2, 4, 0, 2, 2, 0, 0 }
,
	{48, 17, 6, 11, 43, 6, 1, 4, 1, -86, 115, 6, 2, 5, 0, 2, 2, 0, 1 }
,
	{48, 17, 6, 11, 43, 6, 1, 4, 1, -86, 115, 6, 2, 6, 0, 2, 2, 0, 0 }
,
	{48, 17, 6, 11, 43, 6, 1, 4, 1, -86, 115, 6, 2, 7, 0, 2, 2, 0, 0 }
,
	{48, 17, 6, 11, 43, 6, 1, 4, 1, -86, 115, 6, 2, 8, 0, 2, 2, 0, 0 }
,
	{48, 45, 6, 11, 43, 6, 1, 4, 1, -86, 115, 6, 3, 1, 0, 4, 30, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32 }
,
	{48, 45, 6, 11, 43, 6, 1, 4, 1, -86, 115, 6, 3, 2, 0, 4, 30, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32 }
,
	{48, 45, 6, 11, 43, 6, 1, 4, 1, -86, 115, 6, 3, 3, 0, 4, 30, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32 }
,
	{48, 45, 6, 11, 43, 6, 1, 4, 1, -86, 115, 6, 3, 4, 0, 4, 30, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32 }
,
	{48, 45, 6, 11, 43, 6, 1, 4, 1, -86, 115, 6, 3, 5, 0, 4, 30, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32 }
,
	{48, 45, 6, 11, 43, 6, 1, 4, 1, -86, 115, 6, 3, 6, 0, 4, 30, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32 }
,
	{48, 45, 6, 11, 43, 6, 1, 4, 1, -86, 115, 6, 3, 7, 0, 4, 30, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32 }
,
	{48, 45, 6, 11, 43, 6, 1, 4, 1, -86, 115, 6, 4, 1, 0, 4, 30, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32 }
,
	{48, 45, 6, 11, 43, 6, 1, 4, 1, -86, 115, 6, 4, 2, 0, 4, 30, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32 }
,
	{48, 45, 6, 11, 43, 6, 1, 4, 1, -86, 115, 6, 4, 3, 0, 4, 30, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32 }
,
	{48, 45, 6, 11, 43, 6, 1, 4, 1, -86, 115, 6, 4, 4, 0, 4, 30, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32 }
,
	{48, 45, 6, 11, 43, 6, 1, 4, 1, -86, 115, 6, 4, 5, 0, 4, 30, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32 }
,
	{48, 45, 6, 11, 43, 6, 1, 4, 1, -86, 115, 6, 4, 6, 0, 4, 30, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32 }
,
	{48, 45, 6, 11, 43, 6, 1, 4, 1, -86, 115, 6, 4, 7, 0, 4, 30, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32 }
,
	{48, 45, 6, 11, 43, 6, 1, 4, 1, -86, 115, 6, 5, 1, 0, 4, 30, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }
,
	{48, 45, 6, 11, 43, 6, 1, 4, 1, -86, 115, 6, 5, 2, 0, 4, 30, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }
,
	{48, 45, 6, 11, 43, 6, 1, 4, 1, -86, 115, 6, 5, 3, 0, 4, 30, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }
,
	{48, 27, 6, 11, 43, 6, 1, 4, 1, -86, 115, 6, 6, 1, 0, 4, 12, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }
,
	{48, 27, 6, 11, 43, 6, 1, 4, 1, -86, 115, 6, 6, 2, 0, 4, 12, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }
,
	{48, 27, 6, 11, 43, 6, 1, 4, 1, -86, 115, 6, 6, 3, 0, 4, 12, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }
,
	{48, 27, 6, 11, 43, 6, 1, 4, 1, -86, 115, 6, 6, 4, 0, 4, 12, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }
,
	{48, 45, 6, 11, 43, 6, 1, 4, 1, -86, 115, 6, 6, 5, 0, 4, 30, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32 }
,
	{48, 45, 6, 11, 43, 6, 1, 4, 1, -86, 115, 6, 7, 1, 0, 4, 30, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32 }
,
	{48, 45, 6, 11, 43, 6, 1, 4, 1, -86, 115, 6, 7, 2, 0, 4, 30, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32 }
,
	{48, 45, 6, 11, 43, 6, 1, 4, 1, -86, 115, 6, 7, 3, 0, 4, 30, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32 }
,
	{48, 45, 6, 11, 43, 6, 1, 4, 1, -86, 115, 6, 7, 4, 0, 4, 30, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32 }
,
	{48, 45, 6, 11, 43, 6, 1, 4, 1, -86, 115, 6, 7, 5, 0, 4, 30, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32 }
,
	{48, 45, 6, 11, 43, 6, 1, 4, 1, -86, 115, 6, 7, 6, 0, 4, 30, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32 }
,
	{48, 45, 6, 11, 43, 6, 1, 4, 1, -86, 115, 6, 7, 7, 0, 4, 30, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32 }
,
	{48, 17, 6, 11, 43, 6, 1, 4, 1, -86, 115, 6, 7, 8, 0, 2, 2, 0, 0 }
,
	{48, 17, 6, 11, 43, 6, 1, 4, 1, -86, 115, 6, 7, 9, 0, 2, 2, 0, 0 }
,
	{48, 17, 6, 11, 43, 6, 1, 4, 1, -86, 115, 6, 7, 10, 0, 2, 2, 0, 0 }
,
	{48, 17, 6, 11, 43, 6, 1, 4, 1, -86, 115, 6, 7, 11, 0, 2, 2, 0, 0 }
,
	{48, 17, 6, 11, 43, 6, 1, 4, 1, -86, 115, 6, 8, 1, 0, 2, 2, 0, 0 }
,
	{48, 20, 6, 11, 43, 6, 1, 4, 1, -86, 115, 6, 9, 1, 0, 67, 5, 0, 0, 0, 0, 0 }
,
	{48, 17, 6, 11, 43, 6, 1, 4, 1, -86, 115, 6, 9, 2, 0, 2, 2, 0, 0 }
	};
	/**
	 * Request buffer from the latest decodeFast. buildOID, setResponse and setMib2MIB read the
	 * request through this field rather than a parameter, so it must be set before any of them
	 * runs.
	 */
	static byte[] data;
	/**
	 * setResponse and setMib2MIB size their echoed reply with this, so an accepted Set sends back
	 * exactly the request's bytes.
	 */
	static int dataLength;



	/**
	 * The single reply packet returned for every Get and GetNext. Its 1024-byte buffer is rebuilt
	 * on each call, so a caller must send it before the next decodeFast. buildFromOIDDB refuses
	 * any row that would pass the buffer's end.
	 */
	static DatagramPacket datar = new DatagramPacket(new byte[1024], 1024);

	/**
	 * Returns the reply, or null when the community does not match or a Set is refused; an
	 * accepted Set returns a new packet over the request buffer instead of datar. The reply keeps
	 * the request's version, community and request-id. It writes the message, PDU and varbind-list
	 * lengths in the fixed 0x82 two-byte form, so reply bytes sit 2 - gain1, then a further 2 -
	 * gain2, later than in the request.
	 */
	public static DatagramPacket decodeFast(DatagramPacket datap, VirtualUps vu, SnmpServer serv) {
		data = datap.getData();
		dataLength = datap.getLength();
System.out.println("SNMP: decodeFast");
		int p = 0;
		int gain1 = 0;
// Long-form length of the message sequence
		if (data[1] == (byte) 0x81) {
			gain1++;
		} else if (data[1] == (byte) 0x82) {
			gain1 += 2;
		}
		// gain1 counts the extra bytes of a long-form message length: 0x81 adds one and 0x82 two.
		// The one-byte version integer then starts at 2 + gain1, and the community length byte
		// sits at 6 + gain1.
		p += gain1;
		// With gain1 of 0 and a six-byte community, data[6] is 6 and p becomes 13, the PDU tag
		// right after community bytes 7 to 12; with 0x81 the same community puts the tag at 14.
		p = data[p + 6] + 7 + p;
		// Position of the PDU tag in the request; every later offset into datarr is derived from
		// it.
		final int ptype = p;
System.out.println("SNMP: Header ok!");

		boolean getNext = false;
// Looking at packet type
		switch (data[p]) {
			// GetRequest: needs the get community and is answered from the table.
			case (byte) 0xa0:
				if (!ArrayUtils.arrayComp(data, 7 + gain1, getCommunity, 0, getCommunity.length)) {
					return null;
				}
				break;
			// GetNextRequest: buildOID moves one row past an exact match.
			case (byte) 0xa1:
				getNext = true;
				if (!ArrayUtils.arrayComp(data, 7 + gain1, getCommunity, 0, getCommunity.length)) {
					return null;
				}
				break;
			// SetRequest: needs the set community and is handled entirely by setResponse, which
			// works on the request buffer and leaves datar alone.
			case (byte) 0xa3:
				System.out.println("SET");
				if (!ArrayUtils.arrayComp(data, 7 + gain1, setCommunity, 0, setCommunity.length)) {
					return null;
				}
				return setResponse(p);
			// Any other PDU type is still answered like a GetRequest once the get community
			// matches.
			default:
				System.out.println("error type");
				if (!ArrayUtils.arrayComp(data, 7 + gain1, getCommunity, 0, getCommunity.length)) {
					return null;
				}
				break;
		}
System.out.println("SNMP: Accepted community!");
// Looking at Varbind list
		data[p] = (byte) 0xa2;
		// The PDU tag has just been rewritten to 0xa2, GetResponse, in the request buffer, and the
		// header copy below carries that byte into the reply. gain2 counts the extra bytes of a
		// long-form PDU length.
		int gain2 = 0;
		if (data[p + 1] == (byte) 0x81) {
			gain2 = 1;
		} else if (data[p + 1] == (byte) 0x82) {
			gain2 = 2;
		} else {
			gain2 = 0;
		}
System.out.println("No pain, no gain! " +  gain2);
		// Steps over the PDU header to the varbind list. Tag and length take 2 + gain2 bytes, the
		// request-id takes 2 plus its length, and error-status and error-index take 3 each,
		// assuming one-byte values. A four-byte request-id with a short-form PDU length gives p +
		// 14.
		p = p + data[p + 3 + gain2] + 10 + gain2;
		// Only logged; processing goes on with whatever byte is found.
		if (data[p] != 0x30) {
			System.out.println("errvb1");
		}
		final int plength = p;
		int gain3 = 0;
		if (data[p + 1] == (byte) 0x81) {
			gain3 = 1;
		} else if (data[p + 1] == (byte) 0x82) {
			gain3 = 2;
		} else {
			gain3 = 0;
		}
System.out.println("SNMP: So far, so good!");
		// Content length of the varbind list, taken from one byte in short form, from the next
		// byte after 0x81, or from the next two after 0x82. For example, 0x82 0x01 0x2C gives 300.
		// The loop below spends this length varbind by varbind.
		int lentot = data[plength + 1];
		if (gain3 == 1) {
			lentot = data[plength + 2] & 255;
		} else if (gain3 == 2) {
			lentot = data[plength + 2] * 256 + (data[plength + 3] & 255);
		}

		// Points at the first OID's length byte. The list's tag and length take 2 + gain3 bytes,
		// followed by the varbind's 0x30, its one-byte length and 0x06. This assumes short-form
		// varbind lengths, which the loop also checks.
		short poidreq = (short) (plength + 5 + gain3);
		// Reply position of the first varbind. The request's varbind-list tag lands at plength + 4
		// - gain1 - gain2, and four more bytes leave room for 0x30, 0x82 and two length bytes.
		poidresp = (byte) (plength + 8 - gain1 - gain2);
		// Low byte of the reply's varbind-list length, which buildFromOIDDB raises as rows are
		// added.
		pplength = poidresp - 1;
		// Alias of datar's buffer, so every write below goes straight into the packet that is
		// returned.
		datarr = datar.getData();

		if (data[1] == (byte) 0x81) {
			gain1 = 1;
		} else if (data[1] == (byte) 0x82) {
			gain1 = 2;
		} else {
			gain1 = 0;
		}
		// Copies the request from its version tag onward so that the tag lands at datarr[4],
		// behind the reply's four-byte message header. With gain1 of 1, the request's length byte
		// falls on datarr[3] and is overwritten below.
		ArrayUtils.arraycopy(data, 2, datarr, 4 - gain1, ptype);
		// Copies from the PDU tag onward so the request-id tag lands three bytes after the reply's
		// PDU tag and the varbind-list tag lands at pplength - 3. The bytes this leaves under the
		// new length fields are overwritten next.
		ArrayUtils.arraycopy(data, ptype, datarr, ptype + 4 - gain1 - gain2,
				pplength - ptype);
		// The outer length counts datarr[4] through pplength, which is pplength - 3 bytes; the
		// varbinds are added later by buildFromOIDDB.
		datarr[0] = 0x30;
		datarr[1] = (byte) 0x82;
		datarr[2] = 0;
		datarr[3] = (byte) (pplength - 3);
		// PDU length in 0x82 form, counting from ptype + 6 - gain1 through pplength.
		datarr[ptype + 3 - gain1] = (byte) 0x82;
		datarr[ptype + 4 - gain1] = 0;
		datarr[ptype + 5 - gain1] = (byte) (pplength - ptype - 5 + gain1);
		// The varbind list starts empty; buildFromOIDDB adds each row's size to these three low
		// bytes, carrying into the high byte.
		datarr[pplength - 2] = (byte) 0x82;
		datarr[pplength - 1] = 0;
		datarr[pplength] = 0;

		// One pass per request varbind. buildOID appends at most one row and returns its length,
		// or 0 when nothing matched. poidreq then moves by the varbind's full size, its length
		// byte plus 2.
		while (lentot > 0) {
			System.out.println("slentot " + lentot + " poidresp " + poidresp + " poidreq " + poidreq);
			int vbLength = data[poidreq - 2];
			// Stops on a long-form varbind length, which reads as negative here, or when the
			// varbind would run past the datagram's length.
			if (vbLength < 0 || poidreq - 1 + vbLength > datap.getLength()) {
				break;
			}
			// ptype + 5 - gain1 is the reply's PDU length low byte, which is what buildOID's ptype
			// parameter means.
			poidresp += buildOID(poidreq, ptype + 5 - gain1, getNext, vu, serv);
			// A varbind whose length byte is 14 takes 16 bytes with its tag and length, so lentot
			// drops by 16 and poidreq moves 16 to the next OID length byte.
			lentot -= data[poidreq - 2] + 2;
			poidreq += data[poidreq - 2] + 2;
		System.out.println("elentot " + lentot + " poidresp " + poidresp + " poidreq " + poidreq);
		}
		if (poidresp == pplength + 1) { // no variable found (or none after the last row): noSuchName, index 1
			// q starts at the reply's request-id tag and skips over it to the error-status tag. q
			// + 2 is then the error-status value and q + 5 the error-index value, both one-byte
			// integers copied from the request.
			int q = ptype + 6 - gain1;
			q += 2 + datarr[q + 1];
			datarr[q + 2] = 2;
			datarr[q + 5] = 1;
		}
		// The packet ends right after the last appended row, although the buffer keeps all 1024
		// bytes.
		datar.setLength(poidresp);

		return datar;
	}

	/**
	 * Next free position in datarr; decodeFast resets it for each request and adds each appended
	 * row's length.
	 */
	static short poidresp = 0;

	/**
	 * Set from datar in every decodeFast and written by buildFromOIDDB.
	 */
	static byte[] datarr;

	/**
	 * Finds the row for the request OID whose length byte is at poidreq, fills that row's value
	 * from live data and appends it through buildFromOIDDB. Returns the number of bytes appended,
	 * or 0 when no row applies. The first four OID bytes are never compared; when the fourth is
	 * 0x04 the search starts at row 116, the first row with that byte.
	 */
	private static int buildOID(short poidreq, int ptype, boolean getNext, VirtualUps vu, SnmpServer serv) {
		// Number of OID bytes left to compare after the four skipped ones.
		byte matchLength = (byte) (data[poidreq] - 4);
		short point = 0;

		// Request position of the fifth OID byte, where comparison starts.
		short offset = (short) (poidreq + 5);
		// Maps a request position z to the same OID byte in a row. Request OID byte k is at
		// poidreq + 1 + k and a row's is at 4 + k, so the difference is 3 - poidreq; for z =
		// offset this gives row index 8.
		short offsetR = (short) (3 - poidreq);
		short z = offset;

        if (data[poidreq + 4] == (byte) 0x04) { // start the search at entry 116
            point = 116;
        }
		// A matching byte moves z on, while a mismatch moves to the next row without moving z
		// back, so bytes already matched are not checked again. This relies on rows that share a
		// leading part sitting together in OID order. Running out of rows means no match.
		while (z - offset < matchLength) {
			if (point >= OIDDB.length) {
				return 0;
			}
			// The length check keeps a longer request OID from reading past a shorter row; that
			// row then counts as a mismatch.
			if (z + offsetR < OIDDB[point].length && data[z] == OIDDB[point][z + offsetR]) {
				z++;
			} else {
				point++;
			}
		}
		if (point >= OIDDB.length) {
			return 0;
		}
		int val = 0;
		// A row whose OID length equals the request's is an exact match, so GetNext answers with
		// the following row. A shorter request OID that matched only the row's leading bytes is
		// answered with that row itself. For example, GetNext on row 110's OID returns row 111.
		if (getNext && OIDDB[point][3] == data[poidreq]) {
			point++;
		}
		// GetNext on the last row returns 0, which leaves the varbind out of the reply.
		if (point >= OIDDB.length) {
			return 0;
		}
		long value;
		byte[] b;
		// Each case writes live values into the matched row's value bytes and appends it. Rows
		// with a 10-byte OID hold a two-byte integer at [16] and [17], 12-byte OIDs at [18] and
		// [19], and 13-byte OIDs at [19] and [20]. Values for 11-byte OIDs start at [17].
		switch (point) {
// UPS-MIB identification
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
			// Identification rows go out as stored; row 5 can be changed by a SetRequest.
			return buildFromOIDDB(ptype, point);

// UPS-MIB battery group
		case 6: // battery status
			// Ends as 3 whenever BATTERYESTTIME is below 3, including 0. Otherwise it is 4 when
			// BATTERYLOW is set and 2 when it is not. For example, an estimate of 10 with
			// BATTERYLOW clear gives 2.
			if (vu.BATTERYESTTIME == 0) {
				OIDDB[6][17] = 1;
			}
			if (3 > vu.BATTERYESTTIME) {
				OIDDB[6][17] = 3;
			} else if (vu.BATTERYLOW) {
				OIDDB[6][17] = 4;
			} else {
				OIDDB[6][17] = 2;
			}
			return buildFromOIDDB(ptype, 6);
		case 7: // seconds on battery
			// The high byte is cleared first so that an off-battery 0 does not keep an earlier
			// high byte.
			OIDDB[7][16] = 0;

			if (!vu.BATTERYWORK) {
			OIDDB[7][17] = 0;
			} else {
			// Seconds since serv.timestampBattery, sent as two bytes: 300 seconds gives 0x01 and
			// 0x2C. Only the low 16 bits survive the casts.
			long sec = (new Date().getTime() - serv.timestampBattery) / 1000;
			OIDDB[7][16] = (byte) (sec >> 8);
			OIDDB[7][17] = (byte) (sec & 0xff);
			}
			return buildFromOIDDB(ptype, 7);

		case 8: // estimated minutes remaining
			// Units whose UPSSWVERSION bytes 4 and 5 read "08" or "16" send 0 here instead of the
			// estimate; rows 9, 48 and 53 to 55 use the same test.
			if (vu.UPSSWVERSION.length > 4 && vu.UPSSWVERSION[4] == (byte) '0' && vu.UPSSWVERSION[5] == (byte) '8'
						|| vu.UPSSWVERSION[4] == (byte) '1' && vu.UPSSWVERSION[5] == (byte) '6') {
				OIDDB[8][16] = 0; OIDDB[8][17] = 0;
			} else {
				// BATTERYESTTIME as a big-endian two-byte integer, so 300 gives 0x01 and 0x2C.
				OIDDB[8][16] = (byte) (vu.BATTERYESTTIME >> 8);
				OIDDB[8][17] = (byte) (vu.BATTERYESTTIME & 0xff);
			}
			return buildFromOIDDB(ptype, 8);
		case 9: // estimated charge remaining
			OIDDB[9][16] = 0;
			if (vu.UPSSWVERSION.length > 4 && vu.UPSSWVERSION[4] == (byte) '0' && vu.UPSSWVERSION[5] == (byte) '8'
						|| vu.UPSSWVERSION[4] == (byte) '1' && vu.UPSSWVERSION[5] == (byte) '6') {
				OIDDB[9][17] = 0;
			} else {
				// Only the low byte of BATTERYESTCHARG is sent; [16] was zeroed above.
				OIDDB[9][17] = (byte) vu.BATTERYESTCHARG;
			}
			return buildFromOIDDB(ptype, 9);
		case 10: // BatteryVoltage
			OIDDB[10][16] = (byte) (vu.BATTERYVOLTAGE >> 8);
			OIDDB[10][17] = (byte) (vu.BATTERYVOLTAGE & 0xff);
			return buildFromOIDDB(ptype, 10);
		case 11: // BatteryCurrent
			// BATTERYCURRENT times 10, low byte only; [16] keeps the table's 0.
			OIDDB[11][17] = (byte) (vu.BATTERYCURRENT * 10);
			return buildFromOIDDB(ptype, 11);
		case 12: // SystemTemperature
			OIDDB[12][17] = (byte) vu.SYSTEMTEMP;
			return buildFromOIDDB(ptype, 12);
		case 13: // BadInputVoltages
			// Only the low byte of serv.inputlinebads is set.
			OIDDB[13][17] = (byte) serv.inputlinebads;
			return buildFromOIDDB(ptype, 13);

		case 14: // input num lines
			// IOCONFIGURATION '1' or '2' reports one input line; anything else reports three.
			if (vu.IOCONFIGURATION == (byte) '1'
					|| vu.IOCONFIGURATION == (byte) '2') {
				OIDDB[14][17] = 1;
			} else {
				OIDDB[14][17] = 3;
			}
			return buildFromOIDDB(ptype, 14);
		case 15: // input line index
			// The three line-index rows carry the fixed values 1, 2 and 3.
			val = 1;
			OIDDB[point][18] = (byte) (val >> 8);
			OIDDB[point][19] = (byte) (val & 0xff);
			return buildFromOIDDB(ptype, point);
		case 16: // input line index
			val = 2;
			OIDDB[point][18] = (byte) (val >> 8);
			OIDDB[point][19] = (byte) (val & 0xff);
			return buildFromOIDDB(ptype, point);
		case 17: // input line index
			val = 3;
			OIDDB[point][18] = (byte) (val >> 8);
			OIDDB[point][19] = (byte) (val & 0xff);
			return buildFromOIDDB(ptype, point);
		case 18: // InputFrequency
			// INPUTFREQUENCY is truncated to an int before being split into two bytes.
			val = (int) vu.INPUTFREQUENCY;
			OIDDB[point][18] = (byte) (val >> 8);
			OIDDB[point][19] = (byte) (val & 0xff);
			return buildFromOIDDB(ptype, point);
		case 19: // InputFrequency
		case 20: // InputFrequency
			// The other two input frequency rows repeat INPUTFREQUENCY for three-line input and
			// send 0 when IOCONFIGURATION is '1' or '2'.
			if (vu.IOCONFIGURATION == (byte) '1'
					|| vu.IOCONFIGURATION == (byte) '2') {
				val = 0;
			} else {
				val = (int) vu.INPUTFREQUENCY;
			}
			OIDDB[point][18] = (byte) (val >> 8);
			OIDDB[point][19] = (byte) (val & 0xff);
			return buildFromOIDDB(ptype, point);
		case 21: // InputVoltage
			val = vu.INPUTVOLTAGE;
			OIDDB[point][18] = (byte) (val >> 8);
			OIDDB[point][19] = (byte) (val & 0xff);
			return buildFromOIDDB(ptype, point);
		case 22: // InputVoltage
			val = vu.INPUTVOLTAGE2;
			OIDDB[point][18] = (byte) (val >> 8);
			OIDDB[point][19] = (byte) (val & 0xff);
			return buildFromOIDDB(ptype, point);
		case 23: // InputVoltage
			val = vu.INPUTVOLTAGE3;
			OIDDB[point][18] = (byte) (val >> 8);
			OIDDB[point][19] = (byte) (val & 0xff);
			return buildFromOIDDB(ptype, point);
		case 24: // InputCurrent
		case 25: // InputCurrent
		case 26: // InputCurrent
			// All three input-line current rows send the same INPUTCURRENT.
			val = vu.INPUTCURRENT;
			OIDDB[point][18] = (byte) (val >> 8);
			OIDDB[point][19] = (byte) (val & 0xff);
			return buildFromOIDDB(ptype, point);
		// val is still 0 here, so the input watts rows always send 0; the output and bypass watts
		// rows below behave the same way.
		case 27: // InputWatts
		case 28: // InputWatts
		case 29: // InputWatts
			OIDDB[point][18] = (byte) (val >> 8);
			OIDDB[point][19] = (byte) (val & 0xff);
			return buildFromOIDDB(ptype, point);

		case 30: // output source
			// Later tests override earlier ones, which sets the priority: buck 7, boost 6, battery
			// 5, bypass 4, no output 2, otherwise 3. For example, running on battery with BUCKACT
			// set gives 7.
			byte stat = 3;

			if (!vu.OUTPUTPOWERED) {
				stat = 2;	//nooutput
			}
			if (vu.ONBYPASS) {
				stat = 4;
			}
			if (vu.BATTERYWORK) {
				stat = 5;
			}
			if (vu.BOOSTACT) {
				stat = 6;
			}
			if (vu.BUCKACT) {
				stat = 7;
			}
			OIDDB[30][17] = stat;
			return buildFromOIDDB(ptype, 30);
		case 31: // OutputFrequency
			// OUTPUTFREQUENCY is cast to int before shifting.
			OIDDB[31][16] = (byte) ((int)vu.OUTPUTFREQUENCY >> 8);
			OIDDB[31][17] = (byte) ((int)vu.OUTPUTFREQUENCY & 0xff);
			return buildFromOIDDB(ptype, 31);
		case 32: // output num lines
			// Output counts as a single line for '1' or '3', unlike the input and bypass rows,
			// which use '1' or '2'.
			if (vu.IOCONFIGURATION == (byte) '1'
					|| vu.IOCONFIGURATION == (byte) '3') {
				OIDDB[32][17] = 1;
			} else {
				OIDDB[32][17] = 3;
			}
			return buildFromOIDDB(ptype, 32);
		case 33: // output line index
			val = 1;
			OIDDB[point][18] = (byte) (val >> 8);
			OIDDB[point][19] = (byte) (val & 0xff);
			return buildFromOIDDB(ptype, point);
		case 34: // output line index
			val = 2;
			OIDDB[point][18] = (byte) (val >> 8);
			OIDDB[point][19] = (byte) (val & 0xff);
			return buildFromOIDDB(ptype, point);
		case 35: // output line index
			val = 3;
			OIDDB[point][18] = (byte) (val >> 8);
			OIDDB[point][19] = (byte) (val & 0xff);
			return buildFromOIDDB(ptype, point);
		case 36: // OutputVoltage
			val = vu.OUTPUTVOLTAGE;
			OIDDB[point][18] = (byte) (val >> 8);
			OIDDB[point][19] = (byte) (val & 0xff);
			return buildFromOIDDB(ptype, point);
		case 37: // OutputVoltage
			val = vu.OUTPUTVOLTAGE2;
			OIDDB[point][18] = (byte) (val >> 8);
			OIDDB[point][19] = (byte) (val & 0xff);
			return buildFromOIDDB(ptype, point);
		case 38: // OutputVoltage
			val = vu.OUTPUTVOLTAGE3;
			OIDDB[point][18] = (byte) (val >> 8);
			OIDDB[point][19] = (byte) (val & 0xff);
			return buildFromOIDDB(ptype, point);
			// all output lines report the same current
		case 39:
		case 40:
		case 41: // OutputCurrent
			val = vu.OUTPUTCURRENT;
			OIDDB[point][18] = (byte) (val >> 8);
			OIDDB[point][19] = (byte) (val & 0xff);
			return buildFromOIDDB(ptype, point);
		case 42: // OutputWatts
		case 43: // OutputWatts
		case 44: // OutputWatts
			OIDDB[point][18] = (byte) (val >> 8);
			OIDDB[point][19] = (byte) (val & 0xff);
			return buildFromOIDDB(ptype, point);
		case 45: // OutputLoad
			val = vu.OUTPUTLOAD;
			OIDDB[point][18] = (byte) (val >> 8);
			OIDDB[point][19] = (byte) (val & 0xff);
			return buildFromOIDDB(ptype, point);
		case 46: // OutputLoad
			val = vu.OUTPUTLOAD2;
			OIDDB[point][18] = (byte) (val >> 8);
			OIDDB[point][19] = (byte) (val & 0xff);
			return buildFromOIDDB(ptype, point);
		case 47: // OutputLoad
			val = vu.OUTPUTLOAD3;
			OIDDB[point][18] = (byte) (val >> 8);
			OIDDB[point][19] = (byte) (val & 0xff);
			return buildFromOIDDB(ptype, point);


		// BypassTable
		case 48: // BypassFrequency
			int c = (int) vu.BYPASSFREQUENCY;
			// Same UPSSWVERSION test as rows 8 and 9; it sends 0 instead of BYPASSFREQUENCY.
			if (vu.UPSSWVERSION.length > 4 && vu.UPSSWVERSION[4] == (byte) '0' && vu.UPSSWVERSION[5] == (byte) '8'
						|| vu.UPSSWVERSION[4] == (byte) '1' && vu.UPSSWVERSION[5] == (byte) '6') {
				c = 0;
			}
			OIDDB[48][16] = (byte) (c >> 8);
			OIDDB[48][17] = (byte) (c & 0xff);
			return buildFromOIDDB(ptype, 48);
		case 49: // bypass num lines
			if (vu.IOCONFIGURATION == (byte) '1'
					|| vu.IOCONFIGURATION == (byte) '2') {
				OIDDB[49][17] = 1;
			} else {
				OIDDB[49][17] = 3;
			}
			return buildFromOIDDB(ptype, 49);
		case 50: // bypass line index
			val = 1;
			OIDDB[point][18] = (byte) (val >> 8);
			OIDDB[point][19] = (byte) (val & 0xff);
			return buildFromOIDDB(ptype, point);
		case 51: // bypass line index
			val = 2;
			OIDDB[point][18] = (byte) (val >> 8);
			OIDDB[point][19] = (byte) (val & 0xff);
			return buildFromOIDDB(ptype, point);
		case 52: // bypass line index
			val = 3;
			OIDDB[point][18] = (byte) (val >> 8);
			OIDDB[point][19] = (byte) (val & 0xff);
			return buildFromOIDDB(ptype, point);
		case 53: // BypassVoltage
			val = vu.BYPASSVOLTAGE;
			if (vu.UPSSWVERSION.length > 4 && vu.UPSSWVERSION[4] == (byte) '0' && vu.UPSSWVERSION[5] == (byte) '8'
						|| vu.UPSSWVERSION[4] == (byte) '1' && vu.UPSSWVERSION[5] == (byte) '6') {
				val = 0;
			}
			OIDDB[point][18] = (byte) (val >> 8);
			OIDDB[point][19] = (byte) (val & 0xff);
			return buildFromOIDDB(ptype, point);
		case 54: // BypassVoltage
			val = vu.BYPASSVOLTAGE2;
			if (vu.UPSSWVERSION.length > 4 && vu.UPSSWVERSION[4] == (byte) '0' && vu.UPSSWVERSION[5] == (byte) '8'
						|| vu.UPSSWVERSION[4] == (byte) '1' && vu.UPSSWVERSION[5] == (byte) '6') {
				val = 0;
			}
			OIDDB[point][18] = (byte) (val >> 8);
			OIDDB[point][19] = (byte) (val & 0xff);
			return buildFromOIDDB(ptype, point);
		case 55: // BypassVoltage
			val = vu.BYPASSVOLTAGE3;
			if (vu.UPSSWVERSION.length > 4 && vu.UPSSWVERSION[4] == (byte) '0' && vu.UPSSWVERSION[5] == (byte) '8'
						|| vu.UPSSWVERSION[4] == (byte) '1' && vu.UPSSWVERSION[5] == (byte) '6') {
				val = 0;
			}
			OIDDB[point][18] = (byte) (val >> 8);
			OIDDB[point][19] = (byte) (val & 0xff);
			return buildFromOIDDB(ptype, point);
		case 56: // BypassCurrent
		case 57: // BypassCurrent
		case 58: // BypassCurrent
			// The bypass current rows send INPUTCURRENT.
			val = vu.INPUTCURRENT;
			OIDDB[point][18] = (byte) (val >> 8);
			OIDDB[point][19] = (byte) (val & 0xff);
			return buildFromOIDDB(ptype, point);
		case 59: // BypassWatts
		case 60: // BypassWatts
		case 61: // BypassWatts
			OIDDB[point][18] = (byte) (val >> 8);
			OIDDB[point][19] = (byte) (val & 0xff);
			return buildFromOIDDB(ptype, point);
		case 62: // alarms present
			// Only the low byte of the alarm count is set.
			OIDDB[62][17] = serv.getNumAlarms();
			return buildFromOIDDB(ptype, point);

		// alarmEntry
		case 63: // alarmId
		// The alarm id rows send the fixed ids 1 to 10 stored in the table.
		case 64: // alarmId
		case 65: // alarmId
		case 66: // alarmId
		case 67: // alarmId
		case 68: // alarmId
		case 69: // alarmId
		case 70: // alarmId
		case 71: // alarmId
		case 72: // alarmId
			return buildFromOIDDB(ptype, point);

		case 73: // alarmDescr
		case 74: // alarmDescr
		case 75: // alarmDescr
		case 76: // alarmDescr
		case 77: // alarmDescr
		case 78: // alarmDescr
		case 79: // alarmDescr
		case 80: // alarmDescr
		case 81: // alarmDescr
		case 82: // alarmDescr
			// Descriptions are fetched by alarm number 1 to 10 (row minus 72) and copied over the
			// value bytes from [18]; the row's declared value length stays 10.
			byte[] al = serv.getupsAlarmDescr(point - 72);
			ArrayUtils.arraycopy(al, 0, OIDDB[point], 18, al.length);
			return buildFromOIDDB(ptype, point);
		// The alarm time rows send the table's stored values; nothing here updates them.
		case 83: // alarmTime
		case 84: // alarmTime
		case 85: // alarmTime
		case 86: // alarmTime
		case 87: // alarmTime
		case 88: // alarmTime
		case 89: // alarmTime
		case 90: // alarmTime
		case 91: // alarmTime
		case 92: // alarmTime
			return buildFromOIDDB(ptype, point);

		// Rows 102 and 103 leave through break, so the shared code after the switch writes val
		// into [16] and [17].
		case 102: // ups::nominalPowerVA
			val = vu.NOMINALPOWERVA;
			break;
		case 103: // ups::nominalPowerW
			val = vu.NOMINALPOWERW;
			break;

		case 108: // sysDescr
			return buildFromOIDDB(ptype, point);
		case 109: // sysObjectID
			return buildFromOIDDB(ptype, point);

// SYSTEM MIB
		case 110: // SysUpTime
			// Uptime in hundredths of a second, written as a five-byte TimeTicks value at [14] to
			// [18], most significant byte first. For example, 1,000,000 ms gives 100,000, which is
			// bytes 0, 0, 0x01, 0x86 and 0xA0.
			value = (TINIOS.uptimeMillis()) / 10l;
			OIDDB[point][14] = (byte) (0xffl & (value >>> 32));
			OIDDB[point][15] = (byte) (0xffl & (value >>> 24));
			OIDDB[point][16] = (byte) (0xffl & (value >>> 16));
			OIDDB[point][17] = (byte) (0xffl & (value >>> 8));
			OIDDB[point][18] = (byte) (0xffl & value);
			return buildFromOIDDB(ptype, point);

		case 111: // sysContact
		case 112: // sysName
		case 113: // sysLocation
		case 114: // sysServices
			return buildFromOIDDB(ptype, point);
		// The six MAC bytes fill the value area from [15], after tag 4 and length 6.
		case 115: // interface MAC address
			byte[] bmac = new byte[6];
			TININet.getEthernetAddress(bmac);
			ArrayUtils.arraycopy(bmac, 0, OIDDB[point], 15, 6);
			return buildFromOIDDB(ptype, point);

		case 116: // vendor identification
		case 117: // vendor identification
			return buildFromOIDDB(ptype, point);
		// UPSSWVERSION is copied over the start of this row's value text, which was built at class
		// load from Slush.SLUSH_VERSION characters.
		case 118: // vendor identification
			ArrayUtils.arraycopy(vu.UPSSWVERSION, 0, OIDDB[point], 18,
					vu.UPSSWVERSION.length);
			return buildFromOIDDB(ptype, point);
		case 119:
		case 120:
			return buildFromOIDDB(ptype, point);

		case 121:
			// Only the low byte of THRESHOLDI is set; [18] stays 0.
			OIDDB[point][19] = (byte) vu.THRESHOLDI;
			return buildFromOIDDB(ptype, point);
		case 122:
			OIDDB[point][19] = (byte) vu.THRESHOLDHOLE;
			return buildFromOIDDB(ptype, point);
		case 123:
			ArrayUtils.arraycopy(Configuration.dataUPSConf[1], 0, OIDDB[point], 18,
					Configuration.dataUPSConf[1].length);
			return buildFromOIDDB(ptype, point);
		case 124:
			return buildFromOIDDB(ptype, point);
		case 125:
			// Falls through to the return shared with row 126, sending 0 while NetMan.commLost is
			// set and 1 otherwise.
			OIDDB[point][19] = (byte) (NetMan.commLost ? 0 : 1);
		case 126:
			return buildFromOIDDB(ptype, point);
		case 127:
			ArrayUtils.arraycopy(vu.UPSSWVERSION, 0, OIDDB[point], 18,
					vu.UPSSWVERSION.length);
			return buildFromOIDDB(ptype, point);
		case 128:
			// Rows 128 to 136 have 13-byte OIDs, so the two-byte integer sits at [19] and [20]; a
			// flag sets only the low byte.
			OIDDB[point][20] = (byte) (vu.BLACKA ? 1 : 0);
			return buildFromOIDDB(ptype, point);
		case 129:
			OIDDB[point][20] = (byte) (vu.BLACKB ? 1 : 0);
			return buildFromOIDDB(ptype, point);
		case 130:
			// Frequency times 10, truncated to an int: 50.0 becomes 500, which is bytes 0x01 and
			// 0xF4.
			OIDDB[point][19] = (byte) ((int)(vu.INPUTFREQUENCY * 10f) >>> 8 & 0xff);
			OIDDB[point][20] = (byte) ((int)(vu.INPUTFREQUENCY * 10f) & 0xff);
			return buildFromOIDDB(ptype, point);
		case 131:
			OIDDB[point][19] = (byte) ((int)(vu.INPUTFREQUENCY2 * 10f) >>> 8 & 0xff);
			OIDDB[point][20] = (byte) ((int)(vu.INPUTFREQUENCY2 * 10f) & 0xff);
			return buildFromOIDDB(ptype, point);
		case 132:
			OIDDB[point][19] = (byte) (vu.OUTPUTVOLTAGE * 10 >>> 8 & 0xff);
			OIDDB[point][20] = (byte) (vu.OUTPUTVOLTAGE * 10 & 0xff);
			return buildFromOIDDB(ptype, point);
		case 133:
			OIDDB[point][19] = (byte) (vu.OUTPUTVOLTAGE2 * 10 >>> 8 & 0xff);
			OIDDB[point][20] = (byte) (vu.OUTPUTVOLTAGE2 * 10 & 0xff);
			return buildFromOIDDB(ptype, point);
		case 134:
			OIDDB[point][19] = (byte) (vu.PHASEDIFF >>> 8 & 0xff);
			OIDDB[point][20] = (byte) (vu.PHASEDIFF & 0xff);
			return buildFromOIDDB(ptype, point);
		case 135:
			OIDDB[point][19] = (byte) (vu.HOLEA >>> 8 & 0xff);
			OIDDB[point][20] = (byte) (vu.HOLEA & 0xff);
			return buildFromOIDDB(ptype, point);
		case 136:
			OIDDB[point][19] = (byte) (vu.HOLEB >>> 8 & 0xff);
			OIDDB[point][20] = (byte) (vu.HOLEB & 0xff);
			return buildFromOIDDB(ptype, point);

		case 137:
		case 138:
		case 139:
		case 140:
		case 141:
		case 142:
		case 143:
		case 144:
			// Rows 137 to 144 map to IOUT[0] to IOUT[7]. The next four groups of eight use the
			// same row-minus-first-row index into OUTPUTLOADS, OUTNOTACTIVE, ONB and OVERLOADI.
			OIDDB[point][19] = (byte) (vu.IOUT[point - 137] >>> 8 & 0xff);
			OIDDB[point][20] = (byte) (vu.IOUT[point - 137] & 0xff);
			return buildFromOIDDB(ptype, point);
		case 145:
		case 146:
		case 147:
		case 148:
		case 149:
		case 150:
		case 151:
		case 152:
			OIDDB[point][19] = (byte) (vu.OUTPUTLOADS[point - 145] >>> 8 & 0xff);
			OIDDB[point][20] = (byte) (vu.OUTPUTLOADS[point - 145] & 0xff);
			return buildFromOIDDB(ptype, point);
		case 153:
		case 154:
		case 155:
		case 156:
		case 157:
		case 158:
		case 159:
		case 160:
			OIDDB[point][20] = (byte) (vu.OUTNOTACTIVE[point - 153] ? 1 : 0);
			return buildFromOIDDB(ptype, point);
		case 161:
		case 162:
		case 163:
		case 164:
		case 165:
		case 166:
		case 167:
		case 168:
			OIDDB[point][20] = (byte) (vu.ONB[point - 161] ? 1 : 0);
			return buildFromOIDDB(ptype, point);
		case 169:
		case 170:
		case 171:
		case 172:
		case 173:
		case 174:
		case 175:
		case 176:
			OIDDB[point][20] = (byte) (vu.OVERLOADI[point - 169] ? 1 : 0);
			return buildFromOIDDB(ptype, point);
		case 177:
		case 178:
		case 179:
		case 180:
		case 181:
		case 182:
		case 183:
		case 184:
			// Each row takes Configuration.dataIRMSConf[point - 177], copied over its value from
			// [19].
			ArrayUtils.arraycopy(Configuration.dataIRMSConf[point - 177], 0, OIDDB[point], 19,
				Configuration.dataIRMSConf[point - 177].length);
			return buildFromOIDDB(ptype, point);

// IP block
		case 185:
			// The shared b4 buffer receives the address, which is copied after the IpAddress tag
			// and length at [15] and [16].
			TININet.getIPAddress(b4);
			ArrayUtils.arraycopy(b4, 0, OIDDB[point], 17, 4);
			return buildFromOIDDB(ptype, point);
		case 186:
			TININet.getSubnetMask(b4);
			ArrayUtils.arraycopy(b4, 0, OIDDB[point], 17, 4);
			return buildFromOIDDB(ptype, point);
		case 187:
			TININet.getGatewayIP(b4);
			ArrayUtils.arraycopy(b4, 0, OIDDB[point], 17, 4);
			return buildFromOIDDB(ptype, point);
		case 188:
			// Hostname bytes go over the value from [17]; the row's declared length stays as in
			// the table.
			b = TININet.getHostname().getBytes();
			ArrayUtils.arraycopy(b, 0, OIDDB[point], 17, b.length);
			return buildFromOIDDB(ptype, point);
		case 189:
			// A three-byte big-endian integer: a getMiscValue(1) result of 70000 gives 0x01, 0x11
			// and 0x70.
			OIDDB[point][17] = (byte) (0xff & (Configuration.getMiscValue(1) >>> 16));
			OIDDB[point][18] = (byte) (0xff & (Configuration.getMiscValue(1) >>> 8));
			OIDDB[point][19] = (byte) (0xff & Configuration.getMiscValue(1));
			return buildFromOIDDB(ptype, point);
		case 190:
			b = TININet.getMailhost().getBytes();
			ArrayUtils.arraycopy(b, 0, OIDDB[point], 17, b.length);
			return buildFromOIDDB(ptype, point);
		case 191:
			b = TININet.getPrimaryDNS().getBytes();
			ArrayUtils.arraycopy(b, 0, OIDDB[point], 17, b.length);
			return buildFromOIDDB(ptype, point);
		case 192:
			b = TININet.getSecondaryDNS().getBytes();
			ArrayUtils.arraycopy(b, 0, OIDDB[point], 17, b.length);
			return buildFromOIDDB(ptype, point);
		case 193:
			TINIOS.getShell();
			// Only the low byte of the two-byte value at [17] and [18] is set: 1 while DHCP runs,
			// 0 otherwise.
			OIDDB[point][18] = (byte) (Slush.isDHCPRunning() ? 1 : 0);
			return buildFromOIDDB(ptype, point);
		case 194:
			// Rows 194 to 201 each report one Configuration switch as 1 or 0 in the same low byte.
			OIDDB[point][18] = (byte) (Configuration.isEnabledTelnet() ? 1 : 0);
			return buildFromOIDDB(ptype, point);
		case 195:
			OIDDB[point][18] = (byte) (Configuration.isEnabledHTTP() ? 1 : 0);
			return buildFromOIDDB(ptype, point);
		case 196:
			OIDDB[point][18] = (byte) (Configuration.isEnabledModemTransmit() ? 1 : 0);
			return buildFromOIDDB(ptype, point);
		case 197:
			OIDDB[point][18] = (byte) (Configuration.isEnabledModemReceive() ? 1 : 0);
			return buildFromOIDDB(ptype, point);
		case 198:
			return buildFromOIDDB(ptype, point);
		case 199:
			OIDDB[point][18] = (byte) (Configuration.isEnabledUDP() ? 1 : 0);
			return buildFromOIDDB(ptype, point);
		case 200:
			OIDDB[point][18] = (byte) (Configuration.isEnabledFTP() ? 1 : 0);
			return buildFromOIDDB(ptype, point);
		case 201:
			OIDDB[point][18] = (byte) (Configuration.isEnabledDataLog() ? 1 : 0);
			return buildFromOIDDB(ptype, point);

 // SNMP configuration
		case 202:
		// Rows 202 to 208 take Configuration.dataSNMP[0] to [6], copied from [17].
		case 203:
		case 204:
		case 205:
		case 206:
		case 207:
		case 208:
			ArrayUtils.arraycopy(Configuration.dataSNMP[point - 202], 0, OIDDB[point], 17,
				Configuration.dataSNMP[point - 202].length);
			return buildFromOIDDB(ptype, point);
// AccessList values
		case 209:
		// Rows 209 to 215 take Configuration.accessList[0] to [6], copied from [17].
		case 210:
		case 211:
		case 212:
		case 213:
		case 214:
		case 215:
			ArrayUtils.arraycopy(Configuration.accessList[point - 209], 0, OIDDB[point], 17,
				Configuration.accessList[point - 209].length);
			return buildFromOIDDB(ptype, point);
// snmp community passwords
		case 216:
		case 217:
		case 218:
			// only the get community, which the client has just sent, is shown; set and trap stay blank
			if (point == 216)
				ArrayUtils.arraycopy(Configuration.dataSNMPcomm[point - 216], 0, OIDDB[point], 17,
					Configuration.dataSNMPcomm[point - 216].length);
			return buildFromOIDDB(ptype, point);
		case 219: // UPS configuration
		case 220: // ups
		case 221: // ups
		case 222: // ups
			// Rows 219 to 222 take Configuration.dataUPSConf[0] to [3], copied from [17].
			ArrayUtils.arraycopy(Configuration.dataUPSConf[point - 219], 0, OIDDB[point], 17,
				Configuration.dataUPSConf[point - 219].length);
			return buildFromOIDDB(ptype, point);
		case 223: // Status
			// NetMan.status is copied over the value from [17].
			ArrayUtils.arraycopy(NetMan.status, 0, OIDDB[point], 17, NetMan.status.length);
			return buildFromOIDDB(ptype, point);

// Modem RAW
		case 224: // modem
		case 225: // modem
		case 226: // modem
		case 227: // modem
		case 228: // modem
		case 229: // modem
		case 230: // modem
			// Rows 224 to 230 take Configuration.dataModem[0] to [6], copied from [17].
			ArrayUtils.arraycopy(Configuration.dataModem[point - 224], 0, OIDDB[point], 17,
				Configuration.dataModem[point - 224].length);
			return buildFromOIDDB(ptype, point);
		// Teleservices
		case 231: // modem
			// Each teleservice setting is a single byte placed as the low byte of a two-byte
			// integer.
			OIDDB[point][18] = Configuration.getTeleservice1();
			return buildFromOIDDB(ptype, point);
		case 232: // modem
			OIDDB[point][18] = Configuration.getTeleservice2();
			return buildFromOIDDB(ptype, point);
		case 233: // modem
			OIDDB[point][18] = Configuration.getTeleservice3();
			return buildFromOIDDB(ptype, point);
		case 234:
			OIDDB[point][18] =  Configuration.getModemLogic();
			return buildFromOIDDB(ptype, point);

		case 235:
			return buildFromOIDDB(ptype, point);
		case 236:
			// Current milliseconds minus the literal offset, written as five TimeTicks bytes at
			// [17] to [21], most significant first; bits above the lowest 40 are dropped.
			value = System.currentTimeMillis() - 946681200000l;
			OIDDB[point][17] = (byte) (0xffl & (value >>> 32));
			OIDDB[point][18] = (byte) (0xffl & (value >>> 24));
			OIDDB[point][19] = (byte) (0xffl & (value >>> 16));
			OIDDB[point][20] = (byte) (0xffl & (value >>> 8));
			OIDDB[point][21] = (byte) (0xffl & value);

			return buildFromOIDDB(ptype, point);
		case 237:
			// getMiscValue(0) as a two-byte integer at [17] and [18].
			val = Configuration.getMiscValue(0);
			OIDDB[point][17] = (byte) (val >> 8);
			OIDDB[point][18] = (byte) (val & 0xff);
			return buildFromOIDDB(ptype, point);
		// Rows without a case (93 to 101 and 104 to 107) reach the shared code below with val
		// still 0, so they send 0.
		default:
			break;

		}
		// Shared tail for rows 102 and 103 and the default rows: val as a two-byte integer at [16]
		// and [17], the slot used by 10-byte OIDs.
		OIDDB[point][16] = (byte) (val >> 8);
		OIDDB[point][17] = (byte) (val & 0xff);
		return buildFromOIDDB(ptype, point);
	}

	/**
	 * Scratch buffer for the four address bytes of rows 185 to 187.
	 */
	static byte[] b4 = new byte [4];

	/**
	 * Levels 1, 2 and 3 are each allowed by their own permission code and by the combined codes: 4
	 * covers levels 1 and 2, 5 covers 1 and 3, 6 covers 2 and 3, and 7 covers all three. Any other
	 * level is refused.
	 */
	private static boolean checkPermission(final byte level, final byte permission) {
System.out.println("level " + level + " perm " + permission);
		switch (level) {
		case 1:
			return permission == 1 || permission == 4 || permission == 5
				 || permission == 7;
		case 2:
			return permission == 2 || permission == 4 || permission == 6
				 || permission == 7;
		case 3:
			return permission == 3 || permission == 5 || permission == 6
				 || permission == 7;
		default:
			return false;
		}
	}

	/**
	 * Handles a SetRequest whose PDU tag is at p, assuming a short-form PDU length and reading
	 * only the first varbind. An accepted set answers with the request bytes themselves, retagged
	 * as GetResponse, so the reply echoes the varbind that was sent; null means no reply.
	 * Mismatches in the expected leading OID bytes are only logged.
	 */
	private static DatagramPacket setResponse(int p) {
		data[p] = (byte) 0xa2;
		// Skips the PDU tag and length, the request-id and the one-byte error fields to reach the
		// varbind list, as decodeFast does with gain2 of 0.
		p = p + data[p + 3] + 10;
		if (data[p] != 0x30) {
			System.out.println("errvb1");
		}
		// Passes the list's and the varbind's tag and length bytes to reach the OID tag; two more
		// bytes reach the first OID byte.
		p += 4;
		if (data[p] != 0x06) {
			System.out.println("errvb2");
		}
		p+=2;
		if (data[p] != 0x2B) {
			System.out.println("errx");
		}
		// The second and third OID bytes are checked next; a fourth byte of 0x04 refuses the set.
		if (data[++p] != 0x06) {
			System.out.println("errx1 " + data[p]);
		}
		if (data[++p] != 0x01) {
			System.out.println("errx2 " + data[p]);
		}

		if (data[++p] == 0x04) {
			// private enterprise subtree is not writable
			return null;
		}
		if (data[p] != 0x02) {
			System.out.println("errx3 " + data[p]);
		}
		if (data[++p] != 0x01) {
			System.out.println("errx4");
		}
		// A sixth OID byte of 0x01 or 0x02 goes to setMib2MIB with p still on it. Otherwise the
		// sixth byte is expected to be 0x21 and the seventh 0x01, and the eighth picks the branch
		// below.
		if (data[++p] != 0x01 && data[p] != 0x02) {
			if (data[p] != 0x21) {
				System.out.println("errx5");
			}
			if (data[++p] != 0x01) {
				System.out.println("errx6");
			}
System.out.println("SNMP: So far, so good!");
			switch (data[++p]) {
				case 0x01:
					// The ninth OID byte picks the target. With a ten-byte OID ending in 0, the
					// value's length is at p + 3 and its bytes start at p + 4.
					switch (data[++p]) {
						case 0x05: // IDENTNAMSTR
							// Values longer than IDENTNAMSTR, or reaching past the buffer, are
							// refused with no reply.
							if (!copyFits(data, p + 4, data[p + 3], IDENTNAMSTR.length)) {
								return null;
							}
							ArrayUtils.arraycopy(data, p + 4, IDENTNAMSTR, 0,
								data[p + 3]);
							return new DatagramPacket(data, dataLength);
						case 0x06:
							// Row 5's value area runs from [16] to the row's end, so its room is
							// the row length minus 16.
							if (!copyFits(data, p + 4, data[p + 3], OIDDB[5].length - 16)) {
								return null;
							}
							ArrayUtils.arraycopy(data, p + 4, OIDDB[5], 16, data[p + 3]);
							return new DatagramPacket(data, dataLength);
						default:
							return null;
					}
				case 0x08:	// work with UPS
					// The value is read before p moves: p + 4 holds its length and p + 5 its first
					// byte. A two-byte value is big-endian, so 0x01 0x2C gives 300.
					int time = data[p + 5] & 255;
					if (data[p + 4] == 2) {
						time = time * 256 + (data[p + 6] & 255);
					}
					// The ninth OID byte picks the command; a time of 255 calls
					// NetMan.commandDelete instead of a shutdown.
					switch (data[++p]) {
						case 0x02:
							if (time == 255) {
								NetMan.commandDelete();
							} else {
								NetMan.commandShutdownRestore(time, -257);
							}
							return new DatagramPacket(data, dataLength);
						case 0x03:
						case 0x04:
							if (time == 255) {
								NetMan.commandDelete();
							} else {
								// Codes 0x03 and 0x04 pass the time divided by 60 as the second
								// argument, so 300 becomes 5 and any value under 60 becomes 0.
								NetMan.commandShutdownRestore(0, time / 60);
							}
							return new DatagramPacket(data, dataLength);
						default:
							return null;
					}
				default:
					break;
			}
			return null;
		}
		// p is still on the sixth OID byte, 0x01 or 0x02.
		return setMib2MIB(data, p);
	}

	/**
	 * Stores a SetRequest value into Configuration.dataMisc when the sixth OID byte at p is 0x01;
	 * any other byte gets no reply. The seventh byte minus 2 selects the slot. With an eight-byte
	 * OID ending in 0, the value's length is at p + 4 and its bytes start at p + 5.
	 */
	private static DatagramPacket setMib2MIB(byte[] data, int p) {
		switch (data[p]) {
		case 0x01:
			// For example, a seventh OID byte of 5 stores into dataMisc[3]; 0 or 1 gives a
			// negative index and is refused, as is any index past the array.
			int index = data[p + 1] - 2;
			int len = data[p + 4];
			if (index < 0 || index >= Configuration.dataMisc.length
					|| !copyFits(data, p + 5, len, len)) {
				return null;
			}
			byte [] b;
			// A fresh array replaces the slot, so code holding the old array keeps the old value.
			b = new byte[len];
			ArrayUtils.arraycopy(data, p + 5, b, 0, b.length);
			Configuration.dataMisc[index] = b;
			// Echoes the request, already retagged as GetResponse.
			return new DatagramPacket(data, dataLength);
		default:
			return null;
		}
	}

	/**
	 * True when len is between 0 and room and the source range fits, with off + len equal to
	 * src.length still allowed. For example, off 100 and len 20 in a 1024-byte buffer with room 20
	 * passes, while len 21 with room 20 fails.
	 */
	private static boolean copyFits(byte[] src, int off, int len, int room) {
		return len >= 0 && len <= room && off >= 0 && off + len <= src.length;
	}

	/**
	 * Reply position of the varbind-list length's low byte; decodeFast sets it for each request
	 * and buildFromOIDDB reads it.
	 */
	static int pplength = 0;

	/**
	 * Appends row id at poidresp and adds its full size ([1] + 2) to the message, PDU and
	 * varbind-list lengths. Each is a two-byte value whose low byte sits at 3, ptype and pplength.
	 * Returns the bytes appended, or 0 with nothing changed when poidresp is negative or the row
	 * would pass the buffer's end.
	 */
	private static int buildFromOIDDB(int ptype, int id) {
		if (poidresp < 0 || poidresp + OIDDB[id].length > datarr.length) {
			return 0;
		}
		// Carries into the high byte when the low byte overflows. For example, a low byte of 250
		// plus a 20-byte row gives 270, so the high byte rises by one and the low byte becomes 14.
		// One carry suffices because no row adds more than 63.
		if ((datarr[3] & 255) + (OIDDB[id][1] + 2) >= 256) {
			datarr[2]++;
		}
		datarr[3] = (byte) ((datarr[3] & 255) + (OIDDB[id][1] + 2));
		if ((datarr[ptype] & 255) + (OIDDB[id][1] + 2) >= 256) {
			datarr[ptype - 1]++;
		}
		datarr[ptype] = (byte) ((datarr[ptype] & 255) + (OIDDB[id][1] + 2));
		if ((datarr[pplength] & 255) + (OIDDB[id][1] + 2) >= 256) {
			datarr[pplength - 1]++;
		}
		datarr[pplength] = (byte) ((datarr[pplength] & 255)
			 + (OIDDB[id][1] + 2));

		// The row is copied after the lengths grow; decodeFast adds the returned length to
		// poidresp.
		ArrayUtils.arraycopy(OIDDB[id], 0, datarr, poidresp, OIDDB[id].length);
		return OIDDB[id].length;
	}

	/**
	 * Encodes the configuration into Setup.b, then erases and rewrites flash, printing progress
	 * text to standard output. When Configuration.encodeFlash returns false it returns before
	 * eraseFlash and writeFlash run. IOException from the progress writes passes to the caller.
	 */
	private static void saveFlash() throws IOException {
		byte[] b = Setup.b;
		if (b[0] != (byte) 0xff) {
		}
		System.out.write("     Checking...".getBytes());
		if (!Configuration.encodeFlash(b)) {
			return;
		}
		System.out.write("Erasing...".getBytes());
		Setup.eraseFlash();
		System.out.write("Writing...".getBytes());
		Setup.writeFlash(b);
		System.out.write("Done!".getBytes());
	}

}
