// Stand-in for the Google Play In-app Billing v3 helper's IabResult (no billing service here).
package com.welnetec.archielesson.util.billing;

public class IabResult {
	private final boolean mSuccess;
	private final String mMessage;

	IabResult(boolean success, String message) {
		mSuccess = success;
		mMessage = message;
	}

	public boolean isSuccess() {
		return mSuccess;
	}

	public boolean isFailure() {
		return !mSuccess;
	}

	@Override
	public String toString() {
		return "IabResult: " + mMessage;
	}
}
