/*
 * Builds a wrapped socket over a connected TCP socket or a datagram channel with a remote address,
 * then starts its writer and reader threads. Null arguments, an unconnected socket or an
 * IOException during setup return null instead of a socket.
 */
package com.taldedor.quantro.communications.wrapped;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.channels.DatagramChannel;

public class WrappedSocketFactory {

	public static WrappedSocket createTcp(final Socket socket) {
		WrappedSocket wrapper = null;
		if (socket != null && socket.isConnected() ) { 
			try {
				wrapper = new WrappedTcpSocket(socket);
				wrapper.startThreads();
			} 
			catch (IOException e) { wrapper = null; }
		}
		return wrapper;
	}
	
	public static WrappedSocket createUdp(final DatagramChannel datagramChannel, 
			final SocketAddress remoteAddress, final byte[] password) {
		WrappedSocket wrapper = null;
		if ( datagramChannel != null && remoteAddress != null ) {
			try {
				// A zero timeout lets reads block indefinitely, so the reader thread simply waits
				// for data.
				datagramChannel.socket().setSoTimeout(0); // no read timeout.
				wrapper = new WrappedDatagramSocket(datagramChannel, remoteAddress, password);
				wrapper.startThreads();
			}
			catch (IOException e) { wrapper = null; }
		}
		return wrapper;
	}
}
