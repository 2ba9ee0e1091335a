// Stand-in for the Google Play In-app Billing v3 helper (IabHelper); there is no billing service here.
// It answers unpaid: setup succeeds, the inventory owns nothing and every purchase flow fails
// (a subscription flow succeeds only for a purchase a test has put in).
// Each listener is called once, on the main thread.
package com.welnetec.archielesson.util.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class IabHelper {
	// Purchases the inventory reports as owned: empty, only tests put a purchase in.
	static final Map<String, Purchase> ownedPurchases = new HashMap<String, Purchase>();

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context ctx, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable, String tag) {
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		mHandler.post(new Runnable() {
			public void run() {
				listener.onIabSetupFinished(new IabResult(true, "Setup successful."));
			}
		});
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		failPurchase(listener);
	}

	public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode, final OnIabPurchaseFinishedListener listener, String extraData) {
		final Purchase paid = ownedPurchases.get(sku);
		if (paid == null) {
			failPurchase(listener);
			return;
		}
		mHandler.post(new Runnable() {
			public void run() {
				listener.onIabPurchaseFinished(new IabResult(true, "Success"), paid);
			}
		});
	}

	private void failPurchase(final OnIabPurchaseFinishedListener listener) {
		mHandler.post(new Runnable() {
			public void run() {
				listener.onIabPurchaseFinished(new IabResult(false, "Billing unavailable: purchases cannot be made here."), null);
			}
		});
	}

	// No purchase flow is ever pending, so no activity result is billing's.
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void queryInventoryAsync(boolean querySkuDetails, final QueryInventoryFinishedListener listener) {
		final Inventory inv = new Inventory(ownedPurchases);
		mHandler.post(new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(true, "Inventory refresh successful."), inv);
			}
		});
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		final boolean consumed = purchase != null && ownedPurchases.remove(purchase.mSku) != null;
		mHandler.post(new Runnable() {
			public void run() {
				listener.onConsumeFinished(purchase, new IabResult(consumed, consumed ? "Successful consume." : "Item not owned."));
			}
		});
	}

	public void dispose() {
		mHandler.removeCallbacksAndMessages(null);
	}
}
