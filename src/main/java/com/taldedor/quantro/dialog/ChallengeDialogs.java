/*
 * Turns two kinds of challenge news, that challenges changed and that a challenge's SMS failed to
 * send, into text and delivers it either as a status-bar notification or as an OK dialog in an
 * activity. Both paths look the challenge up by nonce, treat a missing challenge as none, and pick
 * a general or a named message. Each kind of notification reuses one fixed id, so a new one
 * replaces the last of its kind.
 */
package com.taldedor.quantro.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.taldedor.quantro.ChallengeManagerActivity;
import com.taldedor.quantro.R;
import com.taldedor.quantro.communications.Challenge;
import com.taldedor.quantro.communications.nonce.Nonce;
import com.taldedor.quantro.database.ChallengeDatabase;

import java.io.IOException;

/**
 * Tells the user about changed challenges and failed sends, by notification
 * or by a dialog in the activity in front.
 */
public class ChallengeDialogs {

	private static final int NOTIFICATION_UPDATED = 1;
	private static final int NOTIFICATION_FAILED = 2;

	/**
	 * A notification that challenges changed, naming the one that did if only one did.
	 */
	public static void notifyUser(Context context, ChallengeDatabase db, Nonce emphasis) {
		notify(context, NOTIFICATION_UPDATED, context.getString(R.string.challenge_updated_title), updatedText(context, db, emphasis));
	}

	/**
	 * The same news as a dialog in the activity.
	 */
	public static void showInActivity(Activity activity, ChallengeDatabase db, Nonce emphasis) {
		show(activity, activity.getString(R.string.challenge_updated_title), updatedText(activity, db, emphasis));
	}

	/**
	 * A dialog saying that the challenge's SMS could not be sent.
	 */
	public static void showChallengeDialog(Activity activity, ChallengeDatabase db, Nonce nonce) {
		show(activity, activity.getString(R.string.challenge_failed_title), failedText(activity, load(db, nonce)));
	}

	public static void showFailedNotification(Context context, Challenge c) {
		notify(context, NOTIFICATION_FAILED, context.getString(R.string.challenge_failed_title), failedText(context, c));
	}

	private static Challenge load(ChallengeDatabase db, Nonce nonce) {
		try {
			// A null nonce returns null without querying the database, and a read failure also
			// gives null, so callers fall back to the general text.
			return nonce == null ? null : db.getChallenge(nonce);
		} catch (IOException e) {
			return null;
		}
	}

	private static String who(Challenge c) {
		// The stored name is used when present; otherwise the phone number identifies the
		// challenge.
		return c.getName() != null ? c.getName() : c.getNumber();
	}

	private static String updatedText(Context context, ChallengeDatabase db, Nonce emphasis) {
		Challenge c = load(db, emphasis);
		if (c == null)
			return context.getString(R.string.challenge_updated_message);
		// The challenge's status indexes the status-names array, so status 2 picks its third
		// entry.
		return context.getString(R.string.challenge_updated_one, who(c),
				context.getResources().getStringArray(R.array.challenge_status_names)[c.getStatus()]);
	}

	private static String failedText(Context context, Challenge c) {
		// With no challenge, the name slot gets an empty string instead of failing.
		return context.getString(R.string.challenge_failed_message, c == null ? "" : who(c));
	}

	private static void show(final Activity activity, final String title, final String message) {
		// Posting through runOnUiThread lets any thread call this; on the UI thread it runs at
		// once.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
						.setPositiveButton(android.R.string.ok, null).show();
			}
		});
	}

	private static void notify(Context context, int id, String title, String text) {
		// Tapping opens the challenge manager, and auto-cancel clears the notification on that
		// tap.
		PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, ChallengeManagerActivity.class), 0);
		Notification n = new Notification.Builder(context).setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(title).setContentText(text).setContentIntent(open).setAutoCancel(true).build();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, n);
	}
}
