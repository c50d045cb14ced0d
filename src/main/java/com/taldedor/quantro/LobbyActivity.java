package com.taldedor.quantro;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.taldedor.quantro.communications.connection.AbstractConnection;
import com.taldedor.quantro.communications.nonce.Nonce;
import com.taldedor.quantro.dialog.DialogManager;
import com.taldedor.quantro.lobby.InternetLobby;
import com.taldedor.quantro.lobby.Lobby;
import com.taldedor.quantro.lobby.LobbyClientDelegate;
import com.taldedor.quantro.lobby.MutableInternetLobby;
import com.taldedor.quantro.main.LobbyService;
import com.taldedor.quantro.model.game.GameSettings;
import com.taldedor.quantro.model.modes.ModeRegistry;
import com.taldedor.quantro.utils.WifiMonitor;
import com.taldedor.quantro.view.lobby.LobbyDelegate;
import com.taldedor.quantro.view.lobby.LobbyPanel;
import com.taldedor.quantro.view.menu.LobbyTitleBarButtonStrip;
import com.taldedor.quantro.view.menu.TitleBarListener;

import java.io.Serializable;
import java.net.InetSocketAddress;
import java.net.SocketAddress;

/**
 * The lobby room: a WiFi lobby's players, chat and votes. The lobby client runs in the
 * LobbyService, which this screen binds; where the intent says so, the service first hosts the
 * lobby on this device, which then joins it as a player like any other. Dialogs: 0 connecting,
 * 1 the connection failed, 2 the connection was lost, 3 confirm closing a hosted lobby, 4 the
 * lobby turned this player away, 21 the lobby's details (clear this player's votes), 22 clear an
 * invitation, 23 a premium mode (to the store).
 */
public class LobbyActivity extends QuantroActivity
		implements LobbyClientDelegate, LobbyDelegate, TitleBarListener, ServiceConnection {

	private static final String TAG = "LobbyActivity";

	public static final String INTENT_EXTRA_HOST = "com.taldedor.quantro.LobbyActivity.INTENT_EXTRA_HOST";
	public static final String INTENT_EXTRA_LOBBY_NAME = "com.taldedor.quantro.LobbyActivity.INTENT_EXTRA_LOBBY_NAME";
	public static final String INTENT_EXTRA_ADDRESS = "com.taldedor.quantro.LobbyActivity.INTENT_EXTRA_ADDRESS";
	public static final String INTENT_EXTRA_PORT = "com.taldedor.quantro.LobbyActivity.INTENT_EXTRA_PORT";
	public static final String INTENT_EXTRA_NONCE = "com.taldedor.quantro.LobbyActivity.INTENT_EXTRA_NONCE";
	/**
	 * An internet lobby (InternetLobby; its MutableInternetLobby where this device hosts it).
	 */
	public static final String INTENT_EXTRA_INTERNET_LOBBY = "com.taldedor.quantro.LobbyActivity.INTENT_EXTRA_INTERNET_LOBBY";
	public static final String INTENT_EXTRA_MAX_PLAYERS = "com.taldedor.quantro.LobbyActivity.INTENT_EXTRA_MAX_PLAYERS";
	/**
	 * The name this device's player goes by in lobbies.
	 */
	public static final String PREFERENCE_PLAYER_NAME = "com.taldedor.quantro.LobbyActivity.PREFERENCE_PLAYER_NAME";

	DialogManager dialogManager;
	Handler handler;
	Object invitation;
	int premiumSource = -1;
	LobbyService lobbyService;

	private LobbyPanel lobbyView;
	private LobbyTitleBarButtonStrip titleBar;
	private boolean host;
	private String lobbyName;
	private int maxPlayers;
	private boolean finished = false;
	private InternetLobby internetLobby;
	Resources resources;
	WifiMonitor wifiMonitor;

	/**
	 * How this room reaches its lobby: through the internet lobby server, or on this WiFi network.
	 */
	final Connection connection = new Connection();

	class Connection {
		boolean isInternet() {
			return internetLobby != null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupQuantroActivity(0, 1);
		setContentView(R.layout.lobby);
		handler = new Handler();
		dialogManager = new DialogManager(this);
		Intent intent = getIntent();
		host = intent.getBooleanExtra(INTENT_EXTRA_HOST, false);
		lobbyName = intent.getStringExtra(INTENT_EXTRA_LOBBY_NAME);
		maxPlayers = intent.getIntExtra(INTENT_EXTRA_MAX_PLAYERS, 2);
		internetLobby = (InternetLobby) intent.getSerializableExtra(INTENT_EXTRA_INTERNET_LOBBY);
		titleBar = (LobbyTitleBarButtonStrip) findViewById(R.id.lobby_title_bar);
		titleBar.setListener(this);
		titleBar.setWifiMode(internetLobby == null);
		titleBar.updateButtons();
		lobbyView = (LobbyPanel) findViewById(R.id.lobby_panel);
		lobbyView.setDelegate(this);
		lobbyView.setIsHost(host);
		lobbyView.setIsWifiOnly(internetLobby == null);
		lobbyView.showConnecting();
		// A device in range is beamed an invitation to this lobby.
		resources = getResources();
		wifiMonitor = internetLobby == null ? new WifiMonitor(this) : null;
		NfcAdapter nfc = NfcAdapter.getDefaultAdapter(this);
		if (nfc != null)
			nfc.setNdefPushMessageCallback(new BeamInvitationProvider(this), this);
		lobbyView.setAndroidBeamIsEnabled(nfc != null);
		Intent service = new Intent(this, LobbyService.class);
		startService(service);
		bindService(service, this, BIND_AUTO_CREATE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		dialogManager.revealDialogs();
	}

	@Override
	protected void onPause() {
		super.onPause();
		dialogManager.hideDialogs();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unbindService(this);
	}

	public void onServiceConnected(ComponentName name, IBinder binder) {
		if (!(binder instanceof LobbyService.LocalBinder) || lobbyService != null)
			return;
		lobbyService = ((LobbyService.LocalBinder) binder).getService();
		connect();
	}

	public void onServiceDisconnected(ComponentName name) {
		lobbyService = null;
	}

	/**
	 * Hosts the lobby where this device is its host, then joins it.
	 */
	private void connect() {
		dialogManager.showDialog(0);
		lobbyView.showConnecting();
		try {
			Intent intent = getIntent();
			SocketAddress address;
			Nonce nonce;
			if (host) {
				nonce = lobbyService.host(lobbyName, maxPlayers,
						internetLobby instanceof MutableInternetLobby ? (MutableInternetLobby) internetLobby : null);
				address = new InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), LobbyService.LOBBY_PORT);
			} else if (internetLobby != null) {
				nonce = internetLobby.getNonce();
				address = new InetSocketAddress(internetLobby.getAddress(), LobbyService.LOBBY_PORT);
			} else {
				nonce = new Nonce(intent.getStringExtra(INTENT_EXTRA_NONCE));
				address = new InetSocketAddress(intent.getStringExtra(INTENT_EXTRA_ADDRESS), intent.getIntExtra(INTENT_EXTRA_PORT, 0));
			}
			String player = PreferenceManager.getDefaultSharedPreferences(this).getString(PREFERENCE_PLAYER_NAME, Build.MODEL);
			lobbyService.join(address, nonce, maxPlayers, player, this, internetLobby);
			Lobby lobby = lobbyService.getLobby();
			lobbyView.setLobby(lobby);
			lobbyView.setLobbyLog(lobbyService.getEventLog());
			titleBar.setLobby(lobby);
		} catch (Exception e) {
			Log.w(TAG, "could not open the lobby", e);
			dialogManager.dismissDialog(0);
			lobbyView.showError();
			dialogManager.showDialog(1);
		}
	}

	/*
	 * Called by the dialogs' listeners.
	 */

	void exit() {
		finished = true;
		if (lobbyService != null)
			lobbyService.stop();
		finish();
	}

	void retry(boolean reconnect) {
		dialogManager.dismissDialog(1);
		dialogManager.dismissDialog(2);
		if (reconnect && lobbyService != null)
			connect();
	}

	/**
	 * This player's votes are withdrawn.
	 */
	void resetLobby() {
		Lobby lobby = lobbyService == null ? null : lobbyService.getLobby();
		if (lobby != null)
			for (int mode : lobby.getGameModes())
				if (lobby.getLocalVote(mode)) lobbyService.vote(mode, false);
	}

	void clearInvitation() {
		invitation = null;
	}

	void onDialogCancelled() {
		dialogManager.dismissDialog(4);
		exit();
	}

	void onRefreshDialogCancelled() {
		dialogManager.dismissDialog(0);
		exit();
	}

	void completeConfirmation(boolean confirmed) {
		if (confirmed)
			exit();
	}

	@Override
	public void onBackPressed() {
		if (host && lobbyService != null && lobbyService.isHosting())
			dialogManager.showDialog(3);
		else
			exit();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id) {
		case 0:
			return builder.setMessage(R.string.lobby_dialog_connecting)
					.setOnCancelListener(new LobbyCancelRefreshListener(this)).create();
		case 1:
			return builder.setTitle(R.string.lobby_dialog_failed_title).setMessage(R.string.lobby_dialog_failed_message)
					.setPositiveButton(R.string.lobby_dialog_retry, new LobbyClickRetryListener(this))
					.setOnCancelListener(new LobbyCancelExitListener(this)).create();
		case 2:
			return builder.setTitle(R.string.lobby_dialog_lost_title).setMessage(R.string.lobby_dialog_lost_message)
					.setPositiveButton(R.string.lobby_dialog_retry, new LobbyClickRetryListenerB(this))
					.setOnCancelListener(new LobbyCancelExitListenerAlt(this)).create();
		case 3:
			return builder.setTitle(R.string.lobby_dialog_close_title).setMessage(R.string.lobby_dialog_close_message)
					.setPositiveButton(R.string.lobby_dialog_close, new LobbyConfirmListener(this))
					.setNegativeButton(R.string.lobby_dialog_stay, new LobbyClickCancelListener(this))
					.setOnCancelListener(new LobbyCancelDismissListener(this)).create();
		case 4:
			return builder.setTitle(R.string.lobby_dialog_turned_away_title).setMessage(R.string.lobby_dialog_turned_away_message)
					.setOnCancelListener(new LobbyCancelHandler(this)).create();
		case 21:
			Lobby lobby = lobbyService == null ? null : lobbyService.getLobby();
			return builder.setTitle(lobby == null || lobby.getLobbyName() == null ? "" : lobby.getLobbyName())
					.setMessage(R.string.lobby_dialog_details_message)
					.setPositiveButton(R.string.lobby_dialog_clear_votes, new LobbyClickResetListener(this))
					.setNegativeButton(R.string.lobby_dialog_stay, new LobbyClickResetListenerB(this))
					.setOnCancelListener(new LobbyCancelResetListener(this)).create();
		case 22:
			return builder.setMessage(R.string.lobby_dialog_invitation_message)
					.setPositiveButton(R.string.lobby_dialog_clear, new LobbyClickClearInviteListener(this))
					.setNegativeButton(R.string.lobby_dialog_stay, new LobbyClickClearListener(this))
					.setOnCancelListener(new LobbyCancelClearListener(this)).create();
		case 23:
			return builder.setMessage(R.string.lobby_dialog_premium_message)
					.setPositiveButton(R.string.lobby_dialog_store, new LobbyClickPremiumListener(this))
					.setNegativeButton(R.string.lobby_dialog_stay, new LobbyClickClearPremiumListener(this))
					.setOnCancelListener(new LobbyCancelClearPremiumListener(this)).create();
		}
		return null;
	}

	/*
	 * The title bar: the vote button shows or hides the votes, chat goes to the chat line, info
	 * shows the lobby's details.
	 */

	public void onTitleBarButtonClick(int viewIndex, int function) {
		if (function == 1) {
			android.view.View votes = findViewById(R.id.lobby_votes_scroll);
			votes.setVisibility(votes.getVisibility() == android.view.View.VISIBLE ? android.view.View.GONE : android.view.View.VISIBLE);
		} else if (function == 2)
			findViewById(R.id.lobby_chat_input).requestFocus();
		else if (function == 3)
			dialogManager.showDialog(21);
		titleBar.setSelectedButton(function);
	}

	/*
	 * The room's view: votes and chat lines.
	 */

	/**
	 * A vote for a mode that its file doesn't enable is cast with premium only: without it, the
	 * premium dialog (23) offers the premium content (item 1) instead.
	 */
	public void onOptionChanged(int option, boolean forward) {
		if (forward && !((QuantroApplication) getApplication()).hasPremium && !ModeRegistry.isModeFlagY(option)) {
			premiumSource = 1;
			dialogManager.showDialog(23);
		} else if (lobbyService != null) lobbyService.vote(option, forward);
	}

	public void onMessage(String message) {
		if (lobbyService != null) lobbyService.sendChat(message);
	}

	/*
	 * The lobby client's news, from its thread.
	 */

	private void post(final int state) {
		handler.post(new Runnable() {
			public void run() {
				if (finished)
					return;
				switch (state) {
				case 0:
					dialogManager.dismissDialog(0);
					lobbyView.showReady();
					break;
				case 1:
					dialogManager.dismissDialog(0);
					lobbyView.showFinished();
					dialogManager.showDialog(4);
					break;
				case 2:
					dialogManager.dismissDialog(0);
					lobbyView.showDisconnected();
					dialogManager.showDialog(2);
					break;
				case 3:
					lobbyView.showStarting();
					break;
				}
				titleBar.updateButtons();
			}
		});
	}

	public void onWelcomed() {
		post(0);
	}

	public void onNotWelcome() {
		post(1);
	}

	public void onKicked(int playerSlot, String message) {
		Lobby lobby = lobbyService == null ? null : lobbyService.getLobby();
		if (lobby != null && playerSlot == lobby.playerSlot)
			post(1);
	}

	public void onLobbyFinished() {
		post(1);
	}

	public void onConnectionEnded() {
		post(2);
	}

	/**
	 * A launch that this player is not in, or with no game server: it is shown.
	 */
	public void onGameLaunch(int gameId, int gameMode, boolean[] players) {
		Log.i(TAG, "launch " + gameId + " of mode " + gameMode);
		post(3);
	}

	public void onGameLaunchWithPeerNonce(int gameId, int gameMode, boolean[] players, Nonce expectedNonce,
			Nonce expectedPeerNonce, SocketAddress address) {
		startGame(gameMode, players, expectedNonce, address);
	}

	public void onGameLaunchDirect(int gameId, int gameMode, boolean[] players, Nonce expectedNonce, SocketAddress address) {
		startGame(gameMode, players, expectedNonce, address);
	}

	public void onGameLaunchHosted(int gameId, int gameMode, boolean[] players, Nonce expectedNonce, SocketAddress address) {
		startGame(gameMode, players, expectedNonce, address);
	}

	public void onGameLaunchRelayed(int gameId, int gameMode, boolean[] players, Nonce expectedNonce, SocketAddress address) {
		startGame(gameMode, players, expectedNonce, address);
	}

	/**
	 * Opens the game screen on the game server at 'address', as this player: its slot there is
	 * its place among the players launched (the host hands the server their nonces in slot
	 * order), its personal nonce and name those of the lobby. In an internet lobby the address is
	 * the match-making server's, where the player meets the game server as a peer.
	 */
	private void startGame(int gameMode, boolean[] players, Nonce nonce, SocketAddress address) {
		Lobby lobby = lobbyService == null ? null : lobbyService.getLobby();
		if (lobby == null || lobby.playerSlot < 0 || !players[lobby.playerSlot]) {
			onGameLaunch(-1, gameMode, players);
			return;
		}
		int slot = 0, count = 0;
		for (int i = 0; i < players.length; i++) {
			if (players[i] && i < lobby.playerSlot)
				slot++;
			if (players[i])
				count++;
		}
		final Intent game = new Intent(this, GameActivity.class)
				.putExtra(GameActivity.INTENT_EXTRA_GAME_SETTINGS, new GameSettings(gameMode).seal())
				.putExtra(GameActivity.INTENT_EXTRA_SERVER, (java.io.Serializable) address)
				.putExtra(GameActivity.INTENT_EXTRA_NONCE, nonce)
				.putExtra(GameActivity.INTENT_EXTRA_PERSONAL_NONCE, lobby.getPlayerInfo()[lobby.playerSlot])
				.putExtra(GameActivity.INTENT_EXTRA_NAME, lobby.getPlayerName(lobby.playerSlot))
				.putExtra(GameActivity.INTENT_EXTRA_SLOT, slot).putExtra(GameActivity.INTENT_EXTRA_PLAYERS, count)
				.putExtra(GameActivity.INTENT_EXTRA_INTERNET_LOBBY, internetLobby);
		handler.post(new Runnable() {
			public void run() {
				if (finished)
					return;
				startActivity(game);
				lobbyView.showReady();	// as the room is when the game is left
			}
		});
	}

	public void onPlayerLeft(int playerSlot) {
	}

	public void onPlayerStatusChanged(int playerSlot, int status) {
	}

	public void onAuthTokenReceived(int gameModeId, Serializable authToken) {
	}

	public void onNameReceived(int playerSlot, String name) {
	}

	public void onCommunicationsAttached(AbstractConnection connection) {
	}

	public void onLobbySizeChanged(int newSize) {
	}

	public void onGameModeMessage(int gameModeId, String message) {
	}

	public void onSlotAssigned(int slot) {
	}

	public long getTimeoutMillis() {
		return 5000;
	}

	public void onAuthTokenRequested(int gameModeId) {
	}

	public int getCurrentSlot() {
		Lobby lobby = lobbyService == null ? null : lobbyService.getLobby();
		return lobby == null ? -1 : lobby.playerSlot;
	}
}
