package com.taldedor.quantro.lobby;

import android.os.Message;
import android.util.Log;

import com.taldedor.quantro.communications.connection.AbstractConnection;
import com.taldedor.quantro.communications.connection.CommunicationsDelegate;
import com.taldedor.quantro.communications.nonce.Nonce;
import com.taldedor.quantro.lobby.messages.LobbyMessage;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.Hashtable;

/**
 * Client side of the lobby connection. User requests and connection events are posted to a
 * LobbyClientThread's handler. The thread exists only after start(), so the request methods throw
 * IllegalStateException before then.
 */
public class LobbyClientCommunications
		implements CommunicationsDelegate {

	//
	// Representation
	//
	
	// Our Lobby object; incoming information is recorded here.
	Lobby lobby;
	
	// A LobbyEvent log for recording relevant occurrences.
	LobbyEventLog eventLog;
	
	// Our Nonce object, sent to the server on request.
	Nonce nonce;
	
	// Our PNonce object, sent to the server on request.
	Nonce pnonce;
	
	// Our name
	String name;
	
	// Provides access to the socket on which we're communicating.
	AbstractConnection connection;
	
	// The slot assigned to us by the server.
	int currentSlot;
	
	// Our requested status:
	// 0: none requested
	// 1: set by requestVoteStart()
	// 2: set by requestGameStart()
	// 3: set by requestGameCancel()
	int state;
	
	// Game mode associated authorization tokens.
	Hashtable authTokens;

	// Authorization tokens received from the server, by game mode Id.
	// Kept separate from our own tokens and available through getAuthToken().
	Hashtable serverAuthTokens;
	
	// Our delegate is a weak reference: the client can GC it any time.
	WeakReference delegateRef;
	
	// The thread processing our messages.
	LobbyClientThread thread;
	
	// This is a LobbyMessage we cycle around.
	LobbyMessage messageBuilder;
	
	//
	// Construction
	//
	
	//
	// Construct a new LobbyClientCommunications, with the provided
	// LobbyClientDelegate.
	//
	// This delegate must not be null.
	//
	public LobbyClientCommunications(LobbyClientDelegate delegate,
									 Lobby lobby,
									 LobbyEventLog eventLog,
									 Nonce nonce,
									 Nonce pnonce,
									 String name,
									 Hashtable authTokens) {
		// Validate
		if (delegate == null)
			throw new NullPointerException("Provided delegate is null!");
		
		// Accept the rest of the parameters.
		this.nonce = nonce;
		this.pnonce = pnonce;
		this.name = name;
		this.lobby = lobby;
		this.eventLog = eventLog;
		
		this.state = 0;
		// This is a shallow copy, so later puts and removes by the caller don't reach this table.
		// A null authTokens throws NullPointerException here.
		this.authTokens = (Hashtable) authTokens.clone();
		this.serverAuthTokens = new Hashtable();
		
		// set the delegate
		this.delegateRef = new WeakReference(delegate);
		
		// initiate thread as null for now; we'll set it in start()
		thread = null;
		
		// initiate message builder
		messageBuilder = new LobbyMessage();
	}
	
	//
	// getAuthToken: the auth token the server sent for a particular
	// game mode Id, or null if we have none stored.
	//
	public Serializable getAuthToken(int gameModeId) {
		// gameModeId is boxed to Integer, matching the Integer keys stored when the thread
		// receives a token.
		return (Serializable) serverAuthTokens.get(gameModeId);
	}

	//
	// flushMessages: rewind the message builder and send it to the
	// server, if we have been welcomed.
	//
	synchronized public void flushMessages() {
		
		// rewind the message builder.
		messageBuilder.rewind();
		
		// send the message, if appropriate
		try {
			// Nothing is sent before the server's welcome, and the message is dropped, not queued.
			if (thread != null && thread.isAlive() && thread.welcomed) {
				connection.sendMessage(messageBuilder);
			}
		} catch (IllegalStateException ise) {
			// the connection can't send right now; don't send anything.
		}
	}
	
	//
	// updateGameModeAuthToken: records a (locally-generated) authentication
	// token for the given game mode Id and, if it changed or forceAdd is set,
	// sends it to the server.
	//
	synchronized public void updateGameModeAuthToken(int gameModeId, Serializable token, boolean forceAdd) {
		Log.d("LobbyClientCommunications", "updateGameModeAuthToken " + gameModeId + ", " + token + ", force: " + forceAdd);

		// We only actually update if the currently-associated token is different
		// from what we're attempting to add, or if forceAdd is true.
		Serializable current = (Serializable) authTokens.get(gameModeId);
		// forceAdd resends even an identical token. Example: stored "a" and new null count as
		// different, so the entry is removed and a no-token message goes out. Stored null and new
		// null are unchanged, so nothing happens unless forceAdd is set.
		boolean differentToken = false;
		if ((current == null && token != null) || (current != null && token == null))
			differentToken = true;
		
		if (token != null && !token.equals(current))
			differentToken = true;
        
		if (differentToken || forceAdd) {	
			// Put in table; a Hashtable can't hold null, so a null token removes the entry.
			if (token != null)
				authTokens.put(gameModeId, token);
			else
				authTokens.remove(gameModeId);
		
			// Create message and send out
			if (token != null)
				messageBuilder.setAsAuthToken(gameModeId, token);
			else
				messageBuilder.setAsNoAuthToken(gameModeId);
		
			// send the message, if appropriate
			try {
				// The table is updated before this send, so a token that can't go out now is still
				// sent in the batch the thread sends on welcome.
				if (thread != null && thread.isAlive() && thread.welcomed) {
					connection.sendMessage(messageBuilder);
				}
			} catch (IllegalStateException ise) {
				// the connection can't send right now; don't send anything.
			}
		}
	}
	
	//
	// setConnection: designate an existing AbstractConnection
	// as our "connection" to the server.
	//
	public void setConnection(AbstractConnection conn) {
		// Registers this object as the observer, so connection events reach the thread. The thread
		// dereferences connection without a null check when replying, so set it before messages
		// arrive.
		connection = conn;
		connection.setObserver(this);
	}
	
	//
	// CommunicationsDelegate methods
	//
	
	//
	// When a connection is ready, send a READY
	// message to the thread.
	//
	@Override
	public void onConnectionReady(AbstractConnection conn) {
		if (thread != null) {
			// Events arriving while no thread exists are dropped.
			thread.handler.sendMessage(thread.handler.obtainMessage(LobbyClientThread.READY));
		}
	}
	
	//
	// When a connection has encountered an error, send an ERROR
	// message to the thread.
	//
	@Override
	public void onConnectionError(AbstractConnection conn) {
		if (thread != null) {
			thread.handler.sendMessage(thread.handler.obtainMessage(LobbyClientThread.ERROR));
		}
	}
	
	//
	// When a connection is available, send a CONNECTED
	// message to the thread.
	//
	@Override
	public void onConnectionAvailable(AbstractConnection conn) {
		if (thread != null) {
			thread.handler.sendMessage(thread.handler.obtainMessage(LobbyClientThread.CONNECTED));
		}
	}
	
	//
	// When a connection failed, send a FAILED
	// message to the thread.
	//
	@Override
	public void onConnectionFailed(AbstractConnection conn) {
		if (thread != null) {
			thread.handler.sendMessage(thread.handler.obtainMessage(LobbyClientThread.FAILED));
		}
	}
	
	//
	// When a connection has been closed, send a CLOSED
	// message to the thread.
	//
	@Override
	public void onConnectionClosed(AbstractConnection conn) {
		if (thread != null) {
			thread.handler.sendMessage(thread.handler.obtainMessage(LobbyClientThread.CLOSED));
		}
	}
	
	//
	// When a connection has been lost, send a LOST
	// message to the thread.
	//
	@Override
	public void onConnectionLost(AbstractConnection conn) {
		if (thread != null) {
			thread.handler.sendMessage(thread.handler.obtainMessage(LobbyClientThread.LOST));
		}
	}
	
	//
	// Now, methods of our own.
	//
	
	//
	// Sets our name and sends it to the server, if we have been welcomed.
	//
	public synchronized void setName(String name) {
		// Establish internal name and send notification to server.
		this.name = name;
		messageBuilder.setAsMyName(name);
		
		// send the message, if appropriate
		try {
			if (thread != null && thread.isAlive() && thread.welcomed) {
				connection.sendMessage(messageBuilder);
			}
		} catch (IllegalStateException ise) {
			// the connection can't send right now; don't send anything.
		}
	}
	
	//
	// Requests that the thread ask
	// the server for a slot.
	//
	public void sendSlotRequest(int slot) {
		// we can't send a message if the thread doesn't exist.
		if (thread == null) {
			throw new IllegalStateException(
					"Can't send any messages when the thread isn't there!");
		}
		
		// sleep for 10ms at a time, checking, until handler is ready.
		while(thread.handler == null) {
			// An interrupt doesn't end the wait: the exception clears the interrupted flag and
			// polling resumes. The loop ends only once run() has created the handler.
			try {
				Thread.sleep(10);
			} catch (InterruptedException ex) {
				continue;
			}
		}
		
		// Send the message!
		Message msg = thread.handler.obtainMessage(
				LobbyClientThread.SLOT_REQUEST, slot, 0);
		// The requested slot travels in arg1; arg2 is unused.
		thread.handler.sendMessage(msg);
		
		// Done
	}
	
	/**
	 * Posts a STATUS_REQUEST with the status in arg1. Same preconditions as sendSlotRequest.
	 */
	public void sendStatusRequest(int status) {
		// we can't send a message if the thread doesn't exist.
		if (thread == null) {
			throw new IllegalStateException(
					"Can't send any messages when the thread isn't there!");
		}
		
		// sleep for 10ms at a time, checking, until handler is ready.
		while(thread.handler == null) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException ex) {
				continue;
			}
		}
		
		// Send the message!
		Message msg = thread.handler.obtainMessage(
				LobbyClientThread.STATUS_REQUEST, status, 0);
		thread.handler.sendMessage(msg);
		
		// Done		
	}
	
	//
	// Requests that the thread ask
	// the server to change the lobby name. 
	//
	public void sendLobbyName(String lobbyName) {
		// we can't send a message if the thread doesn't exist.
		if (thread == null) {
			throw new IllegalStateException(
					"Can't send any messages when the thread isn't there!");
		}
		
		// sleep for 10ms at a time, checking, until handler is ready.
		while(thread.handler == null) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException ex) {
				continue;
			}
		}
		
		// Send the message!
		Message msg = thread.handler.obtainMessage(
				LobbyClientThread.LOBBY_NAME, lobbyName);
		// The lobby name travels as the message's obj.
		thread.handler.sendMessage(msg);		
		
	}
	
	//
	// Request that the thread declare
	// that we are voting to start.
	//
	public void requestVoteStart() {
		// we can't send a message if the thread doesn't exist.
		if (thread == null) {
			throw new IllegalStateException(
					"Can't send any messages when the thread isn't there!");
		}
		
		// sleep for 10ms at a time, checking, until handler is ready.
		while(thread.handler == null) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException ex) {
				continue;
			}
		}
		
		// state is kept so that syncLobbyState can resend this request after a welcome, whenever
		// the lobby's status for our slot differs.
		state = 1;
		
		// Send the message!
		Message msg = thread.handler.obtainMessage(
				LobbyClientThread.VOTE);
		thread.handler.sendMessage(msg);
			
	}
	
	//
	// Request that the thread declare
	// that we are initiating a start.
	//
	public void requestGameStart() {
		// we can't send a message if the thread doesn't exist.
		if (thread == null) {
			throw new IllegalStateException(
					"Can't send any messages when the thread isn't there!");
		}
		
		// sleep for 10ms at a time, checking, until handler is ready.
		while(thread.handler == null) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException ex) {
				continue;
			}
		}
		
		state = 2;
		
		// Send the message!
		Message msg = thread.handler.obtainMessage(
				LobbyClientThread.GO);
		thread.handler.sendMessage(msg);	
	}
	
	//
	// Request that the thread declare
	// that we are cancelling.
	//
	public void requestGameCancel() {
		// we can't send a message if the thread doesn't exist.
		if (thread == null) {
			throw new IllegalStateException(
					"Can't send any messages when the thread isn't there!");
		}
		
		// sleep for 10ms at a time, checking, until handler is ready.
		while(thread.handler == null) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException ex) {
				continue;
			}
		}
		
		state = 3;
		
		// Send the message!
		Message msg = thread.handler.obtainMessage(
				LobbyClientThread.CANCEL);
		thread.handler.sendMessage(msg);	
	}
	
	//
	// Start a new thread and send it a CONNECT message.
	//
	public synchronized void start() {
		Log.d("LobbyClientCommunications", "start");

		// A thread that has exited may be replaced; only a live one blocks a second start.
		if (thread != null && thread.isAlive()) {
			throw new IllegalStateException(
					"Can't start a ClientCommunications twice!");
		}
		
		// Ensure we have necessary startup parameters
		if (nonce == null || pnonce == null || name == null) {
			// These fields answer the server's nonce, personal-nonce and name requests, so they
			// must exist before the thread runs.
			throw new IllegalStateException(
					"Can't start LobbyClientCommunications without " +
					"providing nonce, pnonce and name.");
		}
		
		// Ensure there is a delegate
		if (delegateRef.get() == null) {
			// The delegate is held weakly and may already have been collected.
			throw new IllegalStateException(
					"Can't start LobbyClientCommunications without a delegate!");
		}
		
		// Create a new thread.
		thread = new LobbyClientThread(this);
		// The handler is created inside run() after Looper.prepare(). CONNECT can be posted only
		// once it exists, and this lock stays held while polling.
		thread.start();
		
		// sleep until thread has set up appropriately.
		// Then send it a CONNECT message: it's time to connect!
		while(thread.handler == null) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException ex) {
				continue;
			}
		}
		
		// Send the message!
		Message msg = thread.handler.obtainMessage(
				LobbyClientThread.CONNECT);
		thread.handler.sendMessage(msg);
	}
	
	//
	// Tests whether the thread is running.
	//
	public synchronized boolean isRunning() {
		return ((thread != null) && (thread.isAlive()));
	}
	
	//
	// Tell the thread to stop, closing the Connection.
	//
	public synchronized void stop() {
		Log.d("LobbyClientCommunications", "stop");

		if (thread == null) {
			throw new IllegalStateException(
					"Can't stop a ClientCommunications that wasn't started!");
		}
		
		// if the thread isn't ready, do nothing.
		if (!thread.ready) {
			// An unready thread is left alone: no messages are removed or sent.
			return;
		}
		
		// Remove all messages below 19 except our DISCONNECT in the
		// message queue.  Then send the disconnect message.
		while(thread.handler == null) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException ex) {
				continue;
			}
		}
		
		// 19 exceeds every code LobbyClientThread defines (the highest is LOBBY_NAME, 16), so
		// every pending request is discarded and an already queued DISCONNECT is kept.
		for (int i = 0; i < 19; i++)
			if (i != LobbyClientThread.DISCONNECT)
				thread.handler.removeMessages(i);
		 
		thread.handler.sendMessage(
				thread.handler.obtainMessage(LobbyClientThread.DISCONNECT));
	}
	
	//
	// Tell the thread to stop, sending it a REPORT_CONNECTION message
	// rather than a DISCONNECT.
	//
	public synchronized void stopAndProvideOpenConnection() {
		Log.d("LobbyClientCommunications", "stopAndProvideOpenConnection");

		if (thread == null) {
			throw new IllegalStateException(
					"Can't stop a ClientCommunications that wasn't started!");
		}
		
		// if the thread isn't ready, do nothing.
		if (!thread.ready) {
			return;
		}
		
		// Remove all messages below 19 except DISCONNECT and
		// REPORT_CONNECTION.  Then send the REPORT_CONNECTION message.
		while(thread.handler == null) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException ex) {
				continue;
			}
		}
		
		// A pending DISCONNECT survives this purge and sits ahead of REPORT_CONNECTION, so it
		// still runs first.
		for (int i = 0; i < 19; i++)
			if (i != LobbyClientThread.DISCONNECT &&
				i != LobbyClientThread.REPORT_CONNECTION)
				thread.handler.removeMessages(i);
		 
		thread.handler.sendMessage(
				thread.handler.obtainMessage(LobbyClientThread.REPORT_CONNECTION));
	}
	
}
