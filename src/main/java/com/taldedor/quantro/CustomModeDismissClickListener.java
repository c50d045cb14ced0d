/*
 * Button handler that only dismisses dialog 3 on the custom game mode activity, so unlike the
 * confirm handler no changes are applied.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class CustomModeDismissClickListener implements DialogInterface.OnClickListener {

    final CustomGameModeActivity activity;

    CustomModeDismissClickListener(CustomGameModeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.dialogManager.dismissDialog(3);
    }
}
