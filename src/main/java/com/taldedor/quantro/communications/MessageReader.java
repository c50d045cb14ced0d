package com.taldedor.quantro.communications;

import java.nio.channels.ReadableByteChannel;

/**
 * Reads messages from a blocking channel on a thread of its own, one for each beginRead(),
 * into the one message it was given, so a caller can poll and give up after a while.
 */
public class MessageReader {

	private final Message2 message;
	private final ReadableByteChannel channel;
	private Thread thread;
	private boolean requested = false;
	private boolean has = false;
	private boolean reading = false;
	private boolean stopped = false;

	public MessageReader(Message2 message, ReadableByteChannel channel) {
		this.message = message;
		this.channel = channel;
	}

	/**
	 * Starts reading the next message; the previous one is no longer available.
	 */
	public synchronized void beginRead() {
		has = false;
		if (!reading) requested = true;
		if (thread == null) {
			thread = new Thread() {
				@Override
				public void run() {
					readLoop();
				}
			};
			thread.setDaemon(true);
			thread.start();
		}
		notifyAll();
	}

	public synchronized boolean hasMessage() {
		return has;
	}

	public synchronized Message2 getMessage() {
		return has ? message : null;
	}

	/**
	 * Ends the reading thread once it is between reads. The channel stays open.
	 */
	public synchronized void stop() {
		stopped = true;
		notifyAll();
	}

	private void readLoop() {
		while (true) {
			synchronized (this) {
				while (!requested && !stopped) {
					try {
						wait();
					} catch (InterruptedException e) {
						return;
					}
				}
				if (stopped) return;
				requested = false;
				reading = true;
			}
			boolean ok;
			try {
				ok = message.read(channel);
			} catch (Exception e) {
				ok = false;
			}
			synchronized (this) {
				reading = false;
				if (!ok) return;
				has = true;
			}
		}
	}
}
