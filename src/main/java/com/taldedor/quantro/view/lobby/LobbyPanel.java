/*
 * Shows one lobby and routes the user's votes and chat to a LobbyDelegate. setLobby copies the
 * lobby, builds a vote button per game mode tagged with that mode, then calls refresh. refresh
 * writes each button's vote count, rebuilds the chat from the event log and posts the player-list
 * updaters to the shared handler. PlayerListAdapter reads the same currentLobby field, so reset or
 * setLobby changes what every row shows. Detaching unhooks the log and drops queued work, and
 * attaching hooks the log back up.
 */
package com.taldedor.quantro.view.lobby;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.taldedor.quantro.R;
import com.taldedor.quantro.lobby.Lobby;
import com.taldedor.quantro.lobby.LobbyEvent;
import com.taldedor.quantro.lobby.LobbyEventListener;
import com.taldedor.quantro.lobby.LobbyEventLog;
import com.taldedor.quantro.model.modes.ModeRegistry;
import com.taldedor.quantro.sound.GameSounds;
import com.taldedor.quantro.view.colors.ColorScheme;
import com.taldedor.quantro.view.options.OptionAvailability;

import java.util.ArrayList;

/**
 * The lobby room: its state, the players (count, summary and list, in their slots' colours),
 * the votes for each mode and the chat with the lobby's events. It refreshes itself once a second
 * while a lobby is set (LobbyUpdateHandler) and at each of the lobby's events; a vote (onOptionChanged: the mode, and whether the
 * vote is cast) and a chat line (onMessage) go to the delegate.
 */
public class LobbyPanel extends LinearLayout implements LobbyView, LobbyEventListener, View.OnClickListener {

	/**
	 * refresh keeps only the last 30 log events; with 45 events it reads indices 15 to 44. Events
	 * that describe drops still use up the window, so fewer lines may show.
	 */
	private static final int CHAT_LINES = 30;

	Lobby currentLobby;
	/**
	 * Final and reused: setLobby copies into it rather than replacing it.
	 */
	final Lobby previousLobby = new Lobby();
	final Handler handler = new Handler();
	/**
	 * onEvent asks it for an update with delay 0 and refresh with delay 1000; onDetachedFromWindow
	 * removes its messages of what 0.
	 */
	private final LobbyUpdateHandler updateHandler = new LobbyUpdateHandler(this);
	/**
	 * By index: 5 the players' summary, 7 their count, 11 their list.
	 */
	final View[] views = new View[19];
	/**
	 * getView picks a colour by slot modulo the array length; with 4 colours, slot 5 takes colour
	 * 1.
	 */
	int[] playerColors;
	final LobbyPanel listUpdateListener = this;
	PlayerListAdapter playerListAdapter;
	final LobbyPanel animationTarget = this;

	private final LobbyPlayerListUpdater playerListUpdater = new LobbyPlayerListUpdater(this);
	private final LobbyListRefresher listRefresher = new LobbyListRefresher(this);
	private LobbyDelegate delegate;
	private LobbyEventLog log;
	private TextView status, chat, chatInput;
	private LinearLayout votes;
	private boolean host, wifiOnly;
	/**
	 * A reused buffer, cleared before each getEventSlice so it holds only the current refresh's
	 * events.
	 */
	private final ArrayList<LobbyEvent> events = new ArrayList<LobbyEvent>();

	public LobbyPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// These lookups must run before reset, setLobby or flash, which use votes and views[7]
		// without null checks.
		views[5] = findViewById(R.id.lobby_player_summary);
		views[7] = findViewById(R.id.lobby_player_count);
		views[11] = findViewById(R.id.lobby_player_list);
		playerListAdapter = new PlayerListAdapter();
		((ListView) views[11]).setAdapter(playerListAdapter);
		playerColors = getResources().getIntArray(R.array.lobby_player_colors);
		status = (TextView) findViewById(R.id.lobby_status);
		chat = (TextView) findViewById(R.id.lobby_chat);
		chatInput = (TextView) findViewById(R.id.lobby_chat_input);
		votes = (LinearLayout) findViewById(R.id.lobby_votes);
		findViewById(R.id.lobby_chat_send).setOnClickListener(this);
	}

	public void reset() {
		// A null lobby makes refresh return early and the adapter report 0 rows; unhooking the log
		// stops onEvent calls.
		currentLobby = null;
		if (log != null) log.setDelegate(null);
		log = null;
		votes.removeAllViews();
		chat.setText("");
	}

	public void setColorScheme(ColorScheme scheme) {
	}

	public void setSoundControls(boolean sound) {
	}

	public void setSoundPool(GameSounds sounds) {
	}

	public void setAndroidBeamIsEnabled(boolean shouldEnableAndroidBeam) {
	}

	public void setDelegate(LobbyDelegate delegate) {
		this.delegate = delegate;
	}

	public void setIsHost(boolean generateForHost) {
		host = generateForHost;
	}

	public void setIsWifiOnly(boolean only) {
		wifiOnly = only;
	}

	/**
	 * A button a mode, to vote for it.
	 */
	public void setLobby(Lobby lobby) {
		// lobby must not be null, since copyFrom and getGameModes are called on it.
		currentLobby = lobby;
		previousLobby.copyFrom(lobby);
		votes.removeAllViews();
		for (int mode : lobby.getGameModes()) {
			Button b = new Button(getContext());
			// The Integer tag is what refresh, onClick and setOptionAvailability use to find the
			// mode. These buttons have no id, so onClick treats them as votes.
			b.setTag(mode);
			b.setOnClickListener(this);
			votes.addView(b);
		}
		refresh();
	}

	/**
	 * The log's events show at once.
	 */
	public void setLobbyLog(LobbyEventLog log) {
		this.log = log;
		// Replaces the log's delegate with this panel, so each new event reaches onEvent.
		log.setDelegate(this);
	}

	public void onEvent(LobbyEventLog lobby, int id, int type) {
		// A delay of 0 shows the event on the handler's next turn.
		updateHandler.scheduleUpdate(0);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Detaching cleared the delegate, so a panel that is reattached must register again.
		if (log != null) log.setDelegate(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (log != null) log.setDelegate(null);
		updateHandler.removeMessages(0);
		// Passing null drops every runnable and message on this handler, including the posted
		// updaters.
		handler.removeCallbacksAndMessages(null);
	}

	private void showState(int text) {
		status.setText(text);
		// Visibility is restored here, so any show call undoes hideLobby.
		setVisibility(View.VISIBLE);
	}

	public void showWaiting() {
		showState(R.string.lobby_state_waiting);
	}

	public void showConnecting() {
		showState(R.string.lobby_state_connecting);
	}

	public void showReady() {
		showState(host ? R.string.lobby_state_ready_host : R.string.lobby_state_ready);
	}

	public void showError() {
		showState(R.string.lobby_state_error);
	}

	public void showDisconnected() {
		showState(R.string.lobby_state_disconnected);
	}

	public void showStarting() {
		showState(R.string.lobby_state_starting);
	}

	public void showFinished() {
		showState(R.string.lobby_state_finished);
	}

	public void hideLobby() {
		setVisibility(View.INVISIBLE);
	}

	/**
	 * A mode's vote button can be pressed while the mode is available (not null).
	 */
	public void setOptionAvailability(int optn, OptionAvailability availClient) {
		// findViewWithTag compares with equals, so the boxed optn matches the Integer tag set in
		// setLobby.
		View b = votes.findViewWithTag(optn);
		if (b != null) b.setEnabled(availClient != null);
	}

	/**
	 * Shows the lobby as it is now, and again in a second.
	 */
	void refresh() {
		// Returning here also skips the scheduleUpdate at the end, so no further update is
		// requested without a lobby.
		if (currentLobby == null)
			return;
		handler.post(playerListUpdater);
		handler.post(listRefresher);
		for (int i = 0; i < votes.getChildCount(); i++) {
			Button b = (Button) votes.getChildAt(i);
			int mode = (Integer) b.getTag();
			int count = 0;
			// Counts the true entries; votes of [true, false, true] give 2.
			for (boolean v : currentLobby.getVotes(mode))
				if (v) count++;
			b.setText(getResources().getString(currentLobby.getLocalVote(mode) ? R.string.lobby_vote_cast : R.string.lobby_vote,
					ModeRegistry.getModeName(mode), count));
		}
		if (log != null) {
			StringBuilder text = new StringBuilder();
			events.clear();
			// The returned count n, not the list's size, bounds the loop below.
			int n = log.getEventSlice(events, 0);
			for (int i = Math.max(0, n - CHAT_LINES); i < n; i++) {
				LobbyEvent e = events.get(i);
				String line = describe(e);
				// A newline goes only between lines, so the text never starts with one.
				if (line != null) text.append(text.length() > 0 ? "\n" : "").append(line);
			}
			chat.setText(text);
		}
		updateHandler.scheduleUpdate(1000);
	}

	private String describe(LobbyEvent e) {
		// Event types not listed here return null and add no chat line.
		switch (e.type) {
		case 2:
			return getResources().getString(R.string.lobby_event_joined, e.name);
		case 3:
			return getResources().getString(R.string.lobby_event_left, e.name);
		case 4:
			return getResources().getString(R.string.lobby_event_kicked, e.name);
		case 6:
			return e.name + ": " + e.text;
		case 7:
			return getResources().getString(R.string.lobby_event_launch, ModeRegistry.getModeName(e.mode));
		default:
			return null;
		}
	}

	public void onClick(View v) {
		if (delegate == null || currentLobby == null)
			return;
		if (v.getId() == R.id.lobby_chat_send) {
			String text = chatInput.getText().toString().trim();
			// The input is cleared even when the trimmed text is empty and nothing is sent.
			chatInput.setText("");
			if (text.length() > 0) delegate.onMessage(text);
		} else {
			int mode = (Integer) v.getTag();
			// Sends the opposite of the current local vote. The button text changes only once the
			// lobby reports the new vote.
			delegate.onOptionChanged(mode, !currentLobby.getLocalVote(mode));
		}
		// refresh also re-requests the one-second update.
		refresh();
	}

	/*
	 * The player list's updates: the title of the room follows them, and players joining,
	 * leaving and changing status flash the count.
	 */

	void onListUpdate() {
		// Searched from the root view, so the title bar can sit outside this panel; a view of any
		// other type is ignored.
		View titleBar = getRootView().findViewById(R.id.lobby_title_bar);
		if (titleBar instanceof com.taldedor.quantro.view.menu.QuantroButtonStrip)
			((com.taldedor.quantro.view.menu.QuantroButtonStrip) titleBar).updateButtons();
	}

	private void flash() {
		// Fades the player count from 20% to full opacity over 400 ms.
		AlphaAnimation a = new AlphaAnimation(0.2f, 1);
		a.setDuration(400);
		views[7].startAnimation(a);
	}

	void localPlayerJoined() { flash(); }
	void remotePlayerJoined() { flash(); }
	void localPlayerLeft() { flash(); }
	void remotePlayerLeft() { flash(); }
	void localPlayerActivated() { flash(); }
	void remotePlayerActivated() { flash(); }
	void localPlayerDeactivated() { flash(); }
	void remotePlayerDeactivated() { flash(); }

	/**
	 * A row a slot: the player's name and status in the slot's colour, or an open seat.
	 */
	class PlayerListAdapter extends BaseAdapter {

		public int getCount() {
			// One row per seat, open seats included.
			return currentLobby == null ? 0 : currentLobby.getMaxPlayers();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			TextView row = convertView != null ? (TextView) convertView : new TextView(getContext());
			row.setTag(position);
			// The tag set just above always equals position, so setPlayerColor always applies the
			// colour here.
			setPlayerColor(row, position, playerColors[position % playerColors.length]);
			refreshView(row);
			return row;
		}

		void setLobby(View row, Lobby lobby) {
			// Assigns the panel's currentLobby, which all rows and refresh share; the row argument
			// is not read.
			currentLobby = lobby;
		}

		void refreshView(View row) {
			int slot = (Integer) row.getTag();
			// Skips rows for seats beyond the lobby's current size, and all rows once there is no
			// lobby.
			if (currentLobby == null || slot >= currentLobby.getMaxPlayers())
				return;
			int s = currentLobby.getPlayerStatus(slot);
			String name = currentLobby.getPlayerName(slot);
			((TextView) row).setText(s <= 0 || name == null ? getResources().getString(R.string.lobby_player_open)
					: getResources().getStringArray(R.array.lobby_player_statuses)[Math.min(s, 3)].replace("%s", name));
		}

		void setPlayerColor(View row, int slot, int color) {
			// Colours the row only when its tag still names this slot.
			if ((Integer) row.getTag() == slot)
				((TextView) row).setTextColor(color);
		}
	}
}
