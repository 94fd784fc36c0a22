/*
 * Lets the user pick one PDF, converts it to images in the background and shows progress, result
 * and ads. onViewCreated runs the base class setup that assigns host and settings, then creates
 * the EncryptionChecker, binds views and applies the theme. A browse tap checks storage permission
 * and opens the picker, and onPickerResult stores filePath and pdfUri and shows the ready layout.
 * A convert tap goes through startConversion, which asks for a password when the file is
 * encrypted, to runConverter. The task then reports back through onConvertStarted and
 * onConvertResult. The progress, progressFinished and handler fields are shared between the main
 * thread and a background thread that animates the bar.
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
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.R;
import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.filePicker.FilePickerConfig;
import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.filePicker.MediaFile;
import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.filePicker.MyFilePickerActitiy;

import app.pdf.callback.ConvertStateListener;

import callbacks.ThemeChangeListener;
import callbacks.ConversionRequest;

import java.util.ArrayList;

import app.util.AppUtils;
import app.util.UiHelper;
import app.util.PathUtils;
import app.util.EncryptionChecker;
import app.util.ImageConverterTask;

/**
 * Registers itself as a listener for conversion state and theme changes, and reacts to storage
 * permission through the PermissionFragment hooks.
 */
public class PdfToImageFragment extends PermissionFragment implements ConvertStateListener, ThemeChangeListener {

    /**
     * Value from 0 to 100 shown on the bar. The loop thread writes it, and updateProgress reads it
     * on the main thread.
     */
    public int progress = 0;
    public Handler handler;
    /**
     * When true, startProgressThread starts no new loop thread. onConvertResult and onDestroyView
     * set it, and onConvertStarted clears it.
     */
    public boolean progressFinished = false;
    /**
     * Becomes true only after a conversion returns at least one output path. From then on, a tap
     * on the ready card reopens the completion dialog.
     */
    public boolean isFinished = false;
    /**
     * Assigned from the picked file in onPickerResult. The converter task uses it together with
     * filePath.
     */
    public Uri pdfUri;
    /**
     * Path of the picked PDF. startConversion checks it for encryption and passes it to the
     * converter, so a file must be picked first.
     */
    public String filePath;
    public AppCompatTextView titleText;
    public AppCompatTextView statusText;
    public RelativeLayout rootLayout;
    public ConversionRequest fileSource;
    public AppCompatTextView fileNameText;

    public EncryptionChecker passwordChecker;
    public RelativeLayout mainLayout;
    public ProgressBar progressBar;
    public RelativeLayout browseLayout;
    public RelativeLayout readyLayout;
    public AppCompatTextView tvConvert;
    public AppCompatTextView tvBrowseFile;
    public AppCompatImageView iconHistory;
    /**
     * One-element array holding the user's password. It stays null until an encrypted file is
     * converted, and each encrypted conversion replaces it with a new array.
     */
    public String[] password;
    public CardView readyCard;
    public CardView convertCard;
    public NativeAdLoader nativeAds;
    public ImageConverterTask converterTask;
    /**
     * Registered during field initialization, which is before the fragment is created, as the
     * activity result API requires. Picker results arrive in onPickerResult.
     */
    public final ActivityResultLauncher<Intent> filePickerLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    this::onPickerResult);

    /**
     * Stores the arguments under the keys "type", "type_convert" and "a". bindViews later reads
     * "type" as the title and "a" as the ConversionRequest, so "a" must not be null.
     */
    public static PdfToImageFragment newInstance(String type, int type_convert, ConversionRequest file) {
        PdfToImageFragment pdfToImageFragment = new PdfToImageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putInt("type_convert", type_convert);
        bundle.putParcelable("a", file);
        pdfToImageFragment.setArguments(bundle);
        return pdfToImageFragment;
    }

    /**
     * The view argument is not used. The signature only fits the close icon's click lambda.
     */
    public static void dismissConvertDialog(@NonNull AlertDialog dialog, View view) {
        dialog.dismiss();
    }

    private void onReadyCardClick(View view) {
        if (isFinished) {
            showConvertingDialog();
        }
    }

    /**
     * Request code 105 comes back through PermissionFragment.onRequestPermissionsResult as
     * onStoragePermissionChanged(false). Once the permission is granted, that callback opens the
     * picker here.
     */
    private void onBrowseClick(View view) {
        if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            openFilePicker();
        } else {
            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 105);
        }
    }

    private void onConvertClick(View view) {
        startConversion();
    }

    /**
     * Each early return leaves the screen as it was: a cancelled picker, no data, a null or empty
     * list, or a first file without a path. Only the first file is used, which matches the
     * picker's limit of one selection. Any exception is caught and dropped.
     */
    private void onPickerResult(ActivityResult result) {
        if (result == null || result.getResultCode() != Activity.RESULT_OK) {
            return;
        }
        Intent data = result.getData();
        if (data == null) {
            return;
        }
        try {
            ArrayList<MediaFile> files = data.getParcelableArrayListExtra("MEDIA_FILES");
            if (files == null) {
                return;
            }
            if (files.size() <= 0) {
                return;
            }
            MediaFile mediaFile = files.get(0);
            if (mediaFile == null || mediaFile.getPath() == null) {
                return;
            }
            // Encrypted PDFs are taken too: startConversion asks for their password.
            filePath = mediaFile.getPath();
            pdfUri = AppUtils.getFileUri(host, mediaFile.getPath());
            String filename = PathUtils.getFileName(filePath);
            fileNameText.setText(filename);
            iconHistory.setImageResource(R.drawable.icon_history_pdf);
            // Swaps the browse area for the ready area and shows the convert button, which
            // startConversion depends on.
            browseLayout.setVisibility(View.GONE);
            readyLayout.setVisibility(View.VISIBLE);
            convertCard.setVisibility(View.VISIBLE);
        } catch (Exception ignored) {
        }
    }

    /**
     * Blank input only shows a toast and starts nothing. Any other text is written into the array
     * that startConversion created and then passed to the converter.
     */
    private void onPasswordEntered(MaterialDialog dialog, CharSequence v) {
        if (UiHelper.getInstance().isBlank(v)) {
            UiHelper.getInstance().showToast(host, R.string.snackbar_name_not_blank);
        } else {
            String str = v.toString();
            // password is the one-element array created in startConversion just before this
            // dialog is shown.
            password[0] = str;
            runConverter(password, Boolean.TRUE);
        }
    }

    /**
     * Posted through handler so the bar is updated on the main thread. It reads progress when it
     * runs, not when it was posted.
     */
    private void updateProgress() {
        this.progressBar.setProgress(this.progress);
    }

    // Runs the progress bar to 100 and starts over until the conversion has finished
    private void runProgressLoop() {
        // Each sweep takes 100 steps of 25 ms, so the bar fills from 0 to 100 in about 2.5 seconds
        // before it starts over.
        while (this.progress < 100) {
            this.progress++;
            // The background thread may not touch views, so each step posts the update to the main
            // thread's handler.
            handler.post(this::updateProgress);
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Recursion happens by starting a fresh thread, and startProgressThread stops that once
        // progressFinished becomes true. progressFinished is written on the main thread without
        // synchronization, so the loop may run one extra pass.
        this.progress = 0;
        startProgressThread();
    }

    @Override
    public void onStoragePermissionChanged(boolean enabled) {
        super.onStoragePermissionChanged(enabled);
        openFilePicker();
    }
    @Override
    public void onConvertStarted() {
        this.convertCard.setVisibility(View.GONE);
        this.statusText.setText(this.host.getString(R.string.please_wait_converting));
        this.progressBar.setVisibility(View.VISIBLE);
        progressFinished = false;
        startProgressThread();
    }

    @Override
    public void onThemeChanged() {
        this.applyTheme();
    }

    /**
     * In night mode the text uses the WhiteColor resource on dark backgrounds, with a red convert
     * card. Otherwise the text is black, the main layout is red and both cards are white.
     * MainActivity-style theme listeners call this again through onThemeChanged.
     */
    public final void applyTheme() {
        int textColor;
        int appBarColor =  ContextCompat.getColor(this.host, R.color.WhiteColor);
        if (settings.getThemeMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            textColor = appBarColor;
            rootLayout.setBackgroundResource(R.drawable.bg_main_dark);
            browseLayout.setBackgroundResource(R.drawable.bg_dotted_sheet_dark);
            tvBrowseFile.setTextColor(textColor);
            titleText.setTextColor(textColor);
            statusText.setTextColor(textColor);
            fileNameText.setTextColor(textColor);
            tvConvert.setTextColor(textColor);
            mainLayout.setBackgroundColor(ContextCompat.getColor(this.host, R.color.card_color_dark));
            convertCard.setCardBackgroundColor(ContextCompat.getColor(this.host, R.color.RedColor));
            readyCard.setCardBackgroundColor(ContextCompat.getColor(this.host, R.color.card_color_dark));
        } else {
            int blackColor = ContextCompat.getColor(this.host, R.color.BlackColor);
            rootLayout.setBackgroundResource(R.drawable.bg_main);
            browseLayout.setBackgroundResource(R.drawable.bg_dotted_sheet);
            tvBrowseFile.setTextColor(blackColor);
            titleText.setTextColor(blackColor);
            statusText.setTextColor(blackColor);
            fileNameText.setTextColor(blackColor);
            tvConvert.setTextColor(blackColor);
            mainLayout.setBackgroundColor(ContextCompat.getColor(this.host, R.color.RedColor));
            convertCard.setCardBackgroundColor(appBarColor);
            readyCard.setCardBackgroundColor(appBarColor);
        }
    }

    /**
     * Shows the completion dialog. Back presses and outside touches cannot close it, so only the
     * close icon dismisses it. Both onConvertResult (through the interstitial callback) and the
     * ready card tap call it.
     */
    public void showConvertingDialog() {
        AppCompatImageView closeIcon;
        AlertDialog dialog;
        LayoutInflater inflater = LayoutInflater.from(this.host);
        View view = inflater.inflate(R.layout.pdf_convert_dialogue, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this.host);
        builder.setCancelable(false);
        // The view was inflated with a null root, so it normally has no parent. This only detaches
        // it when one exists.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeAllViews();
        }
        closeIcon = view.findViewById(R.id.icon_close_dialogue);
        if (this.settings.getThemeMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            closeIcon.setColorFilter(ContextCompat.getColor(this.host, R.color.card_color_dark));
        }
        builder.setView(view);
        dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        closeIcon.setOnClickListener((btnView) -> {
            dismissConvertDialog(dialog, btnView);
        });
        if (dialog.getWindow() != null) {
            // A transparent window background lets the inflated layout's own background show
            // instead of the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
    }

    /**
     * Must run after super.onViewCreated, because host is needed for the views and strings.
     */
    public final void bindViews(View view) {
        this.rootLayout = view.findViewById(R.id.rl_sub_main);
        this.tvConvert = view.findViewById(R.id.tv_btn_convert);
        this.tvBrowseFile = view.findViewById(R.id.tv_browse_file);
        this.mainLayout = view.findViewById(R.id.rl_main_layout);
        // Created here on the main thread, so it uses the main looper. Posts from the progress
        // thread therefore run on the UI thread.
        this.handler = new Handler();
        this.titleText = view.findViewById(R.id.tv_title);
        this.iconHistory = view.findViewById(R.id.icon_history);
        this.progressBar = view.findViewById(R.id.progressBar);
        this.progressBar.setVisibility(View.GONE);
        this.statusText = view.findViewById(R.id.tv_title_conversion);
        this.fileNameText = view.findViewById(R.id.textView);
        this.readyCard = view.findViewById(R.id.card_ready_file);
        this.readyCard.setOnClickListener(this::onReadyCardClick);
        this.browseLayout = view.findViewById(R.id.rl_browse_file);
        this.readyLayout = view.findViewById(R.id.rl_file_ready);
        this.convertCard = view.findViewById(R.id.btn_convert_files);
        this.browseLayout.setOnClickListener(this::onBrowseClick);
        this.convertCard.setOnClickListener(this::onConvertClick);
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.titleText.setText(bundle.getString("type"));
            // The ConversionRequest from the arguments gets this fragment as a listener. A bundle
            // without "a" would make addListener throw.
            this.fileSource = bundle.getParcelable("a");
            this.fileSource.addListener(this);
        }
    }

    /**
     * The picker limits the selection to one file with the "pdf" suffix. Its result returns
     * through filePickerLauncher to onPickerResult.
     */
    public final void openFilePicker() {
        Intent intent = new Intent(host, MyFilePickerActitiy.class);
        FilePickerConfig build =
                new FilePickerConfig.FilePickerConfigBuilder()
                        .setShowImages(true)
                        .setShowVideos(false)
                        .setShowAudios(false)
                        .setShowFiles(true)
                        .setMaxSelection(1)
                        .setSuffixes("pdf")
                        .build();
        intent.putExtra("CONFIGS", build);
        filePickerLauncher.launch(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pdf_to_images, container, false);
    }

    public void startConversion() {
        // For an encrypted file, conversion waits for the password dialog, and onPasswordEntered
        // then calls runConverter with the new array.
        if (this.passwordChecker.isEncrypted(this.filePath)) {
            this.password = new String[1];
            new MaterialDialog.Builder(this.host)
                    .title(R.string.enter_password)
                    .content(R.string.decrypt_protected_file)
                    .inputType(InputType.TYPE_TEXT_VARIATION_PASSWORD)
                    .input(null, null, this::onPasswordEntered)
                    .show();
        } else {
            // On this path password may still be null, or may hold a password entered earlier.
            runConverter(this.password, Boolean.FALSE);
        }
    }

    /**
     * Removes this fragment as the task's listener so a late result does not touch views that are
     * gone. It also sets progressFinished so the progress loop stops starting new threads. Both
     * steps happen only if a task was ever created.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        NativeAdLoader nativeAdLoader = this.nativeAds;
        if (nativeAdLoader != null) {
            nativeAdLoader.destroy();
        }
        ImageConverterTask imageTask = this.converterTask;
        if (imageTask != null) {
            imageTask.setListener(null);
            progressFinished = true;
        }
    }

    /**
     * Only the newest task stays attached as listener. The previous one loses its listener but is
     * not stopped here. The passwordEntered argument is not read in this method.
     */
    public final void runConverter(String[] password, Boolean passwordEntered) {
        ImageConverterTask imageTask = converterTask;
        if (imageTask != null) {
            imageTask.setListener(null);
        }
        converterTask = new ImageConverterTask(host, password, filePath, pdfUri);
        converterTask.setListener(this);
        converterTask.execute(new Void[0]);
    }

    /**
     * The loop stops by not starting a new thread here, not by interrupting the thread that is
     * running.
     */
    public void startProgressThread() {
        // A true progressFinished is what ends the progress loop's restarts, because no new thread is
        // started.
        if (this.progressFinished) {
            return;
        }
        new Thread(this::runProgressLoop).start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // fileSource is assigned in bindViews during onViewCreated, which comes before onResume.
        // It is null only when the fragment had no arguments.
        this.fileSource.addListener(this);
    }

    @Override
    public void onConvertResult(int i, ArrayList<String> arrayList) {
        // Setting progressFinished true marks the conversion as done and stops the progress loop. It
        // is set whether the result is a success or a failure.
        progressFinished = true;
        progressBar.setVisibility(View.GONE);
        if (arrayList != null && arrayList.size() > 0) {
            convertCard.setVisibility(View.GONE);
            isFinished = true;
            statusText.setText(host.getString(R.string.file_converted));
            // showConvertingDialog is passed to the interstitial manager as its callback.
            InterstitialAdManager.getInstance().show(host, this::showConvertingDialog);
        } else {
            statusText.setText(host.getString(R.string.error_occur));
            convertCard.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // super must run first, because it assigns host and settings, which every line below uses.
        super.onViewCreated(view, savedInstanceState);
        // Native ads load only for non-premium users. The two theme branches differ only in the
        // background color passed to loadAd.
        if (!settings.isPremium()) {
            nativeAds = new NativeAdLoader(this.host);
            Log.d("AdsInformation", "Call Pdf_Converter Native");
            FrameLayout nativeAdContainer = view.findViewById(R.id.flNative);
            int bgColor;
            String nativePlacement = this.host.getString(R.string.pdf_converter_native_id);
            boolean remoteAdUnit = this.settings.isNativeAdsEnabled();
            if (settings.getThemeMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                bgColor = ContextCompat.getColor(this.host, R.color.card_color_dark);
                nativeAds.loadAd(nativeAdContainer, -1, bgColor, nativePlacement, remoteAdUnit);
            } else {
                bgColor = ContextCompat.getColor(this.host, R.color.RedColor);
                nativeAds.loadAd(nativeAdContainer, -1, bgColor, nativePlacement, remoteAdUnit);
            }
        }
        // Created before bindViews wires the buttons, so startConversion always finds the checker.
        this.passwordChecker = new EncryptionChecker(this.host);
        bindViews(view);
        applyTheme();
    }
}
