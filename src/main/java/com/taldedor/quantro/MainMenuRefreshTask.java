package com.taldedor.quantro;

import android.os.AsyncTask;

/* - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
 * - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
 * ASYNC JOBS. 
 * Each of these hands itself to the cleanup job when cancelled, and otherwise
 * starts the next job when done.
 */
class MainMenuRefreshTask extends AsyncTask<Object, Integer, Object> {
    
    final MainMenuActivity activity;

    MainMenuRefreshTask(MainMenuActivity a) {
        activity = a;
    }
    
    /**
     * No background work; this step runs entirely in onPostExecute on the UI thread.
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
        
        // Reset the first page to the root menu and flag that no
        // requests are pending.
        activity.currentPage = 0;
        // pageSelection must already hold at least one page; MainMenuAdapterSetupTask sizes it by
        // pageCount.
        activity.pageSelection[activity.currentPage] = activity.rootMenu;
        // Discards any pending menu request, so the root menu is what shows.
        activity.menuRequestPending = false;
        activity.setPageMenu(activity.currentPage, activity.rootMenu);
        activity.refreshPage(activity.getResources(), activity.currentPage);
        
        // Move on to the next task.
        activity.startNextSetupTask(this);
    }
}
