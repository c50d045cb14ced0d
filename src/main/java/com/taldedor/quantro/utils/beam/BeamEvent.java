package com.taldedor.quantro.utils.beam;

import android.nfc.NfcEvent;

/**
 * A device came in range to receive a beamed message (NfcEvent).
 */
public class BeamEvent {

	public final NfcEvent event;

	public BeamEvent(NfcEvent event) {
		this.event = event;
	}
}
