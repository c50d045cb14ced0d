/*
 * Button handler that dismisses dialog 4 and then quits the game 500 ms later on the activity's
 * handler.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class GameDelayedRestartClickListener implements DialogInterface.OnClickListener {

    final GameActivity activity;

    GameDelayedRestartClickListener(GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // quit after a short delay
        activity.dialogManager.dismissDialog(4);
        // The runnable keeps this listener so it can reach the activity when it fires.
        activity.handler.postDelayed(new DelayedCancelRunnable(this), 500);
    }
}
