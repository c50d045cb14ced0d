/*
 * Cancelling the dialog asks the game activity's dialog manager to dismiss dialog 4, and does
 * nothing else.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class GameDismissCancelListener implements DialogInterface.OnCancelListener {

    final GameActivity activity;
    GameDismissCancelListener(GameActivity a) {
        activity = a;
    }

    public void onCancel(DialogInterface dialog) {
        activity.dialogManager.dismissDialog(
                4);
    }

}
