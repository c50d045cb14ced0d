/*
 * Any button click resumes the game with resumeGame(true); this listener performs no saving
 * itself.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class GameSaveClickListener implements DialogInterface.OnClickListener {

    final GameActivity activity;
    GameSaveClickListener(GameActivity a) {
        activity = a;
    }

    public void onClick(DialogInterface dialog, int id) {
        activity.resumeGame(true);
    }
}
