/*
 * Describes one action-cycle state as a set of optional parts, each gated by a has-flag, plus a
 * complete byte and an extra byte. The parts are two-layer cell grids, a second cell grid, five
 * piece and five other value/flag pairs, game information and a list of sub-descriptors.
 * writeToBytes and readFromBytes share a flag-prefixed byte layout. Writing always uses version 2,
 * while reading also accepts versions 1 and 0; both lack the version-2 fields, and version 0 also
 * lacks the per-slot flags. Instances are reused: reads and copies fill existing arrays and
 * sub-descriptors in place. copyFrom mirrors another descriptor completely, while copyFromChanged
 * copies only the parts this one already flags.
 */
package com.taldedor.quantro.model.descriptors.actioncycle;

import com.taldedor.quantro.model.game.GameInformation;
import com.taldedor.quantro.utils.ByteUtils;

import java.util.ArrayList;

/**
 * A mutable and reusable descriptor of an action cycle state.
 */

public final class ActionCycleStateDescriptor {

	public static final int VERSION_0 = 0;
	public static final int VERSION_1 = 1;
	public static final int VERSION_2 = 2;
	public static final int CURRENT_VERSION = VERSION_2;
	
	/**
	 * Dimensions must stay below this so that each fits in the single signed byte writeToBytes
	 * stores it in. The constructor asserts check this only when assertions are enabled.
	 */
	private static final int MAX_DIMENSION = 127;
	
	// Extra flag byte, stored from version 2 on.
	public byte extra;
	
	public int rows;
	public int columns;
	
	public boolean hasCells;
	/**
	 * Indexed [layer][row][column] with two layers; serialized as all of layer 0 row by row, then
	 * all of layer 1.
	 */
	public byte[][][] cellStates;
	
	public boolean hasSecondCells;
	public byte[][][] secondCellStates;
	
	public boolean hasPieces;
	/**
	 * Five slots each, fixed regardless of board size; on the wire each slot's int value is
	 * followed directly by its flag byte.
	 */
	public byte[] pieceFlags;
	public int[] pieceValues;
	
	public boolean hasOthers;
	public byte[] otherFlags;
	public int[] otherValues;
	
	public boolean hasGameInfo;
	public GameInformation gameInformation;
	
	public boolean hasSubs;
	/**
	 * Entries are appended when needed and never removed, so only the first subCount entries are
	 * current.
	 */
	public ArrayList subDescriptors;
	public int subCount;
	
	public boolean complete;
	
	/**
	 * All has-flags start false, so a fresh descriptor writes only its header, the flag bytes and
	 * the two trailing bytes until a flag is set.
	 */
	public ActionCycleStateDescriptor(int rows, int columns) {
		this.rows = rows;
		this.columns = columns;
		
		assert rows < MAX_DIMENSION;
		assert columns < MAX_DIMENSION;
		
		cellStates = new byte[2][rows][columns];
		secondCellStates = new byte[2][rows][columns];
		
		pieceValues = new int[5];
		otherValues = new int[5];
		pieceFlags = new byte[5];
		otherFlags = new byte[5];
		
		gameInformation = new GameInformation(0, 0).finalizeConfiguration();
		
		subDescriptors = new ArrayList();
		subCount = 0;
		
		complete = false;
		extra = 0;
		
		hasCells = false;
		hasSecondCells = false;
		hasPieces = false;
		hasOthers = false;
		hasGameInfo = false;
		hasSubs = false;
	}
	
	
	/**
	 * Checks the version before allocating, then sizes the arrays from the stored row and column
	 * bytes. readFromBytes never resizes, so the arrays must match the data before it is called.
	 */
	public ActionCycleStateDescriptor(byte[] buffer, int offset) {
		// VERSION: int
		// ROWS: byte
		// COLUMNS: byte
		int version = ByteUtils.readInt(buffer, offset);
		if (version < VERSION_0 || version > CURRENT_VERSION)
			throw new IllegalArgumentException("Don't know how to process version " + version);

		// Buffer bytes are signed, so these dimensions read correctly only because writers keep
		// them below MAX_DIMENSION.
		rows = buffer[offset + 4];
		columns = buffer[offset + 5];
		
		cellStates = new byte[2][rows][columns];
		secondCellStates = new byte[2][rows][columns];
		
		pieceValues = new int[5];
		otherValues = new int[5];
		pieceFlags = new byte[5];
		otherFlags = new byte[5];
		
		gameInformation = new GameInformation(0, 0).finalizeConfiguration();
		
		subDescriptors = new ArrayList();
		subCount = 0;
		
		complete = false;
		extra = 0;
		
		hasCells = false;
		hasSecondCells = false;
		hasPieces = false;
		hasOthers = false;
		hasGameInfo = false;
		hasSubs = false;
		
		readFromBytes(buffer, offset);
	}
	

	
	public int getRows() { return rows; }
	public int getColumns() { return columns; }
	
	public ActionCycleStateDescriptor setHasCells(boolean hasCells) { this.hasCells = hasCells; return ActionCycleStateDescriptor.this; }
	public ActionCycleStateDescriptor setHasPieces(boolean hasPieces) { this.hasPieces = hasPieces; return ActionCycleStateDescriptor.this; }
	public ActionCycleStateDescriptor setHasOthers(boolean hasOthers) { this.hasOthers = hasOthers; return ActionCycleStateDescriptor.this; }
	public ActionCycleStateDescriptor setHasGameInfo(boolean hasGameInfo) { this.hasGameInfo = hasGameInfo; return ActionCycleStateDescriptor.this; }
	public ActionCycleStateDescriptor setHasSubs(boolean hasSubs) { this.hasSubs = hasSubs; return ActionCycleStateDescriptor.this; }
	
	/**
	 * This is the only setter that also changes hasSecondCells, which has no individual setter.
	 */
	public ActionCycleStateDescriptor setAllFlags(boolean value) {
		hasCells = hasSecondCells = hasPieces = hasOthers = hasGameInfo = hasSubs = value;
		return ActionCycleStateDescriptor.this;
	}
	
	
	// Read/write using:
	// VERSION: int (+4)
	// ROWS: byte (+1)
	// COLUMNS: byte (+1) 
	// (def 6)
	//
	// hasCells: byte (+1)		(1 = yes)
	// if (hasCells) cellStates: (+ 2 * rows * columns )
	//
	// hasSecondCells: byte (+1)  (1 = yes)
	// if (hasSecondCells) secondCellStates (+ 2 * rows * columns)
	//
	// hasPieces: byte
	// if (hasPieces) pieceValues and pieceFlags: 5 * (int + byte) (+ 25)
	//
	// hasOthers: byte
	// if (hasOthers) otherValues and otherFlags: 5 * (int + byte) (+ 25)
	//
	// hasGameInfo: byte
	// if (hasGameInfo) gameInformation: GameInformation.writeToBytes() (+ a_info)
	//
	// hasSubs: byte
	// if (hasSubs) subCount: 1 * int (+ 4)
	//              subDescriptors (+ s_info)
	//
	// complete: byte (+1)
	// extra: byte (+1)
	public int writeToBytes(byte[] buffer, int offset, int bottomBound) {
		// VERSION: int
		// ROWS: byte
		// COLUMNS: byte
		int position = offset;
		// A null buffer measures instead of writing: each section advances position as far as
		// writing would, except game information, which is counted even when hasGameInfo is false.
		// For example, a 2x3 descriptor with only hasCells set writes 26 bytes: 6 header, 1 flag
		// plus 12 cells, five more flags and 2 trailing bytes.
		if (buffer == null) {
			position += 6;
		}
		else {
			// The version written is always CURRENT_VERSION, so the output always carries the
			// second-cells flag and the extra byte.
			ByteUtils.writeInt(CURRENT_VERSION, buffer, position); position += 4;
			buffer[position++] = (byte) rows;
			buffer[position++] = (byte) columns;
		}
		
		// hasCells: byte
		// if (hasCells) cellStates: 
		if (buffer == null) {
			position += 1;
			if (hasCells)
				position += 2 * rows * columns;
		}
		else {
			buffer[position++] = (byte) (hasCells ? 1 : 0);
			if (hasCells) {
				for (int a = 0; a < 2; a++)
					for (int r = 0; r < rows; r++)
						for (int c = 0; c < columns; c++)
							buffer[position++] = cellStates[a][r][c];
			}
		}
		
		// hasSecondCells: byte  (new to version 2)
		if (buffer == null) {
			position += 1;
			if (hasSecondCells)
				position += 2 * rows * columns;
		}
		else {
			buffer[position++] = (byte) (hasSecondCells ? 1 : 0);
			if (hasSecondCells) {
				for (int a = 0; a < 2; a++)
					for (int r = 0; r < rows; r++)
						for (int c = 0; c < columns; c++)
							buffer[position++] = secondCellStates[a][r][c];
			}
		}
		
		// hasPieces: byte
		// if (hasPieces) pieceValues: 5 * int [+ 1 * byte]
		if (buffer == null) {
			position += 1;
			if (hasPieces) {
				// Each of the five slots takes a 4-byte int and a 1-byte flag, which is 25 bytes
				// per group.
				position += 5 * 4 + 5 * 1;
			}
			
			position += 1;
			if (hasOthers) {
				position += 5 * 4 + 5 * 1;
			}
		}
		else {
			buffer[position++] = (byte) (hasPieces ? 1 : 0);
			if (hasPieces) {
				for (int a = 0; a < 5; a++) {
					ByteUtils.writeInt(pieceValues[a], buffer, position); position += 4;
					buffer[position++] = pieceFlags[a];
				}
			}
			
			// hasOthers: byte
			// if (hasOthers) otherValues: 5 * int [+ 1 * byte]
			buffer[position++] = (byte) (hasOthers ? 1 : 0);
			if (hasOthers) {
				for (int a = 0; a < 5; a++) {
					ByteUtils.writeInt(otherValues[a], buffer, position); position += 4;
					buffer[position++] = otherFlags[a];
				}
			}
		}
		
		// hasGameInformation: byte
		// if (hasGameInformation) gameInformation (+ a_info)
		// When only measuring, the game information size is always counted.
		if (buffer == null) {
			position += 1;
			// Passing null puts the game information in measuring mode as well, so the call
			// returns its serialized length.
			position += gameInformation.writeToBytes(null, position, bottomBound);
		}
		else {
			buffer[position++] = (byte) (hasGameInfo ? 1 : 0);
			if (hasGameInfo)
				position += gameInformation.writeToBytes(buffer, position, bottomBound);
		}

		// hasSubs: byte
		// if (hasSubs) subCount: 1 * int (+ 4)
		//              subDescriptors (+ s_info)
		if (buffer == null) {
			position += 1;
			if (hasSubs) {
				// These four bytes hold subCount; only the first subCount list entries follow,
				// each sized by its own writeToBytes call.
				position += 4;

				for (int a = 0; a < subCount; a++) {
					position +=
						((ActionSubDescriptor)subDescriptors.get(a)).writeToBytes(null,
							position, bottomBound);
				}
			}
		}
		else {
			buffer[position++] = (byte) (hasSubs ? 1 : 0);
			if (hasSubs) {
				ByteUtils.writeInt(subCount, buffer, position); position += 4;

				for (int a = 0; a < subCount; a++) {
					position +=
						((ActionSubDescriptor)subDescriptors.get(a)).writeToBytes(buffer,
							position, bottomBound);
				}
			}
		}
		
		// complete: byte (+ 1)
		// extra: byte (+ 1)
		if (buffer == null) {
			position += 2;
		}
		else {
			buffer[position++] = (byte) (complete ? 1 : 0);
			buffer[position++] = extra;
		}
		
		// The end position may equal bottomBound but not exceed it. The check runs after the whole
		// descriptor is processed, in measuring mode too, so an oversized measurement also throws.
		if (position <= bottomBound) {
			return position - offset;
		}
		else {
			throw new IndexOutOfBoundsException("ActionCycleStateDescriptor.writeToByteArray wrote past the provided top bounds: " +
					"wrote to from " + offset + " to " + position + ", with top bounds " + bottomBound);
		}
	}
	
	// readFromBytes returns the number of bytes consumed
	public int readFromBytes(byte[] buffer, int offset) {
		int position = offset;
		// Reads any supported version into the existing arrays. rows and columns must already
		// match the stored dimensions; the asserts below check this only when assertions are
		// enabled.
		int version = ByteUtils.readInt(buffer, position); position += 4;
		
		// Versions VERSION_0 through CURRENT_VERSION can be read.
		if (version < VERSION_0 || version > CURRENT_VERSION)
			throw new IllegalStateException("Don't know how to read version " + version);

		//VERSION: int,
		//ROWS: byte,
		//COLUMNS: byte,
		byte r = buffer[position++];
		byte c = buffer[position++];
		
		assert(r == (byte) rows);
		assert(c == (byte) columns);

		// hasCells: byte
		// if (hasCells) cellStates: 2 * r * c
		hasCells = (buffer[position++] == 1 ? true : false);
		if (hasCells) {
			for (int a = 0; a < 2; a++)
				for (int r0 = 0; r0 < rows; r0++)
					for (int c0 = 0; c0 < columns; c0++)
						cellStates[a][r0][c0] = buffer[position++];
		}
		
		// hasSecondCells: byte (+1) (new to version 2)
		// if (hasSecondCells) cellStates: 2 * r * c
		hasSecondCells = (version >= VERSION_2) ? (buffer[position++] == 1 ? true : false) : false;
		// Data from versions 0 and 1 has no second-cells flag byte, so nothing is consumed and the
		// flag is forced false, leaving secondCellStates as it was.
		if (hasSecondCells) {
			for (int a = 0; a < 2; a++)
				for (int r0 = 0; r0 < rows; r0++)
					for (int c0 = 0; c0 < columns; c0++)
						secondCellStates[a][r0][c0] = buffer[position++];
		}
		
		// hasPieces: byte
		// if (hasPieces) pieceValues: 5 * int, plus 5 * byte flags from version 1
		hasPieces = (buffer[position++] == 1 ? true : false);
		if (hasPieces) {
			for (int a = 0; a < 5; a++) {
				pieceValues[a] = ByteUtils.readInt(buffer, position); position += 4;
				// A version-0 block holds only the five ints, 20 bytes, so pieceFlags keep their
				// previous values; otherFlags below behave the same way.
				if (version >= VERSION_1)
					pieceFlags[a] = buffer[position++];
			}
		}

		// hasOthers: byte
		// if (hasOthers) otherValues: 5 * int, plus 5 * byte flags from version 1
		hasOthers = (buffer[position++] == 1 ? true : false);
		if (hasOthers) {
			for (int a = 0; a < 5; a++) {
				otherValues[a]= ByteUtils.readInt(buffer, position); position += 4;
				if (version >= VERSION_1)
					otherFlags[a] = buffer[position++];
			}
		}
		
		// hasGameInfo: byte
		hasGameInfo = (buffer[position++] == 1 ? true : false);
		// The game information reader returns the number of bytes it consumed, which carries
		// position past its variable-length block.
		if (hasGameInfo)
			position += gameInformation.readFromBytes(buffer, position);
		
		// hasSubs: byte
		// if (hasSubs) subCount: 1 * int (+ 4)
		//              subDescriptors (+ s_info)
		hasSubs = (buffer[position++] == 1 ? true : false);
		if (hasSubs) {
			subCount = ByteUtils.readInt(buffer, position); position += 4;
			
			for (int a = 0; a < subCount; a++) {
				// Existing entries are overwritten in place. Only when the list is shorter than
				// subCount is a new entry created with this descriptor's dimensions and appended.
				if (subDescriptors.size() > a) {
					position += 
						((ActionSubDescriptor)subDescriptors.get(a)).readFromBytes(buffer, position);
				}
				else {
					ActionSubDescriptor prototype = new ActionSubDescriptor(rows, columns);
					position += prototype.readFromBytes(buffer, position);
					subDescriptors.add(prototype);
				}
			}
		}
		
		// complete: byte
		complete = (buffer[position++] == 1 ? true : false);
		// extra: byte (Version 2+)
		if (version >= VERSION_2)
			extra = buffer[position++];
		
		// Before version 2 no extra byte is read and extra keeps its prior value. The returned
		// count lets callers step to data that follows in the same buffer.
		return position - offset;
	}
	
	// Copies only the parts this descriptor has; returns whether every part
	// this descriptor has is also present in csd.
	public boolean copyFromChanged(ActionCycleStateDescriptor csd) {
		// The dimensions always follow csd. The arrays are reallocated only on a mismatch, which
		// discards their contents, so an unflagged part then reads as zeros.
		if (this.rows != csd.rows || this.columns != csd.columns) {
			rows = csd.rows;
			columns = csd.columns;
			
			cellStates = new byte[2][rows][columns];
			secondCellStates = new byte[2][rows][columns];
		}
		
		// The has-flags used here are this descriptor's own and are never changed. csd's data is
		// copied even when csd does not flag that part; the return value reports such cases.
		if (hasCells) {
			for (int a = 0; a < 2; a++)
				for (int r = 0; r < rows; r++)
					for (int c = 0; c < columns; c++)
						cellStates[a][r][c] = csd.cellStates[a][r][c];
		}
		
		if (hasSecondCells) {
			for (int a = 0; a < 2; a++)
				for (int r = 0; r < rows; r++)
					for (int c = 0; c < columns; c++)
						secondCellStates[a][r][c] = csd.secondCellStates[a][r][c];
		}
		
		if (hasPieces) {
			for (int a = 0; a < 5; a++) {
				pieceValues[a] = csd.pieceValues[a];
				pieceFlags[a] = csd.pieceFlags[a];
			}
		}
		
		if (hasOthers) {
			for (int a = 0; a < 5; a++) {
				otherValues[a] = csd.otherValues[a];
				otherFlags[a] = csd.otherFlags[a];
			}
		}
		
		if (hasGameInfo)
			gameInformation.copyFrom(csd.gameInformation);

		if (hasSubs) {
			// The list grows to csd.subCount entries when needed; entries beyond that are kept but
			// fall outside subCount.
			subCount = csd.subCount;
			for (int a = 0; a < csd.subCount; a++) {
				if (a >= subDescriptors.size())
					subDescriptors.add(new ActionSubDescriptor(rows, columns));
				
				((ActionSubDescriptor)subDescriptors.get(a)).copyFrom(
					(ActionSubDescriptor)csd.subDescriptors.get(a));
			}
		}

		// complete and extra are copied unconditionally, unlike the flagged parts.
		complete = csd.complete;
		extra = csd.extra;
		
		// For example, with hasCells and hasPieces set here and only hasCells set in csd, the
		// result is false; with no flags set here it is always true.
		return (!hasSubs || csd.hasSubs) && (!hasCells || csd.hasCells) && (!hasSecondCells || csd.hasSecondCells) && (!hasGameInfo || csd.hasGameInfo) && (!hasPieces || csd.hasPieces) && (!hasOthers || csd.hasOthers);
	}
	
	/**
	 * Unlike copyFromChanged, this takes csd's flags as its own and copies each part that csd
	 * flags.
	 */
	public void copyFrom(ActionCycleStateDescriptor csd) {
		// Copy all.
		if (this.rows != csd.rows || this.columns != csd.columns) {
			rows = csd.rows;
			columns = csd.columns;
			
			cellStates = new byte[2][rows][columns];
			secondCellStates = new byte[2][rows][columns];
		}
		
		hasCells = csd.hasCells;
		if (hasCells) {
			for (int a = 0; a < 2; a++)
				for (int r = 0; r < rows; r++)
					for (int c = 0; c < columns; c++)
						cellStates[a][r][c] = csd.cellStates[a][r][c];
		}
		
		hasSecondCells = csd.hasSecondCells;
		if (hasSecondCells) {
			for (int a = 0; a < 2; a++)
				for (int r = 0; r < rows; r++)
					for (int c = 0; c < columns; c++)
						secondCellStates[a][r][c] = csd.secondCellStates[a][r][c];
		}
		
		hasPieces = csd.hasPieces;
		if (hasPieces) {
			for (int a = 0; a < 5; a++) {
				pieceValues[a] = csd.pieceValues[a];
				pieceFlags[a] = csd.pieceFlags[a];
			}
		}
		
		hasOthers = csd.hasOthers;
		if (hasOthers) {
			for (int a = 0; a < 5; a++) {
				otherValues[a] = csd.otherValues[a];
				otherFlags[a] = csd.otherFlags[a];
			}
		}

		hasGameInfo = csd.hasGameInfo;
		if (hasGameInfo)
			gameInformation.copyFrom(csd.gameInformation);
		
		// When csd has no subs, subCount and the list keep their earlier contents; writeToBytes
		// skips them while hasSubs is false.
		hasSubs = csd.hasSubs;
		if (hasSubs) {
			subCount = csd.subCount;
			for (int a = 0; a < csd.subCount; a++) {
				if (a >= subDescriptors.size())
					subDescriptors.add(new ActionSubDescriptor(rows, columns));
				
				((ActionSubDescriptor)subDescriptors.get(a)).copyFrom(
					(ActionSubDescriptor)csd.subDescriptors.get(a));
			}
		}

		complete = csd.complete;
		extra = csd.extra;
	}
}
