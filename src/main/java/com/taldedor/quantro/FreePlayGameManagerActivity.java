package com.taldedor.quantro;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import com.taldedor.quantro.dialog.DialogManager;
import com.taldedor.quantro.model.GameSaver;
import com.taldedor.quantro.model.game.GameResult;
import com.taldedor.quantro.model.modes.ModeRegistry;
import com.taldedor.quantro.utils.GameUtils;
import com.taldedor.quantro.view.freeplay.FreePlayGameManagerStripView;
import com.taldedor.quantro.view.freeplay.FreePlayView;
import com.taldedor.quantro.view.freeplay.FreePlayViewListener;

import java.util.Hashtable;
import java.util.Map;

/**
 * Free play: the standard and custom single-player modes, each with its availability and its
 * saved game (FreePlayAvailabilityTask, then FreePlaySaveLoadTask). Tapping an open mode resumes
 * its saved game, or else opens a new game of it; a locked mode opens the store's page for it.
 * A long press opens a custom mode in the editor, or a new game of a standard mode even when one
 * is saved. "New custom mode" opens the editor for a new one. Dialog 0: a save can't be read.
 */
public class FreePlayGameManagerActivity extends QuantroActivity implements FreePlayViewListener {

	static final int REQUEST_CUSTOM_MODE = 1;

	/**
	 * Which modes can be played. A mode is unlocked with premium, or when its mode file enables
	 * it for everyone; a timed unlock opens a mode until its end time (milliseconds), after
	 * which it is gone. Nothing grants a timed unlock yet: the map the program hands in is empty.
	 */
	static class UnlockState {
		private final boolean premium;
		private final Map<Integer, Long> timedUnlocks;

		UnlockState(boolean premium, Map<Integer, Long> timedUnlocks) {
			this.premium = premium;
			this.timedUnlocks = timedUnlocks;
		}

		boolean isUnlocked(int mode) {
			return premium || ModeRegistry.isModeFlagY(mode);
		}

		boolean isTimedUnlocked(int mode) {
			Long end = timedUnlocks.get(mode);
			return end != null && System.currentTimeMillis() < end;
		}
	}

	DialogManager dialogManager;
	FreePlayView optionsView;
	volatile boolean running, availabilityLoaded;
	volatile int selectedMode;
	UnlockState unlockState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupQuantroActivity(0, 1);
		setTitle(R.string.free_play_title);
		dialogManager = new DialogManager(this);
		CustomGameModeActivity.registerSavedModes(this);
		unlockState = new UnlockState(((QuantroApplication) getApplication()).hasPremium, new Hashtable<Integer, Long>());

		FreePlayGameManagerStripView strip = new FreePlayGameManagerStripView(this);
		strip.setDelegate(this);
		optionsView = strip;
		Button newMode = new Button(this);
		newMode.setText(R.string.free_play_new_custom_mode);
		newMode.setOnClickListener(v -> startActivityForResult(new Intent(this, CustomGameModeActivity.class), REQUEST_CUSTOM_MODE));
		LinearLayout content = new LinearLayout(this);
		content.setOrientation(LinearLayout.VERTICAL);
		content.addView(strip, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		content.addView(newMode);
		setContentView(content);
	}

	UnlockState getUnlockState() {
		return unlockState;
	}

	@Override
	protected void onResume() {
		super.onResume();
		running = true;
		new FreePlayAvailabilityTask(this).execute();
	}

	@Override
	protected void onPause() {
		running = false;
		super.onPause();
	}

	/**
	 * Back from another screen: a game may have saved or ended, a custom mode changed.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		availabilityLoaded = false;
	}

	private boolean isOpen(int mode) {
		return unlockState.isTimedUnlocked(mode) || unlockState.isUnlocked(mode);
	}

	public void onOptionSelected(FreePlayView view, int mode) {
		selectedMode = mode;
		view.setSelectedOption(mode);
		if (!isOpen(mode))
			GameUtils.launchUpgradeForMode(this, mode);
		else if (GameSaver.hasSave(this, GameSaver.getSaveName(mode)))
			resume(mode);
		else
			new FreePlayOpenCallback(this).onResult(ModeRegistry.isKnownMode(mode), null);
	}

	public void onOptionLongPressed(FreePlayView view, int mode) {
		selectedMode = mode;
		if (ModeRegistry.isCustom(mode))
			startActivityForResult(new Intent(this, CustomGameModeActivity.class)
					.putExtra(CustomGameModeActivity.INTENT_EXTRA_MODE_GROUP, ModeRegistry.getModeGroup(mode)), REQUEST_CUSTOM_MODE);
		else if (isOpen(mode))
			new FreePlayOpenCallback(this).onResult(true, null);
	}

	/**
	 * Reads the mode's save in the background, then resumes it in the game screen; a save that
	 * can't be read shows dialog 0.
	 */
	private void resume(final int mode) {
		new Thread() {
			public void run() {
				final GameResult saved = GameSaver.loadSave(FreePlayGameManagerActivity.this, GameSaver.getSaveName(mode));
				runOnUiThread(() -> {
					if (saved == null)
						dialogManager.showDialog(0);
					else
						GameUtils.setResumedGame(saved);
					new FreePlayLoadCallback(FreePlayGameManagerActivity.this).onResult(saved != null, null);
				});
			}
		}.start();
	}

	public void onViewAttached(FreePlayView view) {
	}

	public void onOptionToggled(FreePlayView view, int optionIndex, boolean enable) {
	}

	public void onOptionChanged(FreePlayView view, int index, boolean forward) {
	}

	/**
	 * New-game settings confirmed: the game starts with them.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		GameUtils.onSettingsResult(this, requestCode, data);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id != 0)
			return null;
		return new AlertDialog.Builder(this).setTitle(R.string.free_play_title)
				.setMessage(R.string.free_play_load_failed)
				.setPositiveButton(R.string.free_play_ok, new FreePlayRetryClickListener(this))
				.setOnCancelListener(new FreePlayCancelListener(this)).create();
	}
}
