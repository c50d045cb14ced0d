/*
 * Caps the length of a CustomGameModeActivity text field at the activity's maxNameLength. Any edit
 * that would make the resulting text longer is rejected whole, and the characters themselves are
 * not checked.
 */
package com.taldedor.quantro;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Input filter limiting the length of the name entry.
 * 
 *
 */
class CustomGameModeInputFilter implements InputFilter {

	// =====		FIELDS			=========================================				[[

	final CustomGameModeActivity activity;
	
	// =====		END FIELDS		=========================================				]]
	
	// =====		METHODS			=========================================				[[
	
	CustomGameModeInputFilter(CustomGameModeActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int destStart, int destEnd) {
		
	    // Length after the edit is the current length, minus the replaced span, plus the inserted
	    // span. For example, 10 characters with 2 replaced by 3 gives 11, which passes when
	    // maxNameLength is 11 or more.
	    boolean validLength = (dest.length() - (destEnd - destStart) + (end - start)) <= activity.maxNameLength;
	    if (validLength) {
	        // A null return tells Android to apply the edit as typed.
	        return null;
	    }

	    // Modification denied.
	    return dest.subSequence(destStart, destEnd);
	}

	// =====		END METHODS		=========================================				]]
}
