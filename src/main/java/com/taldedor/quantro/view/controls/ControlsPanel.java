package com.taldedor.quantro.view.controls;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ViewAnimator;

/**
 * The game screen's controls, in pages; page 0 holds the default and the alternate controls,
 * one of them shown as setLayout says.
 */
public class ControlsPanel extends ViewAnimator {

	private final InvisibleControls defaultControls, alternateControls;

	public ControlsPanel(Context context, InvisibleControls defaultControls, InvisibleControls alternateControls) {
		super(context);
		this.defaultControls = defaultControls;
		this.alternateControls = alternateControls;
		FrameLayout page = new FrameLayout(context);
		page.addView(defaultControls);
		page.addView(alternateControls);
		addView(page);
	}

	/**
	 * Shows the default or the alternate controls, in the standard order or mirrored, with the
	 * controls option (1: Turn turns the other way).
	 */
	public void setLayout(boolean isDefault, boolean standard, int option) {
		InvisibleControls shown = isDefault ? defaultControls : alternateControls;
		defaultControls.setVisibility(isDefault ? View.VISIBLE : View.GONE);
		alternateControls.setVisibility(isDefault ? View.GONE : View.VISIBLE);
		shown.setLayoutDirection(standard ? View.LAYOUT_DIRECTION_LTR : View.LAYOUT_DIRECTION_RTL);
		shown.option = option;
	}

	/**
	 * Shows the buttons of the mode's options (hold, flip) where the mode has them.
	 */
	public void setOptions(boolean first, boolean second) {
		for (InvisibleControls c : new InvisibleControls[] { defaultControls, alternateControls }) {
			c.setShown("hold", first);
			c.setShown("flip", second);
		}
	}

	public void showPage(int page) {
		setDisplayedChild(page);
	}
}
