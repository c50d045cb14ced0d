/*
 * Cancel handler that forwards a cancelled dialog to the game activity's cancelDialog, with no
 * other state change.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class GameQuitCancelListener implements DialogInterface.OnCancelListener {

    final GameActivity activity;

    GameQuitCancelListener(GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.cancelDialog();
    }
}
