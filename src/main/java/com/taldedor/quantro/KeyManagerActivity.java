/*
 * Manages the user's XL and MP keys from one screen. Button-strip callbacks (the kvad_ methods)
 * check busyState and then either open a numbered dialog through dialogManager or start a
 * KeyRequestTask. That task calls back into getKeyRequestData, getActivationBlock and finally
 * onKeyRequestResult, which stores the key, logs analytics, shows a result dialog and clears
 * busyState. onCreate wires up billing and restores the stored activation back-off. onResume
 * reloads both keys from KeyStorage and, on first resume only, starts automatic reactivation.
 * onCreateDialog builds each dialog by id and onPrepareDialog fills in messages according to
 * actionType, while keyLock guards the key fields.
 */
package com.taldedor.quantro;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.taldedor.quantro.billing.BillingManager;
import com.taldedor.quantro.billing.BillingObserverRegistry;
import com.taldedor.quantro.billing.BillingService;
import com.taldedor.quantro.billing.Consts;
import com.taldedor.quantro.billing.PurchaseInfo;
import com.taldedor.quantro.communications.nonce.Nonce;
import com.taldedor.quantro.dialog.DialogManager;
import com.taldedor.quantro.dialog.TextFormatting;
import com.taldedor.quantro.feedback.ActionFeedback;
import com.taldedor.quantro.keys.Key;
import com.taldedor.quantro.keys.KeyActivator;
import com.taldedor.quantro.keys.KeyRequestTask;
import com.taldedor.quantro.keys.KeyStateListener;
import com.taldedor.quantro.keys.KeyStorage;
import com.taldedor.quantro.keys.KeyValidator;
import com.taldedor.quantro.keys.MPKeyBuilder;
import com.taldedor.quantro.keys.QuantroMPKey;
import com.taldedor.quantro.keys.QuantroXLKey;
import com.taldedor.quantro.keys.QuantroXLKeyBuilder;
import com.taldedor.quantro.main.TicketRedeemerService;
import com.taldedor.quantro.utils.AndroidID;
import com.taldedor.quantro.utils.Analytics;
import com.taldedor.quantro.utils.clipboard.ClipboardUtil;
import com.taldedor.quantro.view.button.KeyManagerButtonStrip;
import com.taldedor.quantro.view.button.KeyManagerButtonStripView;
import com.taldedor.quantro.view.button.KeyViewListener;
import com.taldedor.quantro.view.dialog.BaseDialog;
import com.taldedor.quantro.view.dialog.DialogBuilder;
import com.taldedor.quantro.view.dialog.WaitDialog;

import java.io.IOException;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * KeyManager
 * 
 * An Activity which displays and manages the user's Quantro Keys.  Allows
 * a user to:
 * 
 * 	- Purchase a Quantro XL Key
 * 	- Re-activate an existing Key
 * 	- Request a multiplayer tester Key
 *  - Copy the multiplayer Key code to the clipboard
 *  - Enter Key codes manually
 */
public class KeyManagerActivity extends QuantroActivity 
	implements View.OnClickListener, KeyStateListener, KeyViewListener {
	
	/*
	 * Action types (what the user asked for):
	 * 		0: automatic reactivation on startup
	 * 		1: XL purchase
	 * 		2: continue an XL purchase
	 * 		3: XL reactivation
	 * 		4: MP reactivation
	 * 
	 * The busy state uses the same values; -1 means not busy.
	 */
	int actionType = -1;
	/**
	 * Set just before each KeyRequestTask starts and reset to -1 when its result is handled or
	 * when building the request key throws IOException. Every kvad_ handler refuses with a "Busy"
	 * toast while this is not -1. onKeyRequestResult also reads it to choose between purchase,
	 * reactivation and automatic handling, so it must still hold the value it was given when the
	 * request started.
	 */
	int busyState = -1;		// What we are currently waiting on.
	
	
	/*
	 * WakeLock
	 */
	private static volatile PowerManager.WakeLock wakeLock = null;
	/**
	 * Static, so one lock is shared by every instance of this activity. Reference counting means
	 * the screen stays dim-awake until there have been as many releases as acquires.
	 */
	private static volatile PowerManager.WakeLock fullWakeLock = null;
	private static volatile PowerManager.WakeLock buyWakeLock = null;
	/**
	 * Lazily creates the shared lock under the class monitor so that concurrent first callers get
	 * the same object. Every KeyRequestTask started in this class receives this lock.
	 */
	private static synchronized PowerManager.WakeLock getFullWakeLock(Context context) {
		if (fullWakeLock == null) {
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			fullWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "com.taldedor.quantro.main.KeyManagerActivity.FULL_WAKE_LOCK");
			fullWakeLock.setReferenceCounted(true);
		}
		return fullWakeLock;
	}
	
	/**
	 * Built the same way as the full lock but with its own tag, so its reference count is
	 * independent of the lock used for key requests.
	 */
	static synchronized PowerManager.WakeLock getBuyWakeLock(Context context) {
		if (buyWakeLock == null) {
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			buyWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "com.taldedor.quantro.main.KeyManagerActivity.FULL_WAKE_LOCK_BUY");
			buyWakeLock.setReferenceCounted(true);
		}
		return buyWakeLock;
	}
	
	/*
	 * The following Objects are needed to interact with in-app billing.
	 */
	Handler handler;
	/**
	 * Registered with BillingObserverRegistry in onCreate and unregistered in onDestroy. The
	 * handler is created first, so the observer gets a Handler bound to the thread that ran
	 * onCreate.
	 */
	BillingObserver observer;
	BillingService billingService;
	BillingManager billingManager;
	/**
	 * Stays false until checkBillingSupported answers in onCreate. It decides whether
	 * buyKeyOutOfApp sends a purchase request and whether dialog 5 enables its in-app button.
	 */
	boolean billingSupported = false;
	
	KeyManagerButtonStrip buttonStrip;
	/**
	 * Makes automatic reactivation run only on the first onResume of this instance, not on every
	 * return to the screen.
	 */
	boolean keysChecked = false;
	/**
	 * Held whenever xlKey or mpKey is replaced together with KeyStorage, so a reload in onResume
	 * cannot interleave with a forget or with saving a result.
	 */
	Object keyLock = new Object();
	QuantroXLKey xlKey;
	QuantroMPKey mpKey;
	/**
	 * Copied from the application's mpSupported flag in onCreate. When false, every MP handler
	 * shows dialog 36 instead of acting.
	 */
	private boolean mpAvailable;
	
	DialogManager dialogManager;
	
	/**
	 * Both fields are refreshed on every onResume, so changes to the feedback preference take
	 * effect when the user returns to this screen.
	 */
	private ActionFeedback backKeyHandler;
	private boolean backKeyEnabled;
	
	/*
	 * Activation request back-off
	 */
	private long earliestAttemptTime = 0;
	/**
	 * The key string the current back-off applies to; getActivationBlock compares it, trimmed,
	 * with each requested key's value.
	 */
	private String earliestAttemptKey;
	/**
	 * Worked example of the rounding: a backoff of 125,000 ms is 0.21 of a 600,000 ms step, ceil
	 * gives 1, so the wait becomes 600,000 ms. A backoff of 8,000,000 ms rounds up to 8,400,000
	 * and is then capped at 7,200,000. A zero or negative backoff only clears the in-memory time;
	 * the preferences keep their old values, which onCreate reads back.
	 */
	private void setEarliestAttempt(long backoff, String key) {
		// The given backoff time is the number of milliseconds after
		// which the user should next attempt an activation query
		// for this key.  Until then, activations are refused
		// with result code 6.
		
		if (backoff > 0) {
			// Round the backoff up to the next 10 minutes,
			// but do not let backoff be > 2 hours.
			backoff = (long) Math.min( Math.ceil( backoff / (10.0 * 60.0 * 1000.0) ) * (10.0 * 60.0 * 1000.0), 2.0 * 60.0 * 60.0 * 1000.0);
			
			// Stored as an absolute wall-clock time so that the deadline survives a restart of the
			// activity and can be compared directly with currentTimeMillis.
			earliestAttemptTime = backoff + System.currentTimeMillis();
			earliestAttemptKey = key;
			
			QuantroPreferences.setPrivateLong(
					this,
					"com.taldedor.quantro.KeyManagerActivity.EARLIEST_ATTEMPT_TIME_SETTING_NAME",
					earliestAttemptTime);
			QuantroPreferences.setPrivateString(
					this,
					"com.taldedor.quantro.KeyManagerActivity.EARLIEST_ATTEMPT_KEY_SETTING_NAME",
					earliestAttemptKey);
		} else {
			earliestAttemptTime = 0;
		}
	}
	
	/*
	 * Whether the given key should be sent for reactivation.
	 */
	private boolean needsReactivation(Key key) {
		// A null key never needs reactivation. Otherwise a key recorded for a different Android ID
		// always needs it, even if valid. A key for this device needs it only when it has a value
		// that KeyValidator rejects; a key with no value on this device does not.
		if (key != null) {
			
			// No reactivation is needed if the key belongs to this device
			// and either has no key value or is still valid.
			String id = AndroidID.get(this);
			String expected = key.getAndroidID();
			return 	!(id.equals(expected)
							&& (key.getKey() == null || KeyValidator.isValid(key, false)));
		} else {
			return false;
		}
	}
	
	/**
	 * Only the XL product id gets a payload, of the form "[XL_PAYLOAD||" followed by a fresh Nonce
	 * and "]"; any other id yields null. onKeyRequestResult later reads this payload back from the
	 * key's JSON and passes it to consumePurchase.
	 */
	private static String buildDeveloperPayload(String productID) {
		StringBuilder payload = new StringBuilder();
		
		if (productID.equals("quantro_xl_key_001")) {
			payload.append("[XL_PAYLOAD||").append(new Nonce(45)).append("]");
		} else {
			payload = null;
		}
		
		return payload == null ? null : payload.toString();
	}
	
	/**
	 * Builds a response shaped like a billing notification: a top-level random nonce and an orders
	 * array holding one XL order with a new payload. onClick parses it back and takes order 0.
	 * Returns null if any put throws JSONException.
	 */
	private static String buildTestPurchaseJson() {
		
		JSONObject string = new JSONObject();
		
		try {
			
			string.put("purchaseState", 0);
			string.put("productId",     "quantro_xl_key_001");
			string.put("packageName",   "com.taldedor.quantro");
			string.put("purchaseTime",  System.currentTimeMillis());
			string.put("orderId",       new Nonce(4));
			string.put("developerPayload", buildDeveloperPayload("quantro_xl_key_001"));
			
			JSONArray orders = new JSONArray();
			orders.put(string);
			
			JSONObject json = new JSONObject();
			json.put("nonce", new Random().nextLong());
			json.put("orders", orders);
			
			return json.toString(4);
			
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		
	}
	
	/**
	 * Rewrites order 0 of an existing purchase JSON so that it carries the REFUNDED state and a
	 * random purchaseTime, leaving the other fields as they were. Returns null if the text does
	 * not parse or has no orders array or first order.
	 */
	private static String refundPurchaseJson(String json) {
		
		try {
			
			JSONObject j = new JSONObject(json);
			JSONArray orders = j.getJSONArray("orders");
			JSONObject purchase = orders.getJSONObject(0);
			
			// Update purchase time
			purchase.put("purchaseTime", new Random().nextLong());
			// Update state
			purchase.put("purchaseState", Consts.PurchaseState.ordinalOf(Consts.PurchaseState.REFUNDED));
			
			// Replace in orders, and then in string.
			orders.put(0, purchase);
			j.put("orders", orders);
			
			return j.toString(4);
			
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		
	}
	
	/**
	 * actionType 1 selects the purchase wording in the result dialogs that onPrepareDialog fills
	 * in.
	 */
	void setPurchaseActionType() {
		actionType = 1;
	}
	
	/**
	 * busyState 1 makes onKeyRequestResult treat the next XL result as a purchase and hand its
	 * payload to billingManager.consumePurchase.
	 */
	void setPurchaseBusyState() {
		busyState = 1;
	}
	
	/**
	 * Restores transactions only while the activity preference "db_initialized" is missing or
	 * false; this method never sets that flag itself.
	 */
	void restoreTransactionsIfNeeded() {
		if (!getPreferences(MODE_PRIVATE).getBoolean("db_initialized", false)) {
			billingService.restoreTransactions();
		}
	}
	
	/**
	 * Deletes the stored key and then loads again rather than assigning null, so xlKey and the
	 * strip show exactly what storage holds after the deletion.
	 */
	void forgetXLKey() {
		synchronized(keyLock) {
			KeyStorage.deleteXLKey(this);
			xlKey = KeyStorage.loadXLKey(this);
			buttonStrip.setKey(xlKey);
		}
	}
	
	/**
	 * Clears the tester-requested flag before deleting the key, then reloads from storage as
	 * forgetXLKey does.
	 */
	void forgetMPKey() {
		synchronized(keyLock) {
			QuantroPreferences.setMPTesterRequested(this, false);
			KeyStorage.deleteMPKey(this);
			mpKey = KeyStorage.loadMPKey(this);
			buttonStrip.setKey(mpKey);
		}
	}
	
	/**
	 * Creates an MP key that holds only this device's Android ID, saves it, and schedules
	 * TicketRedeemerService. It then confirms with dialog 23 and refreshes the strip.
	 */
	void becomeTester() {
		QuantroPreferences.setMPTesterRequested(this, true);
		QuantroPreferences.setMPTesterNotified(this, false);
		MPKeyBuilder builder = new MPKeyBuilder();
		builder.setAndroidIDFromContext(this);
		mpKey = (QuantroMPKey) builder.build();
		KeyStorage.saveMPKey(this, mpKey);
		
		// Schedule ticket redemption no more than 8 hours after the last attempt.
		long lastAttempt = QuantroPreferences.getPrivateLong(this,
				"com.taldedor.quantro.main.TicketRedeemerService.PRIVATE_SETTING_LAST_TICKET_REDEMPTION_ATTEMPT_TIME");
		// The wait is 8 hours minus the time since the last attempt, clamped to 0 through 8 hours.
		// If the last attempt was 3 hours ago the wait is 18,000,000 ms. If it was 10 hours ago,
		// or never recorded (0), the result is negative and becomes 0. A last-attempt time in the
		// future is capped at 28,800,000 ms.
		long delay = Math.max(0L, Math.min(28800000L, 28800000L - (System.currentTimeMillis() - lastAttempt)));
		// Records now as the last attempt, so a second call shortly after this one waits almost
		// the full 8 hours.
		QuantroPreferences.setPrivateLong(this,
				"com.taldedor.quantro.main.TicketRedeemerService.PRIVATE_SETTING_LAST_TICKET_REDEMPTION_ATTEMPT_TIME",
				System.currentTimeMillis());
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		PendingIntent service = PendingIntent.getService(this, 0, new Intent(this, TicketRedeemerService.class), 0);
		// The delay is relative, so it is added to elapsedRealtime to match the ELAPSED_REALTIME
		// clock. An alarm of that type does not wake the device. Setting an alarm for an equal
		// PendingIntent replaces the previously scheduled one.
		alarmManager.set(AlarmManager.ELAPSED_REALTIME, delay + SystemClock.elapsedRealtime(), service);
		dialogManager.showDialog(23);
		buttonStrip.setKey(mpKey);
	}
	
	/**
	 * Only the stored state changes here; mpKey and the strip pick up the deletion at the next
	 * onResume reload.
	 */
	void cancelTesterRequest() {
		QuantroPreferences.setMPTesterRequested(this, false);
		KeyStorage.deleteMPKey(this);
	}


	/*
	 * A key request is starting; show the matching "working" dialog.
	 */
	@Override
	public final void onKeyRequestStart(Key key) {
		// Shows the non-cancelable wait dialog for the key type (dialog 0 for the automatic
		// reactivation, which dismisses dialog 0). Other key types show nothing.
		if (busyState == 0) {
			dialogManager.showDialog(0);
		} else if (key instanceof QuantroXLKey) {
			dialogManager.showDialog(10);
		} else if (key instanceof QuantroMPKey) {
			dialogManager.showDialog(28);
		}
	}	
	
	@Override
	public final byte[] getKeyRequestData() {
		// The data for each key request comes from loadSecret, inherited from QuantroActivity. The
		// cast throws ClassCastException if that value is not a byte array.
		return (byte[])loadSecret();
	}
	
	// Returns result code 6 (request limit reached) while the back-off
	// set for this key is in effect; otherwise -1.
	@Override
	public final int getActivationBlock(Key key) {
		// The time check comes first, so once the deadline has passed the stored key string is not
		// consulted at all. While it is pending, only a request for the same key value is blocked;
		// other keys go through.
		if (System.currentTimeMillis() < earliestAttemptTime) {
			if (earliestAttemptKey.trim().equals(key.getKey())) {
				return 6;
			}
		}
		return -1;
	}
	
	@Override
	public final void kvad_userActionOnXLKey() {
		Log.d("KeyManagerActivity", "kvad_userActionOnXLKey");
		// Trace: an XL key with a value opens the examine dialog 6. A key with only purchase JSON
		// opens nothing. A key with neither, when billing is unsupported, opens dialog 4. A
		// missing key, or an empty key when billing is supported, opens the purchase-method dialog
		// 5.
		if (busyState != -1) {
			Toast.makeText(this, "Busy", Toast.LENGTH_SHORT).show();
		} else if (xlKey != null && (xlKey.getJSON() != null || xlKey.getKey() != null || !billingSupported)) {
			if (xlKey != null && (xlKey.getJSON() != null || xlKey.getKey() != null)) {
				if (xlKey != null && xlKey.getKey() != null) {
					dialogManager.showDialog(6);
				}
			} else {
				dialogManager.showDialog(4);
			}
		} else {
			dialogManager.showDialog(5);
		}
	}
	
	@Override
	public final void kvad_userBuyXLKeyInApp() {
		Log.d("KeyManagerActivity", "kvad_userBuyXLKeyInApp");
		if (busyState != -1) {
			Toast.makeText(this, "Busy", Toast.LENGTH_SHORT).show();
		} else {
			// The in-app buy goes through buyKeyOutOfApp, which is the method that sends the
			// billing purchase request.
			buyKeyOutOfApp();
		}
	}
	
	// Takes us to a new activity where a key can be entered by the user.
	@Override
	public final void kvad_userEnterXLKeyCode() {
		Log.d("KeyManagerActivity", "kvad_userEnterXLKeyCode");
		if (busyState != -1) {
			Toast.makeText(this, "Busy", Toast.LENGTH_SHORT).show();
		} else {
			// No key-class extra is added here; the MP variant of this handler passes 1 under that
			// extra instead.
			Intent intent = new Intent(this, ManualKeyActivationActivity.class);
			intent.setAction(Intent.ACTION_MAIN);
			startActivity(intent);
		}
	}
	
	@Override
	public final void kvad_userContinueBuyingXLKeyInApp() {
		Log.d("KeyManagerActivity", "kvad_userContinueBuyingXLKeyInApp");
		if (busyState != -1) {
			Toast.makeText(this, "Busy", Toast.LENGTH_SHORT).show();
		} else {
			// Send a key request to the server to finish the activation.
			actionType = 2;
			// The stored xlKey is sent as it is, without a rebuild. The 1500 ms delay and the
			// start notification match the reactivation paths, and setActivity is called only on
			// this path.
			busyState = 2;
			new KeyRequestTask(this, getFullWakeLock(this), xlKey)
				.setDelay(1500)
				.enableStartNotification()
				.setActivity(this)
				.execute();
			
		}
	}
	
	@Override
	public final void kvad_userReactivateXLKey() {
		Log.d("KeyManagerActivity", "kvad_userReactivateXLKey");
		if (busyState != -1) {
			Toast.makeText(this, "Busy", Toast.LENGTH_SHORT).show();
		} else {
			reactivateXLKey();
		}
	}
	
	@Override
	public void finish() {
		// Any exception from closing or unbinding is ignored, so finishing always completes.
		// onDestroy repeats both calls under the same guard.
		super.finish();
		
		try {
			billingManager.close();
		} catch (Exception e) {}
		try {
			billingService.unbind();
		} catch (Exception e) {}
	}
	
	// Requests confirmation to forget the current key
	@Override
	public final void kvad_userForgetXLKey() {
		Log.d("KeyManagerActivity", "kvad_userForgetXLKey");
		if (busyState != -1) {
			Toast.makeText(this, "Busy", Toast.LENGTH_SHORT).show();
		} else {
			// Dialog 1 is the first of three forget-confirmation variants (1, 2 and 3); only it is
			// opened here.
			dialogManager.showDialog(1);
		}
	}
	
	@Override
	public final void kvad_userActionOnMPKey() {
		Log.d("KeyManagerActivity", "kvad_userActionOnMPKey");
		if (busyState != -1) {
			Toast.makeText(this, "Busy", Toast.LENGTH_SHORT).show();
		} else if(!mpAvailable) {
			dialogManager.showDialog(36);
		} else if (mpKey != null && mpKey.getKey() != null) {
			if (mpKey != null && mpKey.getKey() != null) {
				dialogManager.showDialog(25);
			}
		} else {
			dialogManager.showDialog(22);
		}
	}
	
	@Override
	public final void kvad_userRequestMPKey() {
		Log.d("KeyManagerActivity", "kvad_userRequestMPKey");
		if (busyState != -1) {
			Toast.makeText(this, "Busy", Toast.LENGTH_SHORT).show();
		} else if(!mpAvailable) {
			dialogManager.showDialog(36);
		} else {
			// Always opens the become-tester query, even when an MP key already exists.
			dialogManager.showDialog(22);
		}
	}
	
	// Takes us to a new activity where a key can be entered by the user.
	@Override
	public final void kvad_userEnterMPKeyCode() {
		Log.d("KeyManagerActivity", "kvad_userEnterMPKeyCode");
		if (busyState != -1) {
			Toast.makeText(this, "Busy", Toast.LENGTH_SHORT).show();
		} else if(!mpAvailable) {
			dialogManager.showDialog(36);
		} else {
			Intent intent = new Intent(this, ManualKeyActivationActivity.class);
			intent.setAction(Intent.ACTION_MAIN);
			intent.putExtra("com.taldedor.quantro.ManualKeyActivationActivity.INTENT_EXTRA_KEY_CLASS", 1);
			startActivity(intent);
		}
	}
	
	// Copies the Key code onto the clipboard.
	@Override
	public final void kvad_userCopyMPKey() {
		Log.d("KeyManagerActivity", "kvad_userCopyMPKey");
		if (busyState != -1) {
			Toast.makeText(this, "Busy", Toast.LENGTH_SHORT).show();
		} else if(!mpAvailable) {
			dialogManager.showDialog(36);
		} else {
			// copyMPKey reads mpKey.getKey() directly, with no null check of its own.
			copyMPKey();
		}
	}
	
	@Override
	public final void kvad_userReactivateMPKey() {
		Log.d("KeyManagerActivity", "kvad_userReactivateMPKey");
		if (busyState != -1) {
			Toast.makeText(this, "Busy", Toast.LENGTH_SHORT).show();
		} else if(!mpAvailable) {
			dialogManager.showDialog(36);
		} else {
			reactivateMPKey();
		}
	}
	
	/*
	 * Requests confirmation to forget the current key
	 */
	@Override
	public final void kvad_userForgetMPKey() {
		Log.d("KeyManagerActivity", "kvad_userForgetMPKey");
		if (busyState != -1) {
			Toast.makeText(this, "Busy", Toast.LENGTH_SHORT).show();
		} else if(!mpAvailable) {
			dialogManager.showDialog(36);
		} else {
			dialogManager.showDialog(19);
		}
	}
	
	/**
	 * Sets neither busyState nor actionType. If billing is unsupported, or requestPurchase returns
	 * false, the user gets the unsupported-purchase dialog 4.
	 */
	final void buyKeyOutOfApp() {
		
		boolean okay = false;
		if (billingSupported) {
			String developerPayload = buildDeveloperPayload("quantro_xl_key_001");
			okay = billingService.requestPurchase("quantro_xl_key_001", developerPayload);
		}
		if (!okay) {
			Log.d("KeyManagerActivity", "doBuyKeyOutOfApp");
			dialogManager.showDialog(4);
		}
	}
	
	/**
	 * Rebuilds the request key from the stored JSON and signature (when present) and the key
	 * string. It stamps the current Android ID on it, which is the ID needsReactivation checks. An
	 * IOException clears busyState only, leaving actionType at 3, and comes before any task
	 * exists.
	 */
	final void reactivateXLKey() {
		try {
			actionType = 3;
			busyState = 3;
			QuantroXLKeyBuilder builder = new QuantroXLKeyBuilder();
			if (xlKey.getJSON() != null) builder.setJSON(xlKey.getJSON(), xlKey.getJSONSignature());
			builder.setKeyFromString(xlKey.getKey(), null, null, null);
			builder.setAndroidID(AndroidID.get(this));
			KeyRequestTask keyRequest = new KeyRequestTask(this, getFullWakeLock(this), builder.build());
			keyRequest.setDelay(1500).enableStartNotification().execute();
		} catch (IOException e) {
			// busy state of "none"
			busyState = -1;
		}
	}
	
	/**
	 * Same as reactivateXLKey but carries the ticket, tag and signature in place of purchase JSON.
	 */
	final void reactivateMPKey() {
		try {
			actionType = 4;
			busyState = 4;
			MPKeyBuilder builder = new MPKeyBuilder();
			builder.setTicket(mpKey.getTicket(), mpKey.getTicketTag(), mpKey.getTicketSignature());
			builder.setKeyFromString(mpKey.getKey(), null, null, null);
			builder.setAndroidID(AndroidID.get(this));
			KeyRequestTask keyRequest = new KeyRequestTask(this, getFullWakeLock(this), builder.build());
			keyRequest.setDelay(1500).enableStartNotification().execute();
		} catch (IOException e) {
			// busy state of "none"
			busyState = -1;
		}
	}
	
	final void copyMPKey() {
		
		// The clipboard entry is labelled with a resource string and holds the MP key value; a
		// toast then confirms the copy.
		String itemDescription = getResources().getString(R.string.key_view_clipboard_manager_copy_mp_key_label);
		ClipboardUtil.copy(this, itemDescription, mpKey.getKey());
		Toast.makeText(this, R.string.key_view_clipboard_manager_copy_mp_key_toast, Toast.LENGTH_SHORT).show();
		
	}
	
	
	/*
	 * Here we process the result of contacting the key server.
	 */
	@Override
	public final void onKeyRequestResult(KeyRequestTask request, Key key, int result) {
		
		/*
		 * Report this information to Analytics, if permitted by options.
		 */
		if (key instanceof QuantroXLKey) {
			// Analytics are logged from the server's result before the key is saved, so a later
			// change of result to 7 or 8 is never logged. XL results count as reactivations for
			// busyState 0 or 3 and as purchases for 1 or 2. Any other busyState, or a result
			// outside 0 through 8, logs nothing.
			switch (busyState) {
			case 0:
			case 3:
				if (QuantroPreferences.analyticsEnabled(this)) {
					switch (result) {
					case 0:
						Analytics.logXLReactivationSuccess();
						break;
					case 1:
						Analytics.logXLReactivationNoServer();
						break;
					case 2:
						Analytics.logXLReactivationInvalid();
						break;
					case 3:
						Analytics.logXLReactivationError();
						break;
					case 4:
						Analytics.logXLReactivationFailure();
						break;
					case 5:
						Analytics.logXLReactivationRefused();
						break;
					case 6:
						Analytics.logXLReactivationLimitReached();
						break;
					case 7:
						Analytics.logXLReactivationStoringFailed();
						break;
					case 8:
						Analytics.logXLReactivationTransactionFailed();
						break;
					}
				}
				break;
			case 1:
			case 2:
				if (QuantroPreferences.analyticsEnabled(this)) {
					switch (result) {
					case 0:
						Analytics.logXLPurchaseSuccess();
						break;
					case 1:
						Analytics.logXLPurchaseNoServer();
						break;
					case 2:
						Analytics.logXLPurchaseInvalid();
						break;
					case 3:
						Analytics.logXLPurchaseError();
						break;
					case 4:
						Analytics.logXLPurchaseFailure();
						break;
					case 5:
						Analytics.logXLPurchaseRefused();
						break;
					case 6:
						Analytics.logXLPurchaseLimitReached();
						break;
					case 7:
						Analytics.logXLPurchaseStoringFailed();
						break;
					case 8:
						Analytics.logXLPurchaseTransactionFailed();
						break;
					}
				}
				break;
			}
		} else {
			// For any key that is not XL, only busyState 0 or 4 logs; purchase states never apply
			// to MP keys.
			switch (busyState) {
			case 0:
			case 4:
				if (QuantroPreferences.analyticsEnabled(this)) {
					switch (result) {
					case 0:
						Analytics.logMPReactivationSuccess();
						break;
					case 1:
						Analytics.logMPReactivationNoServer();
						break;
					case 2:
						Analytics.logMPReactivationInvalid();
						break;
					case 3:
						Analytics.logMPReactivationError();
						break;
					case 4:
						Analytics.logMPReactivationFailure();
						break;
					case 5:
						Analytics.logMPReactivationRefused();
						break;
					case 6:
						Analytics.logMPReactivationLimitReached();
						break;
					case 7:
						Analytics.logMPReactivationStoringFailed();
						break;
					case 8:
						Analytics.logMPReactivationTransactionFailed();
						break;
					}
				}
				break;
			}
		}
		
		if (key instanceof QuantroXLKey) {
			
			// The key is replaced only on success, so a failed request leaves xlKey as it was and
			// the strip below shows the old key.
			if (result == 0) {
				/*
				 * Save the key!
				 */
				synchronized(keyLock) {
					xlKey = (QuantroXLKey)key;
					if (!KeyStorage.saveXLKey(this, xlKey)) {
						result = 7;
					}
				
					// The payload is read back from order 0 of the activated key's JSON and
					// consumed together with the key value. Any failure, including missing JSON,
					// sets result 8. The key stays saved in that case, and 8 has no dialog of its
					// own, so the user sees the generic dialog 17.
					if (result == 0 && (busyState == 1 || busyState == 2)) {
						// A purchase was activated; hand its payload and key to the BillingManager.
						try {
							JSONObject json = new JSONObject(xlKey.getJSON());
							JSONArray orders = json.getJSONArray("orders");
							JSONObject purchase = orders.getJSONObject(0);
							String payload = purchase.getString("developerPayload");
							billingManager.consumePurchase(payload, xlKey.getKey());
						} catch (JSONException e) {
							result = 8;
						} catch (Exception e) {
							result = 8;
						}
					}
				}
			}
			
			// Result mapping: 0 opens dialog 11, 1 opens 12, 2 opens 13, 5 opens 14, 6 opens 16, 7
			// opens 15, and everything else (3, 4, 8 and beyond) opens 17. busyState is cleared
			// only after the dialog is chosen, because onPrepareDialog reads actionType rather
			// than busyState.
			if (busyState != 0) {
				dialogManager.dismissDialog(10);
				// Show a dialog indicating the result of the activation request.
				switch (result) {
				case 0:
					dialogManager.showDialog(11);
					break;
				case 1:
					dialogManager.showDialog(12);
					break;
				case 2:
					dialogManager.showDialog(13);
					break;
				case 5:
					dialogManager.showDialog(14);
					break;
				case 6:
					// The back-off must be recorded before dialog 16 is shown, because
					// onPrepareDialog formats its message from earliestAttemptTime.
					setEarliestAttempt(request.getBackoff(), key.getKey());
					dialogManager.showDialog(16);
					break;
				case 7:
					// couldn't store it locally.
					dialogManager.showDialog(15);
					break;
				default:
					dialogManager.showDialog(17);
					break;
				}
				busyState = -1;		// No longer busy
				buttonStrip.setKey(xlKey);
			} else if (busyState == 0) {
				
				// Automatic reactivation: continue with the MP key if it needs it.
				buttonStrip.setKey(xlKey);
				if (mpKey != null && needsReactivation(mpKey)) {
					try {
						MPKeyBuilder builder = new MPKeyBuilder();
						builder.setTicket(mpKey.getTicket(), mpKey.getTicketTag(), mpKey.getTicketSignature());
						builder.setKeyFromString(mpKey.getKey(), null, null, null);
						builder.setAndroidID(AndroidID.get(this));
						KeyRequestTask keyRequest = new KeyRequestTask(this, getFullWakeLock(this), builder.build());
						keyRequest.setDelay(1500).enableStartNotification().execute();
					} catch (IOException e) {
						dialogManager.dismissDialog(0);
						busyState = -1;
					}
				} else {						
					dialogManager.dismissDialog(0);
					busyState = -1;
				}
			}
			
		} else if (key instanceof QuantroMPKey) {
			
			// MP success only stores the key; there is no billing step on this path.
			if (result == 0) {
				/*
				 * Save the key!
				 */
				synchronized(keyLock) {
					mpKey = (QuantroMPKey)key;
					if (!KeyStorage.saveMPKey(this, mpKey)) {
						result = 7;
					}
				}
			}
			
			if (busyState != 0) {
				
				// Result mapping: 0 opens dialog 29, 1 opens 30, 2 opens 31, 5 opens 32, 6 opens
				// 34, 7 opens 33, and anything else opens 35.
				dialogManager.dismissDialog(28);
				switch (result) {
				case 0:
					dialogManager.showDialog(29);
					break;
				case 1:
					dialogManager.showDialog(30);
					break;
				case 2:
					dialogManager.showDialog(31);
					break;
				case 5:
					dialogManager.showDialog(32);
					break;
				case 6:
					setEarliestAttempt(request.getBackoff(), key.getKey()); 
					dialogManager.showDialog(34);
					break;
				case 7:
					// couldn't store it locally.
					dialogManager.showDialog(33);
					break;
				default:
					dialogManager.showDialog(35);
					break;
				}
				busyState = -1;		// No longer busy
				buttonStrip.setKey(mpKey);
	
			} else if (busyState == 0) {
				// Final step of automatic reactivation, whether it began with the XL key or went
				// straight to the MP key.
				buttonStrip.setKey(mpKey);
				dialogManager.dismissDialog(0);
				busyState = -1;
			}
		}
		
	}
	
	@Override
	public void onClick(View v) {
		
		// These are debug buttons, which onCreate hides. Views other than the fake buy and refund
		// buttons send a real billing request with an android.test product id.
		if (    v.getId() != R.id.key_view_simple_fake_buy 
			 && v.getId() != R.id.key_view_simple_fake_refund ) {
				
				// Simulate a buy request with the Android test purchase API.
				String productID = null;
				if (v.getId() == R.id.key_view_simple_android_test_purchased) {
					productID = "android.test.purchased";
				} else if (v.getId() == R.id.key_view_simple_android_test_canceled) {
					productID = "android.test.canceled";
				} else if (v.getId() == R.id.key_view_simple_android_test_refunded) {
					productID = "android.test.refunded";
				} else if (v.getId() == R.id.key_view_simple_android_test_item_unavailable) {
					productID = "android.test.item_unavailable";
				}
				
				String payload = null;
				// A test purchase gets a fresh payload. The other test products reuse the payload
				// in the current key's purchase JSON; if there is none, a toast explains and
				// nothing is sent.
				if (v.getId() == R.id.key_view_simple_android_test_purchased) {
					// Build the payload
					payload = buildDeveloperPayload("quantro_xl_key_001");
				} else {
					if (xlKey == null || xlKey.getJSON() == null) { 
						Toast.makeText(this, "No purchased JSON string for current key", Toast.LENGTH_SHORT).show();
						return;
					}
					try {
						JSONObject json = new JSONObject(xlKey.getJSON());
						JSONArray orders = json.getJSONArray("orders");
						JSONObject order = orders.getJSONObject(0);
						payload = order.getString("developerPayload");
					} catch (JSONException e) {
						return;
					}
				}
				Log.d("KeyManagerActivity", "using payload " + payload);	
	
				// The boolean returned by requestPurchase is ignored here.
				billingService.requestPurchase(productID, payload);
				
			} else {
				// Simulate a purchase or refund and hand it to the
				// BillingManager directly.
				Consts.PurchaseState state = Consts.PurchaseState.CANCELED;
				// This branch is entered only for the two fake buttons, so the CANCELED guard
				// returns only if neither id matches.
				if (v.getId() == R.id.key_view_simple_fake_buy) {
					state = Consts.PurchaseState.PURCHASED;
				} else if (v.getId() == R.id.key_view_simple_fake_refund) {
					state = Consts.PurchaseState.REFUNDED;
				}
				if (state == Consts.PurchaseState.CANCELED) {
					return;
				}
				
				// Build the JSON object string.  A refund uses the current
				// purchased string; a purchase creates a new one.
				String string;
				// A fake purchase builds new JSON; a fake refund rewrites the current key's JSON,
				// so a refund needs a key that came from a purchase.
				if (state == Consts.PurchaseState.PURCHASED) {
					string = buildTestPurchaseJson();
				} else {
					if (xlKey == null || xlKey.getJSON() == null) {
						Toast.makeText(this, "No purchased JSON string for current key", Toast.LENGTH_SHORT).show();
						return;
					}
					string = refundPurchaseJson(xlKey.getJSON());
				}
				
				// The string is parsed again to take order 0 as the object PurchaseInfo needs,
				// next to the raw text.
				JSONObject purchase;
				try {
					JSONObject json = new JSONObject(string);
					JSONArray orders = json.getJSONArray("orders");
					purchase = orders.getJSONObject(0);
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				
				// The fake purchase borrows the signature of the manager's current purchase, so
				// getCurrentPurchase must return non-null here or current.signature throws.
				PurchaseInfo current = billingManager.getCurrentPurchase();
				
				// Build a PurchaseInfo and PurchaseTask
				PurchaseInfo pi = new PurchaseInfo(purchase, string, current.signature);
				new PurchaseTask(this, billingManager, pi).execute();
			}
	}	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // A menu-type screen that finishes by default; set up before the layout is set.
        setupQuantroActivity(0, 1);
        
        // Only an explicit TRUE selects the layout without ads; null or FALSE both give the ad
        // layout.
        if (Boolean.TRUE.equals(securedInstance)) {
        	setContentView(R.layout.key_view_strip_layout);
        } else {
        	setContentView(R.layout.key_view_strip_layout_with_ads);
        }
        
        // Slots 0 and 1 take the XL and MP button strips, and slots 2 and 3 their description
        // views.
        buttonStrip = new KeyManagerButtonStripView(this);
        ((KeyManagerButtonStripView) buttonStrip).setView(0, findViewById(R.id.key_view_xl_button_strip));
        ((KeyManagerButtonStripView) buttonStrip).setView(1, findViewById(R.id.key_view_mp_button_strip));
        ((KeyManagerButtonStripView) buttonStrip).setView(2, findViewById(R.id.key_view_xl_description));
        ((KeyManagerButtonStripView) buttonStrip).setView(3, findViewById(R.id.key_view_mp_description));
        
        Drawable d = getResources().getDrawable(R.drawable.hairline_border);
        ((KeyManagerButtonStripView) buttonStrip).setBorderDrawable(d);
        
        // What features does this app have?
        mpAvailable = ((QuantroApplication)getApplication()).mpSupported;
        
        // The listener is this activity, so strip actions arrive at the kvad_ methods. Debug
        // buttons stay hidden, and the MP strip is visible only when MP is supported.
        buttonStrip.refresh();
        buttonStrip.setDebugButtonsVisible(false);
        buttonStrip.setMPVisible(mpAvailable);
        buttonStrip.setListener(this);
        
        dialogManager = new DialogManager(this);
        // The key server is set before onResume can start automatic reactivation.
        KeyActivator.setServer(QuantroPreferences.getKeyServer(this));
        
        // The back-off that setEarliestAttempt stored outlives this activity.
        earliestAttemptTime = QuantroPreferences.getPrivateLong(this,
        		"com.taldedor.quantro.KeyManagerActivity.EARLIEST_ATTEMPT_TIME_SETTING_NAME");
        earliestAttemptKey = QuantroPreferences.getPrivateString(this,
        		"com.taldedor.quantro.KeyManagerActivity.EARLIEST_ATTEMPT_KEY_SETTING_NAME");
        
        /* 
         * Initialize all objects necessary for in-app purchases.
         */
        handler = new Handler();
        observer = new BillingObserver(this, handler);
        
        billingSupported = false;
        billingManager = new BillingManager(this);
        new BillingInitTask(this).execute(billingManager);
        // KeyLoadTask receives the XL key exactly as storage holds it at creation time.
        new KeyLoadTask(this, billingManager, KeyStorage.loadXLKey(this)).execute();
        
        billingService = new BillingService();
        billingService.setContext(this);

        // billingReady is set true before the support check and cleared again if billing is
        // unsupported. Together with immediateBuyPending it decides how an immediate buy request
        // is handled below.
        billingReady = true;
		BillingObserverRegistry.register(observer);
		
        /*
         * Check whether in-app billing is supported.
         */
        billingSupported = billingService.checkBillingSupported();
        
        // Only an unsupported result is reported; when billing is supported the pending flag stays
        // false.
        if (!billingSupported) {
        	// report the result to Analytics on resume
        	billingReady = false;
        	billingCheckPending = true;
        }

        Intent intent = getIntent();
        // Only IMMEDIATE_ACTION_BUY_KEY is acted on; any other value, including the default, is
        // ignored.
        if (intent.hasExtra(INTENT_EXTRA_IMMEDIATE_ACTION)) {
        	int action = intent.getIntExtra(INTENT_EXTRA_IMMEDIATE_ACTION, IMMEDIATE_ACTION_NONE); 
        	switch (action) {
        	case IMMEDIATE_ACTION_BUY_KEY:
        		Log.d("KeyManagerActivity", "Immediate action: buy XL key");
        		boolean buyNow;
        		synchronized(immediateActionLock) {
        			// When billing is ready the buy is not started here; immediateBuyPending
        			// records it instead. When it is not ready, buyKeyOutOfApp runs at once and,
        			// with billingSupported false, shows dialog 4.
        			if (billingReady) {
        				immediateBuyPending = true;
        				buyNow = false;
        			} else {
        				buyNow = true;
        			}
        		}
        		if (buyNow) {
        			buyKeyOutOfApp();
        		}
        		break;
        	}
        }
        
	}
	
    /**
     * Set in onCreate only when billing is unsupported; onResume logs it once and clears it.
     */
    boolean billingCheckPending = false;

    
    /** Immediate Action: an operation to perform as soon as the Activity starts. */
    final static String INTENT_EXTRA_IMMEDIATE_ACTION = "com.taldedor.quantro.KeyManagerActivity.INTENT_EXTRA_IMMEDIATE_ACTION";
    public final static int IMMEDIATE_ACTION_NONE = 0;
    public final static int IMMEDIATE_ACTION_BUY_KEY = 1;
    /**
     * Guards billingReady and immediateBuyPending, which are read and written together when an
     * immediate buy is decided.
     */
    Object immediateActionLock = new Object();
    boolean billingReady = false;
    boolean immediateBuyPending = false;

	
	@Override
	protected Dialog onCreateDialog(int id) {
		
		// Unknown ids fall through to return null. Messages that depend on the action are left
		// empty here and set in onPrepareDialog.
		BaseDialog dialog = null;
		Resources res = getResources();
		int negative = res.getColor(R.color.dialog_button_strip_negative);
		WaitDialog waitDialog;
		
		switch (id) {
		
		// Wait dialogs 0, 10 and 28 cannot be cancelled, so they stay up until onKeyRequestResult
		// dismisses them.
		case 0:
			
			waitDialog = new WaitDialog(this);
			dialog = waitDialog;
			WaitDialog.prepare();
			waitDialog.setCancelable(false);
			waitDialog.setMessage(res.getString(R.string.key_view_dialog_automatic_reactivation_working));
			
			break;
			
		// Three forget layouts: 1 is the normal order, 2 puts forget in the negative slot, and 3
		// uses its own listeners. onPrepareDialog disables the forget button of whichever layout
		// is shown.
		case 1:
		case 2:
		case 3:
			
			{
				DialogBuilder builder = new DialogBuilder(this);
				builder.setTitle(R.string.key_view_simple_dialog_xl_confirm_forget_title);
				builder.setMessage(R.string.key_view_simple_dialog_xl_confirm_forget_message);
				builder.setCancelable(true);
				String forget = res.getString(R.string.key_view_simple_dialog_xl_confirm_forget_button_forget);
				String cancel = res.getString(R.string.key_view_simple_dialog_xl_confirm_forget_button_cancel);
				int forgetColor = res.getColor(R.color.key_xl_forget);
				switch (id) {
				case 1:
					builder.setPositiveButton(forget, forgetColor, new XLForgetButtonListener(this));
					builder.setNegativeButton(cancel, negative, new XLForgetCancelButtonListener(this));
					builder.setOnCancelListener(new XLForgetCancelListener(this));
					break;
				case 2:
					builder.setPositiveButton(cancel, negative, new XLForgetSwappedCancelButtonListener(this));
					builder.setNegativeButton(forget, forgetColor, new XLForgetSwappedButtonListener(this));
					builder.setOnCancelListener(new XLForgetSwappedCancelListener(this));
					break;
				case 3:
					builder.setPositiveButton(forget, forgetColor, new XLForgetAltButtonListener(this));
					builder.setNegativeButton(cancel, negative, new XLForgetAltCancelButtonListener(this));
					builder.setOnCancelListener(new XLForgetAltCancelListener(this));
					break;
				}
				dialog = builder.create();
			}
			
			break;
			
		// Shown when a purchase cannot be requested; it has a single OK button.
		case 4:
			
			{
				DialogBuilder builder = new DialogBuilder(this);
				builder.setTitle(R.string.key_view_dialog_xl_purchase_unsupported_title);
				builder.setMessage(R.string.key_view_dialog_xl_purchase_unsupported_text);
				builder.setCancelable(true);
				builder.setNegativeButton(R.string.key_view_dialog_xl_purchase_unsupported_button_ok,
						new XLPurchaseUnsupportedOkListener(this));
				builder.setOnCancelListener(new XLPurchaseUnsupportedCancelListener(this));
				dialog = builder.create();
			}
			
			break;
			
		// The in-app button is enabled or disabled by billingSupported each time the dialog is
		// prepared.
		case 5:
			
			{
				DialogBuilder builder = new DialogBuilder(this);
				builder.setTitle(R.string.key_view_dialog_xl_query_purchase_method_title);
				builder.setMessage(R.string.key_view_dialog_xl_query_purchase_method_text);
				builder.setCancelable(true);
				builder.setPositiveButton(R.string.key_view_dialog_xl_query_purchase_method_button_in_app,
						res.getColor(R.color.key_xl_buy), new XLPurchaseInAppListener(this));
				builder.setNegativeButton(R.string.key_view_dialog_xl_query_purchase_method_button_cancel,
						new XLPurchaseMethodCancelButtonListener(this));
				builder.setOnCancelListener(new XLPurchaseMethodCancelListener(this));
				dialog = builder.create();
			}
			
			break;
			
		// The reactivate button sits in the neutral slot, and onPrepareDialog enables it only when
		// needsReactivation(xlKey) is true.
		case 6:
			
			{
				DialogBuilder builder = new DialogBuilder(this);
				builder.setTitle(R.string.key_view_dialog_xl_query_examine_title);
				builder.setMessage(R.string.key_view_dialog_xl_query_examine_text);
				builder.setCancelable(true);
				builder.setNeutralButton(R.string.key_view_dialog_xl_query_examine_button_reactivate,
						res.getColor(R.color.key_xl_activate), new XLExamineReactivateListener(this));
				builder.setNegativeButton(R.string.key_view_dialog_xl_query_examine_button_cancel,
						new XLExamineCancelButtonListener(this));
				builder.setOnCancelListener(new XLExamineCancelListener(this));
				dialog = builder.create();
			}
			
			break;
			
		case 10:
			
			waitDialog = new WaitDialog(this);
			dialog = waitDialog;
			WaitDialog.prepare();
			waitDialog.setCancelable(false);
			waitDialog.setMessage(res.getString(R.string.key_view_dialog_xl_working));
			
			break;
			
		// The message is empty here; onPrepareDialog chooses the success text from actionType. The
		// user is offered a restart or no restart.
		case 11:
			
			{
				DialogBuilder builder = new DialogBuilder(this);
				builder.setTitle(R.string.key_view_dialog_xl_success_title);
				builder.setMessage("");
				builder.setCancelable(true);
				builder.setPositiveButton(res.getString(R.string.key_view_dialog_xl_success_restart_yes),
						res.getColor(R.color.key_xl_activate), new XLSuccessRestartListener(this));
				builder.setNegativeButton(res.getString(R.string.key_view_dialog_xl_success_restart_no),
						new XLSuccessNoRestartListener(this));
				builder.setOnCancelListener(new XLSuccessCancelListener(this));
				dialog = builder.create();
			}
			
			break;
			
		// All six XL failure codes share this layout; only the message, set in onPrepareDialog,
		// tells them apart.
		case 12: 
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
			
			{
				DialogBuilder builder = new DialogBuilder(this);
				builder.setTitle(R.string.key_view_dialog_xl_failure_title);
				builder.setMessage("");
				builder.setCancelable(true);
				builder.setNegativeButton(res.getString(R.string.key_view_dialog_xl_failure_ok),
						new XLFailureOkListener(this));
				builder.setOnCancelListener(new XLFailureCancelListener(this));
				dialog = builder.create();
			}
			
			break;
			
		// MP counterparts of the three XL forget layouts, disabled in the same way in
		// onPrepareDialog.
		case 19:
		case 20:
		case 21:
			
			{
				DialogBuilder builder = new DialogBuilder(this);
				builder.setTitle(R.string.key_view_simple_dialog_mp_confirm_forget_title);
				builder.setMessage(R.string.key_view_simple_dialog_mp_confirm_forget_message);
				builder.setCancelable(true);
				String forget = res.getString(R.string.key_view_simple_dialog_mp_confirm_forget_button_forget);
				String cancel = res.getString(R.string.key_view_simple_dialog_mp_confirm_forget_button_cancel);
				int forgetColor = res.getColor(R.color.key_mp_forget);
				switch (id) {
				case 19:
					builder.setPositiveButton(forget, forgetColor, new MPForgetButtonListener(this));
					builder.setNegativeButton(cancel, negative, new MPForgetCancelButtonListener(this));
					builder.setOnCancelListener(new MPForgetCancelListener(this));
					break;
				case 20:
					builder.setPositiveButton(cancel, negative, new MPForgetSwappedCancelButtonListener(this));
					builder.setNegativeButton(forget, forgetColor, new MPForgetSwappedButtonListener(this));
					builder.setOnCancelListener(new MPForgetSwappedCancelListener(this));
					break;
				case 21:
					builder.setPositiveButton(forget, forgetColor, new MPForgetAltButtonListener(this));
					builder.setNegativeButton(cancel, negative, new MPForgetAltCancelButtonListener(this));
					builder.setOnCancelListener(new MPForgetAltCancelListener(this));
					break;
				}
				dialog = builder.create();
			}
			
			break;
			
		// Answering yes here leads to becomeTester through its listener.
		case 22:
			
			{
				DialogBuilder builder = new DialogBuilder(this);
				builder.setTitle(R.string.key_view_dialog_mp_query_become_tester_title);
				builder.setMessage(R.string.key_view_dialog_mp_query_become_tester_text);
				builder.setCancelable(true);
				builder.setPositiveButton(R.string.key_view_dialog_mp_query_become_tester_button_yes,
						res.getColor(R.color.key_mp_request), new MPBecomeTesterYesListener(this));
				builder.setNegativeButton(R.string.key_view_dialog_mp_query_become_tester_button_no,
						new MPBecomeTesterNoListener(this));
				builder.setOnCancelListener(new MPBecomeTesterCancelListener(this));
				dialog = builder.create();
			}
			
			break;
			
		case 23:
			
			{
				DialogBuilder builder = new DialogBuilder(this);
				builder.setTitle(R.string.key_view_dialog_mp_become_tester_title);
				builder.setMessage(R.string.key_view_dialog_mp_become_tester_text);
				builder.setCancelable(true);
				builder.setNegativeButton(R.string.key_view_dialog_mp_become_tester_button_ok,
						new MPBecameTesterOkListener(this));
				builder.setOnCancelListener(new MPBecameTesterCancelListener(this));
				dialog = builder.create();
			}
			
			break;
			
		// Confirms cancelling a tester request, with forget coloring on the positive button.
		case 24:
			
			{
				DialogBuilder builder = new DialogBuilder(this);
				builder.setTitle(R.string.key_view_dialog_mp_query_cancel_becoming_tester_title);
				builder.setMessage(R.string.key_view_dialog_mp_query_cancel_becoming_tester_text);
				builder.setCancelable(true);
				builder.setPositiveButton(R.string.key_view_dialog_mp_query_cancel_becoming_tester_button_yes,
						res.getColor(R.color.key_mp_forget), new MPCancelTesterYesListener(this));
				builder.setNegativeButton(R.string.key_view_dialog_mp_query_cancel_becoming_tester_button_no,
						new MPCancelTesterNoListener(this));
				builder.setOnCancelListener(new MPCancelTesterCancelListener(this));
				dialog = builder.create();
			}
			
			break;
			
		// Copy and reactivate are both built, and onPrepareDialog shows only one of them depending
		// on whether the key needs reactivation.
		case 25:
			
			{
				DialogBuilder builder = new DialogBuilder(this);
				builder.setTitle(R.string.key_view_dialog_mp_query_examine_title);
				builder.setMessage(R.string.key_view_dialog_mp_query_examine_text);
				builder.setCancelable(true);
				builder.setPositiveButton(R.string.key_view_dialog_mp_query_examine_button_copy,
						res.getColor(R.color.key_mp_copy), new MPExamineCopyListener(this));
				builder.setNeutralButton(R.string.key_view_dialog_mp_query_examine_button_reactivate,
						res.getColor(R.color.key_mp_activate), new MPExamineReactivateListener(this));
				builder.setNegativeButton(R.string.key_view_dialog_mp_query_examine_button_cancel,
						new MPExamineCancelButtonListener(this));
				builder.setOnCancelListener(new MPExamineCancelListener(this));
				dialog = builder.create();
			}
			
			break;
			
		case 28:
			
			waitDialog = new WaitDialog(this);
			dialog = waitDialog;
			WaitDialog.prepare();
			waitDialog.setCancelable(false);
			waitDialog.setMessage(res.getString(R.string.key_view_dialog_mp_working));
			
			break;
		
		// Its message is set in onPrepareDialog only for actionType 4.
		case 29:
			
			{
				DialogBuilder builder = new DialogBuilder(this);
				builder.setTitle(R.string.key_view_dialog_mp_success_title);
				builder.setMessage("");
				builder.setCancelable(true);
				builder.setNegativeButton(res.getString(R.string.key_view_dialog_mp_success_ok),
						new MPSuccessOkListener(this));
				builder.setOnCancelListener(new MPSuccessCancelListener(this));
				dialog = builder.create();
			}
			
			break;
			
		// MP failure codes share one layout, just as the XL ones do.
		case 30: 
		case 31:
		case 32:
		case 33:
		case 34:
		case 35:
			
			{
				DialogBuilder builder = new DialogBuilder(this);
				builder.setTitle(R.string.key_view_dialog_mp_failure_title);
				builder.setMessage("");
				builder.setCancelable(true);
				builder.setNegativeButton(res.getString(R.string.key_view_dialog_mp_failure_ok),
						new MPFailureOkListener(this));
				builder.setOnCancelListener(new MPFailureCancelListener(this));
				dialog = builder.create();
			}
			
			break;
			
		// Has no title; it is shown by every MP handler when MP is unsupported.
		case 36:
			
			{
				DialogBuilder builder = new DialogBuilder(this);
				builder.setTitle(null);
				builder.setMessage(R.string.key_view_dialog_mp_unsupported_message);
				builder.setCancelable(true);
				builder.setNegativeButton(res.getString(R.string.key_view_dialog_mp_unsupported_button_ok),
						new MPUnsupportedOkListener(this));
				builder.setOnCancelListener(new MPUnsupportedCancelListener(this));
				dialog = builder.create();
			}
			
			break;
			
		default:
			break;
		}
		
		return dialog;
	}
	
	@Override
	public void onDestroy() {
		// Repeats the billing cleanup from finish, with failures ignored, and unregisters the
		// observer that onCreate registered.
		super.onDestroy();
		
		try {
			billingManager.close();
		} catch (Exception e) {}
		try {
			billingService.unbind();
		} catch (Exception e) {}
		BillingObserverRegistry.unregister(observer);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first down event of a press triggers feedback. The event still goes to super,
		// so Back keeps its normal behavior.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && backKeyEnabled && backKeyHandler != null) {
			backKeyHandler.backButtonPressed();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Paired with revealDialogs in onResume, so open dialogs are hidden while paused and
		// return on resume.
		dialogManager.hideDialogs();
	}

	/*
	 * Many dialogs, especially the request results, have a custom message
	 * set here according to the action type.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		
		switch (id) {
		
		case 1:
		case 2:
		case 3:
			
			{
				int button;
				// Id 2 has forget in the negative slot (-2); ids 1 and 3 have it in the positive
				// slot (-1).
				if (id != 1 && id != 3) {
					// Negative
					button = -2;
				} else {
					// Positive
					button = -1;
				}
				// The "forget key" button is disabled at first and
				// re-enabled after 1.5 seconds.
				((BaseDialog)dialog).setButtonEnabled(button, false);
				// A new timer starts on every preparation, so the forget button is disabled afresh
				// each time the dialog opens.
				new DialogTimerTask(this, (BaseDialog)dialog, new int[]{button}).execute(1500);
			}
			break;
		
		case 5:
			
			((BaseDialog)dialog).setButtonEnabled(-1, billingSupported);
			break;
		case 6:
			
			((BaseDialog)dialog).setButtonEnabled(-3, needsReactivation(xlKey));
			break;
		case 11:
			
			{
				BaseDialog alertDialog = (BaseDialog)dialog;
				// actionType values other than 1 through 3 leave whatever message the dialog
				// already had, which starts out empty.
				if (actionType == 1) {
					alertDialog.setMessage(getResources().getString(R.string.key_view_dialog_xl_success_buy));
				} else if (actionType == 2) {
					alertDialog.setMessage(getResources().getString(R.string.key_view_dialog_xl_success_buy_continue));
				}
				if (actionType == 3)
					alertDialog.setMessage(getResources().getString(R.string.key_view_dialog_xl_success_reactivation));
				
			}
			
			break;
		case 12:
			
			{
				BaseDialog alertDialog = (BaseDialog)dialog;
				if (actionType == 1)
					alertDialog.setMessage(getResources().getString(R.string.key_view_dialog_xl_failure_buy_no_server));
				else if (actionType == 2)
					alertDialog.setMessage(getResources().getString(R.string.key_view_dialog_xl_failure_buy_continue_no_server));
				else if (actionType == 3)
					alertDialog.setMessage(getResources().getString(R.string.key_view_dialog_xl_failure_reactivation_no_server));
				
			}
			
			break;
		case 13:
			
			{
				BaseDialog alertDialog = (BaseDialog)dialog;
				
				if (actionType == 1)
					alertDialog.setMessage(getResources().getString(R.string.key_view_dialog_xl_failure_buy_invalid));
				else if (actionType == 2)
					alertDialog.setMessage(getResources().getString(R.string.key_view_dialog_xl_failure_buy_continue_invalid));
				else if (actionType == 3)
					alertDialog.setMessage(getResources().getString(R.string.key_view_dialog_xl_failure_reactivation_invalid));
				
			}
			
			break;
		case 14:
			
			{
				BaseDialog alertDialog = (BaseDialog)dialog;
				
				if (actionType == 1)
					alertDialog.setMessage(getResources().getString(R.string.key_view_dialog_xl_failure_buy_refused));
				else if (actionType == 2)
					alertDialog.setMessage(getResources().getString(R.string.key_view_dialog_xl_failure_buy_continue_refused));
				else if (actionType == 3)
					alertDialog.setMessage(getResources().getString(R.string.key_view_dialog_xl_failure_reactivation_refused));
				
			}
			
			break;
		case 15:
			
			{
				BaseDialog alertDialog = (BaseDialog)dialog;
				
				if (actionType == 1)
					alertDialog.setMessage(getResources().getString(R.string.key_view_dialog_xl_failure_buy_storing));
				else if (actionType == 2)
					alertDialog.setMessage(getResources().getString(R.string.key_view_dialog_xl_failure_buy_continue_storing));
				else if (actionType == 3)
					alertDialog.setMessage(getResources().getString(R.string.key_view_dialog_xl_failure_reactivation_storing));
				
			}
			
			break;
		case 16:
			
			{
				BaseDialog alertDialog = (BaseDialog)dialog;
				
				// The remaining wait is computed at display time from the stored deadline; for
				// example, a deadline 1,200,000 ms away passes 1,200,000.
				if (actionType == 1)
					alertDialog.setMessage(TextFormatting.format(this, null, 100, 980, 10000, earliestAttemptTime - System.currentTimeMillis()));
				else if (actionType == 2)
					alertDialog.setMessage(TextFormatting.format(this, null, 100, 981, 10000, earliestAttemptTime - System.currentTimeMillis()));
				else if (actionType == 3)
					alertDialog.setMessage(TextFormatting.format(this, null, 100, 982, 10000, earliestAttemptTime - System.currentTimeMillis()));
				
			}
			
			break;
		case 17:
			
			{
				BaseDialog alertDialog = (BaseDialog)dialog;
				
				// The generic failure dialog reuses the no-server texts for each action type.
				if (actionType == 1)
					alertDialog.setMessage(getResources().getString(R.string.key_view_dialog_xl_failure_buy_no_server));
				else if (actionType == 2)
					alertDialog.setMessage(getResources().getString(R.string.key_view_dialog_xl_failure_buy_continue_no_server));
				else if (actionType == 3)
					alertDialog.setMessage(getResources().getString(R.string.key_view_dialog_xl_failure_reactivation_no_server));
				
			}
			
			break;
			
		case 19:
		case 20:
		case 21:
			
			{
				int button;
				if (id != 19 && id != 21) {
					// Negative
					button = -2;
				} else {
					// Positive
					button = -1;
				}
				// The "forget key" button is disabled at first and
				// re-enabled after 1.5 seconds.
				((BaseDialog)dialog).setButtonEnabled(button, false);
				new DialogTimerTask(this, (BaseDialog)dialog, new int[]{button}).execute(1500);
			}
			break;
			
		case 25:
			
			// When reactivation is needed the reactivate button replaces copy; otherwise copy is
			// shown and enabled and reactivate is hidden.
			if (needsReactivation(mpKey)) {
				((BaseDialog)dialog).setButtonVisible(-3, true);
				((BaseDialog)dialog).setButtonEnabled(-3, true);
				((BaseDialog)dialog).setButtonVisible(-1, false);
			} else {
				((BaseDialog)dialog).setButtonVisible(-3, false);
				((BaseDialog)dialog).setButtonEnabled(-1, true);
				((BaseDialog)dialog).setButtonVisible(-1, true);
			}
			break;
			
		case 29:
			
			{
				BaseDialog alertDialog = (BaseDialog)dialog;
				// MP result dialogs get a message only for actionType 4; automatic reactivation
				// never opens them.
				if (actionType == 4)
					alertDialog.setMessage(getResources().getString(R.string.key_view_dialog_mp_success_reactivation));
				
			}
			
			break;
			
		case 30:
			
			{
				BaseDialog alertDialog = (BaseDialog)dialog;
				if (actionType == 4)
					alertDialog.setMessage(getResources().getString(R.string.key_view_dialog_mp_failure_reactivation_no_server));
				
			}
			
			break;
			
		case 31:
			
			{
				BaseDialog alertDialog = (BaseDialog)dialog;
				if (actionType == 4)
					alertDialog.setMessage(getResources().getString(R.string.key_view_dialog_mp_failure_reactivation_invalid));
				
			}
			
			break;
			
		case 32:
			
			{
				BaseDialog alertDialog = (BaseDialog)dialog;
				if (actionType == 4)
					alertDialog.setMessage(getResources().getString(R.string.key_view_dialog_mp_failure_reactivation_refused));
				
			}
			
			break;
			
		case 33:
			
			{
				BaseDialog alertDialog = (BaseDialog)dialog;
				if (actionType == 4)
					alertDialog.setMessage(getResources().getString(R.string.key_view_dialog_mp_failure_reactivation_storing));
				
			}
			
			break;
			
		case 34:
			
			{
				BaseDialog alertDialog = (BaseDialog)dialog;
				if (actionType == 4)
					alertDialog.setMessage(TextFormatting.format(this, null, 100, 982, 10000, earliestAttemptTime - System.currentTimeMillis()));
				
			}
			
			break;
			
		case 35:
			
			{
				BaseDialog alertDialog = (BaseDialog)dialog;
				if (actionType == 4)
					alertDialog.setMessage(getResources().getString(R.string.key_view_dialog_mp_failure_reactivation_no_server));
				
			}
			
			break;
			
		default:
			break;
		}
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Hardware volume keys on this screen adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// Keys are reloaded on every resume, so changes made elsewhere, such as by
		// ManualKeyActivationActivity or cancelTesterRequest, are picked up here.
		synchronized(keyLock) {
			xlKey = KeyStorage.loadXLKey(this);
			mpKey = KeyStorage.loadMPKey(this);
			buttonStrip.setKey(xlKey);
			buttonStrip.setKey(mpKey);
		}
		dialogManager.revealDialogs();
		
		backKeyHandler = ((QuantroApplication)getApplicationContext()).getActionFeedback(this);
		backKeyEnabled = QuantroPreferences.getBackKeyFeedbackEnabled(this);
		buttonStrip.setSoundControls(backKeyEnabled);
		buttonStrip.setActionFeedback(backKeyHandler);
		
		// Reports the billing check result once, deferred from onCreate, and only when analytics
		// are enabled.
		if (billingCheckPending) {
			billingCheckPending = false;
			if (QuantroPreferences.analyticsEnabled(this)) {
				Analytics.logBillingSupported(billingSupported);
			}
		}
		
		// On first resume, automatically reactivate keys that need it.
		if (!keysChecked) {
			keysChecked = true;
			// The XL key is checked first. If it starts a request, the MP check is left to
			// onKeyRequestResult's automatic branch; otherwise the MP key is checked here
			// directly.
			if (needsReactivation(xlKey)) {
				try {
					actionType = 0;
					busyState = 0;
					QuantroXLKeyBuilder builder = new QuantroXLKeyBuilder();
					if (xlKey.getJSON() != null) builder.setJSON(xlKey.getJSON(), xlKey.getJSONSignature());
					builder.setKeyFromString(xlKey.getKey(), null, null, null);
					builder.setAndroidID(AndroidID.get(this));
					KeyRequestTask keyRequest = new KeyRequestTask(this, getFullWakeLock(this), builder.build());
					keyRequest.setDelay(1500).enableStartNotification().execute();
				} catch (IOException e) {
					// The exception comes before the task exists, so no wait dialog is open and
					// clearing busyState is enough.
					busyState = -1;
				}
			} else if (needsReactivation(mpKey)) {
				try {
					actionType = 0;
					busyState = 0;
					MPKeyBuilder builder = new MPKeyBuilder();
					builder.setTicket(mpKey.getTicket(), mpKey.getTicketTag(), mpKey.getTicketSignature());
					builder.setKeyFromString(mpKey.getKey(), null, null, null);
					builder.setAndroidID(AndroidID.get(this));
					KeyRequestTask keyRequest = new KeyRequestTask(this, getFullWakeLock(this), builder.build());
					keyRequest.setDelay(1500).enableStartNotification().execute();
				} catch (IOException e) {
					busyState = -1;
				}
			}
		}
	}
}
