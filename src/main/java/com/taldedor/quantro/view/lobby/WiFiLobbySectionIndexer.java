package com.taldedor.quantro.view.lobby;

import android.widget.SectionIndexer;

import com.taldedor.quantro.lobby.WiFiLobbyFinder;

/*
 * A SectionIndexer providing fixed categories for WiFi Lobbies, as well
 * as the appropriate methods specified by SectionIndexer.
 * 
 * For this implementation:
 *  - Section 0: open lobbies.
 *  - Section 1: full lobbies.
 * 
 * Lobbies are expected to be ordered open-first.  Searches are based on constraints
 * (not equality).
 */

class WiFiLobbySectionIndexer implements SectionIndexer {
	
	/**
	 * The owning strip view; kept here but never read by this class.
	 */
	final WiFiLobbyManagerStripView stripView;
	
	protected String[] sectionTitles;
	/**
	 * Compacted copy holding only non-null entries, or null when the last update passed null.
	 */
	protected WiFiLobbyFinder.LobbyDescription[] lobbies;
	
	public WiFiLobbySectionIndexer(WiFiLobbyManagerStripView strip, WiFiLobbyFinder.LobbyDescription[] lobbies) {
		this.stripView = strip;
		
		sectionTitles = new String[] { "Open Lobbies", "Full Lobbies" };
		
		compactLobbies(lobbies);
	}
	
	// Copies the non-null entries of the provided array.
	private void compactLobbies(WiFiLobbyFinder.LobbyDescription[] lobbies) {
		if (lobbies != null)
		{
			int length = 0;
			for (int i = 0; i < lobbies.length; i++)
				if (lobbies[i] != null)
					length++;
			
			// The existing array is reused when the count matches; the loop below overwrites every
			// slot.
			if (this.lobbies == null || this.lobbies.length != length)
				this.lobbies = new WiFiLobbyFinder.LobbyDescription[length];
			
			int index = 0;
			for (int i = 0; i < lobbies.length; i++)
				if (lobbies[i] != null)
				{
					this.lobbies[index] = lobbies[i];
					index++;
				}
		}
		else
			this.lobbies = null;
	}
	
	public synchronized void updateLobbies(WiFiLobbyFinder.LobbyDescription[] lobbies) {
		compactLobbies(lobbies);
	}
	
	public synchronized boolean isSectionStart(int position) {
		if (lobbies == null || position < 0 || position >= lobbies.length)
			return false;
		else if (position == 0)
			return true;
		else
		{
			// A lobby counts as full only when its player count equals the maximum exactly.
			boolean thisFull = lobbies[position].getNumPeople() == lobbies[position].getMaxPeople();
			boolean earlierFull = lobbies[position-1].getNumPeople() == lobbies[position-1].getMaxPeople();
			
			// A section starts wherever fullness differs from the previous entry; for example,
			// open, open, full gives true at position 2.
			return thisFull ^ earlierFull;
		}
	}
	

	@Override
	public synchronized int getPositionForSection(int section) {
		if (section < 0 || section > 1)
			return -1;
		else if (section == 0)
			return 0;
		else
		{
			// The lobbies array is ordered with respect to whether it is full.
			// The first full lobby (if a full lobby exists) is thus the return value.
			// Binary search for the first lobby that is full.
			int low = 0;
			// high starts one past the end, so an all-open list returns lobbies.length and an
			// empty list returns 0.
			int high = lobbies == null ? 0 : lobbies.length;
			
			while (high > low)
			{
				int medianIndex = (high + low) / 2;
				WiFiLobbyFinder.LobbyDescription median = lobbies[medianIndex];
			
				// This relies on open-first ordering: open entries push low past the median, and
				// the loop ends on the first lobby that is not below its maximum.
				if (median.getNumPeople() < median.getMaxPeople())
					low = medianIndex + 1;
				else
					high = medianIndex;
			}
			
			return low;
		}
	}

	@Override
	public synchronized Object[] getSections() {
		return sectionTitles;
	}

	@Override
	public synchronized int getSectionForPosition(int position) {
		if (lobbies == null || position < 0 || position >= lobbies.length)
			return -1;
		else
		{
			// If the lobby represented by 'position' is full, return '1'.
			// Otherwise, return '0'.
			WiFiLobbyFinder.LobbyDescription lobby = lobbies[position];
			// A lobby outside the list maps to -1, a full lobby to 1 and any other to 0.
			return (lobby.getNumPeople() == lobby.getMaxPeople()) ? 1 : 0;
		}
	}

}
