/*
 * Works in the background through each standard and custom mode id. For each id it computes an
 * availability value and checks whether a save exists, then hands both to the free-play activity's
 * options view. When it is done, it starts FreePlaySaveLoadTask if the activity is still running.
 * The activity's availabilityLoaded flag keeps a finished scan from repeating, and its running
 * flag lets the loops stop between modes.
 */
package com.taldedor.quantro;

import android.os.AsyncTask;

import com.taldedor.quantro.model.GameSaver;
import com.taldedor.quantro.model.modes.ModeRegistry;
import com.taldedor.quantro.view.options.OptionAvailability;

/**
 * See if saved games exist, and what the availability status of all options is.
 *
 */
class FreePlayAvailabilityTask extends AsyncTask <Void, Integer, Void> {

    final FreePlayGameManagerActivity activity;
    FreePlayAvailabilityTask(FreePlayGameManagerActivity a) {
        activity = a;
    }

    protected Void doInBackground(Void... arg0) {

        // The flag is set only after both loops finish, so an early stop leaves it false and the
        // next run scans every mode again.
        if (!activity.availabilityLoaded) {
            int[] modeIds = ModeRegistry.getStandardModeIds();
            int[] customModeIds = ModeRegistry.getCustomModeIds(true, false);

            for (int i = 0; i < modeIds.length; i++) {
                // What is availability?
                OptionAvailability avail = OptionAvailability.LOCKED_ENABLED;
                if (activity.getUnlockState().isTimedUnlocked(modeIds[i]))
                    avail = OptionAvailability.TIMED_ENABLED;
                else if (activity.getUnlockState().isUnlocked(modeIds[i]))
                    avail = OptionAvailability.ENABLED;
                activity.optionsView.setOptionAvailability(
                        modeIds[i],
                        avail,
                        GameSaver.hasSave(
                                activity,
                                GameSaver.getSaveName(Integer.valueOf(modeIds[i]))));

                // Should we stop?
                if (!activity.running) return null;
            }

            // Custom mode ids go through the same availability and save checks as the standard
            // ones.
            for (int i = 0; i < customModeIds.length; i++) {
                // What is availability?
                OptionAvailability avail = OptionAvailability.LOCKED_ENABLED;
                if (activity.getUnlockState().isTimedUnlocked(customModeIds[i]))
                    avail = OptionAvailability.TIMED_ENABLED;
                else if (activity.getUnlockState().isUnlocked(customModeIds[i]))
                    avail = OptionAvailability.ENABLED;
                activity.optionsView.setOptionAvailability(
                        customModeIds[i],
                        avail,
                        GameSaver.hasSave(
                                activity,
                                GameSaver.getSaveName(Integer.valueOf(customModeIds[i]))));

                // Should we stop?
                if (!activity.running) return null;
            }

            activity.availabilityLoaded = true;
        }

        return null;
    }

    protected void onPostExecute(Void result) {
        // If still running, load saved games next.
        if (activity.running) {
            new FreePlaySaveLoadTask(activity).execute();
        }
    }

}
