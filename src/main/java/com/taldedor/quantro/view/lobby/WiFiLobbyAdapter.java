/*
 * Feeds WiFi lobby descriptions to a list view as rows of lobby button strips, grouped into
 * lettered sections whose header can be pinned to the top of the list. It keeps its own array of
 * descriptions beside the ArrayAdapter's list and hands each new array to a
 * WiFiLobbySectionIndexer, whose section starts drive the row headers, the pinned header state and
 * the section lookups. As the list scrolls, onScroll records whether the list sits at its very top
 * and tells a PinnedHeaderListView which position's header to pin. Rows are recycled, so a map
 * from each description to the strip that last showed it lets refreshStrip update a single row in
 * place. Every method that reads or replaces the array or the indexer is synchronized on the
 * adapter.
 */
package com.taldedor.quantro.view.lobby;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;

import com.taldedor.quantro.R;
import com.taldedor.quantro.lobby.WiFiLobbyFinder;
import com.taldedor.quantro.utils.ViewUtils;
import com.taldedor.quantro.view.menu.LobbyButtonStrip;
import com.taldedor.quantro.view.generic.PinnedHeaderAdapter;
import com.taldedor.quantro.view.generic.PinnedHeaderListView;

import java.util.Hashtable;

class WiFiLobbyAdapter extends ArrayAdapter
    implements AbsListView.OnScrollListener, SectionIndexer, PinnedHeaderAdapter {

    // from the view holding this adapter.
    final WiFiLobbyManagerStripView stripView;

    /**
     * Scratch rect that getPinnedHeaderRect reuses to read the header background's padding, so no
     * Rect is allocated per call.
     */
    Rect padding = new Rect();

    // list of descriptions given.
    private WiFiLobbyFinder.LobbyDescription[] lobbyDescriptions = new WiFiLobbyFinder.LobbyDescription[0];

    // used to determine which sections contained in list.
    private WiFiLobbySectionIndexer sectionIndexer;

    /**
     * Maps each description to the LobbyButtonStrip last bound to it in getView; the strip may
     * have been recycled for another description since.
     */
    private Hashtable stripsByDescription;

    private int headerTextColor;

    // true if the list is scrolled to top
    boolean scrolledToTop;


    public WiFiLobbyAdapter(WiFiLobbyManagerStripView stripView,
                            Context context, int textViewResourceId) {
        super(context, textViewResourceId);

        this.stripView = stripView;

        this.sectionIndexer = new WiFiLobbySectionIndexer(stripView, lobbyDescriptions);
        this.stripsByDescription = new Hashtable();

        // Record the header text color (for our pinned header).
        headerTextColor = context.getResources().getColor(R.color.lobby_list_pinned_header_text);

        // Starts true so that, before any scroll event, row 0 gets no pinned header on top of its
        // own inline header.
        this.scrolledToTop = true;
    }

    /**
     * Shows a row's inline header only when the row is the first of its section, with the
     * section's letter; the top spacer is hidden on row 0 so the list does not open with a gap.
     */
    private synchronized void bindHeader(View view, int position) {
        WiFiLobbyViewHolder row = (WiFiLobbyViewHolder) view.getTag();

        int section = getSectionForPosition(position);
        if (getPositionForSection(section) == position) {
            String letter = (String)sectionIndexer.getSections()[section];
            row.headerText.setText(letter);
            row.header.setVisibility(View.VISIBLE);
            row.headerTopSpacer.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        } else {
            row.header.setVisibility(View.GONE);
        }
    }

    /**
     * Returns 0 for gone, 1 for visible and 2 for pushed up. With sections starting at 0 and 3,
     * position 2 sits just before the next section, so it gives 2 and the next header can push the
     * pinned one away.
     */
    @Override
    public synchronized int getPinnedHeaderState(int position) {
        if (sectionIndexer == null || getCount() == 0 || position < 0
                || (position == 0 && scrolledToTop))
            return 0;   // gone

        int nextSectionPosition = getPositionForSection(getSectionForPosition(position) + 1);
        if (nextSectionPosition != -1 && position == nextSectionPosition-1) {
            return 2;   // pushed up
        }

        return 1;   // visible
    }

    /**
     * Sets the header's text to its position's section and maps alpha from 0..255 to 0..1, so 128
     * gives about 0.5.
     */
    @Override
    public synchronized void setHeaderAlpha(View header, int position,
                                                   int alpha) {

        int section = getSectionForPosition(position);
        String title = (String) getSections()[section];
        WiFiLobbyViewHolder row = (WiFiLobbyViewHolder) header.getTag();
        row.headerText.setText(title);

        ViewUtils.setAlpha(header, alpha/255.0f);
    }

    public synchronized void addDescription(WiFiLobbyFinder.LobbyDescription description) {

        // Grows the array by one on every add, so each add costs a copy of all current
        // descriptions.
        WiFiLobbyFinder.LobbyDescription[] temp = new WiFiLobbyFinder.LobbyDescription[lobbyDescriptions.length+1];
        for (int i = 0; i < lobbyDescriptions.length; i++)
            temp[i] = lobbyDescriptions[i];
        temp[lobbyDescriptions.length] = description;

        lobbyDescriptions = temp;

        // notify during change
        sectionIndexer.updateLobbies(lobbyDescriptions);
        // super.add may notify the list at once, so the indexer is updated first and the redraw
        // sees the new sections.
        super.add(description);
    }

    @Override
    public synchronized void add(Object lobbyDescription) {
        addDescription((WiFiLobbyFinder.LobbyDescription) lobbyDescription);
    }

    /**
     * The position must lie in 0..length; a larger or negative value makes the copy loops or the
     * final store fail with an index error.
     */
    public synchronized void insertDescription(WiFiLobbyFinder.LobbyDescription description, int position) {

        WiFiLobbyFinder.LobbyDescription[] temp = new WiFiLobbyFinder.LobbyDescription[lobbyDescriptions.length+1];
        for (int i = 0; i < position; i++)
            temp[i] = lobbyDescriptions[i];
        // Elements at and after the position shift one slot later: inserting at 1 into [a,b] gives
        // [a,new,b].
        for (int i = position; i < lobbyDescriptions.length; i++)
            temp[i+1] = lobbyDescriptions[i];

        // have a bit of lobby descriptions above, a bit below...
        temp[position] = description;

        lobbyDescriptions = temp;

        sectionIndexer.updateLobbies(lobbyDescriptions);
        super.insert(description, position);
    }

    @Override
    public synchronized void insert(Object lobbyDescription, int position) {
        insertDescription((WiFiLobbyFinder.LobbyDescription) lobbyDescription, position);
    }

    @Override
    public synchronized int getPositionForSection(int section) {
        // Returns -1 when there is no indexer, which the callers here treat as "no such section".
        return sectionIndexer == null ? -1 : sectionIndexer.getPositionForSection(section);
    }

    @Override
    public synchronized int getNextHeaderPosition(int position) {
        int section = getSectionForPosition(position);
        // Yields -1 both when the position has no section and when the indexer reports no later
        // section, so the caller sees no further header either way.
        return section != -1 ? getPositionForSection(section + 1) : -1;
    }

    @Override
    public synchronized int getSectionForPosition(int position) {
        return sectionIndexer == null ? -1 : sectionIndexer.getSectionForPosition(position);
    }

    @Override
    public synchronized Object[] getSections() {
        // With no indexer, a single blank section keeps callers that index into the sections array
        // from failing.
        return sectionIndexer == null ? new String[] { " " } : sectionIndexer.getSections();
    }

    @Override
    public synchronized void onScroll(AbsListView listView, int firstVisibleItem,
                                      int visibleItemCount, int totalItemCount) {

        // Keep the pinned header in step with the list if it is a PinnedHeaderListView.
        WiFiLobbyViewHolder row = null;
        View listItem = listView.getChildAt(0);
        if (listItem != null)
            row = (WiFiLobbyViewHolder) listItem.getTag();

        // we're only at the top if our first visible item is zero and it sits flush with the top
        this.scrolledToTop = firstVisibleItem == 0 && visibleItemCount > 0 && listItem.getTop() == 0;

        boolean sectionHere = sectionIndexer.isSectionStart(firstVisibleItem);
        boolean firstItem = (firstVisibleItem == 0);

        if (listView instanceof PinnedHeaderListView) {
            // When the first visible row starts a section (not row 0) and its inline header text
            // is still below the list's top, the pinned header keeps the previous position's
            // section instead of doubling the row's own header.
            boolean barShouldBeHidden = row != null && sectionHere && !firstItem &&
                    listItem.getTop() + row.headerText.getTop() > 0;

            ((PinnedHeaderListView) listView).configureHeaderView(
                    barShouldBeHidden ? firstVisibleItem-1 : firstVisibleItem,
                    !barShouldBeHidden);
        }
    }

    @Override
    public synchronized void onScrollStateChanged(AbsListView listView, int scrollState) {
    }

    @Override
    public synchronized View getView(final int position, View convertView, final ViewGroup parent) {

        // determine the control.
        final WiFiLobbyFinder.LobbyDescription description = (WiFiLobbyFinder.LobbyDescription) this.getItem(position);

        // A recycled row keeps its strip; the description is reset only when it differs by
        // identity, avoiding needless rebinding.
        if (convertView != null) {
            WiFiLobbyViewHolder row = (WiFiLobbyViewHolder) convertView.getTag();
            if (row.buttonStrip.getLobbyDescription() != description) {
                row.buttonStrip.setLobbyDescription(description);
            }
        }
        else {
            LayoutInflater inflater = ((Activity)this.getContext()).getLayoutInflater();
            // Inflates with attachToRoot false, because the list view adds the row itself.
            convertView = inflater.inflate(stripView.rowLayoutResourceId, parent, false);

            // create the view holder, assign it to the
            // lobby description.
            WiFiLobbyViewHolder row = new WiFiLobbyViewHolder(convertView);
            row.buttonStrip.setLobbyDescription(description);
            // The delegate is set only when the row is created; recycled rows keep the stripView
            // delegate they already have.
            row.buttonStrip.setDelegate(stripView);
            convertView.setTag(row);

            // the header bar holds a reference to the full row.
            row.header.setTag(row);
        }

        // Recorded on each bind, so the map points at whichever strip most recently showed this
        // description.
        stripsByDescription.put(description, ((WiFiLobbyViewHolder)convertView.getTag()).buttonStrip);

        WiFiLobbyViewHolder row = (WiFiLobbyViewHolder) convertView.getTag();
        // Height is reapplied on every bind, since a recycled row may have been sized for a
        // different description.
        row.buttonStrip.getLayoutParams().height = row.buttonStrip.getIdealHeight();

        // Section or header?
        bindHeader(convertView, position);

        // done
        return convertView;
    }

    
    public synchronized void removeDescription(WiFiLobbyFinder.LobbyDescription description) {

        // remove from our adapter, capture the index
        int removeIndex = -1;
        // Matches by identity; with duplicates the loop keeps the last matching index.
        for (int i = 0; i < lobbyDescriptions.length; i++)
            if (lobbyDescriptions[i] == description)
                removeIndex = i;

        // if this wasn't in our adapter to begin with, return
        if (removeIndex == -1)
            return;

        WiFiLobbyFinder.LobbyDescription[] temp = new WiFiLobbyFinder.LobbyDescription[lobbyDescriptions.length - 1];
        for (int i = 0; i < removeIndex; i++)
            temp[i] = lobbyDescriptions[i];

        // Later elements shift one slot earlier: removing index 1 from [a,b,c] gives [a,c].
        for (int i = removeIndex; i < lobbyDescriptions.length-1; i++)
            temp[i] = lobbyDescriptions[i+1];

        lobbyDescriptions = temp;

        // notify during change
        sectionIndexer.updateLobbies(lobbyDescriptions);
        stripsByDescription.remove(description);
        super.remove(description);
    }

    @Override
    public synchronized void remove(Object lobbyDescription) {
        removeDescription((WiFiLobbyFinder.LobbyDescription) lobbyDescription);
    }

    /**
     * Resets the array, indexer and strip map together so none of them refers to descriptions the
     * list no longer holds.
     */
    @Override
    public synchronized void clear() {
        lobbyDescriptions = new WiFiLobbyFinder.LobbyDescription[0];
        sectionIndexer.updateLobbies(lobbyDescriptions);
        stripsByDescription.clear();
        super.clear();
    }
    
    /**
     * Refreshes the strip only if it still shows a description matching this one, since recycling
     * may have moved it to another lobby; an unknown description does nothing.
     */
    public synchronized void refreshStrip(WiFiLobbyFinder.LobbyDescription description) {
    	LobbyButtonStrip strip = (LobbyButtonStrip) stripsByDescription.get(description);
    	if (strip != null) {
    		// if this description matches the one displayed in that strip,
    		// then update it.
    		if (description.matches(strip.getLobbyDescription()))
    			strip.refresh();
    	}
    }

    @Override
    public int getHeaderTypeCount() {
        return 2;
    }

    /**
     * Spans the full header width and the vertical extent of the header text, taken from
     * headerText's top and bottom.
     */
    @Override
    public boolean getHeaderRect(View header, int position, Rect building) {
        WiFiLobbyViewHolder row = (WiFiLobbyViewHolder) header.getTag();
        building.set(0, row.headerText.getTop(),
                header.getWidth(),
                row.headerText.getBottom());
        return true;
    }

    @Override
    public boolean getPinnedHeaderRect(View pinnedHeader, int position, Rect building) {
        // Only called for pinned views.
        WiFiLobbyViewHolder row = (WiFiLobbyViewHolder) pinnedHeader.getTag();
        // The header text must have a background drawable; its padding insets the rect, so a top
        // of 10 with 4 padding gives 14.
        row.headerText.getBackground().getPadding(padding);
        building.set(0, row.headerText.getTop() + padding.top,
                pinnedHeader.getWidth(),
                row.headerText.getBottom() - padding.bottom);
        return true;
    }

    @Override
    public boolean getHeaderRectOrEmpty(View header, int position, Rect building) {
        WiFiLobbyViewHolder row = (WiFiLobbyViewHolder) header.getTag();
        // A gone header reports an empty rect but still returns true, so callers get a valid zero
        // rect instead of a stale one.
        if (row.header.getVisibility() == View.GONE) {
            building.set(0, 0, 0, 0);
            return true;
        }
        return getHeaderRect(row.header, position, building);
    }
}
