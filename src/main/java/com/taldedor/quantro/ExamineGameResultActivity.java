package com.taldedor.quantro;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldedor.quantro.model.game.GameInformation;
import com.taldedor.quantro.model.game.GameResult;
import com.taldedor.quantro.model.modes.ModeRegistry;
import com.taldedor.quantro.utils.GameUtils;

/**
 * The result screen: the results of a game (INTENT_EXTRA_GAME_RESULT_ARRAY), submitted to the
 * score service, and a panel of choices (close, retry, quit) whose answer goes back in
 * INTENT_RESULT_EXTRA with the caller's INTENT_EXTRA_ECHO. A tap on the submission's status
 * acts on it (ExamineTouchListener): retry, a new game of the mode, or the upgrade.
 */
public class ExamineGameResultActivity extends QuantroActivity {

	public static final String INTENT_EXTRA_ECHO = "com.taldedor.quantro.ExamineGameResultActivity.INTENT_EXTRA_ECHO";
	public static final String INTENT_EXTRA_FULLSCREEN = "com.taldedor.quantro.ExamineGameResultActivity.INTENT_EXTRA_FULLSCREEN";
	public static final String INTENT_EXTRA_STYLE = "com.taldedor.quantro.ExamineGameResultActivity.INTENT_EXTRA_STYLE";
	public static final String INTENT_EXTRA_GAME_RESULT_ARRAY = "com.taldedor.quantro.ExamineGameResultActivity.INTENT_EXTRA_GAME_RESULT_ARRAY";
	public static final String INTENT_EXTRA_GAME_SETTINGS = "com.taldedor.quantro.ExamineGameResultActivity.INTENT_EXTRA_GAME_SETTINGS";
	public static final String INTENT_RESULT_EXTRA = "com.taldedor.quantro.ExamineGameResultActivity.INTENT_RESULT_EXTRA";
	public static final String INTENT_RESULT_GAME_RESULT_REPLAY_ARRAY_INDEX = "com.taldedor.quantro.ExamineGameResultActivity.INTENT_RESULT_GAME_RESULT_REPLAY_ARRAY_INDEX";

	/** Status texts by state: 0 loading, 1 unavailable, 2 not sent, 3 sent, 4-5 refused, 6 upgrade, 7 failed. */
	private static final int[] STATE_TEXTS = { R.string.examine_state_0, R.string.examine_state_1, R.string.examine_state_2,
			R.string.examine_state_3, R.string.examine_state_4, R.string.examine_state_5, R.string.examine_state_6,
			R.string.examine_state_7 };

	/**
	 * The choices, in a dialog over the results.
	 */
	class Panel {
		final AlertDialog dialog;

		Panel() {
			dialog = new AlertDialog.Builder(ExamineGameResultActivity.this).setTitle(R.string.examine_title)
					.setPositiveButton(R.string.examine_retry, new ExamineRetryListener(ExamineGameResultActivity.this))
					.setNegativeButton(R.string.examine_quit, new ExamineQuitListener(ExamineGameResultActivity.this))
					.setNeutralButton(R.string.examine_close, new ExamineCloseListener(ExamineGameResultActivity.this))
					.setCancelable(false).create();
		}

		void hide() {
			dialog.hide();
			panelShown = false;
		}

		void close() {
			dialog.dismiss();
			panelShown = false;
		}
	}

	GameResult[] gameResults;
	Panel panel;
	boolean panelShown, resultChosen, touchEnabled;
	volatile int state;
	GameUtils.Submission submission;
	View pairedView, secondPairedView;
	TextView status;
	final Runnable refreshRunnable = () -> refresh();
	final Runnable pendingAction = () -> runOnUiThread(refreshRunnable);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupQuantroActivity(1, 1);
		if (getIntent().getBooleanExtra(INTENT_EXTRA_FULLSCREEN, false))
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Object[] results = (Object[]) getIntent().getSerializableExtra(INTENT_EXTRA_GAME_RESULT_ARRAY);
		gameResults = new GameResult[results.length];
		System.arraycopy(results, 0, gameResults, 0, results.length);

		LinearLayout content = new LinearLayout(this);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setPadding(32, 32, 32, 32);
		for (GameResult result : gameResults) {
			GameInformation info = result.getGameInformation(0);
			TextView text = new TextView(this);
			text.setText(getString(R.string.examine_result, ModeRegistry.getModeName(info.mode), info.level, info.clears, info.score));
			content.addView(text);
		}
		status = new TextView(this);
		status.setPadding(0, 32, 0, 32);
		status.setOnTouchListener(new ExamineTouchListener(this));
		content.addView(status);
		setContentView(content);

		GameUtils.setErrorCallback(new ExamineErrorCallback(this));
		retry();
		panel = new Panel();
		panel.dialog.show();
		panelShown = true;
	}

	/**
	 * A new game of the mode was set up (a tap in states 4 and 5): it starts, and the game
	 * screen under this one is left.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (GameUtils.onSettingsResult(this, requestCode, data))
			new ExamineQuitListener(this).onClick(panel.dialog, 0);
	}

	/**
	 * Asks the score service again; once it answers, the result is submitted.
	 */
	void retry() {
		state = 0;
		refresh();
		GameUtils.load(new ExamineLoadCallback(this));
	}

	private void refresh() {
		String response = submission == null ? null : submission.getResponse();
		status.setText(state == 3 && response != null ? response
				: getString(STATE_TEXTS[state], response == null ? "" : response));
		touchEnabled = state != 0 && state != 3;
	}
}
