/*
 * Dismisses dialog 5 through the game activity's dialog manager first, and then asks the activity
 * to quit.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class GameQuitAfterClickListener implements DialogInterface.OnClickListener {

    final GameActivity activity;
    GameQuitAfterClickListener(GameActivity a) {
        activity = a;
    }

    public void onClick(DialogInterface dialog, int id) {

        activity.dialogManager.dismissDialog(
                5);

        // Leave.
        activity.quit();
    }
}
