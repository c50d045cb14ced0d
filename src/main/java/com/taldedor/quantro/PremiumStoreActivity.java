package com.taldedor.quantro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldedor.quantro.billing.api3.Inventory;
import com.taldedor.quantro.billing.api3.InventoryService;
import com.taldedor.quantro.billing.api3.Purchase;
import com.taldedor.quantro.dialog.DialogManager;
import com.taldedor.quantro.keys.Key;
import com.taldedor.quantro.keys.KeyActivator;
import com.taldedor.quantro.keys.KeyRequestTask;
import com.taldedor.quantro.keys.KeyStateListener;
import com.taldedor.quantro.keys.KeyStorage;
import com.taldedor.quantro.keys.PremiumContentKey;
import com.taldedor.quantro.keys.PremiumContentKeyBuilder;
import com.taldedor.quantro.keys.QuantroXLKey;
import com.taldedor.quantro.keys.QuantroXLKeyBuilder;
import com.taldedor.quantro.premium.PremiumSkus;
import com.taldedor.quantro.view.dialog.DialogBuilder;
import com.taldedor.quantro.view.menu.QuantroContentWrappingButton;

import java.util.HashMap;

/**
 * The premium store: the XL key and the items of PremiumSkus, each owned or on offer.  The
 * store's inventory is queried on start; an owned item that this device has not activated yet
 * is sent to the key server.  Dialogs: 1 the purchase was not completed, 2 the store can't be
 * reached.
 */
public class PremiumStoreActivity extends QuantroActivity implements KeyStateListener {

	/**
	 * The offer to open at once: 0 the XL key, n the item PremiumSkus.SKUS[n-1].
	 */
	static final String INTENT_EXTRA_ITEM = "com.taldedor.quantro.PremiumStoreActivity.INTENT_EXTRA_ITEM";

	static final String XL_SKU = "quantro_xl_key_001";

	/**
	 * Opens the store on an item (see INTENT_EXTRA_ITEM).
	 */
	public static void launch(Activity activity, int item) {
		activity.startActivity(new Intent(activity, PremiumStoreActivity.class).putExtra(INTENT_EXTRA_ITEM, item));
	}

	/**
	 * Opens the store on the offer that unlocks 'mode': the premium content (item 1), which
	 * opens every mode without the XL key.
	 */
	public static void start(Context context, int mode) {
		context.startActivity(new Intent(context, PremiumStoreActivity.class).putExtra(INTENT_EXTRA_ITEM, 1));
	}

	/**
	 * What this device has activated: the XL key, and each item's content.
	 */
	class PremiumLibrary {
		boolean isXLActivated() {
			QuantroXLKey key = KeyStorage.loadXLKey(PremiumStoreActivity.this);
			return key != null && key.isActivated();
		}

		boolean isActivated(String sku) {
			return QuantroPreferences.getPrivateString(PremiumStoreActivity.this, "premium " + sku) != null;
		}
	}

	DialogManager dialogManager;
	InventoryService store;
	Inventory inventory;
	PremiumLibrary premiumLibrary = new PremiumLibrary();
	boolean billingAvailable = false;
	boolean initialized = false;
	boolean storeReady = false;
	/**
	 * The owned items, by SKU.
	 */
	HashMap<String, Purchase> purchases = new HashMap<String, Purchase>();
	int pendingActivations = 0;
	ViewGroup offers;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupQuantroActivity(0, 1);
		setContentView(R.layout.premium_store);
		offers = (ViewGroup) findViewById(R.id.premium_store_offers);
		dialogManager = new DialogManager(this);
		KeyActivator.setServer(QuantroPreferences.getKeyServer(this));
		store = new InventoryService(getPackageName());
		store.queryInventory(new PremiumStoreInventoryListener(this));
		refreshViews();
		setStoreReady(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		dialogManager.revealDialogs();
	}

	@Override
	public void onPause() {
		super.onPause();
		dialogManager.hideDialogs();
	}

	void setBillingViewsEnabled(boolean enabled) {
		for (int i = 0; i < offers.getChildCount(); i++)
			offers.getChildAt(i).findViewById(R.id.premium_store_buy).setEnabled(enabled);
	}

	void setStoreReady(boolean ready) {
		storeReady = ready;
		((TextView) findViewById(R.id.premium_store_status)).setText(ready ? R.string.premium_store_ready : R.string.premium_store_loading);
	}

	/**
	 * The store's signature is there and the item is this app's.
	 */
	boolean isPurchaseValid(Purchase purchase) {
		return purchase.getSignature() != null && getPackageName().equals(purchase.getPackageName());
	}

	/**
	 * Keys are kept: no item is used up.
	 */
	boolean isConsumable(Purchase purchase) {
		return false;
	}

	void recordXLPurchase(Purchase purchase) {
		purchases.put(XL_SKU, purchase);
	}

	void recordPurchase(String sku, Purchase purchase) {
		purchases.put(sku, purchase);
	}

	void onSkuNotOwned(String sku) {
		purchases.remove(sku);
	}

	void showXLKeyOffer() {
		purchases.remove(XL_SKU);
	}

	void activateXLKey(Purchase purchase) {
		QuantroXLKeyBuilder builder = new QuantroXLKeyBuilder();
		builder.setJSON(purchase.getOriginalJson(), purchase.getSignature());
		builder.setAndroidIDFromContext(this);
		activate(builder.build());
	}

	void activateSku(String sku, Purchase purchase) {
		PremiumContentKeyBuilder builder = new PremiumContentKeyBuilder();
		builder.withJson(purchase.getOriginalJson(), purchase.getSignature()).withItem(sku);
		builder.setAndroidIDFromContext(this);
		activate(builder.build());
	}

	private void activate(Key key) {
		pendingActivations++;
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		new KeyRequestTask(this, pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "com.taldedor.quantro.PremiumStoreActivity"), key)
			.setActivity(this).execute();
	}

	boolean hasPendingActivations() {
		return pendingActivations > 0;
	}

	@Override
	public void onKeyRequestStart(Key key) {
	}

	@Override
	public byte[] getKeyRequestData() {
		return (byte[]) loadSecret();
	}

	@Override
	public int getActivationBlock(Key key) {
		return -1;
	}

	/**
	 * An activated key is kept; once no activation is pending the store shows what it holds.
	 */
	@Override
	public void onKeyRequestResult(KeyRequestTask request, Key key, int result) {
		pendingActivations--;
		if (result == 0 && key instanceof QuantroXLKey)
			KeyStorage.saveXLKey(this, (QuantroXLKey) key);
		else if (result == 0)
			QuantroPreferences.setPrivateString(this, "premium " + ((PremiumContentKey) key).getItem(), key.getKey());
		if (!hasPendingActivations()) {
			refreshViews();
			setStoreReady(true);
			if (!initialized) {
				initialized = true;
				handleIntent(getIntent());
			}
		}
	}

	/**
	 * Opens the offer the intent names, if it is on offer.
	 */
	void handleIntent(Intent intent) {
		int item = intent.getIntExtra(INTENT_EXTRA_ITEM, -1);
		if (item >= 0 && item <= PremiumSkus.SKUS.length && billingAvailable && !purchases.containsKey(sku(item)))
			buy(sku(item));
	}

	static String sku(int item) {
		return item == 0 ? XL_SKU : PremiumSkus.SKUS[item - 1];
	}

	void buy(String sku) {
		if (store.purchase(sku))
			store.queryInventory(new PremiumStoreInventoryListener(this));
		else
			dialogManager.showDialog(1);
	}

	/**
	 * One row an offer: its title, whether it is owned or activated, and "Buy".
	 */
	void refreshViews() {
		offers.removeAllViews();
		String[] titles = getResources().getStringArray(R.array.premium_store_item_titles);
		for (int item = 0; item <= PremiumSkus.SKUS.length; item++) {
			final String sku = sku(item);
			View row = getLayoutInflater().inflate(R.layout.premium_store_offer, offers, false);
			boolean activated = item == 0 ? premiumLibrary.isXLActivated() : premiumLibrary.isActivated(sku);
			((TextView) row.findViewById(R.id.premium_store_title)).setText(titles[item]);
			((TextView) row.findViewById(R.id.premium_store_state)).setText(activated ? R.string.premium_store_activated
					: purchases.containsKey(sku) ? R.string.premium_store_owned : R.string.premium_store_offered);
			QuantroContentWrappingButton buy = (QuantroContentWrappingButton) row.findViewById(R.id.premium_store_buy);
			buy.setColor(getResources().getColor(R.color.key_xl_buy));
			buy.setEnabled(billingAvailable && !purchases.containsKey(sku), true);
			buy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					buy(sku);
				}
			});
			offers.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		DialogBuilder builder = new DialogBuilder(this);
		builder.setCancelable(true);
		builder.setMessage(id == 1 ? R.string.premium_store_dialog_unpaid : R.string.premium_store_dialog_unavailable);
		builder.setNegativeButton(R.string.premium_store_dialog_ok, new PremiumStoreDismissListener(this, id));
		builder.setOnCancelListener(new PremiumStoreDismissListener(this, id));
		return builder.create();
	}
}
