package com.taldedor.quantro.view.menu;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldedor.quantro.R;

/**
 * Holds the title and description views of a button's content, and changes
 * them only when given something new.  Each setter returns whether anything
 * changed.
 */
public class ButtonContentHolder {

	private final QuantroContentWrappingButton button;
	private final TextView title;
	private final TextView description;
	private int color;
	private boolean colorSet = false;

	public ButtonContentHolder(QuantroContentWrappingButton button) {
		this.button = button;
		View content = button.getContentView();
		title = (TextView) content.findViewById(R.id.button_content_title);
		description = (TextView) content.findViewById(R.id.button_content_description);
	}

	public boolean setTitle(CharSequence text) {
		return setText(title, text);
	}

	public boolean setDescription(String text) {
		return setText(description, text);
	}

	/**
	 * The content's image, where its layout has one (false otherwise).
	 */
	public boolean setImage(Drawable image) {
		ImageView view = (ImageView) button.getContentView().findViewById(R.id.button_content_image_drawable);
		if (view == null || view.getDrawable() == image)
			return false;
		view.setImageDrawable(image);
		return true;
	}

	/**
	 * The image shown while the button is pressed; the standard content has none.
	 */
	public boolean setAltImage(Drawable image) {
		return false;
	}

	public boolean setColor(int color) {
		if (colorSet && this.color == color)
			return false;
		this.color = color;
		colorSet = true;
		button.setColor(color);
		return true;
	}

	private static boolean setText(TextView view, CharSequence text) {
		if (view == null || String.valueOf(text).equals(view.getText().toString()))
			return false;
		view.setText(text);
		return true;
	}
}
