package com.taldedor.quantro.view.menu;

/**
 * Told of clicks on a lobby's title bar (LobbyTitleBarButtonStrip): the button's index and its
 * function.
 */
public interface TitleBarListener {

	public void onTitleBarButtonClick(int viewIndex, int function);
}
