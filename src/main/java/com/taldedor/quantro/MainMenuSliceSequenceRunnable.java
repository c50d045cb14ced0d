/*
 * Starts the animated slice sequence view inside the content of the title bar strip's button 1. It
 * expects that view to exist there, because the lookup result is cast and started without a check.
 */
package com.taldedor.quantro;

import com.taldedor.quantro.view.game.SliceSequenceView;

class MainMenuSliceSequenceRunnable implements Runnable {

    final MainMenuActivity activity;
    
    MainMenuSliceSequenceRunnable(MainMenuActivity a) {
        activity = a;
    }
    
    public void run() {
        SliceSequenceView ssv = 
            (SliceSequenceView)(activity.titleBarStrip.getButton(1)
                .getContentView().findViewById(R.id.button_content_slice_sequence_view));
        ssv.start();
    }
}
