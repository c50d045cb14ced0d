/*
 * When the dialog is cancelled, the game activity is finished directly, without going through
 * cancelDialog.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class GameExitCancelListener implements DialogInterface.OnCancelListener {

    final GameActivity activity;
    GameExitCancelListener(GameActivity a) {
        activity = a;
    }

    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }

}
