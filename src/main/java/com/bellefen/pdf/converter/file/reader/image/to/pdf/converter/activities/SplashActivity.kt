/*
 * Runs the launch screen: it shows a start screen asking for storage access, or a splash screen
 * with a loading animation if storage permission is already held. When online, it fetches Firebase
 * Remote Config, copies the ad switches into AppSettings, and then loads a splash interstitial and
 * a native ad. A one-second Handler loop runs on resume and stops when splashFinished is set. Each
 * tick checks the interstitialReady and AdLoadFailed flags that the ad callbacks set, and after
 * either flag or 12 ticks it swaps the animation for the start button. Tapping that button shows
 * the interstitial if one loaded, and every path ends in MainActivity.
 */
package com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.activities

import ads.InterstitialAdLoader
import ads.NativeAdLoader
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import locale.LocaleHelper
import app.pdf.callback.ResultCallback
import app.pdf.callback.StateCallback
import settings.AppSettings
import app.util.ConnectivityHelper
import app.util.PermissionHelper
import com.airbnb.lottie.LottieAnimationView
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.get
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.R

class SplashActivity : AppCompatActivity() {

    private lateinit var splashInterstitialAds: InterstitialAdLoader
    private lateinit var startScreen: ConstraintLayout
    private lateinit var splashScreen: ConstraintLayout
    private lateinit var btnLetsStart: Button
    private lateinit var btnAllowAccess: Button
    private lateinit var loadingAnimation: LottieAnimationView
    /**
     * Bound to the main looper, so each tick runs on the UI thread and can change view visibility
     * directly.
     */
    private var handler: Handler = Handler(Looper.getMainLooper())
    private var interstitialReady = false
    /**
     * Set whenever the splash should stop waiting for the interstitial, not only on a load error:
     * also when offline, when purchased, or up front in loadSplashAds.
     */
    private var AdLoadFailed = false
    /**
     * Guards the tick loop: checkTimeout returns at once while this is true. onPause and a
     * flag-driven tick set it, and onResume clears it.
     */
    private var splashFinished = false
    /**
     * Counts ticks toward the 12-tick limit. applyRemoteConfig resets it to 0.
     */
    private var timerCount = 0
    lateinit var remoteConfig: FirebaseRemoteConfig
    lateinit var mySharePreference: AppSettings
    private var nativeAds: NativeAdLoader?=null
    /**
     * Registered as a field initializer because an activity result launcher must be registered
     * before the activity starts.
     */
    private val manageStorageLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // The settings screen gives no useful result code, so the callback re-checks all-files
            // access itself and swaps screens only if it is now granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager()) {
                permissionGranted()
            }
        }

    override fun attachBaseContext(newBase: Context?) {
        // The context is wrapped before super, because attachBaseContext runs before onCreate and
        // the wrapped context is used from then on.
        super.attachBaseContext(LocaleHelper.wrap(newBase))
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        mySharePreference = AppSettings.getInstance(this)
        splashInterstitialAds = InterstitialAdLoader(this)
        bindViews()
        setClickListeners()
        // Chooses which of the two screens is visible. permissionGranted performs the same swap
        // later if access is granted on this screen.
        if (PermissionHelper.hasStoragePermission(this)) {
            splashScreen.visibility = View.VISIBLE
            startScreen.visibility = View.GONE
        } else {
            splashScreen.visibility = View.GONE
            startScreen.visibility = View.VISIBLE
        }
        // When offline, neither config nor ads load, so no flag is ever set and the start button
        // appears only after the full 12 ticks (about 12 seconds).
        if (ConnectivityHelper.isConnected(this)) {
            initRemoteConfig()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // nativeAds stays null if no native ad was created (offline, or ads removed), so the
        // null-safe call skips it.
        nativeAds?.destroy()
    }

    override fun onPause() {
        super.onPause()
        // Stops the tick loop while the screen is hidden. Because a pending tick only re-posts
        // through checkTimeout, the loop ends there.
        splashFinished = true
    }

    private fun bindViews() {
        startScreen = findViewById(R.id.start_view)
        splashScreen = findViewById(R.id.splash_view)
        btnAllowAccess = findViewById(R.id.btn_allow_access)
        btnLetsStart = findViewById(R.id.btn_lets_start)
        loadingAnimation = findViewById(R.id.loading_animation)
    }

    private fun setClickListeners() {
        // The View receiver in each extension is not used; the extensions just keep the handlers
        // out of the lambdas.
        btnLetsStart.setOnClickListener { v -> v.onLetsStartClick() }
        btnAllowAccess.setOnClickListener { v -> v.onAllowAccessClick() }
    }

    private fun View.onLetsStartClick() {
        // The log lines map each callback to an ad event. onAdDismissed and onAdFailedToShow open
        // MainActivity.
        if (interstitialReady) {
            splashInterstitialAds.show(object : StateCallback {
                override fun onAdImpression() {
                    Log.d("AdsInformation", "Splash Interstitial onAdImpression")
                }

                override fun onAdDismissed() {
                    openMainActivity()
                    Log.d("AdsInformation", "Splash Interstitial onAdDismissedFullScreenContent")
                }

                override fun onAdFailedToShow() {
                    openMainActivity()
                    Log.e("AdsInformation", "Splash Interstitial onAdFailedToShowFullScreenContent")
                }

                override fun onAdShowed() {
                    Log.d(
                        "AdsInformation",
                        "Splash Interstitial onAdShowedFullScreenContent"
                    )
                }
            })
        } else {
            // Reached whenever no interstitial has loaded yet, including while a load is still
            // pending or after it failed.
            openMainActivity()
        }
    }

    private fun View.onAllowAccessClick() {
        // From Android 11 (R), broad file access goes through the all-files settings screen; older
        // versions use the runtime storage permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            openAllFilesSettings()
        } else {
            // this@SplashActivity is needed because inside this extension, plain this is the
            // clicked View.
            PermissionHelper.requestStoragePermission(this@SplashActivity)
        }
    }

    override fun onResume() {
        super.onResume()
        splashFinished = false
        // Restarts the tick loop after a pause, continuing from the current timerCount rather than
        // from zero.
        checkTimeout()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only results for request code 100 are handled; other codes are ignored.
        if (100 == requestCode) {
            try {
                // grantResults can be empty if the request is interrupted, so the index read may
                // throw; the catch drops that case and the start screen stays visible.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permissionGranted()
                }
            } catch (ignored: Exception) {
            }
        }
    }

    private fun permissionGranted() {
        // Only the screens swap here; the tick loop is already running from onResume.
        splashScreen.visibility = View.VISIBLE
        startScreen.visibility = View.GONE
    }

    private fun openAllFilesSettings() {
        try {
            val intent =
                Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION)
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            // The package: URI points the settings screen at this app's own access toggle.
            val uri = String.format("package:%s", packageName)
            intent.setData(Uri.parse(uri))
            launchPermissionIntent(intent)
        } catch (ignored: Exception) {
            // Fallback when building or launching the app-specific intent throws: it opens the
            // general all-files access list instead.
            val intent = Intent()
            intent.action = Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION
            launchPermissionIntent(intent)
        }
    }

    private fun launchPermissionIntent(intent: Intent) {
        // The result returns to manageStorageLauncher's callback, which checks the granted state.
        manageStorageLauncher.launch(intent)
    }

    // Re-checks once a second, at most 12 times, before showing the start button
    private fun checkTimeout() {
        if (splashFinished) return
        // Example with no flags ever set: onResume posts tick 1 at about 1 s, and ticks 1 to 11
        // each re-enter here and post again. Tick 12 raises timerCount to 12, so this branch falls
        // to else and shows the button at about 12 s.
        if (timerCount < 12) {
            handler.postDelayed({ onTimerTick() }, 1_000)
        } else {
            loadingAnimation.visibility = View.GONE
            btnLetsStart.visibility = View.VISIBLE
        }
    }

    private fun onTimerTick() {
        Log.i("HandlerCheckingTest", "OverTime")
        try {
            // Incremented before the flag checks, so every tick counts toward the limit whichever
            // branch runs.
            timerCount++
            when {
                // Both flag branches act the same way: setting splashFinished ends the loop, and
                // the button replaces the animation.
                interstitialReady -> {
                    splashFinished = true
                    loadingAnimation.visibility = View.GONE
                    btnLetsStart.visibility = View.VISIBLE
                }
                AdLoadFailed -> {
                    splashFinished = true
                    loadingAnimation.visibility = View.GONE
                    btnLetsStart.visibility = View.VISIBLE
                }

                else -> {
                    // Neither flag is set yet, so the next tick is posted, or the button is shown
                    // if the limit was reached.
                    checkTimeout()
                }
            }
        } catch (ignored: Exception) {
        }
    }

    private fun initRemoteConfig() {
        remoteConfig = Firebase.remoteConfig
        // A 2-second minimum fetch interval means almost every launch fetches from the server
        // instead of reusing cached values.
        val configSettings = remoteConfigSettings { minimumFetchIntervalInSeconds = 2 }
        remoteConfig.setConfigSettingsAsync(configSettings)
        // The XML defaults supply values for any key the fetch does not provide, including when
        // the fetch fails.
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
        fetchRemoteConfig()
    }

    private fun fetchRemoteConfig() {
        remoteConfig.fetchAndActivate()
            .addOnCompleteListener {
                applyRemoteConfig()
            }
    }

    private fun applyRemoteConfig() {
        // Each key is read as a Boolean and copied into the matching AppSettings property before
        // any ad loads.
        mySharePreference.isSplashInterstitialActive =
            remoteConfig["is_splash_interstitial_active"]
                .asBoolean()
        mySharePreference.isSplashNativeActive =
            remoteConfig["is_splash_native_active"].asBoolean()
        mySharePreference.isConverterInterstitialActive =
            remoteConfig["is_converter_interstitial_active"]
                .asBoolean()
        mySharePreference.isHomeNativeActive =
            remoteConfig["is_home_native_active"].asBoolean()
        mySharePreference.isPdfConvertNativeActive =
            remoteConfig["is_pdf_convert_native_active"]
                .asBoolean()
        mySharePreference.isPdfToolNativeActive =
            remoteConfig["is_pdf_tool_native_active"].asBoolean()
        mySharePreference.isImageConvertNativeActive =
            remoteConfig["is_image_convert_native_active"]
                .asBoolean()
        mySharePreference.isZipConvertNativeActive =
            remoteConfig["is_zip_convert_native_active"].asBoolean()
        mySharePreference.isExitNativeActive =
            remoteConfig["is_exit_native_active"].asBoolean()
        mySharePreference.isOpenAppActive =
            remoteConfig["is_open_app_active"].asBoolean()
        // Ads load only after the switches are copied, because loadSplashAds reads the purchase
        // and ad-removal state from the same settings object.
        loadSplashAds()
        // Resetting the counter gives the ad load up to a fresh 12 ticks, counted from when config
        // is applied.
        timerCount = 0
        // These logs read the config values again; they do not read the copies stored in
        // AppSettings.
        Log.i(
            "RemoteConfigurationsTesting",
            "IS_SPLASH_INTERSTITIAL_ACTIVE: " + remoteConfig[
                "is_splash_interstitial_active"
            ].asBoolean()
        )
        Log.i(
            "RemoteConfigurationsTesting",
            "IS_SPLASH_NATIVE_ACTIVE: " + remoteConfig[
                "is_splash_native_active"
            ].asBoolean()
        )
        Log.i(
            "RemoteConfigurationsTesting",
            "IS_CONVERTER_INTERSTITIAL_ACTIVE: " + remoteConfig[
                "is_converter_interstitial_active"
            ].asBoolean()
        )
        Log.i(
            "RemoteConfigurationsTesting",
            "IS_HOME_NATIVE_ACTIVE: " + remoteConfig["is_home_native_active"].asBoolean()
        )
        Log.i(
            "RemoteConfigurationsTesting",
            "IS_PDF_CONVERT_NATIVE_ACTIVE: " + remoteConfig[
                "is_pdf_convert_native_active"
            ].asBoolean()
        )
        Log.i(
            "RemoteConfigurationsTesting",
            "IS_PDF_TOOL_NATIVE_ACTIVE: " + remoteConfig[
                "is_pdf_tool_native_active"
            ].asBoolean()
        )
        Log.i(
            "RemoteConfigurationsTesting",
            "IS_IMAGE_CONVERT_NATIVE_ACTIVE: " + remoteConfig[
                "is_image_convert_native_active"
            ].asBoolean()
        )
        Log.i(
            "RemoteConfigurationsTesting",
            "IS_ZIP_CONVERT_NATIVE_ACTIVE: " + remoteConfig[
                "is_zip_convert_native_active"
            ].asBoolean()
        )
        Log.i(
            "RemoteConfigurationsTesting",
            "IS_EXIT_NATIVE_ACTIVE: " + remoteConfig["is_exit_native_active"].asBoolean()
        )
        Log.i(
            "RemoteConfigurationsTesting",
            "IS_OPEN_APP_ACTIVE: " + remoteConfig["is_open_app_active"].asBoolean()
        )
    }

    private fun loadSplashAds() {
        if (!mySharePreference.isPurchased) {
            // Once this is set, the next tick shows the start button without waiting for the
            // interstitial. If onAdLoaded fires later, a click still shows the ad.
            AdLoadFailed = true
        }
        // The ad unit id comes from string resources, not from remote config.
        val splashInterstitialAdId = getString(R.string.splash_interstitial_id)
        // The loader receives the purchase and ad-removal flags and reports back through
        // ResultCallback, whose methods only set the two flags that the tick loop reads.
        splashInterstitialAds.load(
            splashInterstitialAdId,
            mySharePreference.isPurchased,
            mySharePreference.isAdRemoved,
            object : ResultCallback {
                override fun onAdLoaded() {
                    interstitialReady = true
                    Log.d("AdsInformation", "Splash Interstitial onAdLoaded")
                }

                override fun onLoadRequested(isInternetConnected: Boolean, isAppPurchased: Boolean) {
                    // Offline or purchased means no interstitial will come, so the loop is
                    // released at once.
                    if (!isInternetConnected || isAppPurchased) {
                        AdLoadFailed = true
                        Log.d(
                            "AdsInformation",
                            "isInternetConnected = $isInternetConnected," +
                                    "isAppPurchased = $isAppPurchased"
                        )
                    }
                }

                override fun onAdFailedToLoad(error: String) {
                    // Clearing interstitialReady here means a click after a failed load goes
                    // straight to MainActivity.
                    interstitialReady = false
                    AdLoadFailed = true
                    Log.e("AdsInformation", "Splash Interstitial $error")
                }
            })
        // The native ad is skipped when ads are removed, which leaves nativeAds null for
        // onDestroy.
        if (!mySharePreference.isAdRemoved) {
            nativeAds=NativeAdLoader(this@SplashActivity)
            // The !! cannot fail because nativeAds was assigned on the line above.
            nativeAds!!.loadAd(
                findViewById<FrameLayout>(R.id.flNative),
                ContextCompat.getColor(this@SplashActivity, R.color.RedColor),
                -1,
                getString(R.string.splash_native_id),
                mySharePreference.isNativeAdsEnabled
            )
        }
    }

    private fun openMainActivity() {
        startActivity(Intent(this, MainActivity::class.java))
        // finish removes the splash from the back stack, so Back from MainActivity does not return
        // here.
        finish()
    }

    companion object
}
