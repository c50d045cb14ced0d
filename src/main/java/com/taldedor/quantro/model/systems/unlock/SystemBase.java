/*
 * Declares, without implementing, the operations a game system offers on a two-layer byte field:
 * splitting a piece into candidates, lifting regions out as pieces with shifts, testing collisions
 * and imprinting pieces.
 */
package com.taldedor.quantro.model.systems.unlock;

import com.taldedor.quantro.model.pieces.Offset;
import com.taldedor.quantro.model.pieces.Piece;
import com.taldedor.quantro.model.state.GameSystem;

import java.util.ArrayList;

public abstract class SystemBase implements GameSystem {
	/**
	 * In UnlockSystem, the int methods here write into the lists from index offset and return the
	 * index after the last entry written.
	 */
	public abstract int placeCandidates( Piece piece, ArrayList candidates, int offset );
	public abstract int collectShifts( byte [][][] cells,
										Offset p0, ArrayList candidates, ArrayList shifts, int offset );
	public abstract int unlockPieces( byte [][][] cells, ArrayList pieces, ArrayList shifts, int offset );
	public abstract boolean isDone();
	public abstract boolean collides( byte[][][] cells, Piece p, Offset p0 );
	
	public abstract void imprint( byte [][][] cells, Piece p, Offset p0 );
}
