package com.taldedor.quantro.main;

import android.app.IntentService;
import android.content.Intent;

import com.taldedor.quantro.QuantroPreferences;
import com.taldedor.quantro.keys.Key;
import com.taldedor.quantro.keys.KeyActivator;
import com.taldedor.quantro.keys.KeyStorage;
import com.taldedor.quantro.keys.QuantroMPKey;

/**
 * Asks the key server for the tester's MP key that the key manager requested (a stored MP key
 * with no code yet), records the time of the attempt, and stores the key if one comes back.
 */
public class TicketRedeemerService extends IntentService {

	public static final String PRIVATE_SETTING_LAST_TICKET_REDEMPTION_ATTEMPT_TIME =
			"com.taldedor.quantro.main.TicketRedeemerService.PRIVATE_SETTING_LAST_TICKET_REDEMPTION_ATTEMPT_TIME";

	public TicketRedeemerService() {
		super("TicketRedeemerService");
	}

	@Override
	public void onHandleIntent(Intent intent) {
		QuantroMPKey requested = KeyStorage.loadMPKey(this);
		if (requested == null || requested.getKey() != null)
			return;
		QuantroPreferences.setPrivateLong(this, PRIVATE_SETTING_LAST_TICKET_REDEMPTION_ATTEMPT_TIME,
				System.currentTimeMillis());
		KeyActivator.setServer(QuantroPreferences.getKeyServer(this));
		KeyActivator activator = requested.newFormatter();
		activator.tryActivate(20000);
		Key key = activator.getKey();
		if (key.getKey() != null)
			KeyStorage.saveMPKey(this, (QuantroMPKey) key);
	}
}
