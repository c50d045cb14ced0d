package com.taldedor.quantro.dialog;

import android.content.Context;
import android.content.res.Resources;

import com.taldedor.quantro.R;
import com.taldedor.quantro.communications.Challenge;
import com.taldedor.quantro.lobby.InternetLobby;
import com.taldedor.quantro.lobby.Lobby;
import com.taldedor.quantro.lobby.LobbyFinder;
import com.taldedor.quantro.lobby.LobbyStatus;

import java.text.DateFormat;
import java.util.Date;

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
		String challengeText = formatDuration(res, code, value);
		if (challengeText != null)
			return challengeText;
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
	 * The new challenge's texts of a duration in milliseconds: 955, the time it expires in; 956,
	 * when that is from now; 960 and 961, the shortest and the longest allowed.  Null for another code.
	 */
	private static String formatDuration(Resources res, int code, long value) {
		long minutes = Math.max(0, (value + 59999) / 60000);
		switch (code) {
		case 955:
			return res.getString(R.string.text_formatting_expires_in, minutes / 60, minutes % 60);
		case 956:
			return res.getString(R.string.text_formatting_expires_at,
					DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(System.currentTimeMillis() + value)));
		case 960:
			return res.getString(R.string.text_formatting_duration_minimum, minutes / 60, minutes % 60);
		case 961:
			return res.getString(R.string.text_formatting_duration_maximum, minutes / 60, minutes % 60);
		}
		return null;
	}

	/**
	 * Texts that hold a name or number: 401, the wait while a challenge goes to it; 950, the
	 * challenge's contact.
	 */
	public static String format(Context context, Resources res, int display, int code, int role, String value) {
		if (res == null)
			res = context.getResources();
		switch (code) {
		case 401:
			return res.getString(R.string.text_formatting_sending_challenge, value);
		case 950:
			return res.getString(R.string.text_formatting_challenge_contact, value);
		default:
			throw new IllegalArgumentException("No text has the code " + code);
		}
	}

	/**
	 * Texts about a challenge, which may be null.  571-573: sending it failed (the SMS, storing
	 * it) and the retry button.  The challenge strip's buttons, by code 860 + 5 x button + part
	 * (part 0 the name, 1 the text, 2 the subtext; buttons: view, accept, reject, counter, reset,
	 * cancel, default).  The view button names the challenge's contact, its direction and status,
	 * and the time it has left.
	 */
	public static String format(Context context, Resources res, int display, int code, int role, Challenge c) {
		if (res == null)
			res = context.getResources();
		switch (code) {
		case 571:
			return res.getString(R.string.text_formatting_sending_failed_sms);
		case 572:
			return res.getString(R.string.text_formatting_sending_failed_store);
		case 573:
			return res.getString(R.string.text_formatting_retry);
		case 860:
			return c == null ? "" : c.getName() != null ? c.getName() : c.getNumber();
		case 861:
			return c == null ? "" : res.getString(c.isOutgoing() ? R.string.text_formatting_challenge_sent
					: R.string.text_formatting_challenge_received, res.getStringArray(R.array.challenge_status_names)[c.getStatus()]);
		case 862: {
			long minutes = c == null ? 0 : (c.getExpirationDate().getTime() - System.currentTimeMillis() + 59999) / 60000;
			return minutes <= 0 || c.getStatus() > Challenge.STATUS_DECLINING ? ""
					: res.getString(R.string.text_formatting_expires_in, minutes / 60, minutes % 60);
		}
		}
		String[] texts = res.getStringArray(R.array.challenge_button_texts);
		int button = (code - 860) / 5, part = (code - 860) % 5;
		if (code < 865 || code > 892 || part > 2)
			throw new IllegalArgumentException("No text has the code " + code);
		return texts[3 * (button - 1) + part];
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
	 * An internet lobby's texts in the lobby list (display 103): 1050 its name, 1055 its players and
	 * host, 1060 and 1065 its options button.
	 */
	public static String format(Context context, Resources res, int display, int code, int role, InternetLobby lobby) {
		if (res == null)
			res = context.getResources();
		if (code == 1055)
			return res.getString(R.string.text_formatting_internet_lobby_players, lobby.getPlayerCount(),
					lobby.getMaxPlayers(), lobby.getHostName());
		return code == 1050 ? lobby.getLobbyName() : format(context, res, display, code, role, (LobbyFinder.LobbyDescription) null);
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
