/*
 * Hides the progress view, clears progressShown, and then sets the shared overlay from both flags,
 * so the overlay stays visible while the menu is shown.
 */
package com.taldedor.quantro;

import android.view.View;

/**
 * What should happen when we hide the progress screen.
 *
 */
class GameHideProgressRunnable implements Runnable {

    final GameActivity activity;
    GameHideProgressRunnable(GameActivity a) {
        activity = a;
    }

    @Override
    public void run() {
        activity.progressController.setVisibility(View.GONE);
        // This flag must be cleared before the overlay test below, which reads it.
        activity.progressShown = false;
        activity.overlayView.setVisibility(
                activity.progressShown || activity.menuShown ? View.VISIBLE : View.GONE);
    }

}
