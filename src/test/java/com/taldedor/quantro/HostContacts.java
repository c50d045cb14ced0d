package com.taldedor.quantro;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;

import org.robolectric.Robolectric;

/**
 * Stand-in for the host's contacts provider, which Robolectric doesn't serve: a few people, each
 * with an id, a name and a phone number. A lookup by number (phone_lookup/NUMBER) answers the
 * person with that number, or no one; a picked phone's URI (data/phones/ID) answers that person.
 */
public class HostContacts extends ContentProvider {

	/** id, name, number; the host's picker answers with the first. */
	static final String[][] PEOPLE = { { "1", "Ann", "5550123" }, { "2", "Bob", "5559876" }, { "3", "Carl", "5554567" } };

	public static void register() {
		Robolectric.setupContentProvider(HostContacts.class, "com.android.contacts");
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		MatrixCursor c = new MatrixCursor(projection);
		boolean byNumber = uri.toString().startsWith(PhoneLookup.CONTENT_FILTER_URI.toString());
		String key = uri.getLastPathSegment();
		for (String[] person : PEOPLE) {
			if (!(byNumber ? person[2].equals(key.replaceAll("[^0-9]", "")) : person[0].equals(key)))
				continue;
			Object[] row = new Object[projection.length];
			for (int i = 0; i < row.length; i++)
				row[i] = projection[i].equals(Phone.NUMBER) ? person[2]
						: projection[i].equals(Phone.DISPLAY_NAME) ? person[1] : person[1].toLowerCase() + "-key";
			c.addRow(row);
		}
		return c;
	}

	@Override public boolean onCreate() { return true; }
	@Override public String getType(Uri uri) { return null; }
	@Override public Uri insert(Uri uri, ContentValues values) { return null; }
	@Override public int delete(Uri uri, String s, String[] a) { return 0; }
	@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
}
