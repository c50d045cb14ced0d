package com.taldedor.quantro.communications.wrapped;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;

/**
 * A WrappedSocket over a UDP channel to one remote address. Each packet goes in a datagram of
 * its own behind the 8-byte password; datagrams from elsewhere or with another password are
 * dropped. Lost packets are resent with adaptive timeouts.
 */
class WrappedDatagramSocket extends WrappedSocket {

	private final DatagramChannel channel;
	private final SocketAddress remoteAddress;
	private final byte[] password;
	private final ByteBuffer sendBuffer = ByteBuffer.allocate(8 + 512);
	private final ByteBuffer receiveBuffer = ByteBuffer.allocate(8 + 512);
	private Selector selector;
	private long smoothedRtt = -1;

	WrappedDatagramSocket(DatagramChannel channel, SocketAddress remoteAddress, byte[] password) throws IOException {
		super(64, true, 10000);
		this.channel = channel;
		this.remoteAddress = remoteAddress;
		this.password = password;
	}

	@Override
	public SocketAddress getRemoteAddress() {
		return remoteAddress;
	}

	@Override
	protected void recordRoundTrip(long rtt, int attemptCount) {
		// a resent packet's ack can't tell which sending it answers
		if (attemptCount == 1)
			smoothedRtt = smoothedRtt == -1 ? rtt : (long) (smoothedRtt * 0.8 + rtt * 0.2);
	}

	@Override
	protected void writeBuffer(ByteBuffer buffer) throws IOException {
		synchronized (sendBuffer) {
			sendBuffer.clear();
			sendBuffer.put(password).put(buffer).flip();
			channel.send(sendBuffer, remoteAddress);
		}
	}

	/**
	 * Puts one whole packet into buffer from its start, whatever its limit, and returns its length.
	 */
	@Override
	protected int readBuffer(ByteBuffer buffer) throws IOException {
		while (true) {
			receiveBuffer.clear();
			SocketAddress from = channel.receive(receiveBuffer);
			if (from == null) {
				// a channel left non-blocking: wait until it can be read
				if (selector == null) {
					selector = Selector.open();
					channel.register(selector, SelectionKey.OP_READ);
				}
				selector.select(500);
				if (!channel.isOpen()) {
					selector.close();
					throw new IOException("channel closed");
				}
				continue;
			}
			receiveBuffer.flip();
			if (!from.equals(remoteAddress) || receiveBuffer.remaining() < 8 + 9)
				continue;
			boolean match = true;
			for (int i = 0; i < 8; i++)
				match &= receiveBuffer.get(i) == password[i];
			if (!match)
				continue;
			receiveBuffer.position(8);
			int len = receiveBuffer.remaining();
			buffer.clear();
			buffer.put(receiveBuffer);
			return len;
		}
	}

	@Override
	public void close(boolean graceful, long timeout) {
		super.close(graceful, timeout);
		try { channel.close(); } catch (IOException e) {}
	}

	@Override
	public boolean isClosed() {
		return !channel.isOpen();
	}

	@Override
	public boolean isConnected() {
		return channel.isOpen();
	}

	@Override
	public long getSmoothedRtt() {
		return smoothedRtt;
	}
}
