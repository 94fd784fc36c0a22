/*
 * Loads a native ad from the Google Mobile Ads SDK into a FrameLayout and renders it with a full
 * or small layout. loadAd builds an AdLoader whose native-ad handler, showAd, inflates the layout
 * and swaps it into the container, while its listener hides the container on failure and forwards
 * load and error events to the callback field. load wraps loadAd for a screen that also has a
 * loading row and an outer container, installing a callback that hides the row on success and the
 * container on error. The activity is held weakly and checked before loading and before rendering;
 * destroy releases the ad kept in currentAd.
 */
package ads;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.google.ads.mediation.facebook.FacebookAdapter;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.R;

import com.google.ads.mediation.facebook.FacebookExtras;

import java.lang.ref.WeakReference;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

import app.util.AppUtils;
import ea.AdLoadCallback;

import org.jetbrains.annotations.NotNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;

public class NativeAdLoader {
    /**
     * Weak so a pending load does not keep a closed activity alive; every use re-reads it and
     * checks for null.
     */
    public final WeakReference<Activity> activityRef;
    public final LayoutInflater inflater;
    /**
     * Picks native_ad_full or native_ad_small in showAd and decides whether the request asks
     * Facebook mediation for a native banner.
     */
    public final boolean fullLayout;
    /**
     * The ad currently displayed; destroyed when replaced in showAd or in destroy.
     */
    public NativeAd currentAd;
    /**
     * Only destroy, pause and resume touch this view, and each checks it for null first.
     */
    public AdView nativeAd;
    /** Set by load (MainActivity's home ad); loadAd's other callers have none. */
    public AdLoadCallback callback;

    public NativeAdLoader(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
        this.inflater = LayoutInflater.from(activity);
        // Layout follows screen size as judged by AppUtils.isLargeScreen.
        this.fullLayout = AppUtils.isLargeScreen(this.activityRef.get());
    }

    public NativeAdLoader(Activity activity, boolean fullLayout) {
        this.activityRef = new WeakReference<>(activity);
        this.inflater = LayoutInflater.from(activity);
        this.fullLayout = fullLayout;
    }

    public void loadAd(FrameLayout container, int color, int textColor, String adId, boolean enable) {
        try {
            // When disabled or the activity is gone or closing, nothing happens and the container
            // is left as it was.
            if (enable && activityRef.get() != null && !activityRef.get().isFinishing() && !activityRef.get().isDestroyed()) {

                // Made visible before the result arrives; the failure handler hides it again.
                container.setVisibility(View.VISIBLE);

                AdLoader.Builder loader = new AdLoader.Builder(activityRef.get(), adId);

                // Each loaded ad goes to showAd with the colors captured here.
                loader.forNativeAd(nativeAd -> showAd(color, textColor, container, nativeAd));

                VideoOptions videoOptions = new VideoOptions.Builder()
                        .setStartMuted(true)
                        .build();
                NativeAdOptions adOptions = new NativeAdOptions.Builder()
                        .setVideoOptions(videoOptions).build();
                loader.withNativeAdOptions(adOptions);
                AdLoader adLoader = loader.withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(@NotNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        Log.e("AdsInformation", "Native Ads onAdFailedToLoad: " + loadAdError);

                        // Clears any earlier ad view so a failure leaves no stale ad on screen.
                        container.removeAllViews();
                        container.setVisibility(View.GONE);
                        // Null-checked because only load sets the callback; other callers get no
                        // events.
                        if (callback != null) {
                            callback.onAdError(loadAdError.toString());
                        }
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                        Log.d("AdsInformation", "Native Ads onAdImpression");
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        Log.d("AdsInformation", "Native Ads onAdLoaded");
                        if (callback != null) {
                            callback.onAdLoaded();
                        }

                    }

                }).build();
                if (fullLayout) {
                    adLoader.loadAd(new AdRequest.Builder().build());
                } else {
                    // Small layout: the Facebook adapter gets extras asking for its native banner
                    // format.
                    Bundle extras = new FacebookExtras().setNativeBanner(true).build();
                    adLoader.loadAd(new AdRequest.Builder().addNetworkExtrasBundle(
                            FacebookAdapter.class,
                            extras).build());
                }
            }
        } catch (Exception | NoClassDefFoundError | OutOfMemoryError ignore) {
        }
    }

    /**
     * The home ad: the loading row shows until the ad is in the holder; the whole container hides
     * when the ad is off, removed or fails. The one layout style stands for every style.
     */
    public void load(LinearLayout container, FrameLayout holder, LinearLayout loading, String adId,
                     boolean enable, boolean adsRemoved, int style, AdLoadCallback callback) {
        // Ads off or removed: the whole container hides, onAdFailed is reported and no request is
        // made.
        if (!enable || adsRemoved) {
            container.setVisibility(View.GONE);
            callback.onAdFailed();
            return;
        }
        // Replaces the field for every later event from this loader, wrapping the caller's
        // callback with the view changes.
        this.callback = new AdLoadCallback() {
            @Override
            public void onAdLoaded() {
                loading.setVisibility(View.GONE);
                callback.onAdLoaded();
            }

            @Override
            public void onAdFailed() {
            }

            @Override
            public void onAdError(String error) {
                container.setVisibility(View.GONE);
                callback.onAdError(error);
            }
        };
        // The loading row stays visible until the wrapper's onAdLoaded hides it.
        loading.setVisibility(View.VISIBLE);
        // enable is passed as true because load already checked it; -1 is the text color given to
        // AppUtils.populateNativeAd.
        loadAd(holder, ContextCompat.getColor(holder.getContext(), R.color.RedColor), -1, adId, true);
    }

    private void showAd(int color, int textColor, FrameLayout container, NativeAd ad) {
        try {
            Activity activity = activityRef.get();
            // A configuration change also blocks rendering, since the activity is about to be
            // recreated; the unshown ad is then destroyed.
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing() && !activity.isChangingConfigurations()) {

                // The previous ad is destroyed before replacement so only one is held.
                if (currentAd != null) {
                    currentAd.destroy();
                }
                currentAd = ad;

                // Inflated without a parent; the container supplies layout params in addView.
                NativeAdView adView = (NativeAdView) inflater.inflate(fullLayout ? R.layout.native_ad_full : R.layout.native_ad_small, null);

                AppUtils.populateNativeAd(ad, adView, color, textColor);

                // Removing first leaves the container with exactly one ad view.
                container.removeAllViews();
                container.addView(adView);
            } else {
                ad.destroy();
            }
        } catch (Exception | NoClassDefFoundError | OutOfMemoryError ignore) {

        }
    }

    public void destroy() {
        try {
            if (currentAd != null) {
                currentAd.destroy();
            }
            if (nativeAd != null) {
                nativeAd.destroy();
            }
        } catch (Exception ignore) {

        }
    }

    public void pause() {
        try {
            if (nativeAd != null) {
                nativeAd.pause();
            }
        } catch (Exception ignore) {

        }
    }

    public void resume() {
        try {
            if (nativeAd != null) {
                nativeAd.resume();
            }
        } catch (Exception ignore) {
        }
    }
}
