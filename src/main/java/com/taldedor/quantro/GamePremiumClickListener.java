/*
 * Opens the premium store for the current game's mode, then dismisses dialog 21 through the game
 * activity's dialog manager.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class GamePremiumClickListener implements DialogInterface.OnClickListener {

    final GameActivity activity;
    GamePremiumClickListener(GameActivity a) {
        activity = a;
    }

    public void onClick(DialogInterface dialog, int id) {

        // Open the "premium" store page
        PremiumStoreActivity.start(activity,
                activity.gameInfo.gameSettings.getMode());

        activity.dialogManager.dismissDialog(21);
    }

}
