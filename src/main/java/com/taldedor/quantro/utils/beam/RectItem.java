package com.taldedor.quantro.utils.beam;

import android.nfc.NdefRecord;

/**
 * One record of a beamed message (NdefRecord).
 */
public class RectItem {

	public final NdefRecord record;

	RectItem(NdefRecord record) {
		this.record = record;
	}

	/**
	 * A link, which the receiving device opens.
	 */
	public static RectItem fromUri(String uri) {
		return new RectItem(NdefRecord.createUri(uri));
	}

	/**
	 * The app that opens the message on the receiving device.
	 */
	public static RectItem fromPackageName(String packageName) {
		return new RectItem(NdefRecord.createApplicationRecord(packageName));
	}
}
