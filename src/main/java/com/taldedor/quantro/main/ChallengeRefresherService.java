package com.taldedor.quantro.main;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import com.taldedor.quantro.ChallengeManagerActivity;
import com.taldedor.quantro.MainMenuActivity;
import com.taldedor.quantro.QuantroApplication;
import com.taldedor.quantro.QuantroPreferences;
import com.taldedor.quantro.R;
import com.taldedor.quantro.communications.Challenge;
import com.taldedor.quantro.communications.nonce.Nonce;
import com.taldedor.quantro.database.ChallengeDatabase;
import com.taldedor.quantro.dialog.ChallengeDialogs;
import com.taldedor.quantro.utils.Analytics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * IntentService handles each intent on its worker thread, one at a time.
 */
public class ChallengeRefresherService extends IntentService {

	/*
	 * ChallengeRefresherService
	 * 
	 * This IntentService refreshes the locally stored Challenges.
	 * The Intent may include flags indicating which challenges to refresh.
	 * 
	 */
	
	private static volatile PowerManager.WakeLock wakeLock = null;
	
	/**
	 * One wake lock shared by every instance. It is reference counted, so each acquire needs
	 * exactly one release.
	 */
	private static synchronized PowerManager.WakeLock getWakeLock(Context context) {
		if (wakeLock == null) {
			PowerManager mgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "com.taldedor.quantro.main.ChallengeRefresherService");
			wakeLock.setReferenceCounted(true);
		}
		return wakeLock;
	}
	
	
	public ChallengeRefresherService() {
		super("com.taldedor.quantro.main.ChallengeRefresherService");
		challengeDatabase = null;
		listening = false;
	}
	

	private ChallengeDatabase challengeDatabase = null;
	private Handler handler;
	private boolean listening = false;
	
	/*
	 * refreshChallenges()
	 * 
	 * Refreshes local challenges.  The returned ArrayList will contain a list of
	 * Nonces for Challenges which were updated in this refresh.
	 */
	private ArrayList refreshChallenges(Intent intent) {
		
		// Create and open the challenges database, if it doesn't exist
		if (challengeDatabase == null) {
			challengeDatabase = new ChallengeDatabase(this);
			challengeDatabase.open();
		}

		// Clean the database.  Delete all Challenges which expired two days ago.
		long currentTimeMillis = System.currentTimeMillis();
		// Deletes challenges that expired more than 2 days ago: 2*24*60*60*1000 = 172,800,000 ms.
		challengeDatabase.deleteExpiredBefore( new Date(currentTimeMillis - 2L*24L*60L*60L*1000L) );
		// Cutoff one day ahead: now plus 86,400,000 ms.
		challengeDatabase.updateExpiredBefore( new Date(currentTimeMillis + 24L*60L*60L*1000L) );
		
		// Get fields saying whether to refresh all, and which to include
		Object[] nonceObjects;
		// Null means the extra was absent, which is kept distinct from an explicit false.
		Boolean shouldRefreshAll = null;
		boolean shouldRefreshAllOutgoing = false;
		boolean shouldRefreshAllIncoming = false;
		Boolean shouldNotRefresh = null;
		if (intent.hasExtra("com.taldedor.quantro.main.ChallengeRefresherService.INTENT_EXTRA_SHOULD_REFRESH_ALL")) {
			shouldRefreshAll = new Boolean(intent.getBooleanExtra(
					"com.taldedor.quantro.main.ChallengeRefresherService.INTENT_EXTRA_SHOULD_REFRESH_ALL", false));
		}
		shouldRefreshAllOutgoing = intent.getBooleanExtra("INTENT_EXTRA_SHOULD_REFRESH_ALL_OUTGOING", false);
		shouldRefreshAllIncoming = intent.getBooleanExtra("INTENT_EXTRA_SHOULD_REFRESH_ALL_INCOMING", false);
		if (intent.hasExtra("com.taldedor.quantro.main.ChallengeRefresherService.INTENT_EXTRA_SHOULD_NOT_REFRESH")) {
			shouldNotRefresh = new Boolean(intent.getBooleanExtra(
					"com.taldedor.quantro.main.ChallengeRefresherService.INTENT_EXTRA_SHOULD_NOT_REFRESH", false));
		}
		if (intent.getSerializableExtra("com.taldedor.quantro.main.ChallengeRefresherService.INTENT_EXTRA_SHOULD_REFRESH_ALL") instanceof Object[]) {
			nonceObjects = (Object[]) intent.getSerializableExtra(
					"com.taldedor.quantro.main.ChallengeRefresherService.INTENT_EXTRA_SHOULD_REFRESH_ALL");
		} else {
			nonceObjects = new Object[0];
		}
		Nonce[] excludeChallengeNonces = new Nonce[nonceObjects.length];
		for (int i = 0; i < excludeChallengeNonces.length; i++) {
			excludeChallengeNonces[i] = (Nonce)nonceObjects[i];
		}
		
		
		// Get all Challenges for processing.
		ArrayList nonces = new ArrayList();
		
		try {
			
			ArrayList challenges = challengeDatabase.getChallenges();
			ArrayList needsRefresh = new ArrayList();
			// Versions are snapshotted by index before any refresh or confirmation, so the later
			// loop can spot changes from either.
			int [] versions = new int[challenges.size()];
			
			// Cutoff for resending requests: 15 minutes ago.
			Date refreshDateCutoff = new Date(currentTimeMillis - 1000L*60L*15L);
			Date currentTimeDate = new Date(currentTimeMillis);
			
			for (int i = 0; i < challenges.size(); i++) {
				Challenge ch = (Challenge)challenges.get(i);
				
				// remember the version, to detect changes.
				versions[i] = ch.getVersion();
				
				// Should we refresh regardless of update time?  If forced, definitely.
				boolean refreshRegardless = shouldRefreshAll != null && shouldRefreshAll.booleanValue();
				refreshRegardless = refreshRegardless || (ch.isOutgoing() && shouldRefreshAllOutgoing);
				refreshRegardless = refreshRegardless || (!ch.isOutgoing() && shouldRefreshAllIncoming);

				// Otherwise it is refreshed if it hasn't been updated in the past
				// 15 minutes or its expiration date is still ahead.  In any case,
				// it must not be declined, cancelled or finished, and refreshing
				// must not be suppressed.
				boolean defaultRefresh = refreshRegardless;
				defaultRefresh = defaultRefresh || !ch.wasUpdatedSince(refreshDateCutoff);
				defaultRefresh = defaultRefresh || ch.getExpirationDate().after(currentTimeDate);
				defaultRefresh = defaultRefresh && !ch.isDeclined();
				defaultRefresh = defaultRefresh && !ch.isCancelled();
				defaultRefresh = defaultRefresh && !ch.isFinished();
				// The exclusions are applied after the ORs, so declined, cancelled or finished
				// challenges and a suppressed refresh override even a forced refresh.
				defaultRefresh = defaultRefresh && (shouldNotRefresh == null || !shouldNotRefresh.booleanValue());
				
				// Should we add to needsRefresh?
				boolean addToNeedsRefresh = defaultRefresh ||
					containsNonce(ch.getNonce(), excludeChallengeNonces);
				
				// A challenge whose nonce is listed in excludeChallengeNonces is added even when
				// the exclusions above ruled it out.
				if (addToNeedsRefresh) {
		            needsRefresh.add(ch); 
		
				}
			}
			
			
			// Refresh
			Challenge.refreshAll(needsRefresh);
			
	        // Nonces which have been updated here
	        nonces = new ArrayList();
	        
	        // Send confirmations to accepted Challenges which are not outgoing.
	        for (Iterator it = challenges.iterator(); it.hasNext(); ) {
	            Challenge ch = (Challenge)it.next();
	            
	            if ( ch.isAccepted() && !ch.isOutgoing() ) {
					// Sent to every accepted incoming challenge, not just the ones refreshed.
					ch.sendConfirmation();
				}
	            
	        }
			
	        // Loop through all challenges; if anyone changed state, write to persistent
	        // storage.
			for (int i = 0; i < challenges.size(); i++) {
				
				Challenge challenge = (Challenge)challenges.get(i);
				// Index i lines up with versions[i] because challenges is not reordered.
				if (challenge.getVersion() != versions[i]) {
					
					// Some state changes do not generate an update notice.
					if ( !challenge.isPending() && !challenge.isAccepted() && !challenge.isConfirmed() ) {
						nonces.add(challenge.getNonce());
					}
					
					// Update Challenge in persistent storage.
					challengeDatabase.updateChallenge(challenge);
				}
				
				else if ( needsRefresh.contains(challenge) ) {
					// need to update the update/retry time.
					challengeDatabase.setRefreshTime(challenge, challengeDatabase.getNextRefreshTime(challenge));
				}
				
			}
			

			
		} catch (IOException ioe) {
			// Nothing is reported after an IOException, but database writes made before it stay.
			nonces = new ArrayList();
		}
		
		return nonces;
	}
	
	
	
	/**
	 * Merges nonces named in the intent into the refresh result and tells the user, either by
	 * notification or in the current activity.
	 */
	private void notifyUpdatedNonces(Intent intent, ArrayList nonces) {
		
		if (intent.hasExtra("com.taldedor.quantro.main.ChallengeRefresherService.INTENT_EXTRA_DID_UPDATE_NONCES")) {
			Log.d("ChallengeRefresherService", "" + intent.getSerializableExtra("com.taldedor.quantro.main.ChallengeRefresherService.INTENT_EXTRA_DID_UPDATE_NONCES"));
		}

		
		Object[] nonceObjects;
		if (intent.hasExtra("com.taldedor.quantro.main.ChallengeRefresherService.INTENT_EXTRA_DID_UPDATE_NONCES")) {
			nonceObjects = (Object[]) intent.getSerializableExtra(
					"com.taldedor.quantro.main.ChallengeRefresherService.INTENT_EXTRA_DID_UPDATE_NONCES");
		} else {
			nonceObjects = new Object[0];
		}
		Nonce[] didForceUpdate = new Nonce[nonceObjects.length];
		for (int i = 0; i < didForceUpdate.length; i++) {
			didForceUpdate[i] = (Nonce)nonceObjects[i];
		}
		
		// Add these nonces, if they aren't already in 'nonces'.
		for (int i = 0; i < didForceUpdate.length; i++) {
			Nonce n = didForceUpdate[i];
			// indexOf compares with Nonce.equals, not matches as containsNonce does.
			if (nonces.indexOf(n) == -1) {
				nonces.add(n);
			}
		}
		
		// If nonces is greater than zero, try to update the user (if they're running the app)
		// and if they aren't, open a notification.
		if (nonces.size() > 0) {
	
			
			QuantroApplication app = (QuantroApplication) getApplication();
			Activity activity = app.getCurrentActivity();
	
			// Where we do something with notifications depends on the activity.
			Nonce emphasis = null;
			// A nonce is emphasised only when exactly one changed; otherwise emphasis stays null.
			if (nonces.size() == 1) emphasis = (Nonce)nonces.get(0);
			
			
			// Provide a notification, unless the activity is the
			// ChallengeManagerActivity.
			if ( activity == null ||
					!(activity instanceof ChallengeManagerActivity)) {
				Log.d("ChallengeRefresherService", "Notifying user with emphasis nonce: " + emphasis);
				ChallengeDialogs.notifyUser(this, challengeDatabase, emphasis);
			}
			
	
			// if activity exists, ask it to present.
			if (activity != null) {
				// This also runs for ChallengeManagerActivity, so that activity gets the dialog as
				// well as notifyChallengesChanged.
				ChallengeDialogs.showInActivity(activity, challengeDatabase, emphasis);
			}
			
			
			// If the activity is the ChallengeManagerActivity, notify it.
			if (activity instanceof ChallengeManagerActivity) {
				((ChallengeManagerActivity)activity).notifyChallengesChanged();
			}
			
			// If the activity is the main menu, notify it as well.
			if (activity instanceof MainMenuActivity) {
				((MainMenuActivity)activity).notifyChallengesUpdated();
			}
			
			
		}
	}
	
	
	/*
	 * containsNonce(n, nonces)
	 * 
	 * Checks whether n.matches(nonces[i]) for any i, returning
	 * true if it does and false otherwise.
	 */
	private static boolean containsNonce(Nonce n, Nonce[] nonces) {
		
		// A null array matches nothing; n itself must be non-null.
		if (nonces == null) return false;
		
		for (int i = 0; i < nonces.length; i++) {
			if (n.matches(nonces[i])) return true;
		}
		
		return false;
	}
	
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Handler() binds to the Looper of the thread running onCreate.
		handler = new Handler();
		
    	// Listening for analytics if enabled.
    	if (QuantroPreferences.analyticsEnabled(this)) {
    		// Records whether a session was started, so onDestroy ends only a started session even
    		// if the preference changes meanwhile.
    		listening = true;
    		Analytics.startSession(this);
    	}
		
	}
	
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();

    	if (listening) {
    		Analytics.stopSession(this);
    	}
		
	}

	
	
	@Override
	public void onHandleIntent(Intent intent) {
		Log.d("ChallengeRefresherService", "onHandleIntent");
		
		PowerManager.WakeLock wakeLock = getWakeLock(this);
		// Acquired before the try so the finally block releases it on every path, including the
		// early return.
		wakeLock.acquire();
		
		try {
			//
			// don't even bother doing this work if we're not supposed to be running.
			//
			if (!QuantroPreferences.isBackgroundChallengeRefreshEnabled(this)) {
				// Returning still runs finally, so the database closes and the lock is released,
				// but the alarm is neither rescheduled nor cancelled.
				return;
			}
			
			// Gather the refresh parameters, then refresh.
			boolean excludeAll = false;
			boolean excludeAllOutgoing = false;
			boolean excludeAllIncoming = false;
			boolean shouldNotRefresh = false;
			boolean fromAlarm = false;
			// Extras can be null, but each read below is guarded by hasExtra, which is false when
			// there are no extras.
			Bundle extras = intent.getExtras();
			if (intent.hasExtra("com.taldedor.quantro.main.ChallengeRefresherService.INTENT_EXTRA_SHOULD_REFRESH_ALL")) {
				excludeAll = extras.getBoolean("com.taldedor.quantro.main.ChallengeRefresherService.INTENT_EXTRA_SHOULD_REFRESH_ALL");
			}
			if (intent.hasExtra("INTENT_EXTRA_SHOULD_REFRESH_ALL_OUTGOING")) {
				excludeAllOutgoing = extras.getBoolean("INTENT_EXTRA_SHOULD_REFRESH_ALL_OUTGOING");
			}
			if (intent.hasExtra("INTENT_EXTRA_SHOULD_REFRESH_ALL_INCOMING")) {
				excludeAllIncoming = extras.getBoolean("INTENT_EXTRA_SHOULD_REFRESH_ALL_INCOMING");
			}
			if (intent.hasExtra("com.taldedor.quantro.main.ChallengeRefresherService.INTENT_EXTRA_SHOULD_NOT_REFRESH")) {
				shouldNotRefresh = extras.getBoolean("com.taldedor.quantro.main.ChallengeRefresherService.INTENT_EXTRA_SHOULD_NOT_REFRESH");
			}
			if (intent.hasExtra("com.taldedor.quantro.main.ChallengeRefresherService.INTENT_EXTRA_FROM_ALARM")) {
				fromAlarm = extras.getBoolean("com.taldedor.quantro.main.ChallengeRefresherService.INTENT_EXTRA_FROM_ALARM");
			}
			

			StringBuilder builder = new StringBuilder();
			builder.append("[extras]");
			builder.append(" fromAlarm=").append(fromAlarm);
			builder.append(" refreshAll=").append(excludeAll);
			builder.append(" refreshAllOutgoing=").append(excludeAllOutgoing);
			builder.append(" refreshAllIncoming=").append(excludeAllIncoming);
			builder.append(" shouldNotRefresh=").append(shouldNotRefresh);
			builder.append("}");
			Log.d("ChallengeRefresherService", builder.toString());
		
			ArrayList nonces = refreshChallenges(intent);
			
			// Add any nonces the intent directly indicated as updated, and
			// notify the user.
			notifyUpdatedNonces(intent, nonces);
			
			AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
			Intent i = new Intent(this, ChallengeRefresherService.class);
			i.putExtra("com.taldedor.quantro.main.ChallengeRefresherService.INTENT_EXTRA_FROM_ALARM", true);
			
			// Extras are ignored when PendingIntents are matched, so this one matches the alarm
			// set on earlier runs and cancel or setRepeating replaces it.
			PendingIntent pendingIntent = 
					PendingIntent.getService(this, 
							0, 
							i,
							0);
			
			
			    
			int min;
			int max;
			// Wake the system and fire the alarm if greater than 0 challenges.
	        if (challengeDatabase.getChallengeCount() > 0) {
	        	// We have challenges that we're waiting on.  Run the refresher service
	        	// repeatedly.
		        min = getResources().getInteger(R.integer.challenge_refresh_period);
		        max = getResources().getInteger(R.integer.challenge_retry_refresh_period);
	        	// Rescheduled on every run: first fire min ms from now, then every max ms, waking
	        	// the device.
	        	alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, min + SystemClock.elapsedRealtime(), max, pendingIntent);
		        
	        } else {
	        	// zero challenges; cancel the last alarm if one exists.
	        	alarmManager.cancel(pendingIntent);
	        }
			
		} catch (Exception e) {
			// Any failure, including a null database, skips rescheduling and is only logged.
			Log.e("ChallengeRefresherService", "Error when refreshing Challenges: " + e.getMessage());
		} finally {
			// Close the database; the next intent opens it again.
			try {
				// Close errors are swallowed so the wake lock is still released.
				if (challengeDatabase != null)
					challengeDatabase.close();
				challengeDatabase = null;
			} catch (Exception e) { }
			
			wakeLock.release();
		}

	}
	
	

}
