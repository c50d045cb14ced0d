/*
 * Cancel handler that quits the game at once when its dialog is cancelled, by calling the
 * activity's quitGame(true).
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class GameCancelListener2 implements DialogInterface.OnCancelListener {

    final GameActivity activity;

    GameCancelListener2(GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        activity.quitGame(true);
    }
}
