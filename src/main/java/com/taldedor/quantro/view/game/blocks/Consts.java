package com.taldedor.quantro.view.game.blocks;

import com.taldedor.quantro.core.BlockCodes;

public class Consts
{
	/**
	 * Both arrays are indexed by block code and sized BlockCodes.NUM, so any code must lie in
	 * 0..NUM-1.
	 */
	public final static boolean[] solid;
	public final static boolean[] visible;
	
	static
	{
		// All blocks start out neither solid nor visible.
		solid = new boolean[BlockCodes.NUM];
		visible = new boolean[BlockCodes.NUM];
		for ( int i = 0; i < BlockCodes.NUM; i++)
		{
			solid[i] = false;
			visible[i] = false;
		}
		
		// Mark the solid blocks.
		solid[BlockCodes.BASE] = true;
		for ( int i = BlockCodes.SOLID_RANGE_FIRST; i <= BlockCodes.SOLID_RANGE_LAST; i++ )
			solid[i] = true;
		solid[BlockCodes.SOLID_EXTRA_1] = true;
		solid[BlockCodes.SOLID_EXTRA_2] = true;
		solid[BlockCodes.SOLID_EXTRA_3] = true;
		solid[BlockCodes.SOLID_EXTRA_4] = true;
		solid[BlockCodes.SOLID_EXTRA_5] = true;
		
		// Every solid block is visible; BASE is visible as well.
		for ( int i = 0; i < BlockCodes.NUM; i++ )
			visible[i] = solid[i];
		visible[BlockCodes.BASE] = true;
	}
	
	/**
	 * Type of field: what kind of blocks does it hold?
	 */
	public enum FieldType
	{
		FIELD,
		PIECE,
		GHOST
	}
	
}
