/*
 * Lets the user pick a single .html file, choose an output name and convert it to PDF with
 * ConvertTask, then open or locate the result from a dialog. onViewCreated loads a native ad
 * unless ad-free, takes the hosting activity as LocateFileListener and creates helpers. It then
 * calls bindViews, which wires the click targets and registers with the ConversionRequest from
 * argument "a", and finally applies the theme. A browse click goes through the storage permission
 * to the picker, whose result fills selectedPath and swaps the browse area for the ready file and
 * convert button. Convert asks for a name, confirms overwriting an existing PDF, and starts the
 * task with this fragment as listener, whose start and finish callbacks drive a looping progress
 * bar, save the output to history and show the result dialog.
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
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.DrawableRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import callbacks.ConversionRequest;
import callbacks.ThemeChangeListener;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.R;
import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.activities.PDFViewerActivity;
import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.filePicker.FilePickerConfig;
import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.filePicker.MediaFile;
import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.filePicker.MyFilePickerActitiy;

import java.util.ArrayList;

import listeners.LocateFileListener;
import listeners.ConversionStateListener;

import app.util.DialogUtils;
import app.util.AppUtils;
import utils.ConvertTask;
import app.util.EncryptionChecker;
import app.util.PathUtils;
import app.util.UiHelper;

public class XmlToPdfFragment extends PermissionFragment implements View.OnClickListener, ConversionStateListener, ThemeChangeListener {
    public CardView readyFileCard;
    public RelativeLayout rootLayout, browseLayout,fileReadyLayout;
    public CardView convertButtonCard;
    public RelativeLayout mainLayout;
    public AppCompatTextView browseText,convertText;
    public AppCompatTextView titleText;
    public ProgressBar progressBar;
    public AppCompatTextView statusText,fileNameText;
    public Handler handler;
    /**
     * Progress bar value from 0 to 100, advanced on the background thread of startProgress and
     * applied on the main thread through handler.
     */
    public int progress;
    /**
     * Display name of the converted PDF: its file name with the extension removed, shown in the
     * result dialog and passed on as "filename".
     */
    public String convertedPath;

    public NativeAdLoader nativeAdLoader;
    public AppCompatImageView historyIcon;
    /**
     * Conversion type from argument "type_convert", recorded with each saved conversion.
     */
    public int convertType = 0;
    public LocateFileListener hostListener;
    /**
     * Path of the picked HTML file until a conversion succeeds, after which it holds the output
     * PDF path.
     */
    public String selectedPath;
    public UiHelper toastHelper;
    public ConvertTask convertTask;
    public ConversionRequest sourceFiles;
    /**
     * Registered as a field initializer, since activity-result launchers must be registered before
     * the fragment is started; launchFilePicker launches it.
     */
    public final ActivityResultLauncher<Intent> filePickerLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result != null && result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    if (data != null) {
                        try {
                            ArrayList<MediaFile> mMedia = data.getParcelableArrayListExtra("MEDIA_FILES");
                            // Only the first selected file is used, matching the picker's single
                            // selection; a missing list, item or path leaves the screen unchanged.
                            if (mMedia != null && mMedia.size() > 0) {
                                MediaFile musicFile = mMedia.get(0);
                                if (musicFile != null) {
                                    if (musicFile.getPath() != null) {
                                        selectedPath = musicFile.getPath();
                                        UiHelper.getInstance().showToast(host, R.string.html_file_selected);
                                        String filename = PathUtils.getFileName(selectedPath);
                                        historyIcon.setImageResource(R.drawable.icon_history_html);
                                        fileNameText.setText(filename);
                                        // Hides the browse area and shows the file name card
                                        // together with the convert button.
                                        browseLayout.setVisibility(View.GONE);
                                        convertButtonCard.setVisibility(View.VISIBLE);
                                        fileReadyLayout.setVisibility(View.VISIBLE);

                                    }
                                }
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }
            });
    /**
     * conversionDone stops the progress loop from restarting; fileReady, set only after a
     * successful conversion, lets a tap on the ready card reopen the result dialog.
     */
    public boolean conversionDone = false, fileReady = false;
    public EncryptionChecker encryptionChecker;
    public PathUtils fileUtils;


    public XmlToPdfFragment() {
    }

    /**
     * Packs the title, conversion type, an image resource and the ConversionRequest into the
     * arguments; bindViews reads back "type", "type_convert" and "a".
     */
    public static XmlToPdfFragment newInstance(String type, int convertType, @DrawableRes int image,ConversionRequest request) {
        XmlToPdfFragment fragment = new XmlToPdfFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putInt("type_convert", convertType);
        args.putInt("image", image);
        args.putParcelable("a", request);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_xml_to_pdf, container, false);
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the task's listener keeps a conversion that finishes later from calling back
        // into this fragment, and setting conversionDone stops the progress thread at the end of
        // its current 0-to-100 pass, at most about 2.5 s later.
        if (nativeAdLoader != null) nativeAdLoader.destroy();
        if (convertTask != null) {
            convertTask.setListener(null);
        }
        conversionDone = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // sourceFiles is assigned in bindViews only when arguments exist.
        sourceFiles.removeListener(this);
    }


    public void showFileNameDialog() {
        new MaterialDialog.Builder(host)
                .title(R.string.creating_pdf)
                .content(R.string.enter_file_name)
                .input(getString(R.string.example), null, (dialog, input) -> {

                    // A blank name shows a toast and starts nothing.
                    if (toastHelper.isBlank(input)) {
                        toastHelper.showToast(host, R.string.snackbar_name_not_blank);
                    } else {
                        String inputText = input.toString();
                        // The check is on the typed name plus the PDF extension; confirming
                        // overwrites by converting under the same name, and declining reopens this
                        // dialog.
                        if (fileUtils.fileExists(inputText + getString(R.string.pdf_ext))) {
                            DialogUtils.getInstance().createFileExistsDialog(host)
                                    .onPositive((dialog1, pressedYes) -> startConversion(inputText))
                                    .onNegative((dialog1, pressedNo) -> showFileNameDialog())
                                    .show();
                        } else startConversion(inputText);
                    }
                }).show();
    }

    public final void launchFilePicker() {
        Intent intent = new Intent(host, MyFilePickerActitiy.class);
        // Single-choice picker limited to one file, hiding images, video and audio and listing
        // only files with the html suffix.
        intent.putExtra("CONFIGS", new FilePickerConfig.FilePickerConfigBuilder()
                .setCheckPermission(true).setShowImages(false).setShowVideos(false).setShowAudios(false).setMaxSelection(1).setShowFiles(true).setSuffixes("html").setSingleChoiceMode(true).build());
        filePickerLauncher.launch(intent);
    }

    /**
     * Each call spawns a thread that raises progress by 1 every 25 ms and posts updateProgress to
     * the main thread, so one pass from 0 to 100 takes about 2.5 s. At the end it resets progress
     * to 0 and calls itself again, which starts a new pass only while conversionDone is still
     * false, so the bar cycles until the conversion finishes.
     */
    public void startProgress() {
        if (conversionDone) return;
        new Thread(() -> {
            while (progress < 100) {
                progress++;
                handler.post(this::updateProgress);
                try {
                    Thread.sleep(25);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            progress = 0;
            startProgress();
        }).start();
    }

    private void updateProgress() {

        progressBar.setProgress(progress);
    }

    @Override
    public void onStoragePermissionChanged(boolean isGranted) {
        super.onStoragePermissionChanged(isGranted);
        // The picker is launched whatever isGranted holds; the picker configuration itself asks to
        // check permission.
        launchFilePicker();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();// Case 1: Browse File
        if (id == R.id.rl_browse_file) {
            // Without write-storage permission it is requested first instead of opening the
            // picker.
            if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                launchFilePicker();
            } else {
                requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 105);
            }
        } else if (id == R.id.btn_convert_files) {
            showFileNameDialog();
        } else if (id == R.id.card_ready_file) {
            // Before a successful conversion fileReady is false, so taps on the ready card do
            // nothing.
            if (fileReady) {
                showConvertedDialog(convertedPath,selectedPath);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The native ad's color follows the theme: card_color_dark in dark mode, RedColor
        // otherwise.
        if (!settings.isAdFree()) {
            nativeAdLoader = new NativeAdLoader(host);
            Log.d("AdsInformation","Call Pdf_Converter Native");
            if (settings.getThemeMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                nativeAdLoader.loadAd(view.findViewById(R.id.flNative), -1,
                        ContextCompat.getColor(host, R.color.card_color_dark),
                        host.getString(R.string.pdf_converter_native_id),settings.isNativeAdsEnabled());
            } else {
                nativeAdLoader.loadAd(view.findViewById(R.id.flNative), -1,
                        ContextCompat.getColor(host, R.color.RedColor)
                        , host.getString(R.string.pdf_converter_native_id),settings.isNativeAdsEnabled());
            }
        }

            // The hosting activity must implement LocateFileListener, otherwise this cast throws.
            hostListener = (LocateFileListener) host;

        // Created before bindViews and applyTheme; the name dialog uses fileUtils and toastHelper,
        // and the result dialog uses encryptionChecker.
        encryptionChecker = new EncryptionChecker(host);
        fileUtils = new PathUtils(host);
        toastHelper = UiHelper.getInstance();
        bindViews(view);
        // Runs after bindViews because it sets colors on the views bound there.
        applyTheme();
    }

    @Override
    public void onThemeChanged() {
        applyTheme();
    }

    public final void applyTheme() {

        int whiteColor = ContextCompat.getColor(host, R.color.WhiteColor);
        // Only MODE_NIGHT_YES counts as dark; in light mode the root turns RedColor and the
        // convert button white, while dark mode uses a dark root and a RedColor button.
        if (settings.getThemeMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            mainLayout.setBackgroundResource(R.drawable.bg_main_dark);
            browseLayout.setBackgroundResource(R.drawable.bg_dotted_sheet_dark);
            browseText.setTextColor(whiteColor);
            titleText.setTextColor(whiteColor);
            statusText.setTextColor(whiteColor);
            fileNameText.setTextColor(whiteColor);
            convertText.setTextColor(whiteColor);
            rootLayout.setBackgroundColor(ContextCompat.getColor(host, R.color.card_color_dark));
            convertButtonCard.setCardBackgroundColor(ContextCompat.getColor(host, R.color.RedColor));
            readyFileCard.setCardBackgroundColor(ContextCompat.getColor(host, R.color.card_color_dark));
        } else {
            int blackColor = ContextCompat.getColor(host, R.color.BlackColor);
            mainLayout.setBackgroundResource(R.drawable.bg_main);
            browseLayout.setBackgroundResource(R.drawable.bg_dotted_sheet);
            browseText.setTextColor(blackColor);
            titleText.setTextColor(blackColor);
            statusText.setTextColor(blackColor);
            fileNameText.setTextColor(blackColor);
            convertText.setTextColor(blackColor);
            rootLayout.setBackgroundColor(ContextCompat.getColor(host, R.color.RedColor));
            convertButtonCard.setCardBackgroundColor(whiteColor);
            readyFileCard.setCardBackgroundColor(whiteColor);
        }

    }

    public final void startConversion(String inputText) {
        // Detaching the previous task's listener means only the newest task reports to this
        // fragment; the output goes to the configured output folder under the typed name.
        if (convertTask != null) convertTask.setListener(null);
        convertTask = new ConvertTask(settings.getOutputFolder(), selectedPath, inputText);
        convertTask.setListener(this);
        convertTask.execute();
    }

    @Override
    public void onConversionStarted() {
        // The convert button is hidden for the run, and conversionDone is reset before
        // startProgress, which returns at once when it is true.
        convertButtonCard.setVisibility(View.GONE);
        statusText.setText(host.getString(R.string.please_wait_converting));
        progressBar.setVisibility(View.VISIBLE);
        conversionDone = false;
        startProgress();
    }

    @Override
    public void onConversionFinished(boolean success, String resultPath) {
        progressBar.setVisibility(View.GONE);
        conversionDone = true;
        // A failed task, a missing result path or a missing input path shows the convert button
        // again for a retry and leaves fileReady unchanged.
        if (!success || resultPath == null || selectedPath == null) {
            convertButtonCard.setVisibility(View.VISIBLE);
            statusText.setText(host.getString(R.string.error_occur));
            UiHelper.getInstance().showToast(host, R.string.error_pdf_not_created);
            return;
        }
        convertButtonCard.setVisibility(View.GONE);
        fileReady = true;
        // From here selectedPath holds the output PDF, which the result dialog opens and the
        // history record stores.
        selectedPath=resultPath;
        convertedPath = AppUtils.removeExtension(PathUtils.getFileName(selectedPath));
        // Saves to history with the display name, output path, conversion type and the "HTML to
        // PDF" label.
        AppUtils.saveConvertedFile(host,convertedPath,selectedPath,convertType,"HTML to PDF");
        statusText.setText(host.getString(R.string.file_converted));
        // The result dialog is shown from the callback given to InterstitialAdManager, not
        // directly.
        InterstitialAdManager.getInstance().show(host, () -> showResultDialog());
    }

    private void showResultDialog() {
        showConvertedDialog(convertedPath,selectedPath);
    }

    /**
     * Builds a dialog that back presses and outside touches cannot close, so only its locate, open
     * and close controls dismiss it; in dark mode the card, text, open button and close icon are
     * recolored, otherwise the layout's colors stay.
     */
    public void showConvertedDialog(String filename, String filepath) {
        LayoutInflater inflater = LayoutInflater.from(host);
        View dialogView = inflater.inflate(R.layout.oncompletedialogue, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(host);
        builder.setCancelable(false); // Non-cancelable dialog

        if (dialogView.getParent() != null) {
            ((ViewGroup) dialogView.getParent()).removeAllViews();
        }

        Button locateButton = dialogView.findViewById(R.id.btn_locate);
        Button openButton = dialogView.findViewById(R.id.btn_open_pdf);
        AppCompatTextView pdfNameText = dialogView.findViewById(R.id.textView);
        AppCompatImageView closeIcon = dialogView.findViewById(R.id.icon_close_dialogue);

        pdfNameText.setText(filename);

        builder.setView(dialogView);
        CardView card = dialogView.findViewById(R.id.card_ready_file);
        if (settings.getThemeMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            card.setCardBackgroundColor(ContextCompat.getColor(host, R.color.card_color_dark));
            pdfNameText.setTextColor(ContextCompat.getColor(host,R.color.WhiteColor));
            openButton.setBackgroundResource(R.drawable.bg_exit_round_yes_dark);
            closeIcon.setColorFilter(ContextCompat.getColor(host,R.color.card_color_dark));
        }
        AlertDialog progressDialog = builder.create();
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        locateButton.setOnClickListener(v -> {
            if (hostListener != null) {
                // hostListener is the hosting activity, set in onViewCreated.
                hostListener.onLocateFile();
            }
            progressDialog.dismiss();
        });

        openButton.setOnClickListener(v -> {
            // Encrypted PDFs are not opened and only get a toast; the dialog closes either way.
            if (!encryptionChecker.isEncrypted(filepath)) {
                Intent intent = new Intent(host, PDFViewerActivity.class);
                intent.putExtra("path", filepath);
                intent.putExtra("filename", filename);
                host.startActivity(intent);
            } else {
                UiHelper.getInstance().showToast(host, R.string.encrypted_pdf);
            }
            progressDialog.dismiss();
        });
        closeIcon.setOnClickListener(v -> progressDialog.dismiss());
        if (progressDialog.getWindow() != null) {
            // A transparent window background means only the inflated layout is drawn, without the
            // dialog's default background.
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        progressDialog.show();
    }

    public final void bindViews(View view) {
        mainLayout = view.findViewById(R.id.rl_sub_main);
        convertText = view.findViewById(R.id.tv_btn_convert);
        browseText =view.findViewById(R.id.tv_browse_file);
        rootLayout = view.findViewById(R.id.rl_main_layout);
        // Created on the thread running onViewCreated, so posts from the progress threads run on
        // the main thread.
        handler = new Handler();
        titleText = view.findViewById(R.id.tv_title);
         historyIcon = view.findViewById(R.id.icon_history);
        progressBar = view.findViewById(R.id.progressBar);
        // Stays hidden until onConversionStarted shows it.
        progressBar.setVisibility(View.GONE); // hide progress bar initially
        statusText = view.findViewById(R.id.tv_title_conversion);
        fileNameText =view.findViewById(R.id.textView);
        readyFileCard=view.findViewById(R.id.card_ready_file);
        readyFileCard.setOnClickListener(this);
        browseLayout =  view.findViewById(R.id.rl_browse_file);
        browseLayout.setOnClickListener(this);
        readyFileCard=view.findViewById(R.id.card_ready_file);
        readyFileCard.setOnClickListener(this);
        convertButtonCard = view.findViewById(R.id.btn_convert_files);
        convertButtonCard.setOnClickListener(this);
        fileReadyLayout =  view.findViewById(R.id.rl_file_ready);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Title text comes from argument "type"; without arguments the title, convertType and
            // sourceFiles keep their defaults.
            titleText.setText(bundle.getString("type"));
            convertType = bundle.getInt("type_convert");
            sourceFiles = bundle.getParcelable("a");
            // Registering here is undone in onDetach.
            sourceFiles.addListener(this);
        }
    }
}
