package com.taldedor.quantro.model.pieces;

import java.io.Serializable;

/**
 * A position in a field: x is the column, y the row (0 at the bottom).
 */
public class Offset implements Serializable {

	private static final long serialVersionUID = 1L;

	public int x;
	public int y;

	public Offset() {
	}

	public Offset set(Offset o) {
		x = o.x;
		y = o.y;
		return this;
	}

	public Offset set(int x, int y) {
		this.x = x;
		this.y = y;
		return this;
	}

	public int row() { return y; }
	public int col() { return x; }
	public void setRow(int row) { y = row; }
	public void setCol(int col) { x = col; }
}
