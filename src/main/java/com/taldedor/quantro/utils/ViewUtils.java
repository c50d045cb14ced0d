package com.taldedor.quantro.utils;

import android.view.View;

/**
 * Small helpers for views.
 */
public class ViewUtils {

	/**
	 * Makes a view live: shown and enabled.
	 */
	public static void activate(View view) {
		view.setVisibility(View.VISIBLE);
		view.setEnabled(true);
	}

	/**
	 * Sets a view's opacity, 0 (clear) to 1 (opaque).
	 */
	public static void setAlpha(View view, float alpha) {
		view.setAlpha(alpha);
	}
}
