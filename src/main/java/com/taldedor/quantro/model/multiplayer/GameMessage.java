/*
 * Carries one client-server message whose type number decides which fields matter: a full game
 * sync of serialized state objects, a list of indices, a player index alone or with raw bytes, an
 * action cycle descriptor or sub descriptor, a progress value, or a player and timestamp pair.
 * Callers fill it with a builder method, each of which calls reset and sets type before the
 * contents, and the byte form comes from the overridden payloadSize, writePayload and readPayload.
 * An instance can be reused: reset drops object references and counts but keeps the byte and index
 * arrays, which grow only when a larger input arrives.
 */
package com.taldedor.quantro.model.multiplayer;

import com.taldedor.quantro.communications.Message2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Represents a generic message between clients and servers; the exact use
 * depends on the message 'type'.
 */
public class GameMessage extends Message2 {

    /* Any data encoded in Serializable objects.
     * Specific to message types.
     */
    Serializable[] objects = null;
    
    /* Any raw data, in Bytes.
     * Specific to message types.
     */
    byte[] bytes = new byte[1024];
    /**
     * Number of valid bytes at the front of bytes; entries past it are leftovers from earlier use.
     */
    int dataLength;
    
    /* Any indices.  The array is reused to avoid
     * constant re-allocation; we remember how many entries are in use.  
     * Specific to message types.
     */
    protected int[] indices = null;
    /**
     * Number of valid entries at the front of indices.
     */
    int count;
    
    /* Any number, represented as a double 
     * Specific to message types.
     */
    double doubleValue;
    
    /* State descriptor carried by type 6 messages. */
    com.taldedor.quantro.model.descriptors.actioncycle.ActionCycleStateDescriptor occupancy = null;
    
    /* Sub descriptor carried by type 7 messages. */
    com.taldedor.quantro.model.descriptors.actioncycle.ActionSubDescriptor cellState = null;
    
    /* Time stamp carried by type 0 and type 11 messages. */
    long timestamp = 0;
    
    /**
     * Copies only the first dataLength bytes and returns that count; the destination must hold at
     * least that many.
     */
    public int copyPayload(byte[] destination) {
        
        for (int i = 0; i < dataLength; i++)
            destination[i] = bytes[i];
        
        return dataLength;
    }
    
    /**
     * Makes this a copy of another GameMessage, base fields first, then each payload field,
     * reusing arrays here when they are large enough. The Serializable objects themselves are
     * shared by reference, not cloned.
     */
    @Override
    public Message2 copyFrom(Message2 other) {
        
        // Reset runs before the type check, so a rejected argument still leaves this message
        // cleared.
        this.reset();
        
        if (!(other instanceof GameMessage)) {
            throw new IllegalArgumentException("Can't set a GameMessage as a non-GameMessage!");
            
        } else {
            
            //copy base message data
            super.copyFrom(other);
            GameMessage gm_other = (GameMessage) other;
            
            //GameMessage's data:
            
            //Objects array - allocate, copy reference.
            if (gm_other.objects != null) {
                
                // The objects array must match the source's length exactly, because applyToGame
                // and writePayload take objects.length as the object count.
                if (this.objects == null || this.objects.length != gm_other.objects.length)
                    this.objects = new Serializable[ gm_other.objects.length ];
                
                for (int i = 0; i < gm_other.objects.length; i++) this.objects[i] = gm_other.objects[i];
                    
            }
            
            this.timestamp = gm_other.timestamp;
            this.doubleValue = gm_other.doubleValue;
            
            this.count = gm_other.count;
            
            // Only the first count indices are copied; the array is replaced only when shorter
            // than the source's.
            if (gm_other.indices != null) {
                
                if (this.indices == null || this.indices.length < gm_other.indices.length)
                    this.indices = new int[ gm_other.indices.length ];
                
                for (int i = 0; i < gm_other.count; i++)
                    this.indices[i] = gm_other.indices[i];
                    
            }
            
            this.dataLength = gm_other.dataLength;
            
            // Copies dataLength bytes, the only ones that are valid.
            if (gm_other.bytes != null) {
                
                if (this.bytes == null || this.bytes.length < gm_other.bytes.length)
                    this.bytes = new byte[ gm_other.bytes.length ];
                
                for (int i = 0; i < this.dataLength; i++)
                    this.bytes[i] = gm_other.bytes[i];
                    
            }

            //Copy Descriptors
            if (gm_other.getType() == 6) {
                // Descriptors are copied only when the source's type uses them, and rebuilt here
                // when the row or column count differs, e.g. a 20 by 10 source replaces a held 1
                // by 1 descriptor.
                if (this.occupancy == null || gm_other.occupancy.getRows() != this.occupancy.getRows() || gm_other.occupancy.getColumns() != this.occupancy.getColumns()) {
                    this.occupancy = new com.taldedor.quantro.model.descriptors.actioncycle.ActionCycleStateDescriptor(
                            gm_other.occupancy.getRows(),
                            gm_other.occupancy.getColumns());
                }
                this.occupancy.copyFrom(gm_other.occupancy);
            }
            
            if (gm_other.getType() == 7) {
                if (this.cellState == null || this.cellState.getRows() != gm_other.cellState.getRows() || this.cellState.getColumns() != gm_other.cellState.getColumns()) {
                    this.cellState = new com.taldedor.quantro.model.descriptors.actioncycle.ActionSubDescriptor(
                            gm_other.cellState.getRows(),
                            gm_other.cellState.getColumns());
                }
                this.cellState.copyFrom(gm_other.cellState);
            }
        }
        
        return this;
    }
    

    //  TYPE AND CONTENTS SETTING
    
    public GameMessage setDoubleValue(double value) {
        
        // Resets the message and makes it type 10 holding only this value, so any earlier type and
        // contents are dropped.
        this.reset();
        this.type = 10;
        this.doubleValue = value;
        return this;
    }
    
    public GameMessage forPlayer(int id) {
        this.reset();
        this.type = 4;
        this.player  = id;
        return this;
    }
    
    public GameMessage forPlayerAt(int id, long timestamp) {
        // Type 11 pairs a player index with a timestamp; ClientThread sends one to echo a full
        // sync's timestamp.
        this.reset();
        this.type = 11;
        this.player = id;
        this.timestamp = timestamp;
        return this;
    }
    
    /**
     * Prepares this GameMessage instance to contain a FULL SYNC message.
     * From a FullSync message, clients may set their state fully, in a single call.
     * @param p the player index
     * @param timestamp the time stamp to send along
     * @param game the game whose state is copied
     * @return this message
     */
    public GameMessage forFullSync(int p, long timestamp, com.taldedor.quantro.model.game.Game game) {
        // Layout of objects: slot 0 holds the game's state, 1 the board's, 2 the falling cells',
        // then one slot per other state; applyToGame reads them back in this order.
        this.reset();
        this.type = 0;
        this.player = p;
        this.timestamp = timestamp;
        
        // Reallocated only when the length differs from getOtherStateCount() + 3, e.g. with 4
        // other states the array holds 7.
        if ( this.objects == null || this.objects.length != com.taldedor.quantro.model.game.Game.getOtherStateCount() + 3 )
            this.objects = new Serializable[ com.taldedor.quantro.model.game.Game.getOtherStateCount() + 3 ];
            
        objects[0] = game.getState();
        objects[1] = game.board.getState();
        objects[2] = game.fallingCells.getState();
        Serializable[] others = game.getOtherStates();
        
        // getOtherStates must return at most getOtherStateCount() entries; fewer leave the
        // trailing slots null after reset.
        for (int i = 0; i < others.length; i++)
            objects[i+3] = others[i];
        
        return this;
    }
    
    public GameMessage forOccupancy(int p, com.taldedor.quantro.model.descriptors.actioncycle.ActionCycleStateDescriptor occupancy) {
        this.reset();
        this.type = 6;
        this.player = p;
        
        // The held descriptor is rebuilt only when its size differs from the argument's, then
        // filled by copyFrom instead of keeping the caller's reference.
        if (this.occupancy == null || occupancy.getRows() != this.occupancy.getRows() || occupancy.getColumns() != this.occupancy.getColumns()) {
            this.occupancy = new com.taldedor.quantro.model.descriptors.actioncycle.ActionCycleStateDescriptor(
                    occupancy.getRows(),
                    occupancy.getColumns());
        }
        this.occupancy.copyFrom(occupancy);
        return this;
    }
    
    public GameMessage forCellState(int p, com.taldedor.quantro.model.descriptors.actioncycle.ActionSubDescriptor cellState) {
        this.reset();
        this.type = 7;
        this.player = p;
        
        // Same reuse rule as forOccupancy, for the sub descriptor.
        if (this.cellState == null || this.cellState.getRows() != cellState.getRows() || this.cellState.getColumns() != cellState.getColumns() ) {
            this.cellState = new com.taldedor.quantro.model.descriptors.actioncycle.ActionSubDescriptor(
                    cellState.getRows(),
                    cellState.getColumns());
        }
        this.cellState.copyFrom(cellState);
        return this;
    }
    
    public GameMessage forBytes(int p, byte[] bytes, int offset, int length) {
        this.reset();
        this.type = 5;
        this.player = p;
        
        // The array grows to the whole source array's length, which covers length whenever offset
        // + length stays within it.
        if (this.bytes == null || this.bytes.length < bytes.length)
            this.bytes = new byte[ bytes.length ];
        
        // Copies length bytes starting at offset; e.g. offset 2 and length 3 take source bytes 2
        // to 4 into positions 0 to 2, and dataLength becomes 3.
        for (int i = 0; i < length; i++)
            this.bytes[i] = bytes[i+offset];
            
        this.dataLength = length;
        
        return this;
    }
    
    
    //Clears object references and counts; raw buffers are kept for reuse.
    @Override
    protected void reset() {
        // Object slots are set to null so a reused message keeps no earlier states reachable; the
        // array keeps its length.
        super.reset();
        
        //Objects array: clear references only
        if (this.objects != null) {
            for (int i = 0; i < this.objects.length; i++)
                this.objects[i] = null;
        }
        
        //No need to adjust the bytes, indices, or other raw types.
        this.dataLength = 0;
        this.count = 0;
    }
    

    
    public void applyOccupancy(com.taldedor.quantro.model.descriptors.actioncycle.ActionCycleStateDescriptor descriptor ) {
        descriptor.copyFrom(this.occupancy);
    }
    
    public void applyCellState(com.taldedor.quantro.model.descriptors.actioncycle.ActionSubDescriptor descriptor) {
        descriptor.copyFrom(this.cellState);
    }
    
    public void applyToGame(com.taldedor.quantro.model.game.Game game) {
        
        // Expects the slot order forFullSync writes, with at least three objects; the fourth slot
        // onward becomes the other states.
        game.setState(objects[0]);
        game.board.setState(objects[1]);
        game.fallingCells.setState(objects[2]);
        
        // For example, 7 objects give an others array of 4, taken from slots 3 to 6.
        Serializable[] others = new Serializable[ objects.length - 3 ];
        for (int i = 0; i < others.length; i++)
            others[i] = objects[i+3];
        game.setOtherStates(others);
        // refresh runs last, after every part of the state has been set.
        game.refresh();
    }
    
    //  I/O COMPONENT
    
    @Override
    protected void writePayload(Object target) throws IOException {
        //Write the type-specific payload.
        
        allocateBuffers();
        
        // Writes only the payload; types 3, 8 and 9 write nothing, and every case writes the byte
        // count payloadSize gives for the same type.
        switch (this.type) {
            //FULL_SYNCHRONIZATION
            case 0:
                // 16-byte header: player int at offset 0, timestamp long at 4, object count int at
                // 12.
                com.taldedor.quantro.utils.ByteUtils.writeInt( this.player, payloadBuffer, 0 );
                com.taldedor.quantro.utils.ByteUtils.writeLong( this.timestamp, payloadBuffer, 4 );
                com.taldedor.quantro.utils.ByteUtils.writeInt( this.objects.length, payloadBuffer, 12 );
                writeBytes(target, payloadBuffer, 0, 16);
                
                //Now, for each object, we write an integer representing the length,
                //then the series of bytes.
                for (int i = 0; i < this.objects.length; i++) {
                    //Get bytes.
                    ByteArrayOutputStream bytesOutput = new ByteArrayOutputStream();
                    // Each object gets its own ObjectOutputStream, so each chunk is a complete
                    // stream that readPayload can decode alone; its length goes out first as a
                    // 4-byte int.
                    ObjectOutputStream objectOutput = new ObjectOutputStream(bytesOutput);
                    objectOutput.writeObject(this.objects[i]);
                    objectOutput.close();
                    byte[] data = bytesOutput.toByteArray();
                    
                    com.taldedor.quantro.utils.ByteUtils.writeInt( data.length, shortBuffer, 0 );
                    writeBytes(target, shortBuffer, 0, 4);
                    writeBytes(target, data, 0, data.length);
                }
                break;
            //Indices
            case 1:
            // 4 bytes per index, e.g. count 3 writes 12 bytes.
            case 2:
                for (int i = 0; i < this.count; i++)
                    com.taldedor.quantro.utils.ByteUtils.writeInt( this.indices[i], payloadBuffer, i*4 );
                
                writeBytes(target, payloadBuffer, 0, 4*this.count);  
                break;
            case 3:
                //NO-OP
                break;
            //Player index only
            case 4:
                com.taldedor.quantro.utils.ByteUtils.writeInt( this.player, shortBuffer, 0 );
                writeBytes(target, shortBuffer, 0, 4);
                break;
            //Player index, then raw bytes
            case 5:
                com.taldedor.quantro.utils.ByteUtils.writeInt( this.player, shortBuffer, 0 );
                writeBytes(target, shortBuffer, 0, 4);
                writeBytes(target, this.bytes, 0, this.dataLength);
                break;
            //Player index, then state descriptor
            case 6:
                // The player int goes into shortBuffer and the descriptor into payloadBuffer,
                // whose length caps the descriptor; both are then written, player first.
                com.taldedor.quantro.utils.ByteUtils.writeInt( this.player, shortBuffer, 0 );
                int occupancy_bytes = this.occupancy.writeToBytes(payloadBuffer, 0, payloadBuffer.length);
                writeBytes(target, shortBuffer, 0, 4);
                writeBytes(target, payloadBuffer, 0, occupancy_bytes);
                break;
            //Player index, then sub descriptor
            case 7:

                com.taldedor.quantro.utils.ByteUtils.writeInt( this.player, shortBuffer, 0 );
                int stable_bytes = this.cellState.writeToBytes(payloadBuffer, 0, payloadBuffer.length);
                writeBytes(target, shortBuffer, 0, 4);
                writeBytes(target, payloadBuffer, 0, stable_bytes);
                break;
            case 8:
            case 9:
                //NO-OP
                break;
            case 10:
                com.taldedor.quantro.utils.ByteUtils.writeDouble( this.doubleValue, shortBuffer, 0 );
                writeBytes(target, shortBuffer, 0, 8);
                break;
            case 11:
                // The same first 12 bytes as the type 0 header, without the object count.
                com.taldedor.quantro.utils.ByteUtils.writeInt( this.player, payloadBuffer, 0 );
                com.taldedor.quantro.utils.ByteUtils.writeLong( this.timestamp, payloadBuffer, 4 );
                writeBytes(target, payloadBuffer, 0, 12);
                break;
        }
    }
    
    /**
     * Type 0 is read field by field straight from the source; every other type is read whole by
     * readPayloadBytes and parsed from payloadBuffer using payloadLength. Returns false only when
     * readPayloadBytes fails; a malformed full sync throws instead.
     */
    @Override
    protected boolean readPayload(Object source) throws IOException, ClassNotFoundException {
        boolean valid = true;
        allocateBuffers();
        boolean success;
        
        if (this.type == 0) {//FULL_SYNCHRONIZATION
            //retrieve 16 bytes of header information.
            success = true;
            success = success && readBytes(source,payloadBuffer,0,16);
            
            //Parse header info.
            this.player = com.taldedor.quantro.utils.ByteUtils.readInt( payloadBuffer, 0 );
            this.timestamp = com.taldedor.quantro.utils.ByteUtils.readLong( payloadBuffer, 4 );
            int objectCount = com.taldedor.quantro.utils.ByteUtils.readInt( payloadBuffer, 12);
            // Between 1 and 49 objects are accepted; a count outside that range fails the sync.
            success = success && objectCount > 0 && objectCount < 50;
        
            //Objects array
            this.objects = new Serializable[ objectCount ];
            byte[] reusableBytes = null;
            // The loop stops at the first failure, leaving later slots null.
            for (int i = 0; i < objectCount &&  success; i++) {
                //First four bytes: integer of length
                success = success && readBytes(source, shortBuffer, 0, 4);
                int length = com.taldedor.quantro.utils.ByteUtils.readInt( shortBuffer, 0 );
                // Each chunk must be 1 byte to MAX_OBJECT_LENGTH long, checked before any buffer
                // is sized for it.
                success = success && length > 0 && length <= MAX_OBJECT_LENGTH;
                
                //Allocate buffer, excepting data.
                if (success) {
                    // One buffer is reused across chunks and grows only for a longer one, e.g.
                    // lengths 300, 200 and 500 allocate 300, reuse it, then allocate 500.
                    if (reusableBytes == null || reusableBytes.length < length)
                        reusableBytes = new byte[length];
                    
                    success = success && readBytes(source, reusableBytes, 0, length);
                    
                    //Cast the result to an object.
                    if (success) {
                        ByteArrayInputStream byteInput = new ByteArrayInputStream(reusableBytes, 0, length);
                        // Class resolution is limited to names isStateClassName accepts; any other
                        // class in the stream stops decoding with an InvalidClassException.
                        ObjectInputStream objectInput = new ObjectInputStream(byteInput) {
                            @Override
                            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                                if (!isStateClassName(desc.getName()))
                                    throw new InvalidClassException(desc.getName(), "Unexpected class in FULL_SYNCHRONIZATION message");
                                return super.resolveClass(desc);
                            }
                        };
                        Serializable obj = (Serializable) objectInput.readObject();
                        objectInput.close();
                        this.objects[i] = obj;
                    }
                }
            }
            
            // Failed reads and bad counts or lengths all surface as this exception rather than as
            // a false return.
            if (!success) {
                throw new IllegalArgumentException("Provided input source includes malformed FULL_SYNCHRONIZATION message, or is non-blocking.");
            }

            
        } else if (readPayloadBytes(source)) {
            
            switch (type) {
                //Indices
                case 1:
                case 2:
                    // Grown when too small to hold payloadLength / 4 indices.
                    if (this.indices == null || this.payloadLength/4 > this.indices.length)
                        this.indices = new int[ this.payloadLength ];
                    
                    for (int i = 0; i < this.payloadLength/4; i++) {
                        this.indices[i] = com.taldedor.quantro.utils.ByteUtils.readInt( payloadBuffer, i*4 );
                    }
                
                    // For example, a 12-byte payload gives count 3.
                    count = this.payloadLength / 4;
                    break;

                    
                //Player index only
                case 4:
                    this.player = com.taldedor.quantro.utils.ByteUtils.readInt( payloadBuffer, 0 );
                    break;
        
                //Player index, then raw bytes
                case 5:
                    // The first 4 bytes are the player, so the data is payloadLength minus 4,
                    // copied from offset 4; a 104-byte payload gives 100 data bytes.
                    this.player = com.taldedor.quantro.utils.ByteUtils.readInt( payloadBuffer, 0 );
                    this.payloadLength -= 4;
                    this.dataLength = this.payloadLength;
                    
                    if (this.dataLength > this.bytes.length)
                        this.bytes = new byte[this.dataLength];
                    
                    for (int i = 0; i < this.dataLength; i++)
                        this.bytes[i] = payloadBuffer[i+4];
                
                    break;
                    
                //Player index, then state descriptor
                case 6:
                    this.player = com.taldedor.quantro.utils.ByteUtils.readInt( payloadBuffer, 0 );
                    
                    // The first such message builds the descriptor from the bytes; later ones read
                    // into the existing instance.
                    if (this.occupancy == null)
                        this.occupancy = new com.taldedor.quantro.model.descriptors.actioncycle.ActionCycleStateDescriptor(payloadBuffer, 4);
                    else
                        this.occupancy.readFromBytes(payloadBuffer, 4);
                    break;
                    
                //Player index, then sub descriptor
                case 7:
                    this.player = com.taldedor.quantro.utils.ByteUtils.readInt( payloadBuffer, 0 );
                    
                    if (this.cellState == null)
                        this.cellState = new com.taldedor.quantro.model.descriptors.actioncycle.ActionSubDescriptor(payloadBuffer, 4);
                    else
                        this.cellState.readFromBytes(payloadBuffer, 4);
                    break;
                    
                //Double value
                case 10:
                    this.doubleValue = com.taldedor.quantro.utils.ByteUtils.readDouble( payloadBuffer, 0 );
                    break;
                    
                //Player index, with time stamp
                case 11:
                    this.player = com.taldedor.quantro.utils.ByteUtils.readInt( payloadBuffer, 0 );
                    this.timestamp = com.taldedor.quantro.utils.ByteUtils.readLong(payloadBuffer, 4);
                    break;
                    
                //Any other message type has no payload.
                default:
                    break;
            }
            
            
        } else {
            // A failed readPayloadBytes leaves the fields unparsed and reports the message as
            // invalid.
            valid = false;
        }
        
        return valid;
    }

    /**
     * Payload byte count by type; types 3, 8 and 9 give 0.
     */
    @Override
    protected int payloadSize() {
        int bytes = 0;
        
        switch (this.type) {
            //FULL_SYNCHRONIZATION
            case 0:
                //Header: 16 bytes
                int total = 16;
                // A full sync is measured by serializing every object as writePayload does, so
                // each such message is serialized twice; an IOException leaves the size at 0.
                try {
                    for (int i = 0; i < this.objects.length; i++) {
                        //Get bytes.
                        ByteArrayOutputStream bytesOutput = new ByteArrayOutputStream();
                        ObjectOutputStream objectOutput = new ObjectOutputStream(bytesOutput);
                        objectOutput.writeObject(this.objects[i]);
                        objectOutput.close();
                        byte[] data = bytesOutput.toByteArray();
                        
                        //Length indicator, data
                        total += (4 + data.length);
                    }
                    bytes = total;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            //Indices
            case 1:
            case 2:
                bytes = 4 * this.count;
                break;
            //Player index only
            case 4:
                bytes = 4;
                break;
            //Player index, then raw bytes
            case 5:
                // 4 for the player plus the data bytes.
                bytes = this.dataLength + 4;
                break;
            //Player index, then state descriptor
            case 6:
                //Measured by writing, as writePayload does: a measure counts game information that isn't written.
                allocateBuffers();
                bytes = 4 + this.occupancy.writeToBytes(payloadBuffer, 0, payloadBuffer.length);
                break;
                
            case 7:
                // 4 for the player plus the byte count writeToBytes returns, with maxPayloadSize
                // as its limit.
                bytes = 4 + this.cellState.writeToBytes(null, 0, this.maxPayloadSize());
                break;
            case 3:
                //NO-OP
                break;
                
            case 10:
                //Double: bytes.
                bytes = 8;
                break;
                
            case 11:
                //Int, long.
                bytes = 12;
                break;
        }
        
        return bytes;
    }
    
    @Override
    protected int maxPayloadSize() {
        // 4096 bytes.
        return 4096;
    }
    
    //A full sync's object is a few kilobytes; a longer length field is refused before anything is allocated for it.
    private static final int MAX_OBJECT_LENGTH = 1 << 20;
    

    //  ACCESSOR COMPONENT.
    
    public long getTimestamp() {
        return this.timestamp;
    }

    public double getDoubleValue() {
        return this.doubleValue;
    }
    
    //  ATTRIBUTE MANIPULATION.

    public GameMessage forCellsAdded(boolean[] cellsAdded) {
        // Lists the index of each true entry in order, e.g. {false, true, false, true} gives
        // indices 1 and 3 with count 2; the array is reallocated when its length differs from the
        // input's.
        this.reset();
        this.type = 1;
        this.count = 0;
        
        if (this.indices == null || indices.length != cellsAdded.length)
            indices = new int[ cellsAdded.length ];
        
        for (int i = 0; i < cellsAdded.length; i++) {
            if (cellsAdded[i]) {
                indices[count] = i;
                count++;
            }
        }
        
        return this;
    }

    /**
     * Clears every flag, then sets one per held index; each index must be below
     * indicesBool.length.
     */
    public void readIndicesInto(boolean[] indicesBool) {
        
        for (int i = 0; i < indicesBool.length; i++)
            indicesBool[i] = false;
        
        for (int i = 0; i < count; i++)
            indicesBool[indices[i]] = true;
    }

    /**
     * Same as forCellsAdded, but typed 2.
     */
    public GameMessage forCellsRemoved(boolean[] cellsRemoved) {
        this.reset();
        this.type = 2;
        this.count = 0;
        
        if (this.indices == null || indices.length != cellsRemoved.length)
            indices = new int[ cellsRemoved.length ];
        
        for (int i = 0; i < cellsRemoved.length; i++) {
            if (cellsRemoved[i]) {
                indices[count] = i;
                count++;
            }
        }
        
        return this;
    }

    /**
     * Types 3, 8 and 9 carry nothing beyond the type.
     */
    public GameMessage forGameOver() {
        this.reset();
        this.type = 3;
        return this;
    }

    public GameMessage forPause() {
        this.reset();
        this.type = 8;
        return this;
    }

    public GameMessage forResume() {
        this.reset();
        this.type = 9;
        return this;
    }
}
