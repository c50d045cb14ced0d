package com.taldedor.quantro.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.util.Log;

import com.taldedor.quantro.QuantroPreferences;
import com.taldedor.quantro.R;
import com.taldedor.quantro.communications.nonce.Nonce;
import com.taldedor.quantro.communications.QuantroSMSMessageBody;

import java.util.ArrayList;

/**
 * The Broadcast's onReceive runs on the main thread, so make sure it doesn't do too much work.
 * 
 * Receives the results of sending challenge SMS messages and incoming SMS messages,
 * and passes Quantro messages on to the ReceivedActionPerformingService.
 * 
 */

public class SMSBroadcastReceiver extends BroadcastReceiver {
	
	/**
	 * A helper variable for handling delayed SMS handling.
	 */
	Handler handler = null;
	
	/*******************************************************************************************************************/
	/************************     Main functionality of the BroadcastRecevier                       ************************/
	/*******************************************************************************************************************/
	
	/**
	 * Handles incoming and outgoing Q-tagged SMS messages.  If they are
	 * Q messages, we parse them and pass them to the activity intent handling
	 * service (for storing in databases and whatnot).
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		
		Log.i("com.taldedor.quantro:SMSBroadcastReceiver", "Intent recieved: " + intent.getAction());
			
		String intentAction = intent.getAction();
		
		PowerManager mgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// This lock is created for this call only and held just while onReceive runs. The service
		// takes its own lock for the longer work.
		PowerManager.WakeLock wakeLock = mgr.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP|PowerManager.PARTIAL_WAKE_LOCK, "com.taldedor.quantro:SMSBroadcastReceiver");
		wakeLock.acquire();
		
		
		
		try {
			
			/**
			 * This is an Intent from our sent SMS, sent to report the result
			 * of a send operation.
			 * 
			 */
			if (intentAction.equals(context.getResources().getString(R.string.intent_action_challenge_sms_sent)) ) {
			
				Log.d("com.taldedor.quantro:SMSBroadcastReceiver", "Is a 'challenge sms sent' Intent");
				
				
				Bundle bundle = intent.getExtras();
				Nonce nonce = (Nonce) bundle.get(context.getResources().getString(R.string.intent_action_challenge_sms_sent_extra_nonce));
				
				// A sent report without a nonce is dropped. The return still passes through
				// finally, which releases the lock.
				if (nonce == null)
					return;
				
				// Only RESULT_OK and the four listed errors are handled. Any other result code
				// does nothing.
				switch (getResultCode()) {
				
				case Activity.RESULT_OK:
					Log.d("com.taldedor.quantro:SMSBroadcastReceiver", "sent: OK with nonce " + nonce);
					
					/**
					 * 
					 * Start an intent to handle this sending
					 * 
					 */
					Nonce[] arr = new Nonce[] {nonce};
					Intent serviceIntent = new Intent(context, ReceivedActionPerformingService.class);
					serviceIntent.putExtra("com.taldedor.quantro.main.ReceiverActionPerformingService.INTENT_EXTRA_SENT_CHALLENGE_NONCES", arr);
					Log.d("com.taldedor.quantro:SMSBroadcastReceiver", "starting service with INTENT_EXTRA_SENT_CHALLENGE_NONCES and nonce " + nonce);
					context.startService(serviceIntent);
				
					break;
				
				
				
				// All four error codes are handled the same way, as a send failure.
				case SmsManager.RESULT_ERROR_RADIO_OFF:	
				case SmsManager.RESULT_ERROR_NO_SERVICE:
				case SmsManager.RESULT_ERROR_NULL_PDU:	
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
					Log.d("com.taldedor.quantro:SMSBroadcastReceiver", "sent: ERROR for nonce " + nonce);
					

					/**
					 * 
					 * Start an intent to handle this failure
					 * 
					 */
					
					Nonce[] failedToSendnonce = new Nonce[] {nonce};
						Intent failedToSendServiceIntent = new Intent(context, ReceivedActionPerformingService.class);
						failedToSendServiceIntent.putExtra("com.taldedor.quantro.main.ReceiverActionPerformingService.INTENT_EXTRA_FAILED_TO_SEND_CHALLENGE_NONCES", failedToSendnonce);
						context.startService(failedToSendServiceIntent);
					
					break;
					
				}
				
			
			}
		
			/**
			 * This is executed when a new SMS is received.  Is it a Quantro message?
			 * 
			 */
			else if (intentAction.equals("android.provider.Telephony.SMS_RECEIVED")) {
				
				// With receiving disabled, this returns before any abort, so other receivers still
				// get the SMS.
				if (!QuantroPreferences.isSmsChallengeReceiveEnabled(context))
					return;
			
				Log.d("com.taldedor.quantro:SMSBroadcastReceiver", "Is an SMS_RECEIVED intent!");
				
					Bundle bundle = intent.getExtras();
					if (bundle != null) {

						/**
						 * The received PDUs.  Might be multiple.
						 * 
						 */
						Object[] pdusArray = (Object []) bundle.get("pdus");
						// One SmsMessage per PDU. A broadcast can carry several parts.
						SmsMessage[] messages = new SmsMessage[pdusArray.length];
						for (int i = 0; i < pdusArray.length; i++) {
							messages[i] = SmsMessage.createFromPdu((byte[]) pdusArray[i]);
						}
						
						boolean[] isQMessage = new boolean[messages.length];
						for (int i = 0; i < isQMessage.length; i++)
							isQMessage[i] = false;
						
						ArrayList<QuantroSMSMessageBody> qMessage = new ArrayList<QuantroSMSMessageBody>();
						ArrayList<String> qSender = new ArrayList<String>();
						
						
						// A part is not a Q message when parse returns null or throws. qMessage
						// and qSender are appended together, so their indices match.
						for (int i = 0; i < messages.length; i++) {
							/**
							 * Check if this is a Quantro message
							 * 
							 */
							String msg = messages[i].getMessageBody();
						    try {
							    
							    /**
							     * If the message is a Q message, this should parse it all right.
							     * 
							     */
						    	QuantroSMSMessageBody qMessageBody = QuantroSMSMessageBody.parse(msg);
						    	if (qMessageBody == null) {
									Log.d("com.taldedor.quantro:SMSBroadcastReceiver", "is not a Q message");
						    		continue;
						    	}
						    	
								Log.d("com.taldedor.quantro:SMSBroadcastReceiver", "IS A Q MESSAGE");
								qMessage.add(qMessageBody);
								qSender.add(messages[i].getOriginatingAddress());
								isQMessage[i] = true;
								
								// this message was for us; no need for a broadcast.
								    
							} catch (Exception e) {
								Log.d("com.taldedor.quantro:SMSBroadcastReceiver", "is not a Q message");
								continue;
							}
						}
						
						/**
						 * Queue a delayed Message for each Q message, and abort
						 * the broadcast if all Parts were Q messages.
						 * 
						 */
						boolean allAreQ = true;
						// allAreQ ends true only if every part parsed as a Q message. Parts [Q, Q]
						// abort the broadcast; [Q, plain] lets it continue. An empty PDU array
						// leaves allAreQ true.
						for (int i = 0; i < isQMessage.length; i++) {
							if (isQMessage[i]) {
								if (handler == null)
									handler = new DelayedSmsHandler(this, context);
								// Each Q part is posted with the SmsMessage as obj, 2500 ms later.
								// The handler is created once per receiver instance.
								handler.sendMessageDelayed(handler.obtainMessage(0, messages[i]), 2500);
							}
							if (isQMessage[i] == true && allAreQ)
								allAreQ = true;
							else
								allAreQ = false;
						}
						if (allAreQ) {
							abortBroadcast();
							Log.v("com.taldedor.quantro:SMSBroadcastReceiver", "Aborting broadcast!");
						}
						
						/**
						 * Send the message over to the proper thread at ReceivedActionPerformingService
						 * 
						 */
						if (qMessage.size() > 0) {
							// Only sender numbers are sent, so the service looks up names from
							// those numbers.
							Intent newIntent = new Intent(context, ReceivedActionPerformingService.class);
							
							QuantroSMSMessageBody[] bodies = (QuantroSMSMessageBody[]) qMessage.toArray(new QuantroSMSMessageBody[qMessage.size()]);
							String[] senders = (String[]) qSender.toArray(new String[qSender.size()]);
							
							/**
							 * Put extras
							 */
							newIntent.putExtra("com.taldedor.quantro.main.ReceiverActionPerformingService.INTENT_EXTRA_QUANTRO_SMS_MESSAGE_BODIES", bodies);
							newIntent.putExtra("com.taldedor.quantro.main.ReceiverActionPerformingService.INTENT_EXTRA_QUANTRO_SMS_MESSAGE_SENDER_NUMBER", senders);
							
							context.startService(newIntent);
						}
					}
			}
			
		} catch (Exception e) {
			// Any exception is printed. The finally block still releases the wake lock.
			e.printStackTrace();
		} finally {
			wakeLock.release();
		}
			
		
	
	
	}
	
	
}
