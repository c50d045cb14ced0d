/*
 * Choice-click handler for NewGameSettingsActivity. It first lets the activity react through
 * onChoiceClicked, then marks the clicked index as selected on the dialog, which must be a
 * SelectionDialog or the cast throws.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

import com.taldedor.quantro.view.dialog.SelectionDialog;

class NewGameSettingsChoiceClickListener implements DialogInterface.OnClickListener {

	// =====		FIELDS			=========================================				[[

	final NewGameSettingsActivity activity;
	
	// =====		END FIELDS		=========================================				]]
	
	// =====		METHODS			=========================================				[[
	
	NewGameSettingsChoiceClickListener(NewGameSettingsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// onChoiceClicked runs before the dialog's selection is changed to which.
		activity.onChoiceClicked();
		((SelectionDialog) dialog).setSelection(which, false);
	}

	// =====		END METHODS			=========================================				]]
}
