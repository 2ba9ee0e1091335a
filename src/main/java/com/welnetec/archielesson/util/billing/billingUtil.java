/*
 * Static helpers that decide whether a product was bought. They first check a boolean flag in a
 * private SharedPreferences file, then an Inventory cached by the last successful asynchronous
 * inventory query. hasPurchasedProduct starts a new query and reads the cache straight away, so
 * its answer may reflect an earlier query if the callback has not yet run. setTestingModePurchased
 * uses the cached preferences, so getPurchaseStorage must have run first. The public key is kept
 * in a static field for activities to read when they create their own helper.
 */
package com.welnetec.archielesson.util.billing;

import android.app.Activity;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;

import net.robotmedia.billing.helper.AbstractBillingObserver;

public class billingUtil {
	private static SharedPreferences purchaseStorage;
	private static AbstractBillingObserver mBillingObserver;
	public static final String HAS_PURCHASED_TESTING_MODE = "HAS_PURCHASED_TESTING_MODE";
	public static final String PURCHASE_STORAGE_NAME = "PURCHASE_STORAGE_NAME";

	public static final String android_test_purchased = "android.test.purchased";
	public static final String android_test_item_unavailable = "android.test.item.unavailable";
	public static final String android_test_refunded = "android.test.refunded";
	public static final String testing_certification_mode = "testing_certification_mode";	
		
	private static final String testPurchaseID = "android.test.purchased";
	
	private static String _publicKey = "";
	private static Inventory userInventory = null;
	
	public static boolean hasPurchasedProduct(Activity activity, String PRODUCT_ID){
		boolean bHasPurchased = false;
		
		if (checkStoragePurchase(activity)) {
			bHasPurchased = true;
		} else {
			ArrayList<String> inventoryList = new ArrayList<String>(Arrays.asList(new String[] { PRODUCT_ID }));
			// The activity must be an expansionHomepage, or this cast throws ClassCastException;
			// its helper must already be set up for the query.
			queryInventory(inventoryList, ((expansionHomepage)activity).getBillingHelper());
			// userInventory stays null until a query succeeds whose inventory holds no test
			// purchase.
			if(userInventory != null) {
				if(userInventory.hasPurchase(PRODUCT_ID)) {
					bHasPurchased = true;
				}
			}	
		}
		
		return bHasPurchased;
	}

	public static boolean checkStoragePurchase(Activity a){
		boolean bHasPurchased = getPurchaseStorage(a).getBoolean(HAS_PURCHASED_TESTING_MODE, false);
		return bHasPurchased;
	}
	
	public static SharedPreferences getPurchaseStorage(Activity a){
		// The first Activity passed decides the cached instance; later calls ignore their
		// argument. Mode 0 is Context.MODE_PRIVATE.
		if(purchaseStorage == null)
			purchaseStorage = a.getApplicationContext().getSharedPreferences(PURCHASE_STORAGE_NAME, 0);
		
		return purchaseStorage;
	}
	
	public static void setTestingModePurchased(){
		// purchaseStorage is only assigned in getPurchaseStorage, so calling this before any
		// storage check throws NullPointerException.
		SharedPreferences.Editor e = purchaseStorage.edit();
		e.putBoolean(HAS_PURCHASED_TESTING_MODE, true);
		e.commit();
	}
	
	public static void setPublicKey(String publicKey){
		_publicKey = publicKey;
	}
	
	public static String getPublicKey(){
		return _publicKey;
	}
	
	public static Inventory getUserInventory(){
		return userInventory;
	}
	
	public static void queryInventory(final ArrayList<String> inventoryItems, final IabHelper helper){		
		  IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
				public void onQueryInventoryFinished(IabResult result, Inventory inv) {
					// On a failed query the previously cached inventory is left unchanged.
					if (result.isSuccess()) {
						// a test purchase is consumed instead of being kept in the inventory
						if(inv.hasPurchase(testPurchaseID)) {
							consumeProduct(inv, testPurchaseID, helper);
						} else{
							// Inventories that contain the test purchase are never cached; only
							// the consume is started for them.
							userInventory = inv;
						}						
					}
				}
			};
		helper.queryInventoryAsync(true, mQueryFinishedListener);
	}
	
	public static void consumeProduct(Inventory inventory, String productSKU, final IabHelper helper){
	    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener =
		        new IabHelper.OnConsumeFinishedListener() {
		            public void onConsumeFinished(Purchase purchase, IabResult result) {
		                if (result.isSuccess()) {
		                }
		            }
		        };
		        
		// The Purchase object for the SKU is taken from the inventory that reported it and handed
		// to the helper to consume.
		helper.consumeAsync(inventory.getPurchase(productSKU), mConsumeFinishedListener);
	}
}
