/*
 * Holds a list row's background collage view, stored as the row's tag so the lookup runs once per
 * row.
 */
package com.taldedor.quantro.view.options;

import android.view.View;

import com.taldedor.quantro.R;
import com.taldedor.quantro.view.button.collage.BackgroundButtonCollage;

class BackgroundCollageHolder {
	
	BackgroundButtonCollage collage;
	
	public BackgroundCollageHolder(View view) {
		collage = (BackgroundButtonCollage)view.findViewById(R.id.button_collage_background);
	}
	
}
