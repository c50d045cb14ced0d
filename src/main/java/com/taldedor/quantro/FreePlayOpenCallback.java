/*
 * Handles the Boolean outcome of a step on the free-play screen. Only a true result clears any
 * pending action and launches the activity's selectedMode. That mode is read when the callback
 * runs, not when the request began. False, null and the exception are ignored.
 */
package com.taldedor.quantro;

import com.taldedor.quantro.utils.GameUtils;
import com.taldedor.quantro.utils.ResultCallback;

class FreePlayOpenCallback implements ResultCallback {

    final FreePlayGameManagerActivity activity;
    FreePlayOpenCallback(FreePlayGameManagerActivity a) {
        activity = a;
    }

    public void handleResult(Boolean result, Exception exception) {

        if (result != null) {

            if (result) {

                GameUtils.setPendingAction((Runnable)null);

                GameUtils.launchForMode(activity, activity.selectedMode);
            }

        }

    }

    @Override
    public void onResult(Object r, Exception e) {
        handleResult((Boolean)r, e);
    }

}
