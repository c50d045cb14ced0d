/*
 * Makes a view on the result activity act like a press-and-release button. The press state is
 * mirrored onto up to two paired views, each of which may be null. A release that still finds the
 * view pressed then acts on the activity's current display state. While touch is enabled, the five
 * handled actions are consumed; when it is disabled, nothing is consumed and the event passes on.
 */
package com.taldedor.quantro;

import android.view.MotionEvent;
import android.view.View;

import com.taldedor.quantro.utils.GameUtils;

class ExamineTouchListener implements View.OnTouchListener {

    final ExamineGameResultActivity activity;
    ExamineTouchListener(ExamineGameResultActivity a) {
        activity = a;
    }

    public boolean onTouch(View v, MotionEvent event) {

        boolean consumed = false;

        if (activity.touchEnabled) {

            // getAction is compared unmasked, so pointer actions from extra fingers match no case
            // and return false.
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    // Has the event occurred in the bounds?
                    float x = event.getX();
                    float y = event.getY();
                    // Dragging outside the view clears the press, and dragging back in does not
                    // restore it, so the later release does nothing. For example, x = -3 counts as
                    // outside.
                    if (x < 0 || x > v.getWidth() || y < 0 || y > v.getHeight()) {
                        // out
                        if (activity.pairedView != null) activity.pairedView.setPressed(false);
                        if (activity.secondPairedView != null) activity.secondPairedView.setPressed(false);
                        v.setPressed(false);
                    }
                    consumed = true;
                    break;

                case MotionEvent.ACTION_DOWN:
                    // We've started a tap.
                    if (activity.pairedView != null) activity.pairedView.setPressed(true);
                    if (activity.secondPairedView != null) activity.secondPairedView.setPressed(true);
                    v.setPressed(true);
                    consumed = true;
                    break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    // Cancel tap

                    if (activity.pairedView != null) activity.pairedView.setPressed(false);
                    if (activity.secondPairedView != null) activity.secondPairedView.setPressed(false);
                    v.setPressed(false);;
                    consumed = true;
                    break;

                case MotionEvent.ACTION_UP:
                    // Click
                    boolean pressed = v.isPressed();
                    if (activity.pairedView != null) activity.pairedView.setPressed(false);
                    if (activity.secondPairedView != null) activity.secondPairedView.setPressed(false);
                    v.setPressed(false);
                    if (pressed) {
                        // Act on the current display state.
                        switch (activity.state) {
                            case 1:
                            case 2:
                                activity.retry();
                                break;
                            case 4:
                            case 5:
                                GameUtils.launchForMode(activity, activity.gameResults[0].getGameInformation(0).mode);
                                break;
                            case 6:
                                GameUtils.launchUpgradeForMode(activity, activity.gameResults[0].getGameInformation(0).mode);
                                break;
                            case 7:
                                activity.retry();
                                break;
                        }
                    }
                    consumed = true;
                    break;
            }
        }

        return consumed;
    }
}
