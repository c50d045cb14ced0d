package com.taldedor.quantro.view.lobby;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;

import com.taldedor.quantro.lobby.InternetLobby;
import com.taldedor.quantro.utils.ViewUtils;
import com.taldedor.quantro.view.menu.LobbyButtonStrip;
import com.taldedor.quantro.view.generic.PinnedHeaderAdapter;
import com.taldedor.quantro.view.generic.PinnedHeaderListView;

import java.util.Hashtable;

/**
 * An ArrayAdapter of InternetLobbies, displayed as LobbyButtonStrips grouped into sections
 * with (pinned) section headers.
 * 
 * Note: MUST be handled through the methods (add, insert, remove, clear), which keep the
 * section indexer up to date.
 */

class InternetLobbyAdapter extends ArrayAdapter<InternetLobby> implements OnScrollListener, SectionIndexer, PinnedHeaderAdapter {
	
	// Owner ListView
	final InternetLobbyManagerStripView stripView;
	
	// Array of Lobbies.
	private InternetLobby[] lobbies;
	/**
	 * Maps a lobby id to the LobbyButtonStrip last bound to it in getView, so refreshLobby can
	 * reach the strip on screen.
	 */
	private Hashtable stripsByLobby; 
	
	// Sections
	private InternetLobbySectionIndexer sections;
	
	// If true, then we attempt to display a section header at the TOP of the screen.
	boolean topReached;
	
	public InternetLobbyAdapter(InternetLobbyManagerStripView stripView, Context context, int resource) {
		super(context, resource);
		this.stripView = stripView;
		lobbies = new InternetLobby[0];
		// The indexer starts on the empty array and is kept in step by every add, insert, remove
		// and clear.
		sections = new InternetLobbySectionIndexer(stripView, lobbies);
		stripsByLobby = new Hashtable();
		// Starts true so the first item shows its own inline header until a scroll reports
		// otherwise.
		topReached = true;
	}
	
	
	/* ===============================
	 * 
	 * Interface Methods
	 * 
	 * ===============================
	 */
	
	
	public synchronized void addLobby(InternetLobby lobby)
	{
		InternetLobby[] newLobbies = new InternetLobby[lobbies.length+1];
		for (int i = 0; i < lobbies.length; i++)
			newLobbies[i] = lobbies[i];
		newLobbies[lobbies.length] = lobby;
		lobbies = newLobbies;
		// The indexer is updated before super.add, which notifies the list, so the list reads
		// sections that already include the new lobby.
		sections.updateLobbies(lobbies);
		super.add(lobby);
	}
	
	/**
	 * index must lie between 0 and the current count; outside that range the copy throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public synchronized void insertLobby(InternetLobby lobby, int index)
	{
		InternetLobby[] newLobbies = new InternetLobby[lobbies.length+1];
		for (int i = 0; i < index; i++)
			newLobbies[i] = lobbies[i];
		// Entries from index onward shift up one place, leaving slot index free for the new lobby.
		for (int i = index; i < lobbies.length; i++)
			newLobbies[i+1] = lobbies[i];
		newLobbies[index] = lobby;
		lobbies = newLobbies;
		sections.updateLobbies(lobbies);
		super.insert(lobby, index);
	}
	
	public synchronized void removeLobby(InternetLobby lobby)
	{
		// Matching is by reference, not equals; a lobby that is not present leaves everything
		// unchanged.
		int index = -1;
		for (int i = 0; i < lobbies.length; i++)
			if (lobbies[i] == lobby) index = i;
		if (index != -1)
		{
			InternetLobby[] newLobbies = new InternetLobby[lobbies.length-1];
			for (int i = 0; i < index; i++)
				newLobbies[i] = lobbies[i];
			for (int i = index; i < lobbies.length-1; i++)
				newLobbies[i] = lobbies[i+1];
			
			lobbies = newLobbies;
			sections.updateLobbies(lobbies);
			stripsByLobby.remove(lobby.getId());
			super.remove(lobby);
		}
	}
	
	// Refreshes the button strip currently displaying the provided lobby, if any.
	public synchronized void refreshLobby(InternetLobby lobby)
	{
		LobbyButtonStrip strip = (LobbyButtonStrip) stripsByLobby.get(lobby.getId());
		// A recycled strip can still sit under an old id, so the strip's current lobby is checked
		// before refreshing.
		if (strip != null && lobby.getId().equals(strip.getLobby().getId()))
			strip.refresh();
	}
	
	@Override
	public synchronized void clear() {
		// The array, indexer and strip map are reset together so no strip from before the clear
		// gets refreshed.
		lobbies = new InternetLobby[0];
		sections.updateLobbies(lobbies);
		stripsByLobby.clear();
		
		super.clear();
	}
	
	/* ===============================
	 * 
	 * ArrayAdapter overrides
	 * 
	 * ===============================
	 */
	
	@Override
	public synchronized void add(InternetLobby remoteDevice) { addLobby(remoteDevice); }
	
	/**
	 * These overrides route ArrayAdapter's own mutators through the lobby methods, which keeps the
	 * indexer in step.
	 */
	@Override
	public synchronized void insert(InternetLobby remoteDevice, int index) { insertLobby(remoteDevice, index); }
	
	@Override
	public synchronized void remove(InternetLobby remoteDevice) { removeLobby(remoteDevice); }
	
	
	/* ============================================
	 * 
	 *        getView AND PinnedHeaderAdapter METHODS
	 * 
	 * We let the InternetLobbySectionIndexer handle a lot of the heavy-lifting required for
	 * this set of methods.  We layer it on top of the ListView and ArrayAdapter.
	 * 
	 * ============================================
	 */
	
	Rect padding = new Rect();
	
	
	/*
	 * Returns 0 if no header should be pinned (including at the top of the list, where
	 * the item's own section header is shown), 2 if this is the last position of its section,
	 * and 1 otherwise.
	 */
	@Override
	public synchronized int getPinnedHeaderState(int position) {
		
		// While topReached holds, position 0 shows its own inline header, so nothing is pinned.
		if (sections == null || getCount()==0 || position < 0 || (position == 0 && topReached))
			return 0;
		else 
		{
			// What is the next position our lobby list thinks is a header?
			// If this position immediately precedes it, return 2; otherwise, return 1.
			int sNext = getSectionForPosition(position)+1;
			// In the last section sNext is 3, and the indexer returns -1 for it.
			int pNext = getPositionForSection(sNext);
			// Type 2 marks the item just before the next section starts; with sections starting at
			// 0 and 3, position 2 returns 2.
			if (pNext != -1 && position == pNext-1)
				return 2;
			else
				return 1;
		}
		
	}

	@Override
	public synchronized void setHeaderAlpha(View header, int position, int alpha) {
		int section = getSectionForPosition(position);
		// position must map to a section here, because the title array is indexed directly.
		String title = (String) getSections()[section];
		InternetLobbyViewHolder h = (InternetLobbyViewHolder) header.getTag();
		h.headerText.setText(title);
		
		// alpha is on a 0 to 255 scale; 255 becomes 1.0 and 128 about 0.5.
		ViewUtils.setAlpha(header, ((float) alpha)/255);
	}

	@Override
	public synchronized int getNextHeaderPosition(int position) {
		// Positions outside the list return -1; otherwise this returns the next section's start,
		// or -1 after the last section.
		int section = getSectionForPosition(position);
		if (section == -1)
			return -1;
		else
			return getPositionForSection(section + 1);
	}


	@Override
	public boolean getPinnedHeaderRect(View v, int position, Rect r) {
		InternetLobbyViewHolder h = (InternetLobbyViewHolder) v.getTag();
		// Background padding is excluded so the rect covers only the visible header band; a top
		// padding of 4 moves the top down by 4.
		h.headerText.getBackground().getPadding(padding);
		r.set(0, h.headerText.getTop() + padding.top, v.getWidth(), h.headerText.getBottom() - padding.bottom );
		
		return true;
	}

	@Override
	public int getHeaderTypeCount() {
		// Two pinned types, matching the 1 and 2 returned by getHeaderType; 0 means none is
		// pinned.
		return 2;
	}
	
	
	private synchronized void updateSectionHeader(View view, int lobbyIndex) {
		
		InternetLobbyViewHolder viewHolder = (InternetLobbyViewHolder) view.getTag();
		
		int section = getSectionForPosition(lobbyIndex);
		// Only the first item of its section shows the inline header, and every other row hides
		// it, since a recycled row may still have it visible.
		if (getPositionForSection(section) == lobbyIndex)
		{
			String title = (String) sections.getSections()[section];
			viewHolder.headerText.setText(title);
			viewHolder.header.setVisibility(View.VISIBLE);
			// No top spacer above the very first row of the list.
			viewHolder.headerTopSpacer.setVisibility(lobbyIndex == 0 ? View.GONE : View.VISIBLE);
		}
		else 
		{
			viewHolder.header.setVisibility(View.GONE);
		}
	}
	
	
	// We need to override getView() to make sure that the header views
	// attached to each ButtonStrip appear or disappear appropriately.
	@Override
	synchronized public View getView(int position, View convertView, ViewGroup parent)
	{
		InternetLobby lobby = (InternetLobby) getItem(position);
		
		// 'Recycled' views.  We're required to set all properties of this object that we use,
		// and we need to ensure that visibility takes into account that we're recycled.
		if (convertView != null)
		{
			InternetLobbyViewHolder viewHolder = (InternetLobbyViewHolder) convertView.getTag();
			// The strip is rebound only when it shows a different lobby object.
			if (viewHolder.buttonStrip.getLobby() != lobby)
				viewHolder.buttonStrip.setLobby(lobby);
		}
		// Otherwise, this is a fresh view; we need to set up the InternetLobbyViewHolder,
		// the tags, etc.
		else
		{
			
			// The adapter's context must be an Activity; the cast fails otherwise.
			LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
			convertView = inflater.inflate(stripView.lobbyItemLayout, parent, false);
			
			InternetLobbyViewHolder viewHolder = new InternetLobbyViewHolder(convertView);
			viewHolder.buttonStrip.setLobby(lobby);
			viewHolder.buttonStrip.setDelegate(stripView);
			
			convertView.setTag(viewHolder);
			// The header carries the same holder so pinned-header callbacks can find it from the
			// header view alone.
			viewHolder.header.setTag(viewHolder);
		}
		
		// Re-keyed on every bind, so the entry for a lobby's id points at the strip that last
		// displayed it.
		stripsByLobby.put(lobby.getId(), ((InternetLobbyViewHolder) convertView.getTag()).buttonStrip);
		
		// In either case, we just set the height to be match the XML.
		((InternetLobbyViewHolder) convertView.getTag()).buttonStrip.getLayoutParams().height = ((InternetLobbyViewHolder) convertView.getTag()).buttonStrip.getIdealHeight();
		
		// Finally, we need to determine whether this lobby lies on a section boundary.
		// In that case, we display the 'section header'.  Otherwise, it is hidden.
		updateSectionHeader(convertView, position);
		

		return convertView;
	}
	

	@Override
	public boolean getHeaderRect(View header, int position, Rect r) {
		InternetLobbyViewHolder h = (InternetLobbyViewHolder) header.getTag();
		// Unlike getPinnedHeaderRect, this does not subtract background padding.
		r.set(0, h.headerText.getTop(), header.getWidth(), h.headerText.getBottom());
		return true;
	}
	
	
	@Override
	public boolean getHeaderRectOrEmpty(View header, int position, Rect r) {
		InternetLobbyViewHolder h = (InternetLobbyViewHolder) header.getTag();
		if ( h.header.getVisibility() == View.GONE )
		{
			// A hidden header reports an empty rect at the origin yet still returns true.
			r.set(0,0,0,0);
			return true;
		}
		else
			return getHeaderRect(h.header, position, r);
	}

	/* ====================
	 * 
	 * AbsListView.OnScrollListener
	 * 
	 * ====================
	 */
	
	
	@Override
	public synchronized void onScrollStateChanged(AbsListView view, int scrollState) {}

	
	@Override
	public synchronized void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
		// getChildAt(0) returns null when the list has no children.
		View firstChild = view.getChildAt(0);
		InternetLobbyViewHolder viewHolder = null;
		// topReached reads firstChild only after firstVisibleItem == 0 and visibleItemCount > 0
		// hold.
		if (firstChild != null)
			viewHolder = (InternetLobbyViewHolder) firstChild.getTag();
		
		// We try to display a section header (not pinned)
		// at the top of the screen IF our children have reached the top of the screen.
		topReached = (firstVisibleItem == 0 && visibleItemCount > 0 
				    && firstChild.getTop() == 0);
		
		boolean sectionStart = sections.isSectionStart(firstVisibleItem);
		
		// Only a PinnedHeaderListView gets a pinned header; other lists only update topReached.
		if ( view instanceof PinnedHeaderListView)
		{
			// While the first visible item starts a section (other than the first) and its
			// own header is still on screen, the pinned header shows the previous section.
			boolean headerOnScreen = viewHolder != null && sectionStart && firstVisibleItem != 0
					&& firstChild.getTop() + viewHolder.headerText.getTop() > 0;
			
			((PinnedHeaderListView) view).configureHeaderView(headerOnScreen ? firstVisibleItem-1 : firstVisibleItem, !headerOnScreen);
		}
		
	}

	
	/* ====================================
	 * 
	 * SectionIndexer methods are tied directly to our InternetLobbySectionIndexer.
	 * 
	 *    But we need to ensure these calls are thread-safe.
	 * 
	 * ====================================
	 */
	
	@Override
	public synchronized int getPositionForSection(int sectionIndex) {
		// The null checks fall back to -1 or a placeholder title, though the constructor always
		// sets sections.
		return (sections == null) ? -1 : sections.getPositionForSection(sectionIndex);
	}
	

	@Override
	public synchronized int getSectionForPosition(int position) {
		return (sections == null) ? -1 : sections.getSectionForPosition(position);
	}

	@Override
	public synchronized Object[] getSections() {
		// The one-entry placeholder keeps callers that index the titles from getting null.
		return (sections == null) ? new String[] { " " } : sections.getSections();
	}
	
}
