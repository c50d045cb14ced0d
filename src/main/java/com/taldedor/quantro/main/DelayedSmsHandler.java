package com.taldedor.quantro.main;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.util.Log;

/**
 * Takes a received Q message out of the SMS inbox once the messaging app has
 * stored it, so that the user sees challenges in the app and not as SMS text.
 * SMSBroadcastReceiver posts each Q part here (what 0, obj the SmsMessage) a
 * little after it arrives.
 */
public class DelayedSmsHandler extends Handler {

	final SMSBroadcastReceiver receiver;
	final Context context;

	public DelayedSmsHandler(SMSBroadcastReceiver r, Context c) {
		receiver = r;
		context = c.getApplicationContext();
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what != 0)
			return;
		SmsMessage sms = (SmsMessage) msg.obj;
		try {
			context.getContentResolver().delete(Uri.parse("content://sms/inbox"), "address = ? AND body = ?",
					new String[] { sms.getOriginatingAddress(), sms.getMessageBody() });
		} catch (Exception e) {
			Log.w("DelayedSmsHandler", "could not remove a Q message from the inbox", e);
		}
	}
}
