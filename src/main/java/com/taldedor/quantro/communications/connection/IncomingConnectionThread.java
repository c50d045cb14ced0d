package com.taldedor.quantro.communications.connection;

import com.taldedor.quantro.communications.CoordinationMessage;
import com.taldedor.quantro.communications.MessageBuilder;
import com.taldedor.quantro.communications.MessageReader;
import com.taldedor.quantro.communications.wrapped.WrappedSocket;

import java.io.IOException;
import java.nio.channels.WritableByteChannel;

/**
 * The listening side of a connection's handshake: asks the socket just accepted for its
 * nonce, personal nonce and label, hands the answers to the ResponseAcceptor and, if it takes
 * the socket, commits. Otherwise, or after timeoutMillis without all the answers, the socket
 * is dropped.
 */
class IncomingConnectionThread extends Thread {

	private static final int[] QUESTIONS = new int[] { -125, -123, -121 };

	private final ResponseAcceptor acceptor;
	private final WrappedSocket socket;
	private final long pollMillis;
	private final long timeoutMillis;

	IncomingConnectionThread(ResponseAcceptor acceptor, WrappedSocket socket, long pollMillis, long timeoutMillis) {
		this.acceptor = acceptor;
		this.socket = socket;
		this.pollMillis = pollMillis;
		this.timeoutMillis = timeoutMillis;
	}

	@Override
	public void run() {
		if (socket == null) return;
		long start = System.currentTimeMillis();
		MessageReader reader = new MessageReader(new CoordinationMessage(), socket.getInputChannel());
		WritableByteChannel dest = socket.getOutputChannel();
		CoordinationMessage question = new CoordinationMessage();
		MessageBuilder answers = new MessageBuilder();
		boolean accepted = false;
		try {
			for (int type : QUESTIONS) {
				question.setType(type).write(dest);
				reader.beginRead();
				while (!reader.hasMessage() && System.currentTimeMillis() - start < timeoutMillis)
					sleep(pollMillis);
				if (!reader.hasMessage() || !answers.add(reader.getMessage()))
					throw new IOException("No answer to " + type);
			}
			reader.stop();
			// Writes on the socket wait for the commit, so it goes out before any message.
			synchronized (socket) {
				accepted = acceptor.accept(socket, answers);
				if (accepted) question.setType(-110).write(dest);
			}
		} catch (Exception e) {
		}
		reader.stop();
		if (!accepted) socket.abort();
	}
}
