/*
 * Turns a typed code into a key and activates it off the UI thread. activate parses the text with
 * the builder that its form calls for, marks an activation in progress and starts an Activation
 * task. When the task finishes, its onPostExecute clears that mark, saves an XL key and picks the
 * dialog for the outcome. onBackPressed reads the same activationInProgress flag to decide whether
 * to ask before leaving, and onCreateDialog builds every numbered dialog that dialogManager shows.
 */
package com.taldedor.quantro;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.taldedor.quantro.dialog.DialogManager;
import com.taldedor.quantro.feedback.ActionFeedback;
import com.taldedor.quantro.keys.Key;
import com.taldedor.quantro.keys.KeyActivator;
import com.taldedor.quantro.keys.KeyBuilder;
import com.taldedor.quantro.keys.KeyRequestTask;
import com.taldedor.quantro.keys.KeyStorage;
import com.taldedor.quantro.keys.PromotionalKeyBuilder;
import com.taldedor.quantro.keys.QuantroXLKey;
import com.taldedor.quantro.keys.QuantroXLKeyBuilder;
import com.taldedor.quantro.view.dialog.DialogBuilder;
import com.taldedor.quantro.view.menu.QuantroContentWrappingButton;

import java.io.IOException;

/**
 * Activates a key code that the user types: an XL key ("[XL: ...]") or a promotional key
 * ("[PROMO: ...]").  "Activate" is on while the text has either form; the key then goes to the
 * key server.  Dialogs: 1 invalid key, 2 no server, 3 refused, 4 failed, 5 stop the activation
 * and leave?, 6 request limit reached, 7 XL key activated, 8 promotional key activated.
 */
public class ManualKeyActivationActivity extends QuantroActivity {

	/**
	 * 1: the key manager opened this screen for an MP key.
	 */
	static final String INTENT_EXTRA_KEY_CLASS = "com.taldedor.quantro.ManualKeyActivationActivity.INTENT_EXTRA_KEY_CLASS";

	/**
	 * Owns the numbered dialogs; onResume reveals them and onPause hides them along with the
	 * activity.
	 */
	DialogManager dialogManager;
	QuantroContentWrappingButton activateButton;
	EditText keyText;
	TextView status;
	/**
	 * onPostExecute reads this to turn Activate back on only if the current text still holds a key
	 * form.
	 */
	boolean keyValid = false;
	/**
	 * True from the start of an activation until its task finishes or is cancelled; onBackPressed
	 * reads it to decide whether to ask first.
	 */
	boolean activationInProgress = false;
	/**
	 * The running task, if any; each call to activate replaces it with a new one.
	 */
	Activation keyActivator;
	ActionFeedback feedback;
	boolean feedbackEnabled;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupQuantroActivity(0, 1);
		setContentView(R.layout.manual_key_activation);
		dialogManager = new DialogManager(this);
		// The key server must be set here, before activate can send any key.
		KeyActivator.setServer(QuantroPreferences.getKeyServer(this));
		status = (TextView) findViewById(R.id.manual_key_status);
		keyText = (EditText) findViewById(R.id.manual_key_code);
		keyText.addTextChangedListener(new ManualKeyKeyTextWatcher(this));
		activateButton = (QuantroContentWrappingButton) findViewById(R.id.manual_key_activate);
		activateButton.setColor(getResources().getColor(R.color.key_xl_activate));
		activateButton.setEnabled(false, true);
		activateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activate();
			}
		});
		QuantroContentWrappingButton leaveButton = (QuantroContentWrappingButton) findViewById(R.id.manual_key_leave);
		leaveButton.setColor(getResources().getColor(R.color.dialog_button_strip_negative));
		leaveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leave goes through onBackPressed, so it also asks first while an activation
				// runs.
				onBackPressed();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		feedback = ((QuantroApplication) getApplicationContext()).getActionFeedback(this);
		feedbackEnabled = QuantroPreferences.getBackKeyFeedbackEnabled(this);
		// Dialogs hidden in onPause come back when the screen returns.
		dialogManager.revealDialogs();
	}

	@Override
	public void onPause() {
		super.onPause();
		dialogManager.hideDialogs();
	}

	/**
	 * While a key is being activated, asks first (dialog 5).
	 */
	@Override
	public void onBackPressed() {
		if (activationInProgress)
			dialogManager.showDialog(5);
		else
			leave();
	}

	void leave() {
		// Dialog 5 may be the one whose button called leave, so it is dismissed before the
		// activity finishes.
		dialogManager.dismissDialog(5);
		finish();
	}

	void activate() {
		String code = keyText.getText().toString();
		// Any code not bracketed as an XL key is handed to the promotional builder.
		KeyBuilder builder = QuantroXLKey.isBracketedXLKey(code) ? new QuantroXLKeyBuilder() : new PromotionalKeyBuilder();
		try {
			builder.setKeyFromString(code, null, null, null);
		} catch (IOException e) {
			// A code that can't be parsed shows dialog 1 and starts no activation, so the flag and
			// the button stay as they were.
			dialogManager.showDialog(1);
			return;
		}
		builder.setAndroidIDFromContext(this);
		// The flag and the disabled button stop a second activation and make Back ask, until
		// onPostExecute or onCancelled runs.
		activationInProgress = true;
		activateButton.setEnabled(false, true);
		status.setText(R.string.manual_key_activating);
		keyActivator = new Activation(builder.build());
		keyActivator.execute();
	}

	/**
	 * Sends the key to the key server; shows the result's dialog.
	 */
	class Activation extends AsyncTask<Void, Void, Integer> {
		Key key;

		Activation(Key key) {
			this.key = key;
		}

		void cancelActivation() {
			cancel(true);
		}

		@Override
		protected Integer doInBackground(Void... params) {
			KeyActivator activator = key.newFormatter();
			boolean activated = activator.tryActivate(20000);
			// The activator may end with a changed key, so its key replaces the field for
			// onPostExecute to save.
			key = activator.getKey();
			// 0 means activated; any other value is the request result for the activator's final
			// state, and onPostExecute uses it as an index into its failure table.
			return activated ? 0 : KeyRequestTask.resultOf(activator.getState());
		}

		@Override
		protected void onCancelled() {
			// AsyncTask skips onPostExecute after a cancel, so this only clears the flag; the
			// status text and the button are left as activate set them.
			activationInProgress = false;
		}

		@Override
		protected void onPostExecute(Integer result) {
			activationInProgress = false;
			// Runs on the UI thread after the background work, so views and dialogs can be changed
			// here.
			status.setText("");
			activateButton.setEnabled(keyValid, true);
			// An activated XL key is saved and shows 7, or 4 if saving fails; a promotional key
			// shows 8 without being saved here. Any other result indexes the table: 1 gives 2, 2
			// gives 1, 3 or 4 give 4, 5 gives 3, 6 gives 6.
			if (result == 0 && key instanceof QuantroXLKey)
				dialogManager.showDialog(KeyStorage.saveXLKey(ManualKeyActivationActivity.this, (QuantroXLKey) key) ? 7 : 4);
			else if (result == 0)
				dialogManager.showDialog(8);
			else
				dialogManager.showDialog(new int[] { 0, 2, 1, 4, 4, 3, 6 }[result]);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Resources res = getResources();
		DialogBuilder builder = new DialogBuilder(this);
		// Every dialog can be cancelled with Back, and each case sets its own cancel listener.
		builder.setCancelable(true);
		int leave = res.getColor(R.color.dialog_button_strip_negative);
		// Dialogs 1 to 4 and 6 break out of the switch to get the shared Leave button below; 5, 7
		// and 8 return with their own buttons, and an unknown id yields null.
		switch (id) {
		case 1:
			builder.setMessage(R.string.manual_key_dialog_invalid);
			builder.setNegativeButton(R.string.manual_key_dialog_ok, new ManualKeyClick1Listener(this));
			builder.setOnCancelListener(new ManualKeyCancel1Listener(this));
			break;
		case 2:
			builder.setMessage(R.string.manual_key_dialog_no_server);
			builder.setNegativeButton(R.string.manual_key_dialog_ok, new ManualKeyClick2Listener(this));
			builder.setOnCancelListener(new ManualKeyCancel2Listener(this));
			break;
		case 3:
			builder.setMessage(R.string.manual_key_dialog_refused);
			builder.setNegativeButton(R.string.manual_key_dialog_ok, new ManualKeyClick3Listener(this));
			builder.setOnCancelListener(new ManualKeyCancel3Listener(this));
			break;
		case 4:
			builder.setMessage(R.string.manual_key_dialog_failed);
			builder.setNegativeButton(R.string.manual_key_dialog_ok, new ManualKeyActivationClickListener(this));
			builder.setOnCancelListener(new ManualKeyActivationCancelListener(this));
			break;
		case 5:
			builder.setMessage(R.string.manual_key_dialog_stop);
			// Leave is the positive button here but uses the negative strip colour.
			builder.setPositiveButton(R.string.manual_key_dialog_leave, leave, new ManualKeyConfirmListener(this));
			builder.setNegativeButton(R.string.manual_key_dialog_stay, new ManualKeySkipListener(this));
			builder.setOnCancelListener(new ManualKeyCancel5Listener(this));
			return builder.create();
		case 6:
			builder.setMessage(R.string.manual_key_dialog_limit);
			builder.setNegativeButton(R.string.manual_key_dialog_ok, new ManualKeyClick6Listener(this));
			builder.setOnCancelListener(new ManualKeyCancel6Listener(this));
			break;
		case 7:
		case 8:
			builder.setMessage(id == 7 ? R.string.manual_key_dialog_xl_activated : R.string.manual_key_dialog_promo_activated);
			// The two success dialogs share this layout; only the message and the listener classes
			// depend on the id.
			builder.setPositiveButton(R.string.manual_key_dialog_restart, res.getColor(R.color.key_xl_activate),
					id == 7 ? new ManualKeyRestartClick7Listener(this) : new ManualKeyRestartClick8Listener(this));
			builder.setNegativeButton(R.string.manual_key_dialog_later,
					id == 7 ? new ManualKeyClick7Listener(this) : new ManualKeyClick8Listener(this));
			builder.setOnCancelListener(id == 7 ? new ManualKeyCancel7Listener(this) : new ManualKeyCancel8Listener(this));
			return builder.create();
		default:
			return null;
		}
		// The failures also offer to leave.
		builder.setNeutralButton(R.string.manual_key_dialog_leave, leave, new ManualKeyExitClickListener(this));
		return builder.create();
	}
}
