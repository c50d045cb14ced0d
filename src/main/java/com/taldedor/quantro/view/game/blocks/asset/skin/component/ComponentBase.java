package com.taldedor.quantro.view.game.blocks.asset.skin.component;

// Base class for our SKIN components

abstract public class ComponentBase extends Component {
    
}
