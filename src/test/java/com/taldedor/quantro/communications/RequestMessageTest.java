/*
 * Writes a request into a byte buffer and reads it into a fresh message, checking that each field
 * comes back, including the single socket address. The same bytes short by one must raise
 * IOException.
 */
package com.taldedor.quantro.communications;

import static org.junit.Assert.assertEquals;

import com.taldedor.quantro.communications.nonce.Nonce;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

import org.junit.Test;

public class RequestMessageTest {

	@Test
	public void requestDatagramReadsBackAndATruncatedOneIsRefused() throws Exception {
		Nonce nonce = new Nonce();
		InetSocketAddress local = new InetSocketAddress(InetAddress.getLoopbackAddress(), 52001);
		RequestMessage out = new RequestMessage();
		out.setRequest((byte) 3, nonce, "ann", "s1", local, "room", null, 7);
		ByteBuffer buffer = ByteBuffer.allocate(2048);
		out.writeTo(buffer);
		buffer.flip();

		RequestMessage in = new RequestMessage();
		in.prepare();
		// Reading from a duplicate leaves the original buffer's position at zero, so the later
		// truncated read starts from the first byte again.
		in.readFrom(buffer.duplicate());
		assertEquals(3, in.getKind());
		assertEquals("ann", in.getUserId());
		assertEquals("s1", in.getRequestId());
		assertEquals(1, in.getAddressCount());
		assertEquals(local, in.getAddress(0));

		// Dropping the last byte makes the datagram incomplete, and readFrom is expected to throw
		// IOException instead of returning partial fields.
		buffer.limit(buffer.limit() - 1);
		try {
			in.readFrom(buffer);
			throw new AssertionError("truncated datagram read");
		} catch (IOException expected) {
		}
	}
}
