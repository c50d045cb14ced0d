package com.taldedor.quantro.view.dialog;

/**
 * Told the duration chosen in a DurationDialog.
 */
public interface DurationPickerListener {

	public void onDurationSet(int hours, int minutes);
}
