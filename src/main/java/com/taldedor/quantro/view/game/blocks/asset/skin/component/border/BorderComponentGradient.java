/*
 * Builds, when the class initializes, one gradient orientation per join case by mapping that
 * case's joinTypes value to a GradientDrawable orientation, so orientations[s] lines up with
 * joinTypes[s].
 */
package com.taldedor.quantro.view.game.blocks.asset.skin.component.border;

import android.graphics.drawable.GradientDrawable;

/*
 * BORDER GRADIENT
 * 
 * Draws gradient borders; the gradient orientation for each entry
 * of joinTypes is precomputed.
 */
public class BorderComponentGradient extends BorderComponentBase {
    
    private enum JoinType { SELF, SOLO, CUSTOM, CUSTOM_BLEND }
    
    
    protected static final GradientDrawable.Orientation[] orientations;
    
    static {
        // Sized from joinTypes so each of the 16 join cases gets one slot.
        orientations = new GradientDrawable.Orientation[joinTypes.length];
        
        for ( int s = 0; s < joinTypes.length; s++ ) {
            // A value with no matching case leaves this null in the table.
            GradientDrawable.Orientation orientation = null;
            
            switch (joinTypes[s]) {
            
            // With the shown joinTypes, cases 0-3 and 8-11 hold 1 and get LEFT_RIGHT; cases 4-7
            // and 12-15 hold 2 and get TOP_BOTTOM.
            case 1:
                orientation = GradientDrawable.Orientation.LEFT_RIGHT;
                break;
                
            case 2:
                orientation = GradientDrawable.Orientation.TOP_BOTTOM;
                break;
                
            case 4:
                orientation = GradientDrawable.Orientation.RIGHT_LEFT;
                break;
                
            case 5:
                orientation = GradientDrawable.Orientation.BOTTOM_TOP;
                break;
                
            default:
                break;
            };
            
            orientations[s] = orientation;
        }
    }
}
