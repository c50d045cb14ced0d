/*
 * Handles confirmation in NewGameSettingsActivity. It builds GameSettings for the activity's
 * gameMode from the pickers and checkbox, stores only values the mode supports and that differ
 * from their defaults, seals the object, and returns it with action 1 under RESULT_OK before
 * finishing.
 */
package com.taldedor.quantro;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.taldedor.quantro.model.game.GameSettings;
import com.taldedor.quantro.model.modes.ModeRegistry;

class NewGameSettingsConfirmListener implements DialogInterface.OnClickListener {

	// =====		FIELDS			=========================================				[[

	final NewGameSettingsActivity activity;
	
	// =====		END FIELDS		=========================================				]]
	
	// =====		METHODS			=========================================				[[
	
	NewGameSettingsConfirmListener(NewGameSettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Close feedback fires before any picker is read.
		activity.closeFeedback.onClose();
		
		// Echo the caller's extra back, if present.
		Intent returnIntent = new Intent();
		Intent centerIntent = activity.getIntent();
		if (centerIntent.hasExtra("com.taldedor.quantro.NewGameSettingsActivity.INTENT_EXTRA_ECHO"))
			returnIntent.putExtra("com.taldedor.quantro.NewGameSettingsActivity.INTENT_EXTRA_ECHO", centerIntent.getSerializableExtra("com.taldedor.quantro.NewGameSettingsActivity.INTENT_EXTRA_ECHO"));
		
		// Action 1 tells the caller that the game settings extra is present, while the cancel and
		// plain click paths send 0 with none.
		returnIntent.putExtra("com.taldedor.quantro.NewGameSettingsActivity.INTENT_RESULT_EXTRA_ACTION", 1);
		
		// Construct the GameSettings
		GameSettings settings = new GameSettings(activity.gameMode);
		
		// Only apply settings that the mode supports and whose value
		// differs from the default.
        if (activity.levelPicker.getValue() != 1)
        	settings.setLevel(activity.levelPicker.getValue());
        	
        // A zero rate support value for the mode skips the rate picker entirely.
        if (ModeRegistry.getRateSupport(activity.gameMode) != 0) {
        	// This compares the selected index, not the value. Index 5 leaves the rate unset, and
        	// any other index stores ratePicker's value.
        	if (activity.ratePicker.getSelectedIndex() != 5)
        		settings.setRate(activity.ratePicker.getValue());
        }
        
        if (ModeRegistry.getAmountSupport(activity.gameMode) != 0) {
        	// Example: with a default amount of 3, a picker at 3 leaves the amount unset, while a
        	// picker at 4 calls setAmount(4).
        	if (activity.amountPicker.getValue() != ModeRegistry.getDefaultAmount(activity.gameMode))
        		settings.setAmount(activity.amountPicker.getValue());
        }
        
        if (ModeRegistry.getAmountRateSupport(activity.gameMode) != 0) {
        	// The amount-rate picker is compared against getDefaultAmount for the mode.
        	if (activity.amountRatePicker.getValue() != ModeRegistry.getDefaultAmount(activity.gameMode))
        		settings.setAmountRate(activity.amountRatePicker.getValue());
        }
        
        if (ModeRegistry.getToggleSupport(activity.gameMode) != 0) {
        	// Unlike the other fields, the toggle is stored whenever the mode supports it, checked
        	// or not.
        	settings.setToggle(activity.toggleCheckBox.isChecked());
        }
        
        // Sealing comes after every setter and before the settings are placed in the intent.
        settings.seal();
        
		// Put that into the return intent
		returnIntent.putExtra("com.taldedor.quantro.NewGameSettingsActivity.INTENT_RESULT_EXTRA_GAME_SETTINGS", settings);

		// Result code is RESULT_OK, and the action extra set above distinguishes this from a
		// cancel.
		activity.setResult(Activity.RESULT_OK, returnIntent);
		activity.finish();
	}

	// =====		END METHODS		=========================================				]]
}
