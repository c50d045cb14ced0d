package com.taldedor.quantro.view.menu;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.taldedor.quantro.ChallengeStripStyles;

/**
 * A strip whose buttons are described position by position: text, subtext, color, icon, enabled
 * state and a name. Events are reported to a ButtonStripListener by the button's name rather
 * than its position.
 */
public class CustomButtonStrip extends QuantroButtonStrip implements View.OnClickListener, View.OnLongClickListener, ButtonCallback
{


	/*************************************************
	 * Member Variables
	 *************************************************/

	// Each position in these arrays describes one button: its name, text,
	// subtext, color, icon and enabled state.  Buttons are looked up either
	// by position or by name (names are compared case-sensitively).
	//
	// Listeners are called with the name of the button involved.

	private String[] names;
	private String[] texts;
	private String[] subtexts;
	private int[] colors;
	private Drawable[] icons;
	private boolean[] enabledStates;
	/**
	 * When true, every setter calls updateButtons immediately. readAttributes turns it off while
	 * it runs.
	 */
	private boolean autoUpdate;

	// Template
	private ButtonStripListener listener = null;



	/*************************************************
	 * Construction
	 *************************************************/

	public CustomButtonStrip(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		// Do internal attribute-setting
		resetFields();

		// Read in standard set of attributes
		readAttributes(context, attrs);
	}

	public CustomButtonStrip(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		// Do internal attribute-setting
		resetFields();

		// Read in standard set of attributes
		readAttributes(context, attrs);
	}


	/*************************************************
	 * Internal Logic
	 *************************************************/

	private void resetFields()
	{
		listener = null;

		// All six arrays start empty and grow together in ensureCapacity, so they always share one
		// length.
		names = new String[0];
		texts = new String[0];
		subtexts = new String[0];
		colors = new int[0];
		icons = new Drawable[0];
		enabledStates = new boolean[0];
		autoUpdate = true;
	}

	private void readAttributes(Context context, AttributeSet attrs)
	{
		TypedArray values = context.obtainStyledAttributes(attrs, ChallengeStripStyles.customButtonStrip);

		// Automatic updates are suspended while reading attributes and
		// restored afterwards.
		boolean updateInhibited = autoUpdate;
		// updateInhibited holds the previous autoUpdate value, which is restored after the loop.
		// Until then the setColorAt and setIconAt calls below do not trigger updates.
		autoUpdate = false;

		// Read!
		int n = values.getIndexCount();
		for (int a = 0; a < n; ++a)
		{
			int attr = values.getIndex(a);

			// First: determine the button position this attribute applies to.
			int i = -1;
			// Attributes form five groups of four, and attr modulo 4 is the button position. 0-3
			// are text, 4-7 subtext, 8-11 color, 12-15 icon and 16-19 name. For example, attr 13
			// is the icon at position 1. Any other index leaves i at -1 and is ignored.
			switch (attr)
			{
				case 0:
				case 4:
				case 8:
				case 12:
				case 16:
					i = 0;
					break;
				case 1:
				case 5:
				case 9:
				case 13:
				case 17:
					i = 1;
					break;
				case 2:
				case 6:
				case 10:
				case 14:
				case 18:
					i = 2;
					break;
				case 3:
				case 7:
				case 11:
				case 15:
				case 19:
					i = 3;
					break;
			}

			// Second: handle, with as little duplication as possible
			switch (attr)
			{
				case 16:
				case 17:
				case 18:
				case 19:
					String name = values.getString(attr);
					if (i >= 0)
					{
						ensureCapacity(i);
						names[i] = name;
					}
					break;

				case 0:
				case 1:
				case 2:
				case 3:
					String text = values.getString(attr);
					if (i >= 0)
					{
						ensureCapacity(i);
						texts[i] = text;
						// autoUpdate is always false inside this loop (set above), so this call
						// never runs during attribute reading.
						if (autoUpdate)
							updateButtons();
					}
					break;

				case 4:
				case 5:
				case 6:
				case 7:
					String subtext = values.getString(attr);
					if (i >= 0)
					{
						ensureCapacity(i);
						subtexts[i] = subtext;
						if (autoUpdate)
							updateButtons();
					}
					break;

				case 8:
				case 9:
				case 10:
				case 11:
					setColorAt(i, values.getColor(attr, 0xFFFF00FF));
					break;

				case 12:
				case 13:
				case 14:
				case 15:
					setIconAt(i, values.getDrawable(attr));
					break;
			}
		}

		// Restoring the flag does not trigger an update. The buttons are filled on the next
		// updateButtons call.
		autoUpdate = updateInhibited;

		values.recycle();
	}

	private static String[] expandStrings(String[] src, int extra)
	{
		// Existing entries are copied in order, and the extra trailing slots are null.
		String[] result = new String[src.length + extra];
		for (int s = 0; s < src.length; ++s)
			result[s] = src[s];
		for (int s = src.length; s < result.length; ++s)
			result[s] = null;
		return result;
	}


	/**
	 * Sets arrays correctly for indexing up AT LEAST to the given position.
	 *
	 * @param position
	 */
	private void ensureCapacity(int position)
	{
		// texts.length stands for the shared length of all arrays. For example, with length 2 and
		// position 3, extra is 2 and every array grows to 4. A position already in range changes
		// nothing.
		int extra = position - texts.length + 1;
		if (extra > 0)
		{
			names = expandStrings(names, extra);
			texts = expandStrings(texts, extra);
			subtexts = expandStrings(subtexts, extra);

			int[] cs = colors;
			colors = new int[cs.length + extra];
			for (int i = 0; i < cs.length; ++i)
				colors[i] = cs[i];
			for (int i = cs.length; i < colors.length; ++i)
				colors[i] = 0;

			Drawable[] is = icons;
			icons = new Drawable[is.length + extra];
			for (int i = 0; i < is.length; ++i)
				icons[i] = is[i];
			for (int i = is.length; i < icons.length; ++i)
				icons[i] = null;

			boolean[] es = enabledStates;
			enabledStates = new boolean[es.length + extra];
			for (int i = 0; i < es.length; ++i)
				enabledStates[i] = es[i];
			for (int i = es.length; i < enabledStates.length; ++i)
				enabledStates[i] = false;
		}
	}


	/*************************************************
	 * Getters and Setters
	 *************************************************/

	/**
	 * Retrieves the index of the given name, or -1 if no such name exists.
	 */
	public final int indexOfName(String name)
	{
		if (name != null)
		{
			for (int i = 0; i < names.length; ++i)
			{
				// name is never null here, so null entries simply fail to match. The first
				// matching position wins.
				if (name.equals(names[i]))
				{
					return i;
				}
			}
		}

		return -1;
	}

	public final CustomButtonStrip enableButton(int position)
	{
		// Negative positions are ignored. Each setter returns this so calls can be chained.
		if (position >= 0)
		{
			ensureCapacity(position);
			enabledStates[position] = true;
			if (autoUpdate)
				updateButtons();
		}
		return this;
	}

	public final CustomButtonStrip setColorAt(int position, int color)
	{
		if (position >= 0)
		{
			ensureCapacity(position);
			colors[position] = color;
			if (autoUpdate)
				updateButtons();
		}
		return this;
	}

	public final CustomButtonStrip setIconAt(int position, Drawable icon)
	{
		if (position >= 0)
		{
			ensureCapacity(position);
			icons[position] = icon;
			if (autoUpdate)
				updateButtons();
		}
		return this;
	}

	/**
	 * Sets a listener for this button strip's buttons.
	 * MUST BE CALLED, else nothing will happen.
	 *
	 * @param kbsl
	 */
	public final void setListener(ButtonStripListener kbsl)
	{
		// Unlike the setters, this does not call updateButtons.
		listener = kbsl;
	}


	/*************************************************
	 * Method Overrides
	 *************************************************/

	/**
	 * Called when one of our buttons is touched; forwards the button's
	 * name to the listener.
	 *
	 * @param v
	 */
	@Override
	public final boolean onButtonTouched(QuantroContentWrappingButton v)
	{
		// Which button?
		if (listener != null)
		{
			for (int i = 0; i < getCount(); ++i)
			{
				if (getButton(i) == v)
				{
					return listener.isReceiveAction(names[i]);
				}
			}
		}
		return false;
	}

	@Override
	public final void updateButtons()
	{
		// Each 'position' in our internal arrays is associated with a separate button.
		if (getCount() < texts.length)
		{
			// Fewer buttons than positions throws here.
			throw new IllegalStateException("Don't have enough buttons");
		}
		// Buttons beyond the configured positions get empty, disabled positions.
		ensureCapacity(getCount() - 1);

		// Update all buttons' onClick and onLongClick methods to point to us,
		// with appropriate callbacks, so we can forward press events.
		for (int i = 0; i < getCount(); ++i) {
			QuantroContentWrappingButton b = getButton(i);
			b.setOnClickListener(this);
			b.setOnLongClickListener(this);
			b.setButtonCallback(this);
		}

		// Every button is made visible and filled from the arrays.
		// The superclass update runs if any enabled state changes.
		boolean changed = false;

		// Now: configure
		for (int a = 0 ; a < getCount(); ++a)
		{
			QuantroContentWrappingButton b = getButton(a);
			Object tag = b.getTag();
			ButtonContentHolder holder;
			if (tag == null)
			{
				holder = new ButtonContentHolder(b);
				b.setTag(holder);
			} else
			{
				holder = (ButtonContentHolder) tag;
			}

			b.getVisibility();
			b.setVisibility(View.VISIBLE);

			// Text and subtext, icon and color
			holder.updateTitle(texts[a]);
			holder.updateSubtitle(subtexts[a]);
			holder.updateIcon(icons[a]);
			// The color is always applied. Positions never given a color use 0.
			holder.updateColor(colors[a]);

			// Finally: is the button enabled?
			changed = (b.isEnabled() != enabledStates[a]) || changed;
			b.setEnabled(enabledStates[a]);
			// Clickability follows the enabled state, so disabled buttons do not produce click
			// events.
			b.setClickable(enabledStates[a]);

		}

		// If anything has changed, recompute button size.
		if (changed)
		{
			super.updateButtons();
		}
	}

	/*************************************************
	 * Event Handlers
	 *************************************************/

	/**
	 * Forwards a click on one of our buttons to the listener, with the button's name.
	 *
	 * @param v
	 */
	@Override
	public void onClick(View v)
	{
		// Nothing happens unless there's a listener registered.
		if (listener != null)
		{
			for (int i = 0; i < getCount(); ++i)
			{
				if (getButton(i) == v)
				{
					// names[i] is null for a position that was never given a name, and the
					// listener receives that null.
					listener.handleStripAction(this, names[i]);
				}
			}
		}
	}


	/**
	 * Forwards a long-click on one of our buttons to the listener, with the
	 * button's name.  Returns 'true' if the long-click is consumed.
	 *
	 * @param v
	 */
	@Override
	public boolean onLongClick(View v)
	{
		// Nothing happens unless there's a listener registered.
		if (listener != null)
		{
			for (int i = 0; i < getCount(); ++i)
			{
				if (getButton(i) == v)
				{
					return listener.handleReceiveAction(names[i]);
				}
			}
		}
		return false;
	}




}
