/*
 * Runs a looper thread for ClientCommunications2 and decodes server GameMessages by type: it
 * applies full syncs, state descriptors and raw data to the client's action cycles, answers the
 * server's requests for nonce, personal nonce and name, and relays player and game events to the
 * client's delegate. One GameMessage is reused for every reply, and two flag arrays are reused for
 * player lists. The handler field stays null until run has prepared the looper, and the client's
 * start and stop wait on it. Handling type -116 sets finished, which the client's setPaused checks
 * before sending.
 */
package com.taldedor.quantro.model.multiplayer;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.taldedor.quantro.model.game.Game;

class ClientThread extends Thread {
    
    //Handler: receives requests from the ClientCommunications2.
    Handler handler;
    
    //When we last sent a progress message.
    long lastSentTime = 0;
    
    //The client we communicate for
    final ClientCommunications2 client;
    
    //  CONSTRUCTOR.

    public ClientThread(ClientCommunications2 client) {
        super();
        this.client = client;
    }
    
    /**
     * Sends the local player's action cycle progress, if connected.
     */
    final void sendFrame() {
        
        //a progress message: set state, and send it off.
        double progress = client.actionCycles[client.playerSlot].getProgress();
        // Progress is read first but sent only while connected; setDoubleValue resets the shared
        // message to type 10 carrying that progress.
        if (client.connection.isConnected()) {
            message
                .setDoubleValue(progress);
            client.connection.sendMessage(message);

            // Wall-clock milliseconds of the last progress send, left unchanged when not
            // connected.
            lastSentTime = System.currentTimeMillis();
        }
    }
    
    //handle an incoming message.
    final boolean handleMessage(GameMessage incoming) {
        
        // Returns true when the type was handled, and false for an unknown type or for a full sync
        // naming a player whose Game the delegate lacks.
        switch (incoming.getType()) {
        
            //Synchronization actions
            case 0:
                //If we have no Game for this, don't synchronize.
                Game g = client.delegate.getGame(client, incoming.getPlayer());
                
                if (g == null) {
                    Log.d("MultiplayerClientCommunications", "Server sent FullSync message for a Game we don't have: " + incoming.getPlayer());
                    return false;
                }
                
                // Holding the Game's monitor keeps any other block synchronized on the same Game
                // from running while its state and the cycle's sync mark change.
                synchronized(g) {
                    incoming.applyToGame(g);
                    client.actionCycles[incoming.getPlayer()].markSynchronized();
                }
                // Answers with a type 11 message echoing the player and the server's timestamp.
                client.connection.sendMessage(message.forPlayerAt(incoming.getPlayer(), incoming.getTimestamp()));
                break;
                
            // Types 1 and 2 carry index lists; readIndicesInto clears the eight-entry array and
            // sets one entry per index, so each index must be below 8.
            case 1:
                incoming.readIndicesInto(flagsA);
                client.delegate.onPlayersAdded(client, flagsA);
                break;
                
            case 2:
                incoming.readIndicesInto(flagsB);
                client.delegate.onPlayersRemoved(client, flagsB);
                break;
                
            case 3:
                client.delegate.onGameOver(client);
                break;
            
            // The decoded descriptor is copied into the client's scratch holder, then handed to
            // the player's cycle; type 7 below does the same with the sub descriptor.
            case 6:
                incoming.applyOccupancy( client.scratchBits );
                client.actionCycles[incoming.getPlayer()].receiveOccupancy( client.scratchBits );
                break;
                
            case 7:
                incoming.applyCellState( client.scratchCells );
                client.actionCycles[incoming.getPlayer()].receiveCellState( client.scratchCells );
                break;
                
            // copyPayload returns the byte count, which bounds what the cycle reads from the
            // shared buffer; a payload longer than that buffer throws an
            // ArrayIndexOutOfBoundsException.
            case 5:
                int len = incoming.copyPayload(client.buffer);
                client.actionCycles[incoming.getPlayer()].receiveData( client.buffer, 0, len );
                break;
                
            // A fresh array with only the acquired player's entry true, e.g. player 2 gives eight
            // flags with only index 2 set.
            case 4:
                boolean[] flags = new boolean[ client.actionCycles.length ];
                flags[incoming.getPlayer()] = true;
                client.delegate.onPlayersAcquired(client, flags);
                break;
            
            // The assigned slot becomes the local, outgoing cycle, and every other non-null cycle
            // is switched off for both.
            case -117:
                //We've been assigned a player slot.
                client.playerSlot = incoming.getPlayer();
                client.actionCycles[client.playerSlot].setLocalPlayer(true);
                client.actionCycles[client.playerSlot].setOutgoing(true);
                
                //update our state on all other ActionCycles.
                for (int i = 0; i < client.actionCycles.length; i++)
                    if (i != client.playerSlot && client.actionCycles[i] != null) {
                        client.actionCycles[i].setLocalPlayer(false);
                        client.actionCycles[i].setOutgoing(false);
                    }
                
                //inform the delegate.
                client.delegate.onPlayerSlotAssigned(client, client.playerSlot);
                break;
                
            // Server requests are answered with the same reused message: -123 with slot and
            // personal nonce, -125 with the nonce, -121 with the name.
            case -123:
                client.connection.sendMessage(message.forPersonalNonce(client.playerSlot, client.personalNonce));
                break;
                
            case -125:
                client.connection.sendMessage(message.forNonce(client.nonce));
                break;
                
            case -126:
                client.delegate.onPersonalNonceReceived(client, incoming.getPlayer(), incoming.getPersonalNonce());
                break;
                
            case -121:
                client.connection.sendMessage(this.message.forName(client.name));
                break;
                
            case -119:
                //Names are cut to at most 32 characters.
                String name = incoming.getString();
                // A 40-character name keeps only characters 0 to 31.
                if (name.length() > 32) name = name.substring(0, 32);
                client.delegate.onPlayerNameReceived(client, incoming.getPlayer(), name);
                break;

            case -118:
                client.delegate.onNonceReceived(client, incoming.getNonce());
                break;
                
            // Both -115 and -114 report the same disconnection to the delegate.
            case -115:
                client.delegate.onDisconnected(client);
                break;
            
            case -114:
                client.delegate.onDisconnected(client);
                break;
                
            case -113:
                client.delegate.onPlayerQuit(client, incoming.getPlayer());
                break;
                
            case -112:
                client.delegate.onPlayerMessage(this.client, incoming.getPlayer(), incoming.getString());
                break;

            case -116:
                //Mark as finished, report our pause state, then inform the delegate.
                finished = true;
                // Sent here because setPaused sends only once finished is true, so a pause set
                // earlier would otherwise never reach the server.
                if (client.paused)
                    client.connection.sendMessage(message.forPause());
                else
                    client.connection.sendMessage(message.forResume());
                client.delegate.onReady(client);
                break;

            default:
                return false;
        }
        return true;
    }
    
    //The main loop
    public boolean active = true;
    /**
     * Looper.prepare must come before the handler is built, as a Handler created here binds to
     * this thread's looper; assigning handler is what ends the waiting in start and stop.
     */
    @Override
    public void run() {
        
        //Prepare to receive messages
        Looper.prepare();
        
        //Create the handler, then process messages until the looper quits.
        this.handler = new ClientMessageHandler(this);
        // Blocks, dispatching queued messages to the handler, until the looper is told to quit.
        Looper.loop();
    }
    
    
    //Reusable outgoing message and flag arrays
    GameMessage message = new GameMessage();
    /**
     * Set by type -116; until then setPaused only records the pause flag.
     */
    public boolean finished;
    /**
     * Reused for types 1 and 2; eight entries, matching the client's eight cycles.
     */
    boolean[] flagsA = new boolean[8];
    boolean[] flagsB = new boolean[8];
        
}
