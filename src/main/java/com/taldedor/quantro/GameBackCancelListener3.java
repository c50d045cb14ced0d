/*
 * Cancel handler for a game dialog: when the dialog is cancelled, control passes straight to the
 * game activity's cancelDialog.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class GameBackCancelListener3 implements DialogInterface.OnCancelListener {

    final GameActivity activity;

    GameBackCancelListener3(GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        activity.cancelDialog();
    }
}
