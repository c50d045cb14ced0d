package com.taldedor.quantro;

import android.os.AsyncTask;
import android.widget.ListView;

class MainMenuListViewSetupTask extends AsyncTask<Object, Integer, Object> {
    
    final MainMenuActivity activity;

    MainMenuListViewSetupTask(MainMenuActivity a) {
        activity = a;
    }
    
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
        
        // Set up each remaining ListView with its own adapter.
        for (int i = 1; i < activity.pageCount; i++) {
            // Starts at 1 because MainMenuAdapterSetupTask already binds page 0; runs on the UI
            // thread since it touches views.
            activity.listAdapters[i] = new MainMenuButtonAdapter(activity, activity, -1);
            
            // Page i's ListView is the flipper child at listViewOffset + i, e.g. offset 2 and page
            // 3 give child 5.
            activity.listViews[i] = (ListView)activity.viewFlipper.getChildAt(activity.listViewOffset+i);
            activity.listViews[i].setItemsCanFocus(true);
            // no dividers.
            activity.listViews[i].setDivider(null);
            activity.listViews[i].setDividerHeight(0);
            activity.listViews[i].setAdapter(activity.listAdapters[i]);
            
            // set no notifyOnChange, to prevent superfluous updates.
            activity.listAdapters[i].setNotifyOnChange(false);
        }
        
        // Mark setup done for all views.
        activity.listViewsReady = true;
        
        // Let's quickly update the menu *sync* with the right settings.
        if (activity.menuRequestPending) {
            // A menu request made during setup is honoured now; otherwise the current page shows
            // requestedMenu.
            activity.goToMenu(activity.requestedMenu);
        }
        else {
            activity.setPageMenu(activity.currentPage, activity.requestedMenu);
            activity.showPage(activity.currentPage);
        }
        
        // Move on to the next task.
        activity.startNextSetupTask(this);
    }
}
