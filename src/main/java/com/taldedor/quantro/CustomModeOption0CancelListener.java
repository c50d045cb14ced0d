package com.taldedor.quantro;

import android.content.DialogInterface;

// For option 0, "cancel" should respond the same as would an explicit choice
// of option 0.
class CustomModeOption0CancelListener implements DialogInterface.OnCancelListener {
	final CustomGameModeActivity activity;
	
	CustomModeOption0CancelListener(CustomGameModeActivity act) {
		activity = act;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		// This makes the same call as CustomModeOption0ClickListener, so cancelling and choosing
		// option 0 match.
		activity.dialogManager.dismissDialog(0);
	}
}
