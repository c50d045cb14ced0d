package com.taldedor.quantro.main;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.taldedor.quantro.QuantroPreferences;
import com.taldedor.quantro.R;

import java.util.Random;

public class BootCompletedBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		Log.d("Quantro", "onReceive");
		
		String intentAction = intent.getAction();
		
		// Are we receiving BOOT_COMPLETED?
		if (intentAction.equals(Intent.ACTION_BOOT_COMPLETED)) {
			
			// If background challenge refresh is enabled, start the appropriate
			// intent service.
			if (QuantroPreferences.isBackgroundChallengeRefreshEnabled(context)) {

				Log.d("Quantro", "Boot completed: starting the ChallengeRefresherService");
				
				// Start the service
				context.startService(new Intent(context, ChallengeRefresherService.class));
			}

			//
			// Also, if needed, schedule the TicketRedeemerService to handle
			// ticket redemption.
			if (QuantroPreferences.shouldRedeemTickets(context)) {

				// Create an alarm that does this.
				AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
				
				PendingIntent pendingIntent = 
						PendingIntent.getService(context, 
								0, 
								new Intent(context, TicketRedeemerService.class),
								0);

		        // determine the amount of time that should elapse before
		        // the service runs.
		        int minSeconds = context.getResources().getInteger(R.integer.quantro_mp_key_request_minimum_seconds_between);
		        int maxSeconds = context.getResources().getInteger(R.integer.quantro_mp_key_request_maximum_seconds_between);

		        int min = minSeconds;
		        int max = maxSeconds;

		        Random r = new Random();
		        // Random delay in whole seconds, converted to ms: min 60 and max 300 give
		        // nextInt(240), so 60 to 299 seconds. max must exceed min or nextInt throws.
		        long delay = (min + r.nextInt(max-min)) * 1000L;

		        // Any alarm already set for this PendingIntent is dropped first, so only one
		        // redemption is pending.
		        alarmManager.cancel(pendingIntent);
		        // ELAPSED_REALTIME does not wake the device; the service starts at the first wake
		        // after the delay.
		        alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + delay, pendingIntent);
			}
			
		}
	}

}
