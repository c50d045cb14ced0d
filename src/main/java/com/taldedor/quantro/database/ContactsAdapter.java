package com.taldedor.quantro.database;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;

/**
 * Looks people up in the phone's contacts.
 */
public class ContactsAdapter {

	private final Context context;

	public ContactsAdapter(Context context) {
		this.context = context;
	}

	/**
	 * The lookup key of the contact with this phone number, or null.
	 */
	public String getContactKeyFromNumber(String number) {
		return lookup(number, PhoneLookup.LOOKUP_KEY);
	}

	/**
	 * The name of the contact with this phone number, or null.
	 */
	public String getContactNameFromNumber(String number) {
		return lookup(number, PhoneLookup.DISPLAY_NAME);
	}

	/**
	 * The system's picker of a contact's phone number; its result's data is the number's Uri.
	 */
	public Intent newPhoneNumberPickerIntent() {
		return new Intent(Intent.ACTION_PICK, Phone.CONTENT_URI);
	}

	public String getContactNumberFromPhoneNumberPickerIntentResultUri(Uri uri) {
		return read(uri, Phone.NUMBER);
	}

	public String getContactKeyFromPhoneNumberPickerIntentResultUri(Uri uri) {
		return read(uri, Phone.LOOKUP_KEY);
	}

	/**
	 * The picked contact's name, or null.
	 */
	public String getContactNameFromPhoneNumberPickerIntentResultUri(Uri uri) {
		return read(uri, Phone.DISPLAY_NAME);
	}

	private String lookup(String number, String column) {
		if (number == null)
			return null;
		return read(Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)), column);
	}

	private String read(Uri uri, String column) {
		Cursor c = context.getContentResolver().query(uri, new String[] { column }, null, null, null);
		if (c == null)
			return null;
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}
}
