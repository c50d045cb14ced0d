package com.taldedor.quantro.communications.wrapped;

import com.taldedor.quantro.communications.ChannelReader;
import com.taldedor.quantro.communications.ReadListener;

import java.io.IOException;
import java.nio.ByteBuffer;

//
//    Reads bytes from the output pipe, packages them into messages,
//and sends them (resending as needed) until their Acks arrive.
// 
 
// Sent messages are kept in the owner's window slots until acknowledged.
class WrappedSocketWriter extends Thread implements ReadListener {

	final WrappedSocket owner;
	boolean running = true;
	WrappedSocket delegate;
	
	
	long messageNumber;					// message number MOD windowSize = index, of course.

	ByteBuffer pendingMessage;			// message as it is being read in.  It is written out
										// as soon as the slot it goes into (index number)
										// is free.
	
	boolean readingOutgoing;
	
	// utility
	public ChannelReader channel;
	
	
	public WrappedSocketWriter(WrappedSocket owner, WrappedSocket delegate) {
		super();
		this.owner = owner;
		this.delegate = delegate;
		
		messageNumber = 0;
		pendingMessage = ByteBuffer.allocate(512);
		readingOutgoing = false;
	}
	
	
	// send the pendingMessage in its window slot (which must be free),
	// then start reading the next outgoing message.
	final void sendOutgoing() {
		
		synchronized ( owner.stateLock ) {
			int index = (int) ( messageNumber % owner.windowSize );
			
			if ( index != owner.pendingAckIndex ) {
				throw new IllegalStateException("Message number does not match outgoing message ack index.");
			}
			owner.pendingAckIndex = -1;
			
			// buffer is guaranteed to exist in this slot...
			ByteBuffer buffer = owner.buffers[index];
			buffer.clear().position(0).mark();
			buffer.limit(512);
			
			// message ID
			buffer.put((byte)0);
			buffer.putLong(messageNumber);
			
			// length
			buffer.putInt(pendingMessage.remaining());
			buffer.put(pendingMessage);
			buffer.flip();
			
			owner.lastSendTime = System.currentTimeMillis();
			owner.inFlightCount++;
			owner.inFlight[index] = true;
			owner.sentTime[index] = owner.lastSendTime;
			owner.attempts[index] = 1;
			owner.messageNumbers[index] = messageNumber;
			owner.bufferLengths[index] = buffer.remaining();

			messageNumber++;
			
			try {
				// send through the underlying socket.
				synchronized(owner.writeLock) {
    				owner.writeBuffer(buffer);
				}
			}
			catch (IOException e) {
				running = false;
				interrupt();
				return;
			}
			
			if ( running ) {
				startOutgoingRead();
			}
		}
	}
	
	// write the data remaining in our owner's inputSource directly to the socket.
	// Only allowed once this thread has stopped.
	public void flush() {
		ByteBuffer buffer;
		int read;
		long sent_number;
		
		if ( running || this.isAlive() ) {
			throw new IllegalStateException("can't flush when still running!");
		}
		
		
		// Cancel any scheduled read and allow the channel to
		// attempt to write any buffered data.
		try{channel.cancelRead();} catch(Exception e){}
		try{owner.outputSink.close();}catch(Exception e){}
		
		// wait up to 100 ms for the channel reader to become idle
		channel.waitForIdle(100);
		if (channel.isReading())
			return;
		
		// attempt to empty our inputSource, numbering on from the messages already sent
		owner.lastSentNumber = Math.max(owner.lastSentNumber, messageNumber - 1);
		try {
			while (true ){
				// reuse the first slot's buffer
				buffer = owner.buffers[0];
				buffer.clear();
				
				buffer.position(13);
				buffer.limit(512);
				
				read = owner.inputSource.read(buffer);
				
				if ( read <= 0 )
					break;
			
				// got some...
				buffer.limit(read+13);
				buffer.position(0);
				
				// next message number
				if ( owner.lastSentNumber == Long.MAX_VALUE )
					sent_number = (owner.lastSentNumber % owner.windowSize + 1) % owner.windowSize;
				else
					sent_number = owner.lastSentNumber + 1;
				
				buffer.put((byte)0);
				buffer.putLong(sent_number);	
				buffer.putInt(read);
				buffer.position(0);
				
				owner.lastSendTime = System.currentTimeMillis();
				owner.lastSentNumber = sent_number;
				
				owner.writeBuffer(buffer);
				
			}
		}
		catch (IOException e) {
			return;
		}
		
		
    }
	
	
	//
	//  ReadListener callbacks for outgoing data read from the input pipe.
	//  Read data is stored in pendingMessage.
	//
	@Override
	public void onError(Exception e) {
		running = false;
		interrupt();
	}
	
	@Override
	public void onData(ByteBuffer buffer, int len) {
		if ( len < 0 ) {
			running = false;
			interrupt();
			return;
		}
		
		synchronized (owner.stateLock) {
			readingOutgoing = false;
			buffer.flip().position(0).limit(len); 
			
			// where is this going to be put?  If its proposed buffer slot is open,
			// run sendOutgoing (which will place it in that slot).  If not,
			// it waits on that slot via pendingAckIndex.
			int index = (int) ( messageNumber % owner.windowSize );
			owner.pendingAckIndex = index;
			if (!owner.inFlight[index]) {
				sendOutgoing();
			}
			
		}
	}
	

	// Read a single outgoing message.  If its slot is free, it is
	// sent straight away.  Else, it waits for that slot.
	public boolean startOutgoingRead() {
		synchronized (owner.stateLock) {
			if (readingOutgoing) {
				running = false;
				interrupt();
				throw new IllegalStateException("Can't start an outgoing read if already reading an outgoing message");
			}
			
			owner.pendingAckIndex = -1;
			pendingMessage.position(0).mark().limit(pendingMessage.capacity()-13);
			readingOutgoing = true;
			channel.read(pendingMessage, this);
			return true;
		}
		
	}
	
    public void run() {
    	
    		
    	long wait;
    	int earliest_deadline;
    	int next_index;
    	
    	// prepare
    	for ( int i = 0; i < owner.inFlight.length; i++) {
    		owner.inFlight[i] = false;
    	}
    	channel = new ChannelReader(owner.inputSource);
    	
    	// read the first outgoing:
    	synchronized(owner.stateLock) {
	    	try {
	    		this.startOutgoingRead();
	    	}
	    	catch (Exception e) {
	    		System.err.println("WrappedSocket.run fatal error: can't startReadForOutgoingMessage");
	    		running = false;
	    	}
    	}
    		
		while ( running ) {
			synchronized ( owner.stateLock ) {
				if (running ) {
					wait = owner.idleInterval;
						
						//
						//   Resend unacknowledged messages with adaptive timeouts
						//
						if ( owner.adaptiveTimeout ) {
							long smoothedRtt = delegate.getSmoothedRtt();
							long base_timeout = smoothedRtt >= 0 ? Math.min(smoothedRtt * 2, owner.maxResendTimeout) : owner.maxResendTimeout;
							base_timeout = Math.max(base_timeout, owner.minResendTimeout);
							for ( int i = 0; i < owner.windowSize; i++) {
								if ( owner.inFlight[i] && System.currentTimeMillis() - owner.sentTime[i]  > owner.attempts[i] * base_timeout) {
									// Resend!  Increment number of attempts.
									owner.attempts[i]++;
									
									ByteBuffer buffer = owner.buffers[i];
									int buffLen = owner.bufferLengths[i];
									buffer.position(0).limit(buffLen).mark();
									
									try {
										owner.lastSendTime = System.currentTimeMillis();
										
										synchronized(owner.writeLock){
											buffer.reset();
											owner.writeBuffer(buffer);
										}
									}
									catch (IOException e) {
										running = false;
										break;
									}							
								}
								if ( owner.inFlight[i] ) {
									wait = Math.min( owner.attempts[i]* base_timeout - (System.currentTimeMillis() - owner.sentTime[i]), wait);
								}
							}
						}
						
						// now perform the final checks:
						// for each waiting ACK, has the time expired?  If so, we're dead.
						// if not, then...
						earliest_deadline = Integer.MAX_VALUE;
						for (int i = 0; i < owner.windowSize; i++) {
							if ( owner.inFlight[i] ) {
								int time_waiting = (int) (System.currentTimeMillis() - owner.sentTime[i]);
								earliest_deadline = Math.min(owner.ackDeadline - time_waiting, earliest_deadline);
							}
						}
						if ( earliest_deadline <= 0 ) {
							System.err.println("WrappedSocket: too much time without message acknowledgement");
							running = false;
						}
						
						// has too much time passed since we last sent?  If so, we must
						// send something of our own, even a keep-alive message,
						// unless an outgoing message is waiting for its slot.
						// if not, then... wait.
						// 
						// (wait is the minimum of earliest_deadline, our default, and earliest_message allowed)
						long earliest_message = owner.idleInterval - ( System.currentTimeMillis() - owner.lastSendTime);
						if ( earliest_message <= 0 && owner.pendingAckIndex < 0 ) {
								next_index = (int) (messageNumber % owner.windowSize);
								if (!owner.inFlight[next_index] ) {
										
									ByteBuffer buffer = owner.buffers[next_index];
									buffer.position(0);
									buffer.mark();
									// keep-alive: header only
									buffer.limit(9);
									buffer.put((byte) 1);
									buffer.putLong(messageNumber);
									buffer.reset();
						
									owner.inFlightCount++;
									owner.inFlight[next_index] = true;
									owner.attempts[next_index] = 1;
									owner.sentTime[next_index] = System.currentTimeMillis();
									owner.messageNumbers[next_index] = messageNumber;
									owner.bufferLengths[next_index] = 9;
									
									messageNumber++;
									try {
				    					// send through the underlying socket.
										synchronized(owner.writeLock) {
			        	    				owner.writeBuffer(buffer);
										}
									}
									catch (IOException e) {
										running = false;
										break;
									}
								}
								owner.lastSendTime = System.currentTimeMillis();
								earliest_message = owner.idleInterval - ( System.currentTimeMillis() - owner.lastSendTime);
						}
						wait = Math.min(earliest_deadline, wait);
						wait = Math.min(earliest_message, wait);
						wait = Math.max(wait, 1);
					
				}
				else {
					break;
				}

			}
			
			// pause (without holding a lock, of course)
			if (running) {
    			try {
    				sleep(wait);
    			}
    			catch (InterruptedException e) {
    				running= false;
    				break;
    			}
			}
			else {
				break;
			}				
    	}
		
		delegate.abort();
    }
    
}
