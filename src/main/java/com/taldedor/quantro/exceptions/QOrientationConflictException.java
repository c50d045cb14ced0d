/*
 * Runtime exception that carries two orientation values, qo1 and qo2, together with its message.
 */
package com.taldedor.quantro.exceptions;

public class QOrientationConflictException extends RuntimeException {
	private static final long serialVersionUID = 8824156506123923412L;
	
	public int qo1;
	public int qo2;

	public QOrientationConflictException(int o1, int o2, String string) {
		super(string);
		qo1 = o1;
		qo2 = o2;
	}

}
