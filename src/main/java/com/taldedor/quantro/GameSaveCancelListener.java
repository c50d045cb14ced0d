/*
 * Cancelling the dialog resumes the game with resumeGame(true); nothing is saved by this listener.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class GameSaveCancelListener implements DialogInterface.OnCancelListener {

    final GameActivity activity;
    GameSaveCancelListener(GameActivity a) {
        activity = a;
    }

    public void onCancel(DialogInterface dialog) {
        activity.resumeGame(true);
    }

}
