/*
 * Drives KeyManagerActivity under Robolectric against a KeyServer started for each test, whose URL
 * setUp writes into the default shared preferences along with a fixed ANDROID_ID. Tests start
 * activities through start(), which records each controller so tearDown can destroy them before
 * stopping the server and resetting the static BillingService.paid flag. Asynchronous work is
 * awaited with waitFor, which alternately advances the main looper and sleeps until a condition
 * holds. Dialogs are checked and pressed by id through showing and press. The tests cover
 * purchases, the mapping from request result to dialog, reactivation up to KeyServer.LIMIT,
 * forgetting a key and tester requests redeemed by TicketRedeemerService.
 */
package com.taldedor.quantro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.taldedor.keyserver.KeyServer;
import com.taldedor.quantro.billing.BillingManager;
import com.taldedor.quantro.billing.BillingService;
import com.taldedor.quantro.keys.KeyStorage;
import com.taldedor.quantro.keys.MPKeyBuilder;
import com.taldedor.quantro.keys.QuantroMPKey;
import com.taldedor.quantro.keys.QuantroXLKey;
import com.taldedor.quantro.keys.QuantroXLKeyBuilder;
import com.taldedor.quantro.main.TicketRedeemerService;
import com.taldedor.quantro.view.dialog.BaseDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class KeyManagerActivityTest {

	KeyServer server;
	/**
	 * Every activity built by start() is appended here so tearDown destroys it; the reactivation
	 * test starts two activities and relies on both being destroyed.
	 */
	List<ActivityController<KeyManagerActivity>> started = new ArrayList<ActivityController<KeyManagerActivity>>();
	Context context = RuntimeEnvironment.getApplication();

	/**
	 * The key server's stand-in, set as the key server, and this device's ID.
	 */
	@Before
	public void setUp() throws Exception {
		server = new KeyServer();
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(QuantroPreferences.PREFERENCE_KEY_SERVER, server.url()).commit();
		// Keys built with setAndroidIDFromContext bind to this ID, while storeOtherDevicesKey sets
		// a different one, so that key does not match this device.
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
	}

	@After
	public void tearDown() {
		// destroyed, the activities stop observing the store.
		for (ActivityController<KeyManagerActivity> controller : started)
			controller.destroy();
		server.stop();
		// The flag is static, so a test that sets it to true would otherwise leave it set for the
		// tests that run after it.
		BillingService.paid = false;
	}

	/**
	 * Runs the main looper until done (10 s at most).
	 */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 1000 rounds of 10 ms looper time plus 10 ms of real sleep; the sleep gives
		// background threads real time to reach the server. When the limit is hit it returns
		// without failing, so callers assert the condition afterwards.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
	}

	static boolean showing(KeyManagerActivity activity, int id) {
		// A dialog id never created gives null and a dismissed dialog is not showing; both cases
		// yield false.
		Dialog dialog = shadowOf(activity).getDialogById(id);
		return dialog != null && dialog.isShowing();
	}

	static void press(KeyManagerActivity activity, int id, int button) {
		((BaseDialog) shadowOf(activity).getDialogById(id)).getButton(button).performClick();
		// Running the queued main-looper work lets the click's effects be seen as soon as press
		// returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	KeyManagerActivity start(Intent intent) {
		// setup() takes the activity through create, start and resume. The returned activity is
		// the last controller added, which is the one just built.
		started.add(Robolectric.buildActivity(KeyManagerActivity.class, intent).setup());
		return started.get(started.size() - 1).get();
	}

	/**
	 * An XL key with a code, bound to another device, so that it needs reactivation.
	 */
	QuantroXLKey storeOtherDevicesKey() throws Exception {
		QuantroXLKeyBuilder builder = new QuantroXLKeyBuilder();
		builder.setKeyFromString("[XL: QUJDREVGR0g]", "tag", "promo", "signature");
		builder.setAndroidID("another device");
		QuantroXLKey key = (QuantroXLKey) builder.build();
		KeyStorage.saveXLKey(context, key);
		return key;
	}

	@Test
	public void menuOpensTheKeyManagerWhereAnUnpaidPurchaseLeavesNoKey() throws Exception {
		MainMenuActivity menu = MainMenuActivityTest.startMenu();
		// The item is found by the index of its resource name in cachedMenuResources, so the test
		// follows the menu's current order rather than a fixed position.
		menu.mmbs_onItemClick(null, Arrays.asList(menu.cachedMenuResources).indexOf("key_manager"));
		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(KeyManagerActivity.class.getName(), intent.getComponent().getClassName());

		KeyManagerActivity activity = start(intent);
		activity.kvad_userActionOnXLKey();
		assertTrue(showing(activity, 5));
		press(activity, 5, DialogInterface.BUTTON_POSITIVE);
		// the order comes back cancelled.
		BillingManager orders = new BillingManager(activity);
		// It waits first for the purchase record to appear, then for busyState to return to -1.
		// Only after both does it check the purchase state and that no key was stored.
		waitFor(() -> orders.getCurrentPurchase().purchase != null);
		waitFor(() -> activity.busyState == -1);
		assertEquals(1, orders.getCurrentPurchase().purchase.getInt("purchaseState"));
		assertNull(KeyStorage.loadXLKey(activity));
		assertFalse(showing(activity, 4));
	}

	@Test
	public void aPaidPurchaseIsSentToTheKeyServerWhichRefusesIt() throws Exception {
		BillingService.paid = true;
		KeyManagerActivity activity = start(null);
		activity.kvad_userBuyXLKeyInApp();
		waitFor(() -> showing(activity, 14));
		assertTrue(showing(activity, 14));
		// the order is kept in the key, so that the purchase can be continued.
		QuantroXLKey kept = KeyStorage.loadXLKey(activity);
		// The stored key holds the order's JSON but no code yet.
		assertNotNull(kept.getJSON());
		assertNull(kept.getKey());
		// Dismissing dialog 14 first means the next waitFor sees the dialog shown again by the
		// continued purchase, not the earlier one.
		activity.dialogManager.dismissDialog(14);
		activity.kvad_userContinueBuyingXLKeyInApp();
		waitFor(() -> showing(activity, 14));
		assertEquals(2, activity.actionType);
	}

	@Test
	public void theMPKeyCodeIsCopied() throws Exception {
		MPKeyBuilder builder = new MPKeyBuilder();
		builder.setKeyFromString("[MP: QUJDREVGR0g]", "tag", "promo", "signature");
		builder.setAndroidIDFromContext(context);
		KeyStorage.saveMPKey(context, (QuantroMPKey) builder.build());
		KeyManagerActivity activity = start(null);
		activity.kvad_userActionOnMPKey();
		press(activity, 25, DialogInterface.BUTTON_POSITIVE);
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("QUJDREVGR0g", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void eachResultShowsItsDialogAndEndsTheBusyState() throws Exception {
		KeyManagerActivity activity = start(null);
		QuantroXLKey key = storeOtherDevicesKey();
		// Each pair is a result code passed to onKeyRequestResult and the dialog id it must show;
		// results 3 and 4 both lead to dialog 17.
		int[][] resultToDialog = { { 1, 12 }, { 2, 13 }, { 5, 14 }, { 7, 15 }, { 3, 17 }, { 4, 17 } };
		for (int[] pair : resultToDialog) {
			// Both fields are set to 3 before every result, so the check that busyState becomes -1
			// tests this call and not an earlier one.
			activity.actionType = activity.busyState = 3;
			activity.onKeyRequestResult(null, key, pair[0]);
			assertTrue("result " + pair[0], showing(activity, pair[1]));
			assertEquals(-1, activity.busyState);
			// Without this dismissal, result 4 would pass on the dialog 17 still showing from
			// result 3.
			activity.dialogManager.dismissDialog(pair[1]);
		}
	}

	@Test
	public void keysOfAnotherDeviceAreReactivatedUntilTheServerLimitBlocksThemHere() throws Exception {
		storeOtherDevicesKey();
		KeyManagerActivity activity = start(null);
		// automatically on the first resume, under dialog 0, which goes when it ends.
		assertTrue(showing(activity, 0));
		waitFor(() -> activity.busyState == -1);
		assertFalse(showing(activity, 0));
		// The test counts the automatic reactivation on first resume as the first request. With
		// LIMIT 3, for example, that one plus two loop calls show dialog 14, and the fourth
		// request shows 16.
		for (int i = 1; i < KeyServer.LIMIT; i++) {
			activity.reactivateXLKey();
			waitFor(() -> activity.busyState == -1);
			assertTrue(showing(activity, 14));
			activity.dialogManager.dismissDialog(14);
		}
		activity.reactivateXLKey();
		waitFor(() -> activity.busyState == -1);
		assertTrue(showing(activity, 16));
		// the block outlives the activity.
		KeyManagerActivity again = start(null);
		// A fresh activity reads the block back from the stored key, so it does not depend on the
		// first activity's fields.
		assertEquals(6, again.getActivationBlock(KeyStorage.loadXLKey(again)));
	}

	@Test
	public void theForgetButtonComesOnAfterAMomentAndForgetsTheKey() throws Exception {
		storeOtherDevicesKey();
		KeyManagerActivity activity = start(null);
		waitFor(() -> activity.busyState == -1);
		activity.kvad_userForgetXLKey();
		BaseDialog dialog = (BaseDialog) shadowOf(activity).getDialogById(1);
		// The button starts disabled, and waitFor polls the looper until it is enabled.
		assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
		waitFor(() -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
		press(activity, 1, DialogInterface.BUTTON_POSITIVE);
		assertNull(KeyStorage.loadXLKey(activity));
	}

	@Test
	public void aTesterRequestIsRedeemedLaterAndRefused() throws Exception {
		KeyManagerActivity activity = start(null);
		activity.kvad_userRequestMPKey();
		// Confirming the request stores an MP key without a code and schedules an alarm.
		press(activity, 22, DialogInterface.BUTTON_POSITIVE);
		assertTrue(showing(activity, 23));
		QuantroMPKey requested = KeyStorage.loadMPKey(activity);
		assertNull(requested.getKey());
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The alarm's PendingIntent is unwrapped to the saved intent, whose component must be
		// TicketRedeemerService.
		assertEquals(TicketRedeemerService.class.getName(),
				shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());

		// The time is taken before onHandleIntent is called directly. The stored attempt time must
		// then be at least this value, which shows an attempt was recorded even though the key
		// stayed without a code.
		long before = System.currentTimeMillis();
		Robolectric.buildIntentService(TicketRedeemerService.class).get().onHandleIntent(new Intent());
		assertNull(KeyStorage.loadMPKey(activity).getKey());
		assertTrue(QuantroPreferences.getPrivateLong(context, TicketRedeemerService.PRIVATE_SETTING_LAST_TICKET_REDEMPTION_ATTEMPT_TIME) >= before);
	}
}
