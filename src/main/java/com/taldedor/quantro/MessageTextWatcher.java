/*
 * Updates the challenge screen's remaining-characters label after each edit of the message.
 */
package com.taldedor.quantro;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Shows how many characters the challenge's message has left.
 */
class MessageTextWatcher implements TextWatcher {

	final NewChallengeActivity activity;

	MessageTextWatcher(NewChallengeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	@Override
	public void afterTextChanged(Editable s) {
		// Remaining is maxMessageLength minus the current length: a limit of 140 with 100
		// characters typed shows 40.
		activity.charsRemainingView.setText(activity.charsRemainingPrefix + (activity.maxMessageLength - s.length())
				+ activity.charsRemainingSuffix);
	}
}
