package com.taldedor.quantro.exceptions;

/** An InvalidPieceException is a specialized runtime exception
 *  indicating that an attempt has been made to access an invalid piece.
 */
public class InvalidPieceException extends RuntimeException {
	 
	private static final long serialVersionUID = 1704607808794193339L;
	
	public int type;
	
	public InvalidPieceException(int type, String message) {
		// Delegates with a null cause. type keeps the value passed in so callers can read it.
		this(type, message, null);
	}
	
	public InvalidPieceException(int type, String message, Throwable cause) {
		super(message, cause);
		this.type = type;
	}

}
