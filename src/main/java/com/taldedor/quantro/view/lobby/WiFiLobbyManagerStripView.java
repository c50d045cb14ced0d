package com.taldedor.quantro.view.lobby;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.taldedor.quantro.R;
import com.taldedor.quantro.lobby.LobbyFinder;
import com.taldedor.quantro.lobby.WiFiLobbyFinder;
import com.taldedor.quantro.sound.GameSounds;
import com.taldedor.quantro.view.generic.PinnedHeaderListView;
import com.taldedor.quantro.view.menu.LobbyActionListener;

import java.util.ArrayList;

/**
 * The WiFi lobby list: open lobbies, then full ones, each section under a pinned header, one
 * LobbyButtonStrip a lobby. A strip's main button joins its lobby, its second button (or a long
 * press) asks for the lobby's options; the delegate hears of both.
 */
public class WiFiLobbyManagerStripView extends LinearLayout implements WiFiLobbyView, LobbyActionListener {

	/**
	 * The layout of a row: a section header and the lobby's strip.
	 */
	int rowLayoutResourceId = R.layout.lobby_list_item;
	boolean refreshScheduled = false;

	private WiFiLobbyDelegate delegate;
	private WiFiLobbyAdapter adapter;
	private PinnedHeaderListView list;
	private View empty;

	public WiFiLobbyManagerStripView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		empty = findViewById(R.id.wifi_lobby_empty);
		list = (PinnedHeaderListView) findViewById(R.id.wifi_lobby_list);
		adapter = new WiFiLobbyAdapter(this, getContext(), 0);
		list.setAdapter(adapter);
		list.setOnScrollListener(adapter);
		View header = LayoutInflater.from(getContext()).inflate(rowLayoutResourceId, list, false);
		header.setTag(new WiFiLobbyViewHolder(header));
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

	public void setDelegate(WiFiLobbyDelegate delegate) {
		this.delegate = delegate;
	}

	public void setSoundControls(boolean sound) {
	}

	public void setSoundPool(GameSounds sounds) {
	}

	private int find(LobbyFinder.LobbyDescription lobby) {
		for (int i = 0; i < adapter.getCount(); i++)
			if (((LobbyFinder.LobbyDescription) adapter.getItem(i)).matches(lobby))
				return i;
		return -1;
	}

	/**
	 * Open lobbies go at the end of their section, full ones at the end of the list.
	 */
	public void addLobby(WiFiLobbyFinder.LobbyDescription lobby) {
		if (find(lobby) >= 0) {
			updateLobby(lobby);
			return;
		}
		if (lobby.getNumPeople() < lobby.getMaxPeople())
			adapter.insertDescription(lobby, adapter.getPositionForSection(1));
		else
			adapter.addDescription(lobby);
		post(new WiFiLobbyRefresher(this));
	}

	public void removeLobby(WiFiLobbyFinder.LobbyDescription lobby) {
		int i = find(lobby);
		if (i >= 0)
			adapter.removeDescription((WiFiLobbyFinder.LobbyDescription) adapter.getItem(i));
		post(new WiFiLobbyRefresher(this));
	}

	/**
	 * The lobby's new description takes the old one's place, or moves to the other section.
	 */
	public void updateLobby(WiFiLobbyFinder.LobbyDescription lobby) {
		int i = find(lobby);
		if (i < 0)
			return;
		WiFiLobbyFinder.LobbyDescription old = (WiFiLobbyFinder.LobbyDescription) adapter.getItem(i);
		if ((old.getNumPeople() < old.getMaxPeople()) == (lobby.getNumPeople() < lobby.getMaxPeople())) {
			adapter.removeDescription(old);
			adapter.insertDescription(lobby, i);
		} else {
			adapter.removeDescription(old);
			addLobby(lobby);
		}
		if (!refreshScheduled) {
			refreshScheduled = true;
			postDelayed(new StripRefreshTask(this), 500);
		}
	}

	public void setLobbies(ArrayList lobbies) {
		clear();
		for (Object lobby : lobbies)
			addLobby((WiFiLobbyFinder.LobbyDescription) lobby);
	}

	public void clear() {
		adapter.clear();
		refreshLobbies();
	}

	/**
	 * Each strip shows its lobby's current players and age.
	 */
	public void refresh() {
		for (int i = 0; i < adapter.getCount(); i++)
			adapter.refreshStrip((WiFiLobbyFinder.LobbyDescription) adapter.getItem(i));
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
			delegate.onLobbyJoin((WiFiLobbyFinder.LobbyDescription) lobby, this);
		else
			delegate.onLobbyOptions((WiFiLobbyFinder.LobbyDescription) lobby, this);
	}

	public boolean onLobbyButtonLongClick(int slot, Object lobby) {
		if (delegate == null || lobby == null)
			return false;
		delegate.onLobbyOptions((WiFiLobbyFinder.LobbyDescription) lobby, this);
		return true;
	}
}
