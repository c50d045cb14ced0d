/*
 * Declares the contract for a special game system, with no behavior of its own. Subclasses report
 * a set of status flags plus a counter and a score. They check and apply piece placements on a
 * three-level byte board, and take an AttackSystem through a setter.
 */
package com.taldedor.quantro.model.systems.special;

import com.taldedor.quantro.model.pieces.Offset;
import com.taldedor.quantro.model.pieces.Piece;
import com.taldedor.quantro.model.state.GameSystem;
import com.taldedor.quantro.model.systems.attack.AttackSystem;

public abstract class SpecialSystem implements GameSystem {

    public abstract boolean isActive();

    public abstract boolean isComplete();

    public abstract int getCounter();

    public abstract int getScore();

    public abstract boolean isTriggered();

    public abstract boolean isPaused();

    public abstract boolean isRecovering();

    public abstract boolean isFinished();

    public abstract boolean canPlace(Piece piece, Offset offset, byte[][][] board);

    /**
     * Takes the piece, its offset and the board, plus counting, clearing, lines and filled arrays
     * in the caller's shapes; whatever is done with them and what the boolean result means is left
     * to the subclass.
     */
    public abstract boolean applyToBoard(Piece piece, Offset offset, byte[][][] board,
                                         byte counting[][][],
                                         byte clearing[][][],
                                         int lines[], boolean filled[]);

    public abstract void setAttackSystem(AttackSystem attackSystem);
}
