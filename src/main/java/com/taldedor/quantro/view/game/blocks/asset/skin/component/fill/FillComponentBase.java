package com.taldedor.quantro.view.game.blocks.asset.skin.component.fill;

import com.taldedor.quantro.view.game.blocks.asset.skin.component.ComponentBase;

/*
 * FILL BASE COMPONENT
 *
 * The base class for Fill components -
 * components that fill a tile rectangle with
 * color.
 */
abstract public class FillComponentBase extends ComponentBase {
        
}
