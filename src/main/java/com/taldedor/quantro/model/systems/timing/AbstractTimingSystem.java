package com.taldedor.quantro.model.systems.timing;

import com.taldedor.quantro.model.pieces.Offset;
import com.taldedor.quantro.model.pieces.Piece;
import com.taldedor.quantro.model.state.GameSystem;

/**
 * Tracks the passage of time to decide when pieces enter, fall and lock.
 */
public abstract class AbstractTimingSystem implements GameSystem {

    /**
     * Advances the time elapsed for each tracked event.
     */
    public abstract void advanceTimers(double dt);

    // Called when a piece has fully landed and can no longer fall.
    public abstract void onPieceLanded(Offset finalPoint);

    // Called when a new piece enters play.
    public abstract void onPieceSpawned(Piece spawnedOffset);

    // Called whenever a piece moves.
    public abstract void onPieceMoved(Piece p, Offset initialPosition);

    // Called when lines are cleared.
    public abstract void onLinesCleared(int[] lines, boolean[] cleared);

    // Called when a piece is placed (actually applied to the board).
    public abstract void onPiecePlaced(byte[][][] board, Piece currentPiece, Offset currentRootOffset);

    /**
     * Returns true if the piece should fall now.
     *
     * @return true if a fall is due.
     */
    public abstract boolean isFallDue();

    /**
     * Returns true if a piece can shift in the given direction.
     *
     * @param currentPiece The Piece object we want to shift
     * @param dx           The change in x our shift will try to apply.
     * @return true if the shift should succeed, false otherwise
     */
    public abstract boolean allowsShift(Piece currentPiece, int dx);

    /**
     * A piece is resting, meaning it's touching ground.
     *
     * @param restingOffset
     */
    public abstract void onPieceRested(Offset restingOffset);


    /**
     * @param currentPiece
     * @return true if we should allow this piece to be held
     */
    public abstract boolean allowsHold(Piece currentPiece);

    /**
     * A piece has rotated.  Update any movement variables, as necessary.
     *
     * @param changedPiece
     * @param restingOffset
     */
    public abstract void onPieceRotated(Piece changedPiece, Offset restingOffset);

    /**
     * Is a lock due for this piece?
     *
     * @param board
     * @param currentPiece
     * @param currentRootOffset
     * @return true if a lock is due for this piece.
     */
    public abstract boolean isLockDue(byte[][][] board, Piece currentPiece, Offset currentRootOffset);

    /**
     * A piece was held.  Update any held/restricted components.
     *
     * @param updatedPiece
     * @param updatedPosition
     */
    public abstract void onPieceHeld(Piece updatedPiece, Offset updatedPosition);

    /**
     * Return true if a piece should be able to move at any time.
     *
     * @return see above.
     */
    public abstract boolean canAlwaysMove();

    /**
     * Is a soft drop due?
     *
     * @return true if a soft drop fall is due.
     */
    public abstract boolean isSoftDropDue();

    /**
     * Does the rules system allow a hard drop (move all the way to lowest point)?
     *
     * @param restPos
     * @return true if the drop should be allowed
     */
    public abstract boolean allowsDrop(Offset restPos);

    /**
     * Does the given environment, piece position, and rotation version allow the
     * piece to rotate?
     *
     * @param piece
     * @return true if the piece is allowed to rotate
     */
    public abstract boolean allowsRotateAt(Piece piece);

    /**
     * Allow or disallow entry for the given piece in the provided offset.
     *
     * @return true if entry is allowed
     */
    public abstract boolean allowsEnter(Piece currentPiece, Offset subOffset);

    /**
     * Is an entry due?  Reflects an additional timer to control entry.
     *
     * @return true if the piece should enter now
     */
    public abstract boolean isEnterDue(Piece currentPiece, Offset subOffset);

    /**
     * A piece has been reset.
     *
     * @param p
     * @param o
     */
    public abstract void onPieceReset(Piece p, Offset o);
}
