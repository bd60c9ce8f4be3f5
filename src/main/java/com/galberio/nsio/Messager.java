package com.galberio.nsio;

/**
 * Sink for the text messages of a protocol.
 */
public interface Messager {

    public void message(String msg);
}
