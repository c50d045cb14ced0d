package com.taldedor.quantro.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;

/**
 * A dialog with a title, a message and up to three coloured buttons (DialogInterface's
 * BUTTON_POSITIVE -1, BUTTON_NEGATIVE -2, BUTTON_NEUTRAL -3), which can be enabled or hidden,
 * also before the buttons are laid out: the dialog applies that when it starts.
 */
public class BaseDialog extends AlertDialog {

	final SparseIntArray buttonColors = new SparseIntArray();
	private final SparseBooleanArray buttonsEnabled = new SparseBooleanArray();
	private final SparseBooleanArray buttonsVisible = new SparseBooleanArray();

	protected BaseDialog(Context context) {
		super(context);
	}

	@Override
	protected void onStart() {
		super.onStart();
		for (int i = 0; i < buttonColors.size(); i++)
			getButton(buttonColors.keyAt(i)).setTextColor(buttonColors.valueAt(i));
		for (int i = 0; i < buttonsEnabled.size(); i++)
			setButtonEnabled(buttonsEnabled.keyAt(i), buttonsEnabled.valueAt(i));
		for (int i = 0; i < buttonsVisible.size(); i++)
			setButtonVisible(buttonsVisible.keyAt(i), buttonsVisible.valueAt(i));
	}

	public void setButtonEnabled(int which, boolean enabled) {
		buttonsEnabled.put(which, enabled);
		Button button = getButton(which);
		if (button != null)
			button.setEnabled(enabled);
	}

	public void setButtonVisible(int which, boolean visible) {
		buttonsVisible.put(which, visible);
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
