package com.taldedor.quantro.view.generic;

import android.graphics.Rect;
import android.view.View;

/**
 * An adapter whose list shows the header of the top row's section pinned at
 * the top of a PinnedHeaderListView.
 */
public interface PinnedHeaderAdapter {

	/**
	 * 0: no pinned header at this position, 1: pinned at the top, 2: pushed
	 * up by the next section's header (the position is its section's last row).
	 */
	int getPinnedHeaderState(int position);

	int getHeaderTypeCount();

	/**
	 * The first position of the section after the one holding position, or -1.
	 */
	int getNextHeaderPosition(int position);

	/**
	 * Binds the pinned header view v to the section of position, drawn with alpha 0-255.
	 */
	void setHeaderAlpha(View v, int position, int alpha);

	boolean getPinnedHeaderRect(View v, int position, Rect rect);

	boolean getHeaderRect(View v, int position, Rect rect);

	boolean getHeaderRectOrEmpty(View v, int position, Rect rect);
}
