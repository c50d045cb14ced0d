/*
 * Button handler for the custom game mode dialog: it applies the pending changes on the activity
 * first, then dismisses dialog 3.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class CustomModeConfirmClickListener implements DialogInterface.OnClickListener {

    final CustomGameModeActivity activity;

    CustomModeConfirmClickListener(CustomGameModeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int arg) {
        activity.applyChanges();
        activity.dialogManager.dismissDialog(3);
    }
}
