/*
 * Collects a dialog's settings into one BaseDialog created up front: each setter writes straight
 * into that dialog, and create hands back the same instance. Button colours are not applied here
 * but kept in the dialog's buttonColors table, because the buttons only exist once the dialog
 * starts, when BaseDialog.onStart applies them.
 */
package com.taldedor.quantro.view.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.taldedor.quantro.R;

/**
 * Builds a BaseDialog: title, message, cancelability, and buttons with their text colours.
 */
public class DialogBuilder {

	private final Context context;
	private final BaseDialog dialog;

	public DialogBuilder(Context context) {
		this.context = context;
		// The one dialog every setter changes, so calls made after create still reach it.
		dialog = new BaseDialog(context);
	}

	public void setTitle(int title) {
		dialog.setTitle(title);
	}

	public void setTitle(CharSequence title) {
		dialog.setTitle(title);
	}

	public void setMessage(int message) {
		dialog.setMessage(context.getString(message));
	}

	public void setMessage(String message) {
		dialog.setMessage(message);
	}

	public void setCancelable(boolean cancelable) {
		dialog.setCancelable(cancelable);
	}

	public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
		dialog.setOnCancelListener(listener);
	}

	public void setPositiveButton(int text, int color, DialogInterface.OnClickListener listener) {
		setPositiveButton(context.getString(text), color, listener);
	}

	public void setPositiveButton(String text, int color, DialogInterface.OnClickListener listener) {
		setButton(DialogInterface.BUTTON_POSITIVE, text, color, listener);
	}

	public void setNegativeButton(int text, DialogInterface.OnClickListener listener) {
		setNegativeButton(context.getString(text), listener);
	}

	public void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
		// No colour is stored for this button, so it keeps the dialog's default text colour.
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, text, listener);
	}

	public void setNegativeButton(String text, int color, DialogInterface.OnClickListener listener) {
		setButton(DialogInterface.BUTTON_NEGATIVE, text, color, listener);
	}

	public void setNeutralButton(int text, int color, DialogInterface.OnClickListener listener) {
		setButton(DialogInterface.BUTTON_NEUTRAL, context.getString(text), color, listener);
	}

	/**
	 * The colour goes into the table keyed by the button's slot (-1, -2 or -3), so a later call
	 * for the same slot replaces it.
	 */
	private void setButton(int which, String text, int color, DialogInterface.OnClickListener listener) {
		dialog.setButton(which, text, listener);
		dialog.buttonColors.put(which, color);
	}

	public void setContentMargin(int margin) {
		dialog.setContentMargin(margin);
	}

	public void setDefaultContentMargin() {
		// The resource dimension converted to whole pixels, the unit setContentMargin expects.
		dialog.setContentMargin(context.getResources().getDimensionPixelSize(R.dimen.margin_inset_dialog));
	}

	/**
	 * The dialog's one button.
	 */
	public void setButton(String text, DialogInterface.OnClickListener listener) {
		// Uses the positive slot without storing a colour; a colour stored earlier for that slot
		// by setPositiveButton stays in the table and is still applied.
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, text, listener);
	}

	/**
	 * Returns the same dialog on every call; it is not shown here.
	 */
	public BaseDialog create() {
		return dialog;
	}
}
