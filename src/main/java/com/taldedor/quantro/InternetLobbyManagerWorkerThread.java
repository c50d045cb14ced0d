package com.taldedor.quantro;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.taldedor.quantro.lobby.InternetLobby;

/**
 * Thread with its own Looper and handler. Callers queue lobby tasks here, and the network and
 * database work runs on this thread rather than on the caller's.
 */
class InternetLobbyManagerWorkerThread extends Thread {

	final InternetLobbyManagerActivity activity;

	public volatile Handler handler;
	public boolean started;
	
	public int timeout = 5000;	// time (msec) to wait for server responses...
	public volatile boolean running = true;
	
	public InternetLobbyManagerWorkerThread(InternetLobbyManagerActivity a) {
		super();
		activity = a;
		handler = null;
		started = false;
	}

	/**
	 * Zero or negative returns at once. An interrupt only cuts the sleep short.
	 */
	final void sleepFor(int ms) {
		if (ms <= 0)
			return;
		try {
			Thread.sleep(ms);
		}
		catch (InterruptedException ex) { }
	}

	
	/**
	 * Polls every 100 ms until run() has created the handler or running is cleared. It throws if
	 * start() was never called, because the handler would then never appear. Returns whether the
	 * handler is there: without it, nothing can be queued.
	 */
	public boolean awaitHandler() {
		if (!started)
			throw new IllegalStateException("Must start InternetLobbyManagerWorkerThread before queueing any actions!");
		
		while (running && handler == null) {
			try {
				Thread.sleep(100);
			}
			catch (InterruptedException ex) { }
		}
		return handler != null;
	}
	
	public void queueRefresh(int delayMs) {
		if (!awaitHandler())
			return;
		
		activity.onRefreshQueued();
		
		// The delay goes in arg2. The handler sleeps for it on the worker thread, so the caller
		// never blocks on the delay.
		handler.sendMessage(
			handler.obtainMessage(
				InternetLobbyManagerWorkerHandler.MESSAGE_REFRESH,
				0,
				delayMs
			)
		);
	}
	
	public void queueJoin(InternetLobby lobby, int delayMs) {
		if (lobby == null)
			return;
		
		if (!awaitHandler())
			return;
		handler.sendMessage(
			handler.obtainMessage(
				InternetLobbyManagerWorkerHandler.MESSAGE_JOIN,
				0,
				delayMs,
				lobby
			)
		);
		
	}
	
	public void queueInvitation(String url, int delayMs) {
		if (url == null)
			return;
		
		if (!awaitHandler())
			return;
		handler.sendMessage(
			handler.obtainMessage(
				InternetLobbyManagerWorkerHandler.MESSAGE_INVITATION,
				0,
				delayMs,
				url
			)
		);
	}

	/**
	 * Every pending task with ids 0 to MESSAGE_COUNT-1 is dropped, then a quit is queued. An exit
	 * of true sends arg1 1, which asks the handler to finish the activity. running is cleared
	 * first so awaitHandler stops waiting.
	 */
	public void quit(boolean exit) {
		
		activity.onWorkerQuit();
		
		running = false;
		
		if (handler != null) {
			
			for (int i=0; i<InternetLobbyManagerWorkerHandler.MESSAGE_COUNT; i++) {
				handler.removeMessages(i);
			}
			
			// No quit is queued once the thread has ended.
			if (isAlive()) {

				handler.sendMessage(
					handler.obtainMessage(
						InternetLobbyManagerWorkerHandler.MESSAGE_QUIT,
						(exit ? 1 : 0),
						0
					)
				);
			}
		}
	}
	
	public void queueOfflineLoad(int delay) {
		if (!awaitHandler())
			return;
		
		handler.sendMessage(
			handler.obtainMessage(
					InternetLobbyManagerWorkerHandler.MESSAGE_OFFLINE_LOAD,
				0,
				delay
			)
		);
	}
	
	public void queueLobbyCheck(InternetLobby lobby, int delay) {
		if (lobby == null)
			return;
		
		if (!awaitHandler())
			return;
		handler.sendMessage(
			handler.obtainMessage(
					InternetLobbyManagerWorkerHandler.MESSAGE_LOBBY_CHECK,
				0,
				delay,
				lobby
			)
		);
	}
	
	public void queueLobbyListRefresh(int delay) {
		if (!awaitHandler())
			return;
		
		activity.onLobbyListRefreshQueued();
		
		handler.sendMessage(
			handler.obtainMessage(
				InternetLobbyManagerWorkerHandler.MESSAGE_LOBBY_LIST_REFRESH,
				0,
				delay
			)
		);
	}
	
	public void queueLobbyRemoval(InternetLobby lobby, int delay) {
		if (lobby == null)
			return;
		
		if (!awaitHandler())
			return;
		handler.sendMessage(
			handler.obtainMessage(
				InternetLobbyManagerWorkerHandler.MESSAGE_LOBBY_REMOVE,
				0,
				delay,
				lobby
			)
		);
	}
	
	/*
	 * The list's dialogs drive the worker through these.
	 */

	/**
	 * Stops the worker; exit also closes the list.
	 */
	public void close(boolean exit) {
		quit(exit);
	}

	/**
	 * Forgets the server's version, which is checked again after delayMs.
	 */
	public void reset(int delayMs) {
		activity.serverVersion = -1;
		queueRefresh(delayMs);
	}

	/**
	 * Loads the lobby list again, for the named player.
	 */
	public void refresh(String clientInfo) {
		queueLobbyListRefresh(0);
	}

	/**
	 * Checks the lobby with the server, then enters it, as the named player.
	 */
	public void join(InternetLobby lobby, String clientInfo) {
		queueJoin(lobby, 0);
	}

	/**
	 * Checks whether the lobby can be joined, or with no lobby loads the list again.
	 */
	public void poll(InternetLobby lobby, int delayMs) {
		if (lobby != null)
			queueLobbyCheck(lobby, delayMs);
		else
			queueLobbyListRefresh(delayMs);
	}

	@Override
	public void run() {
		// If quit ran before the thread got going, the looper is never set up.
		if (running) {
			Looper.prepare();
			
			// Created after Looper.prepare() so it binds to this thread's looper. awaitHandler
			// waits for this assignment.
			handler = new InternetLobbyManagerWorkerHandler(this);
			
			Log.d("InternetLobbyManagerActivity","Looper.loop");
			Looper.loop();
			Log.d("InternetLobbyManagerActivity","Looper has quit()");
		}
	}

	@Override
	public void start() {
		// Set before starting so awaitHandler can tell a started thread from one that never will
		// be.
		started = true;
		super.start();
	}
}
