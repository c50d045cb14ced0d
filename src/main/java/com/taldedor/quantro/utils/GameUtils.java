package com.taldedor.quantro.utils;

import android.app.Activity;
import android.content.Intent;

import com.taldedor.quantro.GameActivity;
import com.taldedor.quantro.NewGameSettingsActivity;
import com.taldedor.quantro.PremiumStoreActivity;
import com.taldedor.quantro.model.game.GameInformation;
import com.taldedor.quantro.model.game.GameResult;
import com.taldedor.quantro.model.game.GameSettings;
import com.taldedor.quantro.model.modes.ModeRegistry;
import com.taldedor.scores.ScoreService;

import java.io.IOException;

/**
 * Starts games and hands their results to the score service.
 * <p>
 * A game of a mode starts with its new-game settings (launchForMode, in the caller's
 * onActivityResult onSettingsResult); launch starts the last game set up again. Results go to
 * the score service on a worker thread (submitResult), after load has told whether it takes
 * them; the pending action runs once a submission is answered, and the error callback hears
 * why one failed.
 */
public class GameUtils {

	public static final int REQUEST_NEW_GAME_SETTINGS = 7001;

	private static Runnable pendingAction;
	private static ErrorCallback errorCallback;
	private static GameSettings lastSettings;
	private static GameResult resumed;

	/**
	 * A submitted result, and the service's answer once it came.
	 */
	public static class Submission {
		private volatile String response;

		public String getResponse() {
			return response;
		}
	}

	public static synchronized void setPendingAction(Runnable action) {
		pendingAction = action;
	}

	public static synchronized void setErrorCallback(ErrorCallback callback) {
		errorCallback = callback;
	}

	/**
	 * Opens the new-game settings of 'mode'.
	 */
	public static void launchForMode(Activity activity, int mode) {
		activity.startActivityForResult(new Intent(activity, NewGameSettingsActivity.class)
				.putExtra(NewGameSettingsActivity.INTENT_EXTRA_GAME_MODE, mode), REQUEST_NEW_GAME_SETTINGS);
	}

	/**
	 * Starts the game that the settings screen's confirmed result names, and says whether it
	 * did; other results are not this class's.
	 */
	public static boolean onSettingsResult(Activity activity, int requestCode, Intent data) {
		if (requestCode != REQUEST_NEW_GAME_SETTINGS || data == null
				|| data.getIntExtra(NewGameSettingsActivity.INTENT_RESULT_EXTRA_ACTION, 0) != 1)
			return false;
		lastSettings = (GameSettings) data.getSerializableExtra(NewGameSettingsActivity.INTENT_RESULT_EXTRA_GAME_SETTINGS);
		launch(activity);
		return true;
	}

	/**
	 * Makes the next launch resume 'saved', a saved game, with its settings.
	 */
	public static void setResumedGame(GameResult saved) {
		lastSettings = saved.getGameInformation(0).gameSettings;
		resumed = saved;
	}

	/**
	 * Starts a new game with the settings last confirmed, or resumes the game set to resume.
	 */
	public static void launch(Activity activity) {
		if (lastSettings != null)
			activity.startActivity(new Intent(activity, GameActivity.class)
					.putExtra(GameActivity.INTENT_EXTRA_GAME_SETTINGS, lastSettings)
					.putExtra(GameActivity.INTENT_EXTRA_GAME_RESULT, resumed));
		resumed = null;
	}

	/**
	 * The premium store's page for the mode.
	 */
	public static void launchUpgradeForMode(Activity activity, int mode) {
		PremiumStoreActivity.start(activity, mode);
	}

	/**
	 * Tells 'callback' on a worker thread whether the score service takes results (a Boolean).
	 */
	public static void load(final ResultCallback callback) {
		new Thread() {
			public void run() {
				callback.onResult(ScoreService.isOpen(), null);
			}
		}.start();
	}

	/**
	 * Sends the local player's score to the service's board for its mode, on a worker thread
	 * ('wait': returns only once it is answered). Then the pending action runs, or the error
	 * callback hears the reason.
	 */
	public static Submission submitResult(GameResult result, boolean wait) {
		final Submission submission = new Submission();
		final GameInformation info = result.getGameInformation(0);
		final Runnable action;
		final ErrorCallback errors;
		synchronized (GameUtils.class) {
			action = pendingAction;
			errors = errorCallback;
			pendingAction = null;
		}
		Thread t = new Thread() {
			public void run() {
				try {
					submission.response = ScoreService.submit(ModeRegistry.getModeKey(info.mode), info.score);
					if (action != null)
						action.run();
				} catch (IOException e) {
					if (errors != null)
						errors.onError(ScoreService.isOpen() ? 3 : 1, e);
				} catch (RuntimeException e) {
					if (errors != null)
						errors.onError(5, e);
				}
			}
		};
		t.start();
		if (wait)
			try {
				t.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		return submission;
	}
}
