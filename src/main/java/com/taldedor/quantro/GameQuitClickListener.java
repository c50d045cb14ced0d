/*
 * Dismisses dialog 4 through the game activity's dialog manager before asking the activity to
 * quit.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class GameQuitClickListener implements DialogInterface.OnClickListener {

    final GameActivity activity;
    GameQuitClickListener(GameActivity a) {
        activity = a;
    }

    public void onClick(DialogInterface dialog, int id) {

        activity.dialogManager.dismissDialog(
                4);

        // Leave.
        activity.quit();
    }
}
