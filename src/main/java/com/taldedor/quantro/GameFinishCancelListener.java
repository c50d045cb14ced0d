/*
 * Cancelling the dialog finishes the game activity, so backing out of it also leaves the game.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class GameFinishCancelListener implements DialogInterface.OnCancelListener {

    final GameActivity activity;
    GameFinishCancelListener(GameActivity a) {
        activity = a;
    }

    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }

}
