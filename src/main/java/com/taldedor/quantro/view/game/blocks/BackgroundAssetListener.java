/*
 * Paints a finished BackgroundAsset onto the BlockDrawer. If it is not prerendered, it is rendered
 * and drawn into the drawer's background. If it has an overlay and the drawer allows overlays, it
 * is rendered again and drawn onto the overlay at the asset's overlay position.
 */
package com.taldedor.quantro.view.game.blocks;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

import com.taldedor.quantro.utils.builder.AssetBuilder;
import com.taldedor.quantro.utils.builder.BuildListener;
import com.taldedor.quantro.view.game.blocks.asset.BackgroundAsset;
import com.taldedor.quantro.view.game.blocks.asset.skin.Skin;

class BackgroundAssetListener implements BuildListener<BackgroundAsset>
{
	final BlockDrawer drawer;
	Skin skin;
	
	BackgroundAssetListener(BlockDrawer drawer, Skin skin)
	{
		this.drawer = drawer;
		this.skin = skin;
	}
	
	public void onBuildStarted(AssetBuilder builder, BackgroundAsset asset)
	{
		
	}
	
	public void onBuildFinishing(AssetBuilder builder, BackgroundAsset asset)
	{
		try {
		// If the asset is not prerendered, render it and draw!
		if ( !asset.isPrerendered() )
		{
			Log.d("BlockDrawer", "bbl_buildFinishing background NOT prerendered");
			// render writes into this Rect, which goes with the bitmap to the draw call; a null
			// bitmap skips drawing.
			Rect rect = new Rect();
			Bitmap b = asset.render(rect);
			if ( b != null )
				drawer.drawBitmapInto(drawer.background, b, rect, 255);
		}
		else
		{
			Log.d("BlockDrawer", "bbl_buildFinishing background IS prerendered");
		}
		
		// If the asset has an overlay, and if we're allowed to draw it...
		if ( asset.hasOverlay() &&
			drawer.overlayEnabled )
		{
			Rect rect = new Rect();
			Bitmap b = asset.render(rect);
			if ( b != null )
				drawer.overlay.draw(b, asset.getOverlayPosition(), rect);
		}
		} catch ( RuntimeException e ) {
			// RuntimeExceptions are logged with their stack trace and rethrown, so the failure
			// still reaches whoever invoked this callback.
			Log.d("BlockDrawer", "Exception caught in BackgroundAssetBuilderListener " + e.getMessage());
			Log.d("BlockDrawer", Log.getStackTraceString(e));
			throw e;
		}
		
		Log.d("BlockDrawer", "bbl_buildFinishing complete");
	}
	
	public void onBuildFinished(AssetBuilder builder, BackgroundAsset asset)
	{
		Log.d("BlockDrawer", "bbl_buildFinished");
	}
}
