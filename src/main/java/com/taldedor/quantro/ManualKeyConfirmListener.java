/*
 * Confirms leaving manual key activation: an activation still in progress is cancelled first, and
 * then the activity leaves in every case.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class ManualKeyConfirmListener implements DialogInterface.OnClickListener {
	final ManualKeyActivationActivity activity;
	
	ManualKeyConfirmListener(ManualKeyActivationActivity a) {
		activity = a;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (activity.activationInProgress) {
			activity.keyActivator.cancelActivation();
		}
		
		activity.leave();
	}
	
}
