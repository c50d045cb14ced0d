/*
 * Handles a dialog button on the game-result screen. It closes the panel if it is showing and
 * marks a result as chosen. It then finishes the activity with RESULT_OK and result code 0. Any
 * echo extra from the launching intent is copied into the reply, so the caller can match the
 * answer to its request.
 */
package com.taldedor.quantro;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

class ExamineCloseListener implements DialogInterface.OnClickListener {

    final ExamineGameResultActivity activity;
    ExamineCloseListener(ExamineGameResultActivity a) {
        activity = a;
    }

    public void onClick(DialogInterface dialog, int id) {

        if (activity.panelShown) {
            activity.panel.close();
        }

        activity.resultChosen = true;

        Intent intent = new Intent();

        Intent to = activity.getIntent();
        // The echo is copied only when the launching intent carried one, so a caller that sent
        // none gets none back.
        if (to.hasExtra("com.taldedor.quantro.ExamineGameResultActivity.INTENT_EXTRA_ECHO"))
            intent.putExtra(
                    "com.taldedor.quantro.ExamineGameResultActivity.INTENT_EXTRA_ECHO",
                    to.getSerializableExtra("com.taldedor.quantro.ExamineGameResultActivity.INTENT_EXTRA_ECHO")
            );

        intent.putExtra(
                "com.taldedor.quantro.ExamineGameResultActivity.INTENT_RESULT_EXTRA",
                0);

        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

}
