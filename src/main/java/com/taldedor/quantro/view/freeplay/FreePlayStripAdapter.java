/*
 * Maps positions in an array of mode ids to four fixed sections, classifying each mode by
 * ModeRegistry.isCustom and by whether numberQPanes is 2. All methods are synchronized on the
 * adapter, so setModes can swap the array while lookups read it. Section lookups scan the array
 * from the start, so results are correct only if modes are grouped in section order.
 */
package com.taldedor.quantro.view.freeplay;

import android.widget.SectionIndexer;

import com.taldedor.quantro.model.modes.ModeRegistry;

/**
 * A SectionIndexer over the game modes shown in a
 * FreePlayGameManagerStripView.
 * 
 */

class FreePlayStripAdapter implements SectionIndexer {
	
	final FreePlayGameManagerStripView stripView;
	
	protected String [] sectionNames;
	protected Integer [] modes;
	
	public FreePlayStripAdapter(FreePlayGameManagerStripView stripView, Integer [] initModes) {
		
		this.stripView = stripView;
		
		this.sectionNames = new String [] { "Quantro", "Retro", "Custom Quantro", "Custom Retro" };
		this.modes = initModes;
	}
	
	
	//
	// Connection to the outside world.
	//
	
	public synchronized void setModes(Integer [] modes) {
		this.modes = modes;
	}

	/**
	 * Section indexing
	 * 
	 */
	
	public synchronized boolean isSectionStart(int index) {
		// This is a section start if and only if isCustom or numberQPanes differ
		// between index and index-1
		
		if (index < 0 || index >= modes.length)
			return false;
		
		if (index == 0)
			return true;
		
		boolean quantro = ModeRegistry.numberQPanes(modes[index]) == 2;
		boolean custom = ModeRegistry.isCustom(modes[index]);
		
		boolean prevQuantro = ModeRegistry.numberQPanes(modes[index-1]) == 2;
		boolean prevCustom = ModeRegistry.isCustom(modes[index-1]);
		
		// A new section starts when either flag changes; for example, a two-pane standard mode
		// followed by a one-pane standard mode starts Retro.
		return !(quantro == prevQuantro && custom == prevCustom);
	}
	
	@Override
	public synchronized int getPositionForSection(int section) {
		if (section == 0)
			return 0;
		
		if (section == 1) {
			// Returns the first index that is not plain Quantro; if there are no Retro modes, this
			// is the first custom mode.
			for (int i = 0; i < modes.length; i++)
				if ((ModeRegistry.isCustom(modes[i]) || ModeRegistry.numberQPanes(modes[i]) == 1))
					return i;
		}
		
		if (section == 2) {
			for (int i = 0; i < modes.length; i++)
				if (ModeRegistry.isCustom(modes[i]))
					return i;
		}
		
		if (section == 3) {
			for (int i = 0; i < modes.length; i++)
				if (ModeRegistry.isCustom(modes[i]) && ModeRegistry.numberQPanes(modes[i]) == 1)
					return i;
		}
		
		// A section number outside 0 to 3, or a section with no matching mode, yields
		// modes.length, one past the last position.
		return modes.length;
	}

	@Override
	public synchronized int getSectionForPosition(int position) {
		// Depends on isCustom and numberQPanes.  
		if (position < 0 || position >= modes.length)
			return -1;
		
		// Any pane count other than 2 is treated as Retro.
		boolean quantro = ModeRegistry.numberQPanes(modes[position]) == 2;
		boolean custom = ModeRegistry.isCustom(modes[position]);
		
		if (quantro && !custom) {
			return 0;	// Quantro
		}
		else if (!quantro && !custom) {
			return 1;	// Retro
		}
		else if (quantro && custom) {
			return 2;	// Custom Quantro
		}
		else if (!quantro && custom) {
			return 3;	// Custom Retro
		}
		
		return 0;
	}

	@Override
	public synchronized Object[] getSections() {
		// Returns the field itself, and its order fixes the section numbers 0 to 3 that the other
		// methods use.
		return sectionNames;
	}
}
