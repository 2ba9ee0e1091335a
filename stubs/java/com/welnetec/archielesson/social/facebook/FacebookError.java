// Stand-in for the legacy Facebook Android SDK's FacebookError.
package com.welnetec.archielesson.social.facebook;

public class FacebookError extends RuntimeException {
	public FacebookError(String message) {
		super(message);
	}
}
