package com.taldedor.quantro;

import android.view.View;

/**
 * Marks the menu as shown and hides the progress view if it was shown.
 *
 */
class GameShowMenuRunnable implements Runnable {

    final GameActivity activity;
    GameShowMenuRunnable(GameActivity a) {
        activity = a;
    }

    @Override
    public void run() {
        // gameView may be null, and it is paused only when present.
        if (activity.gameView != null)
            activity.gameView.pause();

        activity.menuShown = true;
        activity.overlayView.setVisibility(View.VISIBLE);
        // The progress view is hidden, but progressShown stays true while the menu covers it.
        if (activity.progressShown) {
            activity.progressController.setVisibility(View.GONE);
        }
    }

}
