/*
 * Static helpers shared across the app. They record converted files in a history store after
 * asking the media scanner to index them, and they format sizes, build file URIs and read the
 * night-mode setting. They also start store, share and developer-page intents, and bind and tint a
 * native ad view. Shared state lives in three static fields: a LiveData result channel, a fixed
 * language list and an ads flag. Most methods wrap their work in a try block with an empty catch,
 * so a failure can leave an effect half done and nothing reaches the caller; those that return a
 * value fall back to null or false there.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import database.HistoryWriter;
import model.HistoryItem;
import models.LanguageItem;

public class AppUtils {
    /**
     * Process-wide observable holder for an integer result that any screen can set and any
     * lifecycle-bound observer receives. It starts empty, so getValue() returns null until
     * something sets a value.
     */
    public static final androidx.lifecycle.MutableLiveData<Integer> resultLiveData = new androidx.lifecycle.MutableLiveData<>();

    /**
     * Fixed list of languages, each with a display name, a language code and a flag drawable, kept
     * in the order the entries are added, English first. The double-brace initializer fills an
     * anonymous ArrayList subclass that is then wrapped, so any add or remove on languages throws
     * UnsupportedOperationException.
     */
    public static final List<LanguageItem> languages = Collections.unmodifiableList(new ArrayList<LanguageItem>() {
        {
            add(new LanguageItem("English", "en", R.drawable.english));
            add(new LanguageItem("Arabic", "ar", R.drawable.arabic));
            add(new LanguageItem("Afrikaans", "af", R.drawable.afrikaans));
            add(new LanguageItem("Albanian", "sq", R.drawable.albanian));
            add(new LanguageItem("Amharic", "am", R.drawable.amharic));
            add(new LanguageItem("Armenian", "hy", R.drawable.armenian));
            add(new LanguageItem("Azerbaijani", "az", R.drawable.azerbaijan));
            add(new LanguageItem("Basque", "eu", R.drawable.basque));
            add(new LanguageItem("Belarusian", "be", R.drawable.belarusian));
            add(new LanguageItem("Bengali", "bn", R.drawable.bengali));
            add(new LanguageItem("Bosnian", "bs", R.drawable.bosnian));
            add(new LanguageItem("Bulgarian", "bg", R.drawable.bulgarian));
            add(new LanguageItem("Catalan", "ca", R.drawable.catalan));
            add(new LanguageItem("Cebuano", "ceb", R.drawable.cebuano));
            add(new LanguageItem("Chichewa", "ny", R.drawable.chichewa));
            add(new LanguageItem("Chinese", "zh", R.drawable.chinese_simplified));
            add(new LanguageItem("Croatian", "hr", R.drawable.croatian));
            add(new LanguageItem("Czech", "cs", R.drawable.czech));
            add(new LanguageItem("Danish", "da", R.drawable.danish));
            add(new LanguageItem("Dutch", "nl", R.drawable.dutch));
            add(new LanguageItem("Esperanto", "eo", R.drawable.esperanto));
            add(new LanguageItem("Estonian", "et", R.drawable.estonian));
            add(new LanguageItem("Filipino", "tl", R.drawable.filipino));
            add(new LanguageItem("Finnish", "fi", R.drawable.finnish));
            add(new LanguageItem("Frisian", "fy", R.drawable.frisian));
            add(new LanguageItem("French", "fr", R.drawable.french));
            add(new LanguageItem("Galician", "gl", R.drawable.galician));
            add(new LanguageItem("Georgian", "ka", R.drawable.georgian));
            add(new LanguageItem("German", "de", R.drawable.german));
            add(new LanguageItem("Greek", "el", R.drawable.greek));
            add(new LanguageItem("Gujarati", "gu", R.drawable.gujarati));
            add(new LanguageItem("Hausa", "ha", R.drawable.hausa));
            add(new LanguageItem("Hawaiian", "haw", R.drawable.hawaiian));
            add(new LanguageItem("Hebrew", "iw", R.drawable.hebrew));
            add(new LanguageItem("Hindi", "hi", R.drawable.hindi));
            add(new LanguageItem("Hmong", "hmn", R.drawable.hmong));
            add(new LanguageItem("Hungarian", "hu", R.drawable.hungarian));
            add(new LanguageItem("Icelandic", "is", R.drawable.icelandic));
            add(new LanguageItem("Igbo", "ig", R.drawable.igbo));
            add(new LanguageItem("Indonesian", "in", R.drawable.indonesian));
            add(new LanguageItem("Irish", "ga", R.drawable.irish));
            add(new LanguageItem("Italian Creol", "it", R.drawable.italian));
            add(new LanguageItem("Japanese", "ja", R.drawable.japanese));
            add(new LanguageItem("Javanese", "jw", R.drawable.javanese));
            add(new LanguageItem("Kannada", "kn", R.drawable.kannada));
            add(new LanguageItem("Kazakh", "kk", R.drawable.kazakh));
            add(new LanguageItem("Khmer", "km", R.drawable.khmer));
            add(new LanguageItem("Kinyarwanda", "rw", R.drawable.kannada));
            add(new LanguageItem("Korean", "ko", R.drawable.korean));
            add(new LanguageItem("Kurdish", "ku", R.drawable.kurdish));
            add(new LanguageItem("Kyrgyz", "ky", R.drawable.kazakh));
            add(new LanguageItem("Lao", "lo", R.drawable.lao));
            add(new LanguageItem("Latin", "la", R.drawable.latin));
            add(new LanguageItem("Latvian", "lv", R.drawable.latvian));
            add(new LanguageItem("Lithuanian", "lt", R.drawable.lithuanian));
            add(new LanguageItem("Luxembourgish", "lb", R.drawable.luxembourgish));
            add(new LanguageItem("Macedonian", "mk", R.drawable.macedonian));
            add(new LanguageItem("Malagasy", "mg", R.drawable.malagasy));
            add(new LanguageItem("Malay", "ms", R.drawable.malay));
            add(new LanguageItem("Malayalam", "ml", R.drawable.malayalam));
            add(new LanguageItem("Maltese", "mt", R.drawable.maltese));
            add(new LanguageItem("Maori", "mi", R.drawable.maori));
            add(new LanguageItem("Marathi", "mr", R.drawable.marathi));
            add(new LanguageItem("Mongolian", "mn", R.drawable.mongolian));
            add(new LanguageItem("Burmese", "my", R.drawable.myanmar));
            add(new LanguageItem("Nepali", "ne", R.drawable.nepali));
            add(new LanguageItem("Norwegian", "no", R.drawable.norwegian));
            add(new LanguageItem("Odia (Oriya)", "or", R.drawable.hindi));
            add(new LanguageItem("Pashto", "ps", R.drawable.pashto));
            add(new LanguageItem("Persian Creol", "fa", R.drawable.persian));
            add(new LanguageItem("Polish", "pl", R.drawable.polish));
            add(new LanguageItem("Portuguese", "pt", R.drawable.portuguese));
            add(new LanguageItem("Punjabi", "pa", R.drawable.punjabi));
            add(new LanguageItem("Romanian", "ro", R.drawable.romanian));
            add(new LanguageItem("Russian", "ru", R.drawable.russian));
            add(new LanguageItem("Samoan", "sm", R.drawable.samoan));
            add(new LanguageItem("Serbian", "sr", R.drawable.serbian));
            add(new LanguageItem("Sotho", "st", R.drawable.sesotho));
            add(new LanguageItem("Shona", "sn", R.drawable.shona));
            add(new LanguageItem("Sindhi", "sd", R.drawable.sindhi));
            add(new LanguageItem("Sinhala", "si", R.drawable.sinhala));
            add(new LanguageItem("Slovak", "sk", R.drawable.slovak));
            add(new LanguageItem("Slovenian", "sl", R.drawable.slovak));
            add(new LanguageItem("Somali", "so", R.drawable.somali));
            add(new LanguageItem("Spanish", "es", R.drawable.spanish));
            add(new LanguageItem("Sundanese", "su", R.drawable.sundanese));
            add(new LanguageItem("Swahili", "sw", R.drawable.sundanese));
            add(new LanguageItem("Swedish", "sv", R.drawable.swedish));
            add(new LanguageItem("Tajik", "tg", R.drawable.tajik));
            add(new LanguageItem("Tamil", "ta", R.drawable.tamil));
            add(new LanguageItem("Telugu", "te", R.drawable.telugu));
            add(new LanguageItem("Thai", "th", R.drawable.thai));
            add(new LanguageItem("Turkish", "tr", R.drawable.turkish));
            add(new LanguageItem("Urdu", "ur", R.drawable.urdu));
            add(new LanguageItem("Ukrainian", "uk", R.drawable.ukrainian));
            add(new LanguageItem("Uzbek", "uz", R.drawable.uzbek));
            add(new LanguageItem("Vietnamese", "vi", R.drawable.vietnamese));
            add(new LanguageItem("Welsh", "cy", R.drawable.welsh));
            add(new LanguageItem("Xhosa", "xh", R.drawable.xhosa));
            add(new LanguageItem("Yoruba", "yo", R.drawable.yoruba));
            add(new LanguageItem("Zulu", "zu", R.drawable.zulu));
        }
    });

    /**
     * Mutable global flag, true by default. It is a plain static field with no synchronization, so
     * a write on one thread is not guaranteed to be seen at once by another.
     */
    public static boolean showAds = true;

    // Makes the file visible to the media scanner and stores a new history entry for it.
    public static void saveConvertedFile(Activity activity, String name, String path, int type, String info) {
        // Scanning is asynchronous: scanFile returns at once, so the history row is written before
        // the scanner finishes. Any exception, including one from the database insert, is
        // swallowed, so a failed save leaves no trace.
        try {
            scanFile(activity, path);
            Calendar calendar = Calendar.getInstance();
            // The pattern gives day, abbreviated month, four-digit year, then a 12-hour clock with
            // minutes and an AM/PM marker, all in the default locale, so month text and marker
            // follow the device language.
            String date = new SimpleDateFormat("dd-MMM-yyyy hh:mm aa").format(calendar.getTime());
            // The full month name is stored as its own field, separate from the date string.
            String month = new SimpleDateFormat("MMMM", Locale.getDefault()).format(new Date());
            // The constructor receives, in order, the display name, the info text, the path, the
            // month, the type, a constant 1, the formatted date and the current epoch
            // milliseconds.
            new HistoryWriter(activity).insertHistory(
                    new HistoryItem(name, info, path, month, type, 1, date, System.currentTimeMillis()));
        } catch (Exception e) {
        }
    }

    /**
     * Uses the same date and month formats as saveConvertedFile, so updated rows look the same as newly
     * inserted ones. Errors are swallowed.
     */
    public static void saveRecord(Activity activity, String path, int type, String name) {
        try {
            Calendar calendar = Calendar.getInstance();
            String date = new SimpleDateFormat("dd-MMM-yyyy hh:mm aa").format(calendar.getTime());
            String month = new SimpleDateFormat("MMMM", Locale.getDefault()).format(new Date());
            // Unlike saveConvertedFile, this does not run the media scanner; it only passes the
            // name, type, fresh month and date strings and the path to updateHistory.
            new HistoryWriter(activity).updateHistory(name, type, month, date, path);
        } catch (Exception e) {
        }
    }

    public static void logDocEvent(Context context, String event) {
        try {
            // The event name is the argument with a DOC_ prefix, so an event of MERGE is logged as
            // DOC_MERGE with an empty parameter bundle.
            FirebaseAnalytics.getInstance(context).logEvent("DOC_" + event, new Bundle());
        } catch (Exception e) {
        }
    }

    /**
     * Creates the directory and any missing parents only when nothing exists at the path. The
     * mkdirs result is not checked, so the returned File can name a directory that still does not
     * exist. An existing regular file at the path is returned unchanged.
     */
    public static File ensureDirectory(String path) {
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * Cuts at the last dot, so report.final.pdf becomes report.final. A name without a dot makes
     * lastIndexOf return -1 and substring throw, and a null name throws too; both cases return
     * null.
     */
    public static String removeExtension(String fileName) {
        try {
            return fileName.substring(0, fileName.lastIndexOf("."));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Picks the unit by powers of 1024 and passes the scaled value as a double into the matching
     * string resource's format pattern. For example 1536 bytes is not under 1024 but is under
     * 1048576, so the kilobyte pattern receives 1.5. A null activity returns an empty string
     * because no resources can be read.
     */
    public static String formatFileSize(Activity activity, long bytes) {
        if (activity == null) {
            return "";
        }
        if (bytes < 1024L) {
            // Even whole byte counts go in as a Double, so the byte format pattern must accept a
            // floating-point argument.
            return String.format(activity.getString(R.string.video_size_byte), Double.valueOf(bytes));
        }
        double size = bytes;
        if (size < Math.pow(1024.0, 2.0)) {
            return String.format(activity.getString(R.string.video_size_kilo_byte), Double.valueOf(size / 1024.0));
        }
        if (size < Math.pow(1024.0, 3.0)) {
            return String.format(activity.getString(R.string.video_size_mega_byte),
                    Double.valueOf(size / Math.pow(1024.0, 2.0)));
        }
        // Everything from 1024 cubed upward, terabyte sizes included, is shown in the gigabyte
        // unit.
        return String.format(activity.getString(R.string.video_size_giga_byte),
                Double.valueOf(size / Math.pow(1024.0, 3.0)));
    }

    public static Uri getFileUri(Activity activity, String path) {
        try {
            // From API 23 the URI comes from FileProvider with the authority package name plus
            // .provider. That authority must match a provider declared in the manifest, and the
            // path must lie inside its configured paths, or getUriForFile throws and null is
            // returned. Older versions get a plain file URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", new File(path));
            }
            return Uri.fromFile(new File(path));
        } catch (Exception e) {
            return null;
        }
    }

    // Returns 2 in night mode, 1 otherwise.
    public static int getSystemThemeMode(Activity activity) {
        // Masks uiMode down to its night bits and compares them with UI_MODE_NIGHT_YES, so an
        // undefined night setting counts as day. This reads the activity's current resources.
        if ((activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
            return AppCompatDelegate.MODE_NIGHT_YES;
        }
        return AppCompatDelegate.MODE_NIGHT_NO;
    }

    // Returns 2 in night mode, 1 otherwise.
    public static int getNightModeFromConfig(Configuration configuration) {
        // Same test applied to a Configuration passed in, such as the one delivered to
        // onConfigurationChanged.
        if ((configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
            return AppCompatDelegate.MODE_NIGHT_YES;
        }
        return AppCompatDelegate.MODE_NIGHT_NO;
    }

    public static boolean isLargeScreen(Activity activity) {
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // Compares the default display's height in raw pixels, not dp, strictly against 1280.
            // A 1920-pixel-tall display returns true and a 1280-pixel one returns false. Any
            // failure while reading the metrics also gives false.
            if (displayMetrics.heightPixels > 1280) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    public static void openDeveloperPage(Activity activity) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Studio"));
            // The intent starts only when some app resolves the https link, which avoids
            // ActivityNotFoundException; with no handler the call does nothing. NEW_TASK lets the
            // same intent start outside the current task.
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(intent);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Binds a loaded native ad to a layout that must contain the ad_ ids and the rlAdMain and tvAd
     * views used below. Each asset view is registered with the NativeAdView, then colored, then
     * filled or hidden depending on whether the ad supplies that asset. Only after that is
     * setNativeAd called, so the SDK sees the final set of asset views. A missing view or a wrong
     * view type throws, the catch swallows it, and every later step, setNativeAd included, is
     * skipped.
     */
    public static void populateNativeAd(NativeAd nativeAd, NativeAdView adView, int color, int textColor) {
        try {
            MediaView mediaView = (MediaView) adView.findViewById(R.id.ad_media);
            // The media view is optional in the layout and is registered only when present.
            if (mediaView != null) {
                adView.setMediaView(mediaView);
            }
            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
            adView.setBodyView(adView.findViewById(R.id.ad_body));
            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
            adView.setIconView(adView.findViewById(R.id.ad_app_icon));
            adView.setPriceView(adView.findViewById(R.id.ad_price));
            adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
            adView.setStoreView(adView.findViewById(R.id.ad_store));
            adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
            // color tints the stars and three backgrounds and becomes the text color of the
            // content fields. textColor goes only to the tvAd label and the call-to-action button,
            // which sit on two of those tinted backgrounds.
            setRatingBarColor((RatingBar) adView.findViewById(R.id.ad_stars), color);
            applyColorFilter(adView.findViewById(R.id.rlAdMain).getBackground(), color);
            applyColorFilter(adView.findViewById(R.id.tvAd).getBackground(), color);
            applyColorFilter(adView.findViewById(R.id.ad_call_to_action).getBackground(), color);
            setTextColor((AppCompatTextView) adView.findViewById(R.id.tvAd), textColor);
            setButtonTextColor((Button) adView.findViewById(R.id.ad_call_to_action), textColor);
            setTextColor((AppCompatTextView) adView.findViewById(R.id.ad_body), color);
            setTextColor((AppCompatTextView) adView.findViewById(R.id.ad_headline), color);
            setTextColor((AppCompatTextView) adView.findViewById(R.id.ad_price), color);
            setTextColor((AppCompatTextView) adView.findViewById(R.id.ad_store), color);
            setTextColor((AppCompatTextView) adView.findViewById(R.id.ad_advertiser), color);
            // Each optional asset follows one pattern: a null value hides the view with GONE so it
            // takes no space, otherwise the view is shown and filled. The headline was set
            // unconditionally above.
            if (nativeAd.getBody() == null) {
                adView.getBodyView().setVisibility(View.GONE);
            } else {
                adView.getBodyView().setVisibility(View.VISIBLE);
                ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
            }
            if (nativeAd.getCallToAction() == null) {
                adView.getCallToActionView().setVisibility(View.GONE);
            } else {
                adView.getCallToActionView().setVisibility(View.VISIBLE);
                ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
            }
            if (nativeAd.getIcon() == null) {
                adView.getIconView().setVisibility(View.GONE);
            } else {
                ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
                adView.getIconView().setVisibility(View.VISIBLE);
            }
            if (nativeAd.getPrice() == null) {
                adView.getPriceView().setVisibility(View.GONE);
            } else {
                adView.getPriceView().setVisibility(View.VISIBLE);
                ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
            }
            if (nativeAd.getStore() == null) {
                adView.getStoreView().setVisibility(View.GONE);
            } else {
                adView.getStoreView().setVisibility(View.VISIBLE);
                ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
            }
            if (nativeAd.getStarRating() == null) {
                adView.getStarRatingView().setVisibility(View.GONE);
            } else {
                ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
                adView.getStarRatingView().setVisibility(View.VISIBLE);
            }
            if (nativeAd.getAdvertiser() == null) {
                adView.getAdvertiserView().setVisibility(View.GONE);
            } else {
                ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
            }
            adView.setNativeAd(nativeAd);
            // If getMediaContent() returns null this line throws. setNativeAd has already run, so
            // the ad stays bound and only the video callback setup is skipped.
            VideoController videoController = nativeAd.getMediaContent().getVideoController();
            if (videoController != null && videoController.hasVideoContent()) {
                // The callback only forwards onVideoEnd to the default implementation, so the end
                // of a video triggers nothing more.
                videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                    @Override
                    public void onVideoEnd() {
                        super.onVideoEnd();
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    public static void rateApp(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Builds the store listing URL from this app's package name. Because it is https, a
            // browser can open it when no store app handles the link.
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            }
        } catch (Exception e) {
        }
    }

    public static void scanFile(Context context, final String filePath) {
        try {
            // Asks the media scanner to index this one path with no MIME type, so the scanner
            // infers it from the file extension. The call returns at once and completion is
            // reported to onScanCompleted.
            MediaScannerConnection.scanFile(context, new String[]{filePath}, null, (path, uri) -> onScanCompleted(path, uri));
        } catch (Exception e) {
        }
    }

    public static void setStatusBarColor(Activity activity, int color) {
        try {
            // For setStatusBarColor to take effect, FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set
            // and FLAG_TRANSLUCENT_STATUS cleared. Below API 21 nothing happens.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = activity.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(color);
            }
        } catch (Exception e) {
        }
    }

    public static void setButtonTextColor(Button button, int color) {
        try {
            // A null button throws inside the try and is ignored, so populateNativeAd can pass a
            // view the layout lacks without aborting.
            button.setTextColor(color);
        } catch (Exception e) {
        }
    }

    public static void applyColorFilter(Drawable drawable, int color) {
        try {
            // API 29 and later use BlendModeColorFilter, and older releases use the matching
            // PorterDuffColorFilter. SRC_ATOP paints the color only where the drawable is already
            // opaque, so its shape and transparency stay. A null drawable, as from a view with no
            // background, throws and is ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                drawable.setColorFilter(new BlendModeColorFilter(color, BlendMode.SRC_ATOP));
            } else {
                drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
            }
        } catch (Exception e) {
        }
    }

    // Tints the filled stars layer of the rating bar.
    public static void setRatingBarColor(RatingBar ratingBar, int color) {
        try {
            // Index 2 needs a LayerDrawable with at least three layers. Any other progress
            // drawable throws ClassCastException or IndexOutOfBoundsException, and the tint is
            // skipped.
            LayerDrawable progressDrawable = (LayerDrawable) ratingBar.getProgressDrawable();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                progressDrawable.getDrawable(2).setColorFilter(new BlendModeColorFilter(color, BlendMode.SRC_ATOP));
            } else {
                progressDrawable.getDrawable(2).setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
            }
        } catch (Exception e) {
        }
    }

    public static void setTextColor(AppCompatTextView textView, int color) {
        try {
            // As with setButtonTextColor, a null view is absorbed by the catch.
            textView.setTextColor(color);
        } catch (Exception e) {
        }
    }

    public static void shareApp(Context context) {
        try {
            // Shares plain text through a system chooser titled Share via. The subject is the app
            // name and the body is the store link built from this package name.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
            intent.putExtra(Intent.EXTRA_TEXT,
                    "https://play.google.com/store/apps/details?id=" + context.getPackageName());
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(Intent.createChooser(intent, "Share via"));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Maps a history type code to its list icon. 13, 16 and 17 give the JPG icon, 14 and 15 the
     * PNG icon, and every other value, unknown codes included, the WebP icon.
     */
    public static int getFileIconResource(int type) {
        switch (type) {
            case 13:
            case 16:
            case 17:
                return R.drawable.icon_hist_jpg;
            case 14:
            case 15:
                return R.drawable.icon_hist_png;
            default:
                return R.drawable.icon_webp;
        }
    }

    /**
     * Receives the scanner's completion for each path. The body is empty, so a finished scan
     * triggers nothing.
     */
    public static void onScanCompleted(String path, Uri uri) {
    }
}
