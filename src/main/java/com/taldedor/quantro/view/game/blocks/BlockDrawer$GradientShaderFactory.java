package com.taldedor.quantro.view.game.blocks;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;

/**
 * Builds a linear gradient sized to the drawable's current bounds, so the gradient always spans
 * the whole shape.
 */
class GradientShaderFactory extends ShapeDrawable.ShaderFactory
{	
	private int[] colors;
	private float[] positions;
	private Orientation orientation;
	
	GradientShaderFactory(int[] colors, float[] positions, Orientation orientation)
	{
		this.colors = colors;
		this.positions = positions;
		this.orientation = orientation;
	}

	/**
	 * ShapeDrawable calls this when its bounds change. Endpoints are corners or edges of the new
	 * size, so a 100x50 TL_BR gradient runs from (0,0) to (100,50).
	 */
	@Override
	public Shader resize(int width, int height)
	{
		Shader s = null;
		switch(orientation)
		{
		case LEFT_RIGHT:
			s = new LinearGradient(0, 0, width, 0,
									colors, positions, Shader.TileMode.REPEAT);
			break;
		case RIGHT_LEFT:
			s = new LinearGradient(width, 0, 0, 0,
					colors, positions, Shader.TileMode.REPEAT);
			break;
		case TOP_BOTTOM:
			s = new LinearGradient(0, 0, 0, height,
					colors, positions, Shader.TileMode.REPEAT);
			break;
		case BOTTOM_TOP:
			s = new LinearGradient(0, height, 0, 0,
					colors, positions, Shader.TileMode.REPEAT);
			break;	
		case TL_BR:
			s = new LinearGradient(0, 0, width, height,
					colors, positions, Shader.TileMode.REPEAT);
			break;
		case TR_BL:
			s = new LinearGradient(width, 0, 0, height,
					colors, positions, Shader.TileMode.REPEAT);
			break;
		case BL_TR:
			s = new LinearGradient(0, height, width, 0,
					colors, positions, Shader.TileMode.REPEAT);			
			break;
		case BR_TL:
			s = new LinearGradient(width, height, 0, 0,
					colors, positions, Shader.TileMode.REPEAT);
			break;
		}
		
		return s;
	}	
}
