/*
 * A click on the dialog's button finishes the game activity, no matter which button id is
 * reported.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class GameExitClickListener implements DialogInterface.OnClickListener {

    final GameActivity activity;
    GameExitClickListener(GameActivity a) {
        activity = a;
    }

    public void onClick(DialogInterface dialog, int id) {
        activity.finish();
    }

}
