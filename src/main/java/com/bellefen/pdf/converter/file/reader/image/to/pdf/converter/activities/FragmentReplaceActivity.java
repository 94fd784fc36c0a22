/*
 * Hosts a single conversion tool screen that is chosen by the launching intent. The "type" extra
 * selects the fragment, "type_converter" becomes the toolbar title and is logged as an event, and
 * "image" is passed to most of the tools. One ConversionRequest is created before the fragment and
 * shared with it, so on a configuration change the activity recolours itself and then notifies the
 * fragment through that object. When a tool reports a located file, the activity posts to a shared
 * live-data value and closes.
 */
package com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.App;
import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.R;

import app.convert.DocToPdfFragment;
import app.convert.ImageConverterFragment;
import app.convert.ImageToPdfFragment;
import app.convert.LockPdfFragment;
import app.convert.MergePdfFragment;
import app.convert.PdfToImageFragment;
import app.convert.PdfWatermarkFragment;
import app.convert.RemovePagesFragment;
import app.convert.RotatePdfFragment;
import app.convert.SplitPdfFragment;
import app.convert.TextToPdfFragment;
import app.convert.UnlockPdfFragment;
import app.convert.CompressPdfFragment;
import app.convert.XmlToPdfFragment;
import app.convert.ZipConverterFragment;

import listeners.LocateFileListener;

import app.util.AppUtils;

import callbacks.ConversionRequest;

import x9.BaseActivity;

public class FragmentReplaceActivity extends BaseActivity implements LocateFileListener {

    public ConversionRequest helper;

    public AppCompatTextView titleText;
    public AppCompatImageView backIcon;
    public LinearLayout toolbarLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_replace);
        // Must exist before initViews, which passes it into the fragment it creates;
        // onConfigurationChanged also calls update on it.
        helper = new ConversionRequest();
        initViews();
    }

    @Override
    public void onLocateFile() {
        // Posts 1 to the shared live data before finishing, so an observing screen can react once
        // this activity closes.
        AppUtils.resultLiveData.setValue(1);
        finish();
    }

    private void onBackClicked(View view) {
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void showFragment(Fragment fragment) {
        try {
            // Replaces whatever sits in R.id.content; any exception from the transaction, such as
            // a commit after state is saved, is swallowed.
            getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only under the system-default theme is night mode taken from the new configuration
        // before the activity and the fragment are recoloured.
        if (settings.getThemeName().equals("System Default")) {
            settings.setNightMode(AppUtils.getNightModeFromConfig(newConfig));
        }
        applyTheme();
        // The tool fragment is told so it recolours too.
        helper.update();
    }

    public final void initViews() {

        Bundle bundleObject = getIntent().getExtras();
        titleText = findViewById(R.id.tv_toolbar);
        backIcon = findViewById(R.id.icon_back);
        toolbarLayout = findViewById(R.id.toolbar_layout);

        // With no extras, no fragment is shown and no event is logged; only the back button and
        // the colours are set up.
        if (bundleObject != null) {
            String typeConverter = bundleObject.getString("type_converter", "");
            titleText.setText(typeConverter);
            // getInt returns 0 when the key is missing, which selects the first tool in
            // createFragment.
            int type = bundleObject.getInt("type");
            int image = bundleObject.getInt("image");
            Fragment fragment = createFragment(type, typeConverter, image);
            showFragment(fragment);

            String normalName = typeConverter;
            // Spaces become underscores in the event name, so "Image To Pdf" is logged as
            // "Image_To_Pdf".
            if (normalName.contains(" ")) normalName = normalName.replaceAll(" ", "_");

            String finalNormalName = normalName;
            AppUtils.logDocEvent(App.getInstance(), finalNormalName);
        }

        backIcon.setOnClickListener(this::onBackClicked);
        applyTheme();
    }

    public final void applyTheme() {

        int whiteColor = ContextCompat.getColor(FragmentReplaceActivity.this, R.color.WhiteColor);
        int blackColor = ContextCompat.getColor(FragmentReplaceActivity.this, R.color.BlackColor);

        // Only MODE_NIGHT_YES gets the dark toolbar; every other stored mode is treated as light.
        if (settings.getNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {

            AppUtils.setStatusBarColor(activity, ContextCompat.getColor(activity, R.color.card_color_dark));
            toolbarLayout.setBackgroundColor(blackColor);
            backIcon.setColorFilter(whiteColor);
            titleText.setTextColor(whiteColor);

        } else {

            AppUtils.setStatusBarColor(activity, ContextCompat.getColor(activity, R.color.RedColor));
            toolbarLayout.setBackgroundColor(whiteColor);
            backIcon.setColorFilter(blackColor);
            titleText.setTextColor(blackColor);

        }

    }

    /**
     * Maps the type code to a tool fragment. Codes 0 to 12 each have their own fragment, 13 to 18
     * share the image converter and 19 to 24 share the zip converter, and each of those shared
     * fragments receives the code itself. Any other code returns null.
     */
    public final Fragment createFragment(int type, String typeConverter, int image) {

        switch (type) {

            case 0:
                return DocToPdfFragment.newInstance(typeConverter, type, image, helper);

            case 1:
                return XmlToPdfFragment.newInstance(typeConverter, type, image, helper);

            case 2:
                return ImageToPdfFragment.newInstance(typeConverter, type, image, helper);

            case 3:
                return TextToPdfFragment.newInstance(typeConverter, type, image, helper);

            case 4:
                return CompressPdfFragment.newInstance(typeConverter, type, image, helper);

            case 5:
                // This tool gets the title, type and helper, but no image resource.
                return PdfToImageFragment.newInstance(typeConverter, type, helper);

            case 6:
                return RemovePagesFragment.newInstance(typeConverter, type, image, helper);

            case 7:
                return UnlockPdfFragment.newInstance(typeConverter, type, image, helper);

            case 8:
                return LockPdfFragment.newInstance(typeConverter, type, image, helper);

            case 9:
                return SplitPdfFragment.newInstance(typeConverter, type, image, helper);

            case 10:
                // Merge receives only the shared helper, not the title, type or image.
                return MergePdfFragment.newInstance(helper);

            case 11:
                return RotatePdfFragment.newInstance(typeConverter, type, image, helper);

            case 12:
                return PdfWatermarkFragment.newInstance(typeConverter, type, image, helper);

            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
                return ImageConverterFragment.newInstance(typeConverter, type, image, helper);

            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
                return ZipConverterFragment.newInstance(typeConverter, type, image, helper);

            default:
                return null;

        }

    }

}
