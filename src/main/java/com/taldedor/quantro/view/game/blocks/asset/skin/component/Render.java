package com.taldedor.quantro.view.game.blocks.asset.skin.component;

/**
 * Neighborhood bits: 128 is x-1, 64 is y+1, 32 is x+1 and 16 is y-1 for the edges; 8, 4, 2 and 1
 * are the corners, going round from (x-1,y+1).
 */
public class Render {

    /*
     * Shape code for each of the 256 neighborhood patterns.
     */
    public static short[] shapeCodes = new short[256];
    
    static {
        /*
         * Populate shape codes for all 256 possible neighborhoods.
         */
        boolean[][] contents = new boolean[3][3];
        
        for ( int i = 0; i < 256; i++ ) {
            // Example: i = 200 (128+64+8) fills the left edge, the y+1 edge and the corner between
            // them, so it encodes back to 200. i = 9 (8+1) has corners but no edges, so it encodes
            // to 0. Many i therefore share a shape code.
            setNeighborhood(i, contents, 1, 1);
            clearRedundantCorners(contents, 1, 1);
            shapeCodes[i] = encodeNeighborhood(contents, 1, 1);
        }
        
    }
    
    /**
     * contents must cover x-1..x+1 and y-1..y+1, or the writes below throw
     * ArrayIndexOutOfBoundsException.
     */
    public static boolean setNeighborhood(int neighbors, boolean[][] contents, int x, int y) {
        
        // Out-of-range input returns false and leaves contents untouched.
        if ( neighbors < 0 || neighbors > 255 )
            return false;
        
        /*
         * The center is always filled.  Bits 128, 64, 32 and 16 set the
         * four edges; bits 8, 4, 2 and 1 set the corners, which are only
         * filled beside a filled edge.
         */
        contents[x][y] = true;
        contents[x-1][y] = neighbors / 128 % 2 == 1;
        contents[x][y+1] = neighbors / 64 % 2 == 1;
        contents[x+1][y] = neighbors / 32 % 2 == 1;
        contents[x][y-1] = neighbors / 16 % 2 == 1;
        // The edges must be set before the corners, because each corner reads its two adjacent
        // edges.
        contents[x-1][y+1] = (contents[x-1][y] || contents[x][y+1]) && neighbors / 8 % 2 == 1;
        contents[x+1][y+1] = (contents[x+1][y] || contents[x][y+1]) && neighbors / 4 % 2 == 1;
        contents[x+1][y-1] = (contents[x+1][y] || contents[x][y-1]) && neighbors / 2 % 2 == 1;
        contents[x-1][y-1] = (contents[x-1][y] || contents[x][y-1]) && neighbors / 1 % 2 == 1;
        
        return true;
    }
    
    public static boolean clearRedundantCorners(boolean[][] contents, int x, int y) {
        // A corner with neither adjacent edge filled is cleared.
        // Returns whether any corner was cleared.
        boolean cleared = false;
        
        if ( contents[x-1][y+1] && !contents[x][y+1] && !contents[x-1][y] )
        {
            contents[x-1][y+1] = false;
            cleared = true;
        }
        if ( contents[x+1][y+1] && !contents[x][y+1] && !contents[x+1][y] ) {
            contents[x+1][y+1] = false;
            cleared = true;
        }
        if ( contents[x+1][y-1] && !contents[x][y-1] && !contents[x+1][y] ) {
            contents[x+1][y-1] = false;
            cleared = true;
        }
        if ( contents[x-1][y-1] && !contents[x][y-1] && !contents[x-1][y] ) {
            contents[x-1][y-1] = false;
            cleared = true;
        }
        
        return cleared;
    }
    
    public static short encodeNeighborhood(boolean[][] contents, int x, int y) {
        // Return a shape code, a short between 0 and 255, which represents
        // the filled neighborhood around (x, y), using the same bits as
        // setNeighborhood.  Corners count only beside a filled edge.
        
        if ( !contents[x][y] ) {
            // no shape!
            return -1;
        }
        
        int code = 0;
        if ( contents[x-1][y] )
            code += 128;
        if ( contents[x][y+1] )
            code += 64;
        if ( contents[x+1][y] )
            code += 32;
        if ( contents[x][y-1] )
            code += 16;
        if ( contents[x-1][y+1] && (contents[x][y+1] || contents[x-1][y]) )
            code += 8;
        if ( contents[x+1][y+1] && (contents[x][y+1] || contents[x+1][y]) )
            code += 4;
        if ( contents[x+1][y-1] && (contents[x][y-1] || contents[x+1][y]) )
            code += 2;
        if ( contents[x-1][y-1] && (contents[x][y-1] || contents[x-1][y]) )
            code += 1;
        
        // code is at most 255, so the cast keeps its value.
        return (short) code;
    }
    
    public enum SheetStyle {
        SHADOW, SHADOW_OVERSIZED
    }

    /*
     * ShadowDirection describes where to put the shadow.
     */
    public enum ShadowDirection {IN, OUT}
}
