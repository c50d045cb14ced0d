/*
 * When a dialog is cancelled, this listener asks the free-play activity's dialog manager to
 * dismiss dialog 0, and does nothing more.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class FreePlayCancelListener implements DialogInterface.OnCancelListener {

    final FreePlayGameManagerActivity activity;
    FreePlayCancelListener(FreePlayGameManagerActivity a) {
        activity = a;
    }

    public void onCancel(DialogInterface dialog) {
        activity.dialogManager.dismissDialog(0);
    }

}
