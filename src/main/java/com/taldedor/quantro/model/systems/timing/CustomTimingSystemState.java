package com.taldedor.quantro.model.systems.timing;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Unversioned timing state. TimingSystem.setState still accepts it and converts it into
 * CustomTimingSystemVersionedState.
 */
class CustomTimingSystemState implements Serializable {

    private static final long serialVersionUID = 4722801719740208141L;

    public double enter_countdown = 0;
    public double fall_countdown = 0; // time since the fall timer was last reset
    public double lock_countdown = 0; // time since the lock timer was last reset
    /**
     * Starting at Integer.MAX_VALUE means the first y reported always counts as a new lowest.
     */
    public int minPieceHeight = Integer.MAX_VALUE; // the lowest height the current piece has reached.

    public CustomTimingSystemState() {

    }

    // Serializable methods

    private void readObject(ObjectInputStream in) throws IOException {

        // Must read the fields in exactly the order and types writeObject writes them: three
        // doubles, then an int.
        enter_countdown = in.readDouble();
        fall_countdown = in.readDouble();
        lock_countdown = in.readDouble();
        minPieceHeight = in.readInt();
    }

    private void writeObject(ObjectOutputStream out) throws IOException {

        out.writeDouble(enter_countdown);
        out.writeDouble(fall_countdown);
        out.writeDouble(lock_countdown);
        out.writeInt(minPieceHeight);
    }
}
