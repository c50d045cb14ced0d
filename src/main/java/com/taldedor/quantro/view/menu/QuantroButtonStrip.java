package com.taldedor.quantro.view.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.taldedor.quantro.R;

/**
 * A row of QuantroContentWrappingButtons: those declared as its children in a
 * layout, and those added later with a standard title-and-description content.
 */
public class QuantroButtonStrip extends LinearLayout implements ButtonCallback {

	protected Context context;

	public QuantroButtonStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public QuantroButtonStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public QuantroContentWrappingButton getButton(int index) {
		return (QuantroContentWrappingButton) getChildAt(index);
	}

	public int getButtonCount() {
		return getChildCount();
	}

	public int getCount() {
		return getChildCount();
	}

	/**
	 * Appends a button with the standard content, sharing the row's width
	 * equally with the others.
	 */
	public void addButton() {
		QuantroContentWrappingButton button = (QuantroContentWrappingButton) LayoutInflater.from(context)
				.inflate(R.layout.button_content_standard, this, false);
		addView(button, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		button.setButtonCallback(this);
	}

	/**
	 * Lays out and redraws the strip after its buttons changed.
	 */
	public void updateButtons() {
		requestLayout();
		invalidate();
	}

	@Override
	public boolean onButtonTouched(QuantroContentWrappingButton button) {
		return false;
	}

	@Override
	public boolean canSelectButton(QuantroContentWrappingButton button) {
		return true;
	}
}
