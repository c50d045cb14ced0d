package com.taldedor.quantro.view.lobby;

import android.widget.SectionIndexer;

import com.taldedor.quantro.lobby.InternetLobby;

/*
 * A SectionIndexer providing fixed categories for InternetLobbies, as well as the
 * appropriate methods specified by SectionIndexer.
 * 
 * For this implementation:
 *  - Section 0: invitations.
 *  - Section 1: public (open) lobbies.
 *  - Section 2: full lobbies.
 * 
 * Searches are based on constraints (not equality).
 */

class InternetLobbySectionIndexer implements SectionIndexer {
	
	final InternetLobbyManagerStripView stripView;
	
	protected String[] sectionTitles;
	/**
	 * Compacted copy holding only non-null entries, or null when the last update passed null.
	 */
	protected InternetLobby[] lobbies;
	
	public InternetLobbySectionIndexer(InternetLobbyManagerStripView strip, InternetLobby[] lobbies) {
		this.stripView = strip;
		
		sectionTitles = new String[] { "Invitations", "Public Lobbies", "Full Lobbies" };
		
		compactLobbies(lobbies);
	}
	
	// Copies the non-null entries of the provided array.
	private void compactLobbies(InternetLobby[] lobbies) {
		if (lobbies != null)
		{
			int length = 0;
			for (int i = 0; i < lobbies.length; i++)
				if (lobbies[i] != null)
					length++;
			
			// The existing array is reused when the count matches; the loop below overwrites every
			// slot.
			if (this.lobbies == null || this.lobbies.length != length)
				this.lobbies = new InternetLobby[length];
			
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
	
	public synchronized void updateLobbies(InternetLobby[] lobbies) {
		compactLobbies(lobbies);
	}
	
	public synchronized boolean isSectionStart(int position) {
		if (lobbies == null || position < 0 || position >= lobbies.length)
			return false;
		else if (position == 0)
			return true;
		else
		{
			// Any nonzero invitation status counts as invited.
			boolean thisInvited = lobbies[position].getInvitationStatus() != 0;
			boolean thisFull = lobbies[position].getPlayerCount() == lobbies[position].getMaxPlayers();
			
			boolean earlierInvited = lobbies[position-1].getInvitationStatus() != 0;
			boolean earlierFull = lobbies[position-1].getPlayerCount() == lobbies[position-1].getMaxPlayers();
			
			// A boundary is any change in invited status, or in full status between non-invited
			// entries, from the previous entry; invited, open, open, full starts sections at 0, 1 and 3.
			return (thisInvited != earlierInvited) || (!thisInvited && thisFull != earlierFull);
		}
	}
	

	@Override
	public synchronized int getPositionForSection(int section) {
		if (section < 0 || section > 2)
			return -1;
		else if (section == 0 || lobbies == null)
			return 0;
		else
		{
			// The invitations section always begins at the 0th position.
			// Otherwise, return the first lobby belonging to the requested section.
			
			for (int i = 0; i < lobbies.length; i++)
			{
				// This scans in list order and returns the first matching lobby, so it does not
				// depend on the list being sorted.
				InternetLobby inspect = lobbies[i];
				
				if (section == 1 && inspect.getInvitationStatus() == 0 && (inspect.getPlayerCount() != inspect.getMaxPlayers()))
					return i;
				else if (section == 2 && inspect.getInvitationStatus() == 0 && (inspect.getPlayerCount() == inspect.getMaxPlayers()))
					return i;
			}
			
			// No lobby found: the section begins past the end of the list.
			return lobbies.length;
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
			// If the lobby represented by 'position' is invited, return '0'.
			// If it is full, return '2'.  Otherwise, return '1'.
			InternetLobby lobby = lobbies[position];
			// Invitation takes priority, so a full lobby that is invited falls in section 0.
			if (lobby.getInvitationStatus() != 0)
				return 0;
			else if (lobby.getPlayerCount() == lobby.getMaxPlayers())
				return 2;
			else
				return 1;
		}
	}

}
