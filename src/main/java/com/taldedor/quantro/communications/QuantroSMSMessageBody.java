package com.taldedor.quantro.communications;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

import com.taldedor.quantro.R;
import com.taldedor.quantro.communications.nonce.Nonce;
import com.taldedor.quantro.main.SMSBroadcastReceiver;

import java.io.IOException;
import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The body of a Q message: an SMS that carries a challenge, or the answer to one,
 * between two phones.  Its text is "Q", the type's digit, ":", the challenge's
 * nonce, then optionally a space and the sender's words for the reader.
 */
public class QuantroSMSMessageBody implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final int TYPE_CHALLENGE = 0;
	public static final int TYPE_ACCEPT = 1;
	public static final int TYPE_COMMIT = 2;
	public static final int TYPE_REFUSAL = 3;

	private static final Pattern FORMAT = Pattern.compile("Q([0-3]):([0-9a-f]+)(?: (.*))?", Pattern.DOTALL);

	private final int type;
	private final Nonce nonce;
	private final String text;

	public QuantroSMSMessageBody(int type, Nonce nonce, String text) {
		this.type = type;
		this.nonce = nonce;
		this.text = text;
	}

	/**
	 * The body of an SMS text, or null if the text is no Q message.
	 */
	public static QuantroSMSMessageBody parse(String s) throws IOException {
		Matcher m = s == null ? null : FORMAT.matcher(s);
		if (m == null || !m.matches())
			return null;
		return new QuantroSMSMessageBody(m.group(1).charAt(0) - '0', new Nonce(m.group(2)), m.group(3));
	}

	public int getType() { return type; }
	public Nonce getNonce() { return nonce; }
	public boolean isChallenge() { return type == TYPE_CHALLENGE; }
	public boolean isAccept() { return type == TYPE_ACCEPT; }
	public boolean isRefusal() { return type == TYPE_REFUSAL; }

	/**
	 * Sends this body by SMS to the number; the result of the sending comes to
	 * main.SMSBroadcastReceiver with the challenge's nonce.
	 */
	public void send(Context context, String number) {
		Intent sent = new Intent(context.getString(R.string.intent_action_challenge_sms_sent), null, context, SMSBroadcastReceiver.class)
				.putExtra(context.getString(R.string.intent_action_challenge_sms_sent_extra_nonce), nonce);
		SmsManager.getDefault().sendTextMessage(number, null, toString(),
				PendingIntent.getBroadcast(context, nonce.hashCode(), sent, PendingIntent.FLAG_UPDATE_CURRENT), null);
	}

	/**
	 * The SMS text that parse reads back.
	 */
	@Override
	public String toString() {
		return "Q" + type + ":" + nonce + (text == null ? "" : " " + text);
	}
}
