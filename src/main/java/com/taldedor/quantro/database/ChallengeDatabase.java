package com.taldedor.quantro.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.taldedor.quantro.QuantroPreferences;
import com.taldedor.quantro.communications.Challenge;
import com.taldedor.quantro.communications.nonce.Nonce;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

/**
 * The challenges this phone has sent and received, one row each, keyed by the
 * challenge's nonce.
 */
public class ChallengeDatabase {

	private static final String TABLE = "challenges";

	private final Context context;
	private SQLiteOpenHelper helper;
	private SQLiteDatabase db;

	public ChallengeDatabase(Context context) {
		this.context = context;
	}

	/**
	 * Opens the database, and points Challenge at the challenge server of the settings.
	 */
	public void open() {
		Challenge.serverURL = QuantroPreferences.getChallengeServerURL(context);
		helper = new SQLiteOpenHelper(context, "challenges.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase d) {
				d.execSQL("CREATE TABLE " + TABLE + " (nonce TEXT PRIMARY KEY, personal TEXT, created INTEGER, expires INTEGER, "
						+ "contact_key TEXT, name TEXT, number TEXT, outgoing INTEGER, status INTEGER, error INTEGER, "
						+ "updated INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
			}
		};
		db = helper.getWritableDatabase();
	}

	public void close() {
		helper.close();
	}

	/**
	 * Stores a challenge.  One already stored under its nonce is kept unless replace is set.
	 */
	public void putChallenge(Challenge c, boolean replace) {
		ContentValues v = new ContentValues();
		v.put("nonce", c.getNonce().toString());
		v.put("personal", c.getPersonalNonce().toString());
		v.put("created", c.getDate().getTime());
		v.put("expires", c.getExpirationDate().getTime());
		v.put("contact_key", c.getContactKey());
		v.put("name", c.getName());
		v.put("number", c.getNumber());
		v.put("outgoing", c.isOutgoing() ? 1 : 0);
		v.put("status", c.getStatus());
		v.put("error", c.getErrorCode());
		v.put("updated", c.getUpdated().getTime());
		db.insertWithOnConflict(TABLE, null, v, replace ? SQLiteDatabase.CONFLICT_REPLACE : SQLiteDatabase.CONFLICT_IGNORE);
	}

	public void updateChallenge(Challenge c) {
		putChallenge(c, true);
	}

	/**
	 * Forgets a challenge.
	 */
	public void deleteChallenge(Challenge c) {
		db.delete(TABLE, "nonce = ?", new String[] { c.getNonce().toString() });
	}

	public boolean hasChallenge(Nonce nonce) {
		return DatabaseUtils.queryNumEntries(db, TABLE, "nonce = ?", new String[] { nonce.toString() }) > 0;
	}

	/**
	 * The challenge stored under the nonce, or null.
	 */
	public Challenge getChallenge(Nonce nonce) throws IOException {
		ArrayList<Challenge> list = query("nonce = ?", new String[] { nonce.toString() });
		return list.isEmpty() ? null : list.get(0);
	}

	public ArrayList<Challenge> getChallenges() throws IOException {
		return query(null, null);
	}

	public int getChallengeCount() {
		return (int) DatabaseUtils.queryNumEntries(db, TABLE);
	}

	public void setStatus(Nonce nonce, int status) {
		try {
			Challenge c = getChallenge(nonce);
			if (c != null) {
				c.setStatus(status);
				updateChallenge(c);
			}
		} catch (IOException e) {
			// a row that can't be read is left as it is
		}
	}

	/**
	 * The challenge's SMS could not be sent.
	 */
	public void recordSendFailure(Challenge c) {
		c.setStatus(Challenge.STATUS_FAILED);
		updateChallenge(c);
	}

	/**
	 * Forgets the challenges that expired before the date.
	 */
	public void deleteExpiredBefore(Date date) {
		db.delete(TABLE, "expires < ?", new String[] { Long.toString(date.getTime()) });
	}

	/**
	 * Marks the open challenges (not yet accepted or declined) that expire before the
	 * date as not updated, so that the refresher asks the server about them now.
	 */
	public void updateExpiredBefore(Date date) {
		ContentValues v = new ContentValues();
		v.put("updated", 0L);
		db.update(TABLE, v, "expires < ? AND status < ?",
				new String[] { Long.toString(date.getTime()), Integer.toString(Challenge.STATUS_ACCEPTED) });
	}

	/**
	 * The time that a refresh finding no change stands for: now.
	 */
	public long getNextRefreshTime(Challenge c) {
		return System.currentTimeMillis();
	}

	public void setRefreshTime(Challenge c, long time) {
		c.setUpdated(new Date(time));
		ContentValues v = new ContentValues();
		v.put("updated", time);
		db.update(TABLE, v, "nonce = ?", new String[] { c.getNonce().toString() });
	}

	private ArrayList<Challenge> query(String selection, String[] args) throws IOException {
		ArrayList<Challenge> list = new ArrayList<Challenge>();
		Cursor cursor = db.query(TABLE, null, selection, args, null, null, "created");
		try {
			while (cursor.moveToNext()) {
				Challenge c = new Challenge(new Nonce(string(cursor, "personal")), new Nonce(string(cursor, "nonce")),
						new Date(number(cursor, "created")), new Date(number(cursor, "expires")),
						string(cursor, "contact_key"), string(cursor, "name"), string(cursor, "number"));
				c.restore(number(cursor, "outgoing") != 0, (int) number(cursor, "status"), (int) number(cursor, "error"),
						new Date(number(cursor, "updated")));
				list.add(c);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	private static String string(Cursor c, String column) {
		return c.getString(c.getColumnIndexOrThrow(column));
	}

	private static long number(Cursor c, String column) {
		return c.getLong(c.getColumnIndexOrThrow(column));
	}
}
