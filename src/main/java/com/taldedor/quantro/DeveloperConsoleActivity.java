/*
 * The layout's buttons call showTestDialog with their tag, a decimal string, and DialogManager
 * turns the id into a call to onCreateDialog. Every dialog passes its button clicks and its cancel
 * to listener classes holding this activity, and dialog 2 also passes its dismiss.
 */
package com.taldedor.quantro;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.taldedor.quantro.dialog.DialogManager;

/**
 * A developer screen, started by its intent only: buttons that open test
 * dialogs 0 to 3 through the console's dialog manager.
 */
public class DeveloperConsoleActivity extends QuantroActivity {

	DialogManager dialogManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupQuantroActivity(0, 1);
		setContentView(R.layout.developer_console);
		dialogManager = new DialogManager(this);
	}

	/**
	 * The layout's buttons: each shows the dialog its tag names.
	 */
	public void showTestDialog(View button) {
		// The tag must be a String holding an integer; any other tag fails the cast or the parse.
		dialogManager.showDialog(Integer.parseInt((String) button.getTag()));
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The title is set on the shared builder before the switch, so each case shows "Test
		// dialog" and its id, even those without a message.
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("Test dialog " + id);
		switch (id) {
		case 0:
			return builder.setMessage("Back closes this dialog.")
					.setOnCancelListener(new DevConsoleOption0CancelListener(this)).create();
		case 1:
			return builder.setMessage("Yes, no or maybe?")
					.setPositiveButton("Yes", new DevConsoleYesClickListener(this))
					.setNegativeButton("No", new DevConsoleNoClickListener(this))
					.setNeutralButton("Maybe", new DevConsoleMaybeClickListener(this))
					.setOnCancelListener(new DevConsoleOption1CancelListener(this)).create();
		case 2:
			Dialog dialog = builder.setPositiveButton("Option 2", new DevConsoleOption2ClickListener(this))
					.setOnCancelListener(new DevConsoleOption2CancelListener(this)).create();
			// Set on the built dialog, so it runs on every close of dialog 2, by button or by
			// cancel.
			dialog.setOnDismissListener(new DevConsoleDismissListener(this));
			return dialog;
		case 3:
			return builder.setPositiveButton("Option 3", new DevConsoleOption3ClickListener(this))
					.setOnCancelListener(new DevConsoleOption3CancelListener(this)).create();
		}
		// Ids other than 0 to 3 get no dialog.
		return null;
	}
}
