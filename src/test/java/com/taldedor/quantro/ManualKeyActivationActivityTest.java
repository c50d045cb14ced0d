/*
 * A single test starts ManualKeyActivationActivity against a KeyServer configured the same way as
 * in the other tests. It checks that the activate button is enabled only for a code the activity
 * accepts and that the server's refusal shows dialog 3. It also checks that backing out during a
 * second activation asks first with dialog 5. Once that is confirmed through
 * ManualKeyConfirmListener, keyActivator is cancelled and the activity finishes.
 */
package com.taldedor.quantro;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.taldedor.keyserver.KeyServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ManualKeyActivationActivityTest {

	@Test
	public void aWellFormedCodeIsSentAndRefusedAndAnActivationCanBeLeft() throws Exception {
		KeyServer server = new KeyServer();
		Context context = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(QuantroPreferences.PREFERENCE_KEY_SERVER, server.url()).commit();
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		ManualKeyActivationActivity activity = Robolectric.buildActivity(ManualKeyActivationActivity.class).setup().get();

		activity.keyText.setText("[XL: abc]");
		// The "[XL: abc]" text leaves the button disabled, while the "[PROMO: ...]" text below
		// enables it.
		assertFalse(activity.activateButton.isEnabled());
		activity.keyText.setText("[PROMO: QUJDREVGR0g]");
		assertTrue(activity.activateButton.isEnabled());
		activity.activateButton.performClick();
		// The looper is pumped for at most 2000 rounds while activationInProgress is true, with
		// real sleep so the request can reach the server.
		for (int i = 0; i < 2000 && activity.activationInProgress; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
		Dialog refused = shadowOf(activity).getDialogById(3);
		assertTrue(refused.isShowing());
		// The refusal dialog is cancelled so the second attempt starts from a clear screen.
		refused.cancel();

		// leaving while the key is sent asks first, then stops the activation.
		activity.activateButton.performClick();
		activity.onBackPressed();
		assertTrue(shadowOf(activity).getDialogById(5).isShowing());
		// its "Leave" button, at once, before the activation's result is handled.
		new ManualKeyConfirmListener(activity).onClick(null, DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.keyActivator.isCancelled());
		assertTrue(activity.isFinishing());
		server.stop();
	}
}
