/*
 * Lets the user pick one image of a fixed source format, asks for an output name, converts the
 * decoded bitmap to JPG, PNG or WEBP in a ConvertImageTask, records the result and offers a dialog
 * to open or locate it. newInstance packs the title, numeric type code, image resource and request
 * into the arguments, and onViewCreated and initViews read them back. A browse tap goes through
 * the permission checks to launchFilePicker and onFilePicked, which fills sourceBitmap; a convert
 * tap goes through the name dialog to startConversion. The task then calls onPreExecute and
 * onPostExecute, while a worker thread animates the progress bar until conversionDone is set.
 */
package app.convert;

import ads.InterstitialAdManager;
import ads.NativeAdLoader;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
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
import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.filePicker.FilePickerConfig;
import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.filePicker.MediaFile;
import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.filePicker.MyFilePickerActitiy;

import com.afollestad.materialdialogs.MaterialDialog;

import callbacks.ConversionRequest;
import callbacks.ThemeChangeListener;

import java.util.ArrayList;

import app.pdf.callback.FileOperationListener;
import listeners.LocateFileListener;

import app.util.AppUtils;
import app.util.ConvertImageTask;
import app.util.PathUtils;
import app.util.UiHelper;

/**
 * Holds the state shared by the UI callbacks, the picker result and the conversion task. It
 * receives the task's onPreExecute and onPostExecute as a FileOperationListener, and it re-colours
 * its views when onThemeChanged is called.
 */
public class ImageConverterFragment extends PermissionFragment
        implements FileOperationListener, ThemeChangeListener {

    /**
     * Static, so one value is shared by every instance; the fragment whose initViews ran last
     * decides it.
     */
    public static int selectedImageRes;

    /**
     * Read from the "a" argument. This fragment registers on it in onViewCreated and unregisters
     * in onDetach.
     */
    public ConversionRequest convertArgs;

    public RelativeLayout subMainLayout;
    public RelativeLayout mainLayout;
    public RelativeLayout browseLayout;
    public RelativeLayout readyLayout;

    public CardView convertButtonCard;
    public CardView readyFileCard;

    public AppCompatTextView convertText;
    public AppCompatTextView browseText;
    public AppCompatTextView titleText;
    public AppCompatTextView conversionTitleText;
    public AppCompatTextView fileNameText;

    public AppCompatImageView historyIcon;
    public ProgressBar progressBar;

    /**
     * Points to the most recent task only; startConversion replaces it, and cancelConversion
     * unhooks it before that happens.
     */
    public ConvertImageTask convertTask;
    public PathUtils storageHelper;
    public UiHelper messageHelper;
    /**
     * Decoded from the picked file. It is null until a file is picked, and also when decoding
     * fails, and it is passed to the task as is.
     */
    public Bitmap sourceBitmap;
    public LocateFileListener callback;

    /**
     * Created in initViews on the main thread, so the updates it posts from the progress worker
     * run on the UI thread.
     */
    public Handler uiHandler;

    public NativeAdLoader nativeAdHelper;

    /**
     * Output format chosen by setConversionType from the title and handed to ConvertImageTask.
     */
    public int conversionMode;
    /**
     * Numeric source code from "type_convert" (13 to 18 are handled). It selects the picker
     * filter, the history icon, the label and the icon in the result dialog; 0 and unknown codes
     * fall to each switch's default.
     */
    public int convertType = 0;
    public int savedConvertType;

    /**
     * Written on the main thread and read by the progress worker to end its repeating cycle.
     */
    public boolean conversionDone = false;
    /**
     * Only becomes true in a successful onPostExecute, and the ready card ignores taps until then.
     */
    public boolean conversionSucceeded = false;

    public String resultFileName;
    public String resultPath;

    /**
     * Runs from 0 to 100 on the worker thread and is read on the UI thread through updateProgress.
     */
    public int progressValue = 0;

    /**
     * Registered as a field initializer, so it is created with the fragment, before it starts, as
     * the Activity Result API requires.
     */
    public final ActivityResultLauncher<Intent> filePickerLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), this::onFilePicked);

    /**
     * The title must be one of the six labels that setConversionType accepts; any other value
     * makes onViewCreated throw IllegalStateException.
     */
    public static ImageConverterFragment newInstance(String title, int convertType,
                                                     int imageRes, ConversionRequest request) {
        ImageConverterFragment fragment = new ImageConverterFragment();

        Bundle bundle = new Bundle();
        bundle.putString("type", title);
        bundle.putInt("type_convert", convertType);
        bundle.putInt("image", imageRes);
        bundle.putParcelable("a", request);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_convert_images, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Ad-free users never get nativeAdHelper, which is why onDestroy checks it for null.
        if (!settings.isAdFree()) {
            nativeAdHelper = new NativeAdLoader(host);
            Log.d("AdsInformation", "Call Images_Converter Native");

            // Only the background colour depends on the night-mode setting.
            int bgColor = (settings.getThemeMode() == AppCompatDelegate.MODE_NIGHT_YES)
                    ? ContextCompat.getColor(host, R.color.card_color_dark)
                    : ContextCompat.getColor(host, R.color.RedColor);

            String nativeAdId = host.getString(R.string.image_converter_native_id);
            boolean customSize = settings.isNativeAdsEnabled();

            if (settings.getThemeMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                nativeAdHelper.loadAd(view.findViewById(R.id.flNative), -1, bgColor, nativeAdId, customSize);
            } else {
                nativeAdHelper.loadAd(view.findViewById(R.id.flNative), -1, bgColor, nativeAdId, customSize);
            }
        }

        storageHelper = new PathUtils(host);
        messageHelper = UiHelper.getInstance();
        // The host activity must implement LocateFileListener, or this cast throws
        // ClassCastException.
        callback = (LocateFileListener) host;

        // Must run before the argument block and applyTheme, because both use views that initViews
        // looks up.
        initViews(view);

        Bundle args = getArguments();
        if (args != null) {
            // A missing "type" string is null here, and switching on a null String throws
            // NullPointerException.
            setConversionType(args.getString("type"));
            titleText.setText(args.getString("type"));

            savedConvertType = args.getInt("type_convert");
            // Only newInstance supplies this value, so a fragment built without the "a" argument
            // fails at addListener.
            convertArgs = args.getParcelable("a");
            // Paired with onDetach. Without that call, the request would keep a reference
            // to this fragment.
            convertArgs.addListener(this);
        }

        // Runs last because it recolours every view that initViews found.
        applyTheme();
    }

    /**
     * Looks up the views, creates the handler and reads the arguments a second time to fill
     * convertType and selectedImageRes. It then wires the three click handlers.
     */
    public final void initViews(View view) {
        subMainLayout = view.findViewById(R.id.rl_sub_main);
        convertText = view.findViewById(R.id.tv_btn_convert);
        browseText = view.findViewById(R.id.tv_browse_file);
        mainLayout = view.findViewById(R.id.rl_main_layout);
        uiHandler = new Handler();

        titleText = view.findViewById(R.id.tv_title);
        historyIcon = view.findViewById(R.id.icon_history);

        progressBar = view.findViewById(R.id.progressBar);
        // Kept hidden until onPreExecute shows it for a running conversion.
        progressBar.setVisibility(View.GONE);

        conversionTitleText = view.findViewById(R.id.tv_title_conversion);
        fileNameText = view.findViewById(R.id.textView);
        readyFileCard = view.findViewById(R.id.card_ready_file);

        browseLayout = view.findViewById(R.id.rl_browse_file);
        readyLayout = view.findViewById(R.id.rl_file_ready);
        convertButtonCard = view.findViewById(R.id.btn_convert_files);

        titleText = view.findViewById(R.id.tv_title);

        Bundle args = getArguments();
        if (args != null) {
            // If the key is missing this defaults to 0, which reaches the default branches: a JPEG
            // or PNG picker, the JPG icon and the "GIF to JPG" label.
            convertType = args.getInt("type_convert");
            titleText.setText(args.getString("type"));
            selectedImageRes = args.getInt("image");
        }

        browseLayout.setOnClickListener(this::onBrowseClicked);
        convertButtonCard.setOnClickListener(this::onConvertClicked);
        readyFileCard.setOnClickListener(this::onReadyCardClicked);
    }

    // Output format for the conversion task: 1 = JPG, 2 = PNG, 3 = WEBP
    public void setConversionType(String type) {
        // For example, "GIF to PNG" gives 2, so the task writes PNG. Labels are matched exactly,
        // including case and spaces.
        switch (type) {
            case "WEBP to JPG":
            case "PNG to JPG":
            case "GIF to JPG":
                conversionMode = 1;
                break;
            case "GIF to PNG":
            case "JPG to PNG":
                conversionMode = 2;
                break;
            case "JPG to WEBP":
                conversionMode = 3;
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + type);
        }
    }

    /**
     * Each pass runs on a new thread, and runProgressLoop calls this method again at its end, so
     * the passes form a chain of threads, one after another.
     */
    public void startProgressThread() {
        // This is the only exit from the repeating progress cycle. onPostExecute sets the
        // flag, so the bar stops at the end of the pass that is already running.
        if (conversionDone) return;
        new Thread(this::runProgressLoop).start();
    }

    private void updateProgress() {
        progressBar.setProgress(progressValue);
    }

    // Fills the progress bar step by step and starts over until the conversion has finished
    private void runProgressLoop() {
        // Each pass takes 100 steps of 25 ms, about 2.5 s, to fill the bar. The bar loops on a
        // timer and does not reflect the task's real progress.
        while (progressValue < 100) {
            progressValue++;
            uiHandler.post(this::updateProgress);

            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Reset before the next pass so that the bar refills from empty.
        progressValue = 0;
        startProgressThread();
    }

    /**
     * Only detaches this fragment from the previous task; nothing here stops the task itself.
     */
    public final void cancelConversion() {
        if (convertTask != null) {
            convertTask.setListener(null);
        }
    }

    /**
     * The input has the example string as its hint and no prefilled text; the entered text goes to
     * onFileNameEntered.
     */
    public void showFileNameDialog() {
        new MaterialDialog.Builder(host)
                .title(R.string.converting_zip)
                .content(R.string.enter_file_name)
                .input(
                        getString(R.string.example),
                        null,
                        this::onFileNameEntered
                )
                .show();
    }

    private void onFileNameEntered(MaterialDialog dialog, CharSequence input) {
        // A blank name only shows a toast, and no conversion starts.
        if (messageHelper.isBlank(input)) {
            messageHelper.showToast(host, R.string.snackbar_name_not_blank);
        } else {
            String fileName = input.toString().trim();
            // Only space characters are removed. For example, " my file " trims to "my file" and
            // becomes "myfile"; tabs stay.
            if (fileName.contains(" ")) {
                fileName = fileName.replaceAll(" ", "");
            }
            startConversion(fileName);
        }
    }

    /**
     * The old task is unhooked first, and the listener is set before execute so that onPreExecute
     * reaches this fragment.
     */
    public final void startConversion(String fileName) {
        cancelConversion();
        convertTask = new ConvertImageTask(sourceBitmap, fileName, conversionMode, host);
        convertTask.setListener(this);
        convertTask.execute();
    }

    @Override
    public void onPreExecute() {
        convertButtonCard.setVisibility(View.GONE);
        conversionTitleText.setText(host.getString(R.string.please_wait_converting));
        progressBar.setVisibility(View.VISIBLE);
        // Must be reset before startProgressThread; otherwise the true left by an earlier
        // conversion would make it return at once with no animation.
        conversionDone = false;
        startProgressThread();
    }

    @Override
    public void onPostExecute(boolean success, String outputPath) {
        // Set first so that the progress chain ends after its current pass, even though the bar is
        // hidden right away.
        conversionDone = true;
        progressBar.setVisibility(View.GONE);

        if (!success) {
            convertButtonCard.setVisibility(View.VISIBLE);
            conversionTitleText.setText(host.getString(R.string.error_occur));
            messageHelper.showToast(host, R.string.error_conversiom_not_created);
        } else {
            convertButtonCard.setVisibility(View.GONE);
            conversionSucceeded = true;
            resultPath = outputPath;
            // The bare name is taken from outputPath with PathUtils.getFileName and
            // AppUtils.removeExtension, and it is shown in the card and in the dialog.
            resultFileName = AppUtils.removeExtension(PathUtils.getFileName(resultPath));

            // The record stores the label from getConversionLabel(convertType), not the title
            // string that set the output format.
            AppUtils.saveConvertedFile(
                    host,
                    resultFileName,
                    resultPath,
                    convertType,
                    getConversionLabel(convertType)
            );

            conversionTitleText.setText(host.getString(R.string.succesfully_image_converted));
            convertButtonCard.setVisibility(View.GONE);
            fileNameText.setText(resultFileName);
            // The result dialog opens through the interstitial's callback, so it appears only when
            // the ad manager calls openResultFile.
            InterstitialAdManager.getInstance().show(host, this::openResultFile);
        }
    }

    private void onBrowseClicked(View view) {
        // Camera is requested first (code 106) and storage second (code 105). After the camera
        // grant, onPermissionGranted continues with the storage check, so the picker opens only
        // after both.
        if (!hasPermission(Manifest.permission.CAMERA)) {
            requestPermission(Manifest.permission.CAMERA, 106);
        } else if (!hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 105);
        } else {
            launchFilePicker(convertType);
        }
    }

    private void onConvertClicked(View view) {
        showFileNameDialog();
    }

    private void onReadyCardClicked(View view) {
        // Taps before a successful conversion do nothing.
        if (conversionSucceeded) {
            showResultDialog(resultFileName, resultPath);
        }
    }

    private void onFilePicked(ActivityResult result) {
        // Only the first returned file is used, even if more come back.
        if (result != null && result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            if (data != null) {
                try {
                    ArrayList<MediaFile> files = data.getParcelableArrayListExtra("MEDIA_FILES");
                    if (files != null && files.size() > 0) {
                        MediaFile file = files.get(0);
                        if (file != null && file.getPath() != null) {
                            // Switches from the browse panel to the ready panel and shows the
                            // convert button for the picked file.
                            browseLayout.setVisibility(View.GONE);
                            readyLayout.setVisibility(View.VISIBLE);
                            convertButtonCard.setVisibility(View.VISIBLE);

                            Uri imageUri = AppUtils.getFileUri(host, file.getPath());
                            // May be null if the file cannot be decoded, because loadBitmap
                            // swallows errors.
                            sourceBitmap = loadBitmap(imageUri);
                            historyIcon.setImageResource(getHistoryIcon(convertType));
                            fileNameText.setText(file.getName());
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }

    private void openResultFile() {
        showResultDialog(resultFileName, resultPath);
    }

    /**
     * Every branch allows a single selection. Codes 13 and 14 list .gif files as plain files; 15
     * and 18 show JPEG-family images with capture on; 16 shows PNG images; 17 shows WEBP with
     * capture off; any other code shows JPEG and PNG and skips zero-size files.
     */
    public final void launchFilePicker(int type) {
        Intent intent = new Intent(host, MyFilePickerActitiy.class);

        switch (type) {
            case 13:
            case 14:
                intent.putExtra("CONFIGS", new FilePickerConfig.FilePickerConfigBuilder()
                        .setCheckPermission(true)
                        .setShowVideos(false)
                        .setShowAudios(false)
                        .setShowImages(false)
                        .setSingleChoiceMode(true)
                        .enableImageCapture(false)
                        .setShowFiles(true)
                        .setMaxSelection(1)
                        .setSuffixes("gif")
                        .build());
                break;
            case 15:
            case 18:
                intent.putExtra("CONFIGS", new FilePickerConfig.FilePickerConfigBuilder()
                        .setCheckPermission(true)
                        .setShowVideos(false)
                        .setShowImages(true)
                        .setSingleChoiceMode(true)
                        .enableImageCapture(true)
                        .setShowFiles(false)
                        .setShowAudios(false)
                        .setMaxSelection(1)
                        .setSuffixes("jpeg", "jpg", "jpe", "jfif")
                        .build());
                break;
            case 16:
                intent.putExtra("CONFIGS", new FilePickerConfig.FilePickerConfigBuilder()
                        .setCheckPermission(true)
                        .setShowVideos(false)
                        .setShowAudios(false)
                        .setShowImages(true)
                        .setSingleChoiceMode(true)
                        .enableImageCapture(true)
                        .setShowFiles(false)
                        .setMaxSelection(1)
                        .setSuffixes("png")
                        .build());
                break;
            case 17:
                intent.putExtra("CONFIGS", new FilePickerConfig.FilePickerConfigBuilder()
                        .setCheckPermission(true)
                        .setShowAudios(false)
                        .setShowVideos(false)
                        .setShowImages(true)
                        .setSingleChoiceMode(true)
                        .enableImageCapture(false)
                        .setShowFiles(false)
                        .setMaxSelection(1)
                        .setSuffixes("webp")
                        .build());
                break;
            default:
                intent.putExtra("CONFIGS", new FilePickerConfig.FilePickerConfigBuilder()
                        .setCheckPermission(true)
                        .setShowVideos(false)
                        .setShowAudios(false)
                        .setShowImages(true)
                        .setSingleChoiceMode(true)
                        .enableImageCapture(true)
                        .setMaxSelection(1)
                        .setSuffixes("jpeg", "jpg", "jpe", "jfif", "png")
                        .setSkipZeroSizeFiles(true)
                        .build());
                break;
        }

        filePickerLauncher.launch(intent);
    }

    /**
     * Returns null for a null Uri and for any exception, including when opening the descriptor
     * fails. BitmapFactory also returns null when the data cannot be decoded.
     */
    public final Bitmap loadBitmap(Uri uri) {
        Bitmap bmp = null;
        if (uri == null) return null;

        try {
            ParcelFileDescriptor descriptor =
                    host.getContentResolver().openFileDescriptor(uri, "r");
            bmp = BitmapFactory.decodeFileDescriptor(descriptor.getFileDescriptor());
            descriptor.close();
        } catch (Exception ignored) {
        }
        return bmp;
    }

    /**
     * Maps the type code to the label saved with the result. For example, 16 gives "PNG to JPG",
     * while 13 and any unknown code fall to "GIF to JPG".
     */
    public final String getConversionLabel(int type) {
        switch (type) {
            case 14:
                return "GIF to PNG";
            case 15:
                return "JPG to PNG";
            case 16:
                return "PNG to JPG";
            case 17:
                return "WEBP to JPG";
            case 18:
                return "JPG to WEBP";
            default:
                return "GIF to JPG";
        }
    }

    /**
     * Codes 13 and 14 share the GIF icon, and 15, 18 and any other code fall to the JPG icon.
     */
    public final int getHistoryIcon(int type) {
        int icon;
        switch (type) {
            case 13:
            case 14:
                icon = R.drawable.icon_gif_history;
                break;
            case 16:
                icon = R.drawable.icon_hist_png;
                break;
            case 17:
                icon = R.drawable.icon_webp;
                break;
            default:
                icon = R.drawable.icon_hist_jpg;
                break;
        }
        return icon;
    }

    /**
     * The dialog can't be cancelled with back or by touching outside it, so only the locate, open
     * and close controls dismiss it. The path is captured by the open button's lambda, so later
     * changes to resultPath don't affect an open dialog.
     */
    public void showResultDialog(String fileName, String path) {
        View dialogView = LayoutInflater.from(host).inflate(R.layout.oncompletedialogue, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(host);

        if (dialogView.getParent() != null) {
            ((ViewGroup) dialogView.getParent()).removeAllViews();
        }
        builder.setCancelable(false);

        Button locateBtn = dialogView.findViewById(R.id.btn_locate);
        Button openBtn = dialogView.findViewById(R.id.btn_open_pdf);
        TextView nameText = dialogView.findViewById(R.id.textView);
        TextView titleText = dialogView.findViewById(R.id.trans_history_txt_id);
        ImageView closeIcon = dialogView.findViewById(R.id.icon_close_dialogue);
        ImageView typeIcon = dialogView.findViewById(R.id.icon_history);

        titleText.setText(host.getString(R.string.succesfully_image_converted));
        typeIcon.setImageResource(AppUtils.getFileIconResource(convertType));
        nameText.setText(fileName);
        builder.setView(dialogView);
        CardView card = dialogView.findViewById(R.id.card_ready_file);

        // In the light theme the layout's own colours are kept, and only the night theme overrides
        // them.
        if (settings.getThemeMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            card.setCardBackgroundColor(ContextCompat.getColor(host, R.color.card_color_dark));
            nameText.setTextColor(ContextCompat.getColor(host, R.color.WhiteColor));
            openBtn.setBackgroundResource(R.drawable.bg_exit_round_yes_dark);
            closeIcon.setColorFilter(ContextCompat.getColor(host, R.color.card_color_dark));
        }

        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        locateBtn.setOnClickListener(v -> onLocateClicked(dialog, v));
        openBtn.setOnClickListener(v -> onOpenPdfClicked(path, dialog, v));
        closeIcon.setOnClickListener(v -> onCloseClicked(dialog, v));

        if (dialog.getWindow() != null) {
            // The transparent window background lets the layout's own rounded card shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
    }

    /**
     * Asks the host to locate the file, if a host listener is set, and then closes the dialog.
     */
    private void onLocateClicked(AlertDialog dialog, View v) {
        if (callback != null) {
            callback.onLocateFile();
        }
        dialog.dismiss();
    }

    /**
     * Hands the saved output path to PathUtils.openFile, then closes the dialog.
     */
    private void onOpenPdfClicked(String path, AlertDialog dialog, View v) {
        storageHelper.openFile(path);
        dialog.dismiss();
    }

    /**
     * Static because it uses no fragment state, only the dialog it is given.
     */
    public static void onCloseClicked(AlertDialog dialog, View view) {
        dialog.dismiss();
    }

    @Override
    public void onStoragePermissionChanged(boolean granted) {
        super.onStoragePermissionChanged(granted);
        // The picker opens whatever the value of granted; its config asks it to check permissions
        // itself.
        launchFilePicker(convertType);
    }

    @Override
    public void onPermissionGranted() {
        super.onPermissionGranted();

        // This is reached after the camera grant from onBrowseClicked, so storage is checked next
        // before the picker opens.
        if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            launchFilePicker(convertType);
        } else {
            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 105);
        }
    }

    @Override
    public void onThemeChanged() {
        applyTheme();
    }

    /**
     * Night mode uses dark backgrounds, white text and a red convert button; otherwise the main
     * area is red, the cards are white and the text is black. It needs the views from initViews,
     * and it runs both at creation and on every theme change.
     */
    public final void applyTheme() {
        int white = ContextCompat.getColor(host, R.color.WhiteColor);
        int red = ContextCompat.getColor(host, R.color.RedColor);

        if (settings.getThemeMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            int darkCard = ContextCompat.getColor(host, R.color.card_color_dark);

            subMainLayout.setBackgroundResource(R.drawable.bg_main_dark);
            browseLayout.setBackgroundResource(R.drawable.bg_dotted_sheet_dark);

            browseText.setTextColor(white);
            titleText.setTextColor(white);
            conversionTitleText.setTextColor(white);
            fileNameText.setTextColor(white);
            convertText.setTextColor(white);

            mainLayout.setBackgroundColor(darkCard);
            convertButtonCard.setCardBackgroundColor(red);
            readyFileCard.setCardBackgroundColor(darkCard);

        } else {
            int black = ContextCompat.getColor(host, R.color.BlackColor);

            subMainLayout.setBackgroundResource(R.drawable.bg_main);
            browseLayout.setBackgroundResource(R.drawable.bg_dotted_sheet);

            browseText.setTextColor(black);
            titleText.setTextColor(black);
            conversionTitleText.setTextColor(black);
            fileNameText.setTextColor(black);
            convertText.setTextColor(black);

            mainLayout.setBackgroundColor(red);
            convertButtonCard.setCardBackgroundColor(white);
            readyFileCard.setCardBackgroundColor(white);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // nativeAdHelper exists only for users who see ads.
        if (nativeAdHelper != null) nativeAdHelper.destroy();
        cancelConversion();
        // Ends the progress-thread chain after its current pass once the fragment is gone.
        conversionDone = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Undoes the addListener from onViewCreated, so convertArgs must be set by the time the
        // fragment detaches.
        convertArgs.removeListener(this);
    }
}
