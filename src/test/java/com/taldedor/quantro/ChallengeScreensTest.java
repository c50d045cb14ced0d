/*
 * Robolectric tests of the challenge screens, run against a ChallengeServer started per test and a
 * ChallengeDatabase opened on the test application. Each test stores challenges directly in the
 * database, builds an activity, clicks or long-presses its strip buttons and then checks the
 * database, the list contents, the last SMS the SmsManager shadow recorded, or the activities,
 * services and alarms started. setUp points the challenge server preference at the running server
 * before any activity is built; tearDown closes the database and stops the server.
 */
package com.taldedor.quantro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.SmsManager;
import android.widget.ListView;
import android.widget.TextView;

import com.taldedor.challengeserver.ChallengeServer;
import com.taldedor.quantro.communications.Challenge;
import com.taldedor.quantro.communications.nonce.Nonce;
import com.taldedor.quantro.database.ChallengeDatabase;
import com.taldedor.quantro.main.ChallengeRefresherService;
import com.taldedor.quantro.main.TicketRedeemerService;
import com.taldedor.quantro.view.challenge.ChallengeManagerStripView;
import com.taldedor.quantro.view.menu.ChallengeButtonStrip;
import com.taldedor.quantro.view.menu.KeyButtonStrip;

import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;

@RunWith(RobolectricTestRunner.class)
public class ChallengeScreensTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final ChallengeServer server = new ChallengeServer();
	private ChallengeDatabase db;

	@Before
	public void setUp() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString(QuantroPreferences.PREFERENCE_CHALLENGE_SERVER_URL, server.start()).commit();
		db = new ChallengeDatabase(app);
		db.open();
	}

	@After
	public void tearDown() {
		db.close();
		server.stop();
	}

	private Challenge store(boolean outgoing, int status, String number) {
		// The challenge expires one hour (3600000 ms) after now; the number is the last argument
		// and is what later SMS are checked against.
		Challenge c = new Challenge(new Nonce(), new Nonce(), new Date(), new Date(System.currentTimeMillis() + 3600000L), null, null, number);
		// Direction and status are set through restore before the challenge is stored, so the
		// manager finds it in that state when it loads.
		c.restore(outgoing, status, 0, new Date());
		db.putChallenge(c, false);
		return c;
	}

	private ChallengeManagerActivity startManager() {
		ChallengeManagerActivity a = Robolectric.buildActivity(ChallengeManagerActivity.class).setup().get();
		// Runs the work posted to the main looper during setup so the lists are filled before the
		// test looks at them.
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	private static ListView list(Activity a, int id) {
		ListView l = (ListView) a.findViewById(id);
		l.measure(0, 0);
		// A ListView only creates child rows once it has been laid out; here it gets 480 by 800
		// pixels, enough for the few rows these tests store.
		l.layout(0, 0, 480, 800);
		return l;
	}

	/**
	 * Finds the visible row whose strip holds the challenge, failing the test when none does.
	 */
	private static ChallengeButtonStrip row(Activity a, int list, Challenge c) {
		ListView l = list(a, list);
		for (int i = 0; i < l.getChildCount(); i++)
			if (((ChallengeButtonStrip) l.getChildAt(i)).getChallenge().equals(c))
				return (ChallengeButtonStrip) l.getChildAt(i);
		throw new AssertionError("no row for the challenge");
	}

	@Test
	public void managerListsEachStatusInItsList() {
		// One challenge for each pairing of direction and status, each with its own number.
		Challenge sent = store(true, Challenge.STATUS_PENDING, "1"), received = store(false, Challenge.STATUS_PENDING, "2"),
				declined = store(false, Challenge.STATUS_DECLINED, "3"), expired = store(true, Challenge.STATUS_EXPIRED, "4");
		ChallengeManagerActivity a = startManager();
		assertEquals(sent, list(a, R.id.challenge_manager_list_active).getItemAtPosition(0));
		assertEquals(received, list(a, R.id.challenge_manager_list_received).getItemAtPosition(0));
		assertEquals(declined, list(a, R.id.challenge_manager_list_received_history).getItemAtPosition(0));
		assertEquals(expired, list(a, R.id.challenge_manager_list_sent_history).getItemAtPosition(0));
		// The status text expected while challenges are pending and no MP key is held.
		assertEquals(a.getString(R.string.menu_challenge_text_pending_no_mp_key),
				((TextView) a.findViewById(R.id.challenge_manager_text)).getText().toString());
		// a removed challenge that arrives later goes to the history too
		Challenge removed = store(true, Challenge.STATUS_REMOVED, "5");
		((ChallengeManagerStripView) a.findViewById(R.id.challenge_manager_strip_view)).addChallenge(removed);
		// The expired challenge and the removed one added later: 2 rows in the sent history.
		assertEquals(2, list(a, R.id.challenge_manager_list_sent_history).getCount());
	}

	@Test
	public void rowAndGroupActionsChangeTheStoredChallengesAndSendTheAnswers() throws Exception {
		Challenge a1 = store(false, Challenge.STATUS_PENDING, "5551111"), b = store(false, Challenge.STATUS_PENDING, "5552222"),
				d = store(false, Challenge.STATUS_PENDING, "5553333");
		ChallengeManagerActivity a = startManager();
		row(a, R.id.challenge_manager_list_received, a1).getButton(1).performClick();	// accept
		assertTrue(db.getChallenge(a1.getNonce()).isAccepted());
		TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("5551111", sms.getDestinationAddress());
		// The answer goes to the challenger's number, its text being "Q1:" followed by the
		// challenge's nonce.
		assertEquals("Q1:" + a1.getNonce(), sms.getText());
		// Once accepted, the challenge is listed first among the active ones.
		assertEquals(a1, list(a, R.id.challenge_manager_list_active).getItemAtPosition(0));

		// A long press runs the group action, so both pending received challenges, b and d, are
		// declined and the received list ends up empty.
		row(a, R.id.challenge_manager_list_received, b).getButton(2).performLongClick();	// decline all
		assertTrue(db.getChallenge(b.getNonce()).isDeclined() && db.getChallenge(d.getNonce()).isDeclined());
		assertTrue(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText().startsWith("Q3:"));
		assertEquals(0, list(a, R.id.challenge_manager_list_received).getCount());
	}

	@Test
	public void keyStripActionsReachTheKeyManagerAndTheManualKeyScreen() {
		// With a key requested and none activated, KeyButtonStrip shows actions {1, 3}: "request
		// again" as button 0 and the code entry as button 1.
		QuantroPreferences.setMPTesterRequested(app, true);
		ChallengeManagerActivity a = startManager();
		KeyButtonStrip strip = (KeyButtonStrip) a.findViewById(R.id.challenge_manager_key_strip);
		assertEquals(a.getString(R.string.key_strip_request_again), ((TextView) strip.getButton(0).findViewById(R.id.button_content_title)).getText().toString());
		strip.getButton(0).performClick();
		assertEquals(KeyManagerActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		strip.getButton(1).performClick();
		assertEquals(ManualKeyActivationActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void newChallengeSendsItsSmsAndReturnsTheChallenge() throws Exception {
		HostContacts.register();
		NewChallengeActivity a = Robolectric.buildActivity(NewChallengeActivity.class).setup().get();
		a.findViewById(R.id.new_challenge_layout_text_contact).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		// The pick returns the phone row with id 1; the destination checked below is that
		// contact's number.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(Phone.CONTENT_URI, "1")));
		((TextView) a.findViewById(R.id.new_challenge_layout_message)).setText("beat this");
		// 10 minutes is under the shortest allowed duration, so the challenge is expected to last
		// 30 minutes.
		a.onDurationSet(0, 10);	// too short: the shortest, 30 minutes, is taken
		a.buttonStrip.getButton(0).performClick();
		// Polls up to 500 times, 10 ms apart (about 5 seconds), idling the main looper each time,
		// until the activity finishes.
		for (int i = 0; i < 500 && !a.isFinishing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Challenge c = (Challenge) shadowOf(a).getResultIntent()
				.getSerializableExtra("com.taldedor.quantro.NewChallengeActivity.INTENT_EXTRA_NEW_CHALLENGE");
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("5550123", sms.getDestinationAddress());
		assertEquals("Q0:" + c.getNonce() + " beat this", sms.getText());
		assertTrue(db.getChallenge(c.getNonce()).isOutgoing());
		// Adding 30000 ms before dividing by 60000 rounds to the nearest minute: a span of 1800000
		// ms gives 30.
		assertEquals(30, (c.getExpirationDate().getTime() - c.getDate().getTime() + 30000) / 60000);
	}

	@Test
	public void bootStartsTheRefresherAndSchedulesTheRequestedTicket() {
		QuantroPreferences.setMPTesterRequested(app, true);
		// setPackage restricts the boot broadcast to the app's own receivers.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ChallengeRefresherService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// The alarm's PendingIntent is expected to carry an intent for TicketRedeemerService.
		assertEquals(TicketRedeemerService.class.getName(), shadowOf(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
	}
}
