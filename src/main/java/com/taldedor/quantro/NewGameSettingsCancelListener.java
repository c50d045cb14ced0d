/*
 * Handles cancellation of the NewGameSettingsActivity dialog by reporting back with no settings.
 * It notifies closeFeedback, builds a result intent that copies the caller's echo extra and
 * carries action 0, sets RESULT_OK, then finishes the activity.
 */
package com.taldedor.quantro;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

class NewGameSettingsCancelListener implements DialogInterface.OnCancelListener {

	// =====		FIELDS			=========================================				[[

	final NewGameSettingsActivity activity;
	
	// =====		END FIELDS		=========================================				]]
	
	// =====		METHODS			=========================================				[[

	NewGameSettingsCancelListener(NewGameSettingsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		activity.closeFeedback.onClose();
		
		// Echo the caller's extra back, if present.
		Intent returnIntent = new Intent();
		// The intent that started the activity is the source of the echoed value.
		Intent centerIntent = activity.getIntent();
		// Copied only when present, so a caller that sent no echo extra receives none.
		if (centerIntent.hasExtra("com.taldedor.quantro.NewGameSettingsActivity.INTENT_EXTRA_ECHO"))
			returnIntent.putExtra("com.taldedor.quantro.NewGameSettingsActivity.INTENT_EXTRA_ECHO", centerIntent.getSerializableExtra("com.taldedor.quantro.NewGameSettingsActivity.INTENT_EXTRA_ECHO"));
		
		// Action 0 means no GameSettings extra is attached, while the confirm listener sends 1
		// with settings. Both report RESULT_OK, so callers must read this extra rather than the
		// result code.
		returnIntent.putExtra("com.taldedor.quantro.NewGameSettingsActivity.INTENT_RESULT_EXTRA_ACTION", 0);
		activity.setResult(Activity.RESULT_OK, returnIntent);
		activity.finish();
	}

	// =====		END METHODS			=========================================				]]
}
