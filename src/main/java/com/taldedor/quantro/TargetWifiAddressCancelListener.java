/*
 * Cancel button handler that tells the helper about the cancellation only when helperActive is
 * set, then finishes the activity without setting any result.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class TargetWifiAddressCancelListener implements DialogInterface.OnClickListener {
	final TargetWifiAddressActivity activity;

	 TargetWifiAddressCancelListener(TargetWifiAddressActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (activity.helperActive)
			activity.helper.onCancelled();
		activity.finish();
	}
}
