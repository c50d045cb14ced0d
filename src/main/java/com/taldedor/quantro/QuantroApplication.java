package com.taldedor.quantro;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;

import com.taldedor.quantro.feedback.ActionFeedback;

/**
 * The application: knows which QuantroActivity is in front, and holds the
 * premium state that the menus read.
 */
public class QuantroApplication extends Application {

	/**
	 * Premium content and the multiplayer unlock.  Both stay false until a
	 * valid key or purchase sets them.
	 */
	public boolean hasPremium = false;
	public boolean hasMultiplayerUnlock = false;

	/**
	 * Whether this build offers multiplayer, and with it the MP key.
	 */
	public boolean mpSupported = true;

	/**
	 * A Handler on the UI thread, for services that post to the current activity.
	 */
	public Handler handler;

	private QuantroActivity currentActivity = null;

	private static QuantroApplication instance;

	/**
	 * The running application, for code that has no Context of its own (the lobby
	 * server's queries read their address from the preferences); null before it starts.
	 */
	public static QuantroApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		handler = new Handler();
	}

	/**
	 * The activity in front, or null while none is.
	 */
	public synchronized QuantroActivity getCurrentActivity() {
		return currentActivity;
	}

	public synchronized void activityResumed(QuantroActivity activity) {
		currentActivity = activity;
	}

	public synchronized void activityPaused(QuantroActivity activity) {
		if (currentActivity == activity)
			currentActivity = null;
	}

	/**
	 * The feedback for the actions of the user of this activity.
	 */
	public ActionFeedback getActionFeedback(Activity activity) {
		return new ActionFeedback(activity);
	}

	/**
	 * The ad banner was inflated into the activity's banner frame.  The banner is
	 * a placeholder with no ad service behind it, so there is nothing to start.
	 */
	public void bannerInflated(QuantroActivity activity) {
	}
}
