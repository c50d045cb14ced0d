package com.taldedor.quantro.model.systems.unlock;

import com.taldedor.quantro.core.BlockCodes;
import com.taldedor.quantro.core.CellRules;
import com.taldedor.quantro.model.game.GameInformation;
import com.taldedor.quantro.model.pieces.Offset;
import com.taldedor.quantro.model.pieces.Piece;
import com.taldedor.quantro.model.state.EmptyState;
import com.taldedor.quantro.model.state.GameSystem;
import com.taldedor.quantro.utils.ArrayUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A GameSystem which separates the blocks of a two-layer field into
 * connected regions.  Regions which are not connected to the bottom row
 * are removed from the field as free pieces; a piece can likewise be split
 * into its connected candidates.  Which blocks connect, collide or how they
 * are imprinted is decided by a CellRules object.
 */
public class UnlockSystem extends SystemBase {
	
	// The game information and the rules for cell interactions.
	// Both are referenced, not copied.
	private GameInformation gameInfo;
	/**
	 * Every connection, collision and imprint decision is delegated to ruleSet, and isDone()
	 * answers from it too.
	 */
	private CellRules ruleSet;
	
	// The state of this system, to allow for copying/pasting.

	private EmptyState state;
	
	// Manipulation details

	// Holds the blocks of both layers at the source cell
	// of a step, as far as they have already been reached.
	private byte [] tileBuffer = new byte[2];
	
	// Has the configuration been finalized?
	private boolean finalized;
	
	// Internal objects.
	
	// A full-sized two-layer grid marking every block connected
	// to the bottom row.
	private boolean [][][] seen;
	
	// A full-sized two-layer grid marking the region currently
	// being removed from the field.
	private boolean [][][] region;
	
	// Grids used when splitting a piece into candidates: the region
	// of the current candidate, and all blocks already assigned to one.
	private boolean [][][] reach;
	private boolean [][][] covered;
	
	// An internal stack for flood-fill.
	private int [] queueLayer;
	/**
	 * The three stack arrays are parallel and always grown to the same size. Entries are popped
	 * from the tail, so the fill runs depth-first.
	 */
	private int [] queueRow;
	private int [] queueCol;
	
	// We use two offsets to bound regions; one lower bound
	// and one upper bound.  The lower bound is always zero.
	// 'shift' receives the offset applied to a new piece.
	private Offset lowerBound;
	/**
	 * fillRegion overwrites upperBound on every call. The bounds are half-open: lowerBound is
	 * inclusive and upperBound is exclusive.
	 */
	private Offset upperBound;
	/**
	 * shift is shared by every removed piece; its x and y are read right after each offsetTo call.
	 */
	private Offset shift;
	
	/*
	 * All incoming objects are REFERENCED (for efficiency) and not copied.
	 * 
	 * The following parameters are allowed:
	 * 
	 * gi - the GameInformation object.
	 * 
	 * rs - a CellRules object which dictates how blocks connect, collide
	 * and are imprinted onto the field.
	 * 
	 */
	public UnlockSystem( GameInformation gi, CellRules rs ) {
		// Some things we must be configured with
		
		this.gameInfo = gi;
		this.ruleSet = rs;
		
		// Start with an empty state.
		this.state = new EmptyState();
		finalized = false;
		
		lowerBound = new Offset();
		upperBound = new Offset();
		shift = new Offset();
		// fillRegion relies on lowerBound staying at (0,0). No other code here writes this field.
		lowerBound.y = 0; lowerBound.x = 0;
		
		return;
	}
	
	/**
	 * Marks seen[layer][row][col] and every block connected to it, within
	 * the given bounds, as true.  Connections are followed within a layer
	 * (left, right, down, up) and between the two layers, as allowed by
	 * the rules.
	 * 
	 * This is a flood-fill algorithm.
	 * @param field
	 * @param layer
	 * @param row
	 * @param col
	 * @param lowerBound
	 * @param upperBound
	 * @param seen
	 */
	private void floodFill( byte [][][] field,
							int layer, int row, int col,
							Offset lowerBound,
							Offset upperBound,
							boolean [][][] seen ) {
		
		// ROWS * COLS * 4 candidates at most.
		int maxQueueLength = field[0].length * 4 * field[0][0].length;
		
		int queueTail = 0;
		
		// Delay allocation until it's needed.
		if ( queueLayer == null || queueLayer.length < 64 ) {
			// The arrays are kept between calls and only replaced when shorter than 64, so a stack
			// grown by an earlier fill is reused.
			queueLayer = new int[ 64 ];
			queueRow = new int[ 64 ];
			queueCol = new int[ 64 ];
		}
		
		// The first entry is layer, row, col.
		seen[layer][row][col] = true;
		// Each cell is marked before it is pushed, so no cell is pushed twice. The stack therefore
		// never holds more than one entry per cell of both layers.
		queueLayer[0] = layer; queueRow[0] = row; queueCol[0] = col;
		queueTail ++;
		
		int curLayer, curRow, curCol;
		
		while( queueTail > 0 ) {
			
			// Dynamically expand as needed.
			if ( queueTail + 4 >= queueLayer.length ) {
				// A pop followed by up to five pushes raises the tail by at most four, so growing
				// once tail+4 reaches the length keeps every push in range. Growth is capped at
				// maxQueueLength, which is 800 for a 20-row, 10-column field.
				queueLayer = growArray( queueLayer, Math.min( queueLayer.length * 2, maxQueueLength ) );
				queueRow = growArray( queueRow, Math.min( queueRow.length * 2, maxQueueLength ) );
				queueCol = growArray( queueCol, Math.min( queueCol.length * 2, maxQueueLength ) );
			}
			
			// Take out the top entry.
			queueTail --;
			curLayer = queueLayer[ queueTail ];
			curRow = queueRow[ queueTail ];
			curCol = queueCol[ queueTail ];
			
			// Try EACH direction, including layer switch
			
			// Left
			if ( canStep( field, curLayer, curRow, curCol, curLayer, curRow, curCol - 1, lowerBound, upperBound, seen ) ) {
				seen[curLayer][curRow][curCol - 1] = true;
				queueLayer[queueTail] = curLayer; queueRow[queueTail]=curRow; queueCol[queueTail]=curCol-1;
				queueTail ++;
			}
			
			// Right
			if ( canStep( field, curLayer, curRow, curCol, curLayer, curRow, curCol+1, lowerBound, upperBound, seen ) ) {
				seen[curLayer][curRow][curCol + 1] = true;
				queueLayer[queueTail] = curLayer; queueRow[queueTail]=curRow; queueCol[queueTail]=curCol+1;
				queueTail ++;
			}
			
			// Down
			if ( canStep( field, curLayer, curRow, curCol, curLayer, curRow-1, curCol, lowerBound, upperBound, seen ) ) {
				seen[curLayer][curRow - 1][curCol] = true;
				queueLayer[queueTail] = curLayer; queueRow[queueTail]=curRow-1; queueCol[queueTail]=curCol;
				queueTail ++;
			}
			
			// up
			if ( canStep( field, curLayer, curRow, curCol, curLayer, curRow+1, curCol, lowerBound, upperBound, seen ) ) {
				seen[curLayer][curRow+1][curCol] = true;
				queueLayer[queueTail] = curLayer; queueRow[queueTail]=curRow+1; queueCol[queueTail]=curCol;
				queueTail ++;
			}
			
			// other layer
			if ( canStep( field, curLayer, curRow, curCol, (curLayer+1)%2, curRow, curCol, lowerBound, upperBound, seen ) ) {
				seen[(curLayer+1)%2][curRow][curCol] = true;
				queueLayer[queueTail] = (curLayer+1)%2; queueRow[queueTail]=curRow; queueCol[queueTail]=curCol;
				queueTail ++;
			}
			
		}
	}
	
	/**
	 * Mark the region connected to layer,row,col in cells[][][] as
	 * filled, bounded only by the size of the field.
	 * 
	 * @param cells
	 * @param layer
	 * @param row
	 * @param col
	 * @param seen
	 */
	private void fillRegion( byte [][][] cells,
							int layer, int row, int col,
							boolean [][][] seen ) {
		
		// Only upperBound is set here. The fill is bounded by the whole field because lowerBound
		// stays at zero.
		upperBound.y = cells[0].length; upperBound.x = cells[0][0].length;
		this.floodFill( cells, layer, row, col, lowerBound, upperBound, seen );
	}
	
	/**
	 * Returns whether the fill may move from the first cell to the second. The target must lie
	 * inside both the field and the half-open bounds, must not be marked in 'seen', and the rules
	 * must not separate the two blocks. Callers pass only single steps: one column, one row, or
	 * the other layer.
	 */
	private final boolean canStep( byte [][][] field,
								int layer0, int row0, int col0,
								int layer1, int row1, int col1,
								Offset lowerBound,
								Offset upperBound,
								boolean [][][] seen ) {
		// Out of range?  Return false.
		if ( row1 < 0 || row1 < lowerBound.y ) return false;
		if ( row1 >= field[0].length || row1 >= upperBound.y ) return false;
		if ( col1 < 0 || col1 < lowerBound.x ) return false;
		if ( col1 >= field[0][0].length || col1 >= upperBound.x ) return false;
		
		// Seen?  Return false.
		if ( seen[layer1][row1][col1] ) return false;
		
		// Can we step, or is it prevented?  layer0 is the current layer
		// and layer1 is the target layer.
		
		byte oneTwo [] = tileBuffer;
		// tileBuffer is reused across calls, so both entries are reset. A layer not yet reached at
		// the source cell stays 0.
		tileBuffer[1] = 0;
		oneTwo[0] = 0;
		
		// The rules are always called with the target block first and the source block second.
		byte t0 = field[layer0][row0][col0];
		byte t1 = field[layer1][row1][col1];
		
		// Same column?
		if ( col1 >= col0 && col1 <= col0 ) {
			// Moving down.
			if ( row1 < row0 ) return !ruleSet.separatesBelow( t1, t0 );
			
			// Switching layers.
			if ( layer0 != layer1 ) return !ruleSet.separatesLayers( t1, t0 );
			
			// Moving up.
			if ( !ruleSet.separatesAbove( t1, t0 ) ) return true;
			
			// Some blocks may still connect, depending on what has been
			// reached in both layers at the source cell.
			if ( ruleSet.checksBothLayers( t1 ) ) {
				// Only source blocks already marked in 'seen' count. An upward step can therefore
				// depend on the order in which the stack visits cells.
				if ( seen[0][row0][col0] ) oneTwo[0] = field[0][row0][col0];
				if ( seen[1][row0][col0] ) oneTwo[1] = field[1][row0][col0];
				return ruleSet.connectsToLayers( t1, oneTwo );
			} else {
				return false;					// FALSE, Cannot move.
			}
		} else {
			// We're moving one column.
			return !ruleSet.separatesSideways( t1, t0 );	// TRUE means we CAN move.
		}		

	}
	
	/**
	 * Returns a new array of newSize holding the old entries; the caller must replace its own
	 * reference. Asking to shrink throws, while an equal size is allowed.
	 */
	private int [] growArray( int [] array, int newSize ) {
		if ( newSize < array.length ) throw new IllegalArgumentException( "Can't extend to a smaller size." );
		
		int [] output = new int[ newSize ];
		for ( int i = 0; i < array.length; i++ )
			output[i] = array[i];
		
		return output;
	}
	
	@Override
	public Serializable getState() {
		// Returns the held state object itself. setState replaces it with the object it is given.
		if ( !this.finalized )
			throw new IllegalStateException( "Must finalizeConfiguration() before retrieving state!" );
		return (Serializable)state;
	}
	
	@Override
	public Serializable getStateCopy() {
		if ( !this.finalized )
			throw new IllegalStateException( "Must finalizeConfiguration() before retrieving state!" );
		return new EmptyState( state );
	}

	
	/*
	 * GameSystem method implementations.
	 */
	@Override
	public GameSystem getFinalizedSystem() {
		// A second call throws, because finalizeConfiguration() accepts only one call.
		return finalizeConfiguration();
	}
	
	/**
	 * Fill array 'candidates', starting at index 'offset', with all possible
	 * layouts of connected blocks represented by the Piece 'piece'.
	 * 
	 * If there are insufficient Piece objects in candidates[] to accommodate
	 * all possible candidates, sufficiently many are allocated!
	 * 
	 * @param piece
	 * @param candidates
	 * @param offset
	 * @return the index following the last candidate inserted.
	 */
	@Override
	public int placeCandidates( Piece piece, ArrayList candidates, int offset ) {
		
		if ( !this.finalized )
			throw new IllegalStateException( "Must call finalizeConfiguration() first!" );
		
		// ensure we're set up.
		this.reach = ArrayUtils.fitBooleans( reach, piece.cells );
		// covered is cleared once per call and marks blocks already assigned, so every block of
		// the piece goes to exactly one candidate. reach is cleared before each fill.
		this.covered = ArrayUtils.fitBooleans( covered, piece.cells );
		ArrayUtils.clear( this.covered );
		
		// For each location, does it include a block?
		// If so and it is not covered, then it is the root
		// of a new potential candidate.  Add to output.
		Piece candidate;
		// The bounds are half-open: with min.y 1 and max.y 4, rows is 3 and row2 runs from 1 to 3.
		// Cells outside the bounds are never read.
		int rows = piece.max.y - piece.min.y;
		int cols = piece.max.x - piece.min.x;
		int row2, col2;
		int row4, col4;
		
		for ( int layer = 0; layer < 2; layer ++ )
			for ( int row = 0; row < rows; row ++ ) {
				row2 = row + piece.min.y;
				for ( int col = 0; col < cols; col ++ ) {
					col2 = col + piece.min.x;
					// Layer 0 is scanned fully before layer 1, so candidates rooted in layer 0
					// come first.
					if ( !this.covered[layer][row2][col2] && piece.cells[layer][row2][col2] != BlockCodes.EMPTY ) {
						// A new candidate
						
						// Initialize the reach array to false.
						ArrayUtils.clear( reach );
						
						// Perform a floodfill to determine the actual region.
						this.floodFill( piece.cells, layer, row2, col2, piece.min, piece.max, reach );
						
						// Is there a Piece to store this output in?  Add one
						// if necessary.
						if ( candidates.size() <= offset ) {
							// Entries at or after 'offset' are reused and overwritten. New Pieces
							// are appended only when the list runs out.
							candidate = new Piece();
							candidates.add( candidate );
						} else candidate = (Piece)candidates.get( offset );
						
						offset ++;
						
						// Size the candidate like the piece, clear it
						// and copy the bounds.
						candidate.cells = ArrayUtils.fitBytes( candidate.cells, piece.cells );
						ArrayUtils.clearBytes( candidate.cells );
						// Each candidate keeps the piece's full array size and bounds; only the
						// blocks of its region are copied.
						candidate.min.set( piece.min );
						candidate.max.set( piece.max );
						
						for ( int layer2 = 0; layer2 < 2; layer2 ++ )
							for ( int row3 = 0; row3 < rows; row3++) {
								row4 = row3 + piece.min.y;
								for ( int col3 = 0; col3 < cols; col3++) {
									col4 = piece.min.x + col3;
									
									if ( reach[layer2][row4][col4] ) {
										candidate.cells[layer2][row4][col4] = piece.cells[layer2][row4][col4];
										covered[layer2][row4][col4] = true;
									}
								}
							}
						
					}
				}
			}
		
		return offset;
	}
	
	
	@Override
	public int collectShifts( byte [][][] cells,
								Offset p0, ArrayList candidates, ArrayList shifts, int offset ) {
		if ( !this.finalized )
			throw new IllegalStateException( "Must call finalizeConfiguration() first!" );
		
		// ensure we're set up.
		this.region = ArrayUtils.fitBooleans( region, cells );
		
		// Every block in column p0.col(), above row p0.row(), is the root
		// of a region limited to that column.  Each such region is removed
		// from the field and stored as a separate piece.
		int rows = cells[0].length;
		int cols = cells[0][0].length;
		int row2;
		
		// Bounds: the rows above p0.row(), in column p0.col() only.
		Offset lowerBound = new Offset();
		lowerBound.setRow( p0.row() + 1 ); lowerBound.setCol( p0.col() );
		Offset upperBound = new Offset();
		upperBound.setRow( rows ); upperBound.setCol( p0.col() + 1 );
		int col = p0.col();
		
		for ( int layer = 0; layer < 2; layer ++ ) {
			for ( row2 = lowerBound.row(); row2 < rows; row2 ++ ) {
				// Blocks moved into a candidate are emptied from cells. Later rows of the scan
				// skip them, so each block lands in one candidate.
				if ( cells[layer][row2][col] != BlockCodes.EMPTY ) {
					// Found a region.
					ArrayUtils.clear( region );
					floodFill( cells, layer, row2, col, lowerBound, upperBound, region );
					
					// Store it in the next candidate.
					Piece candidate;
					Offset temp;
					// candidates and shifts are parallel: a new Piece and a new Offset are added
					// together, and reused entries are read at the same index. shifts must
					// therefore be at least as long as candidates.
					if ( candidates.size() <= offset ) {
						candidate = new Piece();
						temp = new Offset();
						
						candidates.add(candidate);
						shifts.add(temp);
					} else {
						candidate = (Piece)candidates.get(offset);
						temp = (Offset)shifts.get(offset);
					}
					offset ++;
					
					// Size the candidate like the field and clear it.
					candidate.cells = ArrayUtils.fitBytes( candidate.cells, cells);
					ArrayUtils.clearBytes( candidate.cells );
					candidate.updateBounds();
					
					// Tally the shift.
					temp.y = 0; temp.x = 0;
					
					// Transfers the region from the field to the candidate.
					for ( int layer2 = 0; layer2 < 2; layer2 ++)
						for ( int row3 = 1; row3 < rows; row3++)
							for ( int col3 = 0; col3 < cols; col3++ )
								if ( region[layer2][row3][col3] ) {
									// Only rows 1 and up are copied and emptied; row 0 is never
									// transferred.
									candidate.cells[layer2][row3][col3] = cells[layer2][row3][col3];
									cells[layer2][row3][col3] = BlockCodes.EMPTY;
								}
					
					// Shift appropriately.
					candidate.offsetTo( shift );
					// temp was just set to zero, so it ends equal to 'shift' as read after
					// offsetTo.
					temp.x += shift.x;
					temp.y += shift.y;
					
				}
			}
		}

		return offset;
	}
	
	
	/**
	 * Take all sets of unlocked (i.e. no longer connected) pieces from
	 * the field 'cells' and store them in 'pieces', starting at
	 * index 'offset'.  Return the index following the last piece
	 * stored (which equals 'offset' if no pieces unlocked).
	 * 
	 * @param cells
	 * @param pieces
	 * @param shifts
	 * @param offset
	 * @return
	 */
	@Override
	public int unlockPieces( byte [][][] cells, ArrayList pieces, ArrayList shifts, int offset ) {
		if ( !this.finalized )
			throw new IllegalStateException( "Must call finalizeConfiguration() first!" );
		
		// ensure we're set up.
		this.seen = ArrayUtils.fitBooleans( seen, cells );
		this.region = ArrayUtils.fitBooleans( region, cells );
		// seen is cleared once per call and collects every block attached to the bottom row.
		// region is cleared for each removed piece.
		ArrayUtils.clear( this.seen );
		
		// Every region connected to the bottom row stays in place;
		// any other region is removed from the field as a new piece.
		
		// First, mark all regions touching the bottom row as seen.
		
		int rows = cells[0].length;
		int cols = cells[0][0].length;
		// Each non-empty bottom-row block not yet reached starts a fill into seen. A block already
		// reached from an earlier root is not filled again.
		for ( int layer = 0; layer < 2; layer++ ) {
			for ( int col = 0; col < cols; col ++ ) {
				if ( cells[layer][0][col] != BlockCodes.EMPTY && !seen[layer][0][col] )
					fillRegion( cells, layer, 0, col, seen );
			}
		}
		
		// Now, go from bottom to top, trying to fill new regions
		// not already seen.
		for ( int layer = 0; layer < 2; layer++ )
			for ( int row = 1; row < rows; row++ )
				for ( int col = 0; col < cols; col++ ) {
					// Row 0 is not scanned, because every non-empty block there was marked seen in
					// the first pass.
					byte cur = cells[layer][row][col];
					if ( cur != BlockCodes.EMPTY && !seen[layer][row][col] ) {
						// New region.
						ArrayUtils.clear( region );
						fillRegion( cells, layer, row, col, region );
						
						// The region must contain at least its starting block.
						if ( ArrayUtils.isAllFalse( region ) ) {
							// floodFill marks its starting cell first, so a non-empty start should
							// never give an all-false region.
							throw new RuntimeException( "unlocked an empty field starting with " + cur + " at (" + layer + "," + row + "," + col + ")" );
						}
						
						// Store it in the next piece.
						Piece candidate;
						Offset temp;
						// pieces and shifts grow and are reused in step at the same index, as in
						// collectShifts.
						if ( pieces.size() <= offset ) {
							candidate = new Piece();
							temp = new Offset();
							
							pieces.add(candidate);
							shifts.add(temp);
						} else {
							candidate = (Piece)pieces.get(offset);
							temp = (Offset)shifts.get(offset);
						}
						offset ++;
						
						// Size the piece like the field and clear it.
						candidate.cells = ArrayUtils.fitBytes( candidate.cells, cells);
						ArrayUtils.clearBytes( candidate.cells );
						candidate.updateBounds();
						
						// Tally the shift.
						temp.y = 0; temp.x = 0;
						
						// Transfers the region from the field to the piece.
						for ( int layer2 = 0; layer2 < 2; layer2 ++)
							for ( int row3 = 1; row3 < rows; row3++)
								for ( int col3 = 0; col3 < cols; col3++ )
									if ( region[layer2][row3][col3] ) {
										// Removing the region from cells stops the scan from
										// starting another piece at any of its blocks. Row 0 is
										// never moved.
										candidate.cells[layer2][row3][col3] = cells[layer2][row3][col3];
										cells[layer2][row3][col3] = BlockCodes.EMPTY;
									}
						
						// Shift appropriately.
						candidate.offsetTo( shift );
						temp.x += shift.x;
						temp.y += shift.y;
					}
				}
		
		return offset;
	}
	
	@Override
	public GameSystem setState( Serializable state ) {
		if ( !this.finalized )
			throw new IllegalStateException( "Must finalizeConfiguration() before setting state!" );
		// The value is cast, so anything other than an EmptyState throws ClassCastException.
		this.state = (EmptyState)state;
		return this;
	}
	
	@Override
	public boolean isDone() {
		return ruleSet.isDone();
	}
	
	/**
	 * Return true iff placing Piece 'p' in cells[][][] at p0
	 * will result in a collision.
	 * 
	 * Piece bounds are placed at p0.
	 * 
	 * @param cells
	 * @param p
	 * @param p0
	 * @return
	 */
	@Override
	public boolean collides( byte[][][] cells, Piece p, Offset p0 ) {
		if ( !this.finalized )
			throw new IllegalStateException( "Must call finalizeConfiguration() first!" );

		// Compare each piece cell with the field cell below it
		// using the rules.  In the bottom row, compare against
		// the floor instead.
		int rows = p.max.y - p.min.y;
		int cols = p.max.x - p.min.x;
		int fullRows = cells[0].length;
		int fullCols = cells[0][0].length;
		
		// Clipping keeps only piece cells that land inside the field. With p0.y -1, piece row 1
		// lands on field row 0; with 20 field rows, p0.y 18 and 3 piece rows, endRow is 2. Piece
		// cells off the field are never tested.
		int startRow = Math.max( 0, -p0.y );
		int endRow = Math.min( rows, fullRows - p0.y );
		int startCol = Math.max( 0, -p0.x );
		int endCol = Math.min( cols, fullCols - p0.x );
		
		for ( int row0 = startRow; row0 < endRow; row0 ++ ) {
			int row1 = row0 + p0.y;
			int row2 = row0 + p.min.y;
			for ( int col0 = startCol; col0 < endCol; col0++ ) {
				int col1 = col0 + p0.x;
				int col2 = col0 + p.min.x;
				
				// A cell in field row 0 is tested against the floor; any higher cell is tested
				// against the field cell directly below it.
				if ( row1 == 0 && ruleSet.collidesWithFloor( p.cells, row2, col2 ) ) return true;
				else if ( row1 > 0 && ruleSet.collidesWithCell( p.cells, row2, col2, cells, row1 - 1, col1 ) ) return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Every state and field method throws until this has run, and calling it again throws.
	 */
	public UnlockSystem finalizeConfiguration() {
		if ( finalized )
			throw new IllegalStateException( "finalizeConfiguration() should only be called once!" );
		finalized = true;
		return this;
	}

	@Override
	public void imprint( byte [][][] cells, Piece p, Offset p0 ) {
		if ( !this.finalized )
			throw new IllegalStateException( "Must call finalizeConfiguration() first!" );

		// Each block in 'p' is pasted onto the field as
		// chosen by 'ruleSet'.
		int rows = p.max.y - p.min.y;
		int cols = p.max.x - p.min.x;
		int fullRows = cells[0].length;
		int fullCols = cells[0][0].length;
		
		// This uses the same clipping as collides: piece cells that would fall outside the field
		// are skipped, not imprinted.
		int startRow = Math.max( 0, -p0.y );
		int endRow = Math.min( rows, fullRows - p0.y );
		int startCol = Math.max( 0, -p0.x );
		int endCol = Math.min( cols, fullCols - p0.x );
		
		for ( int row0 = startRow; row0 < endRow; row0 ++ ) {
			int row1 = row0 + p0.y;
			int row2 = row0 + p.min.y;
			for ( int col0 = startCol; col0 < endCol; col0++ ) {
				int col1 = col0 + p0.x;
				int col2 = col0 + p.min.x;
				
				// ruleSet decides what is written at each cell; this loop only maps piece cells
				// onto field cells.
				ruleSet.imprintCell( p.cells, row2, col2, cells, row1, col1 );
			}
		}
	}
}
