package com.taldedor.quantro.view.options;

import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.SectionIndexer;

import com.taldedor.quantro.content.Background;
import com.taldedor.quantro.utils.ViewUtils;
import com.taldedor.quantro.view.button.collage.BackgroundButtonCollage;
import com.taldedor.quantro.view.button.collage.BackgroundButtonCollage.Mode;
import com.taldedor.quantro.view.generic.PinnedHeaderAdapter;
import com.taldedor.quantro.view.generic.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Lists backgrounds grouped into template sections with a pinned section header.
 * holdersByBackground lets a single background's row be refreshed without rebinding the list.
 */
class BackgroundListAdapter extends com.c.a.a
		implements AbsListView.OnScrollListener, SectionIndexer, PinnedHeaderAdapter {
	
	final OptionsScreen owner;
	
	// Core attributes
	ArrayList       backgrounds;
	Hashtable       availabilities;
	Rect            padding;

	// Section header management
	private BackgroundSectionIndexer sections;
	boolean        scrolledToTop;

    // Holders by background, for quick refreshes
    private Hashtable holdersByBackground;

	public BackgroundListAdapter(OptionsScreen owner,
								 LayoutInflater inflater,
								 int contentResourceId,
								 int textResourceId,
								 int imageResourceId) {
		super(inflater, contentResourceId, textResourceId, imageResourceId);
		
		this.owner = owner;
		
		// Set up maintained collections
		backgrounds = new ArrayList();
		availabilities = new Hashtable();
		padding = new Rect();
		
		// Set up sections
		sections = new BackgroundSectionIndexer(new Background[0]);
		scrolledToTop = true;
		
		holdersByBackground = new Hashtable();
	}

	
	/* Method implementation */
	
	// Set up the section header for the specific position; the header's
	// top spacer is shown only if topSpacer is nonzero.
	@Override
	protected void a(int position, int topSpacer, View view) {
		
		// Pull UI references from the view's tag, or create if they don't
		// exist.
		SectionHeaderHolder holder = (SectionHeaderHolder)view.getTag();
        if ( holder == null ) {
            holder = new SectionHeaderHolder(view);
            view.setTag(holder);
            // The header view shares the holder because getHeaderRectOrEmpty passes the header
            // view into getHeaderRect, which reads the holder from its tag.
            if (holder.header != null) holder.header.setTag(holder);
        }  
        
        // Update with the current view data
        int section = getSectionForPosition(position);
        int sectionPosition = getPositionForSection(section);
        // The inline header shows only on the first row of a section. section >= 0 excludes
        // positions outside the data.
        if (section >= 0 && sectionPosition == position) {
	        String sectionName = (String)sections.getSections()[section];
	        holder.headerText.setText(sectionName);
	        holder.header.setVisibility(View.VISIBLE);
	        holder.topSpacer.setVisibility(topSpacer == 0 ? View.GONE : View.VISIBLE);
        }
        else {
        	holder.header.setVisibility(View.GONE);
        }
        // Recorded even when the header is hidden, and -1 for out-of-range positions.
        holder.sectionIndex = section;
	}
	
	// Request the view for the specific position.
	@Override
	protected void a(View view, int position) {
		// Pull UI references from the view's tag, or create if they don't
		// exist.
		final Background background = (Background)backgrounds.get(position);
		BackgroundCollageHolder holder = (BackgroundCollageHolder)view.getTag();
        // Delegate, colours, sound and settings are applied only on first bind. Recycled views
        // keep them.
        if ( holder == null ) {
            holder = new BackgroundCollageHolder(view);
            if (holder.collage != null) {
                holder.collage.setDelegate(owner);
                holder.collage.setColorScheme(owner.colorScheme);
                holder.collage.setSoundPool(owner.soundPool);
                holder.collage.configure(owner.collageSettings, owner.collageStyle);
            }
            view.setTag(holder);
        }

        boolean current = Background.areEqual(background, owner.currentBackground);
        // shuffleFlags needs an entry for every listed background, since a missing one throws a
        // NullPointerException on unboxing.
        holder.collage.setContent(background,
                (OptionAvailability)availabilities.get(background),
                current,
                ((Boolean)owner.shuffleFlags.get(background)).booleanValue());

        // If we are in shuffle, change mode to this
        holder.collage.setMode(owner.shuffleMode ? Mode.SHUFFLE : Mode.STANDARD);

        // Shadow this for quick lookups
        holdersByBackground.put(background, holder);
	}
	
	// refresh given a background
	protected void refreshBackground(Background background) {
		// Validation
		if ( background == null ) return;

		// A recycled holder can stay mapped from earlier backgrounds. The content check below
		// skips those entries.
		BackgroundCollageHolder holder = (BackgroundCollageHolder)holdersByBackground.get(background);
		// Validation
		if ( holder == null ) return;

		// quickly refresh the collage.
		BackgroundButtonCollage collage = holder.collage;
		boolean inShuffle = false;
		Boolean inShuffleFlag = (Boolean)owner.shuffleFlags.get(background);
		// Here a missing flag simply means no border.
		if ( inShuffleFlag != null ) inShuffle = inShuffleFlag.booleanValue();

		// validation
		if ( collage == null ) return;
		// only refresh if the collage still shows this background.
		if ( !background.equals(collage.getContentBackground()) ) return;
		// make sure things are set
		if ( availabilities == null || owner.shuffleFlags == null ) return;

		// We are essentially calling "a(view,position)", but by looking
		// it up directly it will be much faster.
		collage.setContent(background,
				(OptionAvailability)availabilities.get(background),
				background.equals(owner.currentBackground),
				inShuffle);
		collage.refresh();
	}

    // We listen to scroll messages so we know when we are positioned so that
    // our header is at the top.
	@Override
	public synchronized void onScrollStateChanged(AbsListView view, int scrollState) { }
	
	@Override
	public synchronized void onScroll(AbsListView view, int firstVisibleItem,
									   int visibleItemCount, int totalItemCount) {

        // Get the first view
        View v = view.getChildAt(0);
        SectionHeaderHolder holder = null;
        if ( v != null ) holder = (SectionHeaderHolder)v.getTag();
		
		// True only when item 0 is visible and flush with the top. The count checks come before
		// v.getTop().
		scrolledToTop = firstVisibleItem == 0 && visibleItemCount > 0 && (v.getTop() == 0);
		
		boolean drawingSection = sections.isSectionStart(h(firstVisibleItem));
		
		// are we drawing a 'pinned' header view?
		if ( view instanceof PinnedHeaderListView ) {	
			// While a section's first row still has its inline header text below the top edge, the
			// pinned header shows the section above (firstVisibleItem - 1).
			boolean showPinnedHeader = holder != null
			&& drawingSection
			&& firstVisibleItem != 0
			&& (v.getTop() + holder.headerText.getTop() > 0);
			
			((PinnedHeaderListView)view).configureHeaderView(showPinnedHeader ? firstVisibleItem-1 : firstVisibleItem,
					!showPinnedHeader);
		}
	}
	
	// Pinned Header operations
	
	// 0: not visible, 1: visible, 2: pushed up by the next section.
	@Override
	public synchronized int getPinnedHeaderState(int position) {
		
		int state = 0;

		// Any sections available, and not at the very top of the list?
		if (sections != null && c() != 0 && position >= 0
				&& (position != 0 || !scrolledToTop)) {
			
			// Are we at the final element of the section, i.e.
			// the position immediately preceding the start position
			// of the next section?
			int section = getSectionForPosition(position); 
			int nextStart = getPositionForSection(section + 1);
			
			// Example: if the next section starts at 5, position 4 gets 2 (pushed up) and other
			// rows of the section get 1. A nextStart of -1 yields 1.
			state = nextStart != -1 && position == nextStart - 1 ? 2 : 1;
		}
		
		return state;
	}
	
	@Override
	public int getHeaderTypeCount() {
		return 2;
	}
	
	@Override
	public synchronized int getNextHeaderPosition(int position) {
		int section = getSectionForPosition(position);
		if ( section != -1 ) {
			return getPositionForSection(section+1);
		} else {
			return -1;
		}
	}
	
	// Configure the pinned header view for 'position', with the given alpha.
	@Override
	public synchronized void setHeaderAlpha(View v, int position, int alpha) {

		// position must map to a section >= 0, or indexing getSections() fails. alpha runs 0-255
		// and is scaled to 0-1 below, so 0x80 gives about 0.50.
		int sectionIndex = getSectionForPosition(position);
		String sectionName = (String)getSections()[sectionIndex];
		
		SectionHeaderHolder holder = (SectionHeaderHolder)v.getTag();
		holder.headerText.setText(sectionName);
		holder.topSpacer.setVisibility(View.GONE);
        holder.sectionIndex = sectionIndex;

		// Add alpha
		ViewUtils.setAlpha(v, ((float)alpha) / 0xff);
	}

	// set the new data
	public void setData(ArrayList backgrounds, Hashtable availabilities) {
		// The copies are shallow, so later changes to the caller's collections don't reach the
		// adapter. Null clears the current data.
		if ( backgrounds != null )  this.backgrounds = (ArrayList)backgrounds.clone();
		else                     this.backgrounds.clear();
		if ( availabilities != null ) this.availabilities = (Hashtable)availabilities.clone();
		else                       this.availabilities.clear();

        // Refresh sections
        Background[] b = new Background[this.backgrounds.size()];
        b = (Background[])this.backgrounds.toArray(b);
        // The indexer must see the same order as backgrounds, because positions are shared.
        sections.setBackgrounds(b);

        // clear local map
        holdersByBackground.clear();
	}
	
	// The rect of the pinned header's text, inside its background padding.
	@Override
	public boolean getPinnedHeaderRect(View v, int position, Rect rect) {
		SectionHeaderHolder holder = (SectionHeaderHolder)v.getTag();
		// Reuses the padding field. headerText must have a background drawable.
		holder.headerText.getBackground().getPadding(padding);
		// Full row width, with the text bounds inset by the background's top and bottom padding.
		rect.set(0, holder.headerText.getTop()+padding.top, v.getWidth(), holder.headerText.getBottom()-padding.bottom);	
		return true;
	}
	
	// Get the bounding rect for the header at the passed-in position.
	@Override
	public boolean getHeaderRect(View v, int position, Rect rect) {
		SectionHeaderHolder holder = (SectionHeaderHolder)v.getTag();
		rect.set(0, holder.headerText.getTop(), v.getWidth(), holder.headerText.getBottom());	
		return true;
	}
	
	// The header rect, or an empty rect if the header is hidden.
	@Override
	public boolean getHeaderRectOrEmpty(View v, int position, Rect rect) {
		SectionHeaderHolder holder = (SectionHeaderHolder)v.getTag();
		// A hidden header still reports success, with an empty rect.
		if ( holder.header.getVisibility() == View.GONE ) {
			rect.set(0, 0, 0, 0);
			return true;
		}
		// The header view's tag must be the holder, as set when the header was bound.
		return getHeaderRect(holder.header, position, rect);
	}
	
	/* Section data */

	@Override
	protected int c() {
		return backgrounds.size();
	}
	
	@Override
	protected int c(int section) {
		if ( sections == null ) return 0;
		// The section size is the next start minus this start. Starts 0 and 3 give 3, and an empty
		// section gives 0. Past the last section the start is backgrounds.length.
		return sections.getPositionForSection(section+1) -
				sections.getPositionForSection(section);
	}
	
	@Override
	protected int d() {
		// One section per template, including templates with no backgrounds.
		return BackgroundSectionIndexer.sectionNames.length;
	}
	
	@Override
	protected String e(int section) {
		return null;
	}
	
	@Override
	protected int d(int position){
		if (sections == null) return -1;
		return sections.getSectionForPosition(position);
	}
	
	@Override
	public Object getItem(int pos) {
		return backgrounds.get(pos);
	}
	
	@Override
	public synchronized int getPositionForSection(int section){
		if (sections == null) return -1;
        return g(sections.getPositionForSection(section));
	}
	
	@Override
	public synchronized int getSectionForPosition(int position){
		if (sections == null) return -1;
		return sections.getSectionForPosition(h(position));
	}
	
	@Override
	public synchronized Object[] getSections() {
		// if no sections, return a single blank section
		if (sections == null) return new String[] { " " };
		return sections.getSections();
	}
}
