package com.taldedor.quantro.lobby;

/**
 * The reasons the lobby server gives when it refuses a request, as numbers: their index here.
 * 0 is a reason not known to this version; -1 stands for none.
 */
public class LobbyReason {

	static final String[] REASONS = { "unknown", "no_such_lobby", "closed", "full", "bad_key", "bad_order" };

	public static int fromString(String reason) {
		if (reason == null)
			return -1;
		for (int i = 0; i < REASONS.length; i++)
			if (REASONS[i].equals(reason))
				return i;
		return 0;
	}
}
