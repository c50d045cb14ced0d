package com.taldedor.quantro.model.descriptors.actioncycle;

/**
 * The cells of a field ([pane][row][col]) at one moment, such as after a piece locks: the
 * deltas an action cycle hands on, with their byte form (rows, columns, then the cells).
 */
public final class ActionSubDescriptor {

	public byte[][][] cells;

	public ActionSubDescriptor(int rows, int cols) {
		cells = new byte[2][rows][cols];
	}

	public ActionSubDescriptor(byte[] buf, int off) {
		this(buf[off], buf[off + 1]);
		readFromBytes(buf, off);
	}

	public int getRows() { return cells[0].length; }
	public int getColumns() { return cells[0][0].length; }

	private void resize(int rows, int cols) {
		if (rows != getRows() || cols != getColumns())
			cells = new byte[2][rows][cols];
	}

	public void copyFrom(ActionSubDescriptor o) {
		resize(o.getRows(), o.getColumns());
		for (int l = 0; l < 2; l++)
			for (int r = 0; r < cells[l].length; r++)
				System.arraycopy(o.cells[l][r], 0, cells[l][r], 0, cells[l][r].length);
	}

	/**
	 * Writes the descriptor, or only measures it when 'buf' is null; returns its length.
	 */
	public int writeToBytes(byte[] buf, int off, int bound) {
		int length = 2 + 2 * getRows() * getColumns();
		if (buf == null)
			return length;
		if (off + length > bound)
			throw new IndexOutOfBoundsException("ActionSubDescriptor needs " + length + " bytes from " + off + ", bound " + bound);
		buf[off++] = (byte) getRows();
		buf[off++] = (byte) getColumns();
		for (byte[][] plane : cells)
			for (byte[] row : plane) {
				System.arraycopy(row, 0, buf, off, row.length);
				off += row.length;
			}
		return length;
	}

	public int readFromBytes(byte[] buf, int off) {
		int start = off;
		resize(buf[off], buf[off + 1]);
		off += 2;
		for (byte[][] plane : cells)
			for (byte[] row : plane) {
				System.arraycopy(buf, off, row, 0, row.length);
				off += row.length;
			}
		return off - start;
	}
}
