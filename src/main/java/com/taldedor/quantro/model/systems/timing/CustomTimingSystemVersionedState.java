/*
 * Serializable snapshot of the four timing values kept by TimingSystem. It can be built fresh,
 * copied from another snapshot, or converted from the older CustomTimingSystemState. Its stream
 * form wraps those four fields between a leading int and a trailing boolean.
 */
package com.taldedor.quantro.model.systems.timing;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

class CustomTimingSystemVersionedState implements Serializable {

    private static final long serialVersionUID = 5219904529116547108L;

    public double enter_countdown = 0;
    public double fall_countdown = 0; // time since the fall timer was last reset
    public double lock_countdown = 0; // time since the lock timer was last reset
    public int minPieceHeight = Integer.MAX_VALUE; // the lowest height the current piece has reached.

    public CustomTimingSystemVersionedState() {

    }

    /**
     * Converts the older state type field by field, so setState can accept either kind of stored
     * state.
     */
    public CustomTimingSystemVersionedState(CustomTimingSystemState copy) {

        enter_countdown = copy.enter_countdown;
        fall_countdown = copy.fall_countdown;
        lock_countdown = copy.lock_countdown;
        minPieceHeight = copy.minPieceHeight;
    }

    public CustomTimingSystemVersionedState(CustomTimingSystemVersionedState copy) {

        enter_countdown = copy.enter_countdown;
        fall_countdown = copy.fall_countdown;
        lock_countdown = copy.lock_countdown;
        minPieceHeight = copy.minPieceHeight;
    }

    // Serializable methods

    private void readObject(ObjectInputStream in) throws IOException {

        // The leading int written by writeObject is read and discarded here, keeping the field
        // reads aligned with the stream layout.
        in.readInt();
        enter_countdown = in.readDouble();
        fall_countdown = in.readDouble();
        lock_countdown = in.readDouble();
        minPieceHeight = in.readInt();
        // Consumes the trailing boolean so the read matches exactly what writeObject wrote.
        in.readBoolean();
    }

    private void writeObject(ObjectOutputStream out) throws IOException {

        // The write order must mirror readObject: int, three doubles, int, boolean. Changing
        // either method alone misaligns every later read.
        out.writeInt(0);
        out.writeDouble(enter_countdown);
        out.writeDouble(fall_countdown);
        out.writeDouble(lock_countdown);
        out.writeInt(minPieceHeight);
        out.writeBoolean(false);
    }
}
