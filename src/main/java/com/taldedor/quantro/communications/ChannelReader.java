package com.taldedor.quantro.communications;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;

/**
 * Reads a blocking channel on a thread of its own: read() asks for one read and returns
 * at once; the listener hears of its result from that thread.
 */
public class ChannelReader extends Thread {

	private final ReadableByteChannel channel;
	private ByteBuffer buffer;
	private ReadListener listener;
	private boolean reading = false;
	private boolean closed = false;

	public ChannelReader(ReadableByteChannel channel) {
		this.channel = channel;
		setDaemon(true);
		start();
	}

	/**
	 * Asks for one read into buffer. A listener may ask for the next read from its callback.
	 */
	public synchronized void read(ByteBuffer buffer, ReadListener listener) {
		if (closed) throw new IllegalStateException("ChannelReader closed");
		this.buffer = buffer;
		this.listener = listener;
		notifyAll();
	}

	/**
	 * Drops a read that has not begun. A read already blocked in the channel ends with it.
	 */
	public synchronized void cancelRead() {
		buffer = null;
		listener = null;
	}

	public synchronized boolean isReading() {
		return reading;
	}

	/**
	 * Waits up to millis ms for a read in progress to end.
	 */
	public synchronized void waitForIdle(long millis) {
		long end = System.currentTimeMillis() + millis;
		long left = millis;
		while (reading && left > 0) {
			try {
				wait(left);
			} catch (InterruptedException e) {
				return;
			}
			left = end - System.currentTimeMillis();
		}
	}

	public void close() {
		synchronized (this) {
			closed = true;
			listener = null;
			notifyAll();
		}
		try { channel.close(); } catch (IOException e) {}
	}

	@Override
	public void run() {
		while (true) {
			ByteBuffer buf;
			ReadListener l;
			synchronized (this) {
				while (!closed && listener == null) {
					try {
						wait();
					} catch (InterruptedException e) {
						return;
					}
				}
				if (closed) return;
				buf = buffer;
				l = listener;
				buffer = null;
				listener = null;
				reading = true;
			}
			int len = 0;
			Exception error = null;
			try {
				while (len == 0)
					len = channel.read(buf);
			} catch (Exception e) {
				error = e;
			}
			synchronized (this) {
				reading = false;
				notifyAll();
				if (closed) return;
			}
			if (error != null)
				l.onError(error);
			else
				l.onData(buf, len);
		}
	}
}
