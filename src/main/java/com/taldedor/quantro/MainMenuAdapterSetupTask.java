package com.taldedor.quantro;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.ListView;

class MainMenuAdapterSetupTask extends AsyncTask<Object, Integer, Object> {
    
    final MainMenuActivity activity;

    MainMenuAdapterSetupTask(MainMenuActivity a) {
        activity = a;
    }
    
    protected Object doInBackground(Object... any) {
        // Almost a NOOP -- initialize the page selections, the list adapters
        // and the list views.
        activity.pageSelection = new int[activity.pageCount];
        
        // Arrays are sized by pageCount, which must already be set. Only adapter 0 is built here;
        // the rest come in MainMenuListViewSetupTask.
        activity.listAdapters = new MainMenuButtonAdapter[activity.pageCount];
        activity.listViews = new ListView[activity.pageCount];
        // listViews was just allocated, so this branch always creates adapter 0.
        if (activity.listViews[0] == null) {
            activity.listAdapters[0] = new MainMenuButtonAdapter(activity, activity, -1);
        }
        // And that's all for this task.  The ListViews themselves will be handled
        // in the UI thread.
        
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
        
        // Set up the primary ListView - #0.
        Log.d("MainMenuActivity", "view flipper kids: " + activity.viewFlipper.getChildCount());
        // ListViews are views, so they are bound here on the UI thread; page 0 is the flipper
        // child at listViewOffset.
        activity.listViews[0] = (ListView)activity.viewFlipper.getChildAt(activity.listViewOffset);
        activity.listViews[0].setItemsCanFocus(true);
        // no dividers.
        activity.listViews[0].setDivider(null);
        activity.listViews[0].setDividerHeight(0);
        activity.listViews[0].setAdapter(activity.listAdapters[0]);
        
        // set no notifyOnChange, to prevent superfluous updates.
        activity.listAdapters[0].setNotifyOnChange(false);
        
        // Move on to the next task.
        activity.startNextSetupTask(this);
    }
}
