/*
 * Robolectric tests of the internet lobby screens against a lobby web server and a match-making
 * server created fresh for each test. Before each test the lobby-server preference is pointed at
 * the web server; lobbies are opened either through NewInternetLobbyActivity or directly with
 * LobbyOpener. The tests follow a lobby from creation through a second player's join, an NFC
 * invitation and a vote that starts a networked game, then check list order and removal, failures
 * with an unreachable server address, and invitation links. Waits use await from WifiLobbyTest,
 * and each test is limited to 60 s.
 */
package com.taldedor.quantro;

import static com.taldedor.quantro.WifiLobbyTest.await;
import static com.taldedor.quantro.WifiLobbyTest.bindNext;
import static com.taldedor.quantro.WifiLobbyTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.taldedor.quantro.database.LobbyDatabase;
import com.taldedor.quantro.lobby.InternetLobby;
import com.taldedor.quantro.lobby.LobbyOpener;
import com.taldedor.quantro.lobby.LobbyUrl;
import com.taldedor.quantro.lobby.MutableInternetLobby;
import com.taldedor.quantro.main.LobbyService;
import com.taldedor.quantro.view.menu.LobbyButtonStrip;
import com.taldedor.servers.LobbyWebServer;
import com.taldedor.servers.MatchmakingServer;

import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class InternetLobbyScreensTest {

	/**
	 * The lobby web server the screens reach through the lobby-server preference; it is built on
	 * the match-making server's address.
	 */
	private LobbyWebServer server;
	private MatchmakingServer matchmaker;

	@Before
	public void startServer() throws Exception {
		// The match-making server is made first because the web server is given its address.
		matchmaker = new MatchmakingServer();
		server = new LobbyWebServer(matchmaker.getAddress());
		QuantroPreferences.setLobbyServer(QuantroApplication.getInstance(), server.getUrl());
		new WifiLobbyTest().scanHere();
	}

	@After
	public void stopServer() {
		// Both servers are stopped after each test, so the next test starts with fresh ones.
		server.stop();
		matchmaker.close();
	}

	private static LobbyActivity room(Intent started, String player) {
		// The player name is committed before the room is built, so the LobbyActivity built next
		// can read it.
		android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(LobbyActivity.PREFERENCE_PLAYER_NAME, player).commit();
		return Robolectric.buildActivity(LobbyActivity.class, started).setup().get();
	}

	private static View row(InternetLobbyManagerActivity list, int i) {
		// Builds a fresh view for row i from the adapter rather than reading what is on screen, so
		// it reflects the adapter's current data.
		ListView rows = (ListView) list.findViewById(R.id.internet_lobby_list);
		return rows.getAdapter().getView(i, null, rows);
	}

	private static String header(View row) {
		return ((TextView) row.findViewById(R.id.quantro_list_item_header_text)).getText().toString();
	}

	private static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test(timeout = 60000)
	public void createdLobbyOpensItsRoomAndAnotherPlayersListJoinsItAndBeamsItsInvitation() throws Exception {
		// The NFC feature is turned on so that Bob's room registers the NDEF push callback read
		// below.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_NFC, true);
		NewInternetLobbyActivity create = Robolectric.buildActivity(NewInternetLobbyActivity.class).setup().get();
		((TextView) create.findViewById(R.id.new_lobby_name)).setText("Ann's room");
		create.findViewById(R.id.new_lobby_create).performClick();
		// The create screen finishes once the lobby is open, and only then is the room started.
		await(() -> create.isFinishing());
		// Ann's LobbyService, taken through bindNext, is stopped at the end to close her lobby.
		LobbyService annService = bindNext();
		LobbyActivity ann = room(shadowOf(create).getNextStartedActivity(), "ann");
		// One of two places is taken once Ann is in her room.
		await(() -> text(ann, R.id.lobby_player_count).equals("1/2"));

		InternetLobbyManagerActivity list = Robolectric.buildActivity(InternetLobbyManagerActivity.class).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.internet_lobby_list);
		// The list shows a single row: Ann's lobby under Public Lobbies.
		await(() -> rows.getAdapter().getCount() == 1);
		assertEquals("Public Lobbies", header(row(list, 0)));
		((LobbyButtonStrip) row(list, 0).findViewById(R.id.lobby_list_item_button_strip)).getButton(0).performClick();
		await(() -> dialog() != null && dialog().isShowing());
		assertEquals("Enter the lobby Ann's room?", shadowOf(dialog()).getMessage().toString());
		// Confirming the prompt from the row's first button starts Bob's room.
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> shadowOf(list).peekNextStartedActivity() != null);
		LobbyService bobService = bindNext();
		LobbyActivity bob = room(shadowOf(list).getNextStartedActivity(), "bob");
		await(() -> text(ann, R.id.lobby_player_count).equals("2/2") && text(bob, R.id.lobby_player_count).equals("2/2"));
		// The invitation Bob's device would beam is the first record of its NDEF message, and its
		// URI must equal the lobby's URL.
		NdefRecord invitation = shadowOf(NfcAdapter.getDefaultAdapter(bob)).getNdefPushMessageCallback().createNdefMessage(null).getRecords()[0];
		assertEquals(LobbyUrl.toUrl((InternetLobby) bobService.getLobby()), invitation.toUri().toString());

		// both vote: each game meets the host's game server through the match-making server, and moves reach the other
		((ViewGroup) bob.findViewById(R.id.lobby_votes)).getChildAt(0).performClick();
		// Bob's vote shows on Ann's first vote button as a count of one.
		await(() -> ((TextView) ((ViewGroup) ann.findViewById(R.id.lobby_votes)).getChildAt(0)).getText().toString().endsWith("(1)"));
		((ViewGroup) ann.findViewById(R.id.lobby_votes)).getChildAt(0).performClick();
		await(() -> shadowOf(ann).peekNextStartedActivity() != null && shadowOf(bob).peekNextStartedActivity() != null);
		Intent annStart = shadowOf(ann).getNextStartedActivity();
		// Ann's game is given the match-making server's address to meet the host's game server
		// through.
		assertEquals(matchmaker.getAddress(), annStart.getSerializableExtra(GameActivity.INTENT_EXTRA_SERVER));
		GameActivity annGame = Robolectric.buildActivity(GameActivity.class, annStart).setup().get();
		GameActivity bobGame = Robolectric.buildActivity(GameActivity.class, shadowOf(bob).getNextStartedActivity()).setup().get();
		// Once connected, Bob's game shows both player names in the first child of its alternate
		// controls.
		await(() -> ((TextView) bobGame.alternateControls.getChildAt(0)).getText().toString().equals("ann / bob"));
		// A hard drop in Ann's game must reach Bob's copy of her game, whose board then holds a
		// digit from 1 to 9.
		annGame.gameManager.cycle.getGame().actions.hardDrop();
		await(() -> java.util.Arrays.deepToString(bobGame.gameManager.other.getGame().board.field()).matches(".*[1-9].*"));
		list.finish();
		bobService.stop();
		annService.stop();
		// With the list closed and both services stopped, the server must list no open lobbies.
		await(() -> listed() == 0);
	}

	/**
	 * How many lobbies the server lists open.
	 */
	private static int listed() {
		java.util.ArrayList<InternetLobby> lobbies = new java.util.ArrayList<InternetLobby>();
		try {
			// Asks the server for its lobby list with a 5000 ms limit.
			InternetLobby.fetchLobbies(lobbies, null, false, 5000);
		} catch (Exception e) {
			// Any failure yields -1, a count no list has, so an await for 0 keeps polling instead
			// of throwing.
			return -1;
		}
		return lobbies.size();
	}

	private static MutableInternetLobby open(String name, boolean isPublic) {
		// Public and private are set opposite each other, with room for two players; confirming
		// the work order opens the lobby on the server.
		LobbyOpener opener = new LobbyOpener().setHost(name).setName(name).setDescription("").setPublic(isPublic)
				.setPrivate(!isPublic).setMaxPlayers(2);
		return opener.confirm(opener.createWorkOrder());
	}

	private static String title(View row) {
		return ((TextView) row.findViewById(R.id.button_content_title)).getText().toString();
	}

	@Test(timeout = 60000)
	public void listPutsStoredLobbiesFirstLeavesOutRemovedOnesAndRemovesOnRequest() throws Exception {
		// The stored lobby goes through toUrl and parseUrl, as an invitation link would, before it
		// is put in the database.
		InternetLobby stored = LobbyUrl.parseUrl(LobbyUrl.toUrl(open("stored", true)));
		open("open", true);
		MutableInternetLobby removed = open("removed", true);
		LobbyDatabase db = new LobbyDatabase(RuntimeEnvironment.getApplication());
		db.open();
		db.insert(stored);
		db.close();
		InternetLobbyManagerActivity list = Robolectric.buildActivity(InternetLobbyManagerActivity.class).setup().get();
		// Putting the third lobby's nonce in failedNonces leaves it out, so three open lobbies
		// give two rows.
		list.failedNonces.add(removed.getNonce());
		ListView rows = (ListView) list.findViewById(R.id.internet_lobby_list);
		await(() -> rows.getAdapter().getCount() == 2);
		// The stored lobby comes first under Invitations, then the open one under Public Lobbies.
		assertEquals("Invitations stored", header(row(list, 0)) + " " + title(row(list, 0)));
		assertEquals("Public Lobbies open", header(row(list, 1)) + " " + title(row(list, 1)));

		((LobbyButtonStrip) row(list, 0).findViewById(R.id.lobby_list_item_button_strip)).getButton(1).performClick();
		// The stored row's second button removes it from both the list and the database.
		await(() -> rows.getAdapter().getCount() == 1);
		db.open();
		assertFalse(db.contains(stored));
		db.close();
		list.finish();
	}

	@Test(timeout = 60000)
	public void unreachableServerIsReportedOpensNoLobbyTheListLoadsOnRetryAndAJoinItMissesIsReported() throws Exception {
		open("open", true);
		QuantroPreferences.setLobbyServer(RuntimeEnvironment.getApplication(), "http://127.0.0.1:9/");
		InternetLobbyManagerActivity list = Robolectric.buildActivity(InternetLobbyManagerActivity.class).setup().get();
		// With the unreachable address the list shows its empty message and a dialog saying it
		// could not load.
		await(() -> text(list, R.id.internet_lobby_empty).equals("The lobby server can't be reached.") && dialog().isShowing()
				&& shadowOf(dialog()).getMessage().toString().equals("The lobby list could not be loaded."));
		AlertDialog failed = dialog();
		// Creating a lobby with the same address fails too and reports it in a dialog.
		NewInternetLobbyActivity create = Robolectric.buildActivity(NewInternetLobbyActivity.class).setup().get();
		((TextView) create.findViewById(R.id.new_lobby_name)).setText("room");
		create.findViewById(R.id.new_lobby_create).performClick();
		await(() -> dialog().isShowing() && shadowOf(dialog()).getMessage().toString().startsWith("The lobby could not be opened"));
		create.finish();
		// The real server is restored before OK on the first failure dialog, which reloads the
		// list and shows the one open lobby.
		QuantroPreferences.setLobbyServer(RuntimeEnvironment.getApplication(), server.getUrl());
		failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> ((ListView) list.findViewById(R.id.internet_lobby_list)).getAdapter().getCount() == 1);
		((LobbyButtonStrip) row(list, 0).findViewById(R.id.lobby_list_item_button_strip)).getButton(0).performClick();
		await(() -> dialog().isShowing() && shadowOf(dialog()).getMessage().toString().startsWith("Enter the lobby"));
		// The address is broken again after the join prompt but before it is confirmed, so the
		// join itself fails and is reported.
		QuantroPreferences.setLobbyServer(RuntimeEnvironment.getApplication(), "http://127.0.0.1:9/");
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> dialog().isShowing() && shadowOf(dialog()).getMessage().toString().equals("The lobby server could not be reached."));
		list.finish();
	}

	@Test(timeout = 60000)
	public void invitationLinkIsOfferedUnderInvitationsAndABadOneRefused() throws Exception {
		// A private lobby whose link is opened as a VIEW intent, as tapping an invitation would.
		MutableInternetLobby invited = open("cy", false);
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(LobbyUrl.toUrl(invited)));
		InternetLobbyManagerActivity list = Robolectric.buildActivity(InternetLobbyManagerActivity.class, link).setup().get();
		// A message starting with "Contacting" shows first, so this waits for the one that follows
		// it.
		await(() -> dialog() != null && dialog().isShowing() && !shadowOf(dialog()).getMessage().toString().startsWith("Contacting"));
		assertEquals("You are invited to the lobby cy. Join it?", shadowOf(dialog()).getMessage().toString());
		assertEquals("Invitations", header(row(list, 0)));
		list.finish();

		// A link that doesn't name a lobby is refused with its own message.
		link.setData(Uri.parse("http://lobbies.example/game/lobby/l?l=nothing"));
		Robolectric.buildActivity(InternetLobbyManagerActivity.class, link).setup().get();
		await(() -> dialog() != null && dialog().isShowing() && shadowOf(dialog()).getMessage().toString().equals("That invitation is not a lobby's."));
	}
}
