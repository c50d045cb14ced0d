/*
 * Holds two-row tables of CAS and LU attack values plus two sync integers, and serializes them to
 * and from object streams. readFrom and writeTo share one layout. It starts with the CAS count
 * and, only when that count is positive, the CAS level, the line, all of row 0 and then all of row
 * 1. Next comes the same count-then-rows block for LU, without a level or line. It ends with
 * syncLevelUp and syncDifference. Only the first numCASRows and numLURows columns of each table
 * hold meaningful values.
 */
package com.taldedor.quantro.model.descriptors;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * A container describing a set of attack rows (CAS and LU) and level-up sync values.
 */
public class AttackDescriptor {

	public int rows;
	public int columns;
	
	public int casLevel;
	public int casLine;
	public int casValues[][];		// rows 0 and 1 [2, rows * 2 or less]
	public int numCASRows;
	
	public int luValues[][];
	public int numLURows;

	public int syncLevelUp;
	public int syncDifference;
	
	/**
	 * Each table gets 2*rows columns, which is the capacity readFrom enforces; a descriptor built
	 * for 10 rows accepts up to 20 entries per table.
	 */
	public AttackDescriptor(int rows, int columns) {
		this.rows = rows;
		this.columns = columns;
		casValues = new int[2][2*rows];
		numCASRows = 0;
		luValues = new int[2][2*rows];
		numLURows = 0;
		syncLevelUp = 0;
		syncDifference = 0;
	}
	
	
	
	
	
	///
	////
	//////
	///
	//
	//		IO METHODS
	//
	
	public void readFrom(ObjectInputStream in) throws IOException {
		// The count is checked against capacity before any field is assigned. An oversized count,
		// such as 21 with capacity 20, throws and leaves the descriptor unchanged.
		int casCount = in.readInt();
		if (casCount > casValues[0].length)
			throw new IOException("CAS row count " + casCount + " exceeds capacity " + casValues[0].length);
		numCASRows = casCount;
		if (numCASRows > 0) {
			casLevel = in.readInt();
			casLine = in.readInt();
			for (int i = 0; i < 2; i++) 
				for (int j = 0; j < numCASRows; j++)
					casValues[i][j] = in.readInt();
		}
		int luCount = in.readInt();
		if (luCount > luValues[0].length)
			throw new IOException("LU row count " + luCount + " exceeds capacity " + luValues[0].length);
		numLURows = luCount;
		if (numLURows > 0)
			for (int i = 0; i < 2; i++)
				for (int j = 0; j < numLURows; j++)
					luValues[i][j] = in.readInt();

		// The sync values are always present in the stream, even when both counts are zero.
		syncLevelUp = in.readInt();
		syncDifference = in.readInt();
	}
	
	public void writeTo(ObjectOutputStream out) throws IOException {
		out.writeInt(numCASRows);
		if (hasCAS()) {
			out.writeInt(casLevel);
			out.writeInt(casLine);
			for (int i = 0; i < 2; i++)
				for (int j = 0; j < numCASRows; j++)
					out.writeInt(casValues[i][j]);
		}
		
		out.writeInt(numLURows);
		if (hasLU())
			for (int i = 0; i < 2; i++)
				for (int j = 0; j < numLURows; j++)
					out.writeInt(luValues[i][j]);
		

		out.writeInt(syncLevelUp);
		out.writeInt(syncDifference);
	}

	
	
	
	///
	////
	//////
	///
	//
	//		PUBLIC UTILITY
	//
	
	public boolean hasCAS() { return numCASRows > 0; } 
	public boolean hasLU() { return numLURows > 0; }
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("AttackDescriptor R:" + rows + " C:" + columns);
		sb.append(" numCASRows:" + numCASRows);
		sb.append(" numLURows:" + numLURows);
		sb.append("\n");
		for (int i = 0; i < 2; i++) {
			for (int j = 0; j < numCASRows; j++)
				sb.append("" + casValues[i][j] + "\t");
			sb.append("\n");
		}
		for (int i = 0; i < 2; i++) {
			for (int j = 0; j < numLURows; j++)
				sb.append("" + luValues[i][j] + "\t");
			sb.append("\n");
		}
		sb.append("sync level up " + syncLevelUp + " difference " + syncDifference);
		return sb.toString();
	}
}
