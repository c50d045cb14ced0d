/*
 * Receives the Boolean outcome of a load step for the result activity. True sets state 3, installs
 * the activity's pending action and starts submitting the first game result. False sets state 1.
 * Both cases then refresh on the UI thread.
 */
package com.taldedor.quantro;

import com.taldedor.quantro.utils.GameUtils;
import com.taldedor.quantro.utils.ResultCallback;

/**
 * Updates the display state from a boolean result.
 *
 */
class ExamineLoadCallback implements ResultCallback {

    final ExamineGameResultActivity activity;
    ExamineLoadCallback(ExamineGameResultActivity a) {
        activity = a;
    }

    public void handleResult(Boolean result, Exception exception) {

        // A null result changes nothing on screen; only the exception, if any, is printed.
        if (result != null) {
            if (result) {
                activity.state = 3;
                GameUtils.setPendingAction(activity.pendingAction);
                // The submission is kept on the activity, where ExamineErrorCallback later reads
                // its response.
                activity.submission = GameUtils.submitResult(activity.gameResults[0], false);
                activity.runOnUiThread(activity.refreshRunnable);
            }
            else {
                activity.state = 1;
                activity.runOnUiThread(activity.refreshRunnable);
            }
        }

        if (exception != null) {
            exception.printStackTrace();
        }

    }

    @Override
    public void onResult(Object r, Exception e) {
        handleResult((Boolean)r, e);
    }

}
