/*
 * On cancel, this listener dismisses dialog 5 through the game activity's dialog manager; nothing
 * is reset here.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class GameResetCancelListener implements DialogInterface.OnCancelListener {

    final GameActivity activity;
    GameResetCancelListener(GameActivity a) {
        activity = a;
    }

    public void onCancel(DialogInterface dialog) {
        activity.dialogManager.dismissDialog(5);
    }
}
