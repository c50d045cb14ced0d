package com.taldedor.quantro.communications.connection;

import com.taldedor.quantro.communications.Message2;
import com.taldedor.quantro.communications.wrapped.WrappedSocket;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.channels.ReadableByteChannel;
import java.util.LinkedList;

/**
 * A connection that keeps a state (-1 inactive, 0 idle, 1 pending, 2 failed, 3 connected,
 * 4 disconnected, 5 lost, 6 dropped for a malformed message; from 2, 5 and 6 disconnect()
 * leads to 4) and, once connected, a WrappedSocket. Messages are instances of the
 * connection class: sendMessage sends one, getMessage returns the next one received.
 * A thread reads them into a few instances that are reused, so a message returned stays
 * valid until the next call of getMessage.
 */
public abstract class StatefulConnection extends AbstractConnection {

	private int state = -1;
	private Class messageClass;
	private int messageCount;
	private CommunicationsDelegate observer;
	private WrappedSocket socket;
	private LinkedList<Message2> free = new LinkedList<>();
	private LinkedList<Message2> received = new LinkedList<>();
	private Message2 current;

	public synchronized int getState() {
		return state;
	}

	protected synchronized void setState(int state) {
		this.state = state;
		if (state == 2 && observer != null) observer.onConnectionFailed(this);
	}

	/**
	 * Messages are read into count instances of type, a Message2 with a public no-arg constructor.
	 */
	protected void setConnectionClass(Class type, int count) {
		messageClass = type;
		messageCount = count;
	}

	/**
	 * Takes the socket of a connection just made and starts reading messages from it.
	 */
	protected synchronized void instantiateConnection(WrappedSocket socket)
			throws InstantiationException, IllegalAccessException {
		free = new LinkedList<>();
		received = new LinkedList<>();
		current = null;
		for (int i = 0; i < messageCount; i++)
			free.add((Message2) messageClass.newInstance());
		this.socket = socket;
		final WrappedSocket s = socket;
		Thread reader = new Thread() {
			@Override
			public void run() {
				readMessages(s);
			}
		};
		reader.setDaemon(true);
		reader.start();
		if (observer != null) observer.onConnectionAvailable(this);
	}

	private void readMessages(WrappedSocket s) {
		ReadableByteChannel channel = s.getInputChannel();
		while (true) {
			Message2 m;
			synchronized (this) {
				while (socket == s && free.isEmpty()) {
					try {
						wait();
					} catch (InterruptedException e) {
						return;
					}
				}
				if (socket != s) return;
				m = free.removeFirst();
			}
			boolean ok = false;
			boolean lost = true;
			try {
				ok = m.read(channel);
			} catch (IOException e) {
			} catch (Exception e) {
				lost = false;
			}
			synchronized (this) {
				if (socket != s) return;
				if (ok) {
					received.add(m);
					if (observer != null) observer.onConnectionReady(this);
					continue;
				}
				socket = null;
				state = lost ? 5 : 6;
				s.abort();
				if (observer != null) {
					if (lost) observer.onConnectionLost(this);
					else observer.onConnectionError(this);
				}
				return;
			}
		}
	}

	public abstract void setLabel(String label);

	protected abstract void setDisplayName(String name);

	@Override
	public synchronized SocketAddress getRemoteAddress() {
		return socket == null ? null : socket.getRemoteAddress();
	}

	@Override
	public synchronized void setObserver(CommunicationsDelegate delegate) {
		observer = delegate;
	}

	/**
	 * Sends the message; false if the socket would not take it.
	 * @throws IllegalStateException if not connected.
	 */
	@Override
	public boolean sendMessage(Message2 message) {
		WrappedSocket s;
		synchronized (this) {
			if (state != 3 || socket == null) throw new IllegalStateException("Not connected");
			s = socket;
		}
		synchronized (s) {
			try {
				message.write(s.getOutputChannel());
				return true;
			} catch (IOException e) {
				return false;
			}
		}
	}

	/**
	 * The next message received, or null if none is waiting.
	 */
	@Override
	public synchronized Message2 getMessage() {
		if (current != null) free.add(current);
		current = received.poll();
		notifyAll();
		return current;
	}

	@Override
	public synchronized void disconnect() {
		WrappedSocket s = socket;
		socket = null;
		if (s != null) s.close(true, 1000);
		notifyAll();
		if (state > 0) {
			boolean wasConnected = state == 3;
			state = 4;
			if (wasConnected && observer != null) observer.onConnectionClosed(this);
		}
	}
}
