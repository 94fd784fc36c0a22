/*
 * Lets the user pick one PDF, type a password twice and write a password-protected copy, then
 * records that copy in history and offers to locate or open it. A browse tap checks storage
 * permission and launches the picker. The picker result stores filePath and fileName and reveals
 * the convert card. A convert tap runs startConversion and then lockPdf, which adds the password
 * and repoints filePath and fileName at the output. It then sets isLocked and opens the completion
 * dialog through the interstitial callback; opening an encrypted result from there leads to the
 * unlock dialog. onViewCreated must run before any click, since the helpers, views and request
 * listener are all set up there.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.R;
import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.activities.PDFViewerActivity;
import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.filePicker.MyFilePickerActitiy;
import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.filePicker.FilePickerConfig;
import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.filePicker.MediaFile;

import listeners.LocateFileListener;

import callbacks.ThemeChangeListener;
import callbacks.ConversionRequest;

import java.util.ArrayList;

import app.util.AppUtils;
import app.util.UiHelper;
import app.util.PathUtils;
import app.util.PasswordManager;
import app.util.EncryptionChecker;
import history.HistoryRepository;

public class LockPdfFragment extends PermissionFragment implements ThemeChangeListener {
    /**
     * Holds the last password used for locking; it is set only after both inputs are non-blank and
     * equal.
     */
    public String password;
    public NativeAdLoader nativeAdLoader;
    public EncryptionChecker pdfEncryptionChecker;
    public PasswordManager pdfLocker;
    public LocateFileListener lockPdfListener;
    /**
     * Request code handed to requestPermission when the browse tap finds write-storage permission
     * missing.
     */
    private static final int PERMISSION_PDF = 105;
    /**
     * Default for convertType until bindViews reads "type_convert" from the arguments.
     */
    private static final int LOCK_PDF = 0;
    /**
     * Registered as a field initializer, so the launcher exists before the fragment is created, as
     * registerForActivityResult requires; every result goes to onFilePickerResult.
     */
    public final ActivityResultLauncher<Intent> filePickerLauncher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onFilePickerResult);
    /**
     * Passed unchanged to the history save calls in lockPdf.
     */
    public int convertType = LOCK_PDF;
    /**
     * Null until a picker result passes the checks; after a successful lock it holds the output
     * path, which the completion and unlock dialogs use.
     */
    public String filePath;
    /**
     * Gates the ready-file card so it reopens the completion dialog only after a lock has
     * succeeded.
     */
    public boolean isLocked = false;
    public String fileName;
    public AppCompatTextView titleText,fileNameText,conversionTitleText,browseFileText,convertButtonText;
    public CardView convertCard,readyFileCard;
    public RelativeLayout browseFileLayout,fileReadyLayout,subMainLayout,mainLayout;
    public EditText passwordInput,confirmPasswordInput;
    public LinearLayout passwordCard;
    /**
     * Read from argument key "a"; this fragment registers itself on it in bindViews and
     * unregisters in onDetach.
     */
    public ConversionRequest request;

    /**
     * The "type" string becomes the title text, "type_convert" becomes convertType and "a" becomes
     * the request; bindViews reads all three when it runs from onViewCreated.
     */
    public static LockPdfFragment newInstance(String type, int typeConvert, int image, ConversionRequest task) {
        LockPdfFragment fragment = new LockPdfFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putInt("type_convert", typeConvert);
        args.putInt("image", image);
        args.putParcelable("a", task);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_lock_pdf, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (nativeAdLoader != null) {
            nativeAdLoader.destroy();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The native ad only loads when the user is not ad-free. That leaves nativeAdLoader null,
        // which onDestroy checks before calling destroy.
        if (!settings.isAdFree()) {
            nativeAdLoader = new NativeAdLoader(host);
            Log.d("AdsInformation","Call Pdf_tool Native");
            // Only the background colour differs between the two theme branches; the ad unit id
            // and options are the same.
            if (settings.getThemeMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                nativeAdLoader.loadAd(((FrameLayout) view.findViewById(R.id.flNative)), -1,
                        ContextCompat.getColor(host, R.color.card_color_dark), host.getString(R.string.pdf_tool_native_id),settings.getNativeAdOption());
            }else {
                nativeAdLoader.loadAd(((FrameLayout) view.findViewById(R.id.flNative)),  -1,
                        ContextCompat.getColor(host, R.color.RedColor), host.getString(R.string.pdf_tool_native_id),settings.getNativeAdOption());
            }
        }
        // These helpers must exist before any click, because startConversion, onFilePickerResult
        // and the dialogs call them without null checks.
        pdfEncryptionChecker = new EncryptionChecker(host);
        pdfLocker = new PasswordManager(host);
        // The host activity must implement LocateFileListener, or this cast throws
        // ClassCastException while the view is being created.
        lockPdfListener = (LocateFileListener) host;
        bindViews(view);
        // Must follow bindViews, since applyThemeColors writes to the views that bindViews looks
        // up.
        applyThemeColors();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with addListener in bindViews, so the request stops calling back into this
        // fragment once it has left its activity.
        request.removeListener(this);
    }

    @Override
    public void onStoragePermissionChanged(boolean granted) {
        super.onStoragePermissionChanged(granted);
        // Opens the picker whatever value granted has, after the superclass has handled the
        // change.
        openFilePicker();
    }

    @Override
    public void onThemeChanged() {
        // Reapplies the full colour set from the current settings theme mode, so an open screen
        // switches between light and dark without being recreated.
        applyThemeColors();
    }

    public final void bindViews(View view) {
        subMainLayout=view.findViewById(R.id.rl_sub_main);
        convertButtonText = view.findViewById(R.id.tv_btn_convert);
        browseFileText = view.findViewById(R.id.tv_browse_file);
        mainLayout = view.findViewById(R.id.rl_main_layout);
        browseFileLayout = view.findViewById(R.id.rl_browse_file);
        fileNameText = view.findViewById(R.id.textView);
        conversionTitleText = view.findViewById(R.id.tv_title_conversion);
        readyFileCard = view.findViewById(R.id.card_ready_file);
        passwordCard = view.findViewById(R.id.ll_card_pass);
        fileReadyLayout = view.findViewById(R.id.rl_file_ready);
        convertCard = view.findViewById(R.id.btn_convert_files);
        passwordInput = view.findViewById(R.id.et_password);
        titleText = view.findViewById(R.id.tv_title);
        confirmPasswordInput = view.findViewById(R.id.et_confirm_password);
        // Click targets: the convert card starts locking, the browse area starts file selection,
        // and the ready-file card reopens the completion dialog.
        convertCard.setOnClickListener(view1 -> onConvertClicked(view1));
        browseFileLayout.setOnClickListener(view1 -> onBrowseClicked(view1));
        readyFileCard.setOnClickListener(view1 -> onReadyFileClicked(view1));
        Bundle bundle = getArguments();
        if (bundle != null) {
            // getInt returns 0 when the key is absent, which equals LOCK_PDF.
            convertType = bundle.getInt("type_convert");
            titleText.setText(bundle.getString("type"));
            // The request object is required. onDetach calls removeListener on it without a null check,
            // so a bundle without "a" fails at this line on addListener, and a fragment built
            // without arguments fails later in onDetach.
            request = bundle.getParcelable("a");
            request.addListener(this);
        }
    }

    private void onConvertClicked(View view) {
        startConversion();
    }

    public void startConversion() {
        // Checks the chosen file again before locking, so an input that is already encrypted gets
        // a toast and no new copy. The null listener means no extra onLocateFile call.
        if (pdfEncryptionChecker.isEncrypted(filePath)) {
            UiHelper.getInstance().showToast(host, R.string.encrypted_pdf);
        } else {
            lockPdf(filePath, null);
        }
    }

    public final void applyThemeColors() {
        // White is used in both branches: as text colour in dark mode and as card background in
        // light mode.
        int white = ContextCompat.getColor(host, R.color.WhiteColor);
        // theme mode 2 is the dark theme
        if (settings.getThemeMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            subMainLayout.setBackgroundResource(R.drawable.bg_main_dark);
            browseFileLayout.setBackgroundResource(R.drawable.bg_dotted_sheet_dark);
            browseFileText.setTextColor(white);
            titleText.setTextColor(white);
            conversionTitleText.setTextColor(white);
            fileNameText.setTextColor(white);
            convertButtonText.setTextColor(white);
            mainLayout.setBackgroundColor(ContextCompat.getColor(host, R.color.card_color_dark));
            convertCard.setCardBackgroundColor(ContextCompat.getColor(host, R.color.RedColor));
            readyFileCard.setCardBackgroundColor(ContextCompat.getColor(host, R.color.card_color_dark));
        } else {
            int black = ContextCompat.getColor(host, R.color.BlackColor);
            subMainLayout.setBackgroundResource(R.drawable.bg_main);
            browseFileLayout.setBackgroundResource(R.drawable.bg_dotted_sheet);
            browseFileText.setTextColor(black);
            titleText.setTextColor(black);
            conversionTitleText.setTextColor(black);
            fileNameText.setTextColor(black);
            convertButtonText.setTextColor(black);
            mainLayout.setBackgroundColor(ContextCompat.getColor(host, R.color.RedColor));
            // In light mode the cards are white on the red main layout, which reverses the
            // dark-mode scheme.
            convertCard.setCardBackgroundColor(white);
            readyFileCard.setCardBackgroundColor(white);
        }
    }

    private void onBrowseClicked(View view) {
        // With permission already held, the picker opens at once; otherwise the request uses
        // PERMISSION_PDF and the picker opens later from onStoragePermissionChanged.
        if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            openFilePicker();
        } else {
            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, PERMISSION_PDF);
        }
    }

    public final void openFilePicker() {
        Intent intent = new Intent(host, MyFilePickerActitiy.class);
        // Restricts the picker to a single choice among files with the "pdf" suffix; images,
        // videos and audio are hidden.
        FilePickerConfig filePickerConfig = new FilePickerConfig.FilePickerConfigBuilder()
                .setCheckPermission(true).setShowImages(false).setShowVideos(false)
                .setShowAudios(false).setMaxSelection(1).setShowFiles(true)
                .setSuffixes("pdf")
                .setSingleChoiceMode(true)
                .build();
        intent.putExtra("CONFIGS", filePickerConfig);
        filePickerLauncher.launch(intent);
    }

    private void onFilePickerResult(ActivityResult result) {
        // A cancelled or failed pick returns early and keeps whatever file was selected before.
        if (result == null || result.getResultCode() != Activity.RESULT_OK) {
            return;
        }
        Intent data = result.getData();
        if (data == null) {
            return;
        }
        try {
            ArrayList<MediaFile> fileList = data.getParcelableArrayListExtra("MEDIA_FILES");
            // Only the first entry is used; an empty or absent "MEDIA_FILES" list leaves the
            // screen as it was.
            if (fileList == null || fileList.size() <= 0) {
                return;
            }
            MediaFile mediaFile = fileList.get(0);
            if (mediaFile == null || mediaFile.getPath() == null) {
                return;
            }
            // An encrypted PDF is refused with a toast, and filePath stays on the previous
            // selection, which may still be null.
            if (!pdfEncryptionChecker.isEncrypted(mediaFile.getPath())) {
                filePath = mediaFile.getPath();
                fileName = AppUtils.removeExtension(PathUtils.getFileName(filePath));
                fileNameText.setText(fileName);
                // Swaps the browse area for the ready-file layout and shows the convert card, so
                // locking is offered only once a file is chosen.
                browseFileLayout.setVisibility(View.GONE);
                fileReadyLayout.setVisibility(View.VISIBLE);
                convertCard.setVisibility(View.VISIBLE);
            } else {
                UiHelper.getInstance().showToast(host, R.string.encrypted_pdf);
            }
        } catch (Exception ignored) {
        }
    }

    public void lockPdf(String inputFilePath, final LocateFileListener conversionListener) {
        // The blank check comes before the match check. For example, two empty fields show the
        // blank-password toast, not the mismatch toast.
        if (UiHelper.getInstance().isBlank(passwordInput.getText().toString())) {
            UiHelper.getInstance().showToast(host, R.string.snackbar_password_cannot_be_blank);
            return;
        }
        if (!passwordInput.getText().toString().equals(confirmPasswordInput.getText().toString())) {
            UiHelper.getInstance().showToast(host, R.string.snackbar_password_not_match);
            return;
        }
        password = passwordInput.getText().toString();
        try {
            // If addPassword throws, the catch shows a toast before any view or field here has
            // changed, so the user can try again with the same file.
            String outputPath = pdfLocker.addPassword(host, inputFilePath, password);
            // Hides the password entry and the convert card once a locked copy exists, so the same
            // input is not locked twice from this screen.
            passwordCard.setVisibility(View.GONE);
            convertCard.setVisibility(View.GONE);
            // From here on, filePath and fileName point at the locked output rather than the
            // picked input. Both the completion dialog and unlocking use this output path.
            fileName = AppUtils.removeExtension(PathUtils.getFileName(outputPath));
            filePath = outputPath;
            HistoryRepository filesRepo = new HistoryRepository(host);
            // An output path already in history has its record updated; otherwise a new
            // converted-file entry is created under fileName.
            if (filesRepo.hasFile(outputPath)) {
                AppUtils.saveRecord(host, outputPath, convertType, "Lock PDF");
            } else {
                AppUtils.saveConvertedFile(host, fileName, outputPath, convertType, "Lock PDF");
            }
            conversionTitleText.setText(host.getString(R.string.succesfully_lock));
            isLocked = true;
            // The completion dialog is opened by the callback given to InterstitialAdManager, not
            // directly from here.
            InterstitialAdManager.getInstance().show(host, this::onLockCompleted);
            // Only callers that pass a listener get this extra notification; startConversion
            // passes null.
            if (conversionListener != null) {
                conversionListener.onLocateFile();
            }
        } catch (Exception e) {
            UiHelper.getInstance().showToast(host, R.string.cannot_add_password);
        }
    }

    private void onReadyFileClicked(View view) {
        if (isLocked) {
            showCompleteDialog(fileName, filePath);
        }
    }

    private void onLockCompleted() {
        showCompleteDialog(fileName, filePath);
    }

    /**
     * Builds a non-cancellable dialog that shows outputTitle, so it closes only through its
     * locate, open or close buttons.
     */
    public void showCompleteDialog(String outputTitle, String outputFilePath) {
        View dialogView = LayoutInflater.from(host).inflate(R.layout.oncompletedialogue, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(host);
        builder.setCancelable(false);
        if (dialogView.getParent() != null) {
            ((ViewGroup) dialogView.getParent()).removeAllViews();
        }
        Button locateButton = dialogView.findViewById(R.id.btn_locate);
        Button openPdfButton = dialogView.findViewById(R.id.btn_open_pdf);
        TextView bodyText = dialogView.findViewById(R.id.textView);
        TextView successTitle = dialogView.findViewById(R.id.trans_history_txt_id);
        successTitle.setText(host.getString(R.string.succesfully_lock));

        ImageView closeButton = dialogView.findViewById(R.id.icon_close_dialogue);
        bodyText.setText(outputTitle);
        builder.setView(dialogView);
        CardView card = dialogView.findViewById(R.id.card_ready_file);
        // Only dark mode overrides the inflated layout; in light mode the dialog keeps the colours
        // set in its layout resource.
        if (settings.getThemeMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            card.setCardBackgroundColor(ContextCompat.getColor(host, R.color.card_color_dark));
            bodyText.setTextColor(ContextCompat.getColor(host, R.color.WhiteColor));
            openPdfButton.setBackgroundResource(R.drawable.bg_exit_round_yes_dark);
            closeButton.setColorFilter(ContextCompat.getColor(host, R.color.card_color_dark));
        }
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        locateButton.setOnClickListener(v -> onLocateClicked(dialog, v));
        // The path and title are captured when the dialog is built, so later changes to the fields
        // do not affect this button.
        openPdfButton.setOnClickListener(v -> openPdfViewer(outputFilePath, dialog, outputTitle, v));
        closeButton.setOnClickListener(v -> dismissDialog(dialog, v));
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
    }

    private void onLocateClicked(AlertDialog dialog, View view) {
        // The listener is the host activity cast in onViewCreated; the dialog is dismissed whether
        // or not it is set.
        LocateFileListener listener = this.lockPdfListener;
        if (listener != null) {
            listener.onLocateFile();
        }
        dialog.dismiss();
    }

    private void openPdfViewer(String path, AlertDialog dialog, String filename, View view) {
        // An encrypted file is not opened in the viewer; the dialog closes and the user is asked
        // for the password to unlock it.
        if (pdfEncryptionChecker.isEncrypted(path)) {
            dialog.dismiss();
            showPasswordDialog();
        } else {
            dialog.dismiss();
            // The viewer receives the path and the display name as the "path" and "filename"
            // extras.
            Intent intent = new Intent(host, PDFViewerActivity.class);
            intent.putExtra("path", path);
            intent.putExtra("filename", filename);
            host.startActivity(intent);
        }
    }

    public final void showPasswordDialog() {
        try {
            View dialogView = LayoutInflater.from(host).inflate(R.layout.pass_dialog, null);
            Button unlockButton = dialogView.findViewById(R.id.btnYes);
            EditText passwordField = dialogView.findViewById(R.id.enterPass);
            // The dialog can be cancelled by back or an outside tap, while the unlock button
            // closes it whatever the result.
            AlertDialog.Builder builder = new AlertDialog.Builder(host, R.style.MaterialDialogSheet);
            builder.setView(dialogView);
            builder.setCancelable(true);
            AlertDialog dialog = builder.create();
            dialog.show();
            // The listener is attached after show so that it binds to the dialog and field created
            // here.
            unlockButton.setOnClickListener(view -> unlockWithPassword(passwordField, dialog, view));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unlockWithPassword(EditText passwordField, AlertDialog dialog, View view) {
        // Unlocks the file in filePath, which after a lock is the output path rather than the
        // originally picked input.
        if (pdfLocker.removePassword(filePath, passwordField.getText().toString(), host)) {
            dialog.dismiss();
            UiHelper.getInstance().showToast(host, R.string.file_unlock_now);
        } else {
            // The dialog closes after this toast too, so each new attempt goes back through the
            // open button.
            UiHelper.getInstance().showToast(host, R.string.master_password_changed);
            dialog.dismiss();
        }
    }

    /**
     * Static because it needs no fragment state; the click view is accepted only so it fits the
     * listener lambda.
     */
    public static void dismissDialog(AlertDialog dialog, View view) {
        dialog.dismiss();
    }
}
