/*
 * Cancelling the dialog defers entirely to the game activity's cancelDialog method for whatever
 * happens next.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class GameCancelListener implements DialogInterface.OnCancelListener {

    final GameActivity activity;
    GameCancelListener(GameActivity a) {
        activity = a;
    }

    public void onCancel(DialogInterface dialog) {
        activity.cancelDialog();
    }

}
