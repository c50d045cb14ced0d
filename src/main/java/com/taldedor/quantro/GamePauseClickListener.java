package com.taldedor.quantro;

import android.content.DialogInterface;

/**
 * Dismisses the dialog and resumes the game after a short delay.
 */
class GamePauseClickListener implements DialogInterface.OnClickListener {

    final GameActivity activity;
    GamePauseClickListener(GameActivity a) {
        activity = a;
    }

    public void onClick(DialogInterface dialog, int id) {
        activity.dialogManager.dismissDialog(
            5);

        // Tell the game manager to un-pause in just a little bit.
        activity.handler.postDelayed(new GameResumeRunnable(this), 500);
    }
}
