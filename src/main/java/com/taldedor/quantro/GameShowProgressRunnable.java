/*
 * Marks progress as shown. The progress view and overlay appear only if the menu is not up, and
 * the flag lets GameShowMenuRunnable hide progress later.
 */
package com.taldedor.quantro;

import android.view.View;

/**
 * What should happen when we show the progress screen.
 *
 */
class GameShowProgressRunnable implements Runnable {

    final GameActivity activity;
    GameShowProgressRunnable(GameActivity a) {
        activity = a;
    }

    @Override
    public void run() {
        if (!activity.menuShown) {
            activity.progressController.setVisibility(View.VISIBLE);
            activity.overlayView.setVisibility(View.VISIBLE);
        }
        activity.progressShown = true;
    }

}
