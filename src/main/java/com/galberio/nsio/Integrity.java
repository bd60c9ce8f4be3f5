package com.galberio.nsio;

/**
 * Check bytes of the serial frames. Every builder leaves the check bytes at the end of its frame
 * and they are computed here in place; the receive side tests them on the first size bytes of
 * its buffer.
 */
public class Integrity {

    /**
     * SISER frames (AA AA ... N data cs cs): unsigned 16-bit sum of every byte before the two
     * check bytes, stored high byte first in the last two bytes.
     */
    public static void checkSumPhoenixtec(byte[] b) {
        int s = sum(b, 0, b.length - 2);
        b[b.length - 2] = (byte) (s >>> 8);
        b[b.length - 1] = (byte) s;
    }

    public static boolean checkcheckSumPhoenixtec(byte[] b, int size) {
        return sum(b, 0, size - 2) == (((b[size - 2] & 0xFF) << 8) | (b[size - 1] & 0xFF));
    }

    /**
     * GPSER frames (STX ... cs cs cs cs ETX): 16-bit sum of the bytes after STX and before the
     * check field, written as four digits '0'+nibble, most significant first (as
     * Protocol.encodeBinary). The GI frame 02 20 21 'G' 'I' '0' '0' sums to 0x131: "0131".
     */
    public static void checkSum(byte[] b) {
        int s = sum(b, 1, b.length - 5);
        for (int i = 0; i < 4; i++) {
            b[b.length - 2 - i] = (byte) (Protocol.COD + ((s >>> (4 * i)) & 0x0F));
        }
    }

    public static boolean checkcheckSum(byte[] b, int size) {
        return sum(b, 1, size - 5) == field(b, size);
    }

    /**
     * Error-control mode '1' of GPSER: CRC-CCITT (polynomial 0x1021, start 0xFFFF) over the same
     * bytes as checkSum, in the same four-digit field.
     */
    public static boolean checkcrc_ccitt(byte[] b, int size) {
        int crc = 0xFFFF;
        for (int i = 1; i < size - 5; i++) {
            crc ^= (b[i] & 0xFF) << 8;
            for (int k = 0; k < 8; k++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return (crc & 0xFFFF) == field(b, size);
    }

    /**
     * EZ logger requests (55 AA cmd 00 N payload crc crc): CRC-16 (reflected polynomial 0xA001,
     * start 0xFFFF) over every byte before the last two, stored low byte first in those two.
     */
    public static void crc16(byte[] b) {
        int crc = 0xFFFF;
        for (int i = 0; i < b.length - 2; i++) {
            crc ^= b[i] & 0xFF;
            for (int k = 0; k < 8; k++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
        }
        b[b.length - 2] = (byte) crc;
        b[b.length - 1] = (byte) (crc >>> 8);
    }

    /** Unsigned sum of b[from .. to-1], low 16 bits. */
    private static int sum(byte[] b, int from, int to) {
        int s = 0;
        for (int i = from; i < to; i++) {
            s += b[i] & 0xFF;
        }
        return s & 0xFFFF;
    }

    /** The four check digits before ETX, low nibble of each, most significant first. */
    private static int field(byte[] b, int size) {
        int v = 0;
        for (int i = size - 5; i < size - 1; i++) {
            v = (v << 4) | (b[i] & 0x0F);
        }
        return v;
    }
}
