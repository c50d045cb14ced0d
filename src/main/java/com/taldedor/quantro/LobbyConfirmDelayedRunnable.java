/*
 * This is the deferred step of the lobby confirmation: when run, it calls
 * completeConfirmation(true) on the activity reached through the listener's field.
 */
package com.taldedor.quantro;

class LobbyConfirmDelayedRunnable implements Runnable {
    final LobbyConfirmListener activity;

    LobbyConfirmDelayedRunnable(LobbyConfirmListener a) { activity = a; }

    @Override
    public void run() {
        activity.activity.completeConfirmation(true);
    }
}
