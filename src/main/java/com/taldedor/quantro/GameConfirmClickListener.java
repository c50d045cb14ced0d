/*
 * A click resumes the game through resumeGame(true), whatever button id arrives with the event.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class GameConfirmClickListener implements DialogInterface.OnClickListener {

    final GameActivity activity;
    GameConfirmClickListener(GameActivity a) {
        activity = a;
    }

    public void onClick(DialogInterface dialog, int id) {
        activity.resumeGame(true);
    }

}
