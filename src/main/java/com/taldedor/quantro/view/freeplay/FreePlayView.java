package com.taldedor.quantro.view.freeplay;

import com.taldedor.quantro.model.game.GameResult;
import com.taldedor.quantro.sound.GameSounds;
import com.taldedor.quantro.view.colors.ColorScheme;
import com.taldedor.quantro.view.options.OptionAvailability;

/**
 * 
 * Represents a set of controls used to select Free Play modes and options.
 *
 */
@SuppressWarnings("unused")
public interface FreePlayView {
	
	public void clearSelection();
	public void setSelectedOption(int optionIndex);
	public void showResult(int optionIndex, GameResult result);
	/**
	 * Sets availability and the shown result for one option in a single call.
	 */
	public void showResultWithAvailability(int optionIndex, OptionAvailability availability, GameResult result);
	/**
	 * An option is a mode, by its id; hasSave marks the modes with a saved game.
	 */
	public void setOptionAvailability(int optionIndex, OptionAvailability opav, boolean hasSave);
	public void setOptionEnabled(int optionIndex, boolean enabled);
	public void showPanel();
	public void hidePanel();
	public boolean isShowing();
	
	public void setColorScheme(ColorScheme cs);
	
	/**
	 * The delegate receives the FreePlayViewListener callbacks for this view.
	 */
	public void setDelegate(FreePlayViewListener delegate);

	public void setSoundControls(boolean controls);

	public void setSoundPool(GameSounds freeplaySoundPool);

}
