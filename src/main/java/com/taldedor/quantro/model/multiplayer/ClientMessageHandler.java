/*
 * Dispatches queued messages by their what code to drive the client's connection: connecting,
 * leaving, timeouts, processing received game messages, and sending state and pause status.
 * Timeout codes 6 and 7 schedule disconnect codes 13 and 14 five seconds later. Disconnect codes
 * 9, 13 and 14, and failed message handling, then queue a reconnect (code 0) after the delegate's
 * delay. Code 0 first removes pending 0, 13 and 14 messages. Status changes go to the client's
 * delegate as numeric codes. The handler reads and sets the ClientThread's finished and active
 * fields and reuses its single outgoing message object.
 */
package com.taldedor.quantro.model.multiplayer;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

class ClientMessageHandler extends Handler {
    
    final ClientThread communications;

	/**
	 * The no-argument Handler constructor binds to the Looper of the calling thread, so this
	 * handler must be created on the thread whose message loop it serves.
	 */
	ClientMessageHandler(ClientThread parent) {
		super();
		this.communications = parent;
	}
	
    @Override
    public void handleMessage(Message msg) {
    	try {
        	switch (msg.what) {
        	// Pending 0, 13 and 14 messages are removed first so that a queued reconnect or
        	// timeout cannot tear down the connection about to be made.
        	case 0:
        		{
            		// Ensure no duplicate messages about connecting/disconnecting.
            		communications.handler.removeMessages(0);
            		communications.handler.removeMessages(13);
            		communications.handler.removeMessages(14);
        			
        			communications.finished = false;

                	if (communications.client.connection.isConnected()) {
                		communications.client.delegate.ccd_connectionStatusChanged(communications.client, 3);
                		
                		// and do nothing else!
                		return;
                	}

                	// If the connection is still running, we need to disconnect first.
                	if (communications.client.connection.isBusy()) {
                        // A connection that is busy but not yet connected is disconnected first so
                        // that connect starts from a stopped state.
                        communications.client.connection.disconnect();
                        communications.client.delegate.ccd_connectionStatusChanged(communications.client, 4);
                	}
                	
                	// Try to connect again.
                	communications.client.connection.connect();
                	communications.client.delegate.ccd_connectionStatusChanged(communications.client, 1);
                	return;
        		}
        	case 1:
        		{
            		// Tell the server we are leaving, disconnect, and finish the thread.
                	if (communications.client.connection.isConnected())
                		communications.client.connection.sendMessage(communications.message.forExit());
                	
                	// Give the message a small delay to get there.
                	try {
                		// The sleep blocks this handler's thread, so no other queued message runs
                		// during the 200 ms before the disconnect.
                		Thread.sleep(200);
                	} catch (InterruptedException e) {}

                	// disconnect, quit.
                	if (communications.client.connection.isBusy())
                		communications.client.connection.disconnect();

                    // Quitting the looper ends message processing on this thread; active is
                    // cleared afterward.
                    getLooper().quit();
                    communications.active = false;
                    return;
        		}
        	case 4:
        		{
                    communications.client.delegate.ccd_connectionStatusChanged(communications.client, 3);
        			communications.finished = false;
                	return;
        		}
        	case 5:
        		{
        			// Handle error connecting.
    				communications.client.delegate.ccd_connectionStatusChanged(communications.client, 2);
                	return;
        		}
        	case 6:
        		{
        			// This case does not disconnect by itself. It schedules code 13 five seconds
        			// later to disconnect and reconnect, and a code 0 handled before then removes
        			// it.
        			communications.client.delegate.ccd_connectionStatusChanged(communications.client, 6);
        			
                	// disconnect and attempt to connect again after a delay.
    				Message out = communications.handler.obtainMessage(13);
    				communications.handler.sendMessageDelayed(out, 5000L);
        			
                	return;
        		}
        	case 7:
        		{
        			communications.client.delegate.ccd_connectionStatusChanged(communications.client, 5);

        			// disconnect and attempt to connect again after a delay.
        			Message out = communications.handler.obtainMessage(14);
        			communications.handler.sendMessageDelayed(out, 5000L);
        			return;
        		}
        	case 8:
        		{
        			// Skipped when the connection state is 4. Otherwise one received message is
        			// taken from the connection and handed to communications.handleMessage.
        			if (communications.client.connection.getState() != 4) {
                        GameMessage received = (GameMessage) communications.client.connection.getMessage();
                        boolean success = true;
                        try {
                            success = communications.handleMessage(received);
                        } catch (Exception e) {
                            Log.d("MultiplayerClientCommunications", "Exception caught " + e.getMessage());
                            success = false;
                        }
                        
                        // A false return and an exception both count as failure. The client is
                        // then disconnected and code 0 is queued after the delegate's reconnect
                        // delay.
                        if (!success) {
                            // Stop the game immediately; passive status.
                            communications.client.delegate.ccd_messageHandlingFailed(communications.client);
                            communications.client.connection.disconnect();
                            communications.client.delegate.ccd_connectionStatusChanged(communications.client, 4);

                            // Schedule a reconnect.
                            Message out = communications.handler.obtainMessage(0);
                            communications.handler.sendMessageDelayed(out, communications.client.delegate.ccd_getReconnectDelay(communications.client));
                        }

                    }
                    return;
        		}
        	case 10:
        		{
        			// A frame is sent only when more than 2000 ms have passed since lastSentTime;
        			// the player's state is then written into the shared client buffer.
        			if (communications.lastSentTime + 2000L < System.currentTimeMillis())
        				communications.sendFrame();


                    // Send our current state bytes, if there are any.
                    int size = communications.client.actionCycles[communications.client.playerSlot].writeStateToBytes(communications.client.buffer, 0, communications.client.buffer.length);
        			
                    // A size of 0 means there is nothing to send; otherwise the reused message
                    // object wraps the first size bytes of the buffer.
                    if (size > 0) {
                    	if (communications.client.connection.isConnected()) {
                    		communications.message.forBytes(communications.client.playerSlot, communications.client.buffer, 0, size);
                    		communications.client.connection.sendMessage(communications.message);
                    	}
                    }
                    return;
        		}
        	case 11:
        		// Code 11 sends a frame and falls through to code 12, so it also sends the current
        		// pause or resume state.
        		communications.sendFrame();
        		// fall through: also send the pause state.
        	case 12:
        		{
                	if (communications.client.connection.isConnected()) {
                		if (communications.client.paused) {
                			communications.message.forPause();
                		}
                		else {
                			communications.message.forResume();
                		}
                		communications.client.connection.sendMessage(communications.message);
                	}
                	
                	return;
        		}
        	// Removing all three codes collapses several pending timeouts into one disconnect and
        	// one scheduled reconnect.
        	case 14:
        	case 13:
        	case 9:
        		{
                    // Make sure all other messages are canceled.
        			communications.handler.removeMessages(9);
            		communications.handler.removeMessages(13);
            		communications.handler.removeMessages(14);
            		
            		// Because of the potential for timeouts to cascade,
            		// do not disconnect if we're already disconnected.
                	if (communications.client.connection.getState() != 4) {
                        // stop the game immediately; passive status.
                    	communications.client.connection.disconnect();
                        communications.client.delegate.ccd_connectionStatusChanged(communications.client, 4);

                		// Schedule a reconnect.
                    	Message out = communications.handler.obtainMessage(0);
                		communications.handler.sendMessageDelayed(out, communications.client.delegate.ccd_getReconnectDelay(communications.client));
                	}

                	return;
        		}
        	} // end of switch
    		
    	} catch (Exception e) {
    		// Catching every exception keeps it from leaving handleMessage and stopping the
    		// handler's thread.
    		e.printStackTrace();
    	}
    } // end of handleMessage
}
