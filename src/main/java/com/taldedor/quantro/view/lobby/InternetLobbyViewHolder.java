package com.taldedor.quantro.view.lobby;

import android.view.View;
import android.widget.TextView;

import com.taldedor.quantro.R;
import com.taldedor.quantro.view.menu.LobbyButtonStrip;

/*
 * Holds the LobbyButtonStrip and section header views of a lobby list item, so that
 * recycled views need not be looked up again.
 */

class InternetLobbyViewHolder {
	
	LobbyButtonStrip buttonStrip;
	View header;
	View headerTopSpacer;
	TextView headerText;
	
	/**
	 * Looks up the child views once per inflated row; a cast fails here if a layout id names
	 * another view type.
	 */
	public InternetLobbyViewHolder(View lobby_list_item) {
		buttonStrip = (LobbyButtonStrip) lobby_list_item.findViewById(R.id.lobby_list_item_button_strip);
		
		header = lobby_list_item.findViewById(R.id.quantro_list_item_header);
		// The spacer is hidden by the adapter above the very first item.
		headerTopSpacer = lobby_list_item.findViewById(R.id.quantro_list_item_header_top_spacer);
		headerText = (TextView) lobby_list_item.findViewById(R.id.quantro_list_item_header_text);
	}

}
