package com.taldedor.quantro;

import android.os.AsyncTask;

class MainMenuUpdateMenuTask extends AsyncTask<Object, Integer, Object> {
    
    final MainMenuActivity activity;

    MainMenuUpdateMenuTask(MainMenuActivity a) {
        activity = a;
    }
    
    /**
     * No background work; this step lets updateMenu run on the UI thread as one step of the setup
     * chain.
     */
    protected Object doInBackground(Object... any) {
        return null;
    }
    
    protected void onPostExecute(Object nothing) {
        // If we are cancelled, just pass this off directly to the cleanup
        // job.
        if (isCancelled()) {
            activity.cleanupSetupTask(this);
            return;
        }
        
        // Update the menu.
        activity.updateMenu();
        
        // Move on to the next task.
        activity.startNextSetupTask(this);
    }
}
