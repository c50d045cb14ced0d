package com.taldedor.quantro.view.game.blocks.asset.skin.component.border;

import com.taldedor.quantro.view.game.blocks.asset.skin.component.ComponentBase;

/*
 * BORDER COMPONENT
 * 
 * Base class for skin components that draw a border around the tile.
 */
abstract public class BorderComponentBase extends ComponentBase {
    
    /*
     * A pair of values for each of the 16 join cases.
     */
    protected final static int[][] joinPairs = {
        new int[] { 0 , 1 },
        new int[] { 0 , 4 },
        new int[] { 5 , 1 },
        new int[] { 5 , 4 },
        new int[] { 0 , 2 },
        new int[] { 0 , 4 },
        new int[] { 6 , 2 },
        new int[] { 6 , 4 },
        new int[] { 2 , 3 },
        new int[] { 2 , 6 },
        new int[] { 7 , 3 },
        new int[] { 7 , 6 },
        new int[] { 1 , 3 },
        new int[] { 1 , 5 },
        new int[] { 7 , 3 },
        new int[] { 7 , 5 }
    };
    
    /*
     * joinTypes
     * 
     * One value for each of the 16 join cases.
     */
    protected static final int[] joinTypes = new int[] {
        1,
        1,
        1,
        1,
        2,
        2,
        2,
        2,
        1,
        1,
        1,
        1,
        2,
        2,
        2,
        2
    };
    
}
