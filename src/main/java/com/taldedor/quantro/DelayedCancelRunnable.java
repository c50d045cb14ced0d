/*
 * Deferred task that ends the game by calling quitGame(true) on the activity reached through the
 * listener.
 */
package com.taldedor.quantro;

class DelayedCancelRunnable implements Runnable {

    final GameDelayedRestartClickListener listener;

    DelayedCancelRunnable(GameDelayedRestartClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.activity.quitGame(true);
    }
}
