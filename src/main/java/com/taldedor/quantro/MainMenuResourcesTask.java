package com.taldedor.quantro;

import android.content.res.Resources;
import android.os.AsyncTask;

class MainMenuResourcesTask extends AsyncTask<Object, Integer, Object> {
    
    final MainMenuActivity activity;

    MainMenuResourcesTask(MainMenuActivity a) {
        activity = a;
    }
    
    /**
     * Background-only step; onPostExecute just advances the chain.
     */
    protected Object doInBackground(Object... any) {
        Resources r = activity.getResources();
        
        // Load the menu resources and the menu hierarchy.
        activity.loadMenuResources(r);
        // This hierarchy stays unmerged until MainMenuMergeWidthTask replaces it with the per-page
        // version.
        activity.menuHierarchy = activity.loadMenuHierarchy(r);
        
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
