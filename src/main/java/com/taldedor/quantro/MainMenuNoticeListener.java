package com.taldedor.quantro;

import android.content.DialogInterface;

import com.taldedor.quantro.utils.VersionInfo;

/**
 * Closing a start-up notice (dialog 10000, what's new, or 10001, the first
 * premium unlock) records that it was seen, so it is not shown again.
 */
class MainMenuNoticeListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
    final MainMenuActivity activity;
    final int id;
    
    MainMenuNoticeListener(MainMenuActivity a, int dialogId) {
        activity = a;
        id = dialogId;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        onCancel(dialog);
    }
    
    @Override
    public void onCancel(DialogInterface dialog) {
        if (id == 10001)
            QuantroPreferences.putBoolean(activity, "com.taldedor.quantro.dialog.GlobalDialog.PREFERENCE_HAS_SHOWN_FIRST_TIME_PREMIUM_UNLOCK", true);
        else
            QuantroPreferences.putInt(activity, "com.taldedor.quantro.dialog.GlobalDialog.PREFERENCE_LAST_WHATS_NEW", VersionInfo.getVersionCode(activity));
        activity.dialogManager.dismissDialog(id);
    }
}
