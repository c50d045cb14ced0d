/*
 * Saves the slice view as a PNG: a click draws the view into an off-screen bitmap of the same size
 * with no scaling, no alignment and a clear background, then passes it to the activity's
 * saveBitmap under a name built from the slice labels.
 */
package com.taldedor.quantro;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.taldedor.quantro.view.game.blocks.config.BlockDrawerConfigCanvas;
import com.taldedor.quantro.view.game.blocks.config.BlockDrawerConfigCanvas.Alignment;
import com.taldedor.quantro.view.game.blocks.config.BlockDrawerConfigCanvas.Background;
import com.taldedor.quantro.view.game.blocks.config.BlockDrawerConfigCanvas.Scale;

class SliceScreenshotClickListener implements View.OnClickListener {
	
	final SliceDrawerActivity activity;
	
	SliceScreenshotClickListener(SliceDrawerActivity act) {
		activity = act;
	}
	
	@Override
	public void onClick(View v) {
		// Generate an image according to the current slice config.
		int width = activity.sliceView.getWidth();
		int height = activity.sliceView.getHeight();
		
		// ARGB_8888 keeps alpha, so the clear background saves as transparent; a zero width or
		// height, as before layout, makes createBitmap throw.
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmp);
		
		// We WILL use transparency, so we need to configure.
		BlockDrawerConfigCanvas config = new BlockDrawerConfigCanvas(0, 0, width, height);
		config.setScale(Scale.NONE);
		config.setAlignment(Alignment.NONE);
		config.setBackground(Background.CLEAR);
		
		activity.sliceView.drawToCanvas(c, config);
		
		// Now write: construct a filename and write!
		String filename = activity.sliceConfig.firstLabel() + "_" + activity.sliceConfig.middleLabel() + "_" + activity.sliceConfig.lastLabel() ;
		// Labels A, B, C with suffix 7 give A_B_C_7.png.
		filename = filename + "_" + activity.fileSuffix + ".png";
		
		activity.saveBitmap(bmp, filename);
	}
}
