// Stand-in for the legacy Facebook Android SDK's Facebook class; there is no Facebook sign-in here.
// authorize reports to the listener that Facebook is not available; request fails with an IOException.
package com.welnetec.archielesson.social.facebook;

import android.app.Activity;
import android.os.Bundle;

import java.io.IOException;

public class Facebook {
	private String mAccessToken = null;

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	public Facebook(String appId) {
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		listener.onFacebookError(new FacebookError("Facebook is not available"));
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public void setAccessToken(String token) {
		mAccessToken = token;
	}

	public String request(String graphPath) throws IOException {
		throw new IOException("Facebook is not available");
	}

	public String request(String graphPath, Bundle params, String httpMethod) throws IOException {
		throw new IOException("Facebook is not available");
	}
}
