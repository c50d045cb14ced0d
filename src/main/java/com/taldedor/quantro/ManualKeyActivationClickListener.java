/*
 * Any button click dismisses dialog 4 through the activity's dialog manager; the button index is
 * ignored, so every button acts alike.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class ManualKeyActivationClickListener implements DialogInterface.OnClickListener {
    final ManualKeyActivationActivity activity;
    
    ManualKeyActivationClickListener(ManualKeyActivationActivity a) {
        activity = a;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.dialogManager.dismissDialog(4);
    }
    
}
