package com.taldedor.quantro;

import android.os.AsyncTask;

class MainMenuResumeTask extends AsyncTask<Object, Integer, Object> {
    
    final MainMenuActivity activity;

    MainMenuResumeTask(MainMenuActivity a) {
        activity = a;
    }
    
    /**
     * No work of its own; it only advances the setup chain, or hands itself to cleanup when
     * cancelled.
     */
    protected Object doInBackground(Object... any) {
        // does nothing.
        return null;
    }
    
    protected void onPostExecute(Object nothing) {
        // If we are cancelled, just pass this off directly to the cleanup
        // job.
        if (isCancelled()) {
            activity.cleanupSetupTask(this);
            return;
        }
        
        // Move on to the next task.
        activity.startNextSetupTask(this);
    }
}
