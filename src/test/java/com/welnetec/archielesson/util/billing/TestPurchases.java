package com.welnetec.archielesson.util.billing;

/** Lets tests outside this package put a paid purchase into the billing stand-in, and take it out. */
public final class TestPurchases {
	private TestPurchases() {
	}

	public static void pay(String sku) {
		IabHelper.ownedPurchases.put(sku, new Purchase(sku, "test-token"));
	}

	public static void clear() {
		IabHelper.ownedPurchases.clear();
	}
}
