package com.taldedor.quantro;

import android.os.AsyncTask;

import com.taldedor.quantro.model.GameSaver;
import com.taldedor.quantro.model.modes.ModeRegistry;

/**
 * Load saved games in the background.
 */
class FreePlaySaveLoadTask extends AsyncTask <Void, Integer, Void> {

    /**
     * Started only from FreePlayAvailabilityTask.onPostExecute, and only while the activity is
     * running.
     */
    final FreePlayGameManagerActivity activity;
    FreePlaySaveLoadTask(FreePlayGameManagerActivity a) {
        activity = a;
    }

    /**
     * Standard modes are loaded first, then custom ones. The running flag is checked after each
     * mode, so once the activity stops, at most one more save is loaded.
     */
    protected Void doInBackground(Void... arg0) {

        // Stop early once the activity is no longer running.
        int[] modeIds = ModeRegistry.getStandardModeIds();
        int[] customModeIds = ModeRegistry.getCustomModeIds(true, false);

        // Load saved games, if available
        for (int i = 0; i < modeIds.length; i++) {
            String saveFileName = GameSaver.getSaveName(Integer.valueOf(modeIds[i]));

            // Is there a save game ready?
            if (GameSaver.hasSave(activity, saveFileName)) {
                activity.optionsView.showResult(modeIds[i],
                        GameSaver.loadSave(activity, saveFileName));
            }

            // Should we stop?
            if (!activity.running) return null;
        }

        for (int i = 0; i < customModeIds.length; i++) {
            String saveFileName = GameSaver.getSaveName(Integer.valueOf(customModeIds[i]));

            // Is there a save game ready?
            if (GameSaver.hasSave(activity, saveFileName)) {
                activity.optionsView.showResult(customModeIds[i],
                        GameSaver.loadSave(activity, saveFileName));
            }

            // Should we stop?
            if (!activity.running) return null;
        }

        return null;
    }

}
