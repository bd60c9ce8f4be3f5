package com.galberio;

/**
 * Server half of the legacy UDP protocol that UdpLegacyClient speaks: keeps copies of the latest
 * SISER identity (01 83) and measurement (01 90) replies, data from index 9, which a type-4
 * device-data reply carries at 563+k and 103+k.
 */
public class UdpLegacyServer {

    public static volatile byte[] siserText;
    public static volatile byte[] siserBinary;

    public static void updateSISERText(byte[] frame) {
        siserText = frame.clone();
    }

    public static void updateSISERBinary(byte[] frame) {
        siserBinary = frame.clone();
    }
}
