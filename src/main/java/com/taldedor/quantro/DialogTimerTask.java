/*
 * Sleeps on a background thread, then enables each listed button of the dialog on the UI thread in
 * onPostExecute. execute takes the delay in milliseconds as its only argument.
 */
package com.taldedor.quantro;

import android.os.AsyncTask;

import com.taldedor.quantro.view.dialog.BaseDialog;

/**
 * Enables a dialog's buttons after the given number of milliseconds.
 */
class DialogTimerTask extends AsyncTask<Integer, Void, Void> {
	final KeyManagerActivity activity;
	final BaseDialog dialog;
	final int[] buttons;
	
	DialogTimerTask(KeyManagerActivity a, BaseDialog d, int[] which) {
		activity = a;
		dialog = d;
		buttons = which;
	}
	
	@Override
	protected Void doInBackground(Integer... millis) {
		try {
			// An interrupt ends the wait early, and the buttons are then enabled at once.
			Thread.sleep(millis[0]);
		} catch (InterruptedException e) {
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		for (int button : buttons)
			dialog.setButtonEnabled(button, true);
	}
}
