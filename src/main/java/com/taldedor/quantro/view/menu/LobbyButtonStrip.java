/*
 * Shows one lobby from a lobby list as a strip of two buttons whose text, icons and colors come
 * from five styled-attribute slots. updateButtons picks the slots for the two buttons from the
 * shown lobby, which is an InternetLobby if one is set and otherwise a WiFi LobbyDescription. Slot
 * 0 is shown alone while neither lobby is set. Slots 1 and 3 are shown while the player count is
 * below the maximum, and slots 2 and 4 otherwise. isSlotChanged formats a slot's text through
 * TextFormatting and writes it into a ButtonContentHolder cached in the button's tag, and the
 * superclass relayout runs only when something changed. Clicks and long clicks report the slot
 * number on the tapped button to the LobbyActionListener.
 */
package com.taldedor.quantro.view.menu;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.taldedor.quantro.R;
import com.taldedor.quantro.dialog.TextFormatting;
import com.taldedor.quantro.lobby.InternetLobby;
import com.taldedor.quantro.lobby.LobbyFinder;

public class LobbyButtonStrip extends QuantroButtonStrip implements 
        View.OnClickListener, View.OnLongClickListener {
    /*
     * Lobby listing UI.
     */
    
    protected boolean isFull;
    /**
     * The WiFi lobby, shown only while internetLobby is null; when both are null the strip becomes
     * a single loading button showing slot 0.
     */
    protected LobbyFinder.LobbyDescription lobby;
    /**
     * An internet lobby shown instead of a WiFi lobby's description (the internet lobby list).
     */
    protected InternetLobby internetLobby;
    
    /**
     * Receives click reports; while null, clicks are ignored and long clicks are not consumed.
     */
    protected LobbyActionListener listener;
    
    /**
     * Per-slot color read from attributes. colorSet marks the slots that actually supplied one,
     * because 0 is itself a valid color value and cannot mean unset.
     */
    protected int[] colors;
    protected boolean[] colorSet;
    /**
     * Per-slot image and alternate image; an entry is null where the attribute is absent.
     */
    protected Drawable[] icons, altIcons;
    
    public LobbyButtonStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        // The arrays must exist before readAttributes writes into them; resetFields allocates all
        // four at length 5.
        resetFields();
        readAttributes(context, attrs);
        
    }
    
    public LobbyButtonStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        resetFields();
        readAttributes(context, attrs);
    }
    
    private void readAttributes(Context context, AttributeSet attrs) {
        
        // Only attributes present in the XML come back from getIndex, so a slot with no attribute
        // keeps the defaults from resetFields.
        TypedArray a = context.obtainStyledAttributes(attrs, 
                R.styleable.LobbyButtonStrip);

        // Attribute indices: 0-4 colors, 5-9 images, 10-14 alternate images.
        int N = a.getIndexCount();
        for (int i=0; i<N; i++) {
            int index = a.getIndex(i);

            switch (index) {
            case 0:
                // The default 0 is not used, since index is present; colorSet records that this
                // slot has an explicit color.
                colors[0] = a.getColor(index, 0);
                colorSet[0] = true;
                break;
            case 1:
                colors[1] = a.getColor(index, 0);
                colorSet[1] = true;
                break;
            case 2:
                colors[2] = a.getColor(index, 0);
                colorSet[2] = true;
                break;
            case 3:
                colors[3] = a.getColor(index, 0);
                colorSet[3] = true;
                break;
            case 4:
                colors[4] = a.getColor(index, 0);
                colorSet[4] = true;
                break;
             
            case 5:
                icons[0] = a.getDrawable(index);
                break;
            case 6:
                icons[1] = a.getDrawable(index);
                break;
            case 7:
                icons[2] = a.getDrawable(index);
                break;
            case 8:
                icons[3] = a.getDrawable(index);
                break;
            case 9:
                icons[4] = a.getDrawable(index);
                break;
                
            case 10:
                altIcons[0] = a.getDrawable(index);
                break;
            case 11:
                altIcons[1] = a.getDrawable(index);
                break;
            case 12:
                altIcons[2] = a.getDrawable(index);
                break;
            case 13:
                altIcons[3] = a.getDrawable(index);
                break;
            case 14:
                altIcons[4] = a.getDrawable(index);
                break;
            }
        }   
        // The TypedArray goes back to the system pool here and must not be read afterwards.
        a.recycle();
    }
    
    
    /**
     * Writes slot slotIndex's text, images and color into the button at containerIndex, and
     * reports whether any of them differed from what the button already showed. For example, slot
     * 4 with containerIndex 1 formats text code 1060 and alt text 1065 against the shown lobby. It
     * then pushes both strings, plus icons[4] and altIcons[4], into button 1's holder.
     */
    private boolean isSlotChanged(int containerIndex, int slotIndex) {
        // if any fields or components differ, return true.
        
        boolean hasColor = colorSet[slotIndex];
        int color = colors[slotIndex];
        Drawable image = icons[slotIndex];
        Drawable altImage = altIcons[slotIndex];
        
        // TextFormatting text codes for this slot.
        int text = -1;
        int altText = -1;
        
        // Slots 0, 1 and 2 share one pair of text codes, and slots 3 and 4 share another.
        switch(slotIndex) {
        case 0:
        case 1:
        case 2:
            text = 1050;
            altText = 1055;
            break;
        
        case 3:
        case 4:
            text = 1060;
            altText = 1065;
            break;
        }
        
        Resources r = context.getResources();
        // The internet lobby wins when both are set, matching shown(). When neither is set, the
        // null lobby description is passed, which is the loading-card case.
        String fmtText = internetLobby != null ? TextFormatting.format(context, r, 103, text, 10001, internetLobby)
                : TextFormatting.format(context, r, 103, text, 10001, lobby);
        String fmtAltText = internetLobby != null ? TextFormatting.format(context, r, 103, altText, 10001, internetLobby)
                : TextFormatting.format(context, r, 103, altText, 10001, lobby);
        
        QuantroContentWrappingButton container = getButton(containerIndex);
        // The holder is created on first use and cached in the button's tag, so later refreshes
        // compare against what was last shown.
        ButtonContentHolder holder = (ButtonContentHolder) container.getTag();
        if ( holder == null ) {
            holder = new ButtonContentHolder(container);
            container.setTag(holder);
        }
        
        boolean changed = holder.setTitle((CharSequence) fmtText);
        // Each setter sits before the ||, so it always runs. With changed first, the || would
        // short-circuit and skip the remaining setters once anything had changed.
        changed = holder.setDescription(fmtAltText) || changed;
        changed = holder.updateIcon( image ) || changed;
        changed = holder.setAltImage( altImage ) || changed;
        
        // Without an explicit attribute color, the holder keeps whatever color it already had.
        if ( hasColor ) {
            changed = holder.setColor(color) || changed;
        }
        
        return changed;
        
    }
    
    /**
     * Returns to the empty state: no WiFi lobby, no listener and five empty slots. internetLobby
     * and isFull are left as they were.
     */
    private void resetFields() {
        lobby = null;
        listener = null;
        colors = new int[5];
        colorSet = new boolean[5];
        icons = new Drawable[5];
        altIcons = new Drawable[5];

        for (int i=0; i<5; i++) {
            colors[i] = 0;
            colorSet[i] = false;
            icons[i] = null;
            altIcons[i] = null;
        }
    }
    
    public final synchronized LobbyFinder.LobbyDescription getLobbyDescription() {
        return this.lobby;
    }
    
    /**
     * Unlike setDelegate, this refreshes the buttons at once.
     */
    public final synchronized void setLobbyDescription(LobbyFinder.LobbyDescription lobby) {
        this.lobby = lobby;
        updateButtons();
    }
    
    public final synchronized InternetLobby getLobby() {
        return internetLobby;
    }

    public final synchronized void setLobby(InternetLobby lobby) {
        // A non-null internet lobby hides any WiFi description from display; setting null falls
        // back to that description.
        this.internetLobby = lobby;
        updateButtons();
    }

    /**
     * The lobby shown: the internet lobby, else the WiFi lobby's description.
     */
    private Object shown() {
        return internetLobby != null ? internetLobby : lobby;
    }

    public final synchronized void setDelegate(LobbyActionListener l) {
        this.listener = l;
    }
    
    /**
     * The height a list row gives this strip.
     */
    public int getIdealHeight() {
        return getResources().getDimensionPixelSize(R.dimen.lobby_button_strip_height);
    }
    
    /**
     * Shows the lobby's current counts.
     */
    public void refresh() {
        // Same as updateButtons, so a relayout happens only when content or visibility actually
        // changed.
        updateButtons();
    }
    
    @Override
    public final synchronized void updateButtons() {
        // Ensure at least two buttons exist.
        boolean changed = false;
        boolean slotsChanged = false;
        // A newly added button forces a relayout even if its content later compares equal.
        while ( getButtonCount() < 2 ) {
            addButton();
            slotsChanged = true;
        }
        // Both buttons report clicks and long clicks to this strip.
        for (int i=0; i<2; i++) {
            QuantroContentWrappingButton b = getButton(i);
            b.setOnClickListener(this);
            b.setOnLongClickListener(this);
        }

        // OK.  Now depending on our state, we select which cards to show.
        if ( shown() == null ) {
            // Un-set everything beyond slot 0, as this functions as a "loading" card.
            for (int i=1; i<getButtonCount(); ++i) getButton(i).setVisibility(View.GONE);
            // Okay.  Display.
            if ( isSlotChanged(0, 0) || slotsChanged )
                changed = true;
        }
        else if ( internetLobby != null ? internetLobby.getPlayerCount() < internetLobby.getMaxPlayers()
                : lobby.getNumPeople() < lobby.getMaxPeople() ) {
            // There is space for us in this lobby.
            
            if ( !isFull ) slotsChanged = true;
            // In this branch the count is below the maximum and isFull becomes true. slotsChanged
            // is forced only when isFull was false before, which is the first call or a switch
            // from the other branch. For example, 3 players of 4 lands here and shows slots 1 and
            // 3.
            isFull = true;
            // The loading state may have hidden the secondary button, so showing it again counts
            // as a layout change.
            if ( getButton(1).getVisibility() != View.VISIBLE ) { getButton(1).setVisibility(View.VISIBLE); slotsChanged = true; }
            
            // Un-set everything beyond slots 0 and 1.
            for (int i=2; i<getButtonCount(); ++i) getButton(i).setVisibility(View.GONE);
            
            // Update both buttons.
            boolean primaryChanged = isSlotChanged(0, 1);
            // primaryChanged was computed beforehand so that button 0 is always updated, even when
            // isSlotChanged(1, 3) already returns true.
            if ( isSlotChanged(1, 3) || primaryChanged || slotsChanged )
                changed = true;
        }
        else {
            // This lobby is full.
            
            if ( isFull ) slotsChanged = true;
            // Mirrors the branch above with isFull false, for a count that has reached the
            // maximum; for example, 4 players of 4 shows slots 2 and 4.
            isFull = false;
            if ( getButton(1).getVisibility() != View.VISIBLE ) { getButton(1).setVisibility(View.VISIBLE); slotsChanged = true; }
            
            // Un-set everything beyond slots 0 and 1.
            for (int i=2; i<getButtonCount(); ++i) getButton(i).setVisibility(View.GONE);
            
            // Update both buttons.
            boolean primaryChanged = isSlotChanged(0, 2);
            if ( isSlotChanged(1, 4) || primaryChanged || slotsChanged )
                changed = true;
        }
        
        // Handle a new layout if necessary.
        if ( changed ) {
            // The superclass relayout runs only after some content or visibility change.
            super.updateButtons();
        }
    }
    
    /**
     * Buttons are matched by identity against buttons 0 and 1; any other view is ignored.
     */
    public void onClick(View v) {
        // The listener receives the slot shown on the clicked button.
        if ( listener != null ) {
            // Main button reports 0 while loading, 1 when isFull is set and 2 otherwise, the same
            // slot that isSlotChanged placed on button 0.
            if ( v == getButton(0) ) {
                // Main button.
                if ( shown() == null )
                    listener.onLobbyButtonClick(0, shown());
                else if ( isFull )
                    listener.onLobbyButtonClick(1, shown());
                else
                    listener.onLobbyButtonClick(2, shown());
            }
            
            else if ( v == getButton(1) && shown() != null ) {
                // Secondary button.
                if ( isFull )
                    listener.onLobbyButtonClick(3, shown());
                else
                    listener.onLobbyButtonClick(4, shown());
            }
        }
    }
    
    /**
     * Uses the same slot numbering as onClick and returns the listener's answer. It returns false
     * when there is no listener, or when the view is neither button 0 nor button 1 with a lobby
     * shown.
     */
    public boolean onLongClick(View v) {
        boolean consumed = false;
        if ( listener != null ) {
            if ( v == getButton(0) ) {
                // Main button.
                if ( shown() == null ) 
                    consumed = listener.onLobbyButtonLongClick(0, shown());
                else if ( isFull )
                    consumed = listener.onLobbyButtonLongClick(1, shown());
                else
                    consumed = listener.onLobbyButtonLongClick(2, shown());
            }
            
            else if ( v == getButton(1) && shown() != null ) {
                // Secondary button.
                if ( isFull )
                    consumed = listener.onLobbyButtonLongClick(3, shown());
                else
                    consumed = listener.onLobbyButtonLongClick(4, shown());
            }
        }
        
        return consumed;
    }
}
