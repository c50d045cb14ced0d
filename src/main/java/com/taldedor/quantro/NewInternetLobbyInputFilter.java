package com.taldedor.quantro;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Input filter for the name entry; only allows matching text within
 * the length limit.
 * 
 *
 */
class NewInternetLobbyInputFilter implements InputFilter {

	// =====		FIELDS			=========================================				[[

	final NewInternetLobbyActivity activity;
	
	// =====		END FIELDS		=========================================				]]
	
	// =====		METHODS			=========================================				[[
	
	NewInternetLobbyInputFilter(NewInternetLobbyActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int destStart, int destEnd) {
		
	    // Length after the edit is the current length, minus the replaced span, plus the new text.
	    // Example: 10 chars with 2 replaced by 3 gives 11.
	    boolean validLength = (dest.length() - (destEnd - destStart) + (end - start)) <= activity.maxNameLength;
	    
	    // See if it's a match and return null if it is.
	    if (activity.namePattern.matcher(source.subSequence(start, end)).matches() && validLength) {
	        // Returning null accepts the change as typed. Both the pattern and the length must
	        // pass.
	        return null;
	    }

	    // Modification denied.
	    return dest.subSequence(destStart, destEnd);
	}

	// =====		END METHODS		=========================================				]]
}
