/*
 * Drives the single remove_ads in-app purchase over Play Billing. The constructor builds the
 * client and connects at once. When setup succeeds, the listener hears onBillingReady and then,
 * asynchronously, the product details, which the caller passes back to launchPurchase. Play's
 * purchase result arrives in onPurchasesUpdated, which acknowledges new purchases and reports
 * removal or cancellation.
 */
package ba;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.Collections;
import java.util.List;

/**
 * The remove-ads purchase over Play Billing: connects, looks up the product, starts the purchase
 * and tells its listener how it went.
 */
public class BillingManager implements BillingClientStateListener, PurchasesUpdatedListener {

    public static final String REMOVE_ADS_SKU = "remove_ads";

    public interface BillingListener {
        void onBillingReady();

        void onSkuDetailsLoaded(SkuDetails skuDetails);

        void onAdsRemoved();

        /** The purchase was not made (canceled or failed). */
        void onPurchaseCanceled();
    }

    private final Activity activity;
    private final BillingListener listener;
    private final BillingClient billingClient;

    public BillingManager(Activity activity, BillingListener listener) {
        this.activity = activity;
        this.listener = listener;
        // Play Billing requires enablePendingPurchases before build; this instance receives both
        // purchase updates and connection events.
        billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(this);
    }

    public boolean isReady() {
        return billingClient.isReady();
    }

    public void launchPurchase(SkuDetails skuDetails) {
        billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build());
    }

    /**
     * After this the client is disconnected and isReady reports false.
     */
    public void release() {
        billingClient.endConnection();
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // A failed setup returns quietly, so the listener never hears onBillingReady and no
        // details are loaded.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            return;
        }
        listener.onBillingReady();
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList(REMOVE_ADS_SKU))
                .setType(BillingClient.SkuType.INAPP)
                .build();
        billingClient.querySkuDetailsAsync(params, (result, details) -> {
            // Details are passed on only when the query succeeds with a non-empty list; the first
            // entry is the remove_ads product.
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && details != null && !details.isEmpty()) {
                listener.onSkuDetailsLoaded(details.get(0));
            }
        });
    }

    @Override
    public void onBillingServiceDisconnected() {
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Every non-OK code, a user cancel included, and a null list are all reported as canceled.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            listener.onPurchaseCanceled();
            return;
        }
        for (Purchase purchase : purchases) {
            // Pending or unspecified purchases are skipped; only completed ones remove ads.
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                continue;
            }
            // Play refunds a purchase that is never acknowledged.
            if (!purchase.isAcknowledged()) {
                // The acknowledgement runs asynchronously and its result is not checked;
                // onAdsRemoved follows without waiting for it.
                billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken()).build(), result -> {
                });
            }
            listener.onAdsRemoved();
        }
    }
}
