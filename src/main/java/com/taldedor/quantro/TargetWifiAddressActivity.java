package com.taldedor.quantro;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Asks for a WiFi lobby's address (a dialog over the lobby list). OK returns a valid address to
 * the caller (INTENT_RESULT_EXTRA_IP, with INTENT_RESULT_EXTRA_ACTION 1: look for a lobby there);
 * Cancel returns nothing. The helper puts the keyboard away once the player is done.
 */
public class TargetWifiAddressActivity extends QuantroActivity {

	public static final String INTENT_RESULT_EXTRA_IP = "com.taldedor.quantro.TargetWifiAddressActivity.INTENT_RESULT_EXTRA_IP";
	public static final String INTENT_RESULT_EXTRA_ACTION = "com.taldedor.quantro.TargetWifiAddressActivity.INTENT_RESULT_EXTRA_ACTION";

	/**
	 * Puts the soft keyboard away when the address is accepted or cancelled.
	 */
	class KeyboardHelper {
		void onAccepted() {
			hide();
		}

		void onCancelled() {
			hide();
		}

		private void hide() {
			InputMethodManager input = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (input != null)
				input.hideSoftInputFromWindow(addressField.getWindowToken(), 0);
		}
	}

	EditText addressField;
	boolean helperActive;
	KeyboardHelper helper = new KeyboardHelper();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupQuantroActivity(2, 1);
		addressField = new EditText(this);
		addressField.setId(R.id.target_wifi_address_field);
		addressField.setSingleLine();
		addressField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
		addressField.setHint(R.string.target_wifi_address_hint);
		helperActive = true;
		showDialog(0);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		return new AlertDialog.Builder(this).setTitle(R.string.target_wifi_address_title)
				.setMessage(R.string.target_wifi_address_message).setView(addressField)
				.setPositiveButton(R.string.main_menu_dialog_ok, new TargetWifiAddressOkListener(this))
				.setNegativeButton(R.string.main_menu_dialog_cancel, new TargetWifiAddressCancelListener(this))
				.setCancelable(false).create();
	}
}
