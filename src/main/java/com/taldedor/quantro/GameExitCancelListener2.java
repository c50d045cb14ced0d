/*
 * Cancel handler for a game dialog: cancelling it forwards to the game activity's cancelDialog,
 * with no other state change.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class GameExitCancelListener2 implements DialogInterface.OnCancelListener {

    final GameActivity activity;

    GameExitCancelListener2(GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        activity.cancelDialog();
    }
}
