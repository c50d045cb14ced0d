package com.taldedor.quantro;

import android.text.InputFilter;
import android.text.Spanned;

/* - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
 * - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
 * InputFilter instances
 * 
 */
class CustomGameModeNameFilter implements InputFilter {
    
    final CustomGameModeActivity activity;
    
    CustomGameModeNameFilter(CustomGameModeActivity a) {
        activity = a;
    }
    
    /**
     * Refuses a whole edit that would exceed maxNameLength, without truncating. Example: 4 chars,
     * replacing 1 with 3 gives 4-1+3=6. Returning the replaced range leaves the text unchanged.
     */
    @Override
    public CharSequence filter(CharSequence source, int start, int end,
            Spanned dest, int dstart, int dend) {
        // Let's simply prevent input past our maximum length.
        int newLen = dest.length() - (dend-dstart) + (end - start);
        boolean allow = newLen <= activity.maxNameLength;
        
        // If we allow, return null, else return the subsequence from dstart to dend,
        // exclusive.
        if (allow) return null;
        else return dest.subSequence(dstart, dend);
    }
    
}
