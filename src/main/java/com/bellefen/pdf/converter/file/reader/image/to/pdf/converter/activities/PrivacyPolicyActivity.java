/*
 * Shows a static privacy policy layout whose toolbar has a back button that closes the activity.
 * The toolbar and status bar colors follow the saved night mode and are reapplied on configuration
 * changes.
 */
package com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.R;

import app.util.AppUtils;

import x9.BaseActivity;

public class PrivacyPolicyActivity extends BaseActivity {

    //Views Data
    public LinearLayout toolbarLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        // setupToolbar has to assign toolbarLayout before applyTheme colors it.
        setupToolbar();
        applyTheme();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // With the system theme selected, the night mode stored in settings is updated from the
        // new configuration first.
        if (settings.getSelectedTheme().equals("System Default")) {
            settings.setThemeMode(AppUtils.getNightModeFromConfig(newConfig));
        }

        applyTheme();
    }


    public final void applyTheme() {

        // In night mode the toolbar is black and the status bar uses the dark card color;
        // otherwise both are red.
        if (settings.getThemeMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            toolbarLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.BlackColor));
            AppUtils.setStatusBarColor(activity, ContextCompat.getColor(activity, R.color.card_color_dark));
        } else {
            toolbarLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.RedColor));
            AppUtils.setStatusBarColor(activity, ContextCompat.getColor(this, R.color.RedColor));
        }
    }

    private void onBackClick(View v) {
        finish();
    }

    public final void setupToolbar() {

        AppCompatImageView backIcon = findViewById(R.id.icon_back);
        toolbarLayout = findViewById(R.id.toolbar_layout);

        backIcon.setOnClickListener(this::onBackClick);
    }
}
