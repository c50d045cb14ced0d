/*
 * Runs the client side of a multiplayer game: the game engine's action cycles and the connection
 * call back into it, and it turns each relevant event into a numbered Android message posted to a
 * ClientThread, whose handler does the work off the caller's thread. Before start, the connection
 * must be attached, a cycle must be in slot 0, and the nonce, personal nonce, name and delegate
 * must be set; start then launches the thread and waits for its handler before posting code 0.
 * stop clears the thread's queue and posts code 1, and join waits for the thread to end. The
 * thread writes back playerSlot and its finished flag, which setPaused and the packet callbacks
 * read.
 */
package com.taldedor.quantro.model.multiplayer;

import android.os.Message;

import com.taldedor.quantro.engine.actioncycle.ActionCycle;
import com.taldedor.quantro.communications.connection.AbstractConnection;
import com.taldedor.quantro.model.game.Game;
import com.taldedor.quantro.model.descriptors.actioncycle.ActionCycleStateDescriptor;
import com.taldedor.quantro.model.descriptors.actioncycle.ActionSubDescriptor;
import com.taldedor.quantro.utils.ThreadUtils;

public class ClientCommunications2 extends com.taldedor.quantro.model.multiplayer.ClientCommunications implements
                com.taldedor.quantro.communications.connection.CommunicationsDelegate {
    
    //  STATE.
    
    //
    //      THREADS
    //
    ClientThread thread;
    
    //
    //      pause/resume boolean: is the game paused currently?
    //
    boolean paused;
    
    //
    //      SCRATCH MEMORY
    //
    byte[] buffer;
    /**
     * Reused holders: scratchBits receives each decoded state descriptor before it goes to an
     * action cycle, and scratchCells serves both for decoded sub descriptors and as the target of
     * every drainDelta loop.
     */
    ActionCycleStateDescriptor scratchBits;
    ActionSubDescriptor scratchCells;
    
    //  CONSTRUCTOR.
    
    public ClientCommunications2() {
        // Eight action cycle slots, one per player index; the thread's flag arrays are also eight
        // long.
        this.actionCycles = new ActionCycle[8];
        this.nonce = null; 
        this.personalNonce = null;
        this.name = null;
        // -1 means no slot yet; the thread stores the real slot when the server assigns one.
        this.playerSlot = -1;
        this.delegate = null;
        this.connection = null;
        
        this.thread = null;
        this.paused = false;
    }

    /**
     * Throws only while a thread is still alive, so a thread that has ended can be replaced by a
     * new start. The caller is blocked in 10 ms sleeps until the new thread has built its handler,
     * since posting needs it.
     */
    @Override
    synchronized public void start() {
        if ( this.thread != null && this.thread.isAlive() )
            throw new IllegalStateException("Can't start a ClientCommunications twice!");
        
        // Sized from the cycle in slot 0, so that slot must hold a cycle before start; the thread
        // copies each raw type 5 payload into this buffer.
        this.buffer = new byte[actionCycles[0].getStateByteLength()];
        // A 1 by 1 descriptor with every part switched off; each incoming type 6 message copies
        // its contents over it.
        this.scratchBits = new ActionCycleStateDescriptor(1,1);
        this.scratchBits.setHasSubs(false);
        this.scratchBits.setHasCells(false);
        this.scratchBits.setHasGameInfo(false);
        this.scratchBits.setHasPieces(false);
        this.scratchBits.setHasOthers(false);
        this.scratchCells = new ActionSubDescriptor(1,1);
        
        // These checks run after the scratch memory is allocated, so a failed start still replaces
        // it, but no thread is created.
        if (this.nonce==null || this.personalNonce==null || this.name==null)
            throw new IllegalStateException("Can't start MultiplayerClientCommunications "
                    + "without providing nonce, pnonce and name.");
        
        if (this.delegate == null)
            throw new IllegalStateException("Can't start MultiplayerClientCommunications "
                    + "without a delegate!");
        
        //Start the thread
        this.thread = new ClientThread(this);
        this.thread.start();
        
        //Wait until the thread has created its handler, then ask it to start.
        while (this.thread.handler == null) {
            try { Thread.sleep(10); } catch (InterruptedException e) {}
        }
        // Code 0 is posted only once the handler exists.
        Message m = this.thread.handler.obtainMessage(0);
        this.thread.handler.sendMessage(m);
    }

    @Override
    synchronized public void onAck(ActionCycle data) {
        //No Op
    }

    @Override
    synchronized public void onSyncAck(ActionCycle data, Game game, boolean p) {
        //No Op
    }
    
    /**
     * The local player's cycle is handed to the thread as code 10; any other cycle has its
     * outgoing data read with a null target. In both cases every pending delta is then drained
     * into scratchCells, the loop running until drainDelta returns false.
     */
    @Override
    public synchronized void onPacketReceived(ActionCycle data) {
        
        if (data == this.actionCycles[this.playerSlot])
            this.thread.handler.sendMessage( this.thread.handler.obtainMessage(10) );
        else
            data.readOutgoing(null, 0, buffer.length);
     
        while (data.drainDelta(this.scratchCells));
    }
    
    /**
     * Only progress of the local player's cycle is forwarded, as code 11; other cycles are
     * ignored.
     */
    @Override
    public void onProgress(ActionCycle data, double rem) {
        if (data == this.actionCycles[this.playerSlot])
            this.thread.handler.sendMessage( this.thread.handler.obtainMessage(11) );
    }

    @Override
    public synchronized void onFullSyncReceived(ActionCycle data, Game game) {
        //No Op
    }
    
    @Override
    public synchronized void onSyncReceived(ActionCycle data, Game game, boolean legal) {
        //No Op
    }
    
    @Override
    public void onPacketDrained(ActionCycle data, Game game, boolean recv, boolean sync) {
        //Drain the cycle's pending descriptors.
        while (data.drainDelta(this.scratchCells));
    }
    
    @Override
    synchronized public void onDrain(ActionCycle data)  {
        //Drain the cycle's pending descriptors.
        while (data.drainDelta(this.scratchCells));
        
    }

    @Override
    synchronized public void onRecovery(ActionCycle data) {
        //No Op
    }

    @Override
    synchronized public void onEnd(ActionCycle data) {
        //No Op
    }
    /**
     * The flag is stored in every case. A pause or resume message goes out only once the thread
     * has finished its handshake; before that, the thread sends the stored state itself when it
     * sets finished. An IllegalStateException from sending is swallowed, leaving just the flag
     * changed.
     */
    @Override
    synchronized public void setPaused(boolean paused) {
        //Paused state - and send a pause message.
        this.paused = paused;
        
        try {
            if (this.thread != null && this.thread.isAlive() && this.thread.finished) {
                if (paused)
                    this.connection.sendMessage( new GameMessage().forPause() );
                else
                    this.connection.sendMessage( new GameMessage().forResume() ); 
            }
        } catch (IllegalStateException e) {
            //PASS
        }
    }

    @Override
    public synchronized void stop() {
        if (this.thread == null)
            throw new IllegalStateException("Can't stop a ClientCommunications that wasn't started!");
        
        // Only a thread still marked active gets the request; after waiting for the handler, every
        // queued code from 0 to 14 except 1 is removed so that none of them runs before the stop.
        // Ending the thread is not awaited here; join does that.
        if (this.thread.active) {
            //Request that the thread stop
            while (thread.handler == null) {
                try { Thread.sleep(10); } catch (InterruptedException e) {}
            }
            
            //Before telling the thread to stop, clear all messages except for the stop request.
            for (int w = 0; w < 15; w++)
                if (w != 1)
                    this.thread.handler.removeMessages(w);
            
            //Send a request to stop at the end of the message queue.
            this.thread.handler.sendMessage( this.thread.handler.obtainMessage(1) );
        }
    }
    
    @Override
    synchronized public void join() {
        if (this.thread == null)
            throw new IllegalStateException("Can't join a ClientCommunications that wasn't started!");
        
        ThreadUtils.join(this.thread);
    }
    
    /**
     * Connection events map to codes: available 4, failed 5, closed 6, lost 7, ready 8, error 9.
     * Each is dropped if start has never created a thread.
     */
    @Override
    public void onConnectionAvailable(AbstractConnection connection) {
        if (this.thread != null)
            this.thread.handler.sendMessage(this.thread.handler.obtainMessage(4));
    }
    
    @Override
    public void onConnectionError(AbstractConnection connection) {
        if (this.thread != null)
            this.thread.handler.sendMessage(this.thread.handler.obtainMessage(9));
    }
    
    @Override
    public void onConnectionFailed(AbstractConnection connection) {
        if (this.thread != null)
            this.thread.handler.sendMessage(this.thread.handler.obtainMessage(5));
    }
    
    @Override
    public void onConnectionClosed(AbstractConnection connection) {
        if (this.thread != null)
            this.thread.handler.sendMessage(this.thread.handler.obtainMessage(6));
    }
    
    @Override
    public void onConnectionLost(AbstractConnection connection) {
        if (this.thread != null)
            this.thread.handler.sendMessage(this.thread.handler.obtainMessage(7));
    }
    
    @Override
    public void onConnectionReady(AbstractConnection connection) {
        if (this.thread != null)
            this.thread.handler.sendMessage(this.thread.handler.obtainMessage(8));
    }
    
    
    
    
    /**
     * Registering as the connection's observer is what routes the connection callbacks above into
     * this object.
     */
    @Override
    public ClientCommunications attach(AbstractConnection connection) {
        super.attach(connection);
        connection.setObserver(this);
        return this;
    }
}
