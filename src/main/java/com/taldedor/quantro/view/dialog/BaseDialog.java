package com.taldedor.quantro.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;

/**
 * A dialog with a title, a message and up to three coloured buttons (DialogInterface's
 * BUTTON_POSITIVE -1, BUTTON_NEGATIVE -2, BUTTON_NEUTRAL -3), which can be enabled or hidden
 * once it is created.
 */
public class BaseDialog extends AlertDialog {

	final SparseIntArray buttonColors = new SparseIntArray();

	protected BaseDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		for (int i = 0; i < buttonColors.size(); i++) {
			Button button = getButton(buttonColors.keyAt(i));
			if (button != null)
				button.setTextColor(buttonColors.valueAt(i));
		}
	}

	public void setButtonEnabled(int which, boolean enabled) {
		Button button = getButton(which);
		if (button != null)
			button.setEnabled(enabled);
	}

	public void setButtonVisible(int which, boolean visible) {
		Button button = getButton(which);
		if (button != null)
			button.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	private int contentMargin = 0;

	/**
	 * The space, in pixels, around the dialog's content.
	 */
	public void setContentMargin(int margin) {
		contentMargin = margin;
	}

	@Override
	public void show() {
		super.show();
		View content = findViewById(android.R.id.content);
		if (content != null && contentMargin > 0)
			content.setPadding(contentMargin, contentMargin, contentMargin, contentMargin);
	}
}
