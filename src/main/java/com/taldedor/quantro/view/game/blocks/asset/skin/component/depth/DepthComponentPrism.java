package com.taldedor.quantro.view.game.blocks.asset.skin.component.depth;

// Depth component rendering the block in a "Prism" style.

public class DepthComponentPrism extends DepthComponentBase {

	/**
	 * Declaration order fixes values() and ordinal(), so reordering changes both.
	 */
	public enum PrismType { STANDARD, STANDARD_FRAME, PULSE, PULSE_FRAME };
}
