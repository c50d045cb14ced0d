/*
 * Callbacks for selecting, updating or clearing a background choice, and for turning shuffle on or
 * off.
 */
package com.taldedor.quantro.view.options;

import com.taldedor.quantro.content.Background;

public interface BackgroundSelectionListener {

    void selectBackground(Background background);
    
    void updateBackground(Background background, boolean selected);
    
    void clearSelection();
    
    void setShuffle(boolean shuffle);
    
}
