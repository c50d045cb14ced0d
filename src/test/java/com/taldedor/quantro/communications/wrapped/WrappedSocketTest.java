/*
 * Sends 3000 bytes each way through paired wrapped sockets, once over loopback TCP and once over
 * UDP datagram channels where one outgoing buffer is dropped. Both cases check that the bytes
 * arrive complete and in order, so the UDP case passes only if the lost data is sent again.
 */
package com.taldedor.quantro.communications.wrapped;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;

import org.junit.Test;

public class WrappedSocketTest {

	private static final byte[] PASSWORD = { 1, 2, 3, 4, 5, 6, 7, 8 };

	/** Sends 3000 numbered bytes (several packets) through a and reads them back from b. */
	private static void assertDelivered(WrappedSocket a, WrappedSocket b) throws IOException {
		byte[] sent = new byte[3000];
		// Multiplying the index by 7 makes neighbouring bytes differ, so reordered or repeated
		// data shows up in the final comparison.
		for (int i = 0; i < sent.length; i++) sent[i] = (byte) (i * 7);
		a.getOutputChannel().write(ByteBuffer.wrap(sent));
		ByteBuffer got = ByteBuffer.allocate(sent.length);
		while (got.hasRemaining())
			assertTrue(b.getInputChannel().read(got) >= 0);
		assertArrayEquals(sent, got.array());
	}

	@Test(timeout = 10000)
	public void tcpStreamArrivesInOrderBothWays() throws IOException {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			Socket raw = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
			WrappedSocket a = WrappedSocketFactory.createTcp(raw);
			WrappedSocket b = WrappedSocketFactory.createTcp(server.accept());
			assertDelivered(a, b);
			assertDelivered(b, a);
			a.close(true, 1000);
			b.close(true, 1000);
		}
	}

	@Test(timeout = 10000)
	public void udpStreamResendsALostDatagramAndKeepsOrder() throws IOException {
		InetAddress lo = InetAddress.getLoopbackAddress();
		DatagramChannel ca = DatagramChannel.open().bind(new InetSocketAddress(lo, 0));
		DatagramChannel cb = DatagramChannel.open().bind(new InetSocketAddress(lo, 0));
		cb.configureBlocking(false); // as the hole punch leaves it
		// An array, so the anonymous subclass can set the flag and the test can read it
		// afterwards.
		final boolean[] dropped = { false };
		// the first data packet a sends is lost on the way
		WrappedDatagramSocket a = new WrappedDatagramSocket(ca, cb.getLocalAddress(), PASSWORD) {
			@Override
			protected void writeBuffer(ByteBuffer buffer) throws IOException {
				// Only the first buffer whose byte at its position is 0 is dropped, once; every
				// later buffer goes out through the normal write.
				if (!dropped[0] && buffer.get(buffer.position()) == 0) {
					dropped[0] = true;
					return;
				}
				super.writeBuffer(buffer);
			}
		};
		// a is built with new instead of through the factory, and its threads are started here,
		// before any data is written.
		a.startThreads();
		WrappedSocket b = WrappedSocketFactory.createUdp(cb, ca.getLocalAddress(), PASSWORD);
		assertDelivered(a, b);
		assertTrue(dropped[0]);
		assertDelivered(b, a);
		a.close(false, 0);
		b.close(false, 0);
	}
}
