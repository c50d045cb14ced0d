package com.taldedor.quantro.model.multiplayer;

import android.util.Log;

import com.taldedor.quantro.engine.actioncycle.ActionCycle;
import com.taldedor.quantro.model.descriptors.actioncycle.ActionCycleStateDescriptor;
import com.taldedor.quantro.model.descriptors.actioncycle.ActionSubDescriptor;
import com.taldedor.quantro.model.game.Game;

/**
 * An implementation of ClientCommunications that does nothing.
 */

public class NoOpClientCommunications
extends ClientCommunications {

	protected Object lock = new Object();
	protected boolean paused = false;
	
	protected volatile boolean started;
	protected byte[] stateBuffer;
	protected ActionCycleStateDescriptor stateDescriptor;
	protected ActionSubDescriptor deltaDescriptor;
	
	public NoOpClientCommunications() {
		super();
		actionCycles = new ActionCycle[8];
		started = false;
		paused = false;
        
        // Unused by this implementation.
        gameSettings = null;
		playerNames = null;
		playerStatuses = null;
		playerSlot = -1;
		
		delegate = null;
		connection = null;
	}






	////
	//
	//	communication protocols
	//	

	@Override
	public void start() {
		// Set up an initial state.
		if (started)
			throw new IllegalStateException("Can't start a NoOpClientCommunications twice!");
		
		synchronized(lock) {
			started = true;
			
			stateBuffer = new byte[actionCycles[0].getStateByteLength()];
			stateDescriptor = new ActionCycleStateDescriptor(1, 1);
			stateDescriptor.setHasSubs(false);
			stateDescriptor.setHasCells(false);
			stateDescriptor.setHasGameInfo(false);
			stateDescriptor.setHasPieces(false);
			stateDescriptor.setHasOthers(false);
			
			deltaDescriptor = new ActionSubDescriptor(1, 1);
		}
		
		// Send the callback immediately; we have prepared an initial state message.
		delegate.ccd_connectionStatusChanged(this, 3);
		
		// Set it!
		delegate.ccd_messageInitialState(this);
		
		// We can start!
		delegate.ccd_messageStart(this, 1);
		
		//we also want to have a starting countdown!
		delegate.ccd_messageCountdown(this, 0);
		
		// If we're paused send the signal immediately.
		//  Otherwise, send the go signal.
		boolean send_paused = false;
		synchronized(lock) {
			send_paused = paused;
		}
		
		if (send_paused)
			delegate.ccd_messagePaused(this, null);
		else
			delegate.ccd_messageGo(this);
	}
	
	@Override
	public synchronized void writeState(ActionCycle action) {
		// We have *no* peers, so nothing is sent.
		synchronized(lock) {
			if (started) {
				// We need to report that we've synced our state.
				action.writeStateToBytes(stateBuffer, 0, stateBuffer.length);
	
				// Also, we drain deltas - just clear them from the descriptor.
				while (action.drainDelta(deltaDescriptor));
			}
		}
	}




	////
	//
	//	Game notification events
	//

	@Override
	public synchronized void onMove(ActionCycle action, Game game) {
		// A single, short move occurred.  Notify the delegate.
		if (delegate != null)
			delegate.ccd_moved(this, 0);
	}
	
	@Override
	public synchronized void onLineClear(ActionCycle action, Game game, boolean garbageBall) {
		
	}
	
	@Override
	public synchronized void onGameOver(ActionCycle action, Game game, boolean top_out) {
		
	}

	@Override
	public void onCycle(ActionCycle action, Game game, boolean updateState, boolean skipState) {
		// Refresh the state descriptor when asked to; always drain the deltas.
		if (updateState && !skipState && action.describeState(stateDescriptor, true))
			action.applyState(stateDescriptor);
		while (action.drainDelta(deltaDescriptor));
	}

	@Override
	public void onLevelUp(ActionCycle action) {
		delegate.ccd_levelUp(this, 0);
	}
	
	@Override
	public void onReset(ActionCycle action) {
		delegate.ccd_reset(this, 0);
	}

	@Override
	public void onUpdateRequest(ActionCycle action) {
		delegate.ccd_updateRequested(this, new boolean[1]);
	}


	/**
	 * Drains the pending deltas of the given action cycle, once started.
	 */
	@Override
	public void drainDeltas(ActionCycle action) {
		// We basically ignore these; this is a no-op implementation.
		synchronized(lock) {
			if (started) {
				// We simply drain the deltas.
				while (action.drainDelta(deltaDescriptor));
			}
		}
	}
	
	
	@Override
	public void reportLatency(ActionCycle action,	double lthg_alpha) {
	}

	////
	//
	//	abstraction
	//
	
	@Override
	public void setPaused(boolean paused) {
		boolean started_copy = false;
		synchronized(lock) {
			this.paused = paused;
			started_copy = started;
		}
		
		Log.d("NoOpClientCommunications", "sendPauseRequest");
		
		if (started_copy) {
			if (this.paused) {
				// Send the signal immediately.
				Log.d("NoOpClientCommunications", "calling delegate.ccd_messagePaused");
				delegate.ccd_messagePaused(this, new boolean[]{true});
			} else {
				// Send the resume signal immediately.
				Log.d("NoOpClientCommunications", "calling delegate.ccd_messageGo");
				delegate.ccd_messageGo(this);
			}
		}
	}
	
	@Override
	public void stop() {
		started = false;
	}
	
	@Override
	public void waitUntilStopped() {
		while (started) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				break;
			}
		}
	}
}
