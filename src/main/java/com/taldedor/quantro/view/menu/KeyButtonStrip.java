package com.taldedor.quantro.view.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.taldedor.quantro.R;
import com.taldedor.quantro.keys.QuantroMPKey;

/**
 * A strip of buttons acting on the MP key, reporting to a KeyButtonStripListener: with no key
 * it offers to request one (action 0), once requested to request it again (action 1), and in
 * both to paste a key code (action 3); an activated key needs no action, and the strip hides.
 * A click goes to the listener unless it ignores the press; a hold it ignores is swallowed,
 * any other hold ends as a click.
 */
public class KeyButtonStrip extends QuantroButtonStrip implements View.OnClickListener, View.OnLongClickListener {

	private KeyButtonStripListener listener;
	private int[] actions = new int[0];

	public KeyButtonStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListener(KeyButtonStripListener listener) {
		this.listener = listener;
	}

	/**
	 * Shows the actions of the key's state; requested: the key was asked for.
	 */
	public void setKey(QuantroMPKey key, boolean requested) {
		removeAllViews();
		boolean activated = key != null && key.isActivated();
		setVisibility(activated ? View.GONE : View.VISIBLE);
		actions = activated ? new int[0] : new int[] { requested ? 1 : 0, 3 };
		for (int i = 0; i < actions.length; i++) {
			addButton();
			QuantroContentWrappingButton b = getButton(i);
			new ButtonContentHolder(b).setTitle(context.getString(actions[i] == 3 ? R.string.key_view_button_enter_code
					: requested ? R.string.key_strip_request_again : R.string.key_view_button_mp_request));
			b.setColor(context.getResources().getColor(actions[i] == 3 ? R.color.key_mp_activate : R.color.key_mp_request));
			b.setOnClickListener(this);
			b.setOnLongClickListener(this);
		}
		updateButtons();
	}

	@Override
	public void onClick(View v) {
		int button = indexOfChild(v);
		if (listener != null && !listener.ignoreKeyPress(this, button))
			listener.handleKeyAction(this, actions[button]);
	}

	@Override
	public boolean onLongClick(View v) {
		return listener != null && listener.ignoreKeyHold(this, indexOfChild(v));
	}

	@Override
	public boolean canSelectButton(QuantroContentWrappingButton button) {
		return listener == null || !listener.ignoreKeyPress(this, indexOfChild(button));
	}
}
