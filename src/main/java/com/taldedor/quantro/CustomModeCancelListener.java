/*
 * When a dialog is cancelled, this listener asks the custom-mode activity's dialog manager to
 * dismiss dialog 2, instead of acting on the cancelled dialog object itself.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class CustomModeCancelListener implements DialogInterface.OnCancelListener {

    final CustomGameModeActivity activity;
    CustomModeCancelListener(CustomGameModeActivity a) {
        activity = a;
    }

    public void onCancel(DialogInterface dialog) {

        activity.dialogManager.dismissDialog(2);

    }

}
