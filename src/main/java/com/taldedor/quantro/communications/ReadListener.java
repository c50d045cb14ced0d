package com.taldedor.quantro.communications;

import java.nio.ByteBuffer;

/**
 * Receives the result of a ChannelReader's read.
 */
public interface ReadListener {

	/**
	 * The read put len bytes into buffer; len < 0 means the channel reached its end.
	 */
	public void onData(ByteBuffer buffer, int len);

	public void onError(Exception e);
}
