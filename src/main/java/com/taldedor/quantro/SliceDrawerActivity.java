package com.taldedor.quantro;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.taldedor.quantro.view.game.Slice;
import com.taldedor.quantro.view.game.SliceSequenceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A developer screen, started by its intent only: draws a slice of blocks with the game's
 * drawer. Its three buttons choose what fills the slice's first, middle and last cell; the
 * screenshot button writes the slice as a transparent PNG to the pictures directory, named
 * from the labels and a suffix that counts the pictures, and has the media scanner scan it.
 */
public class SliceDrawerActivity extends QuantroActivity {

	private static final String TAG = "SliceDrawerActivity";

	SliceSequenceView sliceView;
	Slice sliceConfig = new Slice(1, 3, 2);
	int fileSuffix = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupQuantroActivity(0, 1);
		setContentView(R.layout.slice_drawer);
		sliceView = (SliceSequenceView) findViewById(R.id.slice_drawer_slice);
		sliceView.setSlice(sliceConfig);
		((Button) findViewById(R.id.slice_drawer_first)).setText(sliceConfig.firstLabel());
		((Button) findViewById(R.id.slice_drawer_middle)).setText(sliceConfig.middleLabel());
		((Button) findViewById(R.id.slice_drawer_last)).setText(sliceConfig.lastLabel());
		findViewById(R.id.slice_drawer_screenshot).setOnClickListener(new SliceScreenshotClickListener(this));
	}

	/**
	 * The layout's cell buttons: each gives the cell its tag names the next value.
	 */
	public void nextCell(View button) {
		int cell = Integer.parseInt((String) button.getTag());
		sliceConfig.cells[cell] = (sliceConfig.cells[cell] + 1) % Slice.LABELS.length;
		((Button) button).setText(Slice.LABELS[sliceConfig.cells[cell]]);
		sliceView.invalidate();
	}

	/**
	 * Writes 'bitmap' as the PNG 'filename' in the pictures directory, then has the media
	 * scanner scan it; the next picture gets the next suffix.
	 */
	void saveBitmap(Bitmap bitmap, String filename) {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		File file = new File(dir, filename);
		try {
			dir.mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			Log.e(TAG, "can't write " + file, e);
			return;
		}
		fileSuffix++;
		new MediaScanClient(this, this, file.getAbsolutePath());
	}
}
