package com.galberio.util;

/**
 * Base64 text of a byte array, standard alphabet with padding (SMTP AUTH LOGIN).
 */
public class Base64 {

    public static String byteArrayToBase64(byte[] b) {
        return java.util.Base64.getEncoder().encodeToString(b);
    }
}
