package com.taldedor.quantro.dialog;

import android.content.Context;
import android.content.res.Resources;

import com.taldedor.quantro.R;

/**
 * Texts that hold a value, named by a code.  display and role say where the text shows and its
 * part there (100, a dialog; 10000, its message).  Codes 980, 981 and 982: the key server's
 * request limit was reached while buying a key, continuing a purchase or reactivating a key;
 * the value is the wait in milliseconds, shown in whole minutes.
 */
public class TextFormatting {

	public static String format(Context context, Resources res, int display, int code, int role, long value) {
		if (res == null)
			res = context.getResources();
		int text;
		switch (code) {
		case 980:
			text = R.string.text_formatting_limit_buy;
			break;
		case 981:
			text = R.string.text_formatting_limit_buy_continue;
			break;
		case 982:
			text = R.string.text_formatting_limit_reactivation;
			break;
		default:
			throw new IllegalArgumentException("No text has the code " + code);
		}
		return res.getString(text, Math.max(0, (value + 59999) / 60000));
	}
}
