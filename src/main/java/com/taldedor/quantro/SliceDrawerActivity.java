package com.taldedor.quantro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldedor.quantro.model.pieces.Offset;
import com.taldedor.quantro.model.pieces.Piece;
import com.taldedor.quantro.model.systems.piece.PieceSystem;
import com.taldedor.quantro.view.game.DrawSettings;
import com.taldedor.quantro.view.game.blocks.BlockDrawer;
import com.taldedor.quantro.view.game.blocks.config.BlockDrawerConfigCanvas;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A developer screen, started by its intent only: draws a slice of a game (one piece, of the
 * retro or quantro kind, in a turn) with the game's block drawer, steps through them, and saves
 * the slice as a PNG on a clear background (SliceScreenshotClickListener), which the media
 * scanner then takes in.
 */
public class SliceDrawerActivity extends QuantroActivity {

	/**
	 * Which slice is drawn; its labels name the screenshot.
	 */
	static class SliceConfig {
		int panes = 2, type, rotation;

		String firstLabel() {
			return panes == 2 ? "quantro" : "retro";
		}

		String middleLabel() {
			return "piece" + type;
		}

		String lastLabel() {
			return "turn" + rotation;
		}
	}

	/**
	 * The slice: its piece in a field of 4 by 4 blocks.
	 */
	class SliceView extends View {
		private final BlockDrawer drawer = new BlockDrawer();
		private final PieceSystem pieces = new PieceSystem(null, null, 2, null);

		SliceView(Context context) {
			super(context);
		}

		void drawToCanvas(Canvas canvas, BlockDrawerConfigCanvas config) {
			DrawSettings s = new DrawSettings();
			s.width = config.width;
			s.height = config.height;
			s.panes = sliceConfig.panes;
			s.field = new byte[2][4][4];
			s.piece = new Piece();
			pieces.build(s.piece, sliceConfig.type, sliceConfig.rotation);
			s.piecePos = new Offset();
			s.clear = config.getBackground() == BlockDrawerConfigCanvas.Background.CLEAR;
			canvas.save();
			canvas.translate(config.left, config.top);
			drawer.draw(canvas, s);
			canvas.restore();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			drawToCanvas(canvas, new BlockDrawerConfigCanvas(0, 0, getWidth(), getHeight()));
		}
	}

	SliceConfig sliceConfig = new SliceConfig();
	SliceView sliceView;
	String fileSuffix;
	private TextView label;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupQuantroActivity(0, 1);
		fileSuffix = String.valueOf(getResources().getDisplayMetrics().densityDpi);
		sliceView = new SliceView(this);
		label = new TextView(this);
		LinearLayout buttons = new LinearLayout(this);
		button(buttons, "Piece", v -> sliceConfig.type = (sliceConfig.type + 1)
				% (sliceConfig.panes == 2 ? 3 * PieceSystem.SHAPES : PieceSystem.SHAPES));
		button(buttons, "Turn", v -> sliceConfig.rotation = (sliceConfig.rotation + 1) % 4);
		button(buttons, "Panes", v -> {
			sliceConfig.panes = 3 - sliceConfig.panes;
			sliceConfig.type %= PieceSystem.SHAPES;
		});
		Button shot = button(buttons, "Screenshot", null);
		shot.setOnClickListener(new SliceScreenshotClickListener(this));
		LinearLayout content = new LinearLayout(this);
		content.setOrientation(LinearLayout.VERTICAL);
		content.addView(label);
		content.addView(buttons);
		content.addView(sliceView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(content);
		refresh();
	}

	private Button button(LinearLayout row, String text, final View.OnClickListener step) {
		Button b = new Button(this);
		b.setText(text);
		if (step != null)
			b.setOnClickListener(v -> {
				step.onClick(v);
				refresh();
			});
		row.addView(b);
		return b;
	}

	private void refresh() {
		label.setText(sliceConfig.firstLabel() + " " + sliceConfig.middleLabel() + " " + sliceConfig.lastLabel());
		sliceView.invalidate();
	}

	/**
	 * Writes the PNG into the app's pictures folder and has the media scanner take it in.
	 */
	void saveBitmap(Bitmap bitmap, String name) {
		File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), name);
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
			new MediaScanClient(this, this, file.getAbsolutePath());
			label.setText(file.getName());
		} catch (IOException e) {
			Log.w("SliceDrawerActivity", "saving " + name + " failed", e);
		}
	}
}
