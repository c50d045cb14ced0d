/*
 * Switches the game view to the activity's alternate controls and rebuilds the controls panel to
 * match, using the current game mode and the saved control preferences.
 */
package com.taldedor.quantro;

import com.taldedor.quantro.model.modes.ModeRegistry;

class GameAltControlsStartRunnable implements Runnable {

    final GameActivity activity;

    GameAltControlsStartRunnable(GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        int mode                            = activity.gameInfo.gameSettings.getMode();
        activity.gameView.setControls(activity.alternateControls);
        // The first argument, false, selects the non-default panel layout; the second is true only
        // when the stored layout preference is 0.
        activity.controlsPanel.setLayout(false, QuantroPreferences.getControlsLayout(activity) == 0, QuantroPreferences.getControlsOption(activity));
        activity.controlsPanel.setOptions(
                ModeRegistry.hasFirstOption(mode),
                ModeRegistry.hasSecondOption(mode));
    }
}
