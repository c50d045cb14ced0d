package com.taldedor.quantro.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.taldedor.quantro.lobby.InternetLobby;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;

/**
 * The internet lobbies this device keeps (opened, joined, invited to), stored whole by nonce. A
 * lobby not updated for a while is first marked expired, and deleted some time after that.
 */
public class LobbyDatabase {

	private static final String TABLE = "lobbies";

	private final SQLiteOpenHelper helper;
	private SQLiteDatabase db;

	public LobbyDatabase(Context context) {
		helper = new SQLiteOpenHelper(context, "lobbies.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " (nonce TEXT PRIMARY KEY, lobby BLOB NOT NULL, "
						+ "updated INTEGER NOT NULL, expired INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public void open() {
		db = helper.getWritableDatabase();
	}

	public void close() {
		helper.close();
		db = null;
	}

	/**
	 * Deletes the lobbies that expired before the date.
	 */
	public void deleteBefore(Date date) {
		db.delete(TABLE, "expired IS NOT NULL AND expired < ?", new String[] { Long.toString(date.getTime()) });
	}

	/**
	 * Marks expired, now, the lobbies last updated before the date.
	 */
	public void expireBefore(Date date) {
		ContentValues values = new ContentValues();
		values.put("expired", System.currentTimeMillis());
		db.update(TABLE, values, "expired IS NULL AND updated < ?", new String[] { Long.toString(date.getTime()) });
	}

	/**
	 * The lobbies not expired.
	 */
	public ArrayList<InternetLobby> getLobbies() throws IOException {
		return query("expired IS NULL");
	}

	/**
	 * Every lobby kept, expired ones too, for showing while offline.
	 */
	public ArrayList<InternetLobby> loadOffline() throws IOException {
		return query(null);
	}

	private ArrayList<InternetLobby> query(String where) throws IOException {
		ArrayList<InternetLobby> lobbies = new ArrayList<InternetLobby>();
		Cursor c = db.query(TABLE, new String[] { "lobby" }, where, null, null, null, "updated");
		try {
			while (c.moveToNext()) {
				ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(c.getBlob(0)));
				lobbies.add((InternetLobby) in.readObject());
			}
		} catch (ClassNotFoundException e) {
			throw new IOException(e);
		} finally {
			c.close();
		}
		return lobbies;
	}

	public boolean contains(InternetLobby lobby) {
		Cursor c = db.query(TABLE, new String[] { "nonce" }, "nonce = ?", new String[] { lobby.getNonce().toString() },
				null, null, null);
		try {
			return c.getCount() > 0;
		} finally {
			c.close();
		}
	}

	public void insert(InternetLobby lobby) throws IOException {
		db.insertOrThrow(TABLE, null, values(lobby));
	}

	/**
	 * Stores the lobby as it is now; an expired one becomes live again.
	 */
	public void update(InternetLobby lobby) throws IOException {
		ContentValues values = values(lobby);
		values.putNull("expired");
		db.update(TABLE, values, "nonce = ?", new String[] { lobby.getNonce().toString() });
	}

	public void delete(InternetLobby lobby) {
		db.delete(TABLE, "nonce = ?", new String[] { lobby.getNonce().toString() });
	}

	private static ContentValues values(InternetLobby lobby) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(lobby);
		out.close();
		ContentValues values = new ContentValues();
		values.put("nonce", lobby.getNonce().toString());
		values.put("lobby", bytes.toByteArray());
		values.put("updated", System.currentTimeMillis());
		return values;
	}
}
