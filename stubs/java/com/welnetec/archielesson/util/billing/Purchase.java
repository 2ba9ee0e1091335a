// Stand-in for the Google Play In-app Billing v3 helper's Purchase (no billing service here).
package com.welnetec.archielesson.util.billing;

public class Purchase {
	final String mSku;
	private final String mToken;

	Purchase(String sku, String token) {
		mSku = sku;
		mToken = token;
	}

	public String getToken() {
		return mToken;
	}
}
