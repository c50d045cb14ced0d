package com.taldedor.quantro;

import android.os.AsyncTask;

class MainMenuStripsTask extends AsyncTask<Object, Integer, Object> {
    
    final MainMenuActivity activity;

    MainMenuStripsTask(MainMenuActivity a) {
        activity = a;
    }
    
    protected Object doInBackground(Object... any) {
        // Load the strip information off the UI thread, if not already cached.
        if (activity.stripInfo == null) {
            // Cached on the activity, so later runs skip the load; clear stripInfo to force a
            // reload.
            activity.stripInfo = activity.loadStripInfo();
        }
        
        return null;
    }
    
    /**
     * Applying happens here, on the UI thread, after the background load has finished.
     */
    protected void onPostExecute(Object nothing) {
        // If we are cancelled, just pass this off directly to the cleanup
        // job.
        if (isCancelled()) {
            activity.cleanupSetupTask(this);
            return;
        }
        
        // We have strips information!  Update the resources.
        activity.applyStripInfo(activity.getResources(), activity.stripInfo);
        
        // Move on to the next task.
        activity.startNextSetupTask(this);
    }
}
