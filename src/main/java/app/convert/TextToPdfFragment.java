/*
 * Turns either typed text or a picked .txt, .doc or .docx file into a PDF and then offers to open
 * or locate the result. onViewCreated binds the views, starts in typed-text mode (conversionType
 * 1) and registers with the ConversionRequest passed in the arguments. The convert click leads to
 * a name dialog and then startConversion, which runs a TextToPdfTask for typed text or a
 * DocToPdfAsyncTask for a picked file. The tasks report back through onPreExecute and one of the
 * two onPostExecute overloads, which record the result, show an interstitial and then the result
 * dialog. Shared fields such as selectedUri, selectedPath, outputPath and conversionFinished carry
 * state between these steps.
 */
package app.convert;

import ads.InterstitialAdManager;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.R;
import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.activities.PDFViewerActivity;
import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.filePicker.FilePickerConfig;
import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.filePicker.MyFilePickerActitiy;
import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.filePicker.MediaFile;

import app.pdf.callback.ConversionCallback;
import listeners.LocateFileListener;
import app.pdf.callback.TextToPdfListener;

import model.ConvertorOptions;

import callbacks.ThemeChangeListener;
import callbacks.ConversionRequest;

import java.util.ArrayList;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import app.util.DialogUtils;
import app.util.AppUtils;
import app.util.DocToPdfConverter;
import app.util.DocToPdfAsyncTask;
import app.util.EncryptionChecker;
import app.util.PathUtils;
import app.util.StorageDirHelper;
import app.util.TextToPdfTask;
import app.util.UiHelper;

public class TextToPdfFragment extends PermissionFragment implements View.OnClickListener, ConversionCallback, TextToPdfListener, ThemeChangeListener {

    /**
     * Read from the "type_convert" argument and passed unchanged to AppUtils.saveConvertedFile
     * with each saved result.
     */
    public int typeConvert = 0;
    public AppCompatTextView titleView, browseFileText;
    public int redTextColor;
    public int whiteTextColor;
    public int enableLeftBackground;
    public int enableRightBackground;
    public int disableLeftBackground;
    public int disableRightBackground;
    /**
     * Suffix of the picked file (".txt", ".docx" or ".doc"), set in onFilePicked and handed to
     * DocToPdfAsyncTask.
     */
    public String textExtension;
    /**
     * Pre-filled into the name dialog in file mode; stays null until a supported file has been
     * picked.
     */
    public String defaultFileName = null;
    /**
     * Full path of the PDF produced by the last conversion; shown and opened by the result dialog.
     */
    public String outputPath;
    public String displayName;
    public CardView convertFilesCard, readyFileCard;
    public AppCompatTextView textWaterMarkButton, imageWaterMarkButton, statusText,
            fileNameText, convertButtonText, titleConversionText;
    public RelativeLayout browseFileLayout, fileReadyLayout;
    public RelativeLayout selectFileLayout, subMainLayout, mainLayout;
    public EditText textInput;
    public LinearLayout editTextLayout;
    public PathUtils fileNameHelper;
    public Handler handler;
    public MaterialDialog progressDialog;
    public AppCompatImageView historyIcon;
    public StorageDirHelper directoryProvider;
    public ProgressBar progressBar;
    public EncryptionChecker pdfEncryptionChecker;
    public ConvertorOptions.ConverterBuilderOptions pdfRequestBuilder;
    public TextToPdfTask textConversionTask;
    public DocToPdfAsyncTask pdfCreationTask;
    /**
     * 1 for typed text, 2 for a picked file; decides which task startConversion runs and how
     * onPreExecute shows progress.
     */
    public int conversionType;

    /**
     * True while no progress loop should run; cleared by onConversionStarted and set again when a
     * file conversion ends or the fragment is destroyed.
     */
    public boolean conversionFinished = false;
    /**
     * Set only after a file conversion succeeds; keeps the convert card hidden in file mode and
     * enables taps on the ready-file card.
     */
    public boolean isConverted = false;
    /**
     * Picked file as a Uri and as a path; startPdfCreation needs both and refuses to run if either
     * is missing.
     */
    public Uri selectedUri = null;
    public String selectedPath = null;
    public LocateFileListener hostListener;
    public ConversionRequest eventSource;

    /**
     * Packs the arguments that onViewCreated reads back under the same keys: the title text, the
     * conversion type and the request whose listeners this fragment joins.
     */
    public static TextToPdfFragment newInstance(String type, int typeConvert, int image, ConversionRequest request) {
        TextToPdfFragment texttopdf = new TextToPdfFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putInt("type_convert", typeConvert);
        bundle.putInt("image", image);
        bundle.putParcelable("a", request);
        texttopdf.setArguments(bundle);
        return texttopdf;
    }

    /**
     * Registering here, before the fragment is created, meets the Activity Result API rule that
     * launchers be registered before the fragment reaches the created state; the result is
     * delivered to onFilePicked.
     */
    public TextToPdfFragment() {
        filePickerLauncher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onFilePicked);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        fileNameHelper = new PathUtils(this.host);
        directoryProvider = new StorageDirHelper(this.host);
        // The host must implement LocateFileListener, or this cast throws ClassCastException when
        // the view is created.
        this.hostListener = (LocateFileListener) this.host;
        pdfEncryptionChecker = new EncryptionChecker(host);
        this.subMainLayout = view.findViewById(R.id.rl_sub_main);
        this.convertButtonText = view.findViewById(R.id.tv_btn_convert);
        this.mainLayout = view.findViewById(R.id.rl_main_layout);
        this.titleConversionText = view.findViewById(R.id.tv_title_text);
        // A Handler built with no arguments uses the current thread's looper, so runnables that
        // the background progress loop posts here run on the UI thread.
        handler = new Handler();

        historyIcon = view.findViewById(R.id.icon_history);
        progressBar = view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        statusText = view.findViewById(R.id.tv_title_conversion);
        fileNameText = view.findViewById(R.id.textView);
        fileReadyLayout = view.findViewById(R.id.rl_file_ready);
        readyFileCard = view.findViewById(R.id.card_ready_file);
        readyFileCard.setOnClickListener(this);
        textInput = view.findViewById(R.id.et_text);
        editTextLayout = view.findViewById(R.id.ll_edit_text);
        convertFilesCard = view.findViewById(R.id.btn_convert_files);
        convertFilesCard.setOnClickListener(this);

        textWaterMarkButton = view.findViewById(R.id.tv_text_water_mark);
        textWaterMarkButton.setOnClickListener(this);
        imageWaterMarkButton = view.findViewById(R.id.tv_image_water_mark);
        imageWaterMarkButton.setOnClickListener(this);

        browseFileText = view.findViewById(R.id.tv_browse_file);
        browseFileLayout = view.findViewById(R.id.rl_browse_file);
        browseFileLayout.setOnClickListener(this);
        selectFileLayout = view.findViewById(R.id.rl_select_file);
        selectFileLayout.setOnClickListener(this);

        titleView = view.findViewById(R.id.tv_title);

        // A fresh options builder for file conversions; it is replaced again after each successful
        // file conversion.
        pdfRequestBuilder = new ConvertorOptions.ConverterBuilderOptions(requireContext());
        conversionType = 1;
        selectConvertMode(1);

        Bundle arguments = getArguments();
        if (arguments != null) {
            titleView.setText(arguments.getString("type"));
            typeConvert = arguments.getInt("type_convert");
            // The request passed to newInstance under key "a" must be present whenever arguments
            // exist, or the next line throws. The listener added here is removed in onDetach.
            eventSource = arguments.getParcelable("a");
            eventSource.addListener(this);
        }

        // Runs last because it styles the views that were bound above.
        applyTheme();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        eventSource.removeListener(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_texttopdf, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching the task listeners keeps a task that finishes later from calling back into a
        // destroyed fragment; setting conversionFinished stops the progress loop from starting
        // another pass.
        if (textConversionTask != null) {
            textConversionTask.setListener(null);
        }
        if (pdfCreationTask != null) {
            pdfCreationTask.setListener(null);
        }
        conversionFinished = true;
    }

    // mode 1: typed text, mode 2: picked text/doc file
    public final void selectConvertMode(int type) {
        // Colors and backgrounds are re-read on every call, so the two toggle buttons always swap
        // between the enabled and disabled look together.
        whiteTextColor = ContextCompat.getColor(host, R.color.WhiteColor);
        redTextColor = ContextCompat.getColor(host, R.color.RedColor);

        enableLeftBackground = R.drawable.bg_enable_left;
        enableRightBackground = R.drawable.bg_enable_right;
        disableLeftBackground = R.drawable.bg_disable_left;
        disableRightBackground = R.drawable.bg_disable_right;

        if (type == 1) {

            textWaterMarkButton.setBackgroundResource(enableLeftBackground);
            textWaterMarkButton.setTextColor(whiteTextColor);
            imageWaterMarkButton.setBackgroundResource(disableRightBackground);
            imageWaterMarkButton.setTextColor(redTextColor);
            conversionType = 1;
            editTextLayout.setVisibility(View.VISIBLE);
            selectFileLayout.setVisibility(View.GONE);
            convertFilesCard.setVisibility(View.VISIBLE);
        } else if (type == 2) {
            imageWaterMarkButton.setBackgroundResource(enableRightBackground);
            imageWaterMarkButton.setTextColor(whiteTextColor);
            textWaterMarkButton.setBackgroundResource(disableLeftBackground);
            textWaterMarkButton.setTextColor(redTextColor);

            conversionType = 2;
            editTextLayout.setVisibility(View.GONE);
            selectFileLayout.setVisibility(View.VISIBLE);

            // After a successful file conversion the convert card stays hidden when the user
            // returns to file mode.
            if (isConverted)
                convertFilesCard.setVisibility(View.GONE);
            else
                convertFilesCard.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_text_water_mark) {
            selectConvertMode(1);
        } else if (id == R.id.tv_image_water_mark) {
            selectConvertMode(2);
        } else if (id == R.id.btn_convert_files) {
            // Without write permission, asks with request code 105; a grant comes back through
            // onStoragePermissionChanged with false, which opens the name dialog.
            if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showFileNameDialog();
            } else {
                requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 105);
            }
        } else if (id == R.id.rl_browse_file) {
            // Request code 107 is the browse case; a grant comes back with true and opens the
            // picker.
            if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                openFilePicker();
            } else {
                requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 107);
            }
        } else if (id == R.id.card_ready_file) {
            // The ready-file card only reopens the result dialog once a file conversion has
            // succeeded.
            if (isConverted) {
                showResultDialog(displayName, outputPath);
            }
        }
    }

    public void showFileNameDialog() {
        // The pre-fill is empty in typed-text mode and is the picked file's derived name in file
        // mode; the entered name goes to onFileNameEntered.
        new MaterialDialog.Builder(host).title(R.string.creating_pdf).content(R.string.enter_file_name).
                input(getString(R.string.example), conversionType == 1 ? "" : defaultFileName, (inputDialog, sequence) -> onFileNameEntered(inputDialog, sequence)).show();
    }

    private void onFileNameEntered(MaterialDialog inputDialog, CharSequence sequence) {
        // A blank name shows a toast and leaves the dialog open; otherwise the dialog closes
        // before the existence check.
        if (UiHelper.getInstance().isBlank(sequence)) {
            UiHelper.getInstance().showToast(host, R.string.snackbar_name_not_blank);
        } else {
            String charSequence = sequence.toString();
            inputDialog.dismiss();
            // The check appends pdf_ext, so entering "notes" checks for "notes" plus that
            // extension; if that file exists, the user must confirm before the same name is
            // reused.
            if (fileNameHelper.fileExists(charSequence + getString(R.string.pdf_ext))) {
                DialogUtils.getInstance().createFileExistsDialog(host).onPositive((dialog, which) -> onOverwriteConfirmed(charSequence, dialog, which))
                        .onNegative((dialog, which) -> onOverwriteCancelled(dialog, which))
                        .show();
                return;
            }
            startConversion(charSequence);
        }
    }


    private void onOverwriteConfirmed(String charSequence, MaterialDialog dialog, DialogAction dialogCallback) {
        // Confirming the overwrite converts with the name that was already entered.
        startConversion(charSequence);
    }

    private void onOverwriteCancelled(MaterialDialog dialog, DialogAction dialogCallback) {
        // Declining reopens the name dialog so the user can choose another name.
        showFileNameDialog();
    }

    public final void startConversion(String fileName) {
        if (conversionType == 1) {
            // The text box is read at this moment, so edits made while the name dialog was open
            // are included.
            startTextConversion(textInput.getText().toString(), fileName);
        } else {
            startPdfCreation(fileName);
        }
    }

    public void startTextConversion(String text, String fileName) {

        // Detaching the previous task first means only the newest text conversion can report to
        // this fragment.
        if (textConversionTask != null) {
            textConversionTask.setListener(null);
        }
        // The output location comes from the storage setting; the task's result path arrives in
        // the two-argument onPostExecute.
        textConversionTask = new TextToPdfTask(fileName, text, settings.getStorageLocation());
        textConversionTask.setListener(this);
        textConversionTask.execute(new Void[0]);
    }

    public void startProgressThread() {
        // The guard stops new passes once a conversion has ended or the fragment is gone.
        if (!conversionFinished) {
            new Thread(() -> runProgressLoop()).start();
        }
    }

    // fills the progress bar step by step and starts over until the conversion has finished
    private void runProgressLoop() {
        // One pass takes 100 steps of 25 ms, about 2.5 seconds, to fill the bar from 0 to 100. The
        // value tracks elapsed time, not real conversion progress.
        while (this.progressValue < 100) {
            int i = this.progressValue + 1;
            this.progressValue = i;
            // The posted runnable reads progressValue when it runs on the UI thread, not when it
            // is posted, so the bar may skip or repeat a value.
            handler.post(() -> updateProgressBar());
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        this.progressValue = 0;
        // Each pass ends by starting a fresh thread for the next pass, and the current thread then
        // ends; the loop stops only when conversionFinished is true.
        startProgressThread();
    }

    private void updateProgressBar() {
        progressBar.setProgress(progressValue);
    }

    @Override
    public void onPostExecute(boolean isSuccess, String path) {
        // Dismisses the wait dialog that onPreExecute opened for typed text, if it is still up.
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        if (isSuccess) {
            this.outputPath = path;
            // The display name comes from outputPath through PathUtils.getFileName and
            // AppUtils.removeExtension, and the same name and path are stored through
            // saveConvertedFile.
            displayName = AppUtils.removeExtension(PathUtils.getFileName(outputPath));
            AppUtils.saveConvertedFile(host, displayName, outputPath, typeConvert, "TEXT to PDF");
            // The result dialog opens only from the interstitial manager's callback, after the ad
            // step.
            InterstitialAdManager.getInstance().show(host, () -> showCreatedDialog());
            return;
        }
        UiHelper.getInstance().showToast(host, R.string.error_pdf_not_created);
        // A failed text conversion also clears any picked file, so file mode needs a new pick
        // before it can convert.
        selectedUri = null;
        selectedPath = null;
    }

    private void showCreatedDialog() {
        showResultDialog(displayName, outputPath);
    }

    /**
     * Both tasks report their start here: typed text gets the wait dialog, a picked file the bar.
     */
    @Override
    public void onPreExecute() {
        if (conversionType == 1) {
            showProgressDialog();
        } else {
            onConversionStarted();
        }
    }

    public void showProgressDialog() {
        // Kept in a field so the two-argument onPostExecute can dismiss it.
        this.progressDialog = DialogUtils.getInstance().createProgressDialog(host);
        this.progressDialog.show();
    }

    public void onConversionStarted() {
        // Hides the convert card so a second file conversion cannot start while one is running.
        convertFilesCard.setVisibility(View.GONE);
        statusText.setText(host.getString(R.string.please_wait_converting));
        progressBar.setVisibility(View.VISIBLE);
        // This must come before startProgressThread, which does nothing while conversionFinished
        // is still true.
        conversionFinished = false;
        startProgressThread();
    }

    @Override
    public void onPostExecute(boolean isSuccess) {
        // Setting this flag ends the progress loop, since startProgressThread checks it before each
        // new pass. onConversionStarted sets it back to false for the next conversion.
        conversionFinished = true;
        progressBar.setVisibility(View.GONE);

        if (!isSuccess) {
            // On failure the convert card comes back so the user can retry; the picked file is
            // kept.
            convertFilesCard.setVisibility(View.VISIBLE);
            statusText.setText(host.getString(R.string.error_occur));
            UiHelper.getInstance().showToast(host, R.string.error_pdf_not_created);
        } else {
            isConverted = true;
            // outputPath is only assigned in startPdfCreation and onPostExecute, so this
            // path relies on one of them having run for the same conversion.
            displayName = AppUtils.removeExtension(PathUtils.getFileName(outputPath));
            AppUtils.saveConvertedFile(host, displayName, outputPath, typeConvert, "TEXT to PDF");
            // On success the picked file is cleared and a new options builder replaces the used
            // one, so the next file conversion starts from a new pick and new options.
            selectedUri = null;
            selectedPath = null;
            pdfRequestBuilder = new ConvertorOptions.ConverterBuilderOptions(requireContext());
            convertFilesCard.setVisibility(View.GONE);
            statusText.setText(host.getString(R.string.file_converted));
            // As with typed text, the result dialog appears only from the interstitial's callback.
            InterstitialAdManager.getInstance().show(host, () -> showConvertedDialog());
        }
    }

    private void showConvertedDialog() {
        showResultDialog(displayName, outputPath);
    }

    public final void showResultDialog(String fileName, String filePath) {
        View inflate = LayoutInflater.from(host).inflate(R.layout.oncompletedialogue, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(host);
        // The dialog cannot be cancelled with back or an outside tap; only the locate button, the
        // open button and the close icon dismiss it.
        builder.setCancelable(false);

        Button btnLocate = inflate.findViewById(R.id.btn_locate);
        Button btnOpenPdf = inflate.findViewById(R.id.btn_open_pdf);
        AppCompatTextView textView = inflate.findViewById(R.id.textView);
        AppCompatImageView imageView = inflate.findViewById(R.id.icon_close_dialogue);
        textView.setText(fileName);
        builder.setView(inflate);
        CardView cardReadyFile = inflate.findViewById(R.id.card_ready_file);
        // Night mode restyles the card, text, open button and close icon; light mode keeps the
        // layout's own styling.
        if (settings.getThemeMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            cardReadyFile.setCardBackgroundColor(ContextCompat.getColor(host, R.color.card_color_dark));
            textView.setTextColor(ContextCompat.getColor(host, R.color.WhiteColor));
            btnOpenPdf.setBackgroundResource(R.drawable.bg_exit_round_yes_dark);
            imageView.setColorFilter(ContextCompat.getColor(host, R.color.card_color_dark));
        }


        AlertDialog create = builder.create();
        create.setCancelable(false);
        create.setCanceledOnTouchOutside(false);
        btnLocate.setOnClickListener(view -> onLocateClick(create, view));
        btnOpenPdf.setOnClickListener(view -> openPdfViewer(filePath, fileName, create, view));
        imageView.setOnClickListener(view -> dismissDialog(create, view));
        if (create.getWindow() != null) {
            // A transparent window background leaves only the inflated layout's own background
            // visible.
            create.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        create.show();
    }

    private void onLocateClick(AlertDialog dialog, View view) {
        // Asks the host activity to show the file; the dialog closes either way.
        if (null != hostListener) {
            hostListener.onLocateFile();
        }
        dialog.dismiss();
    }

    /**
     * Used by the close icon.
     */
    public static void dismissDialog(AlertDialog dialog, View view) {
        dialog.dismiss();
    }


    private void openPdfViewer(String finalPath, String fileName, AlertDialog alertDialog, View view) {
        // Encrypted PDFs get a toast instead of the viewer; the path and file name go to
        // PDFViewerActivity as the "path" and "filename" extras.
        if (!pdfEncryptionChecker.isEncrypted(finalPath)) {
            Intent intent = new Intent(host, PDFViewerActivity.class);
            intent.putExtra("path", finalPath);
            intent.putExtra("filename", fileName);
            host.startActivity(intent);
        } else {
            UiHelper.getInstance().showToast(host, R.string.encrypted_pdf);
        }
        // The result dialog closes whether or not the viewer was opened.
        alertDialog.dismiss();
    }

    public final void startPdfCreation(String pdfFileName) {
        try {
            // converts the picked text/doc file into a PDF
            if (selectedUri == null || TextUtils.isEmpty(selectedPath)) {
                UiHelper.getInstance().showToast(host, R.string.error_path_not_found);
                return;
            }

            // Output path is the output directory, "/", the entered name and pdf_ext: with
            // directory "/storage/PDFs" and name "report", it becomes "/storage/PDFs/report" plus
            // that extension.
            outputPath = directoryProvider.getOutputDirectory().getPath();

            outputPath = outputPath + "/" + pdfFileName + host.getString(R.string.pdf_ext);
            // Page size is always A4; the builder also receives the name, the picked Uri and the
            // picked path.
            ConvertorOptions converterOptions = pdfRequestBuilder.setFileName(pdfFileName).setPageSize("A4").setUri(selectedUri).setPath(selectedPath).build();

            // Detaching the earlier task means only the newest file conversion reports back.
            if (pdfCreationTask != null) {
                pdfCreationTask.setListener(null);
            }
            pdfCreationTask = new DocToPdfAsyncTask(new DocToPdfConverter(host), converterOptions, textExtension);
            pdfCreationTask.setListener(this);
            pdfCreationTask.execute(new Void[0]);
        } catch (Exception e) {
            UiHelper.getInstance().showToast(host, R.string.error_pdf_not_created);
        }
    }

    @Override
    public void onStoragePermissionChanged(boolean isGranted) {
        super.onStoragePermissionChanged(isGranted);
        // Called only on a grant: true for browse's request (107) opens the picker, false for
        // convert's (105) opens the name dialog. A denial shows the settings dialog instead.
        if (isGranted) {
            openFilePicker();
        } else {
            showFileNameDialog();
        }
    }

    public final void openFilePicker() {
        // Configures the picker to show only files, never images, videos or audio, with exactly
        // one choice among the txt, doc and docx suffixes.
        Intent fileSelect = new Intent(host, MyFilePickerActitiy.class);
        fileSelect.putExtra("CONFIGS", new FilePickerConfig.FilePickerConfigBuilder()
                .setCheckPermission(true)
                .setShowImages(false)
                .setShowVideos(false)
                .setShowAudios(false)
                .setShowFiles(true)
                .setMaxSelection(1)
                .setSingleChoiceMode(true)
                .setSuffixes("txt", "doc", "docx")
                .setShowFiles(true)
                .build());
        // The result comes back through onFilePicked.
        filePickerLauncher.launch(fileSelect);
    }

    /**
     * Final and assigned in the constructor, which makes it usable from the first click.
     */
    public final ActivityResultLauncher<Intent> filePickerLauncher;

    private void onFilePicked(ActivityResult result) {
        // Cancelled picks leave the current selection unchanged.
        if (result != null && result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            if (data != null) {
                try {
                    // Clearing first means an exception while reading the result leaves no
                    // half-set selection.
                    selectedUri = null;
                    selectedPath = null;

                    // Only the first entry of the "MEDIA_FILES" list is used; an empty or missing
                    // list changes nothing on screen.
                    ArrayList<MediaFile> media = data.getParcelableArrayListExtra("MEDIA_FILES");
                    if (media != null && (media.size() > 0)) {
                        MediaFile file = media.get(0);
                        if (file != null && file.getPath() != null) {
                            selectedUri = AppUtils.getFileUri(this.host, file.getPath());
                            selectedPath = file.getPath();
                            UiHelper.getInstance().showToast(this.host, R.string.text_file_selected);
                            String name = PathUtils.getFileName(file.getPath());
                            if (name != null) {
                                // An unsupported suffix shows a toast and returns before the
                                // ready-file views appear, though the Uri and path set above
                                // remain.
                                if (name.endsWith(".txt")) {
                                    textExtension = ".txt";
                                } else if (name.endsWith(".docx")) {
                                    textExtension = ".docx";
                                } else if (name.endsWith(".doc")) {
                                    textExtension = ".doc";
                                } else {
                                    UiHelper.getInstance().showToast(this.host, R.string.extension_not_supported);
                                    return;
                                }
                            }
                            // The dialog pre-fill is the source name without its extension plus
                            // pdf_suffix, so "notes.txt" gives "notes" followed by that suffix.
                            defaultFileName = fileNameHelper.getNameWithoutExtension(name) + getString(R.string.pdf_suffix);
                            // Swaps the browse area for the ready-file view that shows the picked
                            // name.
                            fileNameText.setText(name);
                            historyIcon.setImageResource(R.drawable.icon_history_text);
                            browseFileLayout.setVisibility(View.GONE);
                            statusText.setVisibility(View.VISIBLE);
                            fileReadyLayout.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    UiHelper.getInstance().showToast(this.host, R.string.file_access_error);
                }
            }
        }
    }

    @Override
    public void onThemeChanged() {
        // Re-applies colors when the host reports a theme switch, using the current theme mode.
        applyTheme();
    }

    public final void applyTheme() {
        int common_text_color;
        int common_back_color = ContextCompat.getColor(host, R.color.WhiteColor);
        // Text is white in night mode and black otherwise; the white value is also the card color
        // in light mode.
        if (settings.getThemeMode() == AppCompatDelegate.MODE_NIGHT_YES){
            common_text_color = common_back_color;
            browseFileLayout.setBackgroundResource(R.drawable.bg_dotted_sheet_dark);
        } else {
            common_text_color = ContextCompat.getColor(host, R.color.BlackColor);
            subMainLayout.setBackgroundResource(R.drawable.bg_main);
            browseFileLayout.setBackgroundResource(R.drawable.bg_dotted_sheet);
        }

        // Between this branch and the one above, subMainLayout gets the dark background in night
        // mode and the light one otherwise.
        if (settings.getThemeMode() == AppCompatDelegate.MODE_NIGHT_YES){
            // dark mode
            subMainLayout.setBackgroundResource(R.drawable.bg_main_dark);
            mainLayout.setBackgroundColor(ContextCompat.getColor(host, R.color.card_color_dark));
            convertFilesCard.setCardBackgroundColor(ContextCompat.getColor(host, R.color.RedColor));
            readyFileCard.setCardBackgroundColor(ContextCompat.getColor(host, R.color.card_color_dark));
        } else {
            // light mode
            mainLayout.setBackgroundColor(ContextCompat.getColor(host, R.color.RedColor));
            convertFilesCard.setCardBackgroundColor(common_back_color);
            readyFileCard.setCardBackgroundColor(common_back_color);
        }
        titleView.setTextColor(common_text_color);
        browseFileText.setTextColor(common_text_color);
        statusText.setTextColor(common_text_color);
        fileNameText.setTextColor(common_text_color);
        convertButtonText.setTextColor(common_text_color);
        titleConversionText.setTextColor(common_text_color);

    }

    /**
     * Counts from 0 to 100 within each progress pass; written by the background loop and read on
     * the UI thread by updateProgressBar.
     */
    public int progressValue;
}
