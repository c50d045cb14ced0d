/*
 * Click listener for any button of a main menu dialog; whichever button was pressed, it dismisses
 * dialog 0 through the activity's dialog manager.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class MainMenuDismissListener implements DialogInterface.OnClickListener {

    final MainMenuActivity activity;
    
    MainMenuDismissListener(MainMenuActivity a) {
        activity = a;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.dialogManager.dismissDialog(0);
    }

}
