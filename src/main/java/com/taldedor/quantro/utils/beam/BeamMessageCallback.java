package com.taldedor.quantro.utils.beam;

import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.NfcEvent;

/**
 * Makes the message that a screen beams to a device in range (NfcAdapter's callback), or null for
 * none.
 */
public interface BeamMessageCallback extends NfcAdapter.CreateNdefMessageCallback {

	public DrawableHelper createBeamMessage(BeamEvent item);

	@Override
	public default NdefMessage createNdefMessage(NfcEvent event) {
		DrawableHelper message = createBeamMessage(new BeamEvent(event));
		return message == null ? null : message.message;
	}
}
