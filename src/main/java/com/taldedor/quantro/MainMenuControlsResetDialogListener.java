package com.taldedor.quantro;

import android.content.DialogInterface;
import android.widget.Toast;

class MainMenuControlsResetDialogListener implements DialogInterface.OnClickListener {

    final MainMenuActivity activity;
    
    MainMenuControlsResetDialogListener(MainMenuActivity a) {
        activity = a;
    }
    
    /**
     * Resets control preferences, dismisses dialog 0, then shows a short toast; click callbacks
     * run on the UI thread, which Toast needs.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Reset the control preferences.
        QuantroPreferences.resetControls(activity);
        
        // Dismiss the dialog.
        activity.dialogManager.dismissDialog(0);
        
        // Tell the user the controls are being updated.
        Toast.makeText(activity, R.string.main_menu_toast_updating_controls, Toast.LENGTH_SHORT).show();
    }

}
