/*
 * Click handler for NewGameSettingsActivity that returns to the caller without settings. It runs
 * closeFeedback, copies the caller's echo extra into a fresh result intent, marks action 0, sets
 * RESULT_OK and finishes the activity.
 */
package com.taldedor.quantro;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

class NewGameSettingsClickListener implements DialogInterface.OnClickListener {

	// =====		FIELDS			=========================================				[[

	final NewGameSettingsActivity activity;
	
	// =====		END FIELDS		=========================================				]]
	
	// =====		METHODS			=========================================				[[

	NewGameSettingsClickListener(NewGameSettingsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.closeFeedback.onClose();
		
		// Echo the caller's extra back, if present.
		Intent returnIntent = new Intent();
		// The starting intent supplies the value that is echoed back.
		Intent centerIntent = activity.getIntent();
		// The echo is added only if the caller supplied one; otherwise the result has no echo
		// extra.
		if (centerIntent.hasExtra("com.taldedor.quantro.NewGameSettingsActivity.INTENT_EXTRA_ECHO"))
			returnIntent.putExtra("com.taldedor.quantro.NewGameSettingsActivity.INTENT_EXTRA_ECHO", centerIntent.getSerializableExtra("com.taldedor.quantro.NewGameSettingsActivity.INTENT_EXTRA_ECHO"));
		
		// Action 0 carries no settings extra and matches the cancel listener. The which argument
		// is ignored, so every button here ends the same way.
		returnIntent.putExtra("com.taldedor.quantro.NewGameSettingsActivity.INTENT_RESULT_EXTRA_ACTION", 0);
		activity.setResult(Activity.RESULT_OK, returnIntent);
		activity.finish();
	}

	// =====		END METHODS			=========================================				]]
}
