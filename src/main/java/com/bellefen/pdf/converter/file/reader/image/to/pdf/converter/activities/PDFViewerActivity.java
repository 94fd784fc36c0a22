/*
 * Shows a PDF file one page per screen in a ViewPager2. The file path and display name come from
 * the launching intent's extras. onCreate opens a PdfRenderer and its file descriptor on that
 * path, then gives the pager a PageAdapter that calls back into renderPage for each page bitmap.
 * The renderer, its descriptor and the last opened page are shared fields that stay open until
 * closeRenderer runs in onDestroy. A toolbar menu prints or shares the same file, and the colors
 * follow the saved night-mode setting.
 */
package com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.activities;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import app.pdf.callback.PageRenderer;

import app.util.AppUtils;
import app.util.FeedbackHelper;
import app.util.PathUtils;

import x9.BaseActivity;

import app.adapters.PageAdapter;

public class PDFViewerActivity extends BaseActivity implements PageRenderer {

    //Views Data
    public ViewPager2 pdfPager;
    public AppCompatImageView backIcon, menuIcon;
    public AppCompatTextView fileNameText;
    public RelativeLayout toolbarLayout;

    //Classes Data
    public PathUtils fileActions;

    //Viewer Data
    public ParcelFileDescriptor fileDescriptor;
    public int currentPageIndex;
    public PdfRenderer.Page currentPage;
    public PdfRenderer renderer;

    //File Data
    public String filePath;
    public String fileName;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p_d_f_viewer);

        // initViews must run before loadIntentData, which writes the file name into fileNameText.
        initViews();
        initClasses();

        loadIntentData();


        // The index is set before setupPager so that the pager opens on the restored page after a
        // recreation, or on page 0 otherwise.
        currentPageIndex = 0;

        if (savedInstanceState != null) {
            currentPageIndex = savedInstanceState.getInt("current_page_index", 0);
        }

        try {

            // openPdf passes a missing or unreadable file's error on to this catch; setupPager
            // swallows its own.
            openPdf();
            setupPager();

        } catch (Exception e) {
            // openPdf rethrows as a RuntimeException that keeps the original message, so the toast
            // shows the cause. finish() does not end this method, so listeners and theme are still
            // applied.
            FeedbackHelper.showToast(activity, getString(R.string.error_pdf_viewer) + e.getMessage());
            finish();
        }

        setupListeners();
        applyTheme();
    }


    @Override
    public void onDestroy() {
        try {
            closeRenderer();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the index of the page on screen, under the key that onCreate reads back.
        if (currentPage != null) {
            // This runs only once renderPage has opened a page; until then nothing is stored and
            // onCreate falls back to page 0.
            outState.putInt("current_page_index", pdfPager.getCurrentItem());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // When the user picked the system theme, the stored night mode is taken from the new
        // configuration before recoloring.
        if (settings.getSelectedTheme().equals("System Default")) {
            settings.setThemeMode(AppUtils.getNightModeFromConfig(newConfig));
        }

        applyTheme();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public Bitmap renderPage(int pageNumber) {
        PdfRenderer pageRenderer = null;
        Bitmap pageBitmap = null;


        if (renderer.getPageCount() <= pageNumber)
            return null;

        if (null != currentPage) {
            // The shared renderer allows one open page at a time, so the previous page is closed
            // before another is opened.
            currentPage.close();
        }

        ParcelFileDescriptor parcelFileDescriptor = null;
        try {
            parcelFileDescriptor = ParcelFileDescriptor.open(new File(filePath), ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        try {
            pageRenderer = new PdfRenderer(parcelFileDescriptor);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (pageRenderer != null) {
            PdfRenderer.Page pdfPage = pageRenderer.openPage(pageNumber);
            if (pdfPage != null) {
                currentPage = renderer.openPage(pageNumber);
                pageBitmap = Bitmap.createBitmap(pdfPage.getWidth(), pdfPage.getHeight(), Bitmap.Config.ARGB_8888);
                if (pageBitmap != null) {
                    currentPage.render(pageBitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                }
                pdfPage.close();
            }
            pageRenderer.close();
        }

        return pageBitmap;
    }

    public final void applyTheme() {

        // The file name and back icon are white in both modes; only the toolbar and status bar
        // colors change.
        int whiteColor = ContextCompat.getColor(this, R.color.WhiteColor);

        if (settings.getThemeMode() == AppCompatDelegate.MODE_NIGHT_YES) {

            int cardDark = ContextCompat.getColor(this, R.color.card_color_dark);
            AppUtils.setStatusBarColor(this, cardDark);

            int blackColor = ContextCompat.getColor(this, R.color.BlackColor);
            toolbarLayout.setBackgroundColor(blackColor);

            fileNameText.setTextColor(whiteColor);
            backIcon.setColorFilter(whiteColor);
        } else {

            int redColor = ContextCompat.getColor(this, R.color.RedColor);
            toolbarLayout.setBackgroundColor(redColor);

            fileNameText.setTextColor(whiteColor);
            backIcon.setColorFilter(whiteColor);

            AppUtils.setStatusBarColor(this, redColor);
        }
    }

    private void setupListeners() {

        backIcon.setOnClickListener(this::onBackClick);
        menuIcon.setOnClickListener(this::showPopupMenu);
    }

    private void initViews() {

        fileNameText = findViewById(R.id.tv_file_name);
        toolbarLayout = findViewById(R.id.toolbar_layout);
        backIcon = findViewById(R.id.icon_back);
        menuIcon = findViewById(R.id.icon_menu);
        pdfPager = findViewById(R.id.pdfviewfpager);
    }

    private void initClasses() {

        fileActions = new PathUtils(this);
    }

    private void loadIntentData() {

        // With no extras, filePath stays null and openPdf then fails, which makes onCreate show
        // the error and finish.
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            fileNameText.setText(bundle.getString("filename"));
            filePath = bundle.getString("path");
            fileName = bundle.getString("filename");
        }
    }

    public final void closeRenderer() {
        // The page is closed before the renderer, because a PdfRenderer refuses to close while one
        // of its pages is open. The descriptor goes last. Any exception is ignored.
        try {
            if (currentPage != null)
                currentPage.close();

            if (renderer != null)
                renderer.close();

            if (fileDescriptor != null)
                fileDescriptor.close();
        } catch (Exception ignore) {
        }
    }

    public final void openPdf() {
        try {

            fileDescriptor = ParcelFileDescriptor.open(
                    new File(filePath),
                    ParcelFileDescriptor.MODE_READ_ONLY);

            if (fileDescriptor != null) {
                // The descriptor is kept in a field because the renderer reads from it for as long
                // as pages are being rendered.
                renderer = new PdfRenderer(fileDescriptor);
            }

        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    public final void setupPager() {

        try {

            // The activity itself is passed as the PageRenderer, so every page the adapter shows
            // is drawn by renderPage.
            PageAdapter adapter = new PageAdapter(this, this, renderer.getPageCount());
            pdfPager.setAdapter(adapter);
            pdfPager.setCurrentItem(currentPageIndex);

        } catch (Exception ignore) {
        }
    }

    private void onBackClick(View v) {
        finish();
    }

    private void showPopupMenu(View v) {
        PopupMenu popupMenu = new PopupMenu(activity, menuIcon);
        popupMenu.inflate(R.menu.navigation_drawer_menu_items_pdf);
        popupMenu.setOnMenuItemClickListener(this::onPopupItemClick);

        // setForceShowIcon exists only from API 29, so older devices show the menu without icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            popupMenu.setForceShowIcon(true);
        }

        popupMenu.show();
    }

    private boolean onPopupItemClick(MenuItem item) {

        int id = item.getItemId();


        try {

            if (id == R.id.navigation_drawer_print) {

                // An empty path is skipped. A null path throws inside the try and is ignored.
                if (!filePath.isEmpty()) {
                    pa.PrintUtils.INSTANCE.print(activity, new File(filePath), fileName);
                }

            } else if (id == R.id.navigation_drawer_share) {

                if (!filePath.isEmpty()) {
                    fileActions.shareFile(filePath);
                }

            }

        } catch (Exception ignore) {
        }
        // Returning false reports the click as not consumed.
        return false;
    }
}
