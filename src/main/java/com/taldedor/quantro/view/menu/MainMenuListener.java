package com.taldedor.quantro.view.menu;

/**
 * Receives the main menu title bar's button events.  Index 0, the bar's
 * menu-item display, never reaches the listener.
 */
public interface MainMenuListener {

	public boolean canSelectTitleBarButton(MainMenuTitleBarButtonStrip strip, int index);

	public void onTitleBarButtonClick(MainMenuTitleBarButtonStrip strip, int index, int menuIndex);

	public boolean onTitleBarButtonLongClick(MainMenuTitleBarButtonStrip strip, int index);
}
