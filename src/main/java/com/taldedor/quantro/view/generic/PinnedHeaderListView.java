package com.taldedor.quantro.view.generic;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView that draws a section header pinned over its top edge, bound and
 * placed by its PinnedHeaderAdapter.
 */
public class PinnedHeaderListView extends ListView {

	private View header;
	private boolean headerVisible;

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPinnedHeaderView(View view) {
		header = view;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (header != null)
			measureChild(header, widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (header != null) {
			header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
			configureHeaderView(getFirstVisiblePosition(), true);
		}
	}

	/**
	 * Pins the header of position's section; where pushable and position is
	 * its section's last row, that row's bottom pushes the header up and out.
	 */
	public void configureHeaderView(int position, boolean pushable) {
		if (header == null || !(getAdapter() instanceof PinnedHeaderAdapter))
			return;
		PinnedHeaderAdapter adapter = (PinnedHeaderAdapter) getAdapter();
		int state = adapter.getPinnedHeaderState(position);
		headerVisible = state != 0;
		if (!headerVisible)
			return;
		int height = header.getMeasuredHeight();
		int y = 0;
		View first = getChildAt(0);
		if (state == 2 && pushable && first != null && first.getBottom() < height)
			y = first.getBottom() - height;
		adapter.setHeaderAlpha(header, position, height == 0 ? 255 : 255 * (height + y) / height);
		header.layout(0, y, header.getMeasuredWidth(), height + y);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (headerVisible)
			drawChild(canvas, header, getDrawingTime());
	}
}
