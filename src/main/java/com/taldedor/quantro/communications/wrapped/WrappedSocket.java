package com.taldedor.quantro.communications.wrapped;

import com.taldedor.quantro.utils.ThreadUtils;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.Pipe;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.util.Random;

// Socket-like class for individual inter-device communication.
public abstract class WrappedSocket {

	// Keep a random number, we may need to identify this session in logs.
	int sessionId = (new Random()).nextInt(100000);

	
	private boolean closed = false;
	
	//
	//   Intrinsic settings / identifiers
	// 
	protected long minResendTimeout = 100;
	protected long maxResendTimeout = 3000;
	protected long idleInterval = 2000;
	
	// Slot index that a fully read outgoing message is waiting on (until the
	// message currently in that slot is acknowledged); -1 if none.
	int pendingAckIndex = -1;
	
	//
	//    Write Lock.
	//
	//         Used by the Reader and Writer before they write (usually to the underlying datagram channel).
	//
	Object writeLock;
	Object stateLock;
	
	//
	//    Sliding window protocol
	//
	boolean adaptiveTimeout;
	int windowSize;
	int ackDeadline;
	long lastSendTime;		// when we last sent a message.
	long lastSentNumber;	// number of the last message sent while flushing.
	int inFlightCount;
	boolean[] inFlight;
	long[] sentTime;
	int[] attempts;
	long[] messageNumbers;
	ByteBuffer[] buffers;
	int[] bufferLengths;   // length of the packet stored in each slot
	
	protected Pipe.SourceChannel inputSource;
	protected Pipe.SinkChannel outputSink;
	protected Pipe.SinkChannel inputSink;
	protected Pipe.SourceChannel outputSource;
	WrappedSocketWriter writer;
	private WrappedSocketReader reader;
	
	long lastReceiveTime;
	
	protected WrappedSocket(int windowSize, boolean adaptiveTimeout, int ackDeadline)
			throws IOException{
		
		// at most 256 slots, because that's the limit to how far ahead
		// the reader buffers messages.
		assert windowSize >= 1 && windowSize <= 256;
		
		// initialize
		writeLock = new Object();
		stateLock = new Object();
		this.adaptiveTimeout = adaptiveTimeout;
		this.windowSize = windowSize;
		this.ackDeadline = ackDeadline;
		lastSendTime = System.currentTimeMillis();
		lastSentNumber = -1;
		
		// create slots and buffers
		inFlightCount = 0;
		inFlight = new boolean[windowSize];
		sentTime = new long[windowSize];
		attempts = new int[windowSize];
		messageNumbers = new long[windowSize];
		buffers = new ByteBuffer[windowSize];
		for ( int i = 0; i < windowSize; i++ ) { 
			buffers[i] = ByteBuffer.allocate(512);
		}
		bufferLengths = new int[windowSize];
		
		
		// it is necessary to create our input/output sources/sinks
		Pipe pipe = Pipe.open();
		inputSource = pipe.source();
		outputSink = pipe.sink();
		Pipe pipe2 = Pipe.open();
		inputSink = pipe2.sink();
		outputSource = pipe2.source();
		
		// create writer and reader threads to handle their respective data streams with OUTSIDE
		writer = new WrappedSocketWriter(this, this);
		reader = new WrappedSocketReader(this, this);
		
		lastReceiveTime = System.currentTimeMillis();
	}
	
	public abstract SocketAddress getRemoteAddress();
	
	protected abstract void recordRoundTrip(long rtt, int attemptCount);
	
	protected abstract void writeBuffer(ByteBuffer buffer) throws IOException ;
	
	public void close(boolean graceful, long timeout) {
		
		if ( ! closed ) {
			closed = true;
			
			// if we're graceful, then stop reading from the writing source, but
			// continue sending things until the buffers are empty.
			if (graceful) {
				
				// this will trigger an error for the writer thread, turning it off and 
				// ensuring we don't try to add new messages.
				try{ outputSink.close(); } catch (IOException e) {}		
				
				// now wait for the writer to finish
				ThreadUtils.joinQuietly(writer, timeout);
				writer.running = false;
				ThreadUtils.joinQuietly(writer);
				// flush writer
				writer.flush();
			}
	
			
			writer.running = false;
			try{ inputSource.close(); } catch (IOException e) {}
			try{ outputSink.close(); } catch (IOException e) {}
			try{ inputSink.close(); } catch (IOException e) {}
			try{ writer.channel.close(); } catch ( Exception e ) {}
		}
	}
	
	protected abstract int readBuffer(ByteBuffer buffer) throws IOException ;
	
	public abstract boolean isClosed();
	
	public abstract boolean isConnected();
	
	public long getIdleTime() {
		return System.currentTimeMillis() - lastReceiveTime;
	}
	
	public long getMaxUnackedAge() {
		long max_age = 0;
		synchronized ( stateLock ) { 
			for ( int i = 0; i < windowSize; i++ ) {
				if ( inFlight[i] ) {
					max_age = Math.max(max_age, System.currentTimeMillis() - sentTime[i]);
				}
			}
		}
		return max_age;
	}
	
	public abstract long getSmoothedRtt(); 
	
	public ReadableByteChannel getInputChannel() {
		return outputSource;
	}
	
	public WritableByteChannel getOutputChannel() {
		return outputSink;
	}
	
	public void abort() {
		close(false, 0);
	}
	
	void startThreads() {
		writer.start();
		reader.start();
	}
	
}
