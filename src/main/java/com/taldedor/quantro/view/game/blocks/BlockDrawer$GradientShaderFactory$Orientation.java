package com.taldedor.quantro.view.game.blocks;

/**
 * Each compass letter names the direction the gradient runs toward, from its first color to its
 * last.
 */
enum Orientation
{
	LEFT_RIGHT,			// E
	RIGHT_LEFT,			// W
	TOP_BOTTOM,			// S
	BOTTOM_TOP,			// N
	TL_BR,				// SE
	TR_BL,				// SW
	BL_TR,				// NE
	BR_TL				// NW
}
