package com.taldedor.quantro.model.systems.valley;

import com.taldedor.quantro.model.state.GameSystem;

import java.util.ArrayList;

/**
 * ValleySystem
 * 
 * Base class for systems that search two rows of column heights for
 * valley, junction, peak and corner sites.
 */
public abstract class ValleySystem implements GameSystem
{
	
	public static enum Type
	{
		VALLEY,
		JUNCTION,
		PEAK,
		CORNER
	}
	
	// Our lookup table and prime numbers
	protected static final int[] primes = new int[]
			{
				31, 37, 41, 43, 47, 53, 59, 61, 67, 71 
			};
	/**
	 * hash() always reads an index into this table, so for non-negative inputs its result is
	 * always one of these entries; the table has 168 entries, indexed 0 to 167.
	 */
	protected static final int[] lookupTable = new int[]
			{
				154,1,28,141,117,96,41,0,
				135,114,37,7,140,84,155,66,
				90,128,24,124,53,33,123,81,
				51,12,156,127,35,36,32,132,
				61,55,14,2,166,78,68,59,
				164,69,19,106,39,101,4,162,
				112,92,149,161,8,131,44,150,
				95,42,100,46,11,82,159,43,
				151,98,115,107,167,110,72,54,
				147,30,97,129,165,91,56,40,
				93,118,153,57,136,18,148,160,
				137,47,145,65,6,144,134,26,
				103,163,25,70,109,58,146,52,
				142,13,10,126,34,60,139,16,
				5,23,62,89,105,29,71,125,
				152,3,86,102,75,104,87,88,
				143,83,85,99,113,73,22,116,
				120,15,119,45,130,63,74,133,
				38,111,79,21,31,27,49,64,
				121,17,50,9,122,67,157,80,
				48,77,20,94,138,108,158,76,
			};
	
	/**
	 * Hash the given values into an entry of the lookup table.
	 */
	protected static final int hash(int ... A) {
		// A null B hashes only A, with A's first value weighted by the first prime.
		return ValleySystem.hash(null, A);
	}
	
	/**
	 * Hash the contents of B (if not null), followed by the values in A,
	 * into an entry of the lookup table.
	 */
	protected static final int hash(int[][] B, int ... A) {
		
		int hash = 0;
		int primeCount = 0;
		
		if (B != null) {
			for (int i = 0; i < B.length; i++) {
				for (int j = 0; j < B[i].length; j++) {
					
					// primeCount carries over from B into A, so a value's weight depends on its
					// position in the whole sequence, and weights repeat every 10 values.
					int p = primes[primeCount % primes.length];
					
					// Keep the running hash within the table's range.
					hash = hash % lookupTable.length;
					// Worked example with no B: hash(2, 3) gives 2*31 = 62, then (62 + 3*37) % 168
					// = 173 % 168 = 5, and lookupTable[5] is returned.
					hash += (B[i][j]*p) % lookupTable.length;
					hash = hash % lookupTable.length;
					
					primeCount++;
				}
			}
		}
		
		for (int i = 0; i < A.length; i++) {
			
			int p = primes[primeCount % primes.length];
			
			// Keep the running hash within the table's range.
			hash = hash % lookupTable.length;
			hash += (A[i]*p) % lookupTable.length;
			hash = hash % lookupTable.length;
			
			primeCount++;
		}
		
		return lookupTable[hash];
	}
	
	
	/**
	 * Return whether (row, col) is a valley site.
	 * 
	 * Its neighbors to the left and right in the same row must be at least
	 * as high as it; a board edge counts as such a neighbor.  If considerOther
	 * is true, it must also be at least as high as the other row in the same
	 * column.
	 */
	private boolean isValley(boolean considerOther, int[][] heights, int row, int col) {
		boolean valley = false;
		
		// heights is treated as exactly two rows; this picks the row that is not 'row'.
		int top = (row + 1) % 2;
		int width = heights[0].length;
		int bottom = heights[row][col];
		
		valley = (!considerOther || bottom >= heights[top][col]);
		valley = valley && (col == 0 || heights[row][col-1] >= heights[row][col]);
		valley = valley && (col == width-1 || heights[row][col] <= heights[row][col+1]);
		
		return valley;
	}
	
	/**
	 * Return whether (row, col) is a junction site.
	 * 
	 * If considerOther is true, this row must be at least as high as the other
	 * row in this column, and ties are only accepted for row 0.  Then, looking
	 * at the left, center and right positions, at least one position must be
	 * "raised" in each row, and the two rows must differ in both directions:
	 * some position raised in this row but not the other, and some position
	 * raised in the other row but not this one.
	 */
	private boolean isJunction(boolean considerOther, int[][] heights, int row, int col) {
		boolean junction = false;
		
		int top = (row + 1) % 2;
		int width = heights[row].length;
		
		int worstNeighborThanCol = Math.max(heights[row][col], heights[top][col]);
		
		// The second clause rejects a level column for row 1 only, so a column where both rows tie
		// yields at most one junction site, the one in row 0.
		if ((!considerOther || heights[row][col] >= heights[top][col])
				&& (!considerOther || heights[row][col] != heights[top][col] || row != 1)) {
			// Left, center and right positions in this row (b1-b3) and in
			// the other row (b4-b6).
			boolean b1 = col > 0 && heights[row][col-1] > worstNeighborThanCol;
			// An empty column (both heights 0) never counts as raised in the center position.
			boolean b2 = worstNeighborThanCol > 0 && heights[row][col] >= heights[top][col];
			boolean b3 = col < width-1 && heights[row][col+1] > worstNeighborThanCol;
			boolean b4 = col > 0 && heights[top][col-1] > worstNeighborThanCol;
			boolean b5 = heights[top][col] > 0 && heights[top][col] >= worstNeighborThanCol;
			boolean b6 = col < width-1 && heights[top][col+1] > worstNeighborThanCol;
			
			// Each row has something raised...
			junction = (b1 || b2 || b3) && (b4 || b5 || b6);
			
			// ...and the rows differ in both directions.
			junction = junction && ((b1 && !b4) || (b2 && !b5) || (b3 && !b6));
			junction = junction && ((!b1 && b4) || (!b2 && b5) || (!b3 && b6));
		}

		return junction;
	}
	
	/**
	 * Return whether column (row, col) contains a peak of one unit, considering
	 * only rows 'top' and 'bottom' in heights.
	 * 
	 * This is defined as being higher than left and right neighbors, as well as
	 * (if considerOther == true), the left and right neighbors in the other row.
	 */
	private boolean isPeak(boolean considerOther, int[][] heights, int row, int col) {
		boolean peak = false;
		
		// Every peak needs to be higher than neighbors.
		int top = (row + 1) % 2, width = heights[row].length;
		
		// myHeight is the taller of the two rows, so the comparison on the next line holds exactly
		// when this row is strictly higher than the other.
		int myHeight = Math.max(heights[row][col], heights[top][col]);
		
		peak = (!considerOther || myHeight > heights[top][col]);
		peak = peak && (col <= 0 || heights[row][col-1] <= myHeight);
		peak = peak && (col >= width-1 || heights[row][col+1] <= myHeight);
		peak = peak && (!considerOther || col <= 0 || heights[top][col-1] <= myHeight);
		peak = peak && (!considerOther || col >= width-1 || heights[top][col+1] <= myHeight);
		
		return peak;
	}
	
	/**
	 * Return whether (row, col) is a corner site.
	 * 
	 * A corner is not in the left- or right-most column, and has higher
	 * neighbors on exactly one side (left or right).  If considerOther is
	 * true, the other row's neighbors count as well, and this row must be
	 * strictly higher than the other row in this column.
	 */
	private boolean isCorner(boolean considerOther, int[][] heights, int row, int col) {
		boolean corner = false;
		
		// A corner must have neighbors on exactly one side that are higher.
		
		int top = (row + 1) % 2, width = heights[row].length;
		int myHeight = Math.max(heights[row][col], heights[top][col]);
		
		corner = !considerOther || myHeight > heights[top][col];
		
		boolean b1 = col == 0;
		boolean b2 = col == width-1;
		boolean b3 = col > 0 && heights[row][col-1] > myHeight;
		boolean b4 = col > 0 && considerOther && heights[top][col-1] > myHeight;
		boolean b5 = col < width-1 && heights[row][col+1] > myHeight;
		boolean b6 = col < width-1 && considerOther && heights[top][col+1] > myHeight;
		
		// A corner needs a higher neighbor on exactly one side; higher on both sides or neither
		// side fails.
		corner = corner && ((b3 || b4) != (b5 || b6));
		corner = corner && (!b1 && !b2);
		
		return corner;
	}
	
	// Implemented by each concrete valley system.
	public abstract int generate(int seed, int width, int height, byte[][][] heights,
			ArrayList<Integer> candidates, ArrayList<Integer> members,
			int max, Type ... prefer);
	
	public abstract ValleySystem newInstance(int n);
	
	
	/**
	 * Scratch arrays reused between calls; this is why findBestCandidate is synchronized.
	 */
	private int[][] candidateScores = null;
	private boolean[][] candidateMask = null;
	/**
	 * Finds the sites of the given type, scores them, and returns the index
	 * (row * width + col) of one of the best-scoring sites.  Which of the tied
	 * sites is chosen is determined by 'seed' combined with the heights.
	 * 
	 * If mask is not null, sites where mask[r][c] is false are never considered.
	 * 
	 * Returns -1 if there are no candidate sites.
	 */
	protected synchronized int findBestCandidate(Type type, boolean considerOther, int[][] heights, boolean[][] mask, int seed) {
		
		// Reallocate only when the board's dimensions change, otherwise reuse the arrays.
		if (candidateScores == null || candidateScores.length != heights.length || candidateScores[0].length != heights[0].length) {
			candidateScores = new int[heights.length][heights[0].length];
			candidateMask = new boolean[heights.length][heights[0].length];
		}

		// Populate candidateMask.  Ask each site whether it is a candidate
		// site for this type.
		int rows = heights.length, cols = heights[0].length;
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < cols; c++) {
				if (mask != null && !mask[r][c]) {
					candidateMask[r][c] = false;
				} else {
					switch (type) {
					
					case VALLEY: candidateMask[r][c] = isValley(considerOther, heights, r, c); break;
					case JUNCTION: candidateMask[r][c] = isJunction(considerOther, heights, r, c); break;
					case PEAK: candidateMask[r][c] = isPeak(considerOther, heights, r, c); break;
					case CORNER: candidateMask[r][c] = isCorner(considerOther, heights, r, c); break;
						
					}
				}
			}
		}
		
		// For valleys, a site level with a non-candidate neighbor is
		// disqualified as well, in both directions along the row.
		if (type == Type.VALLEY) {
			// The rightward pass reads cells it has already cleared, so disqualification spreads
			// along a whole level run; the leftward pass then spreads it the other way.
			for (int r = 0; r < rows; r++) {
				for (int c = 1; c < cols; c++)
					if (!candidateMask[r][c-1] && heights[r][c] == heights[r][c-1])
						candidateMask[r][c] = false;
				for (int c = cols-2; c >= 0; c--)
					if (!candidateMask[r][c+1] && heights[r][c] == heights[r][c+1])
						candidateMask[r][c] = false;
			}
		
			// A row is cancelled entirely as long as no non-candidate site
			// has been seen in it or in any earlier row.
			boolean allInvalid = false;
			// allInvalid latches once any non-candidate is seen, so only the leading rows made
			// entirely of candidates are cleared, e.g. a row 0 where every site qualifies.
			for (int r = 0; r < rows; r++) {
				for (int c = 0; c < cols; c++)
					allInvalid = allInvalid || !candidateMask[r][c];
				if (!allInvalid)
					for (int c = 0; c < cols; c++)
						candidateMask[r][c] = false;
			}
		}
			
		// Look at the candidates.  If there are none, we return -1.
		boolean anyCandidates = false;
		for (int r = 0; r < rows; r++)
			for (int c = 0; c < cols; c++)
				if (candidateMask[r][c])
					anyCandidates = true;
		
		// Returning here also prevents a later modulo by a bestScoreCount of zero.
		if (!anyCandidates)
			return -1;
		
		// Score candidates.  The score depends on the type.  Valleys are
		// scored as runs - all members of the run receive the score.
		int bestScore = Integer.MIN_VALUE, bestScoreCount = 0;
		
		boolean aggregate;
		switch (type) {
		
		// Only valleys are scored as whole runs; every other type is scored site by site.
		case VALLEY: aggregate = true; break;
		case JUNCTION: aggregate = false; break;
		case PEAK: aggregate = false; break;
		case CORNER: aggregate = false; break;
		default: aggregate = false; break;
			
		}
		
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < cols; c++) {
				// Non-candidate scores left over from earlier calls are never read, because every
				// later read also checks candidateMask.
				if (candidateMask[r][c] && (!aggregate || c == 0 || !candidateMask[r][c-1])) {
					// We are either not aggregating, OR we are at the start of a run.
					// Figure out how long we aggregate for.
					int count;
					if (aggregate) {
						count = 1;
						for (int c2 = c; c2 < cols; c2++) {
							// The run ends at the last column or just before the first
							// non-candidate.
							if (c2 == cols-1 || !candidateMask[r][c2+1]) {	// end of run
								count = c2 - c + 1;
								break;
							}
						}
					} else
						count = 1;
					
					// Score based on the type.
					int score = -1;
					switch (type) {
					
					case VALLEY: score = scoreRun(considerOther, heights, candidateMask, r, c, count); break;
					case JUNCTION: score = scoreCell(considerOther, heights, candidateMask, r, c); break;
					case PEAK: score = scoreSlope(considerOther, heights, candidateMask, r, c); break;
					case CORNER: score = scoreNeighbors(considerOther, heights, candidateMask, r, c); break;
					
					}
					
					// Record scores
					for (int c2 = 0; c2 < count; c2++)
						candidateScores[r][c+c2] = score;
					
					// Check the best score.
					if (score > bestScore) {
						// bestScoreCount counts sites, not runs, so a tied run of three is three
						// times as likely to be chosen as a single site.
						bestScore = score;
						bestScoreCount = count;
					} else if (score == bestScore) {
						bestScoreCount += count;
					}
				}
			}
		}
		
		// We now have the best score, and the number of sites that achieved
		// that score.  Ask seed for a candidate, and then proceed to find it!
		for (int r = 0; r < rows; r++)
			for (int c = 0; c < cols; c++)
				seed += heights[r][c]*ValleySystem.primes[(r*cols+c)%ValleySystem.primes.length];
		
		int bestScoreSite = ValleySystem.lookupTable[seed % ValleySystem.lookupTable.length];
		// This keeps the pick in 0..bestScoreCount-1, so the scan below always reaches it. For
		// example, with 3 tied sites and a table value of 100, 100 % 3 = 1 picks the second tied
		// site in row-major order.
		bestScoreSite = bestScoreSite % bestScoreCount;
		
		// Scan the array again.  Find the best-score'th best.
		int scored = 0;
		// The result is r*cols + c; with 10 columns, (1, 3) returns 13.
		for (int r = 0; r < rows; r++)
			for (int c = 0; c < cols; c++)
				if (candidateMask[r][c] && candidateScores[r][c] == bestScore && scored == bestScoreSite)
					return r*cols + c;
				else if (candidateMask[r][c] && candidateScores[r][c] == bestScore)
					scored++;
		
		// SHOULDN'T happen; we've run out of array!
		throw new RuntimeException("Reached the end of ValleySystem.findBestCandidate without selecting a candidate.");
	}
	
	/**
	 * Score the cell.
	 * 
	 * 	Count the positions (left, center, right) at which the two rows
	 * 	differ, with a penalty when a row is raised on both sides.
	 * 
	 * 	If considerOther, ties are broken by the height difference between
	 * 	the two rows in this column.
	 */
	protected int scoreCell(boolean considerOther, int[][] heights, boolean[][] mask, int row, int col) {
		int score = Integer.MIN_VALUE;
		
		if (mask[row][col]) {
			int top = (row + 1) % 2;
			int width = heights[row].length;
			
			// slopes runs from 1 to 4. After doubling, the penalty below can lower it to 7, 5 or
			// 3.
			int slopes = 1; 
			int worstNeighborThanCol = Math.max(heights[row][col], heights[top][col]);
			
			// Left, center and right positions in this row (b1-b3) and in
			// the other row (b4-b6).
			boolean b1 = col > 0 && heights[row][col-1] > worstNeighborThanCol;
			boolean b2 = heights[row][col] > 0 && worstNeighborThanCol >= heights[top][col];
			boolean b3 = col < width-1 && heights[row][col+1] > worstNeighborThanCol;
			boolean b4 = col > 0 && heights[top][col-1] > worstNeighborThanCol;
			boolean b5 = heights[top][col] > 0 && heights[top][col] >= worstNeighborThanCol;
			boolean b6 = col < width-1 && heights[top][col+1] > worstNeighborThanCol;
			
			// If there are any differences between the two, add a slope.
			if (b1 != b4)
				slopes++;
			if (b2 != b5)
				slopes++;
			if (b3 != b6)
				slopes++;
			
			// Multiply that slope by 2 to leave room for ties.
			slopes = slopes*2;
			
			// A row raised on both sides counts slightly less.
			if ((b1 && b3) || (b4 && b6)) {
				slopes--;
			}
			
			// For example, two differing positions with no penalty give (1+2)*2*1000 = 6000, plus
			// the height difference when considerOther is set. The difference only breaks ties
			// while it stays below 1000.
			score = slopes*1000;	// Leave room for smaller adjustments.
			if (considerOther)
				score += Math.abs(heights[row][col] - heights[top][col]);
		}
		
		return score;
	}
	
	/**
	 * Score the run of 'width' cells starting at (row, col).
	 * 
	 * Combines how far the surrounding floors rise above the run
	 * with the width of the run.
	 */
	protected int scoreRun(boolean considerOther, int[][] heights, boolean[][] mask, int row, int col, int width) {
		int score = Integer.MIN_VALUE;
		
		if (mask[row][col]) {
			int top = (row + 1) % 2, width2 = heights[0].length;
			int depth = heights[row][col];
			
			// Walk leftward and rightward while the heights keep rising
			// (or staying level) away from the run.
			int left;
			for (left = col - 1; left >= 0; left--) {
				if (heights[row][left] < heights[row][left+1])
					break;
				if (considerOther && heights[top][left] < heights[row][left+1])
					break;
			}
			
			int right;
			for (right = col+1; right < heights[0].length; right++) {
				if (heights[row][right] < heights[row][right-1])
					break;
				if (considerOther && heights[top][right] < heights[row][right-1])
					break;
			}

			// A rise that never stops on either side scores 0.
			if (left < 0 && right >= heights[0].length) {
				// The rise reaches both edges of the board.
				score = 0;
			} else {
				// Floors where the rise ends on each side.
				int leftFloor = -1;
				if (left >= 0) {
					leftFloor = heights[row][left];
					if (considerOther)
						leftFloor = Math.max(leftFloor, heights[top][left]);
				}

				int rightFloor = -1;
				if (right < width2) {
					rightFloor = heights[row][right];
					if (considerOther)
						rightFloor = Math.max(rightFloor, heights[top][right]);
				}
				
				// The advantage is the rise of the higher of those floors above
				// our depth, minus the space between them.
				int leftAdvantage = (left >= 0 ? leftFloor - depth : rightFloor - depth);
				int rightAdvantage = (right < width2 ? rightFloor - depth : leftFloor - depth);

				// Number of cells strictly between the two stopping points; e.g. left = 2 and
				// right = 6 gives a space of 3.
				int space = right - left - 1;
				
				int advantage = Math.max(leftAdvantage, rightAdvantage) - space;
				
				// The floors directly beside the cell.
				int nearFloor = -1;
				if (col > 0) {
					nearFloor = heights[row][col-1];
					if (considerOther)
						nearFloor = Math.max(nearFloor, heights[top][col-1]);
				}

				int farFloor = -1;
				if (col < width2-1) {
					farFloor = heights[row][col+1];
					if (considerOther)
						farFloor = Math.max(farFloor, heights[top][col+1]);
				}
				
				// The larger rise of the direct neighbors above this cell.
				int column = Math.max((col > 0 ? nearFloor : farFloor) - heights[row][col],
						(col >= width2-1 ? nearFloor : farFloor) - heights[row][col]);
				
				// Less the width of the run.
				column -= width;
				
				// Take the better of column and advantage, doubled,
				// less the width of the run.
				score = column;
				// For example, a neighbor rise of 5 and a run width of 2 give column = 3; with an
				// advantage of 1, the score is 3*2 - 2 = 4.
				score = column >= advantage ? score : advantage;
				score *= 2;
				score -= width;
			}
		}
		
		return score;
	}
	
	
	/**
	 * Score the cell for the slope.
	 * 
	 * We assume we're looking at a peak, and sum the drops from its
	 * height to each neighbor.
	 */
	protected int scoreSlope(boolean considerOther, int[][] heights, boolean[][] mask, int row, int col) {	
		int score = Integer.MIN_VALUE;
		
		if (mask[row][col]) {
			int top = (row + 1) % 2, width = heights[row].length;
			
			int pHeight = Math.max(heights[row][col], heights[top][col]);
			
			// Each term is the drop from the peak to one neighbor, and it is 0 where the neighbor
			// is off the board or belongs to the other row without considerOther. For example, a
			// peak of 5 with same-row neighbors 3 and 4 scores 2 + 1 = 3.
			int v1 = considerOther ? pHeight - heights[top][col] : 0;
			int v2 = col > 0 ? pHeight - heights[row][col-1] : 0;
			int v3 = col < width-1 ? pHeight - heights[row][col+1] : 0;
			int v4 = col > 0 && considerOther ? pHeight - heights[top][col-1] : 0;
			int v5 = col < width-1 && considerOther ? pHeight - heights[top][col+1] : 0;
				
			score = v1 + v2 + v3 + v4 + v5;
		}
		
		return score;
	}
	
	/**
	 * Score the cell for the neighbors.
	 * 
	 * Counts the neighbors that are higher than the cell.
	 */
	protected int scoreNeighbors(boolean considerOther, int[][] heights, boolean[][] mask, int row, int col) {
	
		int score = Integer.MIN_VALUE;
		
		if (mask[row][col]) {
			int top = (row + 1) % 2, width = heights[row].length;
			
			int pHeight = Math.max(heights[row][col], heights[top][col]);
			
			// The base is 2 when the other row is at least as high in this column, otherwise 1.
			score = (considerOther && pHeight == heights[top][col] ? 2 : 1);
			if (col > 0) {
				score += (heights[row][col-1] > pHeight ? 1 : 0);
				score += (considerOther && heights[top][col-1] > pHeight ? 1 : 0);
			}
			
			if (col < width-1) {
				score += (heights[row][col+1] > pHeight ? 1 : 0);
				score += (!considerOther || heights[top][col+1] <= pHeight ? 0 : 1);
			}
		}
		
		return score;
	}
	
}
