/*
 * A click resumes the game through resumeGame(true), whichever button id the dialog reports.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class GameResumeClickListener implements DialogInterface.OnClickListener {

    final GameActivity activity;
    GameResumeClickListener(GameActivity a) {
        activity = a;
    }

    public void onClick(DialogInterface dialog, int id) {
        activity.resumeGame(true);
    }

}
