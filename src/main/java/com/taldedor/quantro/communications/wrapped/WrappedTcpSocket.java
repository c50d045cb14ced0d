/*
 * Adapts a stream socket to the wrapped-socket protocol by copying between ByteBuffers and
 * reusable byte arrays. Round-trip times reported by the reader are folded into a smoothed
 * estimate, and closing also closes the socket.
 */
package com.taldedor.quantro.communications.wrapped;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.ByteBuffer;

class WrappedTcpSocket extends WrappedSocket {

	private Socket socket = null;
	private InputStream inputStream = null;
	private OutputStream outputStream = null;
	private byte[] sendBuffer = null;
	private byte[] receiveBuffer = null;

	private long lastSample;
	private long smoothedRtt;
	
	WrappedTcpSocket(Socket socket) throws IOException {
		// Window of 128 slots, adaptive resending off, and a 10000 ms acknowledgement deadline.
		super ( 128, false, 10000 );
		
		this.socket = socket;
		this.inputStream = socket.getInputStream();
		this.outputStream = socket.getOutputStream();
		
		lastSample = -1;
		smoothedRtt = -1;
	}
	
	
	@Override
	public SocketAddress getRemoteAddress() {
		return socket.getRemoteSocketAddress();
	}

	@Override
	protected void recordRoundTrip(long rtt, int attemptCount) {
		lastSample = rtt;
		if ( smoothedRtt == -1 ) {
			smoothedRtt = lastSample;
		}
		else {
			// Exponential smoothing; for example, a smoothed value of 100 and a sample of 200 give
			// 100*0.8 + 200*0.2 = 120.
			smoothedRtt = (long)(smoothedRtt * 0.8 + lastSample * 0.2);
		}
	}

	@Override
	protected void writeBuffer(ByteBuffer buffer) throws IOException {
		// The array is reallocated only when smaller than the buffer's capacity. Writing consumes
		// the buffer's remaining bytes.
		if ( sendBuffer == null || sendBuffer.length < buffer.capacity() ) {
			sendBuffer = new byte[buffer.capacity()];
		}
		int len = buffer.remaining();
		buffer.get(sendBuffer, 0, len);
		writeBytes(sendBuffer, 0, len);
	}

	@Override
	public void close(boolean graceful, long timeout) {
		super.close(graceful, timeout);
		try { socket.close(); } catch ( IOException e2 ) {}
	}
	
	protected void writeBytes(byte[] buffer, int offset, int len) throws IOException {
		outputStream.write(buffer, offset, len);
	}

	@Override
	protected int readBuffer(ByteBuffer buffer) throws IOException {
		if ( receiveBuffer == null || receiveBuffer.length < buffer.capacity() ) {
			receiveBuffer = new byte[buffer.capacity()];
		}
		// Reads at most the buffer's remaining space, so the put cannot overflow.
		int writable = buffer.remaining();
		int read = readBytes(receiveBuffer, 0, writable);
		buffer.put(receiveBuffer, 0, read);
		return read;
	}

	protected int readBytes(byte [] buffer, int offset, int len) throws IOException {
		
		int numRead = inputStream.read(buffer, offset, len);
		// End of stream becomes an exception rather than a -1 return, so callers of readBuffer
		// receive either a count or an exception.
		if (numRead < 0) {
			inputStream.close();
			throw new IOException("In WrappedTCPSocket, InputStream.read(...) returned -1 indicating EOF");
		}
		
		return numRead;
	}

	@Override
	public boolean isClosed() {
		return socket.isClosed();
	}

	@Override
	public boolean isConnected() {
		return socket.isConnected();
	}

	@Override
	public long getSmoothedRtt() {
		return smoothedRtt;
	}
	
	@Override
	public void abort() {
		close(false, 0);
	}

}
