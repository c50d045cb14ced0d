/*
 * Reads the names with argument 0, gives them with true to both control sets, and enables the
 * provider before starting the game view.
 */
package com.taldedor.quantro;

class PlayerNamesSetRunnable implements Runnable {

    final GameActivity activity;

    PlayerNamesSetRunnable(GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        String[] names = activity.nameProvider.getNames(0);
        activity.defaultControls.setNames(true, names);
        activity.alternateControls.setNames(true, names);
        activity.nameProvider.setEnabled(true);
        // The view is resumed if paused so that start runs on an unpaused view.
        if (activity.gameView.isPaused()) activity.gameView.resume();
        activity.gameView.start();
    }
}
