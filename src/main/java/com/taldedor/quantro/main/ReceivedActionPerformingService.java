package com.taldedor.quantro.main;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;

import com.taldedor.quantro.ChallengeManagerActivity;
import com.taldedor.quantro.QuantroApplication;
import com.taldedor.quantro.QuantroPreferences;
import com.taldedor.quantro.communications.Challenge;
import com.taldedor.quantro.communications.nonce.Nonce;
import com.taldedor.quantro.communications.QuantroSMSMessageBody;
import com.taldedor.quantro.database.ChallengeDatabase;
import com.taldedor.quantro.database.ContactsAdapter;
import com.taldedor.quantro.dialog.ChallengeDialogs;
import com.taldedor.quantro.utils.Analytics;
import com.taldedor.quantro.utils.VersionInfo;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * This IntentService handles requests from elsewhere in the app to perform some action.
 * 
 * Service Operation:
 * 
 * 	When an "Incoming Quantro Message" request comes in, we check the messages
 * 		to see what to do.  If a challenge, we create a new Challenge.  If it is
 * 		an accept or a refusal, we update the challenge.  Updated challenges are
 * 		passed on to the ChallengeRefresherService.
 *
 */
public class ReceivedActionPerformingService extends IntentService {

	/**
	 * One static wake lock shared by every instance of the service. Each onHandleIntent acquires
	 * it once and releases it once in its finally block.
	 */
	private static volatile PowerManager.WakeLock wakeLock= null;
	
	ChallengeDatabase challengeStore = null;
	ContactsAdapter contactsAdapter = null;
	
	/**
	 * Set in onCreate when an analytics session was started.
	 */
	boolean debugTracing = false;
	
	public ReceivedActionPerformingService() {
		super("com.taldedor.quantro.main.ReceiverActionPerformingService");
	}
	
	/**
	 * Synchronized so that two callers cannot both see null and each create a lock. The lock is
	 * created on first use and reused from then on.
	 */
	private static synchronized PowerManager.WakeLock getWakeLock(Context context) {
		if (wakeLock == null) {
			PowerManager mgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					"com.taldedor.quantro.main.ReceiverActionPerformingService");
			// Reference counted, so the lock stays held until releases match acquires. An
			// overlapping acquire is never dropped by an earlier release.
			wakeLock.setReferenceCounted(true);
		}
		return wakeLock;
	}
	
	/**
	 * Called when the service is first created.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		
		// debugTracing records that this instance started a session. onDestroy then ends only a
		// session that was actually started.
		if (QuantroPreferences.analyticsEnabled(this)) {
			debugTracing = true;
			Analytics.startSession(this);
		}
	}
	
	/**
	 * Called when the service is destroyed.  Ends the analytics session if one was started.
	 */
	@Override
	public void onDestroy() {
		if (debugTracing)
			Analytics.stopSession(this);
		super.onDestroy();
	}
	
	
	/**
	 * Performs the action for a single received message: creates a new challenge,
	 * 		or updates an existing one on an accept or a refusal.
	 * 
	 * @param qMsg - the received QuantroSMSMessageBody
	 * @param number - the sender's number.  May be null.
	 * @param name - the sender's name.  If null, it is looked up from the number.
	 * 
	 * @return nonce - a Nonce of the new/updated challenge. Null if no update occurred.
	 * 
	 */
	private Nonce performAction(QuantroSMSMessageBody qMsg, String number, String name) {
		
		// Logs only when a session was started in onCreate and analytics is still active now.
		// Message types other than the three cases are not logged.
		if (debugTracing && QuantroPreferences.analyticsEnabled(this)) {
			switch(qMsg.getType()) {
			case QuantroSMSMessageBody.TYPE_CHALLENGE:
				Analytics.logReceivedChallengeMessage();
				break;
			case QuantroSMSMessageBody.TYPE_ACCEPT:
				Analytics.logReceivedAcceptMessage();
				break;
			case QuantroSMSMessageBody.TYPE_COMMIT:
				Analytics.logReceivedCommitMessage();
				break;
			}
		}
		
		Nonce nonce = null;
		
		// The database and contacts adapter are opened lazily on the first message. onHandleIntent
		// closes them and clears both fields in its finally block, so each intent opens them
		// again.
		if (challengeStore == null) {
			challengeStore = new ChallengeDatabase(this);
			challengeStore.open();
			contactsAdapter = new ContactsAdapter(this);
		}
		
		
		if (qMsg.isChallenge()) {
			String key = null;
			if (number != null) {
				key = contactsAdapter.getContactKeyFromNumber(number);
			}
			
			// If we don't have a name, we can look up based on number.
			if (name == null)
				name = contactsAdapter.getContactNameFromNumber(number);
			
			// pending for 4 hours
			Challenge challenge = new Challenge(new Nonce(), qMsg.getNonce(), new Date(), new Date(System.currentTimeMillis() + 14400000L), key, name,
					number == null ? "Unknown Number" : number);
			// A challenge already stored under this nonce is left unchanged. A repeated message
			// therefore returns null and triggers no refresh.
			if (!challengeStore.hasChallenge(challenge.getNonce())) {
				
				challengeStore.putChallenge(challenge, false);
				nonce = challenge.getNonce();
			}
		}
		else {
			// we are either accepting or declining a contract.
			Challenge challenge = null;
			// A load failure ends only this message with null. The other messages in the same
			// intent are still processed.
			try {
				challenge = challengeStore.getChallenge(qMsg.getNonce());
			} catch (IOException ioe) {
				Log.e("ReceivedActionPerformingService", "Exception thrown when loading challenge in performAction(qMsg, sender)", ioe);
				return null;
			}
			
			// no challenge is stored under this nonce; nothing to update.
			if (challenge == null)
				return null;
			
			
			// Accept and refusal apply only while the challenge is pending, sending or failed. In
			// any other state the message is ignored and null is returned.
			if (qMsg.isAccept() && (challenge.isPending() || challenge.isSending() || challenge.isFailed())) {
				challengeStore.setStatus(challenge.getNonce(), Challenge.STATUS_ACCEPTED);
				nonce = challenge.getNonce();
			}
			else if (qMsg.isRefusal() && (challenge.isPending() || challenge.isSending() || challenge.isFailed())) {
				challengeStore.setStatus(challenge.getNonce(), Challenge.STATUS_DECLINED);
				nonce = challenge.getNonce();
			}
		}
		
		return nonce;
	}
	
	
	/**
	 * Performs the necessary action for the given Intent data.  These may include toggling a
	 * 		state of a challenge (accepted/verified) or creating a new given some new incoming
	 * 		data packet (new challenge).
	 * 
	 * The Intent may carry received SMS message bodies (with sender numbers and names),
	 * 		nonces of sent or failed-to-send challenges, and C2DM new challenge and
	 * 		refresh notices.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		// Acquired before any work. The finally block releases it on every path, including the
		// early return below.
		getWakeLock(this).acquire();
		
		try {
			
			if (VersionInfo.getVersionCode(this) >= 5) {
				Log.e("ReceivedActionPerformingService", "YOU FORGOT TO CHANGE THE RECEIVED ACTION PERFORMING SERVICE BEHAVIOR FOR THIS UPDATE");
				Log.e("ReceivedActionPerformingService", "YOU FORGOT TO CHANGE THE RECEIVED ACTION PERFORMING SERVICE BEHAVIOR FOR THIS UPDATE");
				Log.e("ReceivedActionPerformingService", "YOU FORGOT TO CHANGE THE RECEIVED ACTION PERFORMING SERVICE BEHAVIOR FOR THIS UPDATE");
				Log.e("ReceivedActionPerformingService", "YOU FORGOT TO CHANGE THE RECEIVED ACTION PERFORMING SERVICE BEHAVIOR FOR THIS UPDATE");
				Log.e("ReceivedActionPerformingService", "YOU FORGOT TO CHANGE THE RECEIVED ACTION PERFORMING SERVICE BEHAVIOR FOR THIS UPDATE");
				Log.e("ReceivedActionPerformingService", "YOU FORGOT TO CHANGE THE RECEIVED ACTION PERFORMING SERVICE BEHAVIOR FOR THIS UPDATE");
				Log.e("ReceivedActionPerformingService", "YOU FORGOT TO CHANGE THE RECEIVED ACTION PERFORMING SERVICE BEHAVIOR FOR THIS UPDATE");
				Log.e("ReceivedActionPerformingService", "YOU FORGOT TO CHANGE THE RECEIVED ACTION PERFORMING SERVICE BEHAVIOR FOR THIS UPDATE");
				Log.e("ReceivedActionPerformingService", "YOU FORGOT TO CHANGE THE RECEIVED ACTION PERFORMING SERVICE BEHAVIOR FOR THIS UPDATE");
				Log.e("ReceivedActionPerformingService", "YOU FORGOT TO CHANGE THE RECEIVED ACTION PERFORMING SERVICE BEHAVIOR FOR THIS UPDATE");
				Log.e("ReceivedActionPerformingService", "YOU FORGOT TO CHANGE THE RECEIVED ACTION PERFORMING SERVICE BEHAVIOR FOR THIS UPDATE");
				Log.e("ReceivedActionPerformingService", "YOU FORGOT TO CHANGE THE RECEIVED ACTION PERFORMING SERVICE BEHAVIOR FOR THIS UPDATE");
				Log.e("ReceivedActionPerformingService", "YOU FORGOT TO CHANGE THE RECEIVED ACTION PERFORMING SERVICE BEHAVIOR FOR THIS UPDATE");
			}
			if (VersionInfo.getVersionCode(this) >= 4)
				return;
			
			
			// check the Intent for context fields.
			
			if (intent.hasExtra("com.taldedor.quantro.main.ReceiverActionPerformingService.INTENT_EXTRA_QUANTRO_SMS_MESSAGE_BODIES")) {
				Object[] intentObj = (Object[]) intent.getSerializableExtra("com.taldedor.quantro.main.ReceiverActionPerformingService.INTENT_EXTRA_QUANTRO_SMS_MESSAGE_BODIES");
				QuantroSMSMessageBody[] intentMsg = new QuantroSMSMessageBody[intentObj.length];
				for (int i = 0; i < intentMsg.length; i++)
					intentMsg[i] = (QuantroSMSMessageBody) intentObj[i];
			
				// get the senders information if present
				String[] sender = null;
				// Sender numbers and names are optional. When present, they are indexed in step
				// with the bodies. A missing name is looked up from the number in performAction.
				if (intent.hasExtra("com.taldedor.quantro.main.ReceiverActionPerformingService.INTENT_EXTRA_QUANTRO_SMS_MESSAGE_SENDER_NUMBER"))
					sender = intent.getStringArrayExtra("com.taldedor.quantro.main.ReceiverActionPerformingService.INTENT_EXTRA_QUANTRO_SMS_MESSAGE_SENDER_NUMBER");
				String[] senderName = null;
				if (intent.hasExtra("com.taldedor.quantro.main.ReceiverActionPerformingService.INTENT_EXTRA_QUANTRO_SMS_MESSAGE_SENDER_NAME"))
					senderName = intent.getStringArrayExtra("com.taldedor.quantro.main.ReceiverActionPerformingService.INTENT_EXTRA_QUANTRO_SMS_MESSAGE_SENDER_NAME");
				
				ArrayList<Nonce> updateList = new ArrayList<Nonce>();
				
				for (int i = 0; i < intentMsg.length; i++) {
					Nonce nonce = performAction(intentMsg[i], sender == null ? null : sender[i], senderName == null ? null : senderName[i]);
					if (nonce != null)
						updateList.add(nonce);
				}
				
				// Only challenges that actually changed are passed on. The refresher is started
				// only if at least one did.
				if (updateList.size() > 0) {
					Nonce nonce[] = (Nonce[]) updateList.toArray(new Nonce[updateList.size()]);
					
					Intent requestIntent = new Intent(this, ChallengeRefresherService.class);
					requestIntent.putExtra("com.taldedor.quantro.main.ChallengeRefresherService.INTENT_EXTRA_DID_UPDATE_NONCES", (Serializable) nonce);
					startService(requestIntent);
				}
			}
			
			if (intent.hasExtra("com.taldedor.quantro.main.ReceiverActionPerformingService.INTENT_EXTRA_SENT_CHALLENGE_NONCES")) {
				Object[] arr = (Object[]) intent.getSerializableExtra("com.taldedor.quantro.main.ReceiverActionPerformingService.INTENT_EXTRA_SENT_CHALLENGE_NONCES");
				Nonce[] nonces = new Nonce[arr.length];
				for (int i = 0; i < nonces.length; i++) {
					nonces[i] = (Nonce) arr[i];
				}
				
				if (debugTracing && QuantroPreferences.analyticsEnabled(this))
					Analytics.logChallengeSmsSent();
				
				// Only the database is opened here. contactsAdapter is used only by
				// performAction.
				if (challengeStore == null) {
					challengeStore = new ChallengeDatabase(this);
					challengeStore.open();
				}
				
				
				// An IOException here skips the remaining nonces in the list.
				try {
					for (int i = 0; i < nonces.length; i++) {
						Challenge c = challengeStore.getChallenge(nonces[i]);
						if (c == null)
							continue;
						// The challenge is written back and the refresher notified only when
						// tellServerSent returns true. Otherwise only the error code is logged.
						if (c.tellServerSent()) {
							challengeStore.updateChallenge(c);
							
							Log.d("ReceivedActionPerformingService", "told server challenge " + c.getNonce() + " was sent; now in status " + c.getStatus());
							
							// tell the refresher which nonce was updated
							Intent refreshIntent = new Intent(this, ChallengeRefresherService.class);
							// One refresher request per challenge, each carrying a single-element
							// nonce array.
							refreshIntent.putExtra("com.taldedor.quantro.main.ChallengeRefresherService.INTENT_EXTRA_SHOULD_NOT_REFRESH", true);
							refreshIntent.putExtra("com.taldedor.quantro.main.ChallengeRefresherService.INTENT_EXTRA_DID_UPDATE_NONCES", (Serializable) new Nonce[] {c.getNonce()});
							startService(refreshIntent);
						}
						else {
							Log.d("ReceivedActionPerformingService", "challenge send failed with error code " + c.getErrorCode());
						}
					}
				} catch (IOException ioe) {
					Log.e("ReceivedActionPerformingService", "Exception thrown when reading Challenge for EXTRA_SENT_CHALLENGE_NONCES", ioe);
				}
				
				
			}
			if (intent.hasExtra("com.taldedor.quantro.main.ReceiverActionPerformingService.INTENT_EXTRA_FAILED_TO_SEND_CHALLENGE_NONCES")) {
				Object[] arr = (Object[]) intent.getSerializableExtra("com.taldedor.quantro.main.ReceiverActionPerformingService.INTENT_EXTRA_FAILED_TO_SEND_CHALLENGE_NONCES");
				Nonce[] nonces = new Nonce[arr.length];
				for (int i = 0; i < nonces.length; i++) {
					nonces[i] = (Nonce) arr[i];
				}
				
				if (debugTracing && QuantroPreferences.analyticsEnabled(this))
					Analytics.logChallengeSmsFailed();
				
				if (challengeStore == null) {
					challengeStore = new ChallengeDatabase(this);
					challengeStore.open();
				}
				
				try {
					for (int i = 0; i < nonces.length; i++) {
						Challenge c = challengeStore.getChallenge(nonces[i]);
						if (c == null)
							continue;
						
						// Recorded before the dialog, which is given challengeStore and the nonce.
						challengeStore.recordSendFailure(c);
						
							Application app = getApplication();
						
							// Failures showing UI are caught here. The notification below and the
							// later nonces still run.
							try {
								
								if (app instanceof QuantroApplication) {
									Activity activity = ((QuantroApplication) app).getCurrentActivity();
									if (activity != null) {
										Handler newHandler = ((QuantroApplication) app).handler;
										
										ChallengeDialogs.showChallengeDialog(activity, challengeStore, c.getNonce());
										
										// check if we need to refresh.
										if (activity instanceof ChallengeManagerActivity)
											((ChallengeManagerActivity) activity).refresh();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							// and always, regardless, do a notification.
							ChallengeDialogs.showFailedNotification(app, c);
					
						c.setAttended();
						
					}
				} catch (IOException e) {
					Log.e("ReceivedActionPerformingService", "exception thrown when loading challenge for EXTRA_FAILED_TO_SEND_CHALLENGE_NONCES", e);
				}
			}
			
			
			// These nonces arrive as strings and carry no phone number. Each new challenge gets a
			// null key and "Unknown Number". Sender names are indexed in step with the nonces.
			if (intent.hasExtra("com.taldedor.quantro.main.ReceiverActionPerformingService.INTENT_EXTRA_RECEIVED_C2DM_NEW_CHALLENGE_NONCE_STRINGS")) {
				try {
					Object[] arr = (Object[]) intent.getSerializableExtra("com.taldedor.quantro.main.ReceiverActionPerformingService.INTENT_EXTRA_RECEIVED_C2DM_NEW_CHALLENGE_NONCE_STRINGS");
					
					// turn into nonces
					Nonce[] nonces = new Nonce[arr.length];
					for (int i = 0; i < nonces.length; i++)
						nonces[i] = new Nonce((String) arr[i]);
					
					String[] senders = intent.getStringArrayExtra("com.taldedor.quantro.main.ReceiverActionPerformingService.INTENT_EXTRA_RECEIVED_C2DM_NEW_CHALLENGE_SENDER_NAMES");
					
					
					if (debugTracing && QuantroPreferences.analyticsEnabled(this))
						Analytics.logReceivedC2dmChallenge();
					
					if (challengeStore == null) {
						challengeStore = new ChallengeDatabase(this);
						challengeStore.open();
					}
					
					// Create new challenges for each key not already present.
					ArrayList<Nonce> updateList = new ArrayList<Nonce>();
					for (int i = 0; i < nonces.length; i++) {
						Challenge challenge = new Challenge(new Nonce(), nonces[i], new Date(), new Date(System.currentTimeMillis() + 14400000L), null, senders[i],
								"Unknown Number");
						if (!challengeStore.hasChallenge(challenge.getNonce())) {
							challengeStore.putChallenge(challenge, false);
							updateList.add(challenge.getNonce());
						}
					}
					
					if (updateList.size() > 0) {
						Nonce[] updateArr = (Nonce[]) updateList.toArray(new Nonce[updateList.size()]);
						Intent intent2 = new Intent(ReceivedActionPerformingService.this, ChallengeRefresherService.class);
						intent2.putExtra("com.taldedor.quantro.main.ChallengeRefresherService.INTENT_EXTRA_DID_UPDATE_NONCES", (Serializable) updateArr);
						startService(intent2);
					}
				} catch (IOException e) { }
				
			}
			
			// The outgoing and incoming refresh flags are independent. An intent with both set
			// starts two refresher requests.
			if (intent.getBooleanExtra("com.taldedor.quantro.main.ReceiverActionPerformingService.INTENT_EXTRA_RECEIVED_C2DM_REFRESH_OUTGOING", false)) {
				// ok, build a new intent to tackle the checks...
				Intent newIntent = new Intent(this, ChallengeRefresherService.class);
				newIntent.putExtra("INTENT_EXTRA_SHOULD_REFRESH_ALL_OUTGOING", true);
				
				startService(newIntent);
				
				if (debugTracing && QuantroPreferences.analyticsEnabled(this))
					Analytics.logReceivedC2dmRefresh();
			}
			
			if (intent.getBooleanExtra("com.taldedor.quantro.main.ReceiverActionPerformingService.INTENT_EXTRA_RECEIVED_C2DM_REFRESH_INCOMING", false)) {
				// ok, build a new intent to tackle the checks...
				Intent newIntent = new Intent(this, ChallengeRefresherService.class);
				newIntent.putExtra("INTENT_EXTRA_SHOULD_REFRESH_ALL_INCOMING", true);
				
				startService(newIntent);
				
				if (debugTracing && QuantroPreferences.analyticsEnabled(this))
					Analytics.logReceivedC2dmRefresh();
			}
		} finally {
			// Errors while closing are swallowed so the wake lock release below still runs. The
			// fields are cleared so the next intent reopens the database.
			try {
				if (challengeStore != null) {
					challengeStore.close();
					challengeStore = null;
					contactsAdapter = null;
					
				}
			} catch(Exception e) {}
			getWakeLock(this).release();
		}
		
	}
	
}
