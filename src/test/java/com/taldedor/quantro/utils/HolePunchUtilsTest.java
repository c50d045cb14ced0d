/*
 * Runs a UDP hole punch between two loopback channels at the same time, one side on a second
 * thread. Each side gets its own nonce, the peer's nonce and a list of candidate addresses, and
 * the test checks that each returns the other's bound address.
 */
package com.taldedor.quantro.utils;

import static org.junit.Assert.assertEquals;

import com.taldedor.quantro.communications.nonce.Nonce;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.channels.DatagramChannel;

import org.junit.Test;

public class HolePunchUtilsTest {

	@Test(timeout = 10000)
	public void peersPunchingEachOtherFindEachOther() throws Exception {
		InetAddress lo = InetAddress.getLoopbackAddress();
		// Port 0 lets the system pick a free port, and the bound addresses are read back below as
		// the candidates.
		final DatagramChannel a = DatagramChannel.open().bind(new InetSocketAddress(lo, 0));
		final DatagramChannel b = DatagramChannel.open().bind(new InetSocketAddress(lo, 0));
		final Nonce na = Nonce.fromString("ann+1", 32);
		final Nonce nb = Nonce.fromString("bob+2", 32);
		// a stranger's address is listed first; only the peer answers with the right nonces
		final SocketAddress stranger = new InetSocketAddress(lo, 9);
		// A one-slot array lets the anonymous thread hand its result out.
		final SocketAddress[] found = new SocketAddress[1];
		Thread other = new Thread() {
			@Override
			public void run() {
				found[0] = HolePunchUtils.punchHole(b, nb, na, new SocketAddress[] { stranger, a.socket().getLocalSocketAddress() });
			}
		};
		other.start();
		SocketAddress got = HolePunchUtils.punchHole(a, na, nb, new SocketAddress[] { b.socket().getLocalSocketAddress() });
		// Joining before the asserts makes sure found[0] has been written.
		other.join();
		assertEquals(b.socket().getLocalSocketAddress(), got);
		assertEquals(a.socket().getLocalSocketAddress(), found[0]);
		a.close();
		b.close();
	}
}
