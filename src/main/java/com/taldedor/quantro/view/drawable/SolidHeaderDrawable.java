package com.taldedor.quantro.view.drawable;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;

import com.taldedor.quantro.R;

/**
 * The solid background of a list's section header.
 */
public class SolidHeaderDrawable extends ColorDrawable {

	public SolidHeaderDrawable(Context context) {
		super(context.getResources().getColor(R.color.background_header));
	}
}
