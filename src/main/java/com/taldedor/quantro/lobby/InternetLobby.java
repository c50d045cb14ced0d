package com.taldedor.quantro.lobby;

import com.taldedor.quantro.communications.nonce.Nonce;
import com.taldedor.quantro.communications.web.WebQuery;
import com.taldedor.quantro.communications.web.WebResponse;
import com.taldedor.quantro.lobby.exception.CommunicationErrorException;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * A lobby kept by the internet lobby web server, as this client last heard of it. Requests to the
 * server carry an "action" and answer a record (WebResponse) of the lobby's fields; a list of
 * lobbies comes as one record whose fields hold "<L>"-separated lists.
 */
public class InternetLobby extends Lobby implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Where this lobby came from: 0 the server's list, 1 an invitation, 2 opened on this device.
	 */
	protected int mOrigin;
	/**
	 * The last request's error (CommunicationErrorException's codes) and reason (-1: none).
	 */
	protected int mLastError;
	protected int mLastReason = -1;
	/**
	 * -1 not known to the server (or not asked yet), 0 open, 1 closed.
	 */
	protected int mStatus = -1;
	protected Nonce nonce;
	protected boolean mPublic;
	protected boolean mItinerant;
	protected String mName;
	protected String mHost;
	protected String mDescription;
	protected int mMaxPlayers;
	protected int mPlayers;
	/**
	 * The address where the lobby's host takes players, as the server saw it; null if not hosted.
	 */
	protected String mAddress;

	protected InternetLobby() {
	}

	public static InternetLobby newInternetLobby(Nonce nonce, boolean isPublic, boolean isItinerant, int origin) {
		InternetLobby lobby = new InternetLobby();
		lobby.nonce = nonce;
		lobby.mPublic = isPublic;
		lobby.mItinerant = isItinerant;
		lobby.mOrigin = origin;
		return lobby;
	}

	public Nonce getNonce() {
		return nonce;
	}

	public void setLobbyNonce(Nonce nonce) {
		this.nonce = nonce;
	}

	/**
	 * The lobby's id in lists: its nonce.
	 */
	public Nonce getId() {
		return nonce;
	}

	@Override
	public String getLobbyName() {
		String name = super.getLobbyName();
		return name != null ? name : mName;
	}

	public String getHostName() {
		return mHost;
	}

	public String getAddress() {
		return mAddress;
	}

	public boolean isPublic() {
		return mPublic;
	}

	public boolean isItinerant() {
		return mItinerant;
	}

	public int getStatus() {
		return mStatus;
	}

	public int getPlayerCount() {
		return mPlayers;
	}

	/**
	 * The players its host reports to the server.
	 */
	public void setPlayerCount(int players) {
		mPlayers = players;
	}

	public int getMaxPlayers() {
		return mMaxPlayers;
	}

	/**
	 * 1 for a lobby this client was invited to, else 0.
	 */
	public int getInvitationStatus() {
		return mOrigin == 1 ? 1 : 0;
	}

	/**
	 * Whether this lobby was opened on this device.
	 */
	public boolean isLocal() {
		return mOrigin == 2;
	}

	/**
	 * Whether the server knows this lobby open, so that it can be entered.
	 */
	public boolean isReady() {
		return mStatus == 0;
	}

	/**
	 * 0 if this lobby can be joined, 1 if it is full, 2 if it is closed, -1 if the server does not
	 * know it.
	 */
	public int getJoinResponse() {
		if (mStatus != 0)
			return mStatus == 1 ? 2 : -1;
		return mPlayers >= mMaxPlayers ? 1 : 0;
	}

	public static WebQuery makeRequest(Hashtable data) {
		return new WebQuery(data);
	}

	public WebQuery makeRequest(String action, Nonce nonce, Nonce key) {
		Hashtable<String, Object> data = new Hashtable<String, Object>();
		data.put("action", action);
		if (nonce != null)
			data.put("nonce", nonce);
		if (key != null)
			data.put("key", key);
		return makeRequest(data);
	}

	/**
	 * Sends the query and returns the first record of a positive reply.
	 * @throws CommunicationErrorException 1 no reply, 2 the server refuses (with its reason), 3 it fails.
	 */
	static WebResponse answer(WebQuery query, int timeoutMillis) throws CommunicationErrorException {
		WebResponse[] cv;
		try {
			cv = query.send(timeoutMillis <= 0 ? 5000 : timeoutMillis);
		} catch (Exception e) {
			throw new CommunicationErrorException().setErrorCodes(1, -1);
		}
		if (cv == null || cv.length == 0)
			throw new CommunicationErrorException().setErrorCodes(1, -1);
		if (cv[0].isError())
			throw new CommunicationErrorException().setErrorCodes(2, LobbyReason.fromString(cv[0].getString("reason")));
		if (cv[0].isFailure())
			throw new CommunicationErrorException().setErrorCodes(3, -1);
		return cv[0];
	}

	protected void setFromResponse(WebResponse msg) {
		setFromResponse(msg, -1);
	}

	/**
	 * Takes the lobby's fields from the reply: its top-level values when n < 0, else entry n of
	 * its lists. Fields the reply leaves out keep their values.
	 */
	protected void setFromResponse(WebResponse msg, int n) {
		String s = field(msg, "nonce", n);
		try {
			if (s != null && s.length() > 0)
				nonce = new Nonce(s);
		} catch (IOException e) {
		}
		mStatus = number(field(msg, "status", n), mStatus);
		mMaxPlayers = number(field(msg, "size", n), mMaxPlayers);
		mPlayers = number(field(msg, "players", n), mPlayers);
		s = field(msg, "public", n);
		if (s != null)
			mPublic = Boolean.parseBoolean(s);
		s = field(msg, "itinerant", n);
		if (s != null)
			mItinerant = Boolean.parseBoolean(s);
		s = field(msg, "name", n);
		mName = s == null ? mName : s;
		s = field(msg, "host", n);
		mHost = s == null ? mHost : s;
		s = field(msg, "address", n);
		mAddress = s == null || s.length() == 0 ? mAddress : s;
		s = field(msg, "description", n);
		mDescription = s == null ? mDescription : s;
	}

	private static String field(WebResponse msg, String name, int n) {
		return n < 0 ? msg.getString(name) : msg.getString(name, "<L>", n);
	}

	private static int number(String s, int otherwise) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	protected void copyInto(InternetLobby other) {
		other.mOrigin = mOrigin;
		other.mLastError = mLastError;
		other.mLastReason = mLastReason;
		other.mStatus = mStatus;
		other.nonce = nonce;
		other.mPublic = mPublic;
		other.mItinerant = mItinerant;
		other.mName = mName;
		other.mHost = mHost;
		other.mDescription = mDescription;
		other.mMaxPlayers = mMaxPlayers;
		other.mPlayers = mPlayers;
		other.mAddress = mAddress;
	}

	public synchronized InternetLobby makeCopy() {
		InternetLobby other = new InternetLobby();
		copyInto(other);
		return other;
	}

	public LobbySession findMatch(String user_id, String xl) throws CommunicationErrorException {
		return findMatch(user_id, xl, 5000);
	}

	/**
	 * Only the lobby's host, who holds its edit key (MutableInternetLobby), gets a match ticket.
	 */
	public LobbySession findMatch(String user_id, String xl, int timeoutms) throws CommunicationErrorException {
		mLastError = -1;
		throw new CommunicationErrorException().setErrorCodes(-1, -1);
	}

	public void refresh() throws CommunicationErrorException {
		refresh(5000);
	}

	/**
	 * Updates this lobby from the server; its status becomes -1 if the server does not know it.
	 */
	public void refresh(int timeout) throws CommunicationErrorException {
		try {
			setFromResponse(answer(makeRequest("refresh", nonce, null), timeout));
			mLastError = 0;
			mLastReason = -1;
		} catch (CommunicationErrorException e) {
			mLastError = e.getError();
			mLastReason = e.getReason();
			throw e;
		}
	}

	/**
	 * Adds the lobbies the server lists: the open public ones, and with all the closed ones too.
	 * @param xl the player's premium key, or null.
	 */
	public static void fetchLobbies(ArrayList<InternetLobby> lobbies, String xl, boolean all, int timeout)
			throws CommunicationErrorException {
		Hashtable<String, Object> data = new Hashtable<String, Object>();
		data.put("action", "list");
		data.put("all", all);
		if (xl != null)
			data.put("xl", xl);
		WebResponse r = answer(makeRequest(data), timeout);
		for (int i = 0; r.getString("nonce", "<L>", i) != null && r.getString("nonce", "<L>", i).length() > 0; i++) {
			InternetLobby lobby = new InternetLobby();
			lobby.setFromResponse(r, i);
			lobbies.add(lobby);
		}
	}

	/**
	 * Updates every lobby of the list from the server, in one request.
	 */
	public static void refreshAll(ArrayList<InternetLobby> lobbies, int timeout) throws CommunicationErrorException {
		if (lobbies.isEmpty())
			return;
		StringBuilder nonces = new StringBuilder();
		for (InternetLobby lobby : lobbies)
			nonces.append(nonces.length() == 0 ? "" : "<L>").append(lobby.getNonce());
		Hashtable<String, Object> data = new Hashtable<String, Object>();
		data.put("action", "refresh");
		data.put("nonce", nonces.toString());
		WebResponse r = answer(makeRequest(data), timeout);
		for (int i = 0; i < lobbies.size(); i++)
			lobbies.get(i).setFromResponse(r, i);
	}
}
