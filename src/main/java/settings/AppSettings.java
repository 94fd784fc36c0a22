/*
 * Reads and writes the app's preferences in one private SharedPreferences file. Each write goes
 * through apply(), which updates the in-memory values at once and saves to disk in the background.
 * Every getter supplies its own default when its key is absent. Alias getters only delegate to one
 * canonical getter per key, so a value written under one name is read back under all of them. The
 * Remote Config flags share two private helpers and default to true, while the purchase flag
 * defaults to false.
 */
package settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import androidx.appcompat.app.AppCompatDelegate;

import java.io.File;

/**
 * The app's one settings store. The tree reads several ideas under more than one name; each idea
 * has one key here, and every name the tree calls reads or writes that key.
 */
public class AppSettings {

    /**
     * The preferences file name; renaming it would leave every stored value behind in the old
     * file.
     */
    private static final String PREFS_NAME = "app_settings";
    private static final String KEY_ADS_REMOVED = "ads_removed";
    private static final String KEY_THEME_MODE = "theme_mode";
    private static final String KEY_THEME_LABEL = "theme_label";
    private static final String KEY_LANGUAGE_CODE = "language_code";
    private static final String KEY_LANGUAGE_INDEX = "language_index";
    private static final String KEY_STORAGE_LOCATION = "storage_location";
    private static final String KEY_OWNER_PASSWORD = "owner_password";
    private static final String KEY_REMOVE_PAGE_WARNING_DISABLED = "remove_page_warning_disabled";
    private static final String KEY_NATIVE_ADS_ENABLED = "native_ads_enabled";

    /** Theme mode 1 is light and 2 is dark, as AppUtils reports the device's night mode. */
    public static final int THEME_LIGHT = AppCompatDelegate.MODE_NIGHT_NO;

    /**
     * Android returns the same SharedPreferences object for the same file name within a process,
     * so separate AppSettings instances see each other's writes.
     */
    private final SharedPreferences prefs;

    private AppSettings(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Android caches the SharedPreferences behind it, so each call is cheap. */
    public static AppSettings getInstance(Context context) {
        // A fresh wrapper on every call; no instance is held here, so there is no shared state
        // beyond the preferences object itself.
        return new AppSettings(context);
    }

    // ── Ads removed (the remove-ads purchase) ─────────────────────────────────
    public boolean isAdsRemoved() {
        // False until setAdsRemoved(true) is called, so a fresh install counts as having ads.
        return prefs.getBoolean(KEY_ADS_REMOVED, false);
    }

    public void setAdsRemoved(boolean removed) {
        prefs.edit().putBoolean(KEY_ADS_REMOVED, removed).apply();
    }

    /**
     * isAdFree, isAdRemoved, isPremium, isPremiumUser and isPurchased all return this same stored
     * flag; there is no separate premium state.
     */
    public boolean isAdFree() {
        return isAdsRemoved();
    }

    public boolean isAdRemoved() {
        return isAdsRemoved();
    }

    public boolean isPremium() {
        return isAdsRemoved();
    }

    public boolean isPremiumUser() {
        return isAdsRemoved();
    }

    public boolean isPurchased() {
        return isAdsRemoved();
    }

    // ── Theme mode (1 light, 2 dark) ──────────────────────────────────────────
    public int getThemeMode() {
        // With nothing stored this returns light (1). A stored value comes back as written, with
        // no range check.
        return prefs.getInt(KEY_THEME_MODE, THEME_LIGHT);
    }

    public void setThemeMode(int mode) {
        prefs.edit().putInt(KEY_THEME_MODE, mode).apply();
    }

    /**
     * Night mode and theme mode share one key, so setNightMode(2) makes getThemeMode() return 2.
     */
    public int getNightMode() {
        return getThemeMode();
    }

    public void setNightMode(int mode) {
        setThemeMode(mode);
    }

    // ── Theme label ("Day Mode", "Night Mode" or "System Default", as Settings writes it) ─────────────────────
    public String getThemeLabel() {
        // The label has its own key apart from the mode int, and nothing here keeps the two in
        // step.
        return prefs.getString(KEY_THEME_LABEL, "Day Mode");
    }

    public void setThemeLabel(String label) {
        prefs.edit().putString(KEY_THEME_LABEL, label).apply();
    }

    public String getSelectedTheme() {
        return getThemeLabel();
    }

    public String getThemeName() {
        return getThemeLabel();
    }

    // ── Language ──────────────────────────────────────────────────────────────
    public String getLanguage() {
        // The code defaults to "en" and the list index to 0. They are separate keys, so each must
        // be written on its own when the language changes.
        return prefs.getString(KEY_LANGUAGE_CODE, "en");
    }

    public void setLanguageCode(String code) {
        prefs.edit().putString(KEY_LANGUAGE_CODE, code).apply();
    }

    public int getLanguageIndex() {
        return prefs.getInt(KEY_LANGUAGE_INDEX, 0);
    }

    public void setLanguageIndex(int index) {
        prefs.edit().putInt(KEY_LANGUAGE_INDEX, index).apply();
    }

    // ── Storage folder, where every tool writes its output; ends with "/" ─────
    public String getStorageLocation() {
        // With nothing stored, the default is a "Document Converter" folder at the external
        // storage root plus a trailing "/", for example "/sdcard/Document Converter/". A path
        // saved through setStorageLocation is returned exactly as written and may lack that slash.
        return prefs.getString(KEY_STORAGE_LOCATION,
                new File(Environment.getExternalStorageDirectory(), "Document Converter").getPath() + "/");
    }

    public void setStorageLocation(String location) {
        prefs.edit().putString(KEY_STORAGE_LOCATION, location).apply();
    }

    /**
     * getOutputDirectory, getOutputFolder, getSaveDirectory and getStorageDir all return the
     * storage location.
     */
    public String getOutputDirectory() {
        return getStorageLocation();
    }

    public String getOutputFolder() {
        return getStorageLocation();
    }

    public String getSaveDirectory() {
        return getStorageLocation();
    }

    public String getStorageDir() {
        return getStorageLocation();
    }

    // ── Passwords ─────────────────────────────────────────────────────────────
    public String getOwnerPassword() {
        // Returns "" rather than null when unset, so callers can test isEmpty without a null
        // check.
        return prefs.getString(KEY_OWNER_PASSWORD, "");
    }

    // ── Rearrange pages: the remove-page warning ──────────────────────────────
    public boolean isRemovePageWarningDisabled() {
        // Defaults to false, so the remove-page warning shows until it is turned off.
        return prefs.getBoolean(KEY_REMOVE_PAGE_WARNING_DISABLED, false);
    }

    public void setRemovePageWarningDisabled(boolean disabled) {
        prefs.edit().putBoolean(KEY_REMOVE_PAGE_WARNING_DISABLED, disabled).apply();
    }

    // ── The native-ad switch that the tool screens pass to NativeAdLoader ────
    public boolean isNativeAdsEnabled() {
        // Defaults to true; isNativeEnabled and getNativeAdOption read the same key.
        return prefs.getBoolean(KEY_NATIVE_ADS_ENABLED, true);
    }

    public boolean isNativeEnabled() {
        return isNativeAdsEnabled();
    }

    public boolean getNativeAdOption() {
        return isNativeAdsEnabled();
    }

    // ── Remote Config flags, written by SplashActivity ────────────────────────
    private boolean flag(String key) {
        // Every Remote Config flag defaults to true, so all placements count as active until false
        // is written for one.
        return prefs.getBoolean(key, true);
    }

    private void setFlag(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public boolean isSplashInterstitialActive() {
        return flag("is_splash_interstitial_active");
    }

    public void setSplashInterstitialActive(boolean value) {
        setFlag("is_splash_interstitial_active", value);
    }

    public boolean isSplashNativeActive() {
        return flag("is_splash_native_active");
    }

    public void setSplashNativeActive(boolean value) {
        setFlag("is_splash_native_active", value);
    }

    public boolean isConverterInterstitialActive() {
        return flag("is_converter_interstitial_active");
    }

    public void setConverterInterstitialActive(boolean value) {
        setFlag("is_converter_interstitial_active", value);
    }

    public boolean isHomeNativeActive() {
        return flag("is_home_native_active");
    }

    public void setHomeNativeActive(boolean value) {
        setFlag("is_home_native_active", value);
    }

    public boolean isPdfConvertNativeActive() {
        return flag("is_pdf_convert_native_active");
    }

    public void setPdfConvertNativeActive(boolean value) {
        setFlag("is_pdf_convert_native_active", value);
    }

    public boolean isPdfToolNativeActive() {
        return flag("is_pdf_tool_native_active");
    }

    public void setPdfToolNativeActive(boolean value) {
        setFlag("is_pdf_tool_native_active", value);
    }

    public boolean isImageConvertNativeActive() {
        return flag("is_image_convert_native_active");
    }

    public void setImageConvertNativeActive(boolean value) {
        setFlag("is_image_convert_native_active", value);
    }

    public boolean isZipConvertNativeActive() {
        return flag("is_zip_convert_native_active");
    }

    public void setZipConvertNativeActive(boolean value) {
        setFlag("is_zip_convert_native_active", value);
    }

    public boolean isExitNativeActive() {
        return flag("is_exit_native_active");
    }

    public void setExitNativeActive(boolean value) {
        setFlag("is_exit_native_active", value);
    }

    public boolean isOpenAppActive() {
        return flag("is_open_app_active");
    }

    public void setOpenAppActive(boolean value) {
        setFlag("is_open_app_active", value);
    }

    /** The converter interstitial loads only while its remote flag is on. */
    public boolean canLoadAds() {
        return isConverterInterstitialActive();
    }

    /**
     * Preloading follows the same converter-interstitial flag as canLoadAds.
     */
    public boolean shouldPreloadAds() {
        return isConverterInterstitialActive();
    }
}
