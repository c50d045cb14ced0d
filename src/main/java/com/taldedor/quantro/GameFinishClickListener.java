/*
 * Any click on the dialog finishes the game activity; the button id is not consulted here.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class GameFinishClickListener implements DialogInterface.OnClickListener {

    final GameActivity activity;
    GameFinishClickListener(GameActivity a) {
        activity = a;
    }

    public void onClick(DialogInterface dialog, int id) {
        activity.finish();
    }

}
