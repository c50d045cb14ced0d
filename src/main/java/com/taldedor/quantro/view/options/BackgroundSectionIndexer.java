package com.taldedor.quantro.view.options;

import android.widget.SectionIndexer;

import com.taldedor.quantro.content.Background;

class BackgroundSectionIndexer implements SectionIndexer {

    /**
     * Section index equals template ordinal, because templates is values() in declaration order.
     */
    protected static final Background.Template[] templates = Background.Template.values();
    protected static final String[] sectionNames = new String[templates.length];
    static {
    	for (int i = 0; i < templates.length; i++) {
    		sectionNames[i] = Background.getTemplateName(templates[i]);
    	}
    }
	
    protected Background[] backgrounds;
    
    
    public BackgroundSectionIndexer(Background[] backgrounds) {
        this.backgrounds = backgrounds;
    }

    // Replace the indexed backgrounds
    public synchronized void setBackgrounds(Background[] bg) {
        // The position lookups assume bg is ordered by template ordinal.
        this.backgrounds = bg;
    }
    
    // Returns true if the Background at 'position' starts a new section.
    public synchronized boolean isSectionStart(int position) {
    	// Out of bounds => not a section start
    	if (position < 0 || position >= backgrounds.length) return false;
    	// position 0 is ALWAYS a section start
    	if (position == 0) return true;
    	// Background at position is a section start if it has a different
    	// template than the one at position-1
    	return (backgrounds[position].getTemplate() != backgrounds[position-1].getTemplate());
    }


    @Override
    public synchronized int getPositionForSection(int section) {
    	// This returns the first position in the proper section.  We are always
    	// required to return SOME position, but if there are no more sections
    	// we return backgrounds.length as this is guaranteed to be out of bounds.
    	
    	// This strategy amounts to:
    	// Walk along elements of backgrounds[].  If the ordinal value of its template
    	// is at least that of the section's template, this is the position of our section.
    	// If we hit the end of the array, return the array end. 
         if (section < (sectionNames.length)) {
         	final int ordinal_target = BackgroundSectionIndexer.templates[section].ordinal();
         	for (int position = 0; position < backgrounds.length; position++) {
         		// Example: ordinals [0, 0, 2, 2] and section 1 give 2. Template 1 has no
         		// backgrounds, so its empty section starts where section 2 does.
         		if (ordinal_target <= backgrounds[position].getTemplate().ordinal()) return position;
         	}
         	return backgrounds.length;
         }
         return backgrounds.length;
    }

    @Override
    public synchronized int getSectionForPosition(int position) { 
    	// This query is kinda open-ended, given as it can be called anywhere in the list.
    	// We take a simpler approach than (for instance) a binary search--we simply get
    	// the ordinal value of templates.
    	return (position < 0 || position >= backgrounds.length) ? -1 :
    			backgrounds[position].getTemplate().ordinal();
    }
    

    @Override
    public synchronized Object[] getSections() {
        // Returns the shared static array.
        return sectionNames;
    }
  
}
