/*
 * Runnable wrapper that stops the activity's game manager, so the stop can be posted or scheduled.
 */
package com.taldedor.quantro;

class GameSessionStopRunnable implements Runnable {

    final GameActivity activity;

    GameSessionStopRunnable(GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.gameManager.stop();
    }
}
