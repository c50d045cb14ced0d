/*
 * Runs on the UI thread to start the lobby count task with the arguments stored by
 * scheduleExecute.
 */
package com.taldedor.quantro;

class MainMenuLobbyCountRunnable implements Runnable {
    
    final MainMenuLobbyCountTask task;
    
    MainMenuLobbyCountRunnable(MainMenuLobbyCountTask t) { task = t; }

    @Override
    public void run() {
        // An AsyncTask may be executed only once, so each task instance supports a single
        // scheduled run.
        task.execute(task.args);
    }
}
