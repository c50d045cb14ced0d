/*
 * Rebuilds both key strips from scratch whenever a key or the sound setting changes: refresh
 * empties the strip views and adds new buttons, each tagged with an action number that act turns
 * into one listener call. All four slots must be set with setView before a key is set, since
 * refresh indexes and casts them directly.
 */
package com.taldedor.quantro.view.button;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldedor.quantro.R;
import com.taldedor.quantro.feedback.ActionFeedback;
import com.taldedor.quantro.keys.Key;
import com.taldedor.quantro.keys.QuantroMPKey;
import com.taldedor.quantro.keys.QuantroXLKey;
import com.taldedor.quantro.view.menu.QuantroContentWrappingButton;

/**
 * The key manager's strips in the views of its layout: slot 0 holds the XL key's buttons, 1 the
 * MP key's, 2 and 3 their descriptions.  The buttons follow each key's state: none, bought but
 * without a code yet, or with a code.
 */
public class KeyManagerButtonStripView implements KeyManagerButtonStrip {

	private final Context context;
	/**
	 * Slots 0 and 1 must be ViewGroups and slots 2 and 3 TextViews, because refresh and describe
	 * cast them to those types.
	 */
	private final View[] views = new View[4];
	private Drawable border;
	private KeyViewListener listener;
	private QuantroXLKey xlKey;
	private QuantroMPKey mpKey;
	/**
	 * Read as each button is built, so a change reaches the screen only through the refresh that
	 * the setter calls.
	 */
	private boolean soundControls = true;
	private ActionFeedback feedback;

	public KeyManagerButtonStripView(Context context) {
		this.context = context;
	}

	public void setView(int slot, View view) {
		views[slot] = view;
	}

	public void setBorderDrawable(Drawable drawable) {
		border = drawable;
	}

	@Override
	public void setKey(QuantroXLKey key) {
		xlKey = key;
		refresh();
	}

	@Override
	public void setKey(QuantroMPKey key) {
		mpKey = key;
		refresh();
	}

	@Override
	public void setListener(KeyViewListener listener) {
		this.listener = listener;
	}

	/**
	 * Whether the buttons click audibly.
	 */
	@Override
	public void setSoundControls(boolean enabled) {
		soundControls = enabled;
		refresh();
	}

	@Override
	public void setActionFeedback(ActionFeedback feedback) {
		this.feedback = feedback;
	}

	@Override
	public void setMPVisible(boolean visible) {
		views[1].setVisibility(visible ? View.VISIBLE : View.GONE);
		views[3].setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@Override
	public void setDebugButtonsVisible(boolean visible) {
		// Finds the debug buttons from the root of the XL strip's view hierarchy, so they need not
		// be one of the four slots.
		views[0].getRootView().findViewById(R.id.key_view_debug_buttons).setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@Override
	public void refresh() {
		ViewGroup xl = (ViewGroup) views[0];
		xl.removeAllViews();
		xl.setBackgroundDrawable(border);
		// No code and no JSON counts as no XL key at all. A key with a code offers examine. JSON
		// without a code means bought but not yet coded and offers continue. Both of the last two
		// states also offer forget.
		if (!has(xlKey) && (xlKey == null || xlKey.getJSON() == null)) {
			describe(2, R.string.key_view_xl_none, null);
			// Buy and examine share action 0, so both reach kvad_userActionOnXLKey.
			add(xl, R.string.key_view_button_xl_buy, R.color.key_xl_buy, 0);
			add(xl, R.string.key_view_button_enter_code, R.color.key_xl_activate, 1);
		} else {
			if (has(xlKey)) {
				describe(2, R.string.key_view_xl_key, xlKey);
				add(xl, R.string.key_view_button_examine, R.color.key_xl_activate, 0);
			} else {
				describe(2, R.string.key_view_xl_bought, null);
				add(xl, R.string.key_view_button_xl_continue, R.color.key_xl_buy, 2);
			}
			add(xl, R.string.key_view_button_forget, R.color.key_xl_forget, 3);
		}
		ViewGroup mp = (ViewGroup) views[1];
		mp.removeAllViews();
		mp.setBackgroundDrawable(border);
		// The MP state turns on presence alone: a null key offers request and enter-code. A key
		// without a code has been requested and shows only its description and forget.
		if (mpKey == null) {
			describe(3, R.string.key_view_mp_none, null);
			add(mp, R.string.key_view_button_mp_request, R.color.key_mp_request, 4);
			add(mp, R.string.key_view_button_enter_code, R.color.key_mp_activate, 5);
		} else {
			if (has(mpKey)) {
				describe(3, R.string.key_view_mp_key, mpKey);
				add(mp, R.string.key_view_button_examine, R.color.key_mp_copy, 6);
			} else {
				describe(3, R.string.key_view_mp_requested, null);
			}
			add(mp, R.string.key_view_button_forget, R.color.key_mp_forget, 7);
		}
	}

	/**
	 * A key counts as held only once it has a code, not merely because the object exists.
	 */
	private static boolean has(Key key) {
		return key != null && key.getKey() != null;
	}

	private void describe(int slot, int text, Key key) {
		String s = key == null ? context.getString(text) : context.getString(text, key.toBracketedString());
		if (key != null && !key.isActivated())
			s += " " + context.getString(R.string.key_view_not_activated);
		((TextView) views[slot]).setText(s);
	}

	private void add(ViewGroup strip, int text, int color, final int action) {
		QuantroContentWrappingButton button = new QuantroContentWrappingButton(context, null);
		button.setColor(context.getResources().getColor(color));
		button.setSoundEffectsEnabled(soundControls);
		TextView label = new TextView(context);
		label.setText(text);
		label.setTextColor(context.getResources().getColor(R.color.menu_text));
		label.setGravity(Gravity.CENTER);
		label.setPadding(8, 24, 8, 24);
		button.addView(label);
		// Zero width with weight 1 splits the strip evenly, so two buttons take half each.
		strip.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				act(action);
			}
		});
	}

	/**
	 * Actions 1 and 5 share the enter-code label but call different methods. A number outside 0 to
	 * 7 does nothing.
	 */
	private void act(int action) {
		switch (action) {
		case 0: listener.kvad_userActionOnXLKey(); break;
		case 1: listener.kvad_userEnterXLKeyCode(); break;
		case 2: listener.kvad_userContinueBuyingXLKeyInApp(); break;
		case 3: listener.kvad_userForgetXLKey(); break;
		case 4: listener.kvad_userRequestMPKey(); break;
		case 5: listener.kvad_userEnterMPKeyCode(); break;
		case 6: listener.kvad_userActionOnMPKey(); break;
		case 7: listener.kvad_userForgetMPKey(); break;
		}
	}
}
