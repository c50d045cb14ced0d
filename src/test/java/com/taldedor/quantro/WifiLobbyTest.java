/*
 * End-to-end tests of the wifi lobby screens over the loopback interface. Before each test,
 * scanning is pointed at loopback and the static lobby and scan ports are set to ports that were
 * free a moment earlier. Tests then host rooms through LobbyService and drive the lobby list, the
 * room screens, lobby creation, typed-address probing and the menu's lobby counts. Networking runs
 * off the main thread, so every wait goes through await. await alternates advancing the main
 * looper with real sleeps until a condition holds. The host field keeps a test's hosting service
 * so it can be stopped afterwards.
 */
package com.taldedor.quantro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.taldedor.quantro.communications.nonce.Nonce;
import com.taldedor.quantro.lobby.LobbyTestAccess;
import com.taldedor.quantro.main.LobbyService;

import java.time.Duration;
import java.util.function.BooleanSupplier;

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
public class WifiLobbyTest {

	/**
	 * The current test's hosting service, stopped in closeLobby; it stays null in tests that host
	 * nothing.
	 */
	private LobbyService host;

	static void await(BooleanSupplier condition) throws InterruptedException {
		// Up to 1000 rounds, each advancing the main looper by 10 ms and sleeping 5 ms of real
		// time so network threads progress. That is at least 5 s of real waiting before the final
		// assert fails instead of hanging.
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(5);
		}
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * A lobby service, as the host creates it for the next screen that binds it.
	 */
	static LobbyService bindNext() {
		LobbyService service = Robolectric.buildService(LobbyService.class).create().get();
		// Robolectric returns this binder to later bindService calls. Each call replaces the
		// previous one, so bindNext must come just before the screen meant to bind it.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(null, service.onBind(null));
		return service;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Before
	public void scanHere() throws Exception {
		LobbyTestAccess.scanLoopback();
		// Binding port 0 lets the system pick free ports; try-with-resources closes both sockets
		// before the services need them.
		try (java.net.ServerSocket tcp = new java.net.ServerSocket(0); java.net.DatagramSocket udp = new java.net.DatagramSocket(0)) {
			LobbyService.LOBBY_PORT = tcp.getLocalPort();
			LobbyService.SCAN_PORT = udp.getLocalPort();
		}
	}

	@After
	public void closeLobby() {
		// Only the host is stopped here; a test that makes another service stops it itself.
		if (host != null) host.stop();
	}

	private Nonce hostRoom() throws Exception {
		// Created without binding, for screens that find the room by scanning or by address.
		host = Robolectric.buildService(LobbyService.class).create().get();
		return host.host("room", 2);
	}

	@Test(timeout = 60000)
	public void listShowsAHostedLobbyAmongTheOpenOnesAndAsksToJoinIt() throws Exception {
		WifiLobbyManagerActivity list = Robolectric.buildActivity(WifiLobbyManagerActivity.class).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.wifi_lobby_list);
		hostRoom();
		// The list screen exists before the room is hosted, so the room must arrive through
		// scanning to fill the single row.
		await(() -> rows.getAdapter().getCount() == 1);
		android.view.View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("Open Lobbies", "" + ((TextView) row.findViewById(R.id.quantro_list_item_header_text)).getText());
		assertEquals("room", ((TextView) row.findViewById(R.id.lobby_list_item_button_strip).findViewById(R.id.button_content_title)).getText().toString());
		((com.taldedor.quantro.view.menu.LobbyButtonStrip) row.findViewById(R.id.lobby_list_item_button_strip)).getButton(0).performClick();
		AlertDialog join = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Join the lobby room?", shadowOf(join).getMessage().toString());
		join.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent room = shadowOf(list).getNextStartedActivity();
		assertEquals(LobbyActivity.class.getName(), room.getComponent().getClassName());
		assertEquals(LobbyService.LOBBY_PORT, room.getIntExtra(LobbyActivity.INTENT_EXTRA_PORT, 0));
		list.finish();
	}

	private static LobbyActivity room(Intent intent, String player) {
		// Each room screen's player name is written just before the screen is built. The
		// two-player test waits for ann to appear before writing bob.
		android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(LobbyActivity.PREFERENCE_PLAYER_NAME, player).commit();
		// setClass points the caller's extras-only intent at LobbyActivity.
		return Robolectric.buildActivity(LobbyActivity.class, intent.setClass(RuntimeEnvironment.getApplication(), LobbyActivity.class))
				.setup().get();
	}

	@Test(timeout = 60000)
	public void joinedRoomsShowBothPlayersTheirChatAndPlayTheVotedGame() throws Exception {
		// Bound before ann's room is built, so ann's screen talks to the hosting service.
		host = bindNext();
		LobbyActivity ann = room(new Intent().putExtra(LobbyActivity.INTENT_EXTRA_HOST, true)
				.putExtra(LobbyActivity.INTENT_EXTRA_LOBBY_NAME, "room"), "ann");
		await(() -> host.getLobby() != null && text(ann, R.id.lobby_player_summary).equals("\u25A0 ann\n\u25AA1/2"));
		// A second service, bound for bob's screen only; bob joins by loopback address, port and
		// the nonce from calling host again on the running service.
		LobbyService bobService = bindNext();
		LobbyActivity bob = room(new Intent().putExtra(LobbyActivity.INTENT_EXTRA_ADDRESS, "127.0.0.1")
				.putExtra(LobbyActivity.INTENT_EXTRA_PORT, LobbyService.LOBBY_PORT)
				.putExtra(LobbyActivity.INTENT_EXTRA_NONCE, host.host("room", 2).toString()), "bob");
		// Both rooms must show 2 of 2 players, and bob's summary must list both names after their
		// marker characters.
		await(() -> text(ann, R.id.lobby_player_count).equals("2/2") && text(bob, R.id.lobby_player_count).equals("2/2")
				&& text(bob, R.id.lobby_player_summary).equals("\u25A0 ann\n\u25A0 bob"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		((TextView) bob.findViewById(R.id.lobby_chat_input)).setText("hello");
		bob.findViewById(R.id.lobby_chat_send).performClick();
		await(() -> text(ann, R.id.lobby_chat).endsWith("bob: hello"));

		// a vote for a mode that needs premium is not cast: the premium dialog opens the store on the premium content
		android.view.ViewGroup votes = (android.view.ViewGroup) bob.findViewById(R.id.lobby_votes);
		// Clicks every vote button whose text mentions Bitter Pill. The premium dialog's positive
		// button then starts the store with item 1, and no local vote is recorded for that mode.
		for (int i = 0; i < votes.getChildCount(); i++)
			if (((TextView) votes.getChildAt(i)).getText().toString().contains("Bitter Pill"))
				votes.getChildAt(i).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, shadowOf(bob).getNextStartedActivity().getIntExtra(PremiumStoreActivity.INTENT_EXTRA_ITEM, -1));
		assertFalse(bobService.getLobby().getLocalVote(com.taldedor.quantro.model.modes.ModeRegistry.MODE_MULTI_BITTER_PILL));

		// a vote for the first mode reaches the other room's count.
		android.widget.Button vote = (android.widget.Button) ((android.view.ViewGroup) bob.findViewById(R.id.lobby_votes)).getChildAt(0);
		// Bob's vote for the first mode must show up as "(1)" on ann's matching button, and bob's
		// own label gains a leading check mark.
		vote.performClick();
		TextView annVote = (TextView) ((android.view.ViewGroup) ann.findViewById(R.id.lobby_votes)).getChildAt(0);
		await(() -> annVote.getText().toString().endsWith("(1)"));
		assertTrue(vote.getText().toString().startsWith("\u2713"));

		// ann votes too: the game launches on both, on the host's game server
		annVote.performClick();
		// peek leaves both started intents in place so the next lines can consume them to build
		// each GameActivity.
		await(() -> shadowOf(ann).peekNextStartedActivity() != null && shadowOf(bob).peekNextStartedActivity() != null);
		GameActivity annGame = Robolectric.buildActivity(GameActivity.class, shadowOf(ann).getNextStartedActivity()).setup().get();
		GameActivity bobGame = Robolectric.buildActivity(GameActivity.class, shadowOf(bob).getNextStartedActivity()).setup().get();
		// Ann's names are read from defaultControls and bob's from alternateControls; both must
		// read "ann / bob" once visible.
		TextView annNames = (TextView) annGame.defaultControls.getChildAt(0), bobNames = (TextView) bobGame.alternateControls.getChildAt(0);
		await(() -> annNames.isShown() && bobNames.getVisibility() == android.view.View.VISIBLE);
		assertEquals("ann / bob", annNames.getText().toString());
		assertEquals("ann / bob", bobNames.getText().toString());

		// ann's pieces reach bob's view of her game, until her game is over: both end on the result screen
		annGame.gameManager.cycle.getGame().actions.hardDrop();
		// deepToString of bob's copy of ann's field matches once any cell holds a digit 1 to 9,
		// which shows the dropped piece arrived.
		await(() -> java.util.Arrays.deepToString(bobGame.gameManager.other.getGame().board.field()).matches(".*[1-9].*"));
		await(() -> {
			// Keeps hard-dropping on every poll until both game screens have started their next
			// activity, ending ann's game.
			annGame.gameManager.cycle.getGame().actions.hardDrop();
			return shadowOf(annGame).peekNextStartedActivity() != null && shadowOf(bobGame).peekNextStartedActivity() != null;
		});
		assertTrue(annGame.gameManager.cycle.isGameOver());
		assertEquals(ExamineGameResultActivity.class.getName(), shadowOf(bobGame).getNextStartedActivity().getComponent().getClassName());
		// Bob's service is not the host field, so closeLobby would leave it running.
		bobService.stop();
	}

	@Test(timeout = 60000)
	public void newLobbyIsNamedAndOpensItsRoomAsHostOnceItsPortsAreFree() throws Exception {
		// Create stays disabled while the name is empty.
		NewLobbyActivity create = Robolectric.buildActivity(NewLobbyActivity.class).setup().get();
		TextView name = (TextView) create.findViewById(R.id.new_lobby_name);
		assertFalse(create.findViewById(R.id.new_lobby_create).isEnabled());
		name.setText("Ann's room");
		// The appended "<b>" is dropped. "Ann's room" has 10 characters and 14 are left, so the
		// limit is 24.
		name.append("<b>");
		assertEquals("Ann's room", name.getText().toString());
		assertEquals("14 characters left", text(create, R.id.new_lobby_remaining));

		// Occupying LOBBY_PORT makes the first create show a failure dialog. The port is freed
		// before that dialog's positive button is pressed, and the room intent is then started as
		// host.
		java.net.ServerSocket busy = new java.net.ServerSocket(LobbyService.LOBBY_PORT);
		create.findViewById(R.id.new_lobby_create).performClick();
		AlertDialog failed = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(failed.isShowing());
		busy.close();
		failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent room = shadowOf(create).getNextStartedActivity();
		assertTrue(room.getBooleanExtra(LobbyActivity.INTENT_EXTRA_HOST, false));
		assertEquals("Ann's room", room.getStringExtra(LobbyActivity.INTENT_EXTRA_LOBBY_NAME));
		assertTrue(create.isFinishing());
	}

	/**
	 * Builds the address screen from the list's request, types the address and confirms. It
	 * returns the result intent only on RESULT_OK and null otherwise.
	 */
	private static Intent typeAddress(Intent request, String address) {
		TargetWifiAddressActivity target = Robolectric.buildActivity(TargetWifiAddressActivity.class, request).setup().get();
		target.addressField.setText(address);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(target.isFinishing());
		return shadowOf(target).getResultCode() == Activity.RESULT_OK ? shadowOf(target).getResultIntent() : null;
	}

	@Test(timeout = 60000)
	public void typedAddressIsProbedForALobby() throws Exception {
		WifiLobbyManagerActivity list = Robolectric.buildActivity(WifiLobbyManagerActivity.class).setup().get();
		list.findViewById(R.id.wifi_lobby_address).performClick();
		Intent request = shadowOf(list).getNextStartedActivity();
		// An address with an out-of-range octet yields no result.
		assertEquals(null, typeAddress(request, "300.1.2.3"));

		// nobody there: the search notice gives way to "no lobby answered".
		shadowOf(list).receiveResult(request, Activity.RESULT_OK, typeAddress(request, "127.0.0.1"));
		assertEquals("Looking for a lobby at 127.0.0.1…", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		await(() -> "No lobby answered at 127.0.0.1.".equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString()));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		hostRoom();
		// After hostRoom, the same address leads to the join dialog for "room".
		shadowOf(list).receiveResult(request, Activity.RESULT_OK, typeAddress(request, "127.0.0.1"));
		await(() -> "Join the lobby room?".equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString()));
		list.finish();
	}

	@Test(timeout = 60000)
	public void menuCountsTheLobbiesOnItsLobbyItems() throws Exception {
		MainMenuActivity menu = MainMenuActivityTest.startMenu();
		// State 0 with no lobbies. A one-player room joined by its host raises it to 1. After the
		// host leaves, both the wifi lobby and multiplayer items read 2.
		assertEquals(0, menu.menuItemStates[menu.wifiLobbyMenuItem]);
		// a lobby for one, which its host joins: all lobbies are full.
		host = bindNext();
		room(new Intent().putExtra(LobbyActivity.INTENT_EXTRA_HOST, true).putExtra(LobbyActivity.INTENT_EXTRA_LOBBY_NAME, "solo")
				.putExtra(LobbyActivity.INTENT_EXTRA_MAX_PLAYERS, 1), "ann");
		await(() -> menu.menuItemStates[menu.wifiLobbyMenuItem] == 1);
		host.leave();
		await(() -> menu.menuItemStates[menu.wifiLobbyMenuItem] == 2);
		assertEquals(2, menu.menuItemStates[menu.multiplayerMenuItem]);
		menu.finish();
	}
}
