/*
 * Supplies one MainMenuButtonStrip per menu item for a main menu page list. getView either reuses
 * or inflates a strip and decides whether its button is enabled from the application's premium and
 * multiplayer unlock flags. It also records which strip currently shows each item in
 * buttonsByItem. refreshItem uses that map to redraw only the strip for an item whose state
 * changed. Both methods are synchronized on the adapter, so map updates and refreshes do not
 * interleave.
 */
package com.taldedor.quantro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.taldedor.quantro.utils.Features;
import com.taldedor.quantro.view.button.strip.MainMenuButtonStrip;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

class MainMenuButtonAdapter  extends ArrayAdapter<Integer> {
    
    final MainMenuActivity activity;
    
    /**
     * Holds at most one entry per strip, since getView drops a strip's old entry before adding its
     * new one.
     */
    Hashtable<Integer, MainMenuButtonStrip> buttonsByItem = new Hashtable<Integer, MainMenuButtonStrip>();
    
    public MainMenuButtonAdapter(MainMenuActivity a, Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        activity = a;
    }
    
    public synchronized void refreshItem(Integer item) {
        // Only items already bound by getView have a strip here; any other item is ignored.
        if (buttonsByItem.containsKey(item)) {
            MainMenuButtonStrip button = buttonsByItem.get(item);
            
            button.refresh();
            
            // The button's state, categories, icons, etc might have changed.  Update
            // things accordingly.
            notifyDataSetChanged();
        }
    }
    
    @Override 
    public synchronized View getView(int pos, View inView, ViewGroup parent) {
        View v = inView;
        MainMenuButtonStrip b = null;
        // A recycled view carries its strip in the tag with its menu data already set; only
        // freshly inflated strips receive the activity's title, description, color and state
        // arrays.
        if (v != null) {
            b = (MainMenuButtonStrip)v.getTag();
        } else {
            final LayoutInflater inflater = activity.getLayoutInflater();
            v = inflater.inflate(R.layout.main_menu_button_strip_layout, parent, false);
            b = (MainMenuButtonStrip)v;
            b.setMenuItemTitles(activity.menuItemTitles);
            b.setMenuItemDescriptions(activity.menuItemDescriptions);
            b.setMenuItemDescriptionsDisabled(activity.menuItemDescriptionsDisabled);
            b.setMenuItemColors(activity.menuItemColors);
            b.setMenuItemStates(activity.menuItemStates);
            v.setTag(b);
            b.setDelegate(activity);
        }
        
        // update
        int item = getItem(pos);
        QuantroApplication app = (QuantroApplication)activity.getApplication();
        if (!Features.isMultiplayerFree()) {
        }
        boolean enabled;
        // The WiFi lobby item is disabled without premium. The multiplayer item is disabled when
        // multiplayer is not free and neither the unlock nor premium is owned. Every other item is
        // enabled.
        if (item == activity.wifiLobbyMenuItem && !app.hasPremium) {
            enabled = false;
        } else if (!Features.isMultiplayerFree() && item == activity.multiplayerMenuItem
                && !app.hasMultiplayerUnlock && !app.hasPremium) {
            enabled = false;
        } else {
            enabled = true;
        }
        b.getButton(0).setClickable(enabled);
        b.getButton(0).setEnabled(enabled);
        b.setMenuItem(item);
        
        // Remove any entries pointing to this button...
        for (Iterator<Map.Entry<Integer, MainMenuButtonStrip>> i = buttonsByItem.entrySet().iterator(); i.hasNext(); ) {
            // A recycled strip may still be registered under the item it showed before; leaving
            // that entry would make refreshItem refresh a strip that now shows a different item.
            if (i.next().getValue() == b) i.remove();
        }
        
        // ...then re-add to point to the correct item.
        buttonsByItem.put(item, b);
        
        // Give each button its ideal height.
        b.getLayoutParams().height = b.getIdealHeight();
        
        return v;
    }

}
