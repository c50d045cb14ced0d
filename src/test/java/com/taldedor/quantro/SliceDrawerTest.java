/*
 * Checks that the slice drawer's screenshot button writes the drawn slice to a PNG in the public
 * pictures directory and hands its path to MediaScannerHost. After one click that changes the
 * shown states, the test decodes the file and compares it pixel for pixel with a fresh draw of
 * sliceView. It checks for a transparent corner and at least one fully opaque pixel. Last, it
 * polls until the scanner host has recorded the file's path.
 */
package com.taldedor.quantro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SliceDrawerTest {

	@Test
	public void screenshotWritesTheDrawnSliceAsATransparentPngAndHasItScanned() throws Exception {
		// Registered before the activity starts, so the scan request after the screenshot has
		// somewhere to land.
		MediaScannerHost.register();
		SliceDrawerActivity drawer = Robolectric.buildActivity(SliceDrawerActivity.class,
				new Intent().setClassName("com.taldedor.quantro", SliceDrawerActivity.class.getName())).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		drawer.findViewById(R.id.slice_drawer_first).performClick();	// front, both, back -> back, both, back
		drawer.findViewById(R.id.slice_drawer_screenshot).performClick();

		File png = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "back_both_back_0.png");
		Bitmap written = BitmapFactory.decodeStream(new FileInputStream(png));
		View slice = drawer.sliceView;
		Bitmap shown = Bitmap.createBitmap(slice.getWidth(), slice.getHeight(), Bitmap.Config.ARGB_8888);
		slice.draw(new Canvas(shown));
		// sameAs compares dimensions and every pixel, so the file must match the view as currently
		// drawn.
		assertTrue(written.sameAs(shown));
		assertEquals(Color.TRANSPARENT, written.getPixel(0, 0));
		int[] pixels = new int[written.getWidth() * written.getHeight()];
		written.getPixels(pixels, 0, written.getWidth(), 0, 0, written.getWidth(), written.getHeight());
		int opaque = 0;
		for (int pixel : pixels)
			opaque += Color.alpha(pixel) == 255 ? 1 : 0;
		// At least one fully opaque pixel proves the image holds the slice, not just transparency.
		assertTrue(opaque > 0);

		// The scan arrives asynchronously: up to 100 polls of 20 ms, about 2 s, then the first
		// scanned path must be the PNG's canonical path.
		for (int i = 0; i < 100 && MediaScannerHost.scanned.isEmpty(); i++)
			Thread.sleep(20);
		assertEquals(png.getCanonicalPath(), MediaScannerHost.scanned.get(0));
	}
}
