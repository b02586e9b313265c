/*
 * Stand-in for Google Mobile Ads' in-app purchase listener (Play services is not served here). The
 * project only declares a field of this type.
 */
package com.google.android.gms.ads.purchase;

/**
 * Empty here, while the SDK's listener declares isValidPurchase and onInAppPurchaseFinished.
 */
public interface PlayStorePurchaseListener {
}
