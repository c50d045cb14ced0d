/*
 * Shows two number pickers side by side, hours from 0 to 99 and minutes from 0 to 59, starting at
 * the values given. The dialog listens to its own Set button and passes both pickers' current
 * values to the listener when it is tapped.
 */
package com.taldedor.quantro.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * A dialog that picks a duration in hours (0-99) and minutes (0-59); its Set
 * button hands the choice to a DurationPickerListener.
 */
public class DurationDialog extends BaseDialog implements DialogInterface.OnClickListener {

	private final DurationPickerListener listener;
	private final NumberPicker hours;
	private final NumberPicker minutes;

	public DurationDialog(Context context, DurationPickerListener listener, int hours, int minutes) {
		super(context);
		this.listener = listener;
		this.hours = picker(context, 99, hours);
		this.minutes = picker(context, 59, minutes);
		LinearLayout layout = new LinearLayout(context);
		layout.addView(this.hours);
		layout.addView(this.minutes);
		setView(layout);
		setButton(BUTTON_POSITIVE, "Set", this);
	}

	/**
	 * The value is set last, after the range, so it is checked against 0..max and not against the
	 * picker's initial range.
	 */
	private static NumberPicker picker(Context context, int max, int value) {
		NumberPicker p = new NumberPicker(context);
		p.setMinValue(0);
		p.setMaxValue(max);
		p.setValue(value);
		return p;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Reads the pickers at tap time, so the listener gets what the user scrolled to; 'which'
		// is ignored since Set is the only button.
		listener.onDurationSet(hours.getValue(), minutes.getValue());
	}
}
