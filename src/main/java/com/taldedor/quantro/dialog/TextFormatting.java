package com.taldedor.quantro.dialog;

import android.content.Context;
import android.content.res.Resources;

import com.taldedor.quantro.R;
import com.taldedor.quantro.lobby.Lobby;
import com.taldedor.quantro.lobby.LobbyFinder;
import com.taldedor.quantro.lobby.LobbyStatus;

/**
 * Texts that hold a value, named by a code.  display and role say where the text shows and its
 * part there (100, a dialog; 10000, its message).  Codes 980, 981 and 982: the key server's
 * request limit was reached while buying a key, continuing a purchase or reactivating a key;
 * the value is the wait in milliseconds, shown in whole minutes.
 */
public class TextFormatting {

	public static String format(Context context, Resources res, int display, int code, int role, long value) {
		if (res == null)
			res = context.getResources();
		int text;
		switch (code) {
		case 980:
			text = R.string.text_formatting_limit_buy;
			break;
		case 981:
			text = R.string.text_formatting_limit_buy_continue;
			break;
		case 982:
			text = R.string.text_formatting_limit_reactivation;
			break;
		default:
			throw new IllegalArgumentException("No text has the code " + code);
		}
		return res.getString(text, Math.max(0, (value + 59999) / 60000));
	}

	/**
	 * A WiFi lobby's texts in the lobby list (display 103): 1050 its name ("searching" with no
	 * lobby), 1055 its players and age, 1060 and 1065 its options button.
	 */
	public static String format(Context context, Resources res, int display, int code, int role, LobbyFinder.LobbyDescription lobby) {
		if (res == null)
			res = context.getResources();
		switch (code) {
		case 1050:
			return lobby == null ? res.getString(R.string.text_formatting_lobby_searching) : lobby.getLobbyName();
		case 1055:
			return lobby == null ? res.getString(R.string.text_formatting_lobby_searching_description)
					: res.getString(R.string.text_formatting_lobby_players, lobby.getNumPeople(), lobby.getMaxPeople(),
							lobby.getAgeMillis() / 60000);
		case 1060:
			return res.getString(R.string.text_formatting_lobby_options);
		case 1065:
			return res.getString(R.string.text_formatting_lobby_options_description);
		default:
			throw new IllegalArgumentException("No text has the code " + code);
		}
	}

	/**
	 * A lobby room's title bar (display 103): 1007 an internet lobby, 1008 a WiFi lobby, with its
	 * players.
	 */
	public static String format(Context context, Resources res, int display, int code, int role, int value, LobbyStatus lobby) {
		if (res == null)
			res = context.getResources();
		if (code != 1007 && code != 1008)
			throw new IllegalArgumentException("No text has the code " + code);
		String players = "";
		if (lobby instanceof Lobby)
			players = res.getString(R.string.text_formatting_lobby_room_players,
					((Lobby) lobby).getPresentPlayerCount(), ((Lobby) lobby).getMaxPlayers());
		return res.getString(code == 1008 ? R.string.text_formatting_lobby_room_wifi : R.string.text_formatting_lobby_room_internet, players);
	}
}
