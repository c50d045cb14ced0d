/*
 * Updates NewLobbyActivity's remaining-characters label after each name edit. It composes
 * remainingPrefix, count left and remainingSuffix into remainingText, then calls
 * refreshViews(false).
 */
package com.taldedor.quantro;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Listener for name changes.  Update 'characters remaining'.
 * 
 *
 */
class NewLobbyTextWatcher implements TextWatcher{

	// =====		FIELDS			=========================================				[[

	final NewLobbyActivity activity;
	
	// =====		END FIELDS		=========================================				]]
	
	// =====		METHODS			=========================================				[[
	
	NewLobbyTextWatcher(NewLobbyActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void afterTextChanged(Editable s) {
		// The length is taken after the edit has been applied to the field.
		int l = s.length();
		if (l == 0) {
			// Empty text shows maxNameLength itself, equal to the general branch at length 0.
			activity.remainingText.setText(activity.remainingPrefix + activity.maxNameLength + activity.remainingSuffix);
			activity.refreshViews(false);
		}
		else
		{
			// Example: limit 16 and 10 characters shows prefix + 6 + suffix. The count is not
			// clamped at zero.
			activity.remainingText.setText(activity.remainingPrefix + (activity.maxNameLength - l) + activity.remainingSuffix);
			activity.refreshViews(false);
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}
	
	// =====		END METHODS			=========================================				]]
}
