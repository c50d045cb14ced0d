/*
 * Switches the game view to the activity's default controls and rebuilds the controls panel to
 * match, using the current mode and saved control preferences.
 */
package com.taldedor.quantro;

import com.taldedor.quantro.model.modes.ModeRegistry;

class GameControlsStartRunnable implements Runnable {

    final GameActivity activity;

    GameControlsStartRunnable(GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        int mode    = activity.gameInfo.gameSettings.getMode();
        activity.gameView.setControls(activity.defaultControls);
        // Passing true selects the default layout, the reverse of the alternate-controls runnable,
        // which passes false.
        activity.controlsPanel.setLayout(true, QuantroPreferences.getControlsLayout(activity) == 0, QuantroPreferences.getControlsOption(activity));
        activity.controlsPanel.setOptions(
                ModeRegistry.hasFirstOption(mode),
                ModeRegistry.hasSecondOption(mode));
    }
}
