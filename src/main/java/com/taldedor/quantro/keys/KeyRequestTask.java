package com.taldedor.quantro.keys;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.PowerManager;

/**
 * Sends a key to the key server (purchase, register or activate, as the key's activator
 * decides) away from the UI thread and tells the listener the result: 0 success, 1 no server,
 * 2 invalid, 3 error, 4 failure, 5 refused, 6 limit reached.  The wake lock is held meanwhile.
 */
public class KeyRequestTask extends AsyncTask<Void, Void, Integer> {

	/**
	 * How long one query to the key server may take.
	 */
	private static final int TIMEOUT_MS = 20000;

	private final KeyStateListener listener;
	private final PowerManager.WakeLock wakeLock;
	private Key key;
	private int delay = 0;
	private boolean startNotification = false;
	private Activity activity;
	private boolean blocked;
	private long backoff = 0;

	public KeyRequestTask(KeyStateListener listener, PowerManager.WakeLock wakeLock, Key key) {
		this.listener = listener;
		this.wakeLock = wakeLock;
		this.key = key;
	}

	/**
	 * Waits this long before the request.
	 */
	public KeyRequestTask setDelay(int millis) {
		delay = millis;
		return this;
	}

	/**
	 * Tells the listener when the request starts.
	 */
	public KeyRequestTask enableStartNotification() {
		startNotification = true;
		return this;
	}

	/**
	 * The result is not handed to this activity once it is finishing.
	 */
	public KeyRequestTask setActivity(Activity activity) {
		this.activity = activity;
		return this;
	}

	/**
	 * After result 6: milliseconds until the server takes a request for this key again.
	 */
	public long getBackoff() {
		return backoff;
	}

	@Override
	protected void onPreExecute() {
		wakeLock.acquire();
		blocked = listener.getActivationBlock(key) == 6;
		if (startNotification)
			listener.onKeyRequestStart(key);
	}

	@Override
	protected Integer doInBackground(Void... params) {
		try {
			Thread.sleep(delay);
		} catch (InterruptedException e) {
			return 4;
		}
		if (blocked)
			return 6;
		KeyActivator activator = key.newFormatter();
		if (activator.tryActivate(TIMEOUT_MS)) {
			key = activator.getKey();
			return 0;
		}
		backoff = activator.getWaitRemaining();
		return resultOf(activator.getState());
	}

	/**
	 * The result for an activator's state (KeyActivator's states 1-11).
	 */
	public static int resultOf(int state) {
		switch (state) {
		case 1:		// network error
		case 4:		// no response
			return 1;
		case 7:		// invalid
		case 11:	// no key
			return 2;
		case 2:		// server error
			return 3;
		case 8:		// not available
		case 9:		// issued already
			return 5;
		case 3:		// waiting
		case 6:		// waiting until a time
			return 6;
		default:
			return 4;
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		wakeLock.release();
		if (activity == null || !activity.isFinishing())
			listener.onKeyRequestResult(this, key, result);
	}
}
