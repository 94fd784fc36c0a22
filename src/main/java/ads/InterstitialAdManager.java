/*
 * Holds one loaded interstitial at a time in a lazily created shared instance, gated by the
 * ad-free and can-load settings read from AppSettings. preload initializes the Mobile Ads SDK and
 * loads an ad in its completion callback; show either displays the held ad or reports finished to
 * the caller at once and starts a new load. The full-screen callback clears the held ad as soon as
 * it appears, toggles AppUtils.showAds, and after dismissal or a failed show calls the callback
 * from the latest show and loads a replacement. Paid and shown events are counted in static
 * counters and logged, with an extra milestone event on every fifth.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.App;
import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.R;

import callback.AdCallback;

import com.google.android.gms.ads.interstitial.InterstitialAd;

import settings.AppSettings;

import app.util.AppUtils;

import com.google.android.gms.ads.initialization.InitializationStatus;

import org.jetbrains.annotations.NotNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class InterstitialAdManager {

    public static InterstitialAdManager instance;
    /**
     * Attached to each ad in onAdLoaded, so its handlers run for whichever ad is currently shown.
     */
    public final FullScreenContentCallback fullScreenListener;

    /**
     * Moved from 0 to 1 after the first load request is issued; nothing here resets it.
     */
    public static int loadAttempted;
    /**
     * Filled by ensureAdManager; loadInterstitial reads it without a null check, so the
     * constructor's ensureAdManager call must run first.
     */
    public AppSettings adManager;
    public final OnPaidEventListener paidEventListener;
    public InterstitialAd interstitial;
    /**
     * Static counters, shared across instances for the life of the process.
     */
    public static int numShowed = 0;
    public static int numPaid = 0;
    /**
     * Callback from the most recent show call; the dismiss and failed-to-show handlers report to
     * it.
     */
    public AdCallback callback;

    {
        // Created once per instance, so every loaded ad reports paid events through the same
        // method.
        paidEventListener = this::onPaidEvent;
        fullScreenListener = new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                Log.d("AdsInformation", "Interstitial Ads onAdDismissedFullScreenContent");
                // Turned back on once the ad is gone; set to false while the ad is on screen.
                AppUtils.showAds = true;
                callback.onAdFinished();
                // Cleared before reloading so a show call made during the load falls back to
                // onAdFinished instead of reusing the spent ad.
                interstitial = null;
                InterstitialAdManager.this.loadInterstitial(App.getInstance());
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NotNull AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                Log.e("AdsInformation", "Interstitial Ads onAdFailedToShowFullScreenContent: " + adError);
                AppUtils.showAds = true;
                callback.onAdFinished();
                interstitial = null;
                InterstitialAdManager.this.loadInterstitial(App.getInstance());
            }

            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();
                Log.d("AdsInformation", "Interstitial Ads onAdShowedFullScreenContent");
                AppUtils.showAds = false;
                // An interstitial is shown once, so it is dropped at display time; finish is
                // reported only later, on dismissal.
                interstitial = null;
                InterstitialAdManager.this.recordShown();
            }
        };
    }

    /**
     * Lazily creates the shared instance on first call.
     */
    public static InterstitialAdManager getInstance() {
        if (instance == null) {
            instance = new InterstitialAdManager();
        }
        return instance;
    }

    public InterstitialAdManager() {
        ensureAdManager();
    }

    public void preload(Context context) {
        if (context != null) {
            try {
                ensureAdManager();
                // No SDK start or load when ads are off or an ad is already held.
                if (!adManager.isAdFree() && interstitial == null) {
                    // Initialization is asynchronous; loading starts only in its completion
                    // callback.
                    MobileAds.initialize(context, status -> onInitialized(context, status));
                }
            } catch (Exception | NoClassDefFoundError ignore) {
            }
        }
    }

    public final void ensureAdManager() {
        if (adManager == null) {
            adManager = AppSettings.getInstance(App.getInstance());
        }

    }

    private void onInitialized(Context context, InitializationStatus status) {
        loadInterstitial(context);
    }

    public void show(Activity activity, AdCallback callback) {
        Log.d("AdsInformation", "Call Interstitial Ads");
        try {
            ensureAdManager();
            this.callback = callback;
            // Ad-free users get an immediate finish and nothing is shown.
            if (adManager.isAdFree()) {
                callback.onAdFinished();
            } else if (interstitial != null) {
                // Finish is not reported here; the full-screen callback reports it when the ad
                // closes or fails.
                interstitial.show(activity);
            } else {
                // No ad ready: the caller proceeds at once and a load starts for the next show.
                callback.onAdFinished();
                loadInterstitial(App.getInstance());
            }
        } catch (Exception | NoClassDefFoundError ignore) {
            // Even on an error the callback fires, so the caller is never left waiting.
            callback.onAdFinished();
        }
    }

    public final void loadInterstitial(Context context) {
        try {
            if (adManager.canLoadAds() && !adManager.isAdFree()) {
                if (context == null) return;
                String id = context.getString(R.string.converter_interstitial_id);
                // Load is asynchronous; the result arrives in the callback below, not in this
                // method.
                InterstitialAd.load(context, id, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        Log.e("AdsInformation", "Interstitial Ads onAdFailedToLoad: " + loadAdError);
                        // No retry is scheduled here; the next show or preload call requests
                        // another load.
                        interstitial = null;
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd loadAd) {
                        super.onAdLoaded(loadAd);
                        Log.d("AdsInformation", "Interstitial Ads onAdLoaded");
                        interstitial = loadAd;
                        interstitial.setOnPaidEventListener(paidEventListener);
                        // Wires paid and full-screen events before the ad can be shown.
                        interstitial.setFullScreenContentCallback(fullScreenListener);
                    }
                });
                if (loadAttempted == 0) loadAttempted = 1;
            }
        } catch (Exception | NoClassDefFoundError ignore) {
        }
    }

    private void onPaidEvent(AdValue adValue) {
        recordPaid();
    }

    public final void recordPaid() {
        numPaid++;
        // Milestone every fifth paid event: the tenth logs "INTERSTITIAL_10_PAID" and then the
        // plain "INTERSTITIAL_PAID".
        if (numPaid % 5 == 0)
            AppUtils.logDocEvent(App.getInstance(), "INTERSTITIAL_" + numPaid + "_PAID");
        AppUtils.logDocEvent(App.getInstance(), "INTERSTITIAL_PAID");
    }

    public final void recordShown() {
        numShowed++;
        // Same scheme as recordPaid: the fifth show logs "INTERSTITIAL_5_SHOWED" and then
        // "INTERSTITIAL_SHOWED".
        if (numShowed % 5 == 0)
            AppUtils.logDocEvent(App.getInstance(), "INTERSTITIAL_" + numShowed + "_SHOWED");
        AppUtils.logDocEvent(App.getInstance(), "INTERSTITIAL_SHOWED");
    }
}
