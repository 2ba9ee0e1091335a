package com.welnetec.archielesson.util.billing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BillingPurchaseCheckTest {
	private static final String PRODUCT = billingUtil.testing_certification_mode;

	// hasPurchasedProduct asks the homepage for its billing helper; onCreate (not run here) makes it
	public static class Home extends expansionHomepage {
		private final IabHelper helper = new IabHelper(this, "");

		@Override
		public IabHelper getBillingHelper() {
			return helper;
		}
	}

	// The inventory arrives on the main thread after a query, so the check is asked again once it has.
	private static boolean purchasedOnceBillingAnswered() {
		Home home = Robolectric.buildActivity(Home.class).get();
		billingUtil.hasPurchasedProduct(home, PRODUCT);
		shadowOf(Looper.getMainLooper()).idle();
		return billingUtil.hasPurchasedProduct(home, PRODUCT);
	}

	@After
	public void emptyInventory() {
		IabHelper.ownedPurchases.clear();
	}

	@Test
	public void notPurchasedWithoutBilling() {
		assertFalse(purchasedOnceBillingAnswered());
	}

	@Test
	public void purchasedWhenTheInventoryOwnsIt() {
		IabHelper.ownedPurchases.put(PRODUCT, new Purchase(PRODUCT, "token"));
		assertTrue(purchasedOnceBillingAnswered());
	}
}
