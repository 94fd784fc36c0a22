/*
 * Lets the user pick one password-protected PDF, enter its password and remove the protection,
 * then offers to open or locate the result. A tap on the browse area checks storage permission and
 * launches the file picker; onFilePicked accepts the first returned file only if EncryptionChecker
 * reports it encrypted, then stores filePath and fileName and swaps the browse area for the
 * ready-file card. The convert card runs unlockFile and then unlockPdf, which hands the typed
 * password to PasswordManager, updates history and shows an interstitial whose callback opens the
 * completion dialog. bindViews fills every view field during onViewCreated, so it must run before
 * applyTheme or any click handler.
 */
package app.convert;

import ads.InterstitialAdManager;
import ads.NativeAdLoader;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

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

import java.util.ArrayList;

import history.HistoryRepository;

import app.util.AppUtils;
import app.util.EncryptionChecker;
import app.util.PasswordManager;
import app.util.PathUtils;
import app.util.UiHelper;

/**
 * host, settings, hasPermission and requestPermission are not declared here and come from
 * PermissionFragment; every method below relies on host being the attached activity.
 */
public class UnlockPdfFragment extends PermissionFragment implements View.OnClickListener, ThemeChangeListener {

    public NativeAdLoader nativeAdHelper;
    public EditText passwordField;
    public RelativeLayout subMainLayout, fileReadyLayout, mainLayout;
    /**
     * Both are set only in onFilePicked, after an encrypted file is accepted; fileName has its
     * extension stripped, so "report.pdf" is shown as "report".
     */
    public String fileName, filePath;

    /**
     * Comes from the "a" argument; it holds this fragment as a ThemeChangeListener between
     * bindViews and onDetach.
     */
    public ConversionRequest fileSelection;

    public RelativeLayout browseFileLayout;
    public AppCompatTextView convertTextView;
    public AppCompatTextView browseTextView;
    public EncryptionChecker encryptionChecker;
    public AppCompatTextView titleView;
    public PasswordManager pdfUnlocker;
    public LocateFileListener unlockCallback;
    public CardView convertCard;
    public CardView readyFileCard;
    public AppCompatTextView conversionTitleView;
    public EditText confirmPasswordField;
    public LinearLayout cardPassLayout;
    /**
     * Becomes true only after removePassword succeeds, and gates the completion dialog when the
     * ready-file card is tapped.
     */
    public boolean unlocked = false;

    public AppCompatImageView iconHistory;

    public AppCompatTextView fileNameView;
    /**
     * Read from the "type_convert" argument and passed to AppUtils.saveRecord as the record's
     * type; it stays 0 when there are no arguments.
     */
    public int convertType = 0;
    /**
     * Registered in a field initializer, so registration happens while the fragment is
     * constructed, as the Activity Result API requires; results are routed to onFilePicked.
     */
    public final ActivityResultLauncher<Intent> pickerLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onFilePicked);

    /**
     * type becomes the title text, type_convert the history type, and selection the listener
     * registry under key "a"; bindViews reads all three back.
     */
    public static UnlockPdfFragment newInstance(String type, int typeConvert, int image, ConversionRequest selection) {
        UnlockPdfFragment fragment = new UnlockPdfFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putInt("type_convert", typeConvert);
        bundle.putInt("image", image);
        bundle.putParcelable("a", selection);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_unlock_pdf, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (nativeAdHelper != null) nativeAdHelper.destroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregisters this fragment so the shared selection object no longer calls onThemeChanged
        // on a detached fragment.
        fileSelection.removeListener(this);
    }

    @Override
    public void onStoragePermissionChanged(boolean granted) {
        super.onStoragePermissionChanged(granted);

        // After the base class has handled the permission result, the picker is launched directly.
        openFilePicker();

    }

    @Override
    public void onClick(View view) {
        // fileReadyLayout also sends its clicks here but matches neither id, so they do nothing;
        // the ready-file card uses its own listener set in bindViews.
        if (view.getId() == R.id.rl_browse_file) {
            if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                openFilePicker();
            } else {
                // 105 is the request code handed to the base class's permission request.
                requestPermission(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        105
                );
            }
        } else if (view.getId() == R.id.btn_convert_files) {
            unlockFile();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Ad-free users never get a loader, which is why onDestroy null-checks nativeAdHelper before
        // destroying it.
        if (!settings.isAdFree()) {
            nativeAdHelper = new NativeAdLoader(host);
            Log.d("AdsInformation", "Call Pdf_tool Native");
            if (settings.getThemeMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                FrameLayout adLayout = view.findViewById(R.id.flNative);
                nativeAdHelper.loadAd(
                        adLayout,
                        -1,
                        ContextCompat.getColor(host, R.color.card_color_dark),
                        host.getString(R.string.pdf_tool_native_id),
                        settings.isNativeAdsEnabled()
                );
            } else {
                FrameLayout adLayout = view.findViewById(R.id.flNative);
                nativeAdHelper.loadAd(
                        adLayout,
                        -1,
                        ContextCompat.getColor(host, R.color.RedColor),
                        host.getString(R.string.pdf_tool_native_id),
                        settings.isNativeAdsEnabled()
                );
            }
        }
        encryptionChecker = new EncryptionChecker(host);
        pdfUnlocker = new PasswordManager(host);
        // The hosting activity must implement LocateFileListener, otherwise this cast throws.
        unlockCallback = (LocateFileListener) host;
        // Views must be bound first because applyTheme dereferences every layout and text field.
        bindViews(view);
        applyTheme();
    }

    private void onFilePicked(ActivityResult result) {
        // A cancelled picker or one that returns no data leaves the current selection unchanged.
        if (result == null || result.getResultCode() != Activity.RESULT_OK) return;

        Intent data = result.getData();
        if (data == null) return;

        try {
            ArrayList<MediaFile> files =
                    data.getParcelableArrayListExtra("MEDIA_FILES");

            if (files != null && !files.isEmpty()) {
                // The picker is configured for a single file, so only the first entry is used.
                MediaFile file = files.get(0);
                if (file != null && file.getPath() != null) {

                    // Unprotected PDFs are rejected here with a toast, so the ready state only
                    // ever holds an encrypted file.
                    if (encryptionChecker.isEncrypted(file.getPath())) {
                        filePath = file.getPath();
                        fileName = AppUtils.removeExtension(PathUtils.getFileName(filePath));
                        fileNameView.setText(fileName);
                        iconHistory.setImageResource(R.drawable.icon_history_pdf);
                        browseFileLayout.setVisibility(View.GONE);
                        fileReadyLayout.setVisibility(View.VISIBLE);
                        convertCard.setVisibility(View.VISIBLE);
                    } else {
                        UiHelper.getInstance().showToast(host, R.string.not_encrypted);
                    }
                }
            }
        } catch (Exception ignored) {
            UiHelper.getInstance().showToast(host, R.string.file_access_error);
        }
    }

    @Override
    public void onThemeChanged() {
        applyTheme();
    }

    /**
     * Applies the dark or light palette to every bound view; it is called once on creation and
     * again whenever the shared selection object reports a theme change.
     */
    public final void applyTheme() {
        final int whiteColor = ContextCompat.getColor(host, R.color.WhiteColor);
        final int blackColor = ContextCompat.getColor(host, R.color.BlackColor);

        // theme mode 2 is the dark theme
        if (settings.getThemeMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            subMainLayout.setBackgroundResource(R.drawable.bg_main_dark);
            browseFileLayout.setBackgroundResource(R.drawable.bg_dotted_sheet_dark);
            browseTextView.setTextColor(whiteColor);
            titleView.setTextColor(whiteColor);
            conversionTitleView.setTextColor(whiteColor);
            fileNameView.setTextColor(whiteColor);
            convertTextView.setTextColor(whiteColor);
            mainLayout.setBackgroundColor(
                    ContextCompat.getColor(host, R.color.card_color_dark)
            );
            convertCard.setCardBackgroundColor(ContextCompat.getColor(host, R.color.RedColor));
            readyFileCard.setCardBackgroundColor(ContextCompat.getColor(host, R.color.card_color_dark));
        } else {
            subMainLayout.setBackgroundResource(R.drawable.bg_main);
            browseFileLayout.setBackgroundResource(R.drawable.bg_dotted_sheet);
            browseTextView.setTextColor(blackColor);
            titleView.setTextColor(blackColor);
            conversionTitleView.setTextColor(blackColor);
            fileNameView.setTextColor(blackColor);
            convertTextView.setTextColor(blackColor);
            mainLayout.setBackgroundColor(
                    ContextCompat.getColor(host, R.color.RedColor)
            );
            convertCard.setCardBackgroundColor(whiteColor);
            readyFileCard.setCardBackgroundColor(whiteColor);
        }
    }

    /**
     * The file is checked here for a toast, and checked again inside unlockPdf, which returns
     * silently if it is no longer encrypted.
     */
    public void unlockFile() {
        String path = filePath;
        if (!encryptionChecker.isEncrypted(filePath)) {
            UiHelper.getInstance().showToast(host, R.string.not_encrypted);
            return;
        }
        unlockPdf(path);
    }

    /**
     * Tapping the ready-file card before a successful unlock does nothing.
     */
    private void onReadyFileClicked(View view) {
        if (unlocked) {
            showCompletionDialog(
                    fileName,
                    filePath
            );
        }
    }

    /**
     * Runs as the interstitial's completion callback, so the dialog appears only after the ad flow
     * ends.
     */
    private void onUnlockDone() {
        showCompletionDialog(
                fileName,
                filePath
        );
    }

    /**
     * Builds a non-cancelable dialog with three exits: locate notifies the host activity, open
     * starts the viewer with path and name, and the close icon only dismisses.
     */
    public void showCompletionDialog(String strName, String path) {
        View view = LayoutInflater.from(host).inflate(R.layout.oncompletedialogue, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(host);
        builder.setCancelable(false);

        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeAllViews();
        }

        Button locateButton = view.findViewById(R.id.btn_locate);
        Button openButton = view.findViewById(R.id.btn_open_pdf);
        AppCompatTextView textView = view.findViewById(R.id.textView);
        AppCompatTextView conversionTitle = view.findViewById(R.id.trans_history_txt_id);
        conversionTitle.setText(host.getString(R.string.succesfully_unlock));
        AppCompatImageView closeIcon = view.findViewById(R.id.icon_close_dialogue);

        textView.setText(strName);
        builder.setView(view);
        CardView readyFileCard = view.findViewById(R.id.card_ready_file);

        // Only dark mode is restyled here; in light mode the dialog keeps the colours from its
        // layout.
        if (settings.getThemeMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            readyFileCard.setCardBackgroundColor(ContextCompat.getColor(host, R.color.card_color_dark));
            textView.setTextColor(
                    ContextCompat.getColor(host, R.color.WhiteColor)
            );
            openButton.setBackgroundResource(R.drawable.bg_exit_round_yes_dark);
            closeIcon.setColorFilter(
                    ContextCompat.getColor(host, R.color.card_color_dark)
            );
        }

        final AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // Each listener receives the dialog so that it can dismiss it; the clicked view is passed
        // along but not used.
        locateButton.setOnClickListener(v -> closeDialogAndNotify(dialog, v));
        openButton.setOnClickListener(v -> openPdfViewer(dialog, path, strName, v));
        closeIcon.setOnClickListener(v -> dismissDialog(dialog, v));

        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        dialog.show();
    }

    private void closeDialogAndNotify(AlertDialog dialog, View view) {
        if (unlockCallback != null) {
            unlockCallback.onLocateFile();
        }
        dialog.dismiss();
    }

    /**
     * PDFViewerActivity receives the file through the "path" and "filename" extras.
     */
    private void openPdfViewer(AlertDialog dialog, String strpath, String fileName, View view) {
        dialog.dismiss();
        Intent intent = new Intent(host, PDFViewerActivity.class);
        intent.putExtra("path", strpath);
        intent.putExtra("filename", fileName);
        host.startActivity(intent);
    }

    public static void dismissDialog(AlertDialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Looks up all view fields, wires click handlers and reads the arguments written by
     * newInstance.
     */
    public final void bindViews(View view) {
        subMainLayout = view.findViewById(R.id.rl_sub_main);
        convertTextView = view.findViewById(R.id.tv_btn_convert);
        browseTextView = view.findViewById(R.id.tv_browse_file);
        mainLayout = view.findViewById(R.id.rl_main_layout);
        readyFileCard = view.findViewById(R.id.card_ready_file);
        titleView = view.findViewById(R.id.tv_title);
        iconHistory = view.findViewById(R.id.icon_history);
        conversionTitleView = view.findViewById(R.id.tv_title_conversion);

        fileNameView = view.findViewById(R.id.textView);
        cardPassLayout = view.findViewById(R.id.ll_card_pass);

        browseFileLayout = view.findViewById(R.id.rl_browse_file);
        browseFileLayout.setOnClickListener(this);

        fileReadyLayout = view.findViewById(R.id.rl_file_ready);
        fileReadyLayout.setOnClickListener(this);

        convertCard = view.findViewById(R.id.btn_convert_files);
        convertCard.setOnClickListener(this);

        passwordField = view.findViewById(R.id.et_password);
        confirmPasswordField = view.findViewById(R.id.et_confirm_password);
        Bundle bundle = getArguments();
        if (bundle != null) {
            convertType = bundle.getInt("type_convert");
            titleView.setText(bundle.getString("type"));
            fileSelection = bundle.getParcelable("a");
            // The fragment registers itself as a theme listener on the shared selection object; onDetach
            // removes it again. If the arguments bundle is null, fileSelection stays null and onDetach
            // will throw.
            fileSelection.addListener(this);
        }
        // Uses a separate method reference instead of onClick, so this card's taps go straight to
        // onReadyFileClicked.
        readyFileCard.setOnClickListener(this::onReadyFileClicked);
    }

    /**
     * Configures the picker to show only documents with the pdf suffix, in single-choice mode with
     * at most one selection, and leaves permission checking to the picker.
     */
    public final void openFilePicker() {
        Intent intent = new Intent(host, MyFilePickerActitiy.class);
        FilePickerConfig config = new FilePickerConfig.FilePickerConfigBuilder()
                .setCheckPermission(true)
                .setShowImages(false)
                .setShowAudios(false)
                .setShowVideos(false)
                .setMaxSelection(1)
                .setShowFiles(true)
                .setSuffixes("pdf")
                .setSingleChoiceMode(true)
                .build();

        intent.putExtra("CONFIGS", config);
        // Marks the request as coming from the lock/unlock flow; the picker activity reads this
        // extra.
        intent.putExtra("isFromLock", true);

        pickerLauncher.launch(intent);
    }

    /**
     * Unlocks the file at the given path using the password field's text; the confirm field is
     * bound but not read here.
     */
    public void unlockPdf(String str) {
        String pdfPath = str;

        if (!encryptionChecker.isEncrypted(pdfPath)) {
            return;
        }

        // A false result, for example from a wrong password, shows a toast and leaves the form
        // visible so the user can try again.
        if (!pdfUnlocker.removePassword(pdfPath, passwordField.getText().toString(), host)) {
            UiHelper.getInstance().showToast(host, R.string.master_password_changed);
        } else {
            HistoryRepository historyRepository = new HistoryRepository(host);
            // Only a file that already has a history row gets it updated; unlocking adds no new
            // row.
            if (historyRepository.hasFile(pdfPath)) {
                AppUtils.saveRecord(host, pdfPath, convertType, "Unlock PDF");
            }

            // On success the convert button and password inputs are hidden, so the same file
            // cannot be submitted twice from this screen.
            conversionTitleView.setText(host.getString(R.string.file_unlock_now));
            convertCard.setVisibility(View.GONE);
            cardPassLayout.setVisibility(View.GONE);
            unlocked = true;
            // The completion dialog is deferred to the ad manager's callback rather than shown
            // immediately.
            InterstitialAdManager.getInstance()
                    .show(host, this::onUnlockDone);
        }
    }
}
