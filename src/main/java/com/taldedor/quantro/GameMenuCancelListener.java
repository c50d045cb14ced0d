/*
 * On cancel, this listener passes control to the game activity's cancelDialog and ignores the
 * dialog argument.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class GameMenuCancelListener implements DialogInterface.OnCancelListener {

    final GameActivity activity;
    GameMenuCancelListener(GameActivity a) {
        activity = a;
    }

    public void onCancel(DialogInterface dialog) {
        activity.cancelDialog();
    }

}
