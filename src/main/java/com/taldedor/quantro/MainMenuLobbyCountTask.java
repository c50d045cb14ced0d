package com.taldedor.quantro;

import android.os.AsyncTask;

import com.taldedor.quantro.lobby.WiFiLobbyFinder;

import java.util.Map;

class MainMenuLobbyCountTask extends AsyncTask<Object, Integer, Integer> {

    final MainMenuActivity activity;
    Object[] args;
    
    MainMenuLobbyCountTask(MainMenuActivity a) {
        activity = a;
    }
    
    /**
     *   Updates the lobby menu items with the given lobby state.
     * @param lobby
     */
    protected void updateLobbyStates(Integer lobby) {
        // Runs on the UI thread through onPostExecute; does nothing until menuItemStates exists.
        if (activity.menuItemStates == null) {
            // not ready to run this yet.  Just return.
            return;
        }
        
        // We are running on the UI thread.  But don't wait for it to ack our changes.
        // synchronize on the item state array.
        synchronized (activity.menuItemStates) {
            
            // Update the WiFi lobby item and the multiplayer item.
            Integer[] mode = {lobby, Math.max(lobby, activity.menuItemStates[activity.internetLobbyMenuItem])};
            // The multiplayer item shows the higher of the WiFi and internet lobby states, e.g.
            // WiFi 1 and internet 2 give 2.
            Integer[] item = {activity.wifiLobbyMenuItem, activity.multiplayerMenuItem};
            
            for (int i = 0; i < mode.length; i++) {
                Integer m = mode[i];
                Integer it = item[i];
                
                if (activity.menuItemStates[it] != m) {
                }
                activity.menuItemStates[it] = m;
                
                // listAdapters may still be null during setup; then only the state array is
                // updated.
                if (activity.listAdapters != null) {
                    // Refresh this item on every page that shows it.
                    for (int o = 0; o < activity.listAdapters.length; o++) {
                        if (activity.listAdapters[o] != null) {
                            ((MainMenuButtonAdapter)activity.listAdapters[o]).refreshItem(it);
                        }
                    }
                }
            }
        }
    }
    
    
    /**
     * Schedule a call to execute on the original MainMenuActivity's UI thread.
     * @param args
     */
    public void scheduleExecute(Object... args) {
        // AsyncTask.execute must be called on the UI thread and only once per task, hence the post
        // through runOnUiThread.
        this.args = args;
        activity.runOnUiThread(new MainMenuLobbyCountRunnable(this));
    }
    
    protected Integer countLobbies(Object... any) {
        boolean available = false;
        boolean found = false;
        
        // Returns 2 if any lobby has room, 1 if lobbies exist but all are full, 0 if none.
        // Example: 3/4 and 4/4 give 2.
        for (Map.Entry<String, WiFiLobbyFinder.LobbyDescription> entry : activity.lobbyFinder.getLobbies().entrySet()) {
            WiFiLobbyFinder.LobbyDescription lobby = entry.getValue();
            found = true;
            
            // if available, skip
            if (available || lobby.getNumPeople() < lobby.getMaxPeople()) {
                available = true;
                continue;
            }
        }
        
        return available ? 2 :
                found ? 1 :
                0;
    }
    
    protected Integer doInBackground(Object... any) {
        return countLobbies(any);
    }
    
    protected void onPostExecute(Integer lobby) {
        updateLobbyStates(lobby);
    }
}
