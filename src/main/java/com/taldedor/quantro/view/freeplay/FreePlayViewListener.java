/*
 * Callbacks that a FreePlayView sends to the delegate given to setDelegate, each carrying the view
 * that raised it so that one listener can tell several views apart.
 */
package com.taldedor.quantro.view.freeplay;

/**
 * 
 * Delegate interface that is notified on certain FreePlayView events.
 *
 */
@SuppressWarnings("unused")
public interface FreePlayViewListener {
	
	public void onViewAttached(FreePlayView view);
	
	public void onOptionSelected(FreePlayView view, int optionIndex);
	public void onOptionToggled(FreePlayView view, int optionIndex, boolean enable);
	public void onOptionLongPressed(FreePlayView view, int optionIndex);
	public void onOptionChanged(FreePlayView view, int index, boolean forward);

}
