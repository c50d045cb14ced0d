package com.taldedor.quantro;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps the challenge's message to ASCII, at most the activity's maximum length: a non-ASCII
 * input is refused, a long one cut.
 */
class AsciiInputFilter implements InputFilter {

	final NewChallengeActivity activity;

	AsciiInputFilter(NewChallengeActivity activity) {
		this.activity = activity;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		if (!activity.asciiPattern.matcher(source.subSequence(start, end)).matches())
			return "";
		int room = activity.maxMessageLength - (dest.length() - (dend - dstart));
		if (room >= end - start)
			return null;
		return room <= 0 ? "" : source.subSequence(start, start + room);
	}
}
