package com.taldedor.quantro;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.Log;

class MainMenuMergeWidthTask extends AsyncTask<Object, Integer, Object> {
    
    final MainMenuActivity activity;

    MainMenuMergeWidthTask(MainMenuActivity a) {
        activity = a;
    }
    
    protected Object doInBackground(Object... any) {
        // We need to wait for our initialSetupRunnable to set the number
        // of elements per screen.
        
        while (!isCancelled()) {
            // Waits in 10 ms sleeps for MainMenuInitialSetupRunnable, on the UI thread, to set
            // itemsPerPage; cancelling ends the wait.
            if (activity.itemsPerPage > 0) {
                // Merge the menu hierarchy to that many items per page.
                Resources r = activity.getResources();
                Log.d("MainMenuActivity", "ASYNC_SETUP_TASK_MERGE_MENU_HIERARCHY merging to width " + activity.itemsPerPage);
                activity.menuHierarchy = activity.mergeMenuHierarchy(r, activity.itemsPerPage);
                return null;
            }
            
            // sleep for a bit and try again
            try {
                // An interrupt also leaves the loop, returning without merging; if not cancelled,
                // onPostExecute still moves on.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // jump ship if we get an interruption
                break;
            }
        }
        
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
