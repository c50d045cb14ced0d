package com.taldedor.quantro.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts the games played in each mode, and those that ended in the standard way, in the app's
 * private preferences (those of the context given to setContext).
 */
public class GameStatsRecorder {

	private static Context context;

	public static synchronized void setContext(Context c) {
		context = c.getApplicationContext();
	}

	private static SharedPreferences stats() {
		return context.getSharedPreferences("game_stats", Context.MODE_PRIVATE);
	}

	public static synchronized void recordGame(int mode, boolean completed) {
		SharedPreferences s = stats();
		s.edit().putInt("played_" + mode, getPlayed(mode) + 1)
				.putInt("completed_" + mode, s.getInt("completed_" + mode, 0) + (completed ? 1 : 0)).commit();
	}

	public static synchronized int getPlayed(int mode) {
		return stats().getInt("played_" + mode, 0);
	}
}
