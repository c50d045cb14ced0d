/*
 * When the dialog is cancelled, this listener hands control to the game activity's cancelDialog,
 * which decides what follows.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class GameBackCancelListener implements DialogInterface.OnCancelListener {

    final GameActivity activity;
    GameBackCancelListener(GameActivity a) {
        activity = a;
    }

    public void onCancel(DialogInterface dialog) {
        activity.cancelDialog();
    }

}
