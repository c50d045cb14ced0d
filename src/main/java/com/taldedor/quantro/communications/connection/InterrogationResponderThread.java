package com.taldedor.quantro.communications.connection;

import com.taldedor.quantro.communications.CoordinationMessage;
import com.taldedor.quantro.communications.MessageReader;
import com.taldedor.quantro.communications.wrapped.WrappedSocket;

import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

/**
 * Answers the interrogation from the other end of a connection, waits 
 * for it to commit, and eventually hands the Socket to the
 * ConnectionRequest if applicable.
 */
public class InterrogationResponderThread extends Thread {

	private ConnectionRequest request;
	private WrappedSocket socket;
	int timeoutMillis;
	/**
	 * Set at the start of run(). readMessage measures its wait from here, so the whole handshake
	 * shares one budget of timeoutMillis rather than one budget per message.
	 */
	long startTime;
	
	public InterrogationResponderThread(ConnectionRequest request, WrappedSocket socket, int timeoutMillis) {
		this.request = request;
		this.socket = socket;
		this.timeoutMillis = timeoutMillis;
	}
	
	public CoordinationMessage readMessage(MessageReader reader) {
		// Polls the reader until a message arrives or the timeout passes.
		CoordinationMessage result = null;
		
		try {
			reader.beginRead();
			// Polls every 50 ms. A message that arrives after the shared deadline is never read.
			while (!reader.hasMessage() && System.currentTimeMillis() - startTime < timeoutMillis) {
				sleep(50);
			}
			// A timeout and any exception both yield null, which run() treats as an abort.
			result = reader.hasMessage() ? (CoordinationMessage)reader.getMessage() : null;
		}
		catch (Exception e) {
			result = null;
		}
		
		return result;
	}
	
	public boolean writeMessage(CoordinationMessage message, WritableByteChannel channel) {
		boolean result = false;
		
		try {
			message.write(channel);
			result = true;
		}
		catch (Exception e) {
			result = false;
		}
		
		return result;
	}
	
	@Override
	public void run() {
		// Answers the remote side's requests for our label and nonces until
		// it commits or the timeout passes, then passes the Socket off to
		// the ConnectionRequest object (params in constructor) for acceptance.
		//
		// Exceptions drop the Socket and cancel the ConnectionRequest.
		startTime = System.currentTimeMillis();
		try {
			// These objects handle the most basic network reading and writing.
			ReadableByteChannel source = socket.getInputChannel();
			// This is only logged. The null channel is still handed to the MessageReader.
			if (source == null) {
				System.err.println("ClientInterrogationResponderThread: couldn't get WrappedSocket source channel!");
			}
			MessageReader reader = new MessageReader(new CoordinationMessage(), source);
			
			WritableByteChannel dest = socket.getOutputChannel();
			
			boolean success = false;
			boolean done = false;
			
			// The response object is reused for every message we write.
			CoordinationMessage message;
			CoordinationMessage response = new CoordinationMessage();
			
			// The loop ends on a commit, a failed write, an unknown message type, a null read, or
			// the overall deadline.
			while (!success && !done && System.currentTimeMillis() - startTime < timeoutMillis) {
				// Wait for the next message.
				message = readMessage(reader);
				// null means aborted, likely timeout.
				if (message == null) break;
				
				switch (message.getType()) {
				case -125:
					// Our local nonce was requested.
					response.setNonce(request.getLocalNonce() );
					// done is always false here, because the loop condition checked it. A failed
					// write ends the handshake without success.
					if (done || !writeMessage(response, dest)) done = true;
					break;
					
				case -123:
					// The remote nonce was requested.
					response.setNonceAt(0, request.getRemoteNonce() );
					if (done || !writeMessage(response, dest)) done = true;
					break;
					
				case -121:
					// Our label was requested.
					response.setText( request.getLabel() );
					if (done || !writeMessage(response, dest)) done = true;
					break;
					
				case -110:
					// Commit.  We'll notify the ConnectionRequest object of the
					// socket if everything checks out.
					success = true;
					break;
					
				// Any type not listed above ends the handshake as a failure.
				default:
					done = true;
					break;
				
				}
			}
			
			// The reader is stopped on every path, before the socket is either aborted or handed
			// over.
			reader.stop();
			if (!success) {
				// The remote side never committed; drop the socket and cancel.
				try {
					socket.abort();
				}
				catch (Exception e1) {
				}
				
				try {
					request.cancel(this);
				}
				catch (Exception e1) {
				}
				
				return;
			}
			
			
			// If we've reached this point, we're ready to commit.
			boolean accepted = false;
			try {
				// A thrown exception counts as not accepted, so the socket is aborted below.
				accepted = request.acceptSocket(this, socket);
			}
			catch (Exception e) {
			}
			
			if (accepted) {
				// The ConnectionRequest now owns the socket.
			}
			else {
				// The Socket wasn't taken, so we'll drop it.
				System.err.println("ClientInterrogationResponderThread: Did NOT TAKE!");
				try {
					socket.abort();
				}
				catch (Exception e1) {
				}
			}
		}
		catch (Exception e) {
			// We might have gotten to the stage of accepting the socket
			// but something horrible happened, though.  Drop the socket for sure!
			try {
				socket.abort();
			}
			catch (Exception e1) {
			}
			
			try {
				request.cancel(this);
			}
			catch (Exception e1) {
			}
		}
	}
	
}
