/*
 * Turns an error reason from an asynchronous operation into a display state on the result
 * activity, then posts refreshRunnable to the UI thread. The activity is held through a
 * WeakReference, so a pending callback does not keep it alive. A collected activity skips the
 * update, but the exception is still printed.
 */
package com.taldedor.quantro;

import com.taldedor.quantro.utils.ErrorCallback;

import java.lang.ref.WeakReference;

/**
 * An {@link ErrorCallback} which maps error codes to display states
 * of the activity, if it is still around.
 *
 */
class ExamineErrorCallback implements ErrorCallback {

    WeakReference activityRef;
    ExamineErrorCallback(ExamineGameResultActivity activity) {
        activityRef = new WeakReference(activity);
    }

    @Override
    public void onError(int reason, Exception e) {
        ExamineGameResultActivity activity = (ExamineGameResultActivity) activityRef.get();
        if (activity != null) {
            // Reasons outside 1 to 5 leave the state unchanged, yet the refresh below still runs.
            switch (reason) {
                case 1:
                    // Reason 1 gives state 4 if the submission already has a response, and state 5
                    // otherwise.
                    activity.state =
                        (activity.submission.getResponse() != null) ? 4 : 5;
                    break;

                case 2:
                    activity.state = 6;
                    break;

                case 3:
                case 4:
                case 5:
                    activity.state = 7;
                    break;
            }

            activity.runOnUiThread(activity.refreshRunnable);
        }

        if (e != null)
            e.printStackTrace();
    }

}
