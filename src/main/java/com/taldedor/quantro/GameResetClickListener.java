/*
 * Any button click dismisses dialog 5 through the game activity's dialog manager; this listener
 * performs no reset.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class GameResetClickListener implements DialogInterface.OnClickListener {

    final GameActivity activity;
    GameResetClickListener(GameActivity a) {
        activity = a;
    }

    public void onClick(DialogInterface dialog, int id) {
        activity.dialogManager.dismissDialog(5);
    }
}
