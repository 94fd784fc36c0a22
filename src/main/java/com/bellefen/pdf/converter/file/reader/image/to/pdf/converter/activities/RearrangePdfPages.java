/*
 * Lets the user reorder or remove PDF pages shown as bitmaps in a vertical list. The caller places
 * the bitmaps in the static pageBitmaps list before starting this activity. pageOrder runs
 * alongside the bitmaps and holds each remaining page's 1-based original number. Each move or
 * removal changes both lists at the same position. The result intent carries that order as a
 * comma-joined string, plus a flag telling whether it still matches originalOrder.
 */
package com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.R;

import java.util.ArrayList;

import app.util.DialogUtils;
import app.util.AppUtils;

import x9.BaseActivity;

import app.adapters.RearrangeAdapter;

public class RearrangePdfPages extends BaseActivity implements RearrangeAdapter.RearrangeListener {

    //Views Data
    public LinearLayout toolbarLayout;
    public AppCompatImageView backIcon;
    public RelativeLayout bottomBar;
    public Button sortButton;
    public CardView saveButton;
    public AppCompatTextView toolbarTitle, saveText;

    //Adapter Data
    public RearrangeAdapter pageAdapter;
    /**
     * Static, so the caller fills it before launch and edits here act on that same list.
     * setupAdapter closes the activity when it is null or empty.
     */
    public static ArrayList<Bitmap> pageBitmaps;

    //Order Data
    public ArrayList<Integer> pageOrder, originalOrder;


    @Override
    public void onCreate(Bundle instance) {
        super.onCreate(instance);
        setContentView(R.layout.activity_rearrange_images);

        initViews();
        initClasses();

        // setupAdapter may call finish(), but the rest of onCreate still runs, so the views are
        // set up before it.
        sortButton.setVisibility(View.GONE);

        setupAdapter();

        setupListeners();
        applyTheme();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home action returns the current order as the result instead of just closing.
        if (item.getItemId() == android.R.id.home) {
            returnResult();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (settings.getSelectedTheme().equals("System Default")) {
            settings.setThemeMode(AppUtils.getNightModeFromConfig(newConfig));
        }

        applyTheme();
    }

    public static Intent createIntent(Context context) {
        // pageBitmaps must be filled before this intent is started, or the activity closes at
        // once.
        return new Intent(context, RearrangePdfPages.class);
    }

    @Override
    public void onRemove(int adapterPosition) {

        // Both lists are bounds-checked, so a stale position is ignored rather than removing from
        // only one of them.
        if (adapterPosition >= pageBitmaps.size()) {
            return;
        }

        if (adapterPosition >= pageOrder.size()) {
            return;
        }

        // With the warning turned off, the page is removed at once. Otherwise removal waits for
        // the dialog's positive button, in onRemoveConfirmed.
        if (settings.isRemovePageWarningDisabled()) {

            pageBitmaps.remove(adapterPosition);
            pageAdapter.setBitmaps(pageBitmaps);
            pageOrder.remove(adapterPosition);
        } else {
            DialogUtils.getInstance().buildWarningDialog(this, R.string.remove_page_message)
                    .checkBoxPrompt(getString(R.string.dont_show_again), false, null)
                    .onPositive((dialog, which) ->
                            onRemoveConfirmed(adapterPosition, dialog, which))
                    .show();
        }
    }

    @Override
    public void onMoveUp(int adapterPosition) {
        pageBitmaps.add(adapterPosition - 1, pageBitmaps.remove(adapterPosition)); // page in array goes up
        pageAdapter.setBitmaps(pageBitmaps); // re-display it
        swapOrder(adapterPosition, adapterPosition - 1);
    }

    @Override
    public void onMoveDown(int adapterPosition) {
        pageBitmaps.add(adapterPosition + 1, pageBitmaps.remove(adapterPosition)); // page in array goes down
        pageAdapter.setBitmaps(pageBitmaps); // re-display it
        swapOrder(adapterPosition, adapterPosition + 1);
    }

    public final void applyTheme() {

        int whiteColor = ContextCompat.getColor(this, R.color.WhiteColor);

        // In light mode the save button and its text keep their layout colors; only night mode
        // sets them.
        if (settings.getThemeMode() == AppCompatDelegate.MODE_NIGHT_YES) {

            AppUtils.setStatusBarColor(activity, ContextCompat.getColor(activity, R.color.card_color_dark));
            toolbarLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.BlackColor));
            bottomBar.setBackgroundColor(ContextCompat.getColor(this, R.color.BlackColor));

            backIcon.setColorFilter(whiteColor);
            toolbarTitle.setTextColor(whiteColor);
            saveText.setTextColor(whiteColor);
            saveButton.setCardBackgroundColor(ContextCompat.getColor(this, R.color.RedColor));
        } else {

            int blackColor = ContextCompat.getColor(this, R.color.BlackColor);

            AppUtils.setStatusBarColor(activity, ContextCompat.getColor(activity, R.color.RedColor));
            toolbarLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.WhiteColor));
            bottomBar.setBackgroundColor(ContextCompat.getColor(this, R.color.RedColor));

            backIcon.setColorFilter(blackColor);
            toolbarTitle.setTextColor(blackColor);
        }
    }

    private void setupListeners() {

        saveButton.setOnClickListener(this::onSaveClick);
        backIcon.setOnClickListener(this::onBackClick);
    }

    private void initViews() {

        sortButton = findViewById(R.id.sort);
        saveButton = findViewById(R.id.btn_save_pdf);
        saveText = findViewById(R.id.tv_save_pdf);
        backIcon = findViewById(R.id.icon_back);
        toolbarTitle = findViewById(R.id.tv_toolbar);
        toolbarLayout = findViewById(R.id.toolbar_layout);
        bottomBar = findViewById(R.id.rl_botim);
    }

    private void initClasses() {
        pageOrder = new ArrayList<>();
        originalOrder = new ArrayList<>();
    }

    private void setupAdapter() {

        if (pageBitmaps == null || pageBitmaps.size() < 1) {
            finish();
        } else {
            setupRecycler(pageBitmaps);
        }
    }

    /**
     * Swaps two entries of pageOrder so it stays aligned with the bitmap list after a move.
     * Returns without change when a is past the end.
     */
    public final void swapOrder(int a, int b) {
        if (a >= pageOrder.size()) {
            return;
        }
        int temp = pageOrder.get(a);
        pageOrder.set(a, pageOrder.get(b));
        pageOrder.set(b, temp);
    }

    public final void setupRecycler(ArrayList<Bitmap> pages) {

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(layoutManager);

        pageAdapter = new RearrangeAdapter(this, pages, this);
        recyclerView.setAdapter(pageAdapter);

        // Page numbers start at 1. For example, three bitmaps give [1,2,3], and originalOrder
        // keeps a copy to compare against when returning.
        pageOrder = new ArrayList<>();

        for (int i = 0; i < pages.size(); i++) {
            pageOrder.add(i + 1);
        }

        originalOrder.addAll(pageOrder);
    }

    /**
     * The result string has a trailing comma, for example "1,3,2,". SameFile is false after any
     * move or removal, because the lists then differ in order or length.
     */
    public final void returnResult() {
        Intent intent = new Intent();
        StringBuilder result = new StringBuilder();

        for (Integer pg : pageOrder) {
            result.append(pg).append(",");
        }

        intent.putExtra("result", result.toString());
        intent.putExtra("SameFile", originalOrder.equals(pageOrder));
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void onRemoveConfirmed(int adapterPosition, MaterialDialog dialog, DialogAction which) {
        // The checkbox turns the warning off for all later removals, not only this one.
        boolean dontShowAgain = dialog.isPromptCheckBoxChecked();
        if (dontShowAgain) {
            settings.setRemovePageWarningDisabled(true);
        }

        pageBitmaps.remove(adapterPosition);
        pageAdapter.setBitmaps(pageBitmaps);
        pageOrder.remove(adapterPosition);
    }


    private void onSaveClick(View v) {

        // When every page has been removed, the activity closes without setting a result.
        if (pageBitmaps == null || pageBitmaps.size() < 1) {
            finish();
        } else {
            returnResult();
            finish();
        }
    }

    private void onBackClick(View v) {
        // Closing here sets no result, so the caller receives RESULT_CANCELED with no data.
        finish();
    }

}
