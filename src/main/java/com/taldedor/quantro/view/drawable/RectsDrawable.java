/*
 * Draws a list of colored rectangles, each either filled or drawn as a border outline, shifted by
 * the drawable's bounds origin. Items are appended with addItem and painted in insertion order, so
 * later items cover earlier ones. Each item is painted by clipping the canvas to a region and
 * filling that clip. A selected item also carries a helper-built drawable, painted beneath it,
 * that is positioned when the item is selected and again whenever setBounds runs. Intrinsic size
 * changes only when updateIntrinsicSize is called, so callers call it after adding items.
 */
package com.taldedor.quantro.view.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * A drawable responsible for rendering a set of solid rectangles and hollow rectangles.
 */
public class RectsDrawable extends Drawable {

    public enum Type {
        SOLID,
        EMPTY
    }

    /**
     * Both stay 0 until updateIntrinsicSize runs, because addItem does not refresh them.
     */
    private int intrinsicWidth = 0;
    private int intrinsicHeight = 0;

    private Rect bounds = new Rect(0, 0, 0, 0);
    /**
     * A fraction from 0 to 1, taken from setAlpha's 0 to 255 value, that scales each item's own
     * color alpha.
     */
    private float alpha = 1f;

    private ArrayList<RectItem> items = new ArrayList<RectItem>();

    private Paint paint = new Paint();
    private ColorFilter colorFilter;

    /**
     * Scratch objects reused across draw, setBounds and selection calls instead of being created
     * per item.
     */
    private Rect drawRect = new Rect();
    private Rect scratchRect = new Rect();
    private Region clipRegion = new Region();

    public RectsDrawable(Context context) {
    }


    /**
     * Unions four strips of the given thickness along the left, top, right and bottom edges. For
     * rect (0,0,10,10) with thickness 2 the strips cover x 0..2, y 0..2, x 8..10 and y 8..10,
     * leaving the 2..8 interior out.
     */
    private void addBorderRegion(Region region, Rect rect, int thickness) {
        region.op(rect.left,
                rect.top,
                rect.left + thickness,
                rect.bottom,
                Region.Op.UNION);
        region.op(rect.left,
                rect.top,
                rect.right,
                rect.top + thickness,
                Region.Op.UNION);
        region.op(rect.right - thickness,
                rect.top,
                rect.right,
                rect.bottom,
                Region.Op.UNION);
        region.op(rect.left,
                rect.bottom - thickness,
                rect.right,
                rect.bottom,
                Region.Op.UNION);
    }

    public void updateIntrinsicSize() {
        // With no items, both sizes reset to 0 instead of keeping the MAX/MIN sentinels below.
        if (items.size() == 0) {
            intrinsicWidth = 0;
            intrinsicHeight = 0;
            return;
        }

        // Find min and max region for contained items.
        Rect minMaxRect = new Rect(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
        RectItem item;
        for (int i = 0; i < items.size(); i++) {
            item = items.get(i);
            minMaxRect.left = Math.min(minMaxRect.left, item.rect.left);
            minMaxRect.top = Math.min(minMaxRect.top, item.rect.top);
            minMaxRect.right = Math.max(minMaxRect.right, item.rect.right);
            minMaxRect.bottom = Math.max(minMaxRect.bottom, item.rect.bottom);
        }

        // Based on this region's origin and dimensions, our intrinsic size is
        // dimension + (origin*2)
        intrinsicWidth = minMaxRect.right + minMaxRect.left;
        // For example, items spanning x 4..20 give a width of 20+4=24: the 16-pixel span plus a
        // 4-pixel margin on each side. Height follows the same rule.
        intrinsicHeight = minMaxRect.bottom + minMaxRect.top;
    }

    /**
     * Indicates whether the item at the specified position is selected.
     *
     * @param context context used to create the selection drawable
     * @param pos index of the item
     * @param selected whether the item is selected
     */
    public void setItemSelected(Context context, int pos, boolean selected) {
        RectItem item = items.get(pos);
        item.selected = selected;

        if (selected) {
            // this makes a selectable object out of the specified constant state, and sizes it.
            scratchRect.set(item.rect);
            // The selection drawable is placed in canvas coordinates using the current bounds
            // origin, and setBounds moves it again if the bounds change later.
            scratchRect.offset(bounds.left, bounds.top);
            Drawable d = DrawableHelper.getRectDrawable(context, scratchRect);
            // newDrawable gives this item its own instance, so setting its bounds does not move
            // other drawables built from the same state.
            item.drawable = d.getConstantState().newDrawable();
            DrawableHelper.setRectBounds(item.drawable, scratchRect);
        } else {
            // draw and setBounds only touch the drawable of items whose selected flag is set.
            item.drawable = null;
        }
    }

    public void addItem(Type type, int color, int inset, Rect rect) {
        RectItem item = null;
        switch (type) {
            case SOLID:
                item = RectItem.solid(color, rect);
                break;
            case EMPTY:
                item = RectItem.empty(color, inset, rect);
                break;
        }

        if (item == null) throw new IllegalArgumentException("Arguments now supported.");

        // Insertion order is draw order.
        items.add(item);
    }

    @Override
    public void draw(Canvas c) {
        RectItem item;
        for (int x = 0; x < items.size(); x++) {
            item = items.get(x);

            // The selection drawable is drawn first so the rectangle paints over it.
            if (item.selected) {
                item.drawable.draw(c);
            }

            paint.setColor(item.color);
            // For example, an item alpha of 200 with setAlpha(128) gives 200*128/255, about 100.4,
            // rounded to 100.
            paint.setAlpha(Math.round(Color.alpha(item.color) * alpha));
            paint.setColorFilter(colorFilter);

            drawRect.set(item.rect);
            drawRect.offset(bounds.left, bounds.top);

            switch (item.type) {
                case SOLID:
                    // REPLACE discards whatever the previous item left in the shared region.
                    clipRegion.op(drawRect, Region.Op.REPLACE);
                    break;
                case EMPTY:
                    scratchRect.set(drawRect);
                    scratchRect.inset(item.inset, item.inset);
                    // The region is emptied first because the border strips are added with UNION.
                    // With an inset of 0 it stays empty and nothing is filled.
                    clipRegion.setEmpty();
                    if (item.inset > 0) addBorderRegion(clipRegion, drawRect, item.inset);
                    break;
            }
            c.save();
            // Clipping and then calling drawPaint fills exactly the region, and save/restore keeps
            // the clip from carrying over to the next item or the caller.
            c.clipPath(clipRegion.getBoundaryPath());
            c.drawPaint(paint);
            c.restore();
        }
    }

    @Override
    public int getIntrinsicHeight() {
        return intrinsicHeight;
    }

    @Override
    public int getIntrinsicWidth() {
        return intrinsicWidth;
    }

    /**
     * Translucent because of alpha scaling and the uncovered interiors of hollow rectangles.
     */
    @Override
    public int getOpacity() { return PixelFormat.TRANSLUCENT; }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = ((float)alpha)/255f;
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        // The bounds are copied into the field, then each selected item's drawable is resized to
        // its offset rect.
        super.setBounds(left, top, right, bottom);
        bounds.set(left, top, right, bottom);

        for (RectItem item : items) {
            if (!item.selected) continue;
            scratchRect.set(item.rect);
            scratchRect.offset(bounds.left, bounds.top);
            DrawableHelper.setRectBounds(item.drawable, scratchRect);
        }
    }

    @Override
    public void setBounds(Rect bounds) {
        // Delegates so the Rect variant also repositions the selection drawables.
        setBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // Applied to the paint on every draw.
        this.colorFilter = colorFilter;
    }
}
