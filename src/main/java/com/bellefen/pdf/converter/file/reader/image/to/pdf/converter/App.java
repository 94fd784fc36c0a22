/*
 * Sets up process-wide state when the application starts: the base context is wrapped by the
 * locale helper, the instance is published through a static field, and then compatibility, font,
 * ad, SDK and messaging services are started one after another. Every step after the instance is
 * set, except the premium check and the mobile-ads start, sits in its own try block, so a failure
 * there does not stop the later steps. Mobile ads start only for non-premium users, and the
 * app-open ad manager is created in the callback that follows ads initialisation.
 */
package com.bellefen.pdf.converter.file.reader.image.to.pdf.converter;

import android.content.Context;

import com.facebook.ads.AudienceNetworkAds;
import com.google.firebase.messaging.FirebaseMessaging;
import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.adsconfig.AppOpenManager;

import com.google.android.gms.ads.MobileAds;

import com.google.android.gms.ads.initialization.InitializationStatus;

import appbase.BaseApplication;

import compat.CompatConfig;

import init.SdkInitializer;

import locale.LocaleHelper;

import settings.AppSettings;

import util.FontOverride;

public class App extends BaseApplication {

    public static App instance;
    public static App getInstance() {
        return instance;
    }

    @Override
    public void attachBaseContext(Context base) {
        // The locale wrapper is applied before any resource lookup, so the application's resources
        // follow the chosen locale.
        super.attachBaseContext(LocaleHelper.wrap(base));
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Until this line runs, getInstance returns null; initAppOpenManager depends on it being
        // set.
        instance = this;

        try {
            CompatConfig.setEnabled(true);
        } catch (Exception | ExceptionInInitializerError | NoClassDefFoundError e) {
        }

        try {
            FontOverride.instance.setDefaultFont(this, "MONOSPACE", "myriad_pro_regular.ttf");
        } catch (Exception ignored) {
        }

        // Premium users skip ad initialisation entirely, so no AppOpenManager is ever created for
        // them.
        if (!AppSettings.getInstance(this).isPremium()) {
            MobileAds.initialize(this, status -> {
                initAppOpenManager(status);
            });
        }

        try {
            SdkInitializer.initialize(this);
        } catch (Exception | ExceptionInInitializerError | NoClassDefFoundError ignored) {
        }

        try {
            AudienceNetworkAds.initialize(this);
        } catch (Exception ignored) {
        }

        try {
            // Subscribes to three messaging topics; the first is named after the package name.
            FirebaseMessaging.getInstance().subscribeToTopic(getPackageName());
            FirebaseMessaging.getInstance().subscribeToTopic("belleFen");
            FirebaseMessaging.getInstance().subscribeToTopic("DocConvertUpdateTopic");
        } catch (Exception ignored) {}
    }

    /**
     * The status argument is not read; the manager is built on the static instance, so this must
     * only run after onCreate has set it.
     */
    public static void initAppOpenManager(InitializationStatus status) {
        new AppOpenManager(instance);
    }
}
