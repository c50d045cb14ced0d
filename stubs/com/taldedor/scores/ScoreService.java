package com.taldedor.scores;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the outside score service that game results are submitted to (behind
 * utils.GameUtils.submitResult). It keeps what it is sent in memory and answers from it: the
 * rank of a score among those sent for the same board. Closed, it refuses every submission.
 */
public class ScoreService {

	/** One submission as received. */
	public static class Entry {
		public final String board;
		public final long score;

		Entry(String board, long score) {
			this.board = board;
			this.score = score;
		}
	}

	private static final List<Entry> received = new ArrayList<Entry>();
	private static boolean open = true;

	public static synchronized boolean isOpen() {
		return open;
	}

	public static synchronized void setOpen(boolean isOpen) {
		open = isOpen;
	}

	public static synchronized List<Entry> received() {
		return new ArrayList<Entry>(received);
	}

	/**
	 * Records the score for the board and answers with its rank there.
	 */
	public static synchronized String submit(String board, long score) throws IOException {
		if (!open)
			throw new IOException("score service closed");
		received.add(new Entry(board, score));
		int rank = 1, of = 0;
		for (Entry e : received)
			if (e.board.equals(board)) {
				of++;
				if (e.score > score)
					rank++;
			}
		return "Rank " + rank + " of " + of;
	}
}
