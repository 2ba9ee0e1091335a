/*
 * Creates an IabHelper with the key from getPublicKey when the application process starts, and
 * starts its setup asynchronously. A failed setup is only logged.
 */
package com.welnetec.archielesson.util.billing;

import android.util.Log;

public class Application extends android.app.Application {
	private IabHelper helper;
	
	@Override
    public void onCreate() {
        super.onCreate();
        
        // getPublicKey is read here once, so the key it returns must be in place before the
        // application is created.
        helper = new IabHelper(this, getPublicKey());
        helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    // Somehow the Purchasing System failed to setup.
                	Log.d("IABv3", "Problem setting up In-app Billing: " + result);
                }
            }
        });
    }
	
    public String getPublicKey() {
    	return "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    }
}
