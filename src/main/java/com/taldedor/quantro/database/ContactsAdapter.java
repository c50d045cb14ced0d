package com.taldedor.quantro.database;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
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

	private String lookup(String number, String column) {
		if (number == null)
			return null;
		Cursor c = context.getContentResolver().query(Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
				new String[] { column }, null, null, null);
		if (c == null)
			return null;
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}
}
