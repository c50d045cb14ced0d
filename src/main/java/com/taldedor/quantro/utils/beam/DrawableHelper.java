package com.taldedor.quantro.utils.beam;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;

/**
 * A beamed message (NdefMessage) of records.
 */
public class DrawableHelper {

	public final NdefMessage message;

	DrawableHelper(NdefMessage message) {
		this.message = message;
	}

	public static DrawableHelper fromRecords(RectItem[] items) {
		NdefRecord[] records = new NdefRecord[items.length];
		for (int i = 0; i < items.length; i++)
			records[i] = items[i].record;
		return new DrawableHelper(new NdefMessage(records));
	}
}
