package com.taldedor.quantro;

import android.os.AsyncTask;

import com.taldedor.quantro.utils.VersionInfo;

class MainMenuWhatsNewTask extends AsyncTask<Object, Integer, Integer> {
    
    final MainMenuActivity activity;

    MainMenuWhatsNewTask(MainMenuActivity a) {
        activity = a;
    }
    
    /**
     * Runs in the background. Returns the dialog id to show, 10001 or 10000, or null for none.
     * Example: version 42 against a stored 41 gives 10000.
     */
    protected Integer computeWhatsNewFlag(Object... any) {
        
        // Get the current version.
        int latestVersion = VersionInfo.getVersionCode(activity);
        
        // Preferences we care about
        int lastWhatsNew = QuantroPreferences.getInt(activity, "com.taldedor.quantro.dialog.GlobalDialog.PREFERENCE_LAST_WHATS_NEW", -1);
        boolean hasShownPremiumUnlock = QuantroPreferences.getBoolean(activity, "com.taldedor.quantro.dialog.GlobalDialog.PREFERENCE_HAS_SHOWN_FIRST_TIME_PREMIUM_UNLOCK", false);
        
        // If the user has not yet been shown the premium unlock dialog, make note of this version.
        // show her the unlock dialog.
        if (!hasShownPremiumUnlock) {
            // Records this version, so once the unlock dialog has been shown, this same version
            // does not also trigger 10000.
            QuantroPreferences.putInt(activity, "com.taldedor.quantro.dialog.GlobalDialog.PREFERENCE_LAST_WHATS_NEW", latestVersion);
            // Returned before the version check, so it takes priority over 10000.
            return 10001;
        }
        
        // Now, if we have a newer version, they're due for a What's New dialog.
        if (latestVersion > lastWhatsNew)
            return 10000;
        
        // no need to show anything.
        return null;
    }
    
    protected void handleWhatsNewResult(Integer whatsNew) {
        // If we are cancelled, just pass this off directly to the cleanup
        // job.
        if (isCancelled()) {
            activity.cleanupSetupTask(this);
            return;
        }
        
        // If we have a non-null value, show the appropriate dialog.
        if (whatsNew != null)
            activity.dialogManager.showDialog(whatsNew);
        
        // Move on to the next task.
        activity.startNextSetupTask(this);
    }
    
    protected Integer doInBackground(Object... any) {
        return computeWhatsNewFlag(any);
    }
    
    protected void onPostExecute(Integer whatsNew) {
        handleWhatsNewResult(whatsNew);
    }
}
