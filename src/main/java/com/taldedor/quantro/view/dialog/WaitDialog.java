package com.taldedor.quantro.view.dialog;

import android.content.Context;

/**
 * A dialog that shows what is being waited for.
 */
public class WaitDialog extends BaseDialog {

	public WaitDialog(Context context) {
		super(context);
	}

	/**
	 * Nothing needs loading ahead: the wait dialog shows its message alone.
	 */
	public static void prepare() {
	}
}
