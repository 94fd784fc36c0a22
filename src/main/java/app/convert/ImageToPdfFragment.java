/*
 * Runs an image-to-PDF flow on one screen. A tap on the browse area checks camera permission, then
 * storage permission, and then opens a multi-select picker. The picker result fills children and
 * swaps the browse area for the file-ready area. Tapping the convert card asks PathUtils for a
 * save path, and startConversion then configures ImageToPdfOptions and runs a new ImagesToPdfTask
 * with this fragment as its listener. The task callbacks drive a looping progress animation on a
 * background thread, record the output, and pass the result dialog to the interstitial ad manager
 * as a callback. isCompleted stops the animation, isFileReady gates reopening the dialog, and
 * theme mode 2 selects the dark colours.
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.R;
import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.activities.PDFViewerActivity;
import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.filePicker.FilePickerConfig;
import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.filePicker.MediaFile;
import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.filePicker.MyFilePickerActitiy;

import androidx.core.content.ContextCompat;

import androidx.activity.result.contract.ActivityResultContracts;

import callbacks.ConversionRequest;
import callbacks.ThemeChangeListener;

import java.util.ArrayList;

import app.pdf.callback.ImagesToPdfListener;
import listeners.LocateFileListener;

import model.ImageToPdfOptions;

import app.util.AppUtils;
import app.util.ImagesToPdfTask;
import app.util.EncryptionChecker;
import app.util.PathUtils;
import app.util.UiHelper;

/**
 * Fragment that lets the user pick up to 100 images, converts them into a single PDF through
 * ImagesToPdfTask, and then shows a result dialog. It is both the task's ImagesToPdfListener and a
 * ThemeChangeListener.
 */
public class ImageToPdfFragment extends PermissionFragment implements ImagesToPdfListener, ThemeChangeListener { 

    // Theme mode value stored in the settings for the dark theme
    private static final int DARK_THEME_MODE = 2;

    /**
     * Current animation value from 0 to 100. The animation thread writes it, and the main thread
     * reads it through progressHandler.
     */
    public int progress;
    /**
     * Copied from the "type_convert" argument and stored with each successful result through
     * AppUtils.saveConvertedFile.
     */
    public int convertType = 0;

    /**
     * The parcelable argument under key "a". initViews registers this fragment as its listener and
     * onDetach unregisters it.
     */
    public ConversionRequest fileSource;
    public RelativeLayout subMainLayout, mainLayout;
    public AppCompatTextView convertTxt, browseTxt, statusTxt, subtitleTxt, titleTxt;
    public ImageToPdfOptions pdfOptions;
    public CardView readyCard, convertFilesCard;
    public AppCompatImageView convertIcon, historyIcon;
    public RelativeLayout fileReadyLayout, browseLayout;
    public Handler progressHandler;
    public ProgressBar progressBar;
    public ImagesToPdfTask pdfTask;
    public PathUtils fileManager;
    /**
     * Both are set only on success: resultPath is the produced PDF's path, and outputPath is its
     * file name without extension, used as the dialog's displayed name.
     */
    public String resultPath, outputPath;
    /**
     * isCompleted stops the progress loop from restarting. isFileReady becomes true after the
     * first successful conversion, and nothing in this class resets it.
     */
    public boolean isCompleted = false, isFileReady = false;
    public String outputDirectory, ownerPassword;
    /**
     * initViews sets this to -1, and startConversion passes it unchanged to the options.
     */
    public int orientation;
    public NativeAdLoader nativeAdLoader;
    /**
     * The selected image paths of this instance. onFilePicked replaces its contents, and
     * startConversion and showSavePathPicker read it.
     */
    public ArrayList<String> children = new ArrayList<>();
    public LocateFileListener progressController;
    public EncryptionChecker pdfChecker;

    /**
     * Registered in the constructor because AndroidX requires result launchers to be registered
     * before the fragment is created. Results arrive in onFilePicked.
     */
    public final ActivityResultLauncher<Intent> filePickerLauncher;
    public ImageToPdfFragment() {
        filePickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onFilePicked);
    }

    /**
     * The arguments are stored under fixed keys: "type" is the title text, "type_convert" the
     * conversion type, "image" a resource id, and "a" the conversion source. initViews reads them
     * back under the same keys.
     */
    public static ImageToPdfFragment newInstance(String str, int type, int imageRes, ConversionRequest source) {
        ImageToPdfFragment fragment = new ImageToPdfFragment();
        Bundle args = new Bundle();
        args.putString("type", str);
        args.putInt("type_convert", type);
        args.putInt("image", imageRes);
        args.putParcelable("a", source);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_imgtopdf, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The native ad is loaded only for non-premium users. Its colour argument is
        // card_color_dark in dark mode and RedColor otherwise.
        if (!settings.isPremium()) {
            nativeAdLoader = new NativeAdLoader(host);
            Log.d("AdsInformation","Call Pdf_Converter Native");
            if (settings.getThemeMode() == DARK_THEME_MODE) {
                nativeAdLoader.loadAd(view.findViewById(R.id.flNative), -1, ContextCompat.getColor(host, R.color.card_color_dark), host.getString(R.string.pdf_converter_native_id), settings.isNativeAdsEnabled());
            } else {
                nativeAdLoader.loadAd(view.findViewById(R.id.flNative), -1, ContextCompat.getColor(host, R.color.RedColor), host.getString(R.string.pdf_converter_native_id), settings.isNativeAdsEnabled());
            }
        }

        // This cast throws ClassCastException unless the hosting activity implements
        // LocateFileListener.
        progressController = (LocateFileListener) host;
        pdfChecker = new EncryptionChecker(host);
        // initViews must run before applyThemeColors, because applyThemeColors dereferences the
        // views that initViews assigns.
        initViews(view);
        applyThemeColors();
    }

    @Override
    public void onThemeChanged() {
        applyThemeColors();
    }

    /**
     * Both branches set the same eleven views, so switching between themes leaves no colour from
     * the previous theme behind.
     */
    public final void applyThemeColors() {
        int textColor = ContextCompat.getColor(host, R.color.WhiteColor);
        if (settings.getThemeMode() == DARK_THEME_MODE) {
            subMainLayout.setBackgroundResource(R.drawable.bg_main_dark);
            browseLayout.setBackgroundResource(R.drawable.bg_dotted_sheet_dark);
            browseTxt.setTextColor(textColor);
            titleTxt.setTextColor(textColor);
            statusTxt.setTextColor(textColor);
            subtitleTxt.setTextColor(textColor);
            convertTxt.setTextColor(textColor);
            mainLayout.setBackgroundColor(ContextCompat.getColor(host, R.color.card_color_dark));
            convertFilesCard.setCardBackgroundColor(ContextCompat.getColor(host, R.color.RedColor));
            readyCard.setCardBackgroundColor(ContextCompat.getColor(host, R.color.card_color_dark));
            convertIcon.setColorFilter(textColor);
        } else {
            int blackColor = ContextCompat.getColor(host, R.color.BlackColor);
            subMainLayout.setBackgroundResource(R.drawable.bg_main);
            browseLayout.setBackgroundResource(R.drawable.bg_dotted_sheet);
            browseTxt.setTextColor(blackColor);
            titleTxt.setTextColor(blackColor);
            statusTxt.setTextColor(blackColor);
            subtitleTxt.setTextColor(blackColor);
            convertTxt.setTextColor(blackColor);
            mainLayout.setBackgroundColor(ContextCompat.getColor(host, R.color.RedColor));
            // In light mode, white is reused as the card background while text and the icon use
            // black.
            convertFilesCard.setCardBackgroundColor(textColor);
            readyCard.setCardBackgroundColor(textColor);
            convertIcon.setColorFilter(blackColor);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the addListener call in initViews.
        fileSource.removeListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (nativeAdLoader != null) nativeAdLoader.destroy();
        // Clearing the listener keeps a task that finishes after the view is gone from calling
        // onPostExecute, which touches views. isCompleted then stops the progress loop at its next
        // restart check.
        if (pdfTask != null) pdfTask.setListener(null);
        isCompleted = true;
    }

    @Override
    public void onPermissionGranted() {
        super.onPermissionGranted();
        // Continues the permission chain from the browse click. If storage access is already held,
        // the picker opens; otherwise storage is requested with the same code 105 that the browse
        // click uses.
        if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            openFilePicker();
        } else {
            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 105);
        }
    }

    @Override
    public void onStoragePermissionChanged(boolean granted) {
        super.onStoragePermissionChanged(granted);
        openFilePicker();
    }

    /**
     * fileName is the display name shown in the dialog and passed as "filename". filePath is
     * the file path passed as "path" and checked for encryption.
     */
    public void showResultDialog(String fileName, String filePath) {
        // The view is inflated without a parent, and the check below detaches any parent before
        // setView so the view can be attached to the dialog.
        View initialView = LayoutInflater.from(host).inflate(R.layout.oncompletedialogue, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(host);
        if (initialView.getParent() != null) {
            ((ViewGroup) initialView.getParent()).removeAllViews();
        }
        builder.setCancelable(false);

        Button locateBtn = initialView.findViewById(R.id.btn_locate);
        Button openPdfBtn = initialView.findViewById(R.id.btn_open_pdf);
        TextView resultTxt = initialView.findViewById(R.id.textView);
        ImageView closeIcon = initialView.findViewById(R.id.icon_close_dialogue);

        resultTxt.setText(fileName);
        builder.setView(initialView);

        AlertDialog dialog = builder.create();
        // Cancelling is disabled on both the builder and the dialog, so only the three controls
        // below dismiss it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        CardView resultCard = initialView.findViewById(R.id.card_ready_file);

        // Only dark mode recolours the dialog; in light mode the layout's own colours remain.
        if (settings.getThemeMode() == DARK_THEME_MODE) {
            resultCard.setCardBackgroundColor(ContextCompat.getColor(host, R.color.card_color_dark));
            resultTxt.setTextColor(ContextCompat.getColor(host, R.color.WhiteColor));
            openPdfBtn.setBackgroundResource(R.drawable.bg_exit_round_yes_dark);
            closeIcon.setColorFilter(ContextCompat.getColor(host, R.color.card_color_dark));
        }

        // Notifies the host through the LocateFileListener cast in onViewCreated, then dismisses
        // the dialog.
        locateBtn.setOnClickListener(v -> {
            if (progressController != null) {
                progressController.onLocateFile();
            }

            dialog.dismiss();
        });

        openPdfBtn.setOnClickListener(v -> {
            // Encrypted files get a toast instead of the viewer. The dialog is dismissed in either
            // case.
            if (!pdfChecker.isEncrypted(filePath)) {
                Intent intent = new Intent(host, PDFViewerActivity.class);
                intent.putExtra("path", filePath);
                intent.putExtra("filename", fileName);
                host.startActivity(intent);
            } else {
                UiHelper.getInstance().showToast(host, R.string.encrypted_pdf);
            }

            dialog.dismiss();
        });

        closeIcon.setOnClickListener(closeView -> dialog.dismiss());

        if (dialog.getWindow() != null) {
            // A transparent window background lets the layout's own drawables show without the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        dialog.show();
    }

    public final void showSavePathPicker() {
        // The suggested name is built from the selected image paths. pickSavePath receives it with
        // the PDF extension string and calls startConversion with the chosen path.
        String fileName = fileManager.buildOutputName(children);
        String type = getString(R.string.pdf_ext);
        fileManager.pickSavePath(fileName, type, this::startConversion);
    }

    public final void initViews(View view) {
        fileManager = new PathUtils(host);
        // The output directory and owner password are read once per view creation, so later
        // settings changes apply only after the view is recreated.
        outputDirectory = settings.getOutputDirectory();
        ownerPassword = settings.getOwnerPassword();

        pdfOptions = new ImageToPdfOptions();

        subMainLayout = view.findViewById(R.id.rl_sub_main);
        convertTxt = view.findViewById(R.id.tv_btn_convert);
        browseTxt = view.findViewById(R.id.tv_browse_file);
        mainLayout = view.findViewById(R.id.rl_main_layout);
        convertIcon = view.findViewById(R.id.img_btn_convert);
        // The no-argument Handler binds to the current thread's looper. Because initViews runs
        // from onViewCreated, that is the main thread, so posts from the animation thread run
        // there.
        progressHandler = new Handler();
        titleTxt = view.findViewById(R.id.tv_title);
        historyIcon = view.findViewById(R.id.icon_history);
        progressBar = view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        statusTxt = view.findViewById(R.id.tv_title_conversion);
        subtitleTxt = view.findViewById(R.id.textView);
        readyCard = view.findViewById(R.id.card_ready_file);

        Bundle args = getArguments();
        if (args != null) {
            titleTxt.setText(args.getString("type"));
            convertType = args.getInt("type_convert");
            // The conversion source and type are read only when arguments were supplied through
            // newInstance.
            fileSource  = args.getParcelable("a");
            fileSource.addListener(this);
        }

        // Clicks on the ready card do nothing until a conversion has succeeded.
        readyCard.setOnClickListener(v -> {
            if (isFileReady) {
                showResultDialog(outputPath, resultPath);
            }
        });

        browseLayout = view.findViewById(R.id.rl_browse_file);
        fileReadyLayout = view.findViewById(R.id.rl_file_ready);
        convertFilesCard = view.findViewById(R.id.btn_convert_files);
        orientation = -1;

        convertFilesCard.setOnClickListener(v -> showSavePathPicker());

        // Camera permission is requested first with code 106, then storage with code 105. The
        // picker opens only when both are held.
        browseLayout.setOnClickListener(v -> {
            if (hasPermission(Manifest.permission.CAMERA)) {
                if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    openFilePicker();
                } else {
                    requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 105);
                }
            } else {
                requestPermission(Manifest.permission.CAMERA, 106);
            }
        });
    }

    public final void startConversion(String outputPath) {
        // The list is passed to the options object, so changes to children before the task reads
        // it can affect the result.
        pdfOptions.setImages(children);
        // Page size, fit mode and an empty user password are fixed; only the owner password comes
        // from settings.
        pdfOptions.setPageSize("A4");
        pdfOptions.setFitMode("maintain_aspect_ratio");
        pdfOptions.setOwnerPassword(ownerPassword);
        pdfOptions.setPassword("");
        pdfOptions.setOrientation(orientation);
        pdfOptions.setOutputPath(outputPath);
        // Detaching the previous task's listener means only the newest task reports back to this
        // fragment.
        if (pdfTask != null) {
            pdfTask.setListener(null);
        }
        pdfTask = new ImagesToPdfTask(pdfOptions, outputDirectory);
        pdfTask.setListener(this);
        pdfTask.execute();
    }

    @Override
    public void onPreExecute() {
        // Hiding the convert card keeps a second conversion from being started while this one
        // runs.
        convertFilesCard.setVisibility(View.GONE);
        statusTxt.setText(host.getString(R.string.please_wait_converting));
        progressBar.setVisibility(View.VISIBLE);
        // isCompleted must be reset before startProgressAnimation, otherwise that method's guard
        // would return at once.
        isCompleted = false;
        startProgressAnimation();
    }

    @Override
    public void onPostExecute(boolean isSuccess, String outputPath) {
        progressBar.setVisibility(View.GONE);
        // isCompleted is set for both success and failure; onPreExecute resets it for the next
        // conversion.
        isCompleted = true;

        if (!isSuccess) {
            // On failure the convert card is shown again, so the user can retry with the same
            // selection.
            convertFilesCard.setVisibility(View.VISIBLE);
            statusTxt.setText(host.getString(R.string.error_occur));
            UiHelper.getInstance().showToast(host, R.string.snackbar_folder_not_created);
        } else {
            convertFilesCard.setVisibility(View.GONE);
            isFileReady = true;
            resultPath = outputPath;
            // The displayed name is derived from resultPath by taking its file name and removing
            // the extension.
            this.outputPath = AppUtils.removeExtension(PathUtils.getFileName(resultPath));
            AppUtils.saveConvertedFile(host, this.outputPath, resultPath, convertType, "IMG to PDF");
            statusTxt.setText(host.getString(R.string.file_converted));
            // The result dialog is passed to the interstitial manager as a callback instead of
            // being shown directly here.
            InterstitialAdManager.getInstance().show(host, this::onResultDialogRequested);
        }
    }

    private void updateProgress() {
        // Runs on the main thread through progressHandler, because views may only be changed
        // there.
        progressBar.setProgress(this.progress);
    }

    // Fills the progress bar step by step, then starts over until the conversion has completed
    private void runProgressLoop() {
        // Each step adds 1 every 25 ms, so a sweep from 0 to 100 takes about 2.5 seconds.
        // isCompleted is not checked during a sweep, only when the next one would start.
        while (progress < 100) {
            progress += 1;
            progressHandler.post(this::updateProgress);

            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Resetting to 0 and calling startProgressAnimation starts a fresh thread for the next
        // sweep, unless isCompleted has been set.
        progress = 0;
        startProgressAnimation();
    }

    public void startProgressAnimation() {
        if (isCompleted) return;

        // Every sweep runs on its own new thread, so the sleeps never block the main thread.
        new Thread(this::runProgressLoop).start();
    }

    public final void openFilePicker() {
        Intent intent = new Intent(host, MyFilePickerActitiy.class);
        // Multiple selection up to 100 items, with images and files limited to the listed
        // suffixes, and hidden files shown.
        FilePickerConfig config = new FilePickerConfig.FilePickerConfigBuilder()
                .setShowImages(true)
                .setShowVideos(false)
                .setShowAudios(false)
                .setShowFiles(true)
                .setSingleChoiceMode(false)
                .setMaxSelection(100)
                .setSuffixes("jpeg", "jpg", "jpe", "jfif", "png")
                .setShowHidden(true)
                .build();
        // The picker activity reads its configuration under the key "CONFIGS".
        intent.putExtra("CONFIGS", config);
        filePickerLauncher.launch(intent);
    }

    private void onFilePicked(ActivityResult result) {
        // A cancelled or non-OK result leaves the previous selection and screen state unchanged.
        if (result != null && result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            if (data != null) {
                try {
                    ArrayList<MediaFile> selectedFiles = data.getParcelableArrayListExtra("MEDIA_FILES");
                    // An empty selection keeps the previous list. A non-empty one replaces it
                    // entirely, because children is cleared before the new paths are added.
                    if (selectedFiles != null && selectedFiles.size() > 0) {
                        children.clear();
                        browseLayout.setVisibility(View.GONE);
                        fileReadyLayout.setVisibility(View.VISIBLE);
                        convertFilesCard.setVisibility(View.VISIBLE);
                        subtitleTxt.setText(host.getString(R.string.images));
                        
                        for (MediaFile it : selectedFiles) {
                            children.add(it.getPath());
                        }

                        historyIcon.setImageResource(R.drawable.icon_image);
                        if (children.size() > 0) {
                            UiHelper.getInstance().showToast(host, R.string.snackbar_images_added);
                        }
                    }
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Reads outputPath and resultPath, which onPostExecute sets before handing this method to the
     * interstitial manager.
     */
    private void onResultDialogRequested() {
        showResultDialog(outputPath, resultPath);
    }
}
