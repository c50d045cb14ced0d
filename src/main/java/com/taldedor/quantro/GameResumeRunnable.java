/*
 * GamePauseClickListener posts this runnable with a 500 ms delay; it resumes the game through that
 * listener's activity.
 */
package com.taldedor.quantro;

/** Un-pauses the game. */
class GameResumeRunnable implements Runnable {

    final GamePauseClickListener owner;
    GameResumeRunnable(GamePauseClickListener o) {
        owner = o;
    }

    public void run() {
        owner.activity.resumeGame(true);
    }

}
