/*
 * Runs on the activity's handler after a game finishes: it pauses the game view, plays an ending
 * effect once, then reposts itself every delayMillis until the view's animation is done. After
 * that it collects the result or results, launches ExamineGameResultActivity for a result, and
 * records stats if enabled. Any exception prints its stack trace and finishes the activity.
 */
package com.taldedor.quantro;

import android.content.Intent;

import com.taldedor.quantro.model.game.GameResult;
import com.taldedor.quantro.utils.GameStatsRecorder;

/*
 * Once the game view is done, opens the screen to examine the results.
 */

class GameEndRunnable implements Runnable {

    final GameActivity activity;
    /**
     * Ending style: 3 plays the special ending and sends two results, 0 and 4 play the standard
     * ending, and any other value lets the game manager choose.
     */
    int style;
    /**
     * Wait between reposts while the game view is still animating.
     */
    long delayMillis;
    /**
     * Set once the ending effect has played, so reposted runs skip it.
     */
    boolean started;

    GameEndRunnable(GameActivity activity, int style, long delayMillis) {
        this.activity = activity;
        this.style = style;
        this.delayMillis = delayMillis;
        started = false;
    }

    @Override
    public void run() {

        try {
            // The check keeps a repeated run from pausing a view that is already paused.
            if (!activity.gameView.isPaused()) activity.gameView.pause();

            // Only on the first run: play the ending effect.
            if (!started) {
                if (style == 3) activity.endEffects.playSpecialEnding();
                else if (style == 0
                        || style == 4) activity.endEffects.playStandardEnding();
                else {
                    // For other styles the manager decides; if it reports neither ending, no
                    // effect plays at all.
                    if (activity.gameManager.hasSpecialEnding()) activity.endEffects.playSpecialEnding();
                    else if (activity.gameManager.hasStandardEnding()) activity.endEffects.playStandardEnding();
                }
                // Set even when no effect played, so the choice is made only on the first run.
                started = true;
            }

            // Retry later until the game view is done.
            if (!activity.gameView.isAnimationDone()) {
                // Reposting this same instance keeps started true, so the effect is not replayed.
                activity.handler.postDelayed(this, delayMillis);
                return;
            }

            // Collect the game info
            GameResult localResult = activity.gameManager.getResult();
            GameResult[] resultArray;
            // Style 3 sends the other player's result first and the local result second; every
            // other style sends only the local result.
            if (style == 3)
                resultArray = new GameResult[]{activity.gameManager.getOtherResult(), localResult};
            else
                resultArray = new GameResult[]{localResult};

            // Construct intent
            Intent intent = new Intent(activity, ExamineGameResultActivity.class);
            // The style extra maps 0 to 1, 3 to 3, 4 to 4, and every other value to 2.
            intent.setAction(Intent.ACTION_MAIN);
            // Fullscreen?
            if (activity.displaySettings.isFullScreen())
                intent.putExtra("com.taldedor.quantro.ExamineGameResultActivity.INTENT_EXTRA_FULLSCREEN", true);
            // Display style
            if (style == 0)
                intent.putExtra("com.taldedor.quantro.ExamineGameResultActivity.INTENT_EXTRA_STYLE", 1);
            else if (style == 3)
                intent.putExtra("com.taldedor.quantro.ExamineGameResultActivity.INTENT_EXTRA_STYLE", 3);
            else if (style == 4)
                intent.putExtra("com.taldedor.quantro.ExamineGameResultActivity.INTENT_EXTRA_STYLE", 4);
            else
                intent.putExtra("com.taldedor.quantro.ExamineGameResultActivity.INTENT_EXTRA_STYLE", 2);
            // Game Result(s), Settings
            intent.putExtra("com.taldedor.quantro.ExamineGameResultActivity.INTENT_EXTRA_GAME_RESULT_ARRAY", resultArray);
            intent.putExtra("com.taldedor.quantro.ExamineGameResultActivity.INTENT_EXTRA_GAME_SETTINGS", activity.gameManager.getSettings());

            activity.showingResult = true;
            // Request code 3 identifies this launch when its result returns; the stats call that
            // follows gets true only for styles 0 and 2.
            activity.startActivityForResult(intent, 3);

            // Update tracked stats, if enabled
            if (QuantroPreferences.isStatsRecordingEnabled(activity))
                GameStatsRecorder.recordGame(activity.gameInfo.gameSettings.getMode(), ((style == 0) || (style == 2)));

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including in the launch, finishes the activity.
            activity.finish();
        }
    }
}
