/*
 * In onCreate, builds every settings control from the mode's limits and then shows dialog 0. That
 * dialog's form always holds the level picker, and adds each other row only when the mode's
 * support value for it is nonzero. The rate is chosen in a separate SelectionDialog opened from a
 * button, and the button copies the chosen label when that dialog closes.
 */
package com.taldedor.quantro;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.taldedor.quantro.dialog.DialogManager;
import com.taldedor.quantro.model.modes.ModeRegistry;
import com.taldedor.quantro.view.dialog.SelectionDialog;

/**
 * Asks for the settings of a new game of one mode (the intent's INTENT_EXTRA_GAME_MODE): the
 * first level, and the rate, amount, amount rate and toggle where the mode supports them. It
 * returns RESULT_OK with INTENT_RESULT_EXTRA_ACTION 1 and the sealed settings on confirm, 0 on
 * cancel, echoing the caller's INTENT_EXTRA_ECHO.
 */
public class NewGameSettingsActivity extends QuantroActivity {

	public static final String INTENT_EXTRA_GAME_MODE = "com.taldedor.quantro.NewGameSettingsActivity.INTENT_EXTRA_GAME_MODE";
	public static final String INTENT_EXTRA_ECHO = "com.taldedor.quantro.NewGameSettingsActivity.INTENT_EXTRA_ECHO";
	public static final String INTENT_RESULT_EXTRA_ACTION = "com.taldedor.quantro.NewGameSettingsActivity.INTENT_RESULT_EXTRA_ACTION";
	public static final String INTENT_RESULT_EXTRA_GAME_SETTINGS = "com.taldedor.quantro.NewGameSettingsActivity.INTENT_RESULT_EXTRA_GAME_SETTINGS";

	/**
	 * Rates offered, in percent of the mode's own rows per level; index 5 is the mode's own.
	 */
	private static final int[] RATE_PERCENT = { 50, 60, 70, 80, 90, 100, 120, 150, 200, 300 };

	/**
	 * Feedback when the screen closes.
	 */
	class CloseFeedback {
		void onClose() {
			getWindow().getDecorView().performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		}
	}

	DialogManager dialogManager;
	CloseFeedback closeFeedback = new CloseFeedback();
	int gameMode;
	NumberPicker levelPicker;
	SelectionDialog ratePicker;
	NumberPicker amountPicker;
	NumberPicker amountRatePicker;
	CheckBox toggleCheckBox;
	Button rateButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupQuantroActivity(2, 1);
		dialogManager = new DialogManager(this);
		// Without the extra, MODE_SINGLE_QUANTRO_A is used.
		gameMode = getIntent().getIntExtra(INTENT_EXTRA_GAME_MODE, ModeRegistry.MODE_SINGLE_QUANTRO_A);

		// Levels run from 1 to the mode's limit P, or only to 1 when that limit is zero or less.
		levelPicker = picker(1, Math.max(1, ModeRegistry.getModeLimitP(gameMode)), 1);
		int rate = ModeRegistry.getModeLimitQ(gameMode);
		String[] labels = new String[RATE_PERCENT.length];
		int[] values = new int[RATE_PERCENT.length];
		for (int i = 0; i < values.length; i++) {
			// Integer percent of the mode's rate, floored at 1. A rate of 10 gives 5, 6, 7, 8, 9,
			// 10, 12, 15, 20, 30; a rate of 1 gives 1 up to 150%, then 2 and 3.
			values[i] = Math.max(1, rate * RATE_PERCENT[i] / 100);
			// Only index 5, the 100% entry, uses the default label.
			labels[i] = getString(i == 5 ? R.string.new_game_rate_default : R.string.new_game_rate, values[i]);
		}
		// 5 is the index of the 100% entry in labels and values.
		ratePicker = new SelectionDialog(this, getString(R.string.new_game_rate_title), labels, values, 5,
				new NewGameSettingsChoiceClickListener(this));
		int amount = ModeRegistry.getDefaultAmount(gameMode);
		// Both amount pickers run from 0 up to 20 or the default, whichever is larger, and start
		// at the default, or at 0 when the default is negative; a default of 30 gives 0 to 30,
		// starting at 30.
		amountPicker = picker(0, Math.max(amount, 20), Math.max(amount, 0));
		amountRatePicker = picker(0, Math.max(amount, 20), Math.max(amount, 0));
		toggleCheckBox = new CheckBox(this);
		toggleCheckBox.setText(R.string.new_game_toggle);
		// onCreateDialog builds dialog 0 from the controls made above, so they must exist before
		// this call.
		dialogManager.showDialog(0);
	}

	private NumberPicker picker(int min, int max, int value) {
		NumberPicker p = new NumberPicker(this);
		p.setMinValue(min);
		p.setMaxValue(max);
		p.setValue(value);
		return p;
	}

	/**
	 * A rate was picked (the choice dialog then closes, and the rate button shows it).
	 */
	void onChoiceClicked() {
		// rateButton is set only when the mode supports a rate, and in this class ratePicker is
		// opened only from that button.
		rateButton.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
	}

	private void add(LinearLayout form, int label, View view) {
		// A label of 0 adds the view with no caption.
		if (label != 0) {
			TextView t = new TextView(this);
			t.setText(label);
			form.addView(t);
		}
		form.addView(view);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		LinearLayout form = new LinearLayout(this);
		form.setOrientation(LinearLayout.VERTICAL);
		// setPadding takes pixels.
		form.setPadding(24, 8, 24, 8);
		add(form, R.string.new_game_level, levelPicker);
		if (ModeRegistry.getRateSupport(gameMode) != 0) {
			rateButton = new Button(this);
			rateButton.setText(ratePicker.getLabel());
			// The button opens the choice; on dismiss it copies the picker's label, so it shows
			// the current pick.
			rateButton.setOnClickListener(v -> ratePicker.show());
			ratePicker.setOnDismissListener(d -> rateButton.setText(ratePicker.getLabel()));
			add(form, R.string.new_game_rate_title, rateButton);
		}
		if (ModeRegistry.getAmountSupport(gameMode) != 0)
			add(form, R.string.new_game_amount, amountPicker);
		if (ModeRegistry.getAmountRateSupport(gameMode) != 0)
			add(form, R.string.new_game_amount_rate, amountRatePicker);
		// The checkbox carries its own text, so it needs no caption row.
		if (ModeRegistry.getToggleSupport(gameMode) != 0)
			add(form, 0, toggleCheckBox);
		// Titled with the mode's name; start, cancel and Back each go to their own listener.
		return new AlertDialog.Builder(this)
				.setTitle(ModeRegistry.getModeName(gameMode))
				.setView(form)
				.setPositiveButton(R.string.new_game_start, new NewGameSettingsConfirmListener(this))
				.setNegativeButton(R.string.new_game_cancel, new NewGameSettingsClickListener(this))
				.setOnCancelListener(new NewGameSettingsCancelListener(this))
				.create();
	}
}
