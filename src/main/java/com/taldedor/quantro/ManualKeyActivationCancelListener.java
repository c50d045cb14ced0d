/*
 * When a dialog is cancelled, asks the manual key activation screen's dialog manager to dismiss
 * dialog 4, regardless of which dialog raised the event.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class ManualKeyActivationCancelListener implements DialogInterface.OnCancelListener {
    final ManualKeyActivationActivity activity;
    
    ManualKeyActivationCancelListener(ManualKeyActivationActivity a) {
        activity = a;
    }
    
    @Override
    public void onCancel(DialogInterface dialog) {
        activity.dialogManager.dismissDialog(4);
    }
    
}
