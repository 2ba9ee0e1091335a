// Stand-in for AndroidBillingLibrary's AbstractBillingObserver (billing v2); billingUtil only declares a field of it.
package net.robotmedia.billing.helper;

public abstract class AbstractBillingObserver {
}
