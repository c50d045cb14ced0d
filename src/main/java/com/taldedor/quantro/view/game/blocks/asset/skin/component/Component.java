package com.taldedor.quantro.view.game.blocks.asset.skin.component;

abstract public class Component {

    /*
     * When drawing a border over another, which direction takes precedence.
     */
    public enum BorderStyle { 
        /**
         * OVER_HORIZONTAL and OVER_VERTICAL name which of two meeting borders draws on top.
         */
        OVER_HORIZONTAL, 
        OVER_VERTICAL 
    }
    
    
    /*
     * Whether this component is skipped or encoded in the standard way
     * when a Skin is written out.
     */
    public enum EncodeBehavior { SKIP, STANDARD }
    
}
