package com.taldedor.quantro;

import android.content.res.Resources;
import android.os.AsyncTask;

class MainMenuLayoutTask extends AsyncTask<Object, Integer, Object> {
    
    final MainMenuActivity activity;

    MainMenuLayoutTask(MainMenuActivity a) {
        activity = a;
    }
    
    protected Object doInBackground(Object... any) {
        // Uses menuHierarchy as left by MainMenuMergeWidthTask; the pageCount set here sizes the
        // arrays built in MainMenuAdapterSetupTask.
        Resources r = activity.getResources();
        
        // Lay out the pages from the merged menu hierarchy.
        activity.pageCount = activity.layoutPages(r, activity.menuHierarchy, activity.rootMenu, 0);
        
        // Also, cache the menu resources for this hierarchy.
        activity.cachedMenuResources = activity.cacheMenuResources(r, activity.menuHierarchy);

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
