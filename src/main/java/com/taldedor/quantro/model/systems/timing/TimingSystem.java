/*
 * Timing system that counts elapsed time since entry, fall and lock resets and compares those
 * counts with per-level delay tables. Setters configure the tables, then finalizeConfiguration is
 * called once. Before that, the state accessors and every timer hook and query throw
 * IllegalStateException, and after it every setter throws. advanceTimers adds dt to all three
 * counters in the shared state object. The movement hooks zero them when the piece reaches a new
 * lowest y, and the queries look up level-based thresholds.
 */
package com.taldedor.quantro.model.systems.timing;

import com.taldedor.quantro.core.CellRules;
import com.taldedor.quantro.model.game.GameInformation;
import com.taldedor.quantro.model.pieces.Offset;
import com.taldedor.quantro.model.pieces.Piece;
import com.taldedor.quantro.model.state.GameSystem;
import com.taldedor.quantro.utils.tables.LevelTable;

import java.io.Serializable;

/**
 * Timing system whose delays are looked up per level from configurable tables.
 *
 */
public class TimingSystem extends AbstractTimingSystem {

    /**
     * Only its level field is read, to index each table at level - 1.
     */
    private GameInformation gameInfo;
    private CellRules rules;

    /**
     * Replaced wholesale by setState; getState hands out this same object.
     */
    private CustomTimingSystemVersionedState state;
    private boolean finalized;
    /**
     * A null enter table makes isEnterDue always true; fall, lock and soft drop tables are read
     * without null checks, so they must be set before their queries run.
     */
    private LevelTable enterTable;
    private LevelTable fallTable;
    private LevelTable lockTable;
    private LevelTable softDropTable;

    public TimingSystem(GameInformation gameInfo, CellRules rules) {
        this.gameInfo = gameInfo;
        this.rules = rules;

        // minPieceHeight starts at Integer.MAX_VALUE, so the first move, rotation, rest or hold
        // below that resets timers and records the height.
        this.state = new CustomTimingSystemVersionedState();
        this.finalized = false;
        this.enterTable = null;
        this.fallTable = null;
        this.lockTable = null;
        this.softDropTable = null;
    }

    @Override
    public Serializable getState() {
        if (!finalized)
            throw new IllegalStateException("Must finalizeConfiguration() before retrieving state!");
        // Returns the live object, so changes made by the caller change this system's timers;
        // getStateCopy returns an independent copy instead.
        return state;
    }

    @Override
    public Serializable getStateCopy() {
        if (!finalized)
            throw new IllegalStateException("Must finalizeConfiguration() before retrieving state!");
        return new CustomTimingSystemVersionedState(state);
    }

    @Override
    public GameSystem getFinalizedSystem() {
        // Delegates to finalizeConfiguration, so calling this on an already finalized system
        // throws.
        return finalizeConfiguration();
    }

    @Override
    public GameSystem setState(Serializable s) {
        if (!finalized)
            throw new IllegalStateException("Must finalizeConfiguration() before setting state!");

        // Older CustomTimingSystemState objects are converted to the versioned type; anything else
        // is cast directly, and a non-matching type raises ClassCastException.
        if (s instanceof CustomTimingSystemState) {
            state = new CustomTimingSystemVersionedState((CustomTimingSystemState) s);
        } else {
            state = (CustomTimingSystemVersionedState) s;
        }

        return this;
    }

    @Override
    public void advanceTimers(double dt) {
        if (!finalized)
            throw new IllegalStateException("Must call finalizeConfiguration() first!");

        // The countdown fields grow with time rather than shrinking. For example, three calls with
        // dt 0.5 leave each at 1.5 above its last reset.
        state.enter_countdown += dt;
        state.fall_countdown += dt;
        state.lock_countdown += dt;
    }

    @Override
    public void onPieceLanded(Offset finalPoint) {
        if (!finalized)
            throw new IllegalStateException("Must call finalizeConfiguration() first!");

    }

    @Override
    public void onPieceSpawned(Piece spawnedOffset) {
        if (!finalized)
            throw new IllegalStateException("Must call finalizeConfiguration() first!");

    }

    @Override
    public void onPieceMoved(Piece p, Offset initialPosition) {
        if (!finalized)
            throw new IllegalStateException("Must call finalizeConfiguration() first!");

        // could be trying to rest (hovering at the bottom)
        // but only if they're at a lower height than before.  Sidestep movements
        // are not important here...
        if (initialPosition.y < state.minPieceHeight) {
            // Timers reset only when the offset is below the lowest height seen. With
            // minPieceHeight 10, y 9 resets both counters and stores 9, while a sideways move at y
            // 10 changes nothing.
            state.fall_countdown = 0;
            state.lock_countdown = 0;
            state.minPieceHeight = initialPosition.y;
        }
    }

    @Override
    public void onLinesCleared(int[] clearedLines, boolean[] clearedCells) {
        if (!finalized)
            throw new IllegalStateException("Must call finalizeConfiguration() first!");

        // Entry delay is measured from the clear, so the next piece waits a full enter delay
        // afterward.
        state.enter_countdown = 0;
    }

    @Override
    public void onPiecePlaced(byte[][][] board, Piece piece, Offset position) {
        if (!finalized)
            throw new IllegalStateException("Must call finalizeConfiguration() first!");

        // Placement also restarts the entry delay.
        state.enter_countdown = 0;
    }

    @Override
    public boolean isFallDue() {
        if (!finalized)
            throw new IllegalStateException("Must call finalizeConfiguration() first!");

        // Level 1 reads table index 0. If the level 3 value is 0.5, a fall is due only once
        // fall_countdown exceeds 0.5, not at exactly 0.5.
        return state.fall_countdown > fallTable.valueAt(gameInfo.level - 1);
    }

    @Override
    public boolean allowsShift(Piece piece, int dx) {
        if (!finalized)
            throw new IllegalStateException("Must call finalizeConfiguration() first!");

        return true;
    }

    @Override
    public void onPieceRested(Offset newPosition) {
        if (!finalized)
            throw new IllegalStateException("Must call finalizeConfiguration() first!");

        // Resting always restarts the fall timer, but the lock timer keeps running unless the
        // piece is lower than before, so resting again at the same height does not extend the lock
        // delay.
        state.fall_countdown = 0;

        if (newPosition.y < state.minPieceHeight) {
            state.lock_countdown = 0;
            state.minPieceHeight = newPosition.y;
        }
    }

    @Override
    public boolean allowsHold(Piece piece) {
        if (!finalized)
            throw new IllegalStateException("Must call finalizeConfiguration() first!");

        return true;
    }

    @Override
    public void onPieceRotated(Piece p, Offset offset) {
        if (!finalized)
            throw new IllegalStateException("Must call finalizeConfiguration() first!");

        // Same rule as onPieceMoved: a rotation only resets timers when it brings the piece to a
        // new lowest y.
        if (offset.y < state.minPieceHeight) {
            state.fall_countdown = 0;
            state.lock_countdown = 0;
            state.minPieceHeight = offset.y;
        }
    }

    @Override
    public boolean isLockDue(byte[][][] board, Piece currentPiece, Offset currentRootOffset) {
        if (!finalized)
            throw new IllegalStateException("Must call finalizeConfiguration() first!");

        // The lock table defaults to the fall table when setFallTable runs first and no lock table
        // was set.
        return state.lock_countdown > lockTable.valueAt(gameInfo.level - 1);
    }

    @Override
    public boolean isSoftDropDue() {
        if (!finalized)
            throw new IllegalStateException("Must call finalizeConfiguration() first!");

        // Shares fall_countdown with isFallDue and only swaps the threshold, so onPieceMoved,
        // onPieceRested, onPieceRotated, onPieceHeld and onPieceReset reset both checks together.
        return state.fall_countdown > softDropTable.valueAt(gameInfo.level - 1);
    }

    @Override
    public boolean canAlwaysMove() {
        if (!finalized)
            throw new IllegalStateException("Must call finalizeConfiguration() first!");

        return true;
    }

    @Override
    public boolean allowsDrop(Offset offset) {
        if (!finalized)
            throw new IllegalStateException("Must call finalizeConfiguration() first!");

        return true;
    }

    @Override
    public boolean allowsRotateAt(Piece piece) {
        if (!finalized)
            throw new IllegalStateException("Must call finalizeConfiguration() first!");

        return true;
    }

    @Override
    public void onPieceHeld(Piece updatePiece, Offset initialPosition) {
        if (!finalized)
            throw new IllegalStateException("Must call finalizeConfiguration() first!");

        // A hold restarts the fall timer unconditionally; the lock timer follows the same
        // lowest-height rule as rest.
        state.fall_countdown = 0;

        if (initialPosition.y < state.minPieceHeight) {
            state.lock_countdown = 0;
            state.minPieceHeight = initialPosition.y;
        }
    }

    @Override
    public void onPieceReset(Piece piece, Offset resetPosition) {
        if (!finalized)
            throw new IllegalStateException("Must call finalizeConfiguration() first!");

        // reset all
        state.enter_countdown = 0;
        state.fall_countdown = 0;
        state.lock_countdown = 0;
        // minPieceHeight becomes the reset y rather than MAX_VALUE, so later hooks reset timers
        // only when the piece moves below that starting height.
        state.minPieceHeight = resetPosition.y;
    }

    @Override
    public boolean allowsEnter(Piece piece, Offset rootOffset) {
        if (!finalized)
            throw new IllegalStateException("Must call finalizeConfiguration() first!");

        return true;
    }

    @Override
    public boolean isEnterDue(Piece nextPiece, Offset nextPieceSpawnOffset) {
        if (!finalized)
            throw new IllegalStateException("Must call finalizeConfiguration() first!");

        // With no enter table, entry never waits.
        if (enterTable == null) return true;
        return state.enter_countdown > enterTable.valueAt(gameInfo.level - 1);
    }

    // SETTERS (only allowed prior to finalization)

    /**
     * Set the table of fall delays.
     *
     * @param fallTable
     */
    public void setFallTable(LevelTable fallTable) {
        if (finalized)
            throw new IllegalStateException("Cannot change configuration after finalizeConfiguration()!");

        // If no lock table is set yet, this also sets it to the same table. A later setLockTable
        // overrides it, but calling setLockTable first and then this keeps the separate lock
        // table.
        this.fallTable = fallTable;

        // If we haven't set a lock table, set it to the fall table.
        if (lockTable == null)
            setLockTable(fallTable);
    }

    /**
     * Set the table of lock delays, which determine how long a piece may
     * rest before locking into place.
     *
     * @param t The table of lock delays.
     */
    public void setLockTable(LevelTable t) {
        if (finalized)
            throw new IllegalStateException("Cannot change configuration after finalizeConfiguration()!");

        // Null is accepted here, but isLockDue then has no table to read.
        this.lockTable = t;
    }

    /**
     * Sets the table of entry delays, or null if entry is always due.
     *
     * @param t
     */
    public void setEnterTable(LevelTable t) {
        if (finalized)
            throw new IllegalStateException("Cannot change configuration after finalizeConfiguration()!");

        this.enterTable = t;
    }

    /**
     * Sets the table of soft drop delays.
     */
    public void setSoftDropTable(LevelTable t) {
        if (finalized)
            throw new IllegalStateException("Cannot change configuration after finalizeConfiguration()!");

        this.softDropTable = t;
    }

    /**
     * Finalize the configuration for this TimingSystem.  It cannot be changed after this call.
     *
     * @return this TimingSystem.
     */
    public TimingSystem finalizeConfiguration() {

        if (finalized)
            throw new IllegalStateException("finalizeConfiguration() should only be called once!");

        // One-way switch: no method clears it, so configuration is fixed from here on.
        finalized = true;
        return this;
    }
}
