package com.taldedor.quantro.view.lobby;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldedor.quantro.R;
import com.taldedor.quantro.lobby.InternetLobby;
import com.taldedor.quantro.sound.GameSounds;
import com.taldedor.quantro.view.generic.PinnedHeaderListView;
import com.taldedor.quantro.view.menu.LobbyActionListener;

import java.util.ArrayList;

/**
 * The internet lobby list: invitations, public lobbies with room, then full lobbies, each section
 * under a pinned header, one LobbyButtonStrip a lobby. A strip's main button joins its lobby, its
 * second button asks for its options and a long press leaves it; the delegate hears of each.
 */
public class InternetLobbyManagerStripView extends LinearLayout implements InternetLobbyView, LobbyActionListener {

	/**
	 * The layout of a row: a section header and the lobby's strip.
	 */
	int lobbyItemLayout = R.layout.lobby_list_item;
	boolean refreshScheduled = false;

	private InternetLobbyDelegate delegate;
	private InternetLobbyAdapter adapter;
	private PinnedHeaderListView list;
	private TextView empty;

	public InternetLobbyManagerStripView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		empty = (TextView) findViewById(R.id.internet_lobby_empty);
		list = (PinnedHeaderListView) findViewById(R.id.internet_lobby_list);
		adapter = new InternetLobbyAdapter(this, getContext(), 0);
		list.setAdapter(adapter);
		list.setOnScrollListener(adapter);
		View header = LayoutInflater.from(getContext()).inflate(lobbyItemLayout, list, false);
		header.setTag(new InternetLobbyViewHolder(header));
		list.setPinnedHeaderView(header);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (delegate != null) delegate.onViewAttached(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (delegate != null) delegate.onViewDetached(this);
	}

	public void setDelegate(InternetLobbyDelegate delegate) {
		this.delegate = delegate;
	}

	public void setSoundControls(boolean sound) {
	}

	public void setSoundPool(GameSounds sounds) {
	}

	private int find(InternetLobby lobby) {
		for (int i = 0; i < adapter.getCount(); i++)
			if (adapter.getItem(i).getId().equals(lobby.getId()))
				return i;
		return -1;
	}

	/**
	 * Invitations go at the end of their section, public lobbies with room at the end of theirs,
	 * full ones at the end of the list.
	 */
	public void addLobby(InternetLobby lobby) {
		int i = find(lobby);
		if (i >= 0)
			adapter.removeLobby(adapter.getItem(i));
		if (lobby.getInvitationStatus() != 0)
			adapter.insertLobby(lobby, adapter.getPositionForSection(1));
		else if (lobby.getPlayerCount() != lobby.getMaxPlayers())
			adapter.insertLobby(lobby, adapter.getPositionForSection(2));
		else
			adapter.addLobby(lobby);
		post(new InternetLobbyRefresher(this));
	}

	public void removeLobby(InternetLobby lobby) {
		int i = find(lobby);
		if (i >= 0)
			adapter.removeLobby(adapter.getItem(i));
		post(new InternetLobbyRefresher(this));
	}

	public void updateLobby(InternetLobby lobby) {
		addLobby(lobby);
		if (!refreshScheduled) {
			refreshScheduled = true;
			postDelayed(new InternetLobbyRefreshTask(this), 500);
		}
	}

	public void setLobbies(ArrayList lobbies) {
		adapter.clear();
		if (lobbies != null)
			for (Object lobby : lobbies)
				addLobby((InternetLobby) lobby);
		refreshLobbies();
	}

	/**
	 * 0: the server answered; otherwise the list says it could not be reached.
	 */
	public void setServerResponse(int responseCode) {
		empty.setText(responseCode == 0 ? R.string.internet_lobby_empty : R.string.internet_lobby_no_server);
		refreshLobbies();
	}

	public void clear() {
		adapter.clear();
		refreshLobbies();
	}

	/**
	 * Each strip shows its lobby's current players.
	 */
	void refreshLobbyList() {
		refreshScheduled = false;
		for (int i = 0; i < adapter.getCount(); i++)
			adapter.refreshLobby(adapter.getItem(i));
	}

	/**
	 * The list shows the lobbies it holds now, or the empty notice.
	 */
	void refreshLobbies() {
		adapter.notifyDataSetChanged();
		empty.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
	}

	public void onLobbyButtonClick(int slot, Object lobby) {
		if (delegate == null || lobby == null)
			return;
		if (slot == 1 || slot == 2)
			delegate.onLobbyJoin((InternetLobby) lobby, this);
		else
			delegate.onLobbyOptions((InternetLobby) lobby, this);
	}

	public boolean onLobbyButtonLongClick(int slot, Object lobby) {
		if (delegate == null || lobby == null)
			return false;
		delegate.onLobbyLeave((InternetLobby) lobby, this);
		return true;
	}
}
