/*
 * Rebuilds the lobby's player roster text each time it runs. It copies present players from the
 * current lobby into compact arrays, renders them as colored status lines into one summary and
 * four column builders, and pushes those to the panel's text views. It then compares per-slot
 * statuses against lobby.previousLobby to fire join, leave, activate and deactivate animations.
 * Finally it copies the current lobby into previousLobby, so the next run compares against this
 * one.
 */
package com.taldedor.quantro.view.lobby;

import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

class LobbyPlayerListUpdater implements Runnable {
	
	final LobbyPanel lobby;
	
	/**
	 * Scratch arrays holding present players packed to the front; they are reallocated only when
	 * the lobby's name count changes.
	 */
	String names[];
	int states[];
	int colors[];
	
	/**
	 * Reused across runs and cleared instead of reallocated; columns holds four builders, each
	 * taking two consecutive present players.
	 */
	SpannableStringBuilder summary;
	SpannableStringBuilder columns[];
	
	LobbyPlayerListUpdater(LobbyPanel lobby) {
		this.lobby = lobby;
		names = null;
		states = null;
		colors = null;
		summary = null;
		columns = null;
	}
	
	/**
	 * Appends a status marker and the name, colored by one span from the old end to the new end;
	 * statuses other than 0 to 3 append nothing.
	 */
	private void appendStatusLine(SpannableStringBuilder builder, int status, String name, int color) {
		int start = builder.length();
		switch(status) {
		
		case 1:
			builder.append(Html.fromHtml("&#9632;")).append(" " + name);
			builder.setSpan(
					new ForegroundColorSpan(color),
					start,
					builder.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			break;
			
		case 0:
			builder.append(Html.fromHtml("&#9642;")).append("" + name);
			builder.setSpan(
					new ForegroundColorSpan(color),
					start,
					builder.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			break;
			
		case 2:
			builder.append(Html.fromHtml("&#9633;")).append(" " + name);
			builder.setSpan(
					new ForegroundColorSpan(color),
					start,
					builder.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			break;
			
		case 3:
			builder.append(Html.fromHtml("&#9654;")).append(" " + name);
			builder.setSpan(
					new ForegroundColorSpan(color),
					start,
					builder.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			break;
			
		default:
			// do nothing.
			break;
		}
	}
	
	@Override
	public void run() {
		
		if (lobby.currentLobby != null) {
			
			// Drops queued copies of this task, since this run already reflects the latest state.
			lobby.handler.removeCallbacks(this);
			
			TextView ri_numPlayers = (TextView)lobby.views[7];
			if (ri_numPlayers != null) {
				ri_numPlayers.setText(
						new StringBuilder(Integer.toString(lobby.currentLobby.getPresentPlayerCount()))
							.append("/").append(Integer.toString(lobby.currentLobby.getMaxPlayers()))
							.toString());
			}
			
			// Current status.
			final String[] playerNames = lobby.currentLobby.getPlayerNames();
			final int[] playerStates = lobby.currentLobby.getPlayerStatuses();
			
			// Set up data arrays.
			if (names == null || names.length != playerNames.length) {
				names = new String[playerNames.length];
				states = new int[playerNames.length];
				colors = new int[playerNames.length];
			}
			
			// Set up our text strings.
			if (summary == null) {
				summary = new SpannableStringBuilder();
				columns = new SpannableStringBuilder[4];
				for (int i = 0; i < 4; i++) columns[i] = new SpannableStringBuilder();
			}
			else {
				summary.clear();
				for (int i = 0; i < 4; i++) columns[i].clear();
			}
			
			// Find present players: we can be a bit more compact than the list.
			int index = 0;
			// Only statuses 1, 2 and 3 count as present, and index ends as the present count; for
			// statuses 1, 0, 2 the packed arrays hold slots 0 and 2, with index 2.
			for (int i = 0; i < playerStates.length; i++) {
				if (playerStates[i] == 1
						|| playerStates[i] == 2
						|| playerStates[i] == 3) {
					// Present!  Copy the name into place, at index 'index'
					names[index] = playerNames[i];
					states[index] = playerStates[i];
					// The color comes from the original slot, not the packed position, so a player
					// keeps its slot color.
					colors[index] = lobby.playerColors[i];
					index++;
				}
			}
			
			// Play around with SpannableStringBuilder for a little bit.
			for (int i = 0; i < index; i++) {
				appendStatusLine(summary, states[i], names[i], colors[i]);
				// Entries i and i+1 share column i/2, with a newline appended after each even
				// entry; the four columns hold at most eight entries, counting the absent line.
				appendStatusLine(columns[i / 2], states[i], names[i], colors[i]);
				if (i + 1 < index) summary.append("\n");
				if (i % 2 == 0) columns[i / 2].append("\n");
			}
			
			// When slots remain open, a gray "present/max" line is added; with 3 of 4 present,
			// "3/4" becomes the second entry of columns[1], after the newline added for entry 2.
			if (lobby.currentLobby.getMaxPlayers() - index > 0) {
				String absent = index + "/" + lobby.currentLobby.getMaxPlayers();
				if (index > 0) summary.append("\n");
				appendStatusLine(summary, 0, absent, Color.GRAY);
				if (index % 2 == 0) columns[index / 2].append("\n");
				appendStatusLine(columns[index / 2], 0, absent, Color.GRAY);
			}
			
			// Assign to compact list, grid list.
			TextView ri_players_list = (TextView)lobby.views[5];
			if (ri_players_list != null) {
				ri_players_list.setText(summary);
			}
			
			for (int i = 0; i < 4; i++) {
				TextView ri_players_grid = (TextView)lobby.views[15 + i];
				if (ri_players_grid != null) {
					ri_players_grid.setText(columns[i]);
				}
			}
			
			// Animations!  If the values of the updater's past and of the passed-in
			// values differ, we play an animation (if we can attach an animation target)
			if (lobby.animationTarget != null) {
				// previousLobby holds the state stored at the end of the last run; statuses are
				// compared slot by slot only when both arrays have the same length.
				int oldStates[] = lobby.previousLobby.getPlayerStatuses();
				
				// Routine only works if both are non-null and both have the same
				// # of elements.
				if (playerStates != null && oldStates != null && playerStates.length == oldStates.length) {
					
					// Each slot fires at most one event, using the local or remote variant by
					// checking the local player slot; transitions involving status 3 fire nothing.
					for (int i = 0; i < playerStates.length; i++) {
					
						// Changed from 0 / -1 to 1 / 2?
						if ((oldStates[i] == 0 ||
								oldStates[i] == -1) 
								&&
								(playerStates[i] == 1 ||
								playerStates[i] == 2)) {
							
							if (i == lobby.currentLobby.getLocalPlayerSlot()) {
								lobby.animationTarget.localPlayerJoined();
							}
							else lobby.animationTarget.remotePlayerJoined();
						}
						
						// Changed from 1 / 2 to 0 / -1?
						else if ((oldStates[i] == 1
								||
								oldStates[i] == 2) 
								&&
								(playerStates[i] == 0 ||
								playerStates[i] == -1)) {
							
							if (i == lobby.currentLobby.getLocalPlayerSlot()) {
								lobby.animationTarget.localPlayerLeft();
							}
							else lobby.animationTarget.remotePlayerLeft();
						}
						
						// Changed from 2 to 1?
						else if ((oldStates[i] == 2)
								&&
								(playerStates[i] == 1)) 
						{							
							if (i == lobby.currentLobby.getLocalPlayerSlot()) {
								lobby.animationTarget.localPlayerActivated();
							}
							else lobby.animationTarget.remotePlayerActivated();
						}
						
						// Changed from 1 to 2?
						else if ((oldStates[i] == 1)
								&&
								(playerStates[i] == 2)) 
						{
							if (i == lobby.currentLobby.getLocalPlayerSlot()) {
								lobby.animationTarget.localPlayerDeactivated();
							}
							else lobby.animationTarget.remotePlayerDeactivated();
						}
					}
				}			
			}
			
			// Store the current lobby state for the next comparison.
			lobby.previousLobby.copyFrom(lobby.currentLobby);
			
		}
		
	}
	
}
