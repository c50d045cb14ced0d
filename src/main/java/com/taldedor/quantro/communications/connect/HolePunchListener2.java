/*
 * Receives the outcome of a HolePunchThread2 run: failure, or the connected WrappedSocket it
 * produced.
 */
package com.taldedor.quantro.communications.connect;

import com.taldedor.quantro.communications.wrapped.WrappedSocket;

public interface HolePunchListener2 {

	public void onFailed(HolePunchThread2 holePunchThread);
	public void onConnected(HolePunchThread2 holePunchThread, WrappedSocket ws);
}
