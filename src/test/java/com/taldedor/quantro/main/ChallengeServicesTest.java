/*
 * Drives the challenge receiver and its services under Robolectric, from SMS and sent-result
 * broadcasts to ChallengeRefresherService, and checks what ends up in ChallengeDatabase. Each
 * broadcast is sent ordered with a result code and followed by the service it starts, whose
 * onHandleIntent runs at once on the test thread. Tests that need a server start a local
 * ChallengeServer, store its URL in the default preferences, and stop it in finally.
 */
package com.taldedor.quantro.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;

import com.taldedor.challengeserver.ChallengeServer;
import com.taldedor.quantro.HostContacts;
import com.taldedor.quantro.QuantroPreferences;
import com.taldedor.quantro.communications.Challenge;
import com.taldedor.quantro.communications.QuantroSMSMessageBody;
import com.taldedor.quantro.communications.nonce.Nonce;
import com.taldedor.quantro.database.ChallengeDatabase;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(org.robolectric.RobolectricTestRunner.class)
public class ChallengeServicesTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * A GSM SMS-DELIVER PDU from the number, its text in UCS-2.
	 */
	public static byte[] deliverPdu(String from, String text) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0);	// no service centre
		pdu.write(0x04);	// SMS-DELIVER
		// The address length counts digits, 7 for 5551234, not bytes.
		pdu.write(from.length());
		pdu.write(0x81);
		// Digits go in pairs with the two digits of each pair swapped, padded with F when odd:
		// 5551234 becomes 55 51 23 4F, written as 0x55, 0x15, 0x32, 0xF4.
		String digits = from.length() % 2 == 0 ? from : from + "F";
		for (int i = 0; i < digits.length(); i += 2)
			pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		pdu.write(0);	// protocol
		pdu.write(0x08);	// UCS-2
		pdu.writeBytes(new byte[] { 0x62, 0x21, 0x61, 0, 0, 0, 0 });
		// The length byte counts the UTF-16 bytes, two per character, so the text must fit in 255
		// bytes.
		byte[] ud = text.getBytes(StandardCharsets.UTF_16BE);
		pdu.write(ud.length);
		pdu.writeBytes(ud);
		return pdu.toByteArray();
	}

	/**
	 * The broadcast reaches the receiver with the result code; the service it starts runs the intent.
	 */
	private void broadcast(Intent intent, int resultCode) {
		// Clearing first makes getNextStartedService return the service this broadcast started,
		// not one left by an earlier broadcast.
		shadowOf(app).clearStartedServices();
		app.sendOrderedBroadcast(intent, null, null, null, resultCode, null, null);
		// Idling the main looper lets the receiver run before the started service is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		Intent service = shadowOf(app).getNextStartedService();
		// The service is built from the started intent and its onHandleIntent is called directly,
		// so its work is done when broadcast returns.
		Robolectric.buildService(ReceivedActionPerformingService.class, service).create().get().onHandleIntent(service);
	}

	private void receiveSms(String from, QuantroSMSMessageBody body) {
		broadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] { deliverPdu(from, body.toString()) }), Activity.RESULT_OK);
	}

	private String startServer(ChallengeServer server) throws Exception {
		String url = server.start();
		// commit writes synchronously, so the services read this URL as soon as they run.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString(QuantroPreferences.PREFERENCE_CHALLENGE_SERVER_URL, url).commit();
		return url;
	}

	@Test
	public void receivedChallengeSmsIsStoredAndItsAcceptUpdatesIt() throws Exception {
		// A message body with 0 brings in a challenge, stored as pending and incoming under the
		// sender's number; one with 1 for the same nonce, below, marks it accepted.
		HostContacts.register();
		Nonce n = new Nonce(), fromBob = new Nonce();
		receiveSms("5551234", new QuantroSMSMessageBody(0, n, "beat this"));
		receiveSms("5559876", new QuantroSMSMessageBody(0, fromBob, "beat this"));
		ChallengeDatabase db = new ChallengeDatabase(app);
		db.open();
		Challenge c = db.getChallenge(n);
		assertTrue(c.isPending() && !c.isOutgoing());
		assertEquals("5551234", c.getNumber());
		// the sender's name is the contact's with that number, and none for a number no contact has
		assertEquals(null, c.getName());
		assertEquals("Bob", db.getChallenge(fromBob).getName());
		// broadcast already took the first started service, so the next one was started by the
		// receiving service while it ran.
		assertEquals(ChallengeRefresherService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		receiveSms("5551234", new QuantroSMSMessageBody(1, n, null));
		assertTrue(db.getChallenge(n).isAccepted());
		db.close();
	}

	@Test
	public void sentResultTellsTheServerAndFailedResultIsRecordedAndNotified() throws Exception {
		ChallengeServer server = new ChallengeServer();
		startServer(server);
		try {
			ChallengeDatabase db = new ChallengeDatabase(app);
			db.open();
			// Expiry four hours ahead: 14400000 ms is 4 × 3600 × 1000.
			Date expires = new Date(System.currentTimeMillis() + 14400000L);
			Challenge sent = Challenge.newOutgoing(expires, null, "Ann", "5550000"), lost = Challenge.newOutgoing(expires, null, "Bob", "5551234");
			db.putChallenge(sent, false);
			db.putChallenge(lost, false);
			// OK leaves the sent challenge pending; the no-service error marks the other one
			// failed and posts exactly one notification, checked below.
			for (Challenge c : new Challenge[] { sent, lost })
				broadcast(new Intent("com.taldedor.quantro.CHALLENGE_SMS_SENT").putExtra("com.taldedor.quantro.CHALLENGE_SMS_SENT_NONCE", c.getNonce()),
						c == sent ? Activity.RESULT_OK : SmsManager.RESULT_ERROR_NO_SERVICE);
			assertTrue(db.getChallenge(sent.getNonce()).isPending());
			assertTrue(db.getChallenge(lost.getNonce()).isFailed());
			assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size());
			db.close();
		} finally {
			server.stop();
		}
	}

	@Test
	public void refresherMergesStatesWithTheServerAndReArmsItsAlarm() throws Exception {
		ChallengeServer server = new ChallengeServer();
		startServer(server);
		try {
			ChallengeDatabase db = new ChallengeDatabase(app);
			db.open();
			// the other phone sent a challenge and told the server; this phone accepted it.
			Challenge sent = Challenge.newOutgoing(new Date(System.currentTimeMillis() + 14400000L), null, "Ann", "5550000");
			assertTrue(sent.tellServerSent());
			// This phone's copy takes a fresh nonce of its own plus the sent challenge's nonce,
			// and is stored already accepted.
			Challenge got = new Challenge(new Nonce(), sent.getNonce(), new Date(), sent.getExpirationDate(), null, "Bob", "5551234");
			got.setStatus(Challenge.STATUS_ACCEPTED);
			db.putChallenge(got, false);
			db.close();

			Intent alarm = new Intent(app, ChallengeRefresherService.class)
					.putExtra("com.taldedor.quantro.main.ChallengeRefresherService.INTENT_EXTRA_FROM_ALARM", true);
			ChallengeRefresherService service = Robolectric.buildService(ChallengeRefresherService.class, alarm).create().get();
			// The alarm-driven refresh merges with the server: the accepted copy becomes
			// confirmed, refreshAll then confirms the sender's challenge too, and the next alarm
			// is scheduled.
			service.onHandleIntent(alarm);
			db.open();
			assertTrue(db.getChallenge(got.getNonce()).isConfirmed());
			Challenge.refreshAll(new ArrayList<Challenge>(Arrays.asList(sent)));
			assertTrue(sent.isConfirmed());
			assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());

			// the sender cancels; a forced refresh on the same service brings it here.
			sent.setStatus(Challenge.STATUS_CANCELLED);
			Challenge.refreshAll(new ArrayList<Challenge>(Arrays.asList(sent)));
			service.onHandleIntent(new Intent(app, ChallengeRefresherService.class)
					.putExtra("com.taldedor.quantro.main.ChallengeRefresherService.INTENT_EXTRA_SHOULD_REFRESH_ALL", true));
			assertTrue(db.getChallenge(got.getNonce()).isCancelled());
			db.close();
		} finally {
			server.stop();
		}
	}
}
