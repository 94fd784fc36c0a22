/*
 * Lets the user pick one .doc or .docx file, choose an output name, convert it to a PDF in a
 * background task and then open or locate the result from a completion dialog. A browse tap checks
 * storage permission and starts the file picker. onFilePicked stores the chosen uri, path and
 * extension and a suggested name. A convert tap opens the name dialog, which leads to createPdf;
 * that method builds ConvertorOptions and runs DocToPdfAsyncTask with this fragment as its
 * listener. The task's onPreExecute and onPostExecute callbacks drive the UI, a looping progress
 * animation, the saved-file record and the ready dialog. onViewCreated must run before any click,
 * since it creates the helpers and views that every later step uses.
 */
package app.convert;

import ads.InterstitialAdManager;
import ads.NativeAdLoader;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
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

import app.pdf.callback.ConversionCallback;
import listeners.LocateFileListener;

import model.ConvertorOptions;

import callbacks.ConversionRequest;
import callbacks.ThemeChangeListener;

import java.util.ArrayList;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import app.util.AppUtils;
import app.util.DialogUtils;
import app.util.DocToPdfConverter;
import app.util.DocToPdfAsyncTask;
import app.util.EncryptionChecker;
import app.util.PathUtils;
import app.util.StorageDirHelper;
import app.util.UiHelper;

/**
 * Acts as the click handler for its three tappable views, the listener of each conversion task it
 * starts, and a theme listener. The host and settings fields it reads throughout are inherited.
 */
public class DocToPdfFragment extends PermissionFragment implements View.OnClickListener, ConversionCallback,
        ThemeChangeListener {

    /**
     * Holds the most recent conversion task. createPdf replaces it each time and first detaches
     * the previous one, so an older task's callbacks no longer reach this fragment.
     */
    public DocToPdfAsyncTask docToPdfTask;
    public AppCompatTextView titleText;
    public AppCompatTextView statusText;
    public AppCompatTextView fileNameText;
    public String displayName;
    /**
     * Set to ".doc" or ".docx" by onFilePicked and passed to DocToPdfAsyncTask in createPdf.
     */
    public String sourceExtension;
    /**
     * Absolute target path built in createPdf, then read again in onPostExecute and in the ready
     * dialog.
     */
    public String outputPath;
    /**
     * Prefills the name dialog. It stays null until a supported file has been picked.
     */
    public String suggestedName = null;
    public ProgressBar progressBar;
    public Handler handler;
    public ConvertorOptions.ConverterBuilderOptions converterBuilder;
    public LocateFileListener conversionListener;
    public PathUtils fileNameHelper;
    public StorageDirHelper storageDirHelper;
    public AppCompatImageView historyIcon;
    public RelativeLayout browseLayout;
    public RelativeLayout mainLayout;
    public RelativeLayout rootLayout;
    public RelativeLayout readyLayout;
    public CardView convertCard;
    public CardView readyCard;
    public AppCompatTextView browseHintText;
    public NativeAdLoader nativeAdView;
    public AppCompatTextView convertButtonText;
    public ConversionRequest conversionTask;
    /**
     * Written by the progress worker thread and read on the main thread through handler posts.
     * Each pass moves it from 0 to 100.
     */
    public int progress;
    /**
     * Stop flag for the progress loop. It is set by onPostExecute and onDestroy and cleared by
     * onPreExecute.
     */
    public boolean conversionAborted = false;
    /**
     * Gates the ready-card tap. No code in this class sets it back to false, so after the first
     * success the card keeps reopening the dialog.
     */
    public boolean conversionSucceeded = false;
    /**
     * Comes from the "type_convert" argument and is passed unchanged to saveConvertedFile.
     */
    public int conversionType = 0;
    public EncryptionChecker pdfPasswordChecker;
    /**
     * createPdf needs both this uri and selectedPath. Both are cleared after a successful
     * conversion, so a second conversion needs a new pick.
     */
    public Uri selectedUri = null;
    public String selectedPath = null;
    /**
     * Registering during construction meets the AndroidX rule that result launchers be registered
     * before the fragment is created. Its results arrive in onFilePicked.
     */
    public final ActivityResultLauncher<Intent> filePickerLauncher;

    /**
     * The argument keys map as follows: "type" becomes the title text, "type_convert" becomes
     * conversionType, and "a" holds the ConversionRequest that initViews subscribes to.
     */
    public static DocToPdfFragment newInstance(String type, int typeConvert, int id, ConversionRequest taskRunner) {
        DocToPdfFragment fragment = new DocToPdfFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putInt("type_convert", typeConvert);
        args.putInt("image", id);  // Additional argument for extra ID (not used in this code)
        args.putParcelable("a", taskRunner);
        fragment.setArguments(args);
        return fragment;
    }

    public DocToPdfFragment() {
        this.filePickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> onFilePicked(result));
        this.progress = 0;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // The native ad loads only when ads are not removed. Its background colour follows the
        // theme: the dark card colour in night mode, RedColor otherwise.
        if (!settings.isAdsRemoved()) {
            nativeAdView = new NativeAdLoader(host);
            Log.d("AdsInformation", "Call Pdf_Converter Native");
            if (settings.getThemeMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                nativeAdView.loadAd(rootView.findViewById(R.id.flNative),
                        -1, ContextCompat.getColor(host, R.color.card_color_dark),
                        host.getString(R.string.pdf_converter_native_id), settings.getNativeAdOption());
            } else {
                nativeAdView.loadAd(rootView.findViewById(R.id.flNative), -1,
                        ContextCompat.getColor(host, R.color.RedColor),
                        host.getString(R.string.pdf_converter_native_id), settings.getNativeAdOption());
            }
        }
        fileNameHelper = new PathUtils(host);
        storageDirHelper = new StorageDirHelper(host);
        // The host activity must implement LocateFileListener, otherwise this cast throws
        // ClassCastException.
        conversionListener = (LocateFileListener) host;
        pdfPasswordChecker = new EncryptionChecker(host);
        // initViews must come before updateTheme, because updateTheme writes to the views that
        // initViews looks up.
        initViews(rootView);
        updateTheme();
    }

    public final void initViews(View view) {
        // The no-argument Handler binds to the looper of the calling thread, which is the main
        // thread here. The progress worker posts its bar updates through it.
        handler = new Handler();
        progressBar = view.findViewById(R.id.progressBar);
        statusText = view.findViewById(R.id.tv_title_conversion);
        historyIcon = view.findViewById(R.id.icon_history);
        progressBar.setVisibility(View.GONE);
        readyLayout = view.findViewById(R.id.rl_file_ready);
        readyCard = view.findViewById(R.id.card_ready_file);
        readyCard.setOnClickListener(this);
        fileNameText = view.findViewById(R.id.textView);
        titleText = view.findViewById(R.id.tv_title);
        mainLayout = view.findViewById(R.id.rl_sub_main);
        browseHintText = view.findViewById(R.id.tv_browse_file);
        rootLayout = view.findViewById(R.id.rl_main_layout);
        convertButtonText = view.findViewById(R.id.tv_btn_convert);
        browseLayout = view.findViewById(R.id.rl_browse_file);
        browseLayout.setOnClickListener(this);
        convertCard = view.findViewById(R.id.btn_convert_files);
        convertCard.setOnClickListener(this);
        // Gives a fresh options builder. onPostExecute replaces it again after each successful
        // conversion.
        converterBuilder = new ConvertorOptions.ConverterBuilderOptions(requireContext());

        Bundle args = getArguments();
        // Without arguments conversionTask stays null, and onDetach still calls removeListener on it.
        if (args != null) {
            titleText.setText(args.getString("type"));
            conversionType = args.getInt("type_convert");
            conversionTask = args.getParcelable("a");
            // Paired with the removeListener call in onDetach.
            conversionTask.addListener(this);
        }
    }

    /**
     * Dark mode gives white text, a dark root and a red convert card. Light mode gives black text,
     * a red root and white cards.
     */
    public final void updateTheme() {
        int selectedColor = ContextCompat.getColor(host, R.color.WhiteColor);
        int normalColor = ContextCompat.getColor(host, R.color.RedColor);
        boolean isDarkTheme = (settings.getThemeMode() == AppCompatDelegate.MODE_NIGHT_YES);

        if (isDarkTheme) {
            mainLayout.setBackgroundResource(R.drawable.bg_main_dark);
            browseLayout.setBackgroundResource(R.drawable.bg_dotted_sheet_dark);
            browseHintText.setTextColor(selectedColor);
            titleText.setTextColor(selectedColor);
            statusText.setTextColor(selectedColor);
            fileNameText.setTextColor(selectedColor);
            convertButtonText.setTextColor(selectedColor);
            rootLayout.setBackgroundColor(ContextCompat.getColor(host, R.color.card_color_dark));
            convertCard.setCardBackgroundColor(normalColor);
            readyCard.setCardBackgroundColor(ContextCompat.getColor(host, R.color.card_color_dark));
        } else {
            int darkColor = ContextCompat.getColor(host, R.color.BlackColor);
            mainLayout.setBackgroundResource(R.drawable.bg_main);
            browseLayout.setBackgroundResource(R.drawable.bg_dotted_sheet);
            browseHintText.setTextColor(darkColor);
            titleText.setTextColor(darkColor);
            statusText.setTextColor(darkColor);
            fileNameText.setTextColor(darkColor);
            convertButtonText.setTextColor(darkColor);
            rootLayout.setBackgroundColor(normalColor);
            convertCard.setCardBackgroundColor(selectedColor);
            readyCard.setCardBackgroundColor(selectedColor);
        }
    }

    /**
     * Limits the picker to a single non-empty file with a doc or docx suffix, with images, videos
     * and audio hidden. The config travels under the "CONFIGS" extra.
     */
    public final void launchFilePicker() {

        Intent intent = new Intent(host, MyFilePickerActitiy.class);

        FilePickerConfig config = new FilePickerConfig.FilePickerConfigBuilder()
                .setShowFiles(true)
                .setShowImages(false)
                .setShowVideos(false)
                .setShowAudios(false)
                .setMaxSelection(1)
                .setSingleChoiceMode(true)
                .setSuffixes("doc", "docx")
                .setSkipZeroSizeFiles(true)
                .build();

        intent.putExtra("CONFIGS", config);
        filePickerLauncher.launch(intent);
    }

    /**
     * Launches the picker after the super call whatever the value of isGranted.
     */
    @Override
    public void onStoragePermissionChanged(boolean isGranted) {
        super.onStoragePermissionChanged(isGranted);
        launchFilePicker();
    }

    /**
     * A browse tap opens the picker, or requests write permission with request code 105 if it is
     * missing. A convert tap opens the name dialog. A ready-card tap shows the dialog only after a
     * successful conversion.
     */
    @Override
    public void onClick(View v) {
        int itemId = v.getId();
        if (itemId == R.id.rl_browse_file) {
            if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                launchFilePicker();
                return;
            } else {
                requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 105);
                return;
            }
        } else if (itemId == R.id.btn_convert_files) {
            showFileNameDialog();
            return;
        } else if (itemId == R.id.card_ready_file) {
            if (conversionSucceeded) showReadyDialog(displayName, outputPath);
            else return;
            return;
        }
        return;
    }

    /**
     * Reads the "MEDIA_FILES" list from the picker result and uses only its first entry. A
     * cancelled result or a missing intent leaves all state untouched.
     */
    private void onFilePicked(ActivityResult result) {
        if (result != null && result.getResultCode() == Activity.RESULT_OK) {
            Intent resultIntent = result.getData();
            if (resultIntent != null) {
                try {
                    // The old selection is cleared first, so a result with an empty list leaves no
                    // earlier selection behind.
                    selectedUri = null;
                    selectedPath = null;
                    ArrayList<MediaFile> selectedFiles = resultIntent.getParcelableArrayListExtra("MEDIA_FILES");
                    if (selectedFiles != null && selectedFiles.size() > 0) {
                        MediaFile chosenFile = selectedFiles.get(0);
                        if (chosenFile != null && chosenFile.getPath() != null) {
                            selectedUri = AppUtils.getFileUri(host, chosenFile.getPath());
                            selectedPath = chosenFile.getPath();
                            UiHelper.getInstance().showToast(host, R.string.doc_file_selected);
                            String originalName = PathUtils.getFileName(chosenFile.getPath());
                            if (originalName != null) {
                                String extension;
                                // For example, "report.docx" gives ".docx". "notes.txt" shows a
                                // toast and returns before the suggested name and layout change,
                                // while selectedUri and selectedPath keep the values set just
                                // above.
                                if (originalName.endsWith(".docx")) {
                                    extension = ".docx";
                                } else if (originalName.endsWith(".doc")) {
                                    extension = ".doc";
                                } else {
                                    UiHelper.getInstance().showToast(host, R.string.extension_not_supported);
                                    return;
                                }
                                sourceExtension = extension;
                            }
                            // The suggestion is the picked name without its extension, followed by
                            // the pdf_suffix string.
                            suggestedName = fileNameHelper.getNameWithoutExtension(originalName)
                                    + getString(R.string.pdf_suffix);
                            fileNameText.setText(originalName);
                            historyIcon.setImageResource(R.drawable.icon_history_doc);
                            // Swaps the browse area for the convert button and the selected-file
                            // card.
                            browseLayout.setVisibility(View.GONE);
                            convertCard.setVisibility(View.VISIBLE);
                            readyLayout.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    UiHelper.getInstance().showToast(host, R.string.file_access_error);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_doc_to_pdf, container, false);

        return view;
    }

    /**
     * Runs before the conversion work starts. Hiding the convert button blocks a second start. The
     * abort flag is cleared before the loop starts, because startProgressThread returns at once
     * while the flag is set. The progress counter itself is not reset here.
     */
    @Override
    public void onPreExecute() {
        convertCard.setVisibility(View.GONE);
        statusText.setText(host.getString(R.string.please_wait_converting));
        progressBar.setVisibility(View.VISIBLE);
        conversionAborted = false;
        startProgressThread();
    }

    /**
     * Each pass takes 100 steps of 25 ms, about 2.5 s, from 0 to 100. After a pass the counter
     * resets and a new thread starts. The cycle ends only when a restart finds conversionAborted
     * set by onPostExecute or onDestroy; onPreExecute clears it for each conversion.
     */
    public void startProgressThread() {
        if (conversionAborted) {
            return;
        }
        // Fills the progress bar step by step and starts over until the conversion has finished
        new Thread(() -> {
            while (progress < 100) {
                progress++;
                // Each step is posted to the main thread because the ProgressBar may only be
                // touched there.
                handler.post(() -> updateProgressBar());
                try {
                    Thread.sleep(25);
                } catch (InterruptedException e) {
                    conversionAborted = false;
                }
            }
            progress = 0;
            startProgressThread();
        }).start();
    }

    /**
     * Runs on the main thread through handler and shows the counter's current value.
     */
    private void updateProgressBar() {
        progressBar.setProgress(progress);
    }

    @Override
    public void onPostExecute(boolean success) {
        progressBar.setVisibility(View.GONE);
        // Set before the success check, so the progress loop stops at its next restart after a
        // failure as well as after a success.
        conversionAborted = true;
        if (!success) {
            statusText.setText(host.getString(R.string.error_occur));
            // On failure the selection is kept and the convert button reappears, so a retry uses
            // the same file.
            convertCard.setVisibility(View.VISIBLE);
            UiHelper.getInstance().showToast(host, R.string.error_pdf_not_created);
            return;
        }

        statusText.setText(host.getString(R.string.file_converted));
        conversionSucceeded = true;
        // The display name comes from outputPath through getFileName and removeExtension. The
        // saved record and the ready dialog both show it.
        displayName = AppUtils.removeExtension(PathUtils.getFileName(outputPath));
        convertCard.setVisibility(View.GONE);
        // Stores the record with the label "DOC to PDF" and the conversionType read from the
        // arguments.
        AppUtils.saveConvertedFile(host, displayName, outputPath, conversionType, "DOC to PDF");
        // Clearing the selection and rebuilding the options builder means the next conversion
        // starts from a new pick with fresh options.
        selectedUri = null;
        selectedPath = null;
        converterBuilder = new ConvertorOptions.ConverterBuilderOptions(requireContext());
        // The ready dialog opens only through the interstitial manager's callback.
        InterstitialAdManager.getInstance().show(host, this::showReadyDialogAfterSave);
    }

    private void showReadyDialogAfterSave() {
        showReadyDialog(displayName, outputPath);
    }

    /**
     * The input is prefilled with suggestedName, and the entered text goes to validateAndCreate.
     */
    public void showFileNameDialog() {
        new MaterialDialog.Builder(host)
                .title(R.string.creating_pdf)
                .content(R.string.enter_file_name)
                .input(getString(R.string.example), suggestedName, (dialog, input) -> validateAndCreate(dialog, input))
                .show();
    }

    /**
     * A blank name shows a toast and stops. A name whose PDF already exists asks for confirmation
     * first. Any other name goes straight to createPdf.
     */
    private void validateAndCreate(MaterialDialog dialog, CharSequence input) {
        if (UiHelper.getInstance().isBlank(input)) {
            UiHelper.getInstance().showToast(host, R.string.snackbar_name_not_blank);
            return;
        }
        String fileName = input.toString();
        // Checks the name with the same pdf_ext suffix that createPdf appends, so both refer to
        // the same file name.
        if (fileNameHelper.fileExists(fileName + getString(R.string.pdf_ext))) {
            DialogUtils.getInstance().createFileExistsDialog(host)
                    .onPositive((d, callback) -> onNameConfirmed(fileName, d, callback))
                    .onNegative((d, callback) -> onNameCancelled(d, callback))
                    .show();
        } else {
            createPdf(fileName);
        }
    }

    /**
     * Needs both a selected uri and a non-empty path. Otherwise it only shows a path-not-found
     * toast.
     */
    public final void createPdf(String input) {
        try {
            String pdfFileName = input;
            if (selectedUri != null && !TextUtils.isEmpty(selectedPath)) {
                // For an output directory D and the input "Report", the path becomes D + "/Report"
                // followed by the pdf_ext string.
                outputPath = storageDirHelper.getOutputDirectory().getPath();
                outputPath += "/" + pdfFileName + host.getString(R.string.pdf_ext);

                // The options carry the chosen name, A4 page size and the selected uri and path.
                ConvertorOptions builder = converterBuilder.setFileName(pdfFileName)
                        .setPageSize("A4")
                        .setUri(selectedUri)
                        .setPath(selectedPath)
                        .build();

                // Detaches a previous task so that, if it is still running, its result cannot
                // reach this fragment's callbacks.
                if (docToPdfTask != null) {
                    docToPdfTask.setListener(null);
                }

                docToPdfTask = new DocToPdfAsyncTask(new DocToPdfConverter(host), builder, sourceExtension);
                docToPdfTask.setListener(this);
                // Runs with no parameters. The results come back through onPreExecute and
                // onPostExecute on this listener.
                docToPdfTask.execute(new Void[0]);
            } else {
                UiHelper.getInstance().showToast(host, R.string.error_path_not_found);
            }
        } catch (Exception e) {
            UiHelper.getInstance().showToast(host, R.string.error_pdf_not_created);
        }
    }

    /**
     * Releases the native ad and detaches the running task so its callbacks cannot touch destroyed
     * views. It also sets the stop flag so the progress loop ends at its next restart.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (nativeAdView != null) {
            nativeAdView.destroy();
        }
        if (docToPdfTask != null) {
            docToPdfTask.setListener(null);
        }
        conversionAborted = true;
    }

    @Override
    public void onThemeChanged() {
        updateTheme();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        conversionTask.removeListener(this);
    }

    /**
     * Confirming the overwrite reuses the typed name, and createPdf goes on to the same output
     * path.
     */
    private void onNameConfirmed(String fileName, MaterialDialog dialog, DialogAction action) {
        createPdf(fileName);
    }

    /**
     * Declining reopens the name dialog, which is prefilled with suggestedName again rather than
     * the rejected text.
     */
    private void onNameCancelled(MaterialDialog dialog, DialogAction action) {
        showFileNameDialog();
    }

    /**
     * Inflates a fresh completion layout on each call. The dialog ignores back presses and outside
     * touches, so only its three buttons close it, and each of them dismisses it.
     */
    public void showReadyDialog(String fileName, String absolutePath) {
        View view = LayoutInflater.from(this.host).inflate(R.layout.oncompletedialogue, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this.host);
        builder.setCancelable(false);
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeAllViews();
        }

        Button locateButton = view.findViewById(R.id.btn_locate);
        Button openPdf = view.findViewById(R.id.btn_open_pdf);
        TextView fileNameText = view.findViewById(R.id.textView);
        final ImageView closeDialog = view.findViewById(R.id.icon_close_dialogue);
        fileNameText.setText(fileName);
        builder.setView(view);

        CardView cardReady = view.findViewById(R.id.card_ready_file);

        // Apply theme
        if (settings.getThemeMode() == AppCompatDelegate.MODE_NIGHT_YES) { // Dark theme
            cardReady.setCardBackgroundColor(ContextCompat.getColor(host, R.color.card_color_dark));
            fileNameText.setTextColor(ContextCompat.getColor(host, R.color.WhiteColor));
            openPdf.setBackgroundResource(R.drawable.bg_exit_round_yes_dark);
            closeDialog.setColorFilter(ContextCompat.getColor(host, R.color.card_color_dark));

        }

        final AlertDialog oncompletedialogue = builder.create();
        oncompletedialogue.setCancelable(false);
        oncompletedialogue.setCanceledOnTouchOutside(false);
        locateButton.setOnClickListener(v -> onLocateClick(oncompletedialogue, v));
        openPdf.setOnClickListener(v -> openResultPdf(absolutePath, fileName, oncompletedialogue, v));
        closeDialog.setOnClickListener(v -> dismissDialog(oncompletedialogue, v));
        if (oncompletedialogue.getWindow() != null) {
            // A transparent window background leaves only the layout's own card shape visible.
            oncompletedialogue.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        oncompletedialogue.show();
    }

    /**
     * Hands the locate request to the host activity through LocateFileListener, then closes the
     * dialog.
     */
    private void onLocateClick(AlertDialog dialog, View view) {
        if (conversionListener != null) {
            conversionListener.onLocateFile();
        }
        dialog.dismiss();
    }

    /**
     * Opens the viewer with the "path" and "filename" extras only when the PDF is not encrypted;
     * otherwise it shows a toast. The dialog closes in both cases.
     */
    private void openResultPdf(String absolutePath, String s, AlertDialog dialog, View v) {
        if (!pdfPasswordChecker.isEncrypted(absolutePath)) {
            Intent intent = new Intent(this.host, PDFViewerActivity.class);
            intent.putExtra("path", absolutePath);
            intent.putExtra("filename", s);
            this.host.startActivity(intent);
        } else {
            UiHelper.getInstance().showToast(this.host, R.string.encrypted_pdf);
        }
        dialog.dismiss();
    }

    /**
     * The unused view parameter lets the method match the click lambda used in showReadyDialog.
     */
    public static void dismissDialog(AlertDialog dialog, View view) {
        dialog.dismiss();
    }

}
