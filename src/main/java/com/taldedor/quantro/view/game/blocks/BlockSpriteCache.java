/*
 * Holds pools of Bitmaps supplied by the caller and lends them out so drawing code can reuse their
 * pixels instead of allocating new ones. The pools are base, extra, background, named, tile, and
 * per-column grid and alt-grid sets. Each keyed pool keeps parallel arrays: the bitmaps, the key
 * last drawn into each slot (null while a slot holds nothing), and a used flag for the current
 * round, while background slots are matched by Background equality instead of by key. A keyed
 * lookup first returns a slot already carrying the requested key, then the smallest fitting empty
 * slot, then the smallest fitting slot not used this round, and tags the winner with the key.
 * Callers install pools with the setters, request and release bitmaps while drawing, call
 * clearUsage or reset between rounds, and may call recycle, after which every other public method
 * except isRecycled throws IllegalStateException.
 */
package com.taldedor.quantro.view.game.blocks;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.taldedor.quantro.content.Background;
import com.taldedor.quantro.view.game.DrawSettings;

/**
 * Maintains a small stock of pre-made Bitmaps to re-use for each piece,
 * so sprites can be handed out as ready Bitmaps rather than being
 * allocated anew.
 */
public class BlockSpriteCache {

    /**
     * Stored only to be returned by getColumns and getRows; the pools are sized by whatever arrays
     * the setters receive, not by these values.
     */
    int columns;
    int rows;

    DrawSettings drawSettings;

    /**
     * Never lent out or keyed; this array is only returned whole, scanned by getMinWidth and
     * getMinHeight, and recycled.
     */
    Bitmap[] baseBitmaps;

    /**
     * Background slots share one index across these four arrays: the Background last assigned to a
     * bitmap, a Rect stored for it through setBackgroundRect, and whether it is currently lent
     * out.
     */
    Rect[] backgroundRects;
    Background[] backgrounds;
    Bitmap[] backgroundBitmaps;
    boolean[] backgroundInUse;

    /**
     * namedKeys[i] is the key last written to namedBitmaps[i], and namedUsed[i] marks it as handed
     * out since the last clearUsage; keys survive clearUsage, so a later request with the same key
     * gets the same bitmap back.
     */
    Bitmap[] namedBitmaps;      // keyed
    String[] namedKeys;
    boolean[] namedUsed;

    /**
     * A plain list with no keys or usage flags; it is only returned whole, searched by identity
     * and recycled.
     */
    Bitmap[] extraBitmaps;

    /**
     * The outer index is the column passed to the grid methods; each column's three inner arrays
     * follow the same slot rules as the named pool.
     */
    Bitmap[][] gridBitmaps;     // indexed by column
    String[][] gridKeys;
    boolean[][] gridUsed;

    /**
     * Same slot rules as the named pool, but lookups also require each bitmap's Config to equal
     * the requested one.
     */
    Bitmap[] tileBitmaps;
    String[] tileKeys;
    boolean[] tileUsed;

    /**
     * A second per-column pool whose lookups pass no size limits, so only key, emptiness and area
     * decide.
     */
    Bitmap[][] altGridBitmaps;     // indexed by column
    String[][] altGridKeys;
    boolean[][] altGridUsed;

    // We support an option for recycling.  After that happens this object should not be used.
    boolean recycled = false;


    // CONSTRUCTOR
    public BlockSpriteCache(int columns, int rows) {
        // Every pool stays null until its setter runs.
        recycled = false;
        this.columns = columns;
        this.rows = rows;

        this.drawSettings = null;
        this.baseBitmaps = null;
        this.backgrounds = null;
        this.backgroundRects = null;
        this.backgroundInUse = null;
        this.backgroundBitmaps = null;
        this.namedBitmaps = null;
        this.namedKeys = null;
        this.namedUsed = null;
        this.extraBitmaps = null;
        this.gridBitmaps = null;
        this.gridKeys = null;
        this.gridUsed = null;
        this.altGridBitmaps = null;
        this.altGridKeys = null;
        this.altGridUsed = null;
        this.tileBitmaps = null;
        this.tileKeys = null;
        this.tileUsed = null;
    }



    // RECYCLING

    public boolean isRecycled() {
        return recycled;
    }

    public void recycle() {
        // A second call does nothing, so recycle may be called more than once.
        if (recycled) return;

        // recycleBitmap skips null entries and bitmaps already recycled, so a Bitmap placed in two
        // pools is recycled only once.
        recycleAll(baseBitmaps);
        recycleAll(backgroundBitmaps);
        recycleAll(namedBitmaps);
        recycleAll(extraBitmaps);
        recycleGrid(gridBitmaps);
        recycleGrid(altGridBitmaps);
        recycleAll(tileBitmaps);

        // Drops this object's references to the recycled bitmaps and their bookkeeping; the flag
        // set afterwards makes all later calls to the other public methods throw.
        drawSettings = null;
        baseBitmaps = null;
        backgrounds = null;
        backgroundRects = null;
        backgroundInUse = null;
        backgroundBitmaps = null;
        namedBitmaps = null;
        namedKeys = null;
        namedUsed = null;
        extraBitmaps = null;
        gridBitmaps = null;
        gridKeys = null;
        gridUsed = null;
        altGridBitmaps = null;
        altGridKeys = null;
        altGridUsed = null;
        tileBitmaps = null;
        tileKeys = null;
        tileUsed = null;

        recycled = true;
    }

    public void reset() {
        if (recycled) throw new IllegalStateException("Recycled");

        // Keys, backgrounds and rects are kept, so the next round can still find slots by their
        // earlier key; beyond clearUsage, only the draw settings are dropped.
        clearUsage();
        drawSettings = null;
    }

    /**
     * Frees every slot in the background, named, tile, grid and alt-grid pools for the next round
     * without touching their keys or assignments; base and extra bitmaps have no usage to clear.
     */
    public void clearUsage() {
        if (recycled) throw new IllegalStateException("Recycled");

        int i, j;

        if (backgroundInUse != null) {
            for (i = 0; i < backgroundInUse.length; i++)
                backgroundInUse[i] = false;
        }
        if (namedUsed != null) {
            for (i = 0; i < namedUsed.length; i++)
                namedUsed[i] = false;
        }
        if (gridUsed != null) {
            for (i = 0; i < gridUsed.length; i++)
                for (j = 0; j < gridUsed[i].length; j++)
                    gridUsed[i][j] = false;
        }
        if (altGridUsed != null) {
            for (i = 0; i < altGridUsed.length; i++)
                for (j = 0; j < altGridUsed[i].length; j++)
                    altGridUsed[i][j] = false;
        }
        if (tileUsed != null) {
            for (i = 0; i < tileUsed.length; i++)
                tileUsed[i] = false;
        }
    }



    // SIZE PARAMETERS

    public int getMinWidth() {
        if (recycled) throw new IllegalStateException("Recycled");

        // An unset or empty base set yields 0 instead of Integer.MAX_VALUE.
        if (baseBitmaps == null || baseBitmaps.length == 0) {
            return 0;
        }

        // Smallest width over all base bitmaps, e.g. widths 48, 32 and 40 give 32; every entry
        // must be non-null.
        int w = Integer.MAX_VALUE;
        for (int i = 0; i < baseBitmaps.length; i++) {
            w = Math.min(w, baseBitmaps[i].getWidth());
        }

        return w;
    }

    public int getMinHeight() {
        if (recycled) throw new IllegalStateException("Recycled");

        if (baseBitmaps == null || baseBitmaps.length == 0) {
            return 0;
        }

        // Same scan as getMinWidth but over heights; w here holds a height.
        int w = Integer.MAX_VALUE;
        for (int i = 0; i < baseBitmaps.length; i++) {
            w = Math.min(w, baseBitmaps[i].getHeight());
        }

        return w;
    }


    public int getColumns() {
        if (recycled) throw new IllegalStateException("Recycled");

        return columns;
    }
    public int getRows() {
        if (recycled) throw new IllegalStateException("Recycled");

        return rows;
    }



    // SUPPLY

    public DrawSettings getDrawSettings() {
        if (recycled) throw new IllegalStateException("Recycled");

        return drawSettings;
    }

    /**
     * The stored array itself is returned, so changes the caller makes to it are seen by this
     * cache.
     */
    public Bitmap[] getBaseBitmaps() {
        if (recycled) throw new IllegalStateException("Recycled");

        return baseBitmaps;
    }

    public Bitmap[] getExtraBitmaps() {
        if (recycled) throw new IllegalStateException("Recycled");

        return extraBitmaps;
    }



    /**
     * column must index the grid's outer array; a bitmap at least minWidth by minHeight is chosen,
     * with -1 leaving either dimension unconstrained, and null comes back when the grid is unset
     * or nothing fits.
     */
    public Bitmap getGridBitmap(int column, String key, int minWidth, int minHeight) {
        if (recycled) throw new IllegalStateException("Recycled");

        if (gridBitmaps == null) return null;
        return findBitmap(key, minWidth, minHeight, gridBitmaps[column], gridKeys[column], gridUsed[column]);
    }

    public Bitmap getAltGridBitmap(int column, String key) {
        if (recycled) throw new IllegalStateException("Recycled");

        if (altGridBitmaps == null) return null;
        // No size limits are passed, so every slot fits, and without a key match the smallest-area
        // candidate wins.
        return findBitmap(key, altGridBitmaps[column], altGridKeys[column], altGridUsed[column]);
    }

    public Bitmap getBackgroundBitmap(Background background) {
        if (recycled) throw new IllegalStateException("Recycled");

        // A null background, or one without a picture, gets no bitmap.
        if (background == null || !background.hasPicture()) return null;

        int i;

        // Is it in the cache?
        for (i = 0; i < backgroundBitmaps.length; i++) {
            // Only free slots are considered; a slot whose Background equals the request is lent
            // again with its stored rect intact, so a rect computed earlier stays available.
            if (backgroundInUse[i]) continue;
            if (background.equals(backgrounds[i])) {
                backgroundInUse[i] = true;
                return backgroundBitmaps[i];
            }
        }

        // Is there a free bitmap?
        for (i = 0; i < backgroundBitmaps.length; i++) {
            // Otherwise the first free slot is reassigned to this background, and its rect, which
            // was set for the previous background, is cleared.
            if (!backgroundInUse[i]) {
                backgroundInUse[i] = true;
                backgroundRects[i] = null;
                backgrounds[i] = background;
                return backgroundBitmaps[i];
            }
        }

        // Every slot is lent out, so no bitmap is available.
        return null;
    }

    public Bitmap getNamedBitmap(String key) {
        if (recycled) throw new IllegalStateException("Recycled");

        // No null check is needed here because findBitmap returns null when the named pool is
        // unset.
        return findBitmap(key, namedBitmaps, namedKeys, namedUsed);
    }

    public Bitmap getTileBitmap(String key, int minWidth, int minHeight, Bitmap.Config config) {
        if (recycled) throw new IllegalStateException("Recycled");

        if (tileBitmaps == null) return null;
        // requireConfig is true, so only bitmaps whose Config equals config qualify; for example,
        // an RGB_565 slot is skipped when ARGB_8888 is asked for.
        return findBitmap(key, minWidth, minHeight, true, config, tileBitmaps, tileKeys, tileUsed);
    }



    public Rect getBackgroundRect(Bitmap bitmap, Background background) {
        if (recycled) throw new IllegalStateException("Recycled");

        if (backgroundBitmaps == null) return null;

        for (int i = 0; i < backgroundBitmaps.length; i++) {
            // A slot matches only when it holds this exact Bitmap object and an equal Background;
            // background must not be null because equals is called on it, and the result is null
            // until a rect is set after the slot's last reassignment.
            if (backgroundBitmaps[i] == bitmap && background.equals(backgrounds[i]))
                return backgroundRects[i];
        }

        return null;
    }

    public void setBackgroundRect(Bitmap bitmap, Background background, Rect rect) {
        if (recycled) throw new IllegalStateException("Recycled");

        // If no slot matches, the rect is not stored anywhere.
        for (int i = 0; i < backgroundBitmaps.length; i++) {
            if (backgroundBitmaps[i] == bitmap && background.equals(backgrounds[i])) {
                // An existing Rect is overwritten in place, otherwise a copy is made, so the
                // caller's Rect object is never kept and can be reused.
                if (backgroundRects[i] != null)
                    backgroundRects[i].set(rect);
                else backgroundRects[i] = new Rect(rect);
                return;
            }
        }
    }







    // SET ======

    public void setDrawSettings(DrawSettings drawSettings) {
        if (recycled) throw new IllegalStateException("Recycled");

        // Keeps a new DrawSettings built from the argument rather than the argument itself.
        this.drawSettings = (drawSettings == null) ? null : new DrawSettings(drawSettings);
    }

    public void setBaseBitmaps(Bitmap[] bitmaps) {
        if (recycled) throw new IllegalStateException("Recycled");

        // The array is kept by reference, not copied.
        baseBitmaps = bitmaps;
    }

    public void setGridBitmaps(Bitmap[][] bitmaps) {
        if (recycled) throw new IllegalStateException("Recycled");

        gridBitmaps = bitmaps;
        // Key and usage arrays are built in the same shape as bitmaps, column by column, so slot
        // (i, j) in all three describes the same bitmap.
        gridKeys = new String[bitmaps.length][];
        gridUsed = new boolean[bitmaps.length][];

        for (int i = 0; i < bitmaps.length; i++) {
            gridKeys[i] = new String[bitmaps[i].length];
            gridUsed[i] = new boolean[bitmaps[i].length];

            for (int j = 0; j < bitmaps[i].length; j++) {
                // make sure we know these bitmaps are supposed to be empty
                gridKeys[i][j] = null;
                gridUsed[i][j] = false;
            }
        }
    }

    public void setAltGridBitmaps(Bitmap[][] bitmaps) {
        if (recycled) throw new IllegalStateException("Recycled");

        altGridBitmaps = bitmaps;
        altGridKeys = new String[bitmaps.length][];
        altGridUsed = new boolean[bitmaps.length][];

        for (int i = 0; i < bitmaps.length; i++) {
            altGridKeys[i] = new String[bitmaps[i].length];
            altGridUsed[i] = new boolean[bitmaps[i].length];

            for (int j = 0; j < bitmaps[i].length; j++) {
                // make sure we know these bitmaps are supposed to be empty
                altGridKeys[i][j] = null;
                altGridUsed[i][j] = false;
            }
        }
    }

    public void setBackgroundBitmaps(Bitmap[] bitmaps) {
        if (recycled) throw new IllegalStateException("Recycled");

        backgroundBitmaps = bitmaps;
        // Installing new background bitmaps forgets every earlier background assignment and rect.
        backgrounds = new Background[bitmaps.length];
        backgroundRects = new Rect[bitmaps.length];
        backgroundInUse = new boolean[bitmaps.length];

        for (int i = 0; i < bitmaps.length; i++) {
            // make sure we know these bitmaps are supposed to be empty
            backgrounds[i] = null;
            backgroundRects[i] = null;
            backgroundInUse[i] = false;
        }
    }

    public void setNamedBitmaps(Bitmap[] bitmaps) {
        if (recycled) throw new IllegalStateException("Recycled");

        namedBitmaps = bitmaps;
        // Any keys from a previous named pool are discarded along with it.
        namedKeys = new String[bitmaps.length];
        namedUsed = new boolean[bitmaps.length];

        for (int i = 0; i < bitmaps.length; i++) {
            // make sure we know these bitmaps are supposed to be empty
            namedKeys[i] = null;
            namedUsed[i] = false;
        }
    }

    public void setExtraBitmaps(Bitmap[] bitmaps) {
        if (recycled) throw new IllegalStateException("Recycled");

        extraBitmaps = bitmaps;
    }

    public void setTileBitmaps(Bitmap[] bitmaps) {
        if (recycled) throw new IllegalStateException("Recycled");

        tileBitmaps = bitmaps;
        // Fresh Java arrays start all null and false, the same empty state the other setters write
        // explicitly.
        tileKeys = new String[bitmaps.length];
        tileUsed = new boolean[bitmaps.length];
    }





    // CONTAINS / KEY USED
    public boolean containsGridBitmap(int column, Bitmap bitmap) {
        if (recycled) throw new IllegalStateException("Recycled");

        if (gridBitmaps == null) return false;
        // Matches by object identity, not by pixel content.
        return containsBitmap(bitmap, gridBitmaps[column]);
    }

    public boolean containsAltGridBitmap(int column, Bitmap bitmap) {
        if (recycled) throw new IllegalStateException("Recycled");

        if (altGridBitmaps == null) return false;
        return containsBitmap(bitmap, altGridBitmaps[column]);
    }

    public boolean containsNamedKey(String key) {
        if (recycled) throw new IllegalStateException("Recycled");

        // Returns false when the named pool is unset; key must not be null because equals is
        // called on it.
        return containsKey(key, namedKeys);
    }

    public boolean containsGridKey(int column, String key) {
        if (recycled) throw new IllegalStateException("Recycled");

        if (gridBitmaps == null) return false;
        return containsKey(key, gridKeys[column]);
    }

    public boolean containsAltGridKey(int column, String key) {
        if (recycled) throw new IllegalStateException("Recycled");

        if (altGridBitmaps == null) return false;
        return containsKey(key, altGridKeys[column]);
    }

    public boolean containsTileBitmap(Bitmap bitmap) {
        if (recycled) throw new IllegalStateException("Recycled");

        if (tileBitmaps == null) return false;
        return containsBitmap(bitmap, tileBitmaps);
    }

    public boolean containsTileKey(String key) {
        if (recycled) throw new IllegalStateException("Recycled");

        if (tileBitmaps == null) return false;
        return containsKey(key, tileKeys);
    }

    public boolean containsExtraBitmap(Bitmap bitmap) {
        if (recycled) throw new IllegalStateException("Recycled");

        if (extraBitmaps == null) return false;
        for (int i = 0; i < extraBitmaps.length; i++) {
            if (extraBitmaps[i] == bitmap) return true;
        }
        return false;
    }

    public boolean isGridKeyUsed(int column, String key) {
        if (recycled) throw new IllegalStateException("Recycled");

        if (gridBitmaps == null) return false;
        // Reports the used flag of the first slot carrying the key and false when the key is
        // absent, so a key left from an earlier round but not requested since clearUsage reads
        // false.
        return isKeyUsed(key, gridKeys[column], gridUsed[column]);
    }

    public boolean isAltGridKeyUsed(int column, String key) {
        if (recycled) throw new IllegalStateException("Recycled");

        if (altGridBitmaps == null) return false;
        return isKeyUsed(key, altGridKeys[column], altGridUsed[column]);
    }

    public boolean isNamedKeyUsed(String key) {
        if (recycled) throw new IllegalStateException("Recycled");

        return isKeyUsed(key, namedKeys, namedUsed);
    }

    public boolean isTileKeyUsed(String key) {
        if (recycled) throw new IllegalStateException("Recycled");

        if (tileBitmaps == null) return false;
        return isKeyUsed(key, tileKeys, tileUsed);
    }



    // Release

    public boolean releaseBackgroundBitmap(Bitmap bitmap) {
        if (recycled) throw new IllegalStateException("Recycled");

        // Only a slot currently lent out can be released, and false comes back when the bitmap was
        // not lent from here; the slot's Background stays recorded, so a later request for an
        // equal background gets this same bitmap back.
        for (int i = 0; i < backgroundBitmaps.length; i++) {
            if (!backgroundInUse[i]) continue;
            if (bitmap == backgroundBitmaps[i]) {
                backgroundInUse[i] = false;
                return true;
            }
        }

        return false;
    }



    // UTILITY FUNCTIONS

    // Containment

    private static boolean containsBitmap(Bitmap bitmap, Bitmap[] bitmaps) {
        if (bitmaps == null) return false;

        for (int i = 0; i < bitmaps.length; i++) {
            if (bitmap == bitmaps[i]) return true;
        }

        return false;
    }

    private static boolean containsKey(String key, String[] keys) {
        if (keys == null) return false;

        for (int i = 0; i < keys.length; i++) {
            if (key.equals(keys[i])) return true;
        }

        return false;
    }



    // Finding

    private static Bitmap findBitmap(String key, Bitmap[] bitmaps, String[] keys, boolean[] used) {
        // Passing -1 for both sizes disables the checks in fitsSize and makes sizeScore return
        // plain area.
        return findBitmap(key, -1, -1, bitmaps, keys, used);
    }

    private static Bitmap findBitmap(String key, int minWidth, int minHeight, Bitmap[] bitmaps, String[] keys, boolean[] used) {
        // The config argument has no effect because requireConfig is false.
        return findBitmap(key, minWidth, minHeight, false, Bitmap.Config.ARGB_8888, bitmaps, keys, used);
    }

    private static Bitmap findBitmap(String key, int minWidth, int minHeight, boolean requireConfig, Bitmap.Config config, Bitmap[] bitmaps, String[] keys, boolean[] used) {
        if (bitmaps == null) return null;

        int i;
        int bestI = -1;
        long bestScore = Long.MAX_VALUE;

        // First: check for matching keys.
        for (i = 0; i < bitmaps.length; i++) {
            // A slot already tagged with the key wins at once if it fits and has the right config;
            // its used flag is not checked, so repeated requests with one key in a round return
            // the same bitmap.
            if (key.equals(keys[i])
                    && (!requireConfig || config == bitmaps[i].getConfig())
                    && fitsSize(bitmaps[i], minWidth, minHeight)) {
                bestI = i;
                break;
            }
        }

        // Second: find the smallest empty bitmap by size.
        if (bestI == -1) {
            for (i = 0; i < bitmaps.length; i++) {
                // Next, among never-keyed free slots, the lowest score wins, and strict < keeps
                // the lowest index on ties; e.g. for a 40x40 request, a 48x48 slot (2304-1600=704)
                // beats a 64x64 one (4096-1600=2496).
                if (keys[i] == null && !used[i]
                        && fitsSize(bitmaps[i], minWidth, minHeight)
                        && (!requireConfig || config == bitmaps[i].getConfig())
                ) {
                    long score = sizeScore(bitmaps[i], minWidth, minHeight);
                    if (score < bestScore) {
                        bestI = i;
                        bestScore = score;
                    }
                }
            }
        }

        // final: find the smallest unused bitmap by size.
        if (bestI == -1) {
            // Last, any slot not used this round may be taken even when it holds another key,
            // which is then overwritten; the scan runs backwards so ties go to the highest index,
            // and bestScore is still Long.MAX_VALUE because the previous pass found nothing.
            for (i = bitmaps.length - 1; i >= 0; i--) {
                if (!used[i]
                        && fitsSize(bitmaps[i], minWidth, minHeight)
                        && (!requireConfig || config == bitmaps[i].getConfig())
                ) {
                    long score = sizeScore(bitmaps[i], minWidth, minHeight);
                    if (score < bestScore) {
                        bestI = i;
                        bestScore = score;
                    }
                }
            }
        }

        if (bestI != -1) {
            // The chosen slot takes the new key and is marked used until the next clearUsage.
            keys[bestI] = key;
            used[bestI] = true;
            return bitmaps[bestI];
        }

        return null;
    }

    private static boolean fitsSize(Bitmap bitmap, int minWidth, int minHeight) {
        // A -1 limit disables that dimension; e.g. a 32x64 bitmap fits minWidth 32 with minHeight
        // -1, but not minWidth 40.
        return (minWidth == -1 || bitmap.getWidth() >= minWidth)
                && (minHeight == -1 || bitmap.getHeight() >= minHeight);
    }

    private static long sizeScore(Bitmap bitmap, int minWidth, int minHeight) {
        // With either limit unset the score is plain area; otherwise the requested area is
        // subtracted, which is the same for every candidate in one lookup, so the ranking is by
        // area either way.
        if (minWidth == -1 || minHeight == -1)
            return bitmap.getWidth() * bitmap.getHeight();

        return bitmap.getWidth() * bitmap.getHeight()
                - minWidth * minHeight;
    }

    private static boolean isKeyUsed(String key, String[] keys, boolean[] used) {
        if (keys == null) return false;

        for (int i = 0; i < keys.length; i++) {
            if (key.equals(keys[i])) return used[i];
        }

        return false;
    }



    // Recycling
    private void recycleGrid(Bitmap[][] bitmaps) {
        // Recycles each column's array in turn; a null grid is skipped.
        if (bitmaps != null) {
            for (int i = 0; i < bitmaps.length; i++) {
                recycleAll(bitmaps[i]);
            }
        }
    }

    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled())
            bitmap.recycle();
    }

    private void recycleAll(Bitmap[] bitmaps) {
        if (bitmaps != null) {
            for (int i = 0; i < bitmaps.length; i++) {
                recycleBitmap(bitmaps[i]);
            }
        }
    }



    // COUNTS
    public int countGridBitmaps() {
        if (recycled) throw new IllegalStateException("Recycled");

        if (gridBitmaps != null) {
            int total = 0;
            // Counts slots, not lent-out ones: gridUsed has the same shape as gridBitmaps, so
            // summing its row lengths gives the total, e.g. columns of 3 and 5 slots give 8.
            for (int i = 0; i < gridUsed.length; i++) {
                total += gridUsed[i].length;
            }
            return total;
        }
        return 0;
    }

    public int countAltGridBitmaps() {
        if (recycled) throw new IllegalStateException("Recycled");

        if (altGridBitmaps != null) {
            int total = 0;
            // Same slot count as countGridBitmaps, taken over the alt-grid pool.
            for (int i = 0; i < altGridUsed.length; i++) {
                total += altGridUsed[i].length;
            }
            return total;
        }
        return 0;
    }
}
