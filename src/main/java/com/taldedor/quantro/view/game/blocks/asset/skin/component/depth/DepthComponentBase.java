package com.taldedor.quantro.view.game.blocks.asset.skin.component.depth;

import com.taldedor.quantro.view.game.blocks.asset.skin.component.ComponentBase;

// Base class for our SKIN depth components

abstract public class DepthComponentBase extends ComponentBase {
        
}
