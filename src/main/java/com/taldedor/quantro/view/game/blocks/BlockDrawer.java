package com.taldedor.quantro.view.game.blocks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;

import com.taldedor.quantro.content.Background;
import com.taldedor.quantro.core.BlockCodes;
import com.taldedor.quantro.utils.builder.AssetBuilder;
import com.taldedor.quantro.view.game.DrawSettings;
import com.taldedor.quantro.view.game.blocks.asset.BackgroundAsset;
import com.taldedor.quantro.view.game.blocks.asset.skin.Skin;

/**
 * Draws a game's blocks as DrawSettings describe them: the field of both panes, the piece in
 * motion and the next piece, over the background (setBackground) and under its overlay. The
 * art is a placeholder: each block code has a solid colour (Skin), pane 1 drawn offset behind
 * pane 0. draw(Context, DrawSettings) draws into the
 * drawer's own frame (for a worker thread, see AsyncBlockDrawer); draw(Canvas, DrawSettings)
 * straight onto a canvas.
 */
public class BlockDrawer
{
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

	/**
	 * Builds a linear gradient sized to the drawable's current bounds, so the gradient always spans
	 * the whole shape.
	 */
	static class GradientShaderFactory extends ShapeDrawable.ShaderFactory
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
	}

	private final Paint paint = new Paint();
	private final Rect cell = new Rect();
	private Bitmap frame;
	private final Skin skin = new Skin();
	public int backgroundColor = 0xFF101018;
	/**
	 * The background's picture, drawn behind the blocks once its asset is built; and the
	 * overlay over them, where a background has one.
	 */
	public Bitmap background;
	public Overlay overlay = new Overlay();
	public boolean overlayEnabled = true;

	/**
	 * A picture over the blocks, at a position.
	 */
	public static class Overlay
	{
		Bitmap bitmap;
		final Rect src = new Rect();
		final Point at = new Point();

		public synchronized void draw(Bitmap b, Point position, Rect rect)
		{
			bitmap = b;
			src.set(rect);
			at.set(position.x, position.y);
		}

		synchronized void drawOn(Canvas canvas)
		{
			if ( bitmap != null )
				canvas.drawBitmap(bitmap, src, new Rect(at.x, at.y, at.x + src.width(), at.y + src.height()), null);
		}
	}

	/**
	 * Builds the background's picture at this size, on the builder's thread.
	 */
	public void setBackground(Background b, int width, int height)
	{
		synchronized ( this )
		{
			background = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			background.eraseColor(backgroundColor);
		}
		new AssetBuilder().build(new BackgroundAsset(b, width, height), new BackgroundAssetListener(this, skin));
	}

	/**
	 * Draws the part 'src' of 'b' over all of 'into', with the alpha given.
	 */
	public synchronized void drawBitmapInto(Bitmap into, Bitmap b, Rect src, int alpha)
	{
		Paint p = new Paint();
		p.setAlpha(alpha);
		new Canvas(into).drawBitmap(b, src, new Rect(0, 0, into.getWidth(), into.getHeight()), p);
	}

	/**
	 * Draws into the drawer's frame, sized to the settings; null settings draw nothing.
	 */
	public synchronized void draw(Context context, DrawSettings settings)
	{
		if ( settings == null )
			return;
		if ( frame == null || frame.getWidth() != settings.width || frame.getHeight() != settings.height )
			frame = Bitmap.createBitmap(settings.width, settings.height, Bitmap.Config.ARGB_8888);
		draw(new Canvas(frame), settings);
	}

	public synchronized Bitmap getFrame()
	{
		return frame;
	}

	/**
	 * Draws onto 'canvas', within settings.width by settings.height.
	 */
	public void draw(Canvas canvas, DrawSettings s)
	{
		synchronized ( this )
		{
			if ( s.clear )
				;
			else if ( background != null )
				canvas.drawBitmap(background, 0, 0, null);
			else
				canvas.drawColor(backgroundColor);
		}
		if ( s.field == null )
			return;
		int rows = s.field[0].length, cols = s.field[0][0].length;
		int size = blockSize(s.width, s.height, rows, cols);
		int left = (s.width - size * (cols + 6)) / 2, bottom = s.height - size / 2;
		paint.setColor(0xFF303040);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(left, bottom - rows * size, left + cols * size, bottom, paint);
		paint.setStyle(Paint.Style.FILL);
		for ( int pane = s.panes - 1; pane >= 0; pane-- )
		{
			int dx = left + pane * size / 4, dy = bottom - pane * size / 4;
			int alpha = pane == 0 ? 255 : 140;
			for ( int r = 0; r < rows; r++ )
				for ( int c = 0; c < cols; c++ )
					block(canvas, s.field[pane][r][c], dx, dy, c, r, size, r < s.endedRows ? 60 : alpha);
			if ( s.piece != null && s.piece.cells != null )
				for ( int r = s.piece.min.y; r < s.piece.max.y; r++ )
					for ( int c = s.piece.min.x; c < s.piece.max.x; c++ )
						block(canvas, s.piece.cells[pane][r][c], dx, dy, s.piecePos.x + c - s.piece.min.x,
								s.piecePos.y + r - s.piece.min.y, size, alpha);
			if ( s.next != null && s.next.cells != null )
				for ( int r = s.next.min.y; r < s.next.max.y; r++ )
					for ( int c = s.next.min.x; c < s.next.max.x; c++ )
						block(canvas, s.next.cells[pane][r][c], dx, dy, cols + 1 + c, rows - 3 + r, size, alpha);
		}
		if ( overlayEnabled )
			overlay.drawOn(canvas);
	}

	/**
	 * The side of a block: room for the field and, on its right, a preview of 4 cells and
	 * margins.
	 */
	public static int blockSize(int width, int height, int rows, int cols)
	{
		return Math.max(1, Math.min(height / (rows + 1), width / (cols + 6)));
	}

	private void block(Canvas canvas, byte code, int left, int bottom, int col, int row, int size, int alpha)
	{
		if ( code < 0 || code >= BlockCodes.NUM || !Consts.visible[code] || row < 0 )
			return;
		cell.set(left + col * size + 1, bottom - (row + 1) * size + 1, left + (col + 1) * size - 1, bottom - row * size - 1);
		paint.setColor(skin.getColor(code));
		paint.setAlpha(alpha);
		canvas.drawRect(cell, paint);
	}
}
