/*
 * Wraps one button's content view, looking up its title, description, subtext and icon children
 * once, and changes a view only when the new value differs from what it shows, so each boolean
 * result tells the caller whether a redraw or relayout is needed. The colour is remembered here
 * and passed on to the button itself; texts are compared by their characters, the background and
 * icon by reference.
 */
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
	private final TextView subtext;
	private final ImageView icon;
	private final View content;
	/**
	 * The last colour passed on to the button; meaningful only once colorSet is true.
	 */
	private int color;
	/**
	 * Separates "never set" from a stored 0, so a first setColor(0) still reaches the button.
	 */
	private boolean colorSet = false;

	public ButtonContentHolder(QuantroContentWrappingButton button) {
		this.button = button;
		// The content is the button's first child; any of the four lookups below may find nothing,
		// which setText and updateIcon allow for.
		content = button.getContentView();
		title = (TextView) content.findViewById(R.id.button_content_title);
		description = (TextView) content.findViewById(R.id.button_content_description);
		subtext = (TextView) content.findViewById(R.id.button_content_subtext);
		icon = (ImageView) content.findViewById(R.id.button_content_icon);
	}

	public boolean updateTitle(String text) {
		return setText(title, text);
	}

	public boolean updateSubtitle(String text) {
		return setText(description, text);
	}

	public boolean updateSubtext(String text) {
		return setText(subtext, text);
	}

	public boolean updateColor(int color) {
		return setColor(color);
	}

	public boolean updateBackground(Drawable background) {
		// Same instance only: a different Drawable that looks identical is still applied and
		// reported as a change.
		if (content.getBackground() == background)
			return false;
		content.setBackgroundDrawable(background);
		return true;
	}

	/**
	 * The icon beside the texts; none hides it.
	 */
	public boolean updateIcon(Drawable drawable) {
		if (icon == null || icon.getDrawable() == drawable)
			return false;
		icon.setImageDrawable(drawable);
		// GONE rather than INVISIBLE, so a missing icon takes no room beside the texts.
		icon.setVisibility(drawable == null ? View.GONE : View.VISIBLE);
		return true;
	}

	public boolean setTitle(CharSequence text) {
		return setText(title, text);
	}

	public boolean setDescription(String text) {
		return setText(description, text);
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
		// Compares characters only: setting "Play" on a view already showing "Play" returns false
		// and leaves the view untouched.
		if (view == null || String.valueOf(text).equals(view.getText().toString()))
			return false;
		view.setText(text);
		return true;
	}
}
