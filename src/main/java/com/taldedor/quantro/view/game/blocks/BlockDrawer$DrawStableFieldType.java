package com.taldedor.quantro.view.game.blocks;

/**
 * Selects which variant of the stable field gets drawn.
 */
enum DrawStableFieldType 
{
	STABLE,
	MINIMUM_PROFILE,
	PUSHING_PRE,
	PUSHING_POST
}
