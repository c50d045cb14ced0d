/*
 * Declares what a host offers background selection listeners: registering them, pushing updated or
 * removed backgrounds with their availability, updating selection state, and handling a toggle
 * with an override flag.
 */
package com.taldedor.quantro.view.options;

import com.taldedor.quantro.content.Background;

public interface BackgroundOptionsHost {
	
	void addListener(BackgroundSelectionListener listener);

	void updateOption(BackgroundSelectionListener listener, Background updated, OptionAvailability availability);

	void updateOptionState(BackgroundSelectionListener listener, Background updated, boolean mustDeselectPrevious, OptionAvailability availability);

	boolean handleToggle(BackgroundSelectionListener listener, boolean override);
	
	void removeOption(BackgroundSelectionListener listener, Background removed, OptionAvailability availability);
	
}
