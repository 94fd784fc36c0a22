/*
 * Keeps at most one app-open ad loaded and shows it when the app returns to the foreground. It
 * registers for every activity's lifecycle, tracking the current activity and a count of started
 * activities. A shown ad is cleared when it is dismissed or fails to show, and the next one is
 * then loaded.
 */
package com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.adsconfig;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.R;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import settings.AppSettings;

/**
 * Shows an app-open ad each time the app comes back to the foreground, once one has loaded, and
 * loads the next one after it closes. Loads only while the is_open_app_active flag is on and ads
 * are not removed.
 */
public class AppOpenManager implements Application.ActivityLifecycleCallbacks {

    public final Application app;
    public AppOpenAd appOpenAd;
    public Activity currentActivity;
    public boolean isLoading;
    public boolean isShowing;
    /** Started activities; the app is in the foreground while it is above 0. */
    public int startedCount;

    public AppOpenManager(Application app) {
        this.app = app;
        app.registerActivityLifecycleCallbacks(this);
        fetchAd();
    }

    public void fetchAd() {
        AppSettings settings = AppSettings.getInstance(app);
        // Skips while a load is running or an ad is held, so at most one ad is loaded at a time;
        // the ad-free and open-app settings are read again on every call.
        if (isLoading || appOpenAd != null || settings.isAdFree() || !settings.isOpenAppActive()) return;
        isLoading = true;
        AppOpenAd.load(app, app.getString(R.string.app_open_id), new AdRequest.Builder().build(),
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        isLoading = false;
                        appOpenAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        isLoading = false;
                        // A failed load only clears isLoading; the next return to the foreground
                        // tries again through showAdIfAvailable.
                        Log.e("AdsInformation", "App Open onAdFailedToLoad: " + loadAdError);
                    }
                });
    }

    public void showAdIfAvailable() {
        // Nothing is shown while another ad is up or no activity is current; in that case fetchAd
        // does nothing if an ad is already held.
        if (isShowing || appOpenAd == null || currentActivity == null) {
            fetchAd();
            return;
        }
        appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                isShowing = true;
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                onAdFinished();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                onAdFinished();
            }
        });
        appOpenAd.show(currentActivity);
    }

    /**
     * The ad must be cleared before fetchAd, since fetchAd refuses to load while appOpenAd is set.
     */
    private void onAdFinished() {
        appOpenAd = null;
        isShowing = false;
        fetchAd();
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
        // The post-increment compares the old count: going from 0 to 1 means the app came back,
        // e.g. from the home screen, while opening a second screen goes from 1 to 2 and shows
        // nothing.
        if (startedCount++ == 0) showAdIfAvailable();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Only the matching activity is cleared, so a later activity that became current is kept
        // and a destroyed one is not held.
        if (currentActivity == activity) currentActivity = null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
