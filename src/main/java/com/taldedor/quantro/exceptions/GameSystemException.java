package com.taldedor.quantro.exceptions;

import com.taldedor.quantro.core.BlockFields;
import com.taldedor.quantro.model.pieces.Piece;

/** A GameSystemException reports a problem with the internal state of a
 *  model, carrying the block field and piece involved so that the
 *  details can be printed.
 */
public class GameSystemException extends RuntimeException {
	 
	private static final long serialVersionUID = 1704607808794193339L;
	
	public byte[][][] blockField;
	public Piece piece;
	
	public GameSystemException(byte[][][] blockField, Piece p, String message) {
		this(blockField, p, message, null);
	}
	
	public GameSystemException(byte[][][] blockField, Piece p, String message, Throwable cause) {
		super(message, cause);
		this.blockField = blockField;
		this.piece = p;
	}
	
	public void printDetails() {
		
		String s = "";
		
		// Rows are printed from the highest row index down to 0, with tab-separated cells. The
		// sizes come from blockField[0], so the outer array must have at least one entry.
		for ( int r = blockField[0].length-1; r >= 0; r-- ) {
			for ( int c = 0; c < blockField[0][0].length; c++ ) {
				try {
					// If getBlock throws for a cell, that cell prints as "_" and the rest of the
					// dump still prints.
					s += BlockFields.getBlock(blockField, r, c) + "\t";
				}
				catch ( Exception e ) {
					s += "_" + "\t";
				}
			}
			s += "\n";
		}
		
		System.err.print(s);
		System.err.print(piece.toString() + "\n");
		System.err.print(getMessage() + "\n");
		
	}

}
