package com.taldedor.quantro.communications.wrapped;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

//
//    Reads packets from the underlying socket, handles incoming ACKs,
//restores message order, and pushes the resulting message bytes
//into the input pipe.



class WrappedSocketReader extends Thread {

	final WrappedSocket owner;
	boolean running = true;
	WrappedSocket delegate;
		
	public WrappedSocketReader(WrappedSocket owner, WrappedSocket delegate) {
		super();
		this.owner = owner;
		this.delegate = delegate;
	}

	public void run() {
		// reusable variables
		long msgNum;
		long expectedNum;
		ByteBuffer buffer = ByteBuffer.allocate(512);
		ByteBuffer ack = null;
		ArrayList<ByteBuffer> received = new ArrayList<>();
		int bytesRead = 0;
		int size;
		int index;
		long lastMessageNumQueued = -1;
		
		// initialize buffer slots
		for ( int i = 0; i < owner.windowSize; i++) {
			received.add(ByteBuffer.allocate(512));
		}
		
		
		ack = ByteBuffer.allocate(9);
		ack.position(0);
		ack.mark();
		ack.put((byte) 2);
    	
    	while ( running ) {
    		
			try {
				// read each message
    			// we rely on this being called in a streaming fashion, with optional
    			// blocking.  It would be nontrivial to convert this to individual reads,
    			// so we make assumptions.  Namely, we assume we can do AT LEAST one read
    			// without blocking on the data.
    			bytesRead = 0;
    			buffer.position(0);
    			buffer.limit(1);
    			bytesRead += delegate.readBuffer(buffer);
    			if (bytesRead < 0)
    				throw new IOException(owner.sessionId + "end of wrapped socket stream");
    			if ( ! ( buffer.get(0) == 0 || buffer.get(0) == 1 || buffer.get(0) == 2) ) {
    				System.err.println("DROPPING READ BYTE");
    				continue;
    			}
    			
    			// PROTECT AGAINST UDP READS 
    			if ( owner instanceof WrappedDatagramSocket && buffer.get(0) == 0 && bytesRead < 13 ) {
    				System.err.println("Dropping incomplete UDP read");
    				continue;
    			}
    			
    			while ( bytesRead < 9 ) {
	    			buffer.position(bytesRead).limit(9);
	    			int read_amt = delegate.readBuffer(buffer);
	    			if (read_amt < 0)
	    				throw new IOException(owner.sessionId + "end of wrapped socket stream");
	    			bytesRead += read_amt;
    			}
    			
    			if ( buffer.get(0) == 0 ) {

						while ( bytesRead < 13 ) {
			    			buffer.position(bytesRead).limit(13);
			    			int read_amt = delegate.readBuffer(buffer);
			    			if (read_amt < 0)
			    				throw new IOException(owner.sessionId + "end of wrapped socket stream");
			    			bytesRead += read_amt;
    				}
						size = buffer.getInt(9);
						if ( size < 0 || size > buffer.capacity() - 13 )
							throw new IOException(owner.sessionId + "invalid wrapped socket message size " + size);
    					while ( bytesRead < ( 13 + size ) ) {
							buffer.position(bytesRead).limit(13+size);
							int read_amt = delegate.readBuffer(buffer);
			    			if (read_amt < 0)
			    				throw new IOException(owner.sessionId + "end of wrapped socket stream");
			    			bytesRead += read_amt;
						}
    			}
			}
			catch (IOException e) {
				try{ delegate.abort(); } catch (Exception ee) {}
				return;
			}
			
			
			msgNum = buffer.getLong(1);
			// ack received?  If this is the case, however, it does not affect our reads,
			// so check for a change here then continue on.
			if ( buffer.get(0) == 2 ) {
    			synchronized (owner.stateLock) {
	    			// negative message numbers are invalid; ignore them.
	    			if ( msgNum < 0 ){
	    				continue;
	    			}
	    			index = (int) (msgNum % owner.windowSize);
	    			if ( owner.messageNumbers[index] == msgNum && owner.inFlight[index] ) {
	    				// cancel it!
	    				owner.inFlightCount--;
	    				owner.inFlight[index] = false;
		    			// record roundtrip time and # of attempts.
		    			owner.recordRoundTrip(System.currentTimeMillis() - owner.sentTime[index], owner.attempts[index]);
		    			// if a pending outgoing message was waiting for THIS slot,
		    			// send it now.
		    			if ( owner.pendingAckIndex == index ) {
		    				((WrappedSocket) owner).writer.sendOutgoing();
		    			}
	    			}
    			}
				continue;
			}
    		// track receive time
			owner.lastReceiveTime = System.currentTimeMillis();
			// send an acknowledgment back.
			
			ack.putLong(1,msgNum);
			try {
				// attempt to communicate this, but if we fail
				// it shouldn't matter
				synchronized (owner.writeLock) {
					ack.position(0).limit(9);
					delegate.writeBuffer(ack);
				}
			} catch ( IOException e ) { }
			
			// ok?  Now we have a message, write it into a slot.
			// (small chance we're too far ahead of an older message,
			// no cause for alarm.)
    		index = (int) (msgNum - lastMessageNumQueued - 1);
    		// if we're too far into the future, then that's a problem.  This should not
    		// happen, as our ack protocol ensures it can't, but still
    		if ( index > 255 ) {
    			delegate.abort();
    			return;
    		}
    		// if not, then it is most likely that we've seen it before.  It's safe
    		// to ignore this packet in that case.  Still, we must be sure.
    		if ( index >= 0 ){
    			
    			
	    		while ( index >= received.size() ) {
	    			received.add(ByteBuffer.allocate(512));
	    		}
    			ByteBuffer tmp = received.get(index);
    			received.set(index, buffer);
    			buffer = tmp;
    		
	    		// successfully received.  Does this fill-in a gap?
	    		// (only if it is the next expected message)
    			ByteBuffer queue = received.get(0);
	    		expectedNum = msgNum;
	    		while ( lastMessageNumQueued + 1 == expectedNum) {
	    			// yes!  Fill in at least one gap.
	    			// Is this a data message?
	    			if ( queue.get(0) == 0) {
	    				// yes, send back to our owner.
	    				size = queue.getInt(9);
	    				try {
	    					// note that we set the limits slightly differently
	    					// to ensure we get the bytes after the header information.
	    					queue.position(13).limit((13 + size));
	    					delegate.inputSink.write(queue);
	    				}
	    				catch (IOException e) {
	    					// writing to the input pipe failed; give up.
	    					delegate.abort();
	    					return;
	    					
	    				}
	    			}
	    			// and cycle the queue.
	    			received.remove(0);
					received.add(queue);
					queue = received.get(0);
					expectedNum = queue.getLong(1);
					lastMessageNumQueued++;
	    		}
    		}
 		}
    	
    	try{ delegate.outputSource.close(); } catch (IOException e) {}
    }
    
}
