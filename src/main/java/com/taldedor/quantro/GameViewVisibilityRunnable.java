/*
 * Ends the loading phase: it refreshes the overlay if one exists, clears the loading flag, then
 * shows the controls container at page 0 or hides it, following showControls.
 */
package com.taldedor.quantro;

import android.view.View;

class GameViewVisibilityRunnable implements Runnable {

    final GameActivity activity;

    GameViewVisibilityRunnable(GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {

        if (activity.overlay != null) {
            activity.overlay.refresh();
        }

        activity.loading = false;
        if (activity.showControls) {
            activity.controlsContainer.setVisibility(View.VISIBLE);
            activity.controlsPanel.showPage(0);
        } else {
            // GONE removes the container from layout as well as from view.
            activity.controlsContainer.setVisibility(View.GONE);
        }
    }
}
