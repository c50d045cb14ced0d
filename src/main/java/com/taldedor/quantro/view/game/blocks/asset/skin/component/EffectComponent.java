package com.taldedor.quantro.view.game.blocks.asset.skin.component;

/*
 * Base class for 'effect' components, with the settings used to flood
 * outward from starting blocks.
 */

abstract public class EffectComponent extends Component {
    
    
    
    /*
     * FLOOD framework
     * 
     * Offsets to the four edge-adjacent neighbors, as (xOffsets[i], yOffsets[i]).
     */
    
    protected static final int[] xOffsets = new int[] { -1, 1, 0, 0 };
    /**
     * Index i pairs xOffsets[i] with yOffsets[i]: left (-1,0), right (1,0), then (0,-1) and (0,1).
     * Both arrays must keep the same length and order, and they list only the four edge neighbors.
     */
    protected static final int[] yOffsets = new int[] { 0, 0, -1, 1 };
    
    /**
     * The EIGHT variant also takes in the diagonal neighbors, which the xOffsets/yOffsets table
     * does not list.
     */
    public enum FloodStarting {
        /*
         * Start at the exact described block
         */
        EXACT,
        
        /*
         * Start at the exact described block, widened to its 4-neighborhood.
         */
        EXACT_AND_NEIGHBORHOOD_FOUR,
        
        /*
         * Start at the exact described block, widened to its 8-neighborhood.
         */
        EXACT_AND_NEIGHBORHOOD_EIGHT
    };
    
    /*
     * FloodTo describes which blocks the flood expands into.
     */
    public enum FloodTo {
        /*
         * Keep expanding while we have squares with the same color as the 
         * starting tile.
         */
        SAME,
        
        /*
         * Keep expanding as long as we have squares connected to the starting blocks.
         */
        CONNECTED,
        
        /*
         * Like CONNECTED, but also stopping where there are no starting
         * blocks or no change.
         */
        CONNECTED_OR_NO_STARTING_OR_NO_CHANGE
    };
    
    /*
     * FloodLimit represents an additional limit on the outer bounds of expansion
     * for our FLOOD.
     */
    public enum FloodLimit {
        /*
         * No limit.
         */
        NONE,
        
        /*
         * Expansion is limited to the starting blocks and their 4-neighborhood.
         */
        STARTING_BLOCKS_AND_NEIGHBORHOOD_FOUR
    };
    
    /*
     * FloodCompareWithin determines which region the flood compares within.
     */
    public enum FloodCompareWithin {
        FIELD,
        
        FIELD_AND_STARTING
    };
    
    /*
     * FloodNeighborhood describes the neighborhood used when flooding.
     */
    public enum FloodNeighborhood {
        NONE,
        FOUR
    };
    
    /*
     * FloodIncludeRegion describes which parts of the flooded region are included.
     */
    public enum FloodIncludeRegion {
        ALL,
        GROWN,
        ALL_MERGE_NOT_NEIGHBORS,
        ALL_STARTING_AND_OTHER
    };
    
    /*
     * LockType describes whether locking is handled per piece or per chunk.
     */
    public enum LockType {
        PIECE,
        CHUNK
    };
    
}
