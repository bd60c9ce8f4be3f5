/*
 * Single-method callback interface whose implementers receive a no-argument dataChanged
 * notification.
 */
package com.galberio.nsio;

public interface ProtocolListener {
	public void dataChanged();
}
