/*
 * Cancelling the dialog, for example with the back key, finishes the game activity instead of
 * returning to play.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class GameCloseCancelListener implements DialogInterface.OnCancelListener {

    final GameActivity activity;
    GameCloseCancelListener(GameActivity a) {
        activity = a;
    }

    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }

}
