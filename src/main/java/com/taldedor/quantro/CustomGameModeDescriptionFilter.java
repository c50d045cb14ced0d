package com.taldedor.quantro;

import android.text.InputFilter;
import android.text.Spanned;

class CustomGameModeDescriptionFilter implements InputFilter {
    
    final CustomGameModeActivity activity;
    
    CustomGameModeDescriptionFilter(CustomGameModeActivity a) {
        activity = a;
    }
    
    /**
     * Same rule as CustomGameModeNameFilter, against maxDescriptionLength: an over-long edit is
     * refused whole, with the replaced text returned so nothing changes.
     */
    @Override
    public CharSequence filter(CharSequence source, int start, int end,
            Spanned dest, int dstart, int dend) {
        // Let's simply prevent input past our maximum length.
        int newLen = dest.length() - (dend-dstart) + (end - start);
        boolean allow = newLen <= activity.maxDescriptionLength;
        
        // If we allow, return null, else return the subsequence from dstart to dend,
        // exclusive.
        if (allow) return null;
        else return dest.subSequence(dstart, dend);
    }
    
}
