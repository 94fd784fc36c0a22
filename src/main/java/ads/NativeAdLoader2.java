package ads;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.google.ads.mediation.facebook.FacebookAdapter;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.R;

import h4.a_2;

import java.lang.ref.WeakReference;

import l5.b_2;
import l5.c_2;

import app.util.AppUtils;

import org.jetbrains.annotations.NotNull;

import x4.e_2;
import x4.f_2;
import x4.i_2;
import x4.m_2;
import x4.w_2;

/**
 * Loads one native ad into a container and owns the ad it shows, releasing the previous one on
 * each new load.
 */
public class NativeAdLoader2 {
    /**
     * Held weakly so a pending load does not keep a finished activity alive; every use must allow
     * for it being cleared.
     */
    public final WeakReference<Activity> activityRef;
    public final LayoutInflater inflater;
    public final boolean fullLayout;
    public b_2 currentAd;
    public i_2 nativeAd;

    public NativeAdLoader2(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
        this.inflater = LayoutInflater.from(activity);
        // Large screens get the full layout, and the full layout also skips the extra Facebook
        // mediation bundle when the request is built.
        this.fullLayout = AppUtils.isLargeScreen(this.activityRef.get());
    }

    public NativeAdLoader2(Activity activity, boolean fullLayout) {
        this.activityRef = new WeakReference<>(activity);
        this.inflater = LayoutInflater.from(activity);
        this.fullLayout = fullLayout;
    }

    /**
     * Does nothing when disabled or when the activity is gone, finishing or destroyed. Every
     * failure, including missing classes and out of memory, is swallowed, so a broken ad setup
     * never crashes the caller.
     */
    public void loadAd(FrameLayout container, int width, int height, String adId, boolean enable) {
        try {
            if (enable && activityRef.get() != null && !activityRef.get().isFinishing() && !activityRef.get().isDestroyed()) {

                // The container is shown before the load and hidden again only on failure, so it
                // stays visible but empty while the request is in flight.
                container.setVisibility(View.VISIBLE);

                e_2.a_2 loader = new e_2.a_2(activityRef.get(), adId);

                loader.c(nativeAd -> showAd(width, height, container, nativeAd));

                w_2 videoOptions = new w_2.a_2()
                        .b(true)
                        .a();
                c_2 adOptions = new l5.c_2.a_2()
                        .g(videoOptions).a();
                loader.g(adOptions);
                e_2 adLoader = loader.e(new x4.c_2() {
                    @Override
                    public void g(@NotNull m_2 loadAdError) {
                        super.g(loadAdError);
                        Log.e("AdsInformation", "Native Ads onAdFailedToLoad: " + loadAdError);

                        // Clears any earlier ad so a failed reload leaves no stale content behind
                        // the hidden container.
                        container.removeAllViews();
                        container.setVisibility(View.GONE);
                    }

                    @Override
                    public void l() {
                        super.l();
                        Log.d("AdsInformation", "Native Ads onAdImpression");
                    }

                    @Override
                    public void o() {
                        super.o();
                        Log.d("AdsInformation", "Native Ads onAdLoaded");

                    }

                }).a();
                // Only the small layout attaches the Facebook adapter extras to the request.
                if (fullLayout) {
                    adLoader.a(new f_2.a_2().c());
                } else {
                    Bundle extras = new a_2().b(true).a();
                    adLoader.a(new f_2.a_2().b(
                            FacebookAdapter.class,
                            extras).c());
                }
            }
        } catch (Exception | NoClassDefFoundError | OutOfMemoryError ignore) {
        }
    }

    /**
     * Runs when the load returns, which may be after the activity has begun closing; in that case
     * the new ad is released at once instead of being shown.
     */
    private void showAd(int width, int height, FrameLayout container, b_2 ad) {
        try {
            // Configuration changes count as closing too, because the recreated activity will make
            // its own load.
            if (!activityRef.get().isDestroyed() && !activityRef.get().isFinishing() && !activityRef.get().isChangingConfigurations()) {

                // The previous ad is released before it is replaced, so at most one loaded ad is
                // held.
                if (currentAd != null) {
                    currentAd.a();
                }
                currentAd = ad;

                // Inflated without a parent; it is attached to the container two steps later.
                NativeAdView adView = (NativeAdView) inflater.inflate(fullLayout ? R.layout.native_ad_full : R.layout.native_ad_small, null);

                AppUtils.populateNativeAd(ad, adView, width, height);

                container.removeAllViews();
                container.addView(adView);
            } else {
                ad.a();
            }
        } catch (Exception | NoClassDefFoundError | OutOfMemoryError ignore) {

        }
    }

    /**
     * Safe to call more than once or before any load, since both references are null-checked.
     */
    public void destroy() {
        try {
            if (currentAd != null) {
                currentAd.a();
            }
            if (nativeAd != null) {
                nativeAd.a();
            }
        } catch (Exception ignore) {

        }
    }

    public void pause() {
        try {
            if (nativeAd != null) {
                nativeAd.c();
            }
        } catch (Exception ignore) {

        }
    }

    public void resume() {
        try {
            if (nativeAd != null) {
                nativeAd.d();
            }
        } catch (Exception ignore) {
        }
    }
}
