package com.c.a;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Stand-in for a sectioned list adapter from an outside library (only its
 * obfuscated names are known, from BackgroundListAdapter, which extends it).
 * Each row is one data item, inflated from the content layout: the row is
 * bound as its section's header, and the view in it named by the image id as
 * the item.  List positions and data positions are the same here, so g and h
 * map each to itself.
 */
public abstract class a extends BaseAdapter {

	private final LayoutInflater inflater;
	private final int contentResourceId;
	private final int imageResourceId;

	/**
	 * textResourceId names the row's header text, which the subclass binds itself.
	 */
	protected a(LayoutInflater inflater, int contentResourceId, int textResourceId, int imageResourceId) {
		this.inflater = inflater;
		this.contentResourceId = contentResourceId;
		this.imageResourceId = imageResourceId;
	}

	/**
	 * Binds the header part of the row at position; topSpacer is nonzero
	 * unless the row's section is the first.
	 */
	protected abstract void a(int position, int topSpacer, View row);

	/**
	 * Binds the item view of the row at position.
	 */
	protected abstract void a(View item, int position);

	/** The number of items. */
	protected abstract int c();

	/** The number of items in a section. */
	protected abstract int c(int section);

	/** The number of sections. */
	protected abstract int d();

	/** The section of the item at position, or -1. */
	protected abstract int d(int position);

	/** A section's title, or null for none. */
	protected abstract String e(int section);

	/** The list position of a data position. */
	protected int g(int position) {
		return position;
	}

	/** The data position of a list position. */
	protected int h(int position) {
		return position;
	}

	@Override
	public int getCount() {
		return c();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView : inflater.inflate(contentResourceId, parent, false);
		a(position, d(h(position)) > 0 ? 1 : 0, row);
		a(row.findViewById(imageResourceId), h(position));
		return row;
	}
}
