/*
 * Cancel handler for a game dialog: cancelling it just forwards to the game activity's
 * cancelDialog, with no other state change.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class GameDismissCancelListener2 implements DialogInterface.OnCancelListener {

    final GameActivity activity;

    GameDismissCancelListener2(GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.cancelDialog();
    }
}
