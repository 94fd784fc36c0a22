// Stand-in for Google Play Billing (com.android.billingclient.api.SkuDetails): a product's details,
// which the app only hands back to launchBillingFlow.
package com.android.billingclient.api;

public class SkuDetails {
    SkuDetails() {
    }
}
