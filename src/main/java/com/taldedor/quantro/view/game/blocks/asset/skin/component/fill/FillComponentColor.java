package com.taldedor.quantro.view.game.blocks.asset.skin.component.fill;

/*
 * FILL COLOR
 * 
 * A skin component that fills the tile rectangle with color.
 */
public class FillComponentColor extends FillComponentBase {
        
    /*
     * The possible types of fill.
     * 
     * NONE: draws nothing.
     *       
     * SOLID: A solid color.
     * 
     * SOLID_PULSE: A solid color which pulses.
     *       
     * FRIENDLY: A solid, friendly color.
     */
    public enum FillType { NONE, SOLID, SOLID_PULSE, FRIENDLY };
    
    /*
     * Which fills are drawn: all of them, only non-pulsing ones,
     * or only pulsing ones.
     */
    public enum DrawType { ALL, NON_PULSE, PULSE };
}
