/*
 * On cancellation of any dialog, tells the main menu's dialog manager to dismiss dialog 0,
 * whichever dialog was actually cancelled.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class MainMenuCancelDismissListener implements DialogInterface.OnCancelListener {

    final MainMenuActivity activity;
    
    MainMenuCancelDismissListener(MainMenuActivity a) {
        activity = a;
    }
    
    @Override
    public void onCancel(DialogInterface dialog) {
        activity.dialogManager.dismissDialog(0);
    }

}
