package com.taldedor.quantro;

import com.taldedor.quantro.communications.Challenge;
import com.taldedor.quantro.communications.QuantroSMSMessageBody;

import java.util.Date;

/**
 * Sends the new challenge, off the UI thread: stores it, then sends its SMS, whose result comes
 * to main.SMSBroadcastReceiver.  On success the screen closes and hands the challenge back; if
 * the challenge can't be stored, dialog 3 shows, if its SMS can't be sent, dialog 2.
 */
class SendChallengeTask implements Runnable {

	final NewChallengeActivity activity;

	SendChallengeTask(NewChallengeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		long duration = 60000L * (60 * activity.durationHours + activity.durationMinutes);
		Challenge c = Challenge.newOutgoing(new Date(System.currentTimeMillis() + duration), activity.contactKey,
				activity.contactName, activity.contactNumber);
		String message = activity.messageView.getText().toString().trim();
		try {
			activity.challengeDatabase.putChallenge(c, false);
		} catch (RuntimeException e) {
			finish(3);
			return;
		}
		try {
			new QuantroSMSMessageBody(QuantroSMSMessageBody.TYPE_CHALLENGE, c.getNonce(),
					message.length() == 0 ? null : message).send(activity, c.getNumber());
		} catch (RuntimeException e) {
			activity.challengeDatabase.deleteChallenge(c);
			finish(2);
			return;
		}
		activity.newChallenge = c;
		finish(-1);
	}

	/**
	 * On the UI thread: the wait ends with the failure dialog, or with the screen closing (-1).
	 */
	private void finish(final int failureDialog) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.dialogManager.dismissDialog(1);
				if (failureDialog < 0)
					activity.finish();
				else
					activity.dialogManager.showDialog(failureDialog);
			}
		});
	}
}
