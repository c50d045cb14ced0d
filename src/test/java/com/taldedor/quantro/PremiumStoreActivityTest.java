/*
 * Marks PremiumSkus.SKUS[0] as owned in the static InventoryService.owned list. It then starts
 * PremiumStoreActivity with INTENT_EXTRA_ITEM set to 2 and pumps the looper until storeReady. The
 * test checks that billing is available and that the owned item is not activated, because the
 * server refuses it. It also checks that the owned row shows its state with a disabled buy button,
 * the other row can still be bought, and dialog 1 opens for the named offer.
 */
package com.taldedor.quantro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.taldedor.keyserver.KeyServer;
import com.taldedor.quantro.billing.api3.InventoryService;
import com.taldedor.quantro.premium.PremiumSkus;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PremiumStoreActivityTest {

	@Test
	public void ownedItemsGoToTheKeyServerTheRestStayOnOfferAndTheNamedOfferOpens() throws Exception {
		KeyServer server = new KeyServer();
		Context context = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(QuantroPreferences.PREFERENCE_KEY_SERVER, server.url()).commit();
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		// the stand-in store, set to paid for one item by this test.
		InventoryService.owned.add(PremiumSkus.SKUS[0]);
		try {
			// The extra 2 names the offer the activity opens at start, which the dialog 1 check
			// relies on.
			PremiumStoreActivity store = Robolectric.buildActivity(PremiumStoreActivity.class,
					new Intent().putExtra(PremiumStoreActivity.INTENT_EXTRA_ITEM, 2)).setup().get();
			for (int i = 0; i < 2000 && !store.storeReady; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
				Thread.sleep(10);
			}
			assertTrue(store.billingAvailable);
			// refused by the key server: owned, not activated.
			assertFalse(store.premiumLibrary.isActivated(PremiumSkus.SKUS[0]));
			// Row 1 is checked as the owned offer and row 0 as one still for sale.
			View owned = store.offers.getChildAt(1);
			assertEquals(store.getString(R.string.premium_store_owned),
					((TextView) owned.findViewById(R.id.premium_store_state)).getText().toString());
			assertFalse(owned.findViewById(R.id.premium_store_buy).isEnabled());
			assertTrue(store.offers.getChildAt(0).findViewById(R.id.premium_store_buy).isEnabled());
			// the offer the intent named is opened, and its purchase answered unpaid.
			assertTrue(shadowOf(store).getDialogById(1).isShowing());
		} finally {
			// The owned list is static, so it is cleared here, even after a failure, so that later
			// tests start with nothing owned.
			InventoryService.owned.clear();
			server.stop();
		}
	}
}
