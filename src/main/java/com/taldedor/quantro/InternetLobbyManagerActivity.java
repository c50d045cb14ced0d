/*
 * Runs the internet lobby list screen: onCreate starts one worker thread, queues its loads and
 * shows dialog 0 until a callback answers. The worker's callbacks arrive off the main thread and
 * touch the screen only by posting runnables to the handler, mostly through show(), which
 * dismisses dialog 0, records the target lobby and opens the chosen dialog. serverVersion,
 * updateNeeded and targetLobby are shared between those callbacks, the dialogs and refreshViews,
 * which enables the new-lobby button only once a server version is known.
 */
package com.taldedor.quantro;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;

import com.taldedor.quantro.communications.nonce.Nonce;
import com.taldedor.quantro.dialog.DialogManager;
import com.taldedor.quantro.lobby.InternetLobby;
import com.taldedor.quantro.utils.VersionInfo;
import com.taldedor.quantro.view.lobby.InternetLobbyDelegate;
import com.taldedor.quantro.view.lobby.InternetLobbyManagerStripView;
import com.taldedor.quantro.view.lobby.InternetLobbyView;

import java.util.ArrayList;

/**
 * The internet lobby list: the lobbies this device keeps and the public ones the lobby server
 * lists, in sections (invitations, public, full). One worker thread (lobbyClient) does the server
 * and database work; its callbacks come on that thread and reach the screen through the handler.
 * An invitation link (the intent's data) is checked and offered. Dialogs: 0 contacting the
 * server, 1 this version is too old (update), 3 server not reached, 5 list not loaded (retry),
 * 6 server's version not had (check again),
 * 8 an invitation, 9 enter a lobby, 11 an invalid invitation, 13 a lobby that can't be joined,
 * 14 an invitation that could not be checked.
 */
public class InternetLobbyManagerActivity extends QuantroActivity implements InternetLobbyDelegate, View.OnClickListener {

	DialogManager dialogManager;
	/**
	 * Created and started in onCreate before any queue call, stopped in onDestroy and closed by
	 * exit.
	 */
	InternetLobbyManagerWorkerThread lobbyClient;
	InternetLobbyManagerStripView lobbyManagerView;
	/**
	 * Created in onCreate on the main thread, so the runnables posted to it run there; every
	 * screen change from a worker callback goes through it.
	 */
	Handler handler;

	/**
	 * The lobby server's version code, -1 while not known.
	 */
	volatile int serverVersion = -1;
	/**
	 * Whether the server serves only newer versions of the app.
	 */
	volatile boolean updateNeeded;
	/**
	 * Guarded by its own monitor in onLobbiesLoaded, and the same instance is handed to
	 * LobbyListUpdateRunnable.
	 */
	final ArrayList lobbies = new ArrayList();
	final ArrayList<Nonce> failedNonces = new ArrayList<Nonce>();

	/**
	 * The lobby the open dialog is about; show() only ever replaces it with a non-null lobby, so
	 * it keeps the last one set.
	 */
	InternetLobby targetLobby;
	int responseType;
	/**
	 * Set when the list asks to join a lobby and cleared by each lobby-check callback.
	 */
	boolean awaitingResponse;
	boolean polling;
	boolean closeWhenDone;
	int pollDelay = 5000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupQuantroActivity(0, 1);
		setContentView(R.layout.internet_lobby_manager);
		handler = new Handler();
		dialogManager = new DialogManager(this);
		lobbyManagerView = (InternetLobbyManagerStripView) findViewById(R.id.internet_lobby_manager_strip_view);
		lobbyManagerView.setDelegate(this);
		findViewById(R.id.internet_lobby_new).setOnClickListener(this);
		findViewById(R.id.internet_lobby_refresh).setOnClickListener(this);
		lobbyClient = new InternetLobbyManagerWorkerThread(this);
		lobbyClient.start();
		// Stays up until a callback goes through show(), which dismisses it first, or until it is
		// cancelled.
		dialogManager.showDialog(0);
		// The worker is handed these in this order: stored lobbies, the server refresh, then the
		// public list.
		lobbyClient.queueOfflineLoad(0);
		lobbyClient.queueRefresh(0);
		lobbyClient.queueLobbyListRefresh(0);
		// An invitation link arrives as the intent's data and is queued after the loads above.
		if (getIntent().getData() != null)
			lobbyClient.queueInvitation(getIntent().getData().toString(), 0);
		// serverVersion is still -1 here, so the new-lobby button starts disabled.
		refreshViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		dialogManager.revealDialogs();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dialogs are hidden while paused and revealed again in onResume, so an open question
		// survives the screen leaving the foreground.
		dialogManager.hideDialogs();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The worker is started in onCreate, so it has to be stopped here or it keeps running
		// after the screen is gone.
		lobbyClient.quit(false);
	}

	public void onClick(View v) {
		// The only other button with this listener is refresh, which asks the worker to refresh
		// with the player's name.
		if (v.getId() == R.id.internet_lobby_new)
			startActivity(new Intent(this, NewInternetLobbyActivity.class));
		else
			lobbyClient.refresh(getClientInfo());
	}

	/**
	 * The name this device's player goes by.
	 */
	String getClientInfo() {
		// Falls back to the device model when no name is stored; it is the same preference
		// LobbyActivity reads.
		return PreferenceManager.getDefaultSharedPreferences(this).getString(LobbyActivity.PREFERENCE_PLAYER_NAME, Build.MODEL);
	}

	void exit() {
		lobbyClient.close(true);
		finish();
	}

	void refreshViews() {
		// Enabled only once onVersionCheck has stored a version, which it never does when an
		// update is needed.
		findViewById(R.id.internet_lobby_new).setEnabled(serverVersion != -1);
	}

	void onDialogCancelled() {
		dialogManager.dismissDialog(0);
	}

	/**
	 * Checks the lobby again, then enters it.
	 */
	void showLobby(InternetLobby lobby) {
		lobbyClient.join(lobby, getClientInfo());
	}

	/**
	 * Enters the lobby's room, at the address where its host takes players.
	 */
	void startLobby(InternetLobby lobby) {
		startActivity(new Intent(this, LobbyActivity.class)
				.putExtra(LobbyActivity.INTENT_EXTRA_INTERNET_LOBBY, lobby)
				.putExtra(LobbyActivity.INTENT_EXTRA_LOBBY_NAME, lobby.getLobbyName())
				.putExtra(LobbyActivity.INTENT_EXTRA_MAX_PLAYERS, lobby.getMaxPlayers()));
	}

	/**
	 * A dialog of -1 opens nothing; only dialog 0 is dismissed and the views refreshed, as
	 * onLobbiesLoaded does with show(-1, null). Any other id is dismissed before it is shown
	 * again, so an open copy is replaced rather than stacked.
	 */
	private void show(final int dialog, final InternetLobby target) {
		handler.post(new Runnable() {
			public void run() {
				dialogManager.dismissDialog(0);
				if (target != null)
					targetLobby = target;
				if (dialog >= 0) {
					dialogManager.dismissDialog(dialog);
					dialogManager.showDialog(dialog);
				}
				refreshViews();
			}
		});
	}

	/*
	 * The worker's callbacks, on its thread.
	 */

	boolean onVersionCheck(int version) {
		// With this app at version code 12 and the server at 14, an update is needed, dialog 1
		// opens and serverVersion stays -1; at 14 or above the server's version is stored. The
		// result is true only when no update is needed.
		updateNeeded = VersionInfo.getVersionCode(this) < version;
		if (updateNeeded)
			show(1, null);
		else
			serverVersion = version;
		return !updateNeeded;
	}

	void onVersionCheckFailed() {
		handler.post(new ServerResponseRunnable(this, 1));
		// Dialog 6 lets the player ask for the server's version again.
		show(6, null);
	}

	void onRefreshQueued() {
	}

	void onLobbyListRefreshQueued() {
	}

	void onLobbyListRefreshStarted() {
	}

	void onLobbiesLoaded(ArrayList<InternetLobby> loaded) {
		// The list is replaced whole while its lock is held, and the update runnable is posted
		// under that same lock.
		synchronized (lobbies) {
			lobbies.clear();
			lobbies.addAll(loaded);
			handler.post(new LobbyListUpdateRunnable(this, lobbies));
		}
		handler.post(new ServerResponseRunnable(this, 0));
		show(-1, null);
	}

	void onLobbyListCommunicationError() {
		handler.post(new ServerResponseRunnable(this, 1));
		// When an update is already needed, dialog 1 covers it, so no retry dialog 5 is added.
		show(updateNeeded ? -1 : 5, null);
	}

	void onLobbyListIOError() {
		// An I/O error on the list is handled as a communication error.
		onLobbyListCommunicationError();
	}

	void onLobbyJoin(final InternetLobby lobby) {
		// Starting an activity has to happen on the main thread, so the start is posted rather
		// than done here.
		handler.post(new Runnable() {
			public void run() {
				startLobby(lobby);
			}
		});
	}

	void onLobbyInviteStarted() {
	}

	void onLobbyInviteInvalid() {
		show(11, null);
	}

	void onLobbyInvite(InternetLobby lobby) {
		// The invited lobby is inserted into the list, then becomes targetLobby so dialog 8 can
		// name it.
		handler.post(new LobbyInsertRunnable(this, lobby));
		show(8, lobby);
	}

	void onLobbyInviteDenied(InternetLobby lobby) {
		handler.post(new LobbyInsertRunnable(this, lobby));
		show(14, lobby);
	}

	void onLobbyInviteFail(InternetLobby lobby) {
		// A failed invitation check ends exactly like a denied one, in dialog 14.
		onLobbyInviteDenied(lobby);
	}

	void onLobbyCheckStarted(InternetLobby lobby) {
	}

	void onLobbyCheckOK(InternetLobby lobby) {
		// Only a successful check sets responseType to 0 before dialog 9 offers entry.
		awaitingResponse = false;
		responseType = 0;
		show(9, lobby);
	}

	void onLobbyCheckNotJoinable(InternetLobby lobby) {
		awaitingResponse = false;
		show(13, lobby);
	}

	void onLobbyCheckFail(InternetLobby lobby, int error, int reason) {
		awaitingResponse = false;
		// Any failed check, whatever its error and reason, ends in dialog 3.
		show(3, null);
	}

	void onLobbyRemoved(InternetLobby lobby) {
		handler.post(new LobbyRemoveRunnable(this, lobby));
	}

	void onWorkerQuit() {
	}

	/*
	 * The list's delegate.
	 */

	public void onViewAttached(InternetLobbyView view) {
	}

	public void onViewDetached(InternetLobbyView view) {
	}

	public void onLobbyJoin(InternetLobby lobby, InternetLobbyView view) {
		// Joining from the list records the lobby and marks a response as awaited before the poll
		// runnable runs on the handler.
		targetLobby = lobby;
		awaitingResponse = true;
		handler.post(new LobbyPollRunnable(this));
	}

	public void onLobbyOptions(InternetLobby lobby, InternetLobbyView view) {
		// The options action and leaving both queue the lobby's removal with the worker.
		lobbyClient.queueLobbyRemoval(lobby, 0);
	}

	public void onLobbyLeave(InternetLobby lobby, InternetLobbyView view) {
		lobbyClient.queueLobbyRemoval(lobby, 0);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		// Dialogs that show a name read targetLobby when they are built, using an empty name when
		// none is set.
		String name = targetLobby == null ? "" : targetLobby.getLobbyName();
		switch (id) {
		case 0:
			return b.setMessage(R.string.internet_lobby_dialog_working)
					.setOnCancelListener(new LobbyExitDialogCancelListener(this)).create();
		case 1:
			return b.setMessage(R.string.internet_lobby_dialog_update)
					.setPositiveButton(R.string.internet_lobby_dialog_update_ok, new MarketUpdateClickListener(this))
					.setNegativeButton(R.string.internet_lobby_dialog_leave, new LobbyRetryConnectClickListener(this))
					.setOnCancelListener(new LobbyRetryCancelListener(this)).create();
		case 3:
			return b.setMessage(R.string.internet_lobby_dialog_notice)
					.setPositiveButton(R.string.main_menu_dialog_ok, new LobbyCloseClickListener(this))
					.setOnCancelListener(new LobbyCloseCancelListener(this)).create();
		case 6:
			return b.setMessage(R.string.internet_lobby_dialog_notice)
					.setPositiveButton(R.string.lobby_dialog_retry, new LobbyConfirmClickListener(this))
					.setNegativeButton(R.string.main_menu_dialog_ok, new LobbyAcceptClickListener(this))
					.setOnCancelListener(new LobbyAcceptCancelListener(this)).create();
		case 5:
			return b.setMessage(R.string.internet_lobby_dialog_failed)
					.setPositiveButton(R.string.lobby_dialog_retry, new LobbyRetryClickListener(this))
					.setNegativeButton(R.string.main_menu_dialog_cancel, new LobbyDismissClickListener(this))
					.setOnCancelListener(new LobbyCancelListener(this)).create();
		case 8:
			return b.setMessage(getString(R.string.internet_lobby_dialog_invited, name))
					.setPositiveButton(R.string.wifi_lobby_dialog_join_ok, new LobbyInviteConfirmListener(this))
					.setNegativeButton(R.string.main_menu_dialog_cancel, new LobbyInviteDeclineListener(this))
					.setOnCancelListener(new LobbyInviteCancelListener(this)).create();
		case 9:
			return b.setMessage(getString(R.string.internet_lobby_dialog_enter, name))
					.setPositiveButton(R.string.internet_lobby_dialog_enter_ok, new LobbyJoinResponseListener(this))
					.setNegativeButton(R.string.main_menu_dialog_cancel, new LobbyDeclineClickListener(this))
					.setOnCancelListener(new LobbyDeclineCancelListener(this)).create();
		case 11:
			return b.setMessage(R.string.internet_lobby_dialog_invalid)
					.setPositiveButton(R.string.main_menu_dialog_ok, new LobbyDismissInviteClickListener(this))
					.setOnCancelListener(new LobbyDismissInviteCancelListener(this)).create();
		case 13:
			return b.setMessage(getString(R.string.internet_lobby_dialog_not_joinable, name))
					.setPositiveButton(R.string.main_menu_dialog_ok, new LobbyRejectClickListener(this))
					.setOnCancelListener(new LobbyRejectCancelListener(this)).create();
		case 14:
			return b.setMessage(getString(R.string.internet_lobby_dialog_invite_failed, name))
					.setPositiveButton(R.string.main_menu_dialog_ok, new LobbyBlockClickListener(this))
					.setOnCancelListener(new LobbyBlockCancelListener(this)).create();
		default:
			// Any id without a case here gets no dialog.
			return null;
		}
	}
}
