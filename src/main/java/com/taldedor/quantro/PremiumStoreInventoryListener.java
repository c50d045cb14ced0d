package com.taldedor.quantro;

import android.util.Log;

import com.taldedor.quantro.billing.api3.Inventory;
import com.taldedor.quantro.billing.api3.InventoryListener;
import com.taldedor.quantro.billing.api3.InventoryResult;
import com.taldedor.quantro.billing.api3.Purchase;
import com.taldedor.quantro.premium.PremiumSkus;

import java.util.List;

/**
 * Inventory listener for the billing api v3.
 * 
 *
 */
class PremiumStoreInventoryListener implements InventoryListener {

	// =====			FIELDS		=========================================				[[

	final PremiumStoreActivity activity;
	
	// =====			END FIELDS		=====================================				]]
	
	
	// =====			PUBLIC METHODS		=================================				[[
	
	PremiumStoreInventoryListener(PremiumStoreActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Called when an inventory query has finished.
	 * 
	 * @param result The result of this request.
	 * @param inventory The inventory if retrieved.
	 */
	@Override
	public void onQueryInventoryFinished(InventoryResult result, Inventory inventory){
		Log.d("PremiumStoreActivity", "Query inventory finished.");
		
		
		// The success path ends in an early return; everything below it handles a failed query.
		if (!result.isFailure()) {
			Log.d("PremiumStoreActivity", "Query inventory was successful.");
			
	    	// Billing is marked available and its views enabled before any purchase is examined.
	    	activity.billingAvailable = true;
	    	activity.setBillingViewsEnabled(true);
	    	
	    	// Save this inventory for possible later reference.
	    	activity.inventory = inventory;
	    	
	    	List<String> owned = activity.inventory.getAllOwnedSkus();
	    	for (int i = 0; i < owned.size(); i++)
	    		Log.d("PremiumStoreActivity", "Inventory item " + i + " is " + owned.get(i));
	    	
	    	// Check for a Quantro XL Key.
	    	Purchase purchase = inventory.getPurchase("quantro_xl_key_001");
	    	// An XL purchase counts only when it is present and passes isPurchaseValid. Anything
	    	// else shows the XL offer.
	    	if (purchase != null && activity.isPurchaseValid(purchase)) {
	            activity.recordXLPurchase(purchase);
	            // The XL purchase is recorded on every query but activated only when the library
	            // lacks it, so repeat queries do not activate it again.
	            if (!activity.premiumLibrary.isXLActivated()) {
	            	activity.activateXLKey(purchase);
	            }
	        }
	        else {
	        	// Have not purchased an XL key.
	        	activity.showXLKeyOffer();
	        }
	    	
	    	// Check for each possible incremental key.
	        for (int key = 0; key < PremiumSkus.SKUS.length; key++) {
	        	String sku = PremiumSkus.SKUS[key];
	        	purchase = inventory.getPurchase(sku);
	        	if (purchase != null && activity.isPurchaseValid(purchase)) {
	        		activity.recordPurchase(sku, purchase);
	        		
	        		// If the app hasn't activated this SKU yet, activate it.
	        		if (!activity.premiumLibrary.isActivated(sku)) {
	        			// Activation needs purchase state 0 or a non-consumable item. A consumable
	        			// in any other state is recorded but not activated.
	        			if (purchase.getPurchaseState() == 0 ||
	        				!activity.isConsumable(purchase)) {
	        				activity.activateSku(sku, purchase);
	        			}
	        		}
	        	}
	        	else {
	        		// Called for each SKU that is missing or fails validation.
	        		activity.onSkuNotOwned(sku);
	        	}
	        }
	        
	        // Final: take appropriate actions for displaying the corresponding views.
	        if (!activity.hasPendingActivations()) {
	        	// While activations are pending, the views are not refreshed and the store is not
	        	// marked ready here.
	        	activity.refreshViews();
	        	activity.setStoreReady(true);
	        	// handleIntent runs at most once, guarded by initialized, whether the query
	        	// succeeded or failed.
	        	if (!activity.initialized) {
	        		// If we haven't initialized, now is the time.
	        		activity.initialized = true;
	        		activity.handleIntent(activity.getIntent());
	        	}
	        }
			return;
		}
		
		// UNSUCCESSFUL ATTEMPT.
		activity.dialogManager.showDialog(2);
    	
    	// We are in ERROR mode
    	activity.setBillingViewsEnabled(false);
    	// On failure billing is disabled, but the intent is still handled once below.
    	activity.billingAvailable = false;
    	
    	// If we haven't initialized, now is the time.
		if (!activity.initialized) {
			activity.initialized = true;
			activity.handleIntent(activity.getIntent());
		}
	}

	// =====			END PUBLIC METHODS		=============================			]]

}
