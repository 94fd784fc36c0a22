/*
 * Lets the user pick one PDF, type a start and end page, split the file with PdfSplitter, and then
 * open or locate the result. Browsing checks storage permission and launches the file picker.
 * Encrypted picks are rejected; a readable pick reveals the ready card and convert button.
 * Converting joins the two page fields into a range, keeps the first output path, sets splitDone
 * and shows an interstitial whose callback opens the completion dialog. filePath and fileName are
 * shared state: they describe the chosen source until a split succeeds and the split output
 * afterwards.
 */
package app.convert;

import ads.InterstitialAdManager;
import ads.NativeAdLoader;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.R;
import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.activities.PDFViewerActivity;
import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.filePicker.FilePickerConfig;
import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.filePicker.MediaFile;
import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.filePicker.MyFilePickerActitiy;

import listeners.LocateFileListener;

import callbacks.ConversionRequest;
import callbacks.ThemeChangeListener;

import java.io.File;
import java.util.ArrayList;

import app.util.AppUtils;
import app.util.PathUtils;
import app.util.EncryptionChecker;
import app.util.PdfSplitter;
import app.util.UiHelper;

public class SplitPdfFragment extends PermissionFragment implements ThemeChangeListener {
    public LocateFileListener listener;
    public PdfSplitter splitter;
    public NativeAdLoader nativeAd;
    public EncryptionChecker pdfChecker;

    public AppCompatTextView tvTitle, tvBrowseFile, tvTitleConversion, tvTitleFileName, tvConvertButton;
    public RelativeLayout rlBrowseFile, rlFileReady, rlMainLayout, rlSubMain;
    public CardView cardReady, btnConvert;
    /**
     * Path of the picked PDF until a split succeeds, then the path of the first split output,
     * which the completion dialog and openPdf use.
     */
    public String filePath;
    /**
     * Read from the "type_convert" argument and passed to AppUtils.saveConvertedFile; stays 0 when
     * the fragment has no arguments.
     */
    public int convertType = 0;
    public ConversionRequest request;
    public EditText etSplitFrom, etSplitTo;
    public LinearLayout llSplitLayout;
    /**
     * Display name without extension, first of the source file and, after a split, of the output
     * file.
     */
    public String fileName;
    /**
     * Set only after splitPdf gets a result; onResultClick uses it so the ready card opens the
     * dialog only once a split exists.
     */
    public boolean splitDone = false;

    /**
     * Fragments need a public no-argument constructor so the system can recreate them; arguments
     * go through newInstance instead.
     */
    public SplitPdfFragment() {
    }

    /**
     * Packs the arguments that bindViews reads back: "type" becomes the title text, "type_convert"
     * becomes convertType, and the parcelable under key "a" becomes request.
     */
    public static SplitPdfFragment newInstance(String type,
                                               int typeConvert,
                                               int image,
                                               ConversionRequest request) {
        SplitPdfFragment fragment = new SplitPdfFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putInt("type_convert", typeConvert);
        args.putInt("image", image);
        args.putParcelable("a", request);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_split_pdf, container, false);
    }


    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        // When ads are removed nativeAd stays null, which is why onDestroy checks it. The two
        // branches differ only in the background colour passed: the dark card colour in night
        // mode, the red colour otherwise.
        if (!settings.isAdsRemoved()) {
            nativeAd = new NativeAdLoader(host);
            Log.d("AdsInformation", "Call Pdf_tool Native");
            if (settings.getThemeMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                nativeAd.loadAd(root.findViewById(R.id.flNative), -1,
                        ContextCompat.getColor(host, R.color.card_color_dark),
                        host.getString(R.string.pdf_tool_native_id),
                        settings.isNativeAdsEnabled());
            } else {
                nativeAd.loadAd(root.findViewById(R.id.flNative), -1,
                        ContextCompat.getColor(host, R.color.RedColor),
                        host.getString(R.string.pdf_tool_native_id),
                        settings.isNativeAdsEnabled());
            }
        }
        splitter = new PdfSplitter(host);
        // The host activity must implement LocateFileListener, otherwise this cast throws.
        listener = (LocateFileListener) host;
        pdfChecker = new EncryptionChecker(host);

        // bindViews must run before applyTheme, which uses the bound views without null checks.
        bindViews(root);
        applyTheme();
    }

    public final void bindViews(View root) {
        rlSubMain = root.findViewById(R.id.rl_sub_main);
        tvConvertButton = root.findViewById(R.id.tv_btn_convert);
        tvBrowseFile = root.findViewById(R.id.tv_browse_file);
        rlMainLayout = root.findViewById(R.id.rl_main_layout);
        rlBrowseFile = root.findViewById(R.id.rl_browse_file);
        cardReady = root.findViewById(R.id.card_ready_file);
        tvTitleConversion = root.findViewById(R.id.tv_title_conversion);
        tvTitleFileName = root.findViewById(R.id.textView);
        tvTitle = root.findViewById(R.id.tv_title);
        btnConvert = root.findViewById(R.id.btn_convert_files);
        etSplitFrom = root.findViewById(R.id.et_split_from);
        etSplitTo = root.findViewById(R.id.et_split_to);
        llSplitLayout = root.findViewById(R.id.ll_split_layout);
        rlFileReady = root.findViewById(R.id.rl_file_ready);
        // Browsing asks for permission or opens the picker, the ready card reopens the result
        // dialog, and the convert button runs the split.
        rlBrowseFile.setOnClickListener(this::onBrowseClick);
        cardReady.setOnClickListener(this::onResultClick);
        btnConvert.setOnClickListener(this::onConvertClick);
        // Without arguments convertType stays 0, the title keeps its layout text and request stays
        // null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            convertType = bundle.getInt("type_convert");
            tvTitle.setText(bundle.getString("type"));
            request = bundle.getParcelable("a");
            // Registers this fragment with the request as a ThemeChangeListener; onDetach removes
            // it again.
            request.addListener(this);
        }

    }


    /**
     * The picker is limited to one pdf file through setMaxSelection(1), even though multiple selection
     * is enabled.
     */
    public final void openFilePicker() {
        Intent intent = new Intent(host, MyFilePickerActitiy.class);
        FilePickerConfig config = new FilePickerConfig.FilePickerConfigBuilder()
                .setShowImages(true)
                .setShowVideos(false)
                .setShowAudios(false)
                .setShowFiles(true)
                .setMaxSelection(1)
                .setSuffixes("pdf").build();

        // The config travels to the picker under the "CONFIGS" extra, and the answer comes back
        // through filePickerLauncher to onFilePicked.
        intent.putExtra("CONFIGS", config);
        filePickerLauncher.launch(intent);
    }

    /**
     * Registered in a field initializer because the Activity Result API requires registration
     * before the fragment is started.
     */
    public final ActivityResultLauncher<Intent> filePickerLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onFilePicked
    );


    /**
     * listener stays null until onViewCreated assigns it; the dialog is closed either way.
     */
    private void onLocateClick(AlertDialog dialog, View view) {
        if (listener != null) listener.onLocateFile();
        dialog.dismiss();
    }

    /**
     * Checks for encryption again before starting the viewer with "path" and "filename" extras; an
     * encrypted file only gets a toast. The dialog is dismissed in both cases.
     */
    private void openPdf(String path, String fileName, AlertDialog dialog, View view) {
        if (!pdfChecker.isEncrypted(path)) {
            Intent intent = new Intent(host, PDFViewerActivity.class);
            intent.putExtra("path", path);
            intent.putExtra("filename", fileName);
            host.startActivity(intent);
        } else {
            UiHelper.getInstance().showToast(host, R.string.encrypted_pdf);
        }
        dialog.dismiss();
    }

    /**
     * Static because it needs no fragment state; the close icon of the completion dialog uses it.
     */
    public static void dismissDialog(AlertDialog dialog, View view) {
        dialog.dismiss();
    }

    private void onBrowseClick(View v) {
        if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            openFilePicker();
        } else {
            // Request code 105 tags this storage permission request.
            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 105);
        }
    }

    private void onResultClick(View view) {
        // Before a split, tapping the ready card does nothing.
        if (splitDone) {
            showCompletionDialog(fileName, filePath);
        }
    }

    private void onConvertClick(View view) {
        splitPdf();
    }

    /**
     * Only the first entry of "MEDIA_FILES" is used, matching the single-selection limit. A
     * cancelled picker, missing data, an empty list or a null path all leave the screen unchanged,
     * as does any exception thrown while reading the extras.
     */
    private void onFilePicked(ActivityResult result) {
        if (result == null || result.getResultCode() != Activity.RESULT_OK) return;
        Intent data = result.getData();
        if (data != null) {
            try {
                ArrayList<MediaFile> list = data.getParcelableArrayListExtra("MEDIA_FILES");
                if (list != null && list.size() > 0) {
                    MediaFile file = list.get(0);
                    if (file != null && file.getPath() != null) {
                        // Encrypted PDFs stop here with a toast, so onFileSelected only receives
                        // files that passed the check.
                        if (pdfChecker.isEncrypted(file.getPath())) {
                            UiHelper.getInstance().showToast(host, R.string.encrypted_pdf);
                        } else {
                            onFileSelected(file.getPath());
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Passed to the interstitial manager; by the time it runs, splitPdf has pointed fileName and
     * filePath at the split output.
     */
    private void showResultAfterAd() {
        showCompletionDialog(fileName, filePath);
    }

    @Override
    public void onStoragePermissionChanged(boolean granted) {
        super.onStoragePermissionChanged(granted);
        openFilePicker();
    }

    @Override
    public void onThemeChanged() {
        applyTheme();

    }

    /**
     * Called from onViewCreated and onThemeChanged. It sets every themed view in both branches, so
     * switching themes back and forth leaves no colours from the earlier theme.
     */
    public final void applyTheme() {

        final int whiteColor = ContextCompat.getColor(host, R.color.WhiteColor);

        // Theme mode 2 is the dark theme
        if (settings.getThemeMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            rlSubMain.setBackgroundResource(R.drawable.bg_main_dark);
            rlBrowseFile.setBackgroundResource(R.drawable.bg_dotted_sheet_dark);
            tvBrowseFile.setTextColor(whiteColor);
            tvTitle.setTextColor(whiteColor);
            tvTitleConversion.setTextColor(whiteColor);
            tvTitleFileName.setTextColor(whiteColor);
            tvConvertButton.setTextColor(whiteColor);
            // In dark mode the red colour moves from the main layout to the convert button, the
            // reverse of the light scheme.
            rlMainLayout.setBackgroundColor(ContextCompat.getColor(host, R.color.card_color_dark));
            btnConvert.setCardBackgroundColor(ContextCompat.getColor(host, R.color.RedColor));
            cardReady.setCardBackgroundColor(ContextCompat.getColor(host, R.color.card_color_dark));
        } else {
            final int blackColor = ContextCompat.getColor(host, R.color.BlackColor);
            rlSubMain.setBackgroundResource(R.drawable.bg_main);
            rlBrowseFile.setBackgroundResource(R.drawable.bg_dotted_sheet);
            tvBrowseFile.setTextColor(blackColor);
            tvTitle.setTextColor(blackColor);
            tvTitleConversion.setTextColor(blackColor);
            tvTitleFileName.setTextColor(blackColor);
            tvConvertButton.setTextColor(blackColor);
            rlMainLayout.setBackgroundColor(ContextCompat.getColor(host, R.color.RedColor));
            btnConvert.setCardBackgroundColor(whiteColor);
            cardReady.setCardBackgroundColor(whiteColor);
        }
    }

    /**
     * Builds a dialog from the oncompletedialogue layout. The locate button, the open button and
     * the close icon each dismiss it.
     */
    public void showCompletionDialog(String fileName, String path) {

        final LayoutInflater convertLayout = LayoutInflater.from(host);
        CardView cardReadyFile;
        Button btnLocate, btnOpenPdf;
        TextView txtFileName, tvSuccess;
        AppCompatImageView ivClose;
        View popupView = convertLayout.inflate(R.layout.oncompletedialogue, null);

        //AlertDialog Builder
        AlertDialog.Builder builder = new AlertDialog.Builder(host);
        builder.setCancelable(false);


        if (popupView.getParent() != null) {
            ((ViewGroup) popupView.getParent()).removeAllViews();
        }
        btnLocate = popupView.findViewById(R.id.btn_locate);
        btnOpenPdf = popupView.findViewById(R.id.btn_open_pdf);
        txtFileName = popupView.findViewById(R.id.textView);
        tvSuccess = popupView.findViewById(R.id.trans_history_txt_id);
        tvSuccess.setText(host.getString(R.string.succesfully_split));
        ivClose = popupView.findViewById(R.id.icon_close_dialogue);

        // Show the split file's name
        txtFileName.setText(fileName);
        builder.setView(popupView);
        cardReadyFile = popupView.findViewById(R.id.card_ready_file);

        // Only dark mode restyles the dialog; in light mode the layout's own colours stay.
        if (settings.getThemeMode() == AppCompatDelegate.MODE_NIGHT_YES) {

            cardReadyFile.setCardBackgroundColor(ContextCompat.getColor(host, R.color.card_color_dark));
            txtFileName.setTextColor(ContextCompat.getColor(host, R.color.WhiteColor));
            btnOpenPdf.setBackgroundResource(R.drawable.bg_exit_round_yes_dark);
            ivClose.setColorFilter(ContextCompat.getColor(host, R.color.card_color_dark));

        }

        // Cancelable is turned off on both builder and dialog and outside touches are disabled, so
        // back presses and taps outside do not close it.
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // Listeners are attached after create so each lambda can capture the dialog it must
        // dismiss.
        btnLocate.setOnClickListener(v -> onLocateClick(dialog, v));
        btnOpenPdf.setOnClickListener(v -> openPdf(path, fileName, dialog, v));
        ivClose.setOnClickListener(v -> dismissDialog(dialog, v));

        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        dialog.show();
    }


    /**
     * request is used without a null check, so it assumes the fragment was created with
     * arguments.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        request.removeListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // nativeAd is null when ads are removed, hence the check.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }

    /**
     * Opens the file read-only with PdfRenderer to count pages and builds a comma list of 1-based
     * page numbers; a 3-page file gives "1,2,3,". A null path gives an empty string, not null. Any
     * failure to open or parse the file shows the browse area again, shows an access-error toast
     * and returns null, which onFileSelected treats as an unreadable file.
     */
    public final String buildPageRange(String path) {
        StringBuilder pageRange = new StringBuilder();
        try {
            ParcelFileDescriptor fd = null;

            if (path != null) {
                fd = ParcelFileDescriptor.open(
                        new File((path)),
                        ParcelFileDescriptor.MODE_READ_ONLY);
            }
            if (fd != null) {
                // Only the page count is read; closing the renderer also closes the descriptor.
                PdfRenderer renderer = new PdfRenderer(fd);
                int pageCount = renderer.getPageCount();
                renderer.close();
                // Each number is followed by a comma, so the string always ends with one when the
                // file has pages.
                for (int i = 1; i <= pageCount; i++) {
                    pageRange.append(i).append(",");
                }
            }
        } catch (Exception e) {
            rlBrowseFile.setVisibility(View.VISIBLE);
            e.printStackTrace();
            UiHelper.getInstance().showToast(host, R.string.file_access_error);
            return null;
        }

        return pageRange.toString();
    }

    /**
     * The range is built raw from the two fields: from 2 and to 5 gives "2-5", and empty fields
     * give "-". Only the first returned path is kept. On success the inputs and button are hidden,
     * the result is recorded through AppUtils.saveConvertedFile under "Split PDF", and the
     * completion dialog follows the interstitial. Any exception leaves the screen unchanged.
     */
    public void splitPdf() {
        try {
            UiHelper.getInstance().hideKeyboard(host);
            String range = etSplitFrom.getText().toString() + "-" + etSplitTo.getText().toString();
            ArrayList<String> list = splitter.splitPdf(filePath, range);
            String splitPath = list.get(0);
            if (list.size() != 0) {
                llSplitLayout.setVisibility(View.GONE);
                btnConvert.setVisibility(View.GONE);
                fileName = AppUtils.removeExtension(PathUtils.getFileName(splitPath));
                // From here on filePath and fileName describe the split output, which the dialog
                // and openPdf use.
                filePath = splitPath;
                AppUtils.saveConvertedFile(host, fileName, splitPath, convertType, "Split PDF");
                tvTitleConversion.setText(host.getString(R.string.succesfully_split));
                // Set before the ad is shown, so the ready card can open the dialog without
                // waiting for the ad callback.
                splitDone = true;
                InterstitialAdManager.getInstance().show(host, this::showResultAfterAd);
            }


        } catch (Exception e) {
        }
    }

    /**
     * Hides the browse area first; buildPageRange shows it again if the file cannot be read, which
     * returns the user to browsing. Here the page list only serves as a readability check.
     */
    public final void onFileSelected(String path) {
        rlBrowseFile.setVisibility(View.GONE);
        filePath = path;
        if (buildPageRange(filePath) != null) {
            rlFileReady.setVisibility(View.VISIBLE);
            btnConvert.setVisibility(View.VISIBLE);
            fileName = AppUtils.removeExtension(PathUtils.getFileName(filePath));
            tvTitleFileName.setText(fileName);
        }
    }

}
