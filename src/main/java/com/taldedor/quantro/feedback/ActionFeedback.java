package com.taldedor.quantro.feedback;

import android.content.Context;
import android.media.AudioManager;

/**
 * Sound feedback for the user's actions.
 */
public class ActionFeedback {

	private final AudioManager audio;

	public ActionFeedback(Context context) {
		audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * Plays the click of a key press for the back key.
	 */
	public void backButtonPressed() {
		audio.playSoundEffect(AudioManager.FX_KEY_CLICK);
	}

	/**
	 * A button was pressed.
	 */
	public void onPress() {
		audio.playSoundEffect(AudioManager.FX_KEY_CLICK);
	}

	/**
	 * A button was held for a group action.
	 */
	public void onLongPress() {
		audio.playSoundEffect(AudioManager.FX_KEYPRESS_RETURN);
	}
}
