package com.taldedor.quantro.view.button.strip;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.taldedor.quantro.R;
import com.taldedor.quantro.view.menu.ButtonContentHolder;
import com.taldedor.quantro.view.menu.QuantroButtonStrip;

/**
 * One row of the main menu: a single button showing a menu item's title, its
 * description (or, while disabled, its disabled description) and colour.
 * A click is reported to the delegate with the item.
 */
public class MainMenuButtonStrip extends QuantroButtonStrip implements View.OnClickListener {

	public interface Delegate {
		public void mmbs_onItemClick(MainMenuButtonStrip strip, int menuItem);
	}

	private String[] titles;
	private String[] descriptions;
	private String[] descriptionsDisabled;
	private int[] colors;
	private Delegate delegate;
	private int[] states;
	private int menuItem = -1;
	private ButtonContentHolder holder;

	public MainMenuButtonStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MainMenuButtonStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setMenuItemTitles(String[] titles) {
		this.titles = titles;
	}

	public void setMenuItemDescriptions(String[] descriptions) {
		this.descriptions = descriptions;
	}

	public void setMenuItemDescriptionsDisabled(String[] descriptions) {
		this.descriptionsDisabled = descriptions;
	}

	public void setMenuItemColors(int[] colors) {
		this.colors = colors;
	}

	/**
	 * The items' states: an item in state 1 or 2 (lobbies found, all full or one with room)
	 * shows a mark after its title.
	 */
	public void setMenuItemStates(int[] states) {
		this.states = states;
	}

	public void setDelegate(Delegate delegate) {
		this.delegate = delegate;
	}

	public void setMenuItem(int item) {
		menuItem = item;
		refresh();
	}

	/**
	 * Shows the current item's content, as the button's enabled state has it.
	 */
	public void refresh() {
		if (getButtonCount() == 0)
			addButton();
		if (holder == null) {
			holder = new ButtonContentHolder(getButton(0));
			getButton(0).setOnClickListener(this);
		}
		if (menuItem < 0)
			return;
		int state = states == null ? 0 : states[menuItem];
		holder.setTitle(state == 0 ? titles[menuItem] : titles[menuItem] + (state == 2 ? " \u25CF" : " \u25CB"));
		holder.setDescription(getButton(0).isEnabled() ? descriptions[menuItem] : descriptionsDisabled[menuItem]);
		holder.setColor(colors[menuItem]);
	}

	/**
	 * The height one row takes in the menu's list.
	 */
	public int getIdealHeight() {
		return getResources().getDimensionPixelSize(R.dimen.main_menu_item_height);
	}

	@Override
	public void onClick(View view) {
		if (delegate != null && menuItem >= 0)
			delegate.mmbs_onItemClick(this, menuItem);
	}
}
