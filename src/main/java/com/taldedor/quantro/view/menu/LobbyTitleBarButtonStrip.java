/*
 * Runs a four-button title bar for a lobby screen. Button 0 is a disabled detail button showing
 * the lobby name and formatted status, and buttons 1, 2 and 3 hold the action, chat and info
 * functions with fixed icons and labels. The setters only store state, so changes to the lobby,
 * WiFi mode and detail level appear on the next updateButtons. That call creates the four buttons,
 * wires listeners and refills each one through updateButton. Each function constant equals its
 * button index, so a click maps straight back to its function for the TitleBarListener.
 */
package com.taldedor.quantro.view.menu;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldedor.quantro.R;
import com.taldedor.quantro.dialog.TextFormatting;
import com.taldedor.quantro.lobby.LobbyStatus;

public class LobbyTitleBarButtonStrip extends QuantroButtonStrip
    implements View.OnClickListener, View.OnLongClickListener {
    
    private TitleBarListener listener;
    /**
     * While null, the detail button shows the empty-lobby title and description.
     */
    private LobbyStatus lobby;
    
    /**
     * Color of the detail button; it starts as opaque grey and is replaced by the WiFi or internet
     * color only through setWifiMode.
     */
    private int currentColor;
    /**
     * The chat, action and info buttons pick one of these directly from useWifi on each refresh.
     */
    private int wifiColor, internetColor;
    private boolean detailed;
    private boolean useWifi;
    
    /**
     * Indexed by function constant; the DETAIL entries stay null because that button shows text
     * only.
     */
    private Drawable[] icons;
    private String[] labels;
    
    public LobbyTitleBarButtonStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initResources(context);
    }
    
    public LobbyTitleBarButtonStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        initResources(context);
    }
    
    private void initResources(Context context) {
        Resources r = context.getResources();
        listener = null;
        lobby = null;
        
        currentColor = 0xff888888;
        wifiColor = r.getColor(R.color.lobby_wifi);
        internetColor = r.getColor(R.color.lobby_internet);
        useWifi = true;
        detailed = false;
        
        // Length 4 so the arrays can be indexed by the function constants; index 0 (DETAIL) is
        // never filled.
        icons = new Drawable[4];
        icons[CHAT] = r.getDrawable(R.drawable.action_chat_baked);
        icons[ACTION] = r.getDrawable(R.drawable.action_play_baked);
        icons[INFO] = r.getDrawable(R.drawable.action_about_baked);
        
        labels = new String[4];
        labels[CHAT] = r.getString(R.string.menu_lobby_tab_chat_description);
        labels[ACTION] = r.getString(R.string.menu_lobby_tab_vote_description);
        labels[INFO] = r.getString(R.string.menu_lobby_tab_info_description);
        
    }
    
    public final synchronized void setSelectedButton(int index) {
        // Fewer than four buttons means they have not been built yet, and the loop below needs all
        // four.
        if ( getButtonCount() < 4 )
            updateButtons();
        
        for (int i=0; i<4; i++) {
            // At most one button ends up selected; an index outside 0..3 clears all four.
            getButton(i).setButtonSelected(index == i);
        }
    }
    
    public final synchronized void setLobby(LobbyStatus status) {
        // Stored only; it shows after the next updateButtons.
        this.lobby = status;
    }
    
    public final synchronized void setListener(TitleBarListener listener) {
        this.listener = listener;
    }
    
    public final synchronized void setWifiMode(boolean useWifi) {
        this.useWifi = useWifi;
        // The detail color changes now but is only applied when updateButton next runs for DETAIL.
        currentColor = useWifi ? wifiColor : internetColor;
    }
    
    @Override
    public final synchronized void updateButtons() {
        super.updateButtons();
        // Ensure all four buttons exist.
        while ( getButtonCount() < 4 ) {
            addButton();
        }
        
        getButton(0).setVisibility(View.VISIBLE);
        
        // Every button reports clicks and long clicks to this strip.
        for (int i=0; i<getButtonCount(); i++) {
            QuantroContentWrappingButton b = getButton(i);
            b.setOnClickListener(this);
            b.setOnLongClickListener(this);
        }
        
        // View index and function are equal for every button, so DETAIL refills button 0, ACTION
        // button 1, and so on.
        updateButton(DETAIL, DETAIL);
        updateButton(CHAT, CHAT);
        updateButton(ACTION, ACTION);
        updateButton(INFO, INFO);
    }
    
    public final synchronized void setDetailed(boolean detailed) {
        this.detailed = detailed;
    }
    
    /**
     * ACTION sits at index 1 and CHAT at 2, so the strip's order is detail, action, chat, info.
     */
    private static final int DETAIL = 0;
    private static final int CHAT = 2;
    private static final int ACTION = 1;
    private static final int INFO = 3;
    
    /**
     * Fills the button at viewIndex with the content for function. All four cases set a title, but
     * only DETAIL sets a description and only the other three set an image. The fields left unset
     * are written as null, so text or images from an earlier call are cleared.
     */
    private void updateButton(int viewIndex, int function) {
        
        String title = null;
        String description = null;
        Drawable image = null;
        int color = 0xff888888;
        
        // The detail flag only affects the DETAIL description.
        int detail = detailed ? 10001 : 10000;
        switch(function) {
        
        case DETAIL:
            if ( lobby != null ) {
                // A lobby whose name is not known yet is shown as connecting.
                title = lobby.getLobbyName() == null
                        ? "Connecting"
                        : lobby.getLobbyName();
                int res = useWifi ? 1008 : 1007;
                description = TextFormatting.format(context, null, 
                        103,
                        res, detail, -1, lobby);
            }
            else {
                title = getResources().getString(R.string.menu_lobby_empty_title);
                description = getResources().getString(R.string.menu_lobby_empty_description);
            }
            
            color = currentColor;
            break;
            
        case INFO:
            // title and image only.
            title = labels[INFO];
            image = icons[INFO];
            color = useWifi ? wifiColor : internetColor;
            break;
            
        case CHAT:
            // title and image only.
            title = labels[CHAT];
            image = icons[CHAT];
            color = useWifi ? wifiColor : internetColor;
            break;
            
        case ACTION:
            // title and image only.
            title = labels[ACTION];
            image = icons[ACTION];
            color = useWifi ? wifiColor : internetColor;
            break;
        }
        
        // Update the button's content views.
        View v = getButton(viewIndex).getContentView();
        TextView titleView = (TextView) v.findViewById(R.id.button_content_title);
        if ( titleView != null )
            titleView.setText(title);
        TextView descView = (TextView) v.findViewById(R.id.button_content_description);
        if ( descView != null )
            descView.setText(description);
        ImageView imageView = (ImageView) v.findViewById(R.id.button_content_image_drawable);
        if ( imageView != null ) {
            imageView.setImageDrawable(image);
        }
        
        getButton(viewIndex).setColor(color);
        
        // If the function is description, then we must disable the button
        if ( function == DETAIL ) {
            // The detail button is informational only; once disabled it does not deliver clicks.
            getButton(viewIndex).setEnabled(false);
        }
    }

    public void onClick(View view) {
        if ( listener != null ) {
            int index = -1;
            if ( view == getButton(0) ) {
                index = DETAIL;
            }
            else if ( view == getButton(CHAT) ) {
                index = CHAT;
            }
            else if ( view == getButton(ACTION) ) {
                index = ACTION;
            }
            else if ( view == getButton(INFO) ) {
                index = INFO;
            }
            
            if ( index >= 0 ) {
                // The index is sent as both arguments because view index and function are equal
                // here.
                listener.onTitleBarButtonClick(index, index);
            }
        }
    }

    public boolean onLongClick(View view) {
        boolean consumed = false;
        
        if ( listener != null ) {
            int index = -1;
            if ( view == getButton(0) ) {
                index = DETAIL;
            }
            else if ( view == getButton(CHAT) ) {
                index = CHAT;
            }
            else if ( view == getButton(ACTION) ) {
                index = ACTION;
            }
            else if ( view == getButton(INFO) ) {
                index = INFO;
            }
            
            if ( index >= 0 ) {
                // Long clicks are not passed to the listener.
            }
        }
        
        // consumed is never set, so this returns false and the long press is left to default
        // handling.
        return consumed;
        
    }
}
