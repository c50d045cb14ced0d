/*
 * A click on the dialog's button only asks the free-play activity's dialog manager to dismiss
 * dialog 0; the button id is ignored.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class FreePlayRetryClickListener implements DialogInterface.OnClickListener {

    final FreePlayGameManagerActivity activity;
    FreePlayRetryClickListener(FreePlayGameManagerActivity a) {
        activity = a;
    }

    public void onClick(DialogInterface dialog, int id) {
        activity.dialogManager.dismissDialog(0);
    }
}
