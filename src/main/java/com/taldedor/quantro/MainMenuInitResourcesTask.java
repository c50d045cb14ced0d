package com.taldedor.quantro;

import android.os.AsyncTask;

class MainMenuInitResourcesTask extends AsyncTask<Object, Integer, Object> {
    
    final MainMenuActivity activity;

    MainMenuInitResourcesTask(MainMenuActivity a) {
        activity = a;
    }
    
    protected Object doInBackground(Object... any) {
        // Resource preparation runs on the background thread; onPostExecute only advances the
        // chain or hands off to cleanup.
        activity.prepareResources(activity.getResources());
        
        // Return null!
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
