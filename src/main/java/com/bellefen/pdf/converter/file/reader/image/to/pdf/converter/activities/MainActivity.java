/*
 * Main screen that hosts three pages in a ViewPager2 behind a custom bottom bar, colors its
 * toolbar and backgrounds for the light or dark theme, shows native and interstitial ads, sells ad
 * removal, and asks for confirmation and a rating before exiting. onCreate builds the views and
 * pager, then the billing manager and the shared ConversionRequest, and finally starts ad loading.
 * Tab clicks, the back key and the result live data all move the pager, and the pager's
 * page-selected callback is the one place that restyles the tabs. Billing callbacks flip the
 * stored ads-removed flag and hide or show the ad views and the remove-ad button.
 */
package com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.activities;

import ads.NativeAdLoader;
import ads.InterstitialAdManager;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import ba.BillingManager;

import com.airbnb.lottie.LottieAnimationView;
import com.android.billingclient.api.SkuDetails;
import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.R;

import app.convert.SettingsFragment;
import app.convert.HistoryFragment;
import app.convert.HomeFragment;

import app.interfaces.BasePageFragment;
import app.interfaces.AdsStateListener;
import ea.AdLoadCallback;

import callbacks.ConversionRequest;
import app.listeners.ThemeListener;

import app.util.AppUtils;
import app.util.FeedbackHelper;

import x9.BaseActivity;

/**
 * Acts as its own tab click handler, theme listener, billing listener and ads-state listener, so
 * the pages and the billing manager report back to this activity.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, ThemeListener, BillingManager.BillingListener, AdsStateListener {

    public RelativeLayout toolbarLayout;
    public AppCompatTextView mainBackground;
    public RelativeLayout mainLayout;

    public AppCompatTextView titleText;

    public LinearLayout homeTab;
    public AppCompatTextView homeTabText;
    public AppCompatImageView homeTabIcon;

    public LinearLayout converterTab;
    public AppCompatTextView converterTabText;
    public AppCompatImageView converterTabIcon;

    public LinearLayout settingTab;
    public AppCompatTextView settingTabText;
    public AppCompatImageView settingTabIcon;

    public ViewPager2 viewPager;
    public AlertDialog exitDialog;
    public View exitPanel;
    /**
     * Shared request object handed to every page under the key "a"; onConfigurationChanged and
     * onThemeChanged call its update().
     */
    public ConversionRequest sharedData;
    /**
     * Stays null when ads are removed; it serves the exit-dialog ad and gets the activity's pause,
     * resume and destroy calls, so every use is null-checked.
     */
    public NativeAdLoader adManager;
    public LottieAnimationView removeAdView;

    public BillingManager billingManager;
    /**
     * Null until onSkuDetailsLoaded runs, and purchaseRemoveAds does nothing while it is null.
     */
    public SkuDetails skuDetails;

    /**
     * Set only when the pager builds the settings page, so onAdsRemoved can refresh that page's
     * menu; it is null if that page was never created.
     */
    public BasePageFragment settingsPage;
    /**
     * Kept in a field so the instance given to observeForever in onStart is the same one
     * removeObserver gets in onDestroy; a fresh method reference would not match.
     */
    public final Observer<Integer> pageObserver = this::showConverterPage;


    private void onExitYesClicked(View view) {
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
        // Finishing the activity after dismissing the dialog closes the app screen itself, not
        // just the dialog.
        finish();
    }

    private void onExitNoClicked(View view) {
        // exitDialog is assigned before this listener is attached, so it is non-null here.
        exitDialog.dismiss();
    }

    private void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // Any change is handled, whether or not fromUser is set: 3 stars or fewer (for example
        // 2.5) show a thank-you toast and close the screen, while more (for example 3.5) open the
        // rating flow.
        if (rating <= 3f) {
            FeedbackHelper.showToast(activity, getString(R.string.thankfeedback));
            finish();
        } else {
            AppUtils.rateApp(activity);
        }
    }

    private void onRemoveAdClicked(View v) {
        purchaseRemoveAds();
    }

    /**
     * Jumps to page 1 without animation whenever the shared live data emits a value; the null
     * that onStart sets is skipped.
     */
    private void showConverterPage(Integer i) {
        if (viewPager != null && i != null) {
            viewPager.setCurrentItem(1, false);
        }
    }

    /**
     * Static accessors through which the pager callback and the inner adapter reach the activity's
     * state.
     */
    public static void onPageChanged(MainActivity mainActivity, int i) {
        mainActivity.highlightTab(i);
    }

    public static ConversionRequest getSharedData(MainActivity mainActivity) {
        return mainActivity.sharedData;
    }

    public static BasePageFragment setPageFragment(MainActivity mainActivity, BasePageFragment basePageFragment) {
        mainActivity.settingsPage = basePageFragment;
        return basePageFragment;
    }

    @SuppressLint("InflateParams")
    public void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The panel is inflated once in initViews and reused, so each dialog shows the same view
        // rather than a new one.
        if (exitPanel == null) {
            exitPanel = LayoutInflater.from(this).inflate(R.layout.exit_panel, null);
        }

        // A view can have only one parent; the panel may still sit inside the previous dialog's
        // container, and setView would fail to attach it there unless it is detached first.
        if (exitPanel.getParent() != null) {
            ((ViewGroup) exitPanel.getParent()).removeAllViews();
        }

        Button yesButton = exitPanel.findViewById(R.id.exit_btn_yes);
        Button noButton = exitPanel.findViewById(R.id.exit__btn_no);
        RatingBar ratingBar = exitPanel.findViewById(R.id.rating_bar);
        FrameLayout nativeContainer = exitPanel.findViewById(R.id.flNative);

        // A RatingBar's progress drawable is layered as background (0), secondary progress (1) and
        // progress (2), so the filled star layers take the theme color and layer 0 takes the line
        // color.
        LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
        // theme mode 2 is the dark theme
        if (settings.getThemeMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            PorterDuffColorFilter darkColor = new PorterDuffColorFilter(getResources().getColor(R.color.card_color_dark), PorterDuff.Mode.SRC_ATOP);
            yesButton.setBackgroundResource(R.drawable.bg_exit_round_yes_dark);
            stars.getDrawable(2).setColorFilter(darkColor);
            stars.getDrawable(1).setColorFilter(darkColor);
        } else {
            PorterDuffColorFilter redColor = new PorterDuffColorFilter(getResources().getColor(R.color.RedColor), PorterDuff.Mode.SRC_ATOP);
            yesButton.setBackgroundResource(R.drawable.bg_exit_round_yes);
            stars.getDrawable(2).setColorFilter(redColor);
            stars.getDrawable(1).setColorFilter(redColor);
        }

        stars.getDrawable(0).setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.linecolor), PorterDuff.Mode.SRC_ATOP));

        Log.d("AdsInformation", "Call Exit Native");
        if (adManager != null) {
            // Reuses the ad container inside the reused panel, so each time the dialog opens it
            // asks the ad manager to load into it again.
            adManager.loadAd(
                    nativeContainer,
                    ContextCompat.getColor(MainActivity.this, R.color.RedColor),
                    -1,
                    getString(R.string.exit_native_id),
                    settings.isNativeEnabled()
            );
        }

        builder.setView(exitPanel);
        exitDialog = builder.create();

        yesButton.setOnClickListener(this::onExitYesClicked);
        noButton.setOnClickListener(this::onExitNoClicked);
        ratingBar.setOnRatingBarChangeListener(this::onRatingChanged);

        exitDialog.setCancelable(true);
        // The back key can cancel the dialog, but a touch outside it cannot.
        exitDialog.setCanceledOnTouchOutside(false);

        if (exitDialog.getWindow() != null) {
            exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.transparent_app)));
        }
        exitDialog.show();
    }


    @SuppressLint("InflateParams")
    public final void initViews() {
        removeAdView = findViewById(R.id.iv_remove_ad);
        removeAdView.setOnClickListener(this::onRemoveAdClicked);

        exitPanel = LayoutInflater.from(this).inflate(R.layout.exit_panel, null);

        homeTab = findViewById(R.id.bottimbar_home);
        homeTab.setOnClickListener(this);
        converterTab = findViewById(R.id.bottimbar_converter);
        converterTab.setOnClickListener(this);
        settingTab = findViewById(R.id.bottimbar_setting);
        settingTab.setOnClickListener(this);

        homeTabText = findViewById(R.id.tv_bottimbar_home);
        converterTabText = findViewById(R.id.tv_bottimbar_converter);
        settingTabText = findViewById(R.id.tv_bottimbar_setting);

        homeTabIcon = findViewById(R.id.icon_bottimbar_home);
        converterTabIcon = findViewById(R.id.icon_bottimbar_converter);
        settingTabIcon = findViewById(R.id.icon_bottimbar_setting);

        toolbarLayout = findViewById(R.id.toolbar_layout);
        titleText = findViewById(R.id.tv_title);
        mainBackground = findViewById(R.id.rl_main_bg);
        mainLayout = findViewById(R.id.rl_main_layout);

        viewPager = findViewById(R.id.mViewPager);
        // The adapter is set before the page callback is registered, and highlightTab(0) styles
        // the first tab by hand because no selection event has fired yet.
        viewPager.setAdapter(new MainPagerAdapter(MainActivity.this));

        highlightTab(0);

        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                onPageChanged(MainActivity.this, position);
            }
        });

        // applyThemeColors needs toolbarLayout, titleText, mainBackground and mainLayout, so it
        // must run after they are found above.
        applyThemeColors();
    }

    @Override
    public void onAdsRemoved() {
        // A billing callback can arrive after the screen has closed; touching its views then is
        // skipped.
        if (isDestroyed() || isFinishing()) {
            return;
        }
        settings.setAdsRemoved(true);
        removeAdView.setVisibility(View.GONE);
        findViewById(R.id.ads_container).setVisibility(View.GONE);
        BasePageFragment baseFragment = this.settingsPage;
        if (baseFragment != null) {
            // Lets the settings page drop its remove-ads entry right away instead of waiting for
            // it to be rebuilt.
            baseFragment.refreshMenu();
        }
    }

    public final void loadAds() {
        try {
            if (!settings.isAdsRemoved()) {
                // The interstitial is preloaded only when the setting asks for it; native ads load
                // whenever ads are not removed.
                if (settings.shouldPreloadAds()) {
                    InterstitialAdManager.getInstance().preload(this);
                }
                // This instance is kept for the exit dialog and lifecycle calls, while a separate
                // loader instance fills the home native container below.
                this.adManager = new NativeAdLoader(this.activity);
                new NativeAdLoader(this).load(
                        (LinearLayout) findViewById(R.id.ads_container),
                        (FrameLayout) findViewById(R.id.ads_holder),
                        (LinearLayout) findViewById(R.id.loading_layout),
                        getString(R.string.home_native_id),
                        settings.isHomeNativeActive(),
                        settings.isAdsRemoved(),
                        1,
                        new AdLoadCallback() {
                            @Override
                            public void onAdLoaded() {
                            }

                            @Override
                            public void onAdFailed() {
                            }

                            @Override
                            public void onAdError(String error) {
                            }
                        }
                );
            } else {
                findViewById(R.id.ads_container).setVisibility(View.GONE);
            }
        } catch (Exception | NoClassDefFoundError ignored) {
        }
    }

    public final void purchaseRemoveAds() {
        // All three conditions must hold, or the request is dropped without a message: a manager
        // that has not been released, a ready billing connection and loaded product details.
        if (this.billingManager != null && this.billingManager.isReady() && this.skuDetails != null) {
            this.billingManager.launchPurchase(this.skuDetails);
        }
    }


    @Override
    public void onRemoveAdsSelected() {
        purchaseRemoveAds();
    }

    @Override
    public void onBillingReady() {
        // The purchase starts as soon as billing becomes ready, but only if product details have
        // already arrived.
        purchaseRemoveAds();
    }


    @Override
    public void onBackPressed() {
        // From any page other than home, back returns to home; only on home does it open the exit
        // dialog, which then decides whether to finish.
        if (viewPager.getCurrentItem() != 0) {
            viewPager.setCurrentItem(0);
        } else {
            showExitDialog();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the pager is moved here; the tab styling follows from its onPageSelected callback,
        // the same path a swipe takes.
        int id = v.getId();
        if (id == R.id.bottimbar_home) {
            viewPager.setCurrentItem(0);
            return;
        } else if (id == R.id.bottimbar_converter) {
            viewPager.setCurrentItem(1);
            return;
        } else if (id == R.id.bottimbar_setting) {
            viewPager.setCurrentItem(2);
            return;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Night mode follows the system only while the theme setting is "System Default";
        // otherwise the stored choice is kept.
        if (settings.getThemeName().equals("System Default")) {
            settings.setNightMode(AppUtils.getNightModeFromConfig(newConfig));
        }
        // Colors are reapplied on every configuration change, and sharedData.update() lets the
        // pages react as well.
        applyThemeColors();
        sharedData.update();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up its views.
        setContentView(R.layout.activity_main);

        initViews();
        // sharedData is created after initViews sets the adapter; the pages read it in
        // createFragment, when the pager builds them.
        billingManager = new BillingManager(this, this);
        sharedData = new ConversionRequest();
        // Ads load last, once the views they fill and hide have been found.
        loadAds();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Any exception from removing the observer is ignored so the ad and billing cleanup
            // below still runs.
            AppUtils.resultLiveData.removeObserver(pageObserver);
        } catch (Exception ignored) {
        }
        if (this.adManager != null) {
            this.adManager.destroy();
        }
        if (this.billingManager != null) {
            this.billingManager.release();
            // Clearing the field makes purchaseRemoveAds stop after release, since it checks for
            // null first.
            this.billingManager = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.adManager != null) {
            // The ad loader follows the activity's pause and resume so its ads stop and restart
            // with the screen.
            this.adManager.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.adManager != null) {
            this.adManager.resume();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and removed only in onDestroy, so after a stop and restart the
        // same observer is registered again.
        // Cleared first, so a Main screen started later (a language change restarts it) doesn't
        // jump to page 1 for a file located before it existed.
        AppUtils.resultLiveData.setValue(null);
        AppUtils.resultLiveData.observeForever(pageObserver);
    }


    @Override
    public void onThemeChanged() {
        applyThemeColors();
        sharedData.update();
    }

    public void applyThemeColors() {
        int whiteColor = ContextCompat.getColor(this, R.color.WhiteColor);
        int blackColor = ContextCompat.getColor(this, R.color.BlackColor);

        // theme mode 2 is the dark theme
        if (settings.getThemeMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            // Dark theme: dark status bar and main layout, black toolbar and white title; the
            // light branch uses a red status bar and main layout, a white toolbar and a black
            // title.
            AppUtils.setStatusBarColor(activity, ContextCompat.getColor(activity, R.color.card_color_dark));

            toolbarLayout.setBackgroundColor(blackColor);
            mainLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.card_color_dark));

            titleText.setTextColor(whiteColor);
            mainBackground.setBackgroundResource(R.drawable.bg_main_dark);
        } else {
            int redColor = ContextCompat.getColor(this, R.color.RedColor);
            AppUtils.setStatusBarColor(activity, redColor);

            toolbarLayout.setBackgroundColor(whiteColor);
            mainLayout.setBackgroundColor(redColor);

            titleText.setTextColor(blackColor);
            mainBackground.setBackgroundResource(R.drawable.bg_main);
        }
    }
    @Override
    public void onPurchaseCanceled() {
        if (isDestroyed() || isFinishing()) {
            return;
        }
        // A cancelled purchase stores ads as not removed and brings back the remove-ad button,
        // undoing what onAdsRemoved hides.
        settings.setAdsRemoved(false);
        removeAdView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSkuDetailsLoaded(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    public final void highlightTab(int position) {
        int redColor = ContextCompat.getColor(activity, R.color.RedColor);
        int whiteColor = ContextCompat.getColor(activity, R.color.WhiteColor);

        // All three tabs are first reset to the unselected look (no background, vertical, white),
        // so only the chosen one stands out afterwards.
        converterTab.setBackgroundResource(0);
        converterTab.setOrientation(LinearLayout.VERTICAL);
        converterTabText.setTextColor(whiteColor);
        converterTabIcon.setColorFilter(whiteColor);

        settingTab.setBackgroundResource(0);
        settingTab.setOrientation(LinearLayout.VERTICAL);
        settingTabText.setTextColor(whiteColor);
        settingTabIcon.setColorFilter(whiteColor);

        homeTab.setBackgroundResource(0);
        homeTab.setOrientation(LinearLayout.VERTICAL);
        homeTabText.setTextColor(whiteColor);
        homeTabIcon.setColorFilter(whiteColor);

        // For example position 1 turns the converter tab horizontal with the round background and
        // red text and icon; a position outside 0 to 2 leaves every tab unselected.
        if (position == 0) {
            homeTab.setOrientation(LinearLayout.HORIZONTAL);
            homeTab.setBackgroundResource(R.drawable.bg_bottim_round);
            homeTabText.setTextColor(redColor);
            homeTabIcon.setColorFilter(redColor);
        } else if (position == 1) {
            converterTab.setBackgroundResource(R.drawable.bg_bottim_round);
            converterTab.setOrientation(LinearLayout.HORIZONTAL);
            converterTabText.setTextColor(redColor);
            converterTabIcon.setColorFilter(redColor);
        } else if (position == 2) {
            settingTab.setBackgroundResource(R.drawable.bg_bottim_round);
            settingTab.setOrientation(LinearLayout.HORIZONTAL);
            settingTabText.setTextColor(redColor);
            settingTabIcon.setColorFilter(redColor);
        }
    }

    /**
     * Builds the three pages on demand, giving each one the activity's shared request under the
     * key "a".
     */
    public class MainPagerAdapter extends FragmentStateAdapter {
        public MainPagerAdapter(FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @Override // androidx.viewpager2.adapter.FragmentStateAdapter
        public Fragment createFragment(int i) {
            if (i == 0) {
                Fragment homeFragment = new HomeFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelable("a", MainActivity.getSharedData(MainActivity.this));
                homeFragment.setArguments(bundle);
                return homeFragment;
            } else if (i == 1) {
                Fragment historyFragment = new HistoryFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelable("a", MainActivity.getSharedData(MainActivity.this));
                historyFragment.setArguments(bundle);
                return historyFragment;
            } else if (i != 2) {
                return null;
            } else {
                SettingsFragment settingFragment = new SettingsFragment();
                // Storing the settings page lets onAdsRemoved call refreshMenu on it later.
                MainActivity.setPageFragment(MainActivity.this, settingFragment);
                Bundle bundle = new Bundle();
                bundle.putParcelable("a", MainActivity.getSharedData(MainActivity.this));
                settingFragment.setArguments(bundle);
                return settingFragment;
            }
        }

        @Override
        public int getItemCount() {
            return 3;
        }
    }


}
