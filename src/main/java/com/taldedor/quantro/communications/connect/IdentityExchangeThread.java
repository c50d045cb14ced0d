package com.taldedor.quantro.communications.connect;

import com.taldedor.quantro.communications.MessageReader;
import com.taldedor.quantro.communications.RequestMessage;
import com.taldedor.quantro.communications.nonce.Nonce;
import com.taldedor.quantro.communications.wrapped.WrappedSocket;

import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

/**
 * Runs one identity exchange over an already-connected socket and reports to the listener from
 * this thread. Every failure path aborts the socket before calling onFailure.
 */
public class IdentityExchangeThread extends Thread {
	
	private IdentityExchangeListener listener;
	
	private WrappedSocket connection;
	
	Nonce localNonce;
	Nonce remoteNonce;
	String userId;
	
	// Set when we receive a value from the other side.
	Nonce peerNonce;
	String peerId;
	
	int timeoutMillis;
	
	long startTime;
	
	boolean running;
	
	public IdentityExchangeThread(IdentityExchangeListener listener,
			WrappedSocket channel, Nonce localNonce, Nonce remoteNonce,
			String userId) {
		// The default timeout is 10000 ms for the whole exchange, not for each message.
		this(listener, channel, localNonce, remoteNonce, userId, 10000);
	}
	
	public IdentityExchangeThread(IdentityExchangeListener listener,
			WrappedSocket channel, Nonce localNonce, Nonce remoteNonce,
			String userId, int timeoutMillis) {

		this.listener = listener;
		this.connection = channel;

		this.localNonce = localNonce;
		this.remoteNonce = remoteNonce;
		this.userId = userId;
		
		this.peerNonce = null;
		this.peerId = null;
		
		this.timeoutMillis = timeoutMillis;
		
		this.running = true;
	}
	
	/**
	 * Waits for a message until the reader is done or the exchange
	 * times out.
	 * 
	 * @param reader
	 * @return the message read, or null on timeout or error
	 */
	public RequestMessage awaitReply(MessageReader reader) {
		
		RequestMessage response = null;
		
		// The deadline is measured from startTime, which run() sets. Each later call therefore
		// gets only what remains of one shared budget. The reader is polled every 50 ms.
		try {
			reader.beginRead();
			
			while ( (!reader.hasMessage()) && (System.currentTimeMillis() - startTime < timeoutMillis) ) {
				Thread.sleep(50);
			}
			
			if (!reader.hasMessage()) {
				// We consider this a failure.
				response = null;
			}
			else
				response = (RequestMessage) reader.getMessage();
		}
		catch (Exception e) {
			// Any exception while reading counts the same as a timeout: the caller gets null.
			response = null;
		}
		
		return response;
	}
	
	/**
	 * Sends a message to the given channel.
	 * 
	 * @param request
	 * @param destination
	 * @return true if the message was sent, false if an exception occurred
	 */
	public boolean sendMessage(RequestMessage request, WritableByteChannel destination) {
		
		boolean sent = false;
		
		try {
			request.writeTo(destination);
			sent = true;
		}
		catch (Exception e) {
		}
		
		return sent;
	}

	@Override
	public void run() {
		
		boolean exception = false;
		// This is set before any I/O so that awaitReply and the loop below share one deadline.
		this.startTime = System.currentTimeMillis();
		try {
			
			// Create a reader for our incoming channel, and writer for
			// our outgoing channel.  
			ReadableByteChannel reader = connection.getInputChannel();
			if (reader == null) {
				System.err.println("IdentityExchangeThread: couldn't get WrappedSocket source channel!");
			}
			MessageReader sourceChannel = new MessageReader(new RequestMessage(), reader);
			WritableByteChannel destinationChannel = connection.getOutputChannel();
			
			RequestMessage message = new RequestMessage();
			message.writeBody(userId);
			
			// Send our user identity.
			if ( !sendMessage(message, destinationChannel) )
				exception = true;
			
			// Send our session nonce.
			if ( !exception ) {
				// The same message object is sent a second time, now with remoteNonce in nonce
				// slot 0.
				message.setNonce(0, remoteNonce);
				
				if ( !sendMessage(message, destinationChannel) )
					exception = true;
			}
			
			// Await results until we have received both the peer's ID and nonce.
			if (!exception) {
				// Loops until both values have arrived. Replies of other kinds are ignored, and a
				// repeated kind overwrites the earlier value.
				while (running && (peerId == null || peerNonce == null)) {
					// check time first.  If we've passed the timeout, fail.
					if (System.currentTimeMillis() - startTime > timeoutMillis) {
						try {
							// The socket is aborted before onFailure, so a failed connection is
							// never handed on.
							connection.abort();
						}
						catch (Exception e) {}
						
						listener.onFailure(this);
						return;
					}
					
					// wait for an incoming message
					RequestMessage reply = awaitReply(sourceChannel);
					if (reply == null) {
						try {
							connection.abort();
						}
						catch (Exception e) {}
						
						listener.onFailure(this);
						return;
					}
					// switch on message type.
					switch (reply.getKind()) {
					
					// Kind -122 carries the peer's nonce and kind -120 carries its name.
					case -122:
						peerNonce = reply.getNonce();
						break;
						
					case -120:
						peerId = reply.getName();
						break;
					}
				}
				
				// if we got here, we have the values.  Close the reader, and
				// notify the listener if we are still running.
				sourceChannel.stop();
				// Success is reported only while running; otherwise no callback is made. The
				// connection passes to the listener without being aborted.
				if (running)
					listener.onSuccess(this, connection, peerNonce, peerId);
				
				return;
			}
		}
		catch (Exception e) {
			try {
				connection.abort();
			}
			catch (Exception e1) {}
			
			try {
				listener.onFailure(this);
			}
			catch (Exception e1) {}
			return;
		}
		
		// If we got here, sending failed.  Just treat this as a failure.
		try {
			connection.abort();
		}
		catch (Exception e) {}
		
		listener.onFailure(this);
		return;
		
	}
}
