/*
 * Handles a dialog button on the game-result screen. It hides the panel if it is showing, marks a
 * result as chosen, and finishes with RESULT_OK and result code 2. The reply also names which
 * element of the activity's gameResults array to replay, and it echoes back any echo extra from
 * the launching intent.
 */
package com.taldedor.quantro;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

class ExamineReplayFirstListener implements DialogInterface.OnClickListener {

    final ExamineGameResultActivity activity;
    ExamineReplayFirstListener(ExamineGameResultActivity a) {
        activity = a;
    }

    public void onClick(DialogInterface dialog, int id) {

        if (activity.panelShown) {
            activity.panel.hide();
        }

        activity.resultChosen = true;

        Intent intent = new Intent();

        Intent to = activity.getIntent();
        // The echo is copied only when the launching intent had one.
        if (to.hasExtra("com.taldedor.quantro.ExamineGameResultActivity.INTENT_EXTRA_ECHO"))
            intent.putExtra(
                    "com.taldedor.quantro.ExamineGameResultActivity.INTENT_EXTRA_ECHO",
                    to.getSerializableExtra("com.taldedor.quantro.ExamineGameResultActivity.INTENT_EXTRA_ECHO")
            );

        intent.putExtra(
                "com.taldedor.quantro.ExamineGameResultActivity.INTENT_RESULT_EXTRA",
                2);
        // The index is 0 when there is a single game result and 1 otherwise; for example, with
        // three results it is 1.
        intent.putExtra(
                "com.taldedor.quantro.ExamineGameResultActivity.INTENT_RESULT_GAME_RESULT_REPLAY_ARRAY_INDEX",
                activity.gameResults.length == 1 ? 0 : 1);

        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

}
