package com.taldedor.quantro.view.game.blocks.asset.skin;

import com.taldedor.quantro.core.BlockCodes;

/**
 * How blocks look. The art is a placeholder: a solid colour per block code.
 */
public class Skin {

	// Colours of the block codes: base, the seven shapes, the extra solids.
	private static final int[] COLORS = { 0, 0xFF8890A0, 0xFF40C8E0, 0xFFF0D040, 0xFFB060E0, 0xFF60D060,
			0xFFE05050, 0xFFF09030, 0xFF4070E0, 0xFFD0D0D0, 0xFFA0A0A0, 0xFF808080, 0xFF606060, 0xFF404040 };

	public int getColor(byte code) {
		return code >= 0 && code < BlockCodes.NUM ? COLORS[code] : 0;
	}
}
