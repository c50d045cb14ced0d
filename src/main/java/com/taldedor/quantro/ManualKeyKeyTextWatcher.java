package com.taldedor.quantro;

import android.text.Editable;
import android.text.TextWatcher;

import com.taldedor.quantro.keys.PromotionalKey;
import com.taldedor.quantro.keys.QuantroXLKey;

/**
 * Enables the activate button whenever the entered text passes either key check.
 */
class ManualKeyKeyTextWatcher implements TextWatcher {

	// =====		FIELDS			=========================================				[[

	final ManualKeyActivationActivity activity;
	
	// =====		END FIELDS		=========================================				]]
	
	// =====		METHODS			=========================================				[[
	
	ManualKeyKeyTextWatcher(ManualKeyActivationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	
	/**
	 * Respond to changes to the key code entered.  Test for validity and change
	 * the 'activate' button state if the value has changed.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		
		// Test for validity.  A Quantro XL key and a Promotional key are both possible.
		String key = s.toString();
		// Starts false, so text that fails both checks disables activation.
		boolean valid = false;
		if (QuantroXLKey.isBracketedXLKey(key) || PromotionalKey.isWellFormed(key))
			valid = true;
		
		// The button is touched only when validity flips, so edits that keep the key valid, or
		// keep it invalid, leave it alone.
		if (valid != activity.keyValid) {
			activity.keyValid = valid;
			activity.activateButton.setEnabled(activity.keyValid, true);
		}
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}
	
	// =====		END METHODS			=========================================				]]
}
