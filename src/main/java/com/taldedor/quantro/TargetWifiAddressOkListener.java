/*
 * OK button handler for the address dialog: it informs the helper when helperActive is set,
 * returns the typed address as an OK result only when AddressUtils accepts it, and finishes the
 * activity either way.
 */
package com.taldedor.quantro;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.taldedor.quantro.utils.AddressUtils;

class TargetWifiAddressOkListener implements DialogInterface.OnClickListener {
	final TargetWifiAddressActivity activity;

	TargetWifiAddressOkListener(TargetWifiAddressActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (activity.helperActive)
			activity.helper.onAccepted();
		
		String address = activity.addressField.getText().toString();
		// An address that fails validation skips setResult, so this click records no OK result and
		// the activity still finishes below.
		if (AddressUtils.isValidAddress(address)) {
			// Send it back to the caller!
			Intent target = new Intent();
			target.putExtra("com.taldedor.quantro.TargetWifiAddressActivity.INTENT_RESULT_EXTRA_IP", address);
			target.putExtra("com.taldedor.quantro.TargetWifiAddressActivity.INTENT_RESULT_EXTRA_ACTION", 1);
			activity.setResult(Activity.RESULT_OK, target);
		}
		
		activity.finish();		
	}
}
