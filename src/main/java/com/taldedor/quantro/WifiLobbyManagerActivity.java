/*
 * Lists the lobbies a WiFiLobbyFinder reports on the local network and sends the player on to
 * join, forget or create a lobby, or to look one up at a typed address. The finder calls
 * onLobbyFound, onLobbyUpdated and onLobbyLost on its own thread. Those calls record the lobby in
 * shown, skip forgotten lobby ids, and post the view change to the main-thread handler. Strip taps
 * arrive through the WiFiLobbyDelegate methods, which set pendingTarget and show a dialog built in
 * onCreateDialog. onResume starts the scan and a five-second refresh loop, and onPause removes
 * every pending handler message and stops the scan.
 */
package com.taldedor.quantro;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.taldedor.quantro.dialog.DialogManager;
import com.taldedor.quantro.lobby.LobbyFinderListener;
import com.taldedor.quantro.lobby.WiFiLobbyFinder;
import com.taldedor.quantro.lobby.WiFiLobbyFinder.LobbyDescription;
import com.taldedor.quantro.main.LobbyService;
import com.taldedor.quantro.view.lobby.WiFiLobbyDelegate;
import com.taldedor.quantro.view.lobby.WiFiLobbyManagerStripView;
import com.taldedor.quantro.view.lobby.WiFiLobbyView;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashSet;
import java.util.Hashtable;

/**
 * The WiFi lobby list: the lobbies that answer this device's scans on the local network, open
 * ones first. A lobby is joined in the lobby room (LobbyActivity); a new one is created
 * (NewLobbyActivity); a lobby the scan doesn't reach is looked for at an address the player
 * types (TargetWifiAddressActivity). Dialogs: 0 join pendingTarget?, 1 forget pendingTarget?,
 * 2 retryTarget stopped answering (retry), 3 pendingTarget is full, 4 looking at a typed address,
 * swapped for 5 when nothing answers there.
 */
public class WifiLobbyManagerActivity extends QuantroActivity implements WiFiLobbyDelegate, LobbyFinderListener,
		View.OnClickListener {

	/**
	 * Request code that onActivityResult checks, so it only reacts to results coming back from
	 * TargetWifiAddressActivity.
	 */
	static final int REQUEST_TARGET_ADDRESS = 1;
	/**
	 * Delay in milliseconds before a WifiLobbyStateRunnable runs for a typed-address probe; it is
	 * posted whether or not the address resolves.
	 */
	static final int PROBE_MILLIS = 3000;

	/**
	 * Created in onCreate; onResume reveals its dialogs and onPause hides them, so they follow the
	 * activity's visibility.
	 */
	DialogManager dialogManager;
	/**
	 * Lobby named by dialogs 0, 1 and 3, set by strip taps and by a matching probe answer;
	 * onCreateDialog falls back to an empty name when it is null.
	 */
	LobbyDescription pendingTarget;
	/**
	 * Lobby named by dialog 2; joinLobby sets it when the finder no longer lists that lobby id.
	 */
	LobbyDescription retryTarget;
	boolean finishWhenDone = false;
	/**
	 * The typed address while no lobby has answered there.
	 */
	volatile Object pendingState;

	/**
	 * Finder callbacks post their view changes here instead of touching lobbyView from the
	 * finder's thread.
	 */
	private Handler handler;
	private WiFiLobbyFinder lobbyFinder;
	private WiFiLobbyManagerStripView lobbyView;
	/**
	 * Lobbies on the strip, keyed by the finder's url; onLobbyLost removes a lobby from the view
	 * only if its url is found here. It is a Hashtable because the finder thread writes to it.
	 */
	private final Hashtable<String, LobbyDescription> shown = new Hashtable<String, LobbyDescription>();
	/**
	 * Lobby ids the player forgot; it is never cleared, so they stay hidden across pause and
	 * resume for the life of this activity. Guarded by its own lock because forgetLobby and the
	 * finder thread both use it.
	 */
	private final HashSet<String> forgotten = new HashSet<String>();
	/**
	 * Address the typed text resolved to. The probe thread writes it and checkProbe reads it,
	 * hence volatile; while it is null, every answer is ignored.
	 */
	private volatile InetAddress probed;
	/**
	 * Typed text shown in dialogs 4 and 5.
	 */
	private String probedName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupQuantroActivity(0, 1);
		setContentView(R.layout.wifi_lobby_manager);
		handler = new Handler();
		dialogManager = new DialogManager(this);
		lobbyView = (WiFiLobbyManagerStripView) findViewById(R.id.wifi_lobby_manager_strip_view);
		lobbyView.setDelegate(this);
		findViewById(R.id.wifi_lobby_new).setOnClickListener(this);
		findViewById(R.id.wifi_lobby_address).setOnClickListener(this);
		lobbyFinder = new WiFiLobbyFinder(this, 0, LobbyService.SCAN_PORT, 2000, 10000, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		dialogManager.revealDialogs();
		// Clearing both before startScan rebuilds the list from fresh finder reports instead of
		// keeping entries from before the pause.
		shown.clear();
		lobbyView.clear();
		lobbyFinder.startScan();
		// Starts the refresh chain; refreshLobbyList reposts itself.
		handler.postDelayed(new WifiLobbyRefreshRunnable(this), 5000);
	}

	@Override
	protected void onPause() {
		super.onPause();
		dialogManager.hideDialogs();
		// A null token removes every pending runnable: the refresh chain, queued view updates and
		// the probe timer.
		handler.removeCallbacksAndMessages(null);
		lobbyFinder.stopScan();
	}

	public void onClick(View v) {
		// Only two views are registered in onCreate, so any other id is taken to be the address
		// button.
		if (v.getId() == R.id.wifi_lobby_new)
			startActivity(new Intent(this, NewLobbyActivity.class));
		else
			startActivityForResult(new Intent(this, TargetWifiAddressActivity.class), REQUEST_TARGET_ADDRESS);
	}

	/**
	 * Each lobby's strip shows its current players, every five seconds.
	 */
	void refreshLobbyList() {
		lobbyView.refresh();
		// Reposting keeps the refresh running every 5000 ms until onPause removes it.
		handler.postDelayed(new WifiLobbyRefreshRunnable(this), 5000);
	}

	void joinLobby(LobbyDescription lobby) {
		if (lobby == null)
			return;
		// Checks the finder's current map, so a lobby that has dropped out gets dialog 2 instead
		// of opening LobbyActivity with an address that may be stale.
		if (!lobbyFinder.getLobbies().containsKey(lobby.getLobbyId())) {
			retryTarget = lobby;
			dialogManager.showDialog(2);
			return;
		}
		// Host string and port travel as separate extras, so the socket address must be an
		// InetSocketAddress.
		InetSocketAddress address = (InetSocketAddress) lobby.getSocketAddress();
		startActivity(new Intent(this, LobbyActivity.class)
				.putExtra(LobbyActivity.INTENT_EXTRA_LOBBY_NAME, lobby.getLobbyName())
				.putExtra(LobbyActivity.INTENT_EXTRA_ADDRESS, address.getAddress().getHostAddress())
				.putExtra(LobbyActivity.INTENT_EXTRA_PORT, address.getPort())
				.putExtra(LobbyActivity.INTENT_EXTRA_NONCE, lobby.getLobbyNonce().toString())
				.putExtra(LobbyActivity.INTENT_EXTRA_MAX_PLAYERS, lobby.getMaxPeople()));
	}

	/**
	 * The lobby leaves the list, and stays out of it while this screen is open.
	 */
	void forgetLobby(LobbyDescription lobby) {
		if (lobby == null)
			return;
		// Locked because the finder thread checks this set in its callbacks.
		synchronized (forgotten) {
			forgotten.add(lobby.getLobbyId());
		}
		// With the entry gone from shown, a later onLobbyLost for this lobby posts nothing.
		shown.remove(lobby.getLobbyId());
		lobbyView.removeLobby(lobby);
	}

	/**
	 * A typed address: the list looks for a lobby there, and tells when none answers.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returns on another request, a cancel, or any action other than 1; data is read only
		// after RESULT_OK, so a cancelled result with null data never reaches getIntExtra.
		if (requestCode != REQUEST_TARGET_ADDRESS || resultCode != RESULT_OK
				|| data.getIntExtra(TargetWifiAddressActivity.INTENT_RESULT_EXTRA_ACTION, 0) != 1)
			return;
		final String address = data.getStringExtra(TargetWifiAddressActivity.INTENT_RESULT_EXTRA_IP);
		probedName = address;
		// probed is cleared before pendingState is set, so checkProbe cannot match the previous
		// address while the new one resolves.
		probed = null;
		pendingState = address;
		dialogManager.showDialog(4);
		// The name lookup can block, so it runs off the main thread. If it fails, the thread
		// returns without probing and only the PROBE_MILLIS timer ends the wait.
		new Thread() {
			@Override
			public void run() {
				try {
					probed = InetAddress.getByName(address);
				} catch (Exception e) {
					return;
				}
				lobbyFinder.probeHost(address);
			}
		}.start();
		handler.postDelayed(new WifiLobbyStateRunnable(this), PROBE_MILLIS);
	}

	/**
	 * A lobby that answers at the typed address is offered for joining.
	 */
	private void checkProbe(final LobbyDescription lobby) {
		// The volatile field is read once, so the null test and the comparison use the same value.
		InetAddress p = probed;
		if (pendingState == null || p == null
				|| !((InetSocketAddress) lobby.getSocketAddress()).getAddress().equals(p))
			return;
		// Matched on the finder's thread, applied on the main thread. The second pendingState test
		// lets only the first of several matching answers replace dialog 4.
		handler.post(new Runnable() {
			public void run() {
				if (pendingState == null)
					return;
				pendingState = null;
				dialogManager.dismissDialog(4);
				pendingTarget = lobby;
				// A lobby with 3 of 4 people gets dialog 0 (join); one with 4 of 4 gets dialog 3
				// (full).
				dialogManager.showDialog(lobby.getNumPeople() < lobby.getMaxPeople() ? 0 : 3);
			}
		});
	}

	/*
	 * The finder's news, from its thread.
	 */

	public void onLobbyFound(WiFiLobbyFinder finder, String url, LobbyDescription description) {
		// The probe check comes before the forgotten test, so a forgotten lobby at the typed
		// address can still be offered.
		checkProbe(description);
		synchronized (forgotten) {
			if (forgotten.contains(url))
				return;
		}
		// Overwrites any earlier description for the url, so shown holds the latest one.
		shown.put(url, description);
		handler.post(new LobbyJoinRunnable(this, lobbyView, description));
	}

	public void onLobbyUpdated(WiFiLobbyFinder finder, String url, LobbyDescription description) {
		checkProbe(description);
		synchronized (forgotten) {
			if (forgotten.contains(url))
				return;
		}
		shown.put(url, description);
		handler.post(new LobbyUpdateRunnable(this, lobbyView, description));
	}

	public void onLobbyLost(WiFiLobbyFinder finder, String url) {
		// Hashtable.remove returns null for a url never shown or already forgotten, so nothing is
		// posted for it.
		LobbyDescription lobby = shown.remove(url);
		if (lobby != null)
			handler.post(new WifiLobbyRemoveRunnable(this, lobbyView, lobby));
	}

	/*
	 * The list's news.
	 */

	public void onViewAttached(WiFiLobbyView view) {
	}

	public void onViewDetached(WiFiLobbyView view) {
	}

	public void onLobbyJoin(LobbyDescription lobby, WiFiLobbyView view) {
		pendingTarget = lobby;
		// Same rule as a probe match: fewer people than the maximum offers joining, otherwise
		// dialog 3.
		dialogManager.showDialog(lobby.getNumPeople() < lobby.getMaxPeople() ? 0 : 3);
	}

	public void onLobbyOptions(LobbyDescription lobby, WiFiLobbyView view) {
		pendingTarget = lobby;
		dialogManager.showDialog(1);
	}

	public void onLobbyLeave(LobbyDescription lobby, WiFiLobbyView view) {
		// Leaving goes to the same forget dialog as options.
		onLobbyOptions(lobby, view);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String name = pendingTarget == null ? "" : pendingTarget.getLobbyName();
		switch (id) {
		case 0:
			return builder.setMessage(getString(R.string.wifi_lobby_dialog_join, name))
					.setPositiveButton(R.string.wifi_lobby_dialog_join_ok, new WifiLobbyOption0ClickListener(this))
					.setNegativeButton(R.string.main_menu_dialog_cancel, new WifiLobbyOption0ResetClickListener(this))
					.setOnCancelListener(new WifiLobbyOption0CancelListener(this)).create();
		case 1:
			return builder.setMessage(getString(R.string.wifi_lobby_dialog_forget, name))
					.setPositiveButton(R.string.wifi_lobby_dialog_forget_ok, new WifiLobbyOption1ClickListener(this))
					.setNegativeButton(R.string.main_menu_dialog_cancel, new WifiLobbyOption1ResetClickListener(this))
					.setOnCancelListener(new WifiLobbyOption1CancelListener(this)).create();
		case 2:
			return builder.setMessage(getString(R.string.wifi_lobby_dialog_lost, retryTarget == null ? "" : retryTarget.getLobbyName()))
					.setPositiveButton(R.string.lobby_dialog_retry, new WifiLobbyOption2RetryClickListener(this))
					.setNegativeButton(R.string.main_menu_dialog_ok, new WifiLobbyOption2ClickListener(this))
					.setOnCancelListener(new WifiLobbyOption2CancelListener(this)).create();
		case 3:
			return builder.setMessage(getString(R.string.wifi_lobby_dialog_full, name))
					.setPositiveButton(R.string.main_menu_dialog_ok, new WifiLobbyOption3ClickListener(this))
					.setOnCancelListener(new WifiLobbyOption3CancelListener(this)).create();
		case 4:
			return builder.setMessage(getString(R.string.wifi_lobby_dialog_probing, probedName))
					.setOnCancelListener(new WifiLobbyCancelFinishListener(this)).create();
		case 5:
			return builder.setMessage(getString(R.string.wifi_lobby_dialog_probe_failed, probedName))
					.setPositiveButton(R.string.main_menu_dialog_ok, new WifiLobbyOption5ClickListener(this))
					.setOnCancelListener(new WifiLobbyOption5CancelListener(this)).create();
		}
		// Any id not listed above creates no dialog.
		return null;
	}
}
