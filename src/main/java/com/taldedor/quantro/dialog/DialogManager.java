package com.taldedor.quantro.dialog;

import android.app.Activity;
import android.os.Looper;

import java.util.LinkedHashSet;

/**
 * Shows and dismisses an activity's managed dialogs by id, and hides them all
 * while the activity is in the background: a dialog asked for while hidden is
 * shown when the dialogs are revealed again.
 */
public class DialogManager {

	private final Activity activity;
	private final LinkedHashSet<Integer> shown = new LinkedHashSet<Integer>();
	private boolean hidden = false;

	public DialogManager(Activity activity) {
		this.activity = activity;
	}

	/**
	 * From another thread, the dialog is shown on the activity's thread.
	 */
	public synchronized void showDialog(final int id) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					showDialog(id);
				}
			});
			return;
		}
		if (shown.add(id) && !hidden)
			activity.showDialog(id);
	}

	public synchronized void dismissDialog(final int id) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					dismissDialog(id);
				}
			});
			return;
		}
		if (shown.remove(id) && !hidden)
			remove(id);
	}

	/**
	 * Closes the dialog, then forgets it (the host here forgets it without closing it).
	 */
	private void remove(int id) {
		activity.dismissDialog(id);
		activity.removeDialog(id);
	}

	/**
	 * Forgets a dialog that closed by itself, so it is neither revealed again
	 * nor kept from showing.
	 */
	public synchronized void onDialogDismissed(int id) {
		shown.remove(id);
	}

	/**
	 * Takes every shown dialog off the screen, keeping note of it.
	 */
	public synchronized void hideDialogs() {
		if (!hidden)
			for (int id : shown)
				remove(id);
		hidden = true;
	}

	/**
	 * Puts back every dialog that is shown, or was asked for while hidden.
	 */
	public synchronized void revealDialogs() {
		if (hidden)
			for (int id : shown)
				activity.showDialog(id);
		hidden = false;
	}
}
