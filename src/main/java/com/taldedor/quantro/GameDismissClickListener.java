/*
 * Any button click asks the game activity's dialog manager to dismiss dialog 4; the button id
 * makes no difference.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class GameDismissClickListener implements DialogInterface.OnClickListener {

    final GameActivity activity;
    GameDismissClickListener(GameActivity a) {
        activity = a;
    }

    public void onClick(DialogInterface dialog, int id) {
        activity.dialogManager.dismissDialog(
                4);
    }
}
