/*
 * Handles the Boolean outcome of a step on the free-play screen. Only a true result clears any
 * pending action and then launches a game from the activity. False, null and the exception are all
 * ignored, so nothing happens on those paths.
 */
package com.taldedor.quantro;

import com.taldedor.quantro.utils.GameUtils;
import com.taldedor.quantro.utils.ResultCallback;

class FreePlayLoadCallback implements ResultCallback {

    final FreePlayGameManagerActivity activity;
    FreePlayLoadCallback(FreePlayGameManagerActivity a) {
        activity = a;
    }

    public void handleResult(Boolean result, Exception exception) {

        if (result != null) {

            if (result) {

                GameUtils.setPendingAction((Runnable)null);

                GameUtils.launch(activity);
            }

        }

    }

    @Override
    public void onResult(Object r, Exception e) {
        handleResult((Boolean)r, e);
    }
}
