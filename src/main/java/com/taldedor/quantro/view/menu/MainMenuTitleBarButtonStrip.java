/*
 * Runs a main-menu title bar. Its first button shows the title, description and color of the
 * current menu item, and up to visibleCount buttons beside it report clicks to a MainMenuListener.
 * updateButtons looks up the item in the titles, descriptions and colors arrays by menuIndex. It
 * writes the item either through a ButtonContentHolder or, when the content layout has a
 * ViewFlipper, into the hidden flipper child before flipping to it. When a background drawable is
 * set, onDraw masks every button's content by that drawable's alpha using offscreen bitmaps sized
 * in onLayout, then draws highlights on top.
 */
package com.taldedor.quantro.view.menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.taldedor.quantro.R;

public class MainMenuTitleBarButtonStrip extends QuantroButtonStrip
    implements View.OnClickListener, View.OnLongClickListener, ButtonCallback {

    // How many buttons are shown.
    private int visibleCount;
    // Which menu item are we showing?  Negative means none is set.
    private int menuIndex;
    /**
     * Indexed by menuIndex; each non-null array must be longer than any index passed to
     * setMenuIndex.
     */
    private String titles[];
    private String descriptions[];
    private int colors[];
    
    /**
     * While null, clicks, long clicks and button selection all do nothing.
     */
    private MainMenuListener listener;
    
    /**
     * When set, buttons stop drawing their own content and highlight, and onDraw composites them
     * instead.
     */
    private Drawable background;
    
    // We smeer the QuantroContentWrappingButtons onto a canvas, and then do
    // another pass that actually shows the background.
    private Bitmap backBitmap;
    private Canvas backCanvas;
    private Bitmap frontBitmap;
    private Canvas frontCanvas;
    /**
     * Holds the DST_IN mode used to mask button content by the background's alpha.
     */
    private Paint paint;
    
    public MainMenuTitleBarButtonStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initState();
    }
    
    public MainMenuTitleBarButtonStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        initState();
    }
    
    private void initState() {
        menuIndex = -1;
        titles = null;
        descriptions = null;
        colors = null;
        
        listener = null;
        
        background = null;
        backBitmap = null;
        backCanvas = null;
        frontBitmap = null;
        frontCanvas = null;
        paint = new Paint();
        // With DST_IN, a content pixel of alpha 255 over a background pixel of alpha 128 ends at
        // alpha 128, and content over a fully transparent background disappears.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        
        // ViewGroups skip onDraw by default; this lets the composite in onDraw run.
        setWillNotDraw(false);
    }
    
    public final synchronized void setThreeButtonMode() {
        // Stored only, and applied on the next updateButtons. Until then visibleCount is 0 and
        // only button 0 is shown.
        this.visibleCount = 3;
    }
    
    public final synchronized void setMenuIndex(int index) {
        // Refreshes only when the index differs, so repeating the same item does not flip the
        // flipper again.
        boolean changed = menuIndex != index;
        menuIndex = index;
        
        if ( changed )
            updateButtons();
    }
    
    public final synchronized void setButtonBackground(Drawable drawable) {
        background = drawable;
        // The bounds use the current size, which is 0 by 0 before the first layout; onLayout
        // resets them when the layout changes.
        if ( background != null )
            background.setBounds(0, 0, getWidth(), getHeight());
        
        // Children draw themselves only when there is no background drawable.
        for (int i=0; i<getButtonCount(); i++) {
            QuantroContentWrappingButton b = getButton(i);
            b.setDrawHighlight(drawable == null);
            b.setDrawContent(drawable == null);
        }
    }
    
    public final synchronized void setListener(MainMenuListener l) {
        this.listener = l;
    }
    
    public final synchronized void setColors(int[] colors) {
        // Stored by reference and read on the next updateButtons; setTitles and setDescriptions
        // behave the same way.
        this.colors = colors;
    }
    
    public final synchronized void setTitles(String[] titles) {
        this.titles = titles;
    }
    
    @Override
    public final boolean canSelectButton(QuantroContentWrappingButton button) {
        // Button 0 (index 0) and views that match no button (index -1) are never selectable, and
        // no button is selectable without a listener.
        boolean allow = false;
        if ( listener != null ) {
            int index = -1;
            for (int i=0; i<getButtonCount(); i++)
                if (getButton(i) == button) index = i;
            if ( index > 0 )
                allow = listener.canSelectTitleBarButton(this, index);
        }
        
        return allow;
    }
    
    @Override
    public final synchronized void updateButtons() {
        // Ensure at least one button exists.
        boolean changed = false;
        while ( getButtonCount() <= 0 ) {
            addButton();
            changed = true;
        }
        getButton(0).setVisibility(View.VISIBLE);
        
        // Change visibility first, then perform other updates.
        for (int i=0; i<getButtonCount(); i++) {
            // Example: with visibleCount 3, buttons 0, 1 and 2 are visible and any from 3 up are
            // gone; with the default 0, only button 0 is visible.
            boolean visible = i == 0 || visibleCount > i;
            QuantroContentWrappingButton b = getButton(i);
            // Compared before setVisibility, so only a real visibility change marks the strip for
            // relayout.
            changed = changed || b.getVisibility() != (visible ? View.VISIBLE : View.GONE);
            b.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        
        for (int i=0; i<getButtonCount(); i++) {
            QuantroContentWrappingButton b = getButton(i);
            b.setOnClickListener(this);
            b.setOnLongClickListener(this);
            b.setButtonCallback(this);
        }
        
        // Our GUI handling depends on the current reported menu item.
        String title = null;
        String description = null;
        int color = Color.WHITE;
        // With no item chosen, the placeholder is shown in white.
        if ( menuIndex < 0 ) {
            title = "No menu item set";
            description = title;
        }
        else {
            title = titles != null ? titles[menuIndex]
                    : "mMenuItemTitle not set";
           
            description = descriptions != null ? descriptions[menuIndex]
                    : "mMenuItemDescription not set";
            
            color = colors != null ? colors[menuIndex] : Color.WHITE;
        }
        
        View v = getButton(0).getContentView();
        QuantroContentWrappingButton background = getButton(0);
        
        boolean updated = false;
        ViewFlipper flipper = null;
        ButtonContentHolder holder = null;
        // The tag fixes this button's display mode on the first pass. It becomes a ViewFlipper if
        // the content layout has one, otherwise a ButtonContentHolder, and every later call reuses
        // that choice.
        Object tag = background.getTag();
        
        if ( tag == null ) {
            // first pass.  Attempt to store a ViewFlipper in the QCWB.
            flipper = (ViewFlipper) v.findViewById(R.id.button_content_flipper);
            if ( flipper != null ) {
                // ok; it'll work.
                background.setTag(flipper);
            }
            else {
                holder = new ButtonContentHolder(background);
                background.setTag(holder);
                updated = false;
            }
        }
        else if ( tag instanceof ButtonContentHolder ) {
            // normal.  Pass to ButtonContentHolder
            updated = false;
            holder = (ButtonContentHolder) tag;
        }
        else {
            // flipping
            updated = true;
            flipper = (ViewFlipper) tag;
        }
        
        // A holder reports whether its content changed.
        // A flipper is always updated, showing the other child.
        
        if ( holder != null ) {
            // Each setter runs before the ||, so all three fields are written; updated reports
            // whether any of them differed.
            updated = holder.setTitle((CharSequence) title);
            updated = holder.setDescription(description) || updated;
            updated = holder.setColor(color) || updated;
        }
        
        else {
            // Flipping.  Flip to an updated view.
            int index = flipper.getDisplayedChild();
            // Alternates between children 0 and 1: displayed 0 gives 1 and displayed 1 gives 0, so
            // the new text goes into the hidden child.
            index = (index + 1) % 2;
            
            // grab the view and set the title and description.
            View child = flipper.getChildAt(index);
            
            TextView titleView = (TextView) child.findViewById(R.id.button_content_title);
            if ( titleView != null ) 
                titleView.setText(title);
            TextView descriptionView = 
                (TextView) child.findViewById(R.id.button_content_description);
            if ( descriptionView != null )
                descriptionView.setText(description);
            // The color goes on the button itself, not on the flipper child.
            getButton(0).setColor(color);
            
            // finally, show the updated child.
            if ( index >= 0 )
                flipper.setDisplayedChild(index);
            // A flip is always a visible change, so it always leads to a relayout.
            updated = true;
        }
        
        changed = changed || updated;
        
        
        
        // The main button will always be disabled.
        getButton(0).setEnabled(false);
        // Button 0 is also made not clickable; onClick and onLongClick skip index 0 as well.
        getButton(0).setClickable(false);
            
        // Handle a new layout if necessary.
        if ( changed ) {
            super.updateButtons();
        }
    }
    
    public final synchronized void setDescriptions(String[] descriptions) {
        this.descriptions = descriptions;
    }
    
    /*
     * Handlers
     */
    
    public void onClick(View view) {
        // If a view matched twice, the last match would win; button 0 and unmatched views report
        // nothing. menuIndex is passed along so the listener knows which item the bar shows.
        if ( listener != null ) {
            int which = -1;
            for (int i=0; i<getButtonCount(); i++) 
                if (view == getButton(i)) which = i;
            
            if ( which > 0 )
                listener.onTitleBarButtonClick(this, which, menuIndex);
        }
    }
    
    /**
     * Content is drawn with setDrawContent switched on only around drawContent, so the buttons'
     * normal draw passes leave content to this composite.
     */
    protected synchronized void onDraw(Canvas canvas) {
        // If background null (the default, flat color), do the default
        // draw path.
        if ( background == null ) {
            super.onDraw(canvas);
            return;
        }
        
        // Clear both offscreen buffers.
        backBitmap.eraseColor(0);
        frontBitmap.eraseColor(0);

        // Draw each button's content onto the front canvas.
        for (int i=0; i<getButtonCount(); i++) {
            QuantroContentWrappingButton button = getButton(i);
            
            frontCanvas.save();
            // Translating by the button's position places its content where the button sits inside
            // the strip.
            frontCanvas.translate(button.getLeft(), button.getTop());
            button.setDrawContent(true);
            button.drawContent(frontCanvas);
            button.setDrawContent(false);
            frontCanvas.restore();
        }
        
        // Draw the background, keep the content only where the background
        // is opaque, and draw the result onto our canvas.
        background.draw(backCanvas);
        // DST_IN masks the content in frontBitmap by backBitmap's alpha; the background's colors
        // are not copied, only its alpha is used.
        frontCanvas.drawBitmap(backBitmap, 0, 0, paint);
        canvas.drawBitmap(frontBitmap, 0, 0, null);
        
        // Now start drawing everybody's highlight effect, if applicable, etc.
        for (int i=0; i<getButtonCount(); i++) {
            QuantroContentWrappingButton button = getButton(i);
            
            canvas.save();
            canvas.translate(button.getLeft(), button.getTop());
            button.setDrawHighlight(true);
            // Highlights are drawn after the composite, so they sit on top and are not masked.
            button.draw(canvas);
            button.setDrawHighlight(false);
            canvas.restore();
        }

    }
    
    /**
     * Rebuilds both ARGB_8888 buffers only when changed is true. For a 480 by 96 strip, each
     * buffer takes 480 × 96 × 4 = 184,320 bytes.
     */
    protected synchronized void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        
        if ( changed ) {
            if ( background != null)
                background.setBounds(0, 0, right-left, bottom-top);
            
            backBitmap = Bitmap.createBitmap(right-left, bottom-top, Bitmap.Config.ARGB_8888);
            backCanvas = new Canvas(backBitmap);
            frontBitmap = Bitmap.createBitmap(right-left, bottom-top, Bitmap.Config.ARGB_8888);
            frontCanvas = new Canvas(frontBitmap);
        }
    }

    public boolean onLongClick(View view) {
        boolean consumed = false;
        if ( listener != null ) {
            int which = -1;
            for (int i=0; i<getButtonCount(); i++) 
                if (view == getButton(i)) which = i;
            
            // Returns the listener's answer, so the listener decides whether the long press is
            // consumed; button 0 and unmatched views return false.
            if ( which > 0 )
                consumed = listener.onTitleBarButtonLongClick(this, which);
        }
        
        return consumed;
    }
}
