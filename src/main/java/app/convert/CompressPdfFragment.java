/*
 * Runs a screen that compresses one PDF chosen by the user to a typed percentage and then offers
 * to open or locate the result. A browse click checks storage permission and opens a picker.
 * onFilePicked stores sourcePath and shows the convert card, and a convert click has
 * startCompression launch a CompressPdfTask with this fragment as its listener. onCompressStart
 * shows a progress bar that a chain of worker threads sweeps until onCompressFinished sets
 * progressFinished. On success, sourcePath is replaced by the output path and the completion
 * dialog appears after the interstitial callback. onViewCreated must bind the views before any
 * click or callback arrives, and the host activity must be a LocateFileListener.
 */
package app.convert;

import ads.NativeAdLoader;
import ads.InterstitialAdManager;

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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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

import app.pdf.callback.CompressListener;
import listeners.LocateFileListener;

import callbacks.ThemeChangeListener;
import callbacks.ConversionRequest;

import java.util.ArrayList;

import app.util.CompressPdfTask;
import app.util.AppUtils;
import app.util.UiHelper;
import app.util.PathUtils;
import app.util.EncryptionChecker;

/**
 * The fragment is its own click handler, compression listener and theme listener; host, settings,
 * hasPermission and requestPermission are inherited rather than declared here.
 */
public class CompressPdfFragment extends PermissionFragment
        implements View.OnClickListener, CompressListener, ThemeChangeListener {

    // ── Bundle keys ────────────────────────────────────────────────────────────
    private static final String ARG_TYPE = "type";
    /**
     * This key holds an int that is read into conversionType and later passed to
     * saveConvertedFile.
     */
    private static final String ARG_TYPE_CONVERT = "type_convert";
    private static final String ARG_ICON = "image";
    /**
     * This key holds the ConversionRequest parcel, which bindViews reads and registers this
     * fragment with.
     */
    private static final String ARG_OPTS = "a";

    // ── IDs & codes ────────────────────────────────────────────────────────────
    private static final int PROGRESS_STEP = 25; // ms between progress ticks

    /**
     * This request code is passed to requestPermission when the browse area is tapped without
     * write storage permission.
     */
    private static final int PERM_REQUEST_COMPRESS = 105;

    // ── State ──────────────────────────────────────────────────────────────────
    public Handler uiHandler;
    /**
     * This stop flag for the progress thread chain is set false by onCompressStart and true by
     * onCompressFinished and onDestroy; startProgressThread reads it before each new sweep.
     */
    public boolean progressFinished = false;
    /**
     * This flag becomes true only after a successful compression and gates the ready card's tap to
     * reopen the completion dialog.
     */
    public boolean resultReady = false;

    /**
     * Worker threads raise this from 0 to 100 and reset it, while updateProgress reads it on the
     * UI thread.
     */
    public int progressValue = 0;

    // ── Views ──────────────────────────────────────────────────────────────────
    public LinearLayout compressLayout;
    public RelativeLayout mainLayout;
    public RelativeLayout mainSubLayout;
    public RelativeLayout browseLayout;
    public RelativeLayout fileReadyLayout;
    public AppCompatImageView historyIcon;
    public ProgressBar progressBar;
    public CardView readyCard;
    public CardView convertCard;
    public EditText percentEdit;
    public AppCompatTextView titleText;
    public AppCompatTextView convertText;
    public AppCompatTextView browseText;
    public AppCompatTextView statusText;
    public AppCompatTextView fileNameText;

    // ── Helpers ────────────────────────────────────────────────────────────────
    public ConversionRequest argsParcel;
    public NativeAdLoader nativeAdLoader;
    public EncryptionChecker pdfSecurityChecker;
    public CompressPdfTask compressTask;
    public LocateFileListener compressListener;
    /**
     * This is null until a file is picked, and startCompression rejects null; after a successful
     * run it holds the output path instead of the input.
     */
    public String sourcePath;
    /**
     * This holds the output file name without its extension, used as the dialog text and the
     * viewer's filename extra.
     */
    public String outputName;

    // activity-result launcher for the file picker
    public final ActivityResultLauncher<Intent> filePickerLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    this::onFilePicked);

    /**
     * This stays 0 when the fragment has no arguments.
     */
    public int conversionType = 0;

    /**
     * The locate action is handed to the host activity, cast in onViewCreated; the dialog is
     * dismissed whether or not a listener is present.
     */
    private void onLocateClicked(AlertDialog dialog, View v) {
        if (compressListener != null) {
            compressListener.onLocateFile();
        }
        dialog.dismiss();
    }

    /**
     * The file is checked for encryption again before PDFViewerActivity is started with "path" and
     * "filename" extras; an encrypted file gets a toast instead, and the dialog closes in both
     * cases.
     */
    private void onOpenClicked(String path, String fileName, AlertDialog dialog,
                               View v) {
        if (!pdfSecurityChecker.isEncrypted(path)) {
            Intent i = new Intent(host,
                    PDFViewerActivity.class);
            i.putExtra("path", path);
            i.putExtra("filename", fileName);
            host.startActivity(i);
        } else {
            UiHelper.getInstance().showToast(
                    host,
                    R.string.encrypted_pdf);
        }
        dialog.dismiss();
    }

    /**
     * The close icon only dismisses, so this handler needs no instance state.
     */
    public static void dismissDialog(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * A cancelled picker, missing data, an empty list or a null path all return without changing
     * anything, and only the first file is used. An encrypted file is rejected before sourcePath
     * is assigned, so a previous selection stays in place. Any exception is swallowed.
     */
    private void onFilePicked(ActivityResult result) {
        if (result == null || result.getResultCode() != Activity.RESULT_OK || result.getData() == null) {
            return;
        }
        try {
            ArrayList<MediaFile> files = result.getData()
                    .getParcelableArrayListExtra("MEDIA_FILES");
            if (files == null || files.size() <= 0) {
                return;
            }
            MediaFile mf = files.get(0);
            if (mf == null || mf.getPath() == null) {
                return;
            }

            if (pdfSecurityChecker.isEncrypted(mf.getPath())) {
                UiHelper.getInstance().showToast(
                        host,
                        R.string.encrypted_pdf);
                return;
            }
            sourcePath = mf.getPath();
            fileNameText.setText(PathUtils.getFileName(sourcePath));
            historyIcon.setImageResource(R.drawable.icon_history_pdf);
            // Replaces the browse area with the file-ready area and reveals the convert button.
            browseLayout.setVisibility(View.GONE);
            fileReadyLayout.setVisibility(View.VISIBLE);
            convertCard.setVisibility(View.VISIBLE);

        } catch (Exception ignored) {
        }
    }

    /**
     * This is reached from the interstitial callback, when outputName and sourcePath already
     * describe the compressed file.
     */
    private void onProgressFinished() {
        showCompletedDialog(outputName, sourcePath);
    }


    /**
     * This runs on the handler's thread and reads progressValue when it runs, so a delayed post
     * can show a later value than the one it was posted for.
     */
    private void updateProgress() {
        progressBar.setProgress(progressValue);
    }

    /**
     * This runs on a background thread, so each tick is posted to uiHandler rather than touching
     * the ProgressBar directly. One sweep is 100 ticks of 25 ms, about 2.5 s. At 100 the value
     * resets to 0 and a new thread starts another sweep. This repeats until onCompressFinished (or
     * onDestroy) sets progressFinished, so the bar cycles for as long as the task runs.
     */
    private void runProgressLoop() {
        while (progressValue < 100) {
            progressValue++;
            uiHandler.post(this::updateProgress);
            try {
                Thread.sleep(PROGRESS_STEP);
            } catch (InterruptedException e) {
                progressFinished = false;
            }
        }
        // Each sweep runs on a new thread and this thread ends after starting the next one, so at
        // most one chain normally runs per compression.
        progressValue = 0;
        startProgressThread();
    }

    /**
     * After the superclass handles the change, the picker is opened whatever granted is; the
     * picker itself is configured with setCheckPermission(true).
     */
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
     * The four values go into the arguments bundle; type becomes the title text and opts must be
     * non-null for bindViews to register the listener.
     */
    public static CompressPdfFragment newInstance(String type, int typeConvert, int images,
                                                  ConversionRequest opts) {
        CompressPdfFragment frag = new CompressPdfFragment();
        Bundle b = new Bundle();
        b.putString(ARG_TYPE, type);
        b.putInt(ARG_TYPE_CONVERT, typeConvert);
        b.putInt(ARG_ICON, images);
        b.putParcelable(ARG_OPTS, opts);
        frag.setArguments(b);
        return frag;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_compress_pdf, container, false);
    }

    /**
     * Detaching the task's listener keeps a late result from touching this fragment's views, and
     * setting the flag makes the progress chain stop at the end of its current sweep.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (nativeAdLoader != null) nativeAdLoader.destroy();
        if (compressTask != null) compressTask.setListener(null);
        progressFinished = true;
    }


    /**
     * Any outcome hides the bar and stops the progress chain. Success needs the flag plus a
     * non-null outputPath and sourcePath; anything else takes the error branch.
     */
    @Override
    public void onCompressFinished(String outputPath, Boolean success) {
        progressBar.setVisibility(View.GONE);
        progressFinished = true;
        if (success && outputPath != null && sourcePath != null) {
            compressLayout.setVisibility(View.GONE);
            convertCard.setVisibility(View.GONE);
            resultReady = true;
            // A later compression now starts from this output: "/docs/report_compress30%.pdf" at
            // 50 would write "/docs/report_compress30%_compress50%.pdf".
            sourcePath = outputPath;
            // For example, "/docs/report_compress30%.pdf" gives "report_compress30%".
            outputName = AppUtils.removeExtension(PathUtils.getFileName(outputPath));
            // The result is recorded with the type from the arguments and the label "Compress
            // PDF".
            AppUtils.saveConvertedFile(
                    host,
                    outputName,
                    sourcePath,
                    conversionType,
                    "Compress PDF"
            );
            statusText.setText(host.getString(R.string.file_converted));
            convertCard.setVisibility(View.GONE);
            fileNameText.setText(outputName);

            // The completion dialog waits for the interstitial manager's callback rather than
            // appearing at once.
            InterstitialAdManager.getInstance().show(host, () -> {
                onProgressFinished();
            });
        } else {
            // On failure the percentage field and convert button come back, and sourcePath is
            // unchanged, so the user can retry on the same file.
            compressLayout.setVisibility(View.VISIBLE);
            convertCard.setVisibility(View.VISIBLE);
            statusText.setText(host.getString(R.string.error_occur));
            UiHelper.getInstance().showToast(
                    host,
                    R.string.error_occur);
        }
    }

    /**
     * This needs bindViews to have run, since it reads every bound view; night mode uses dark
     * backgrounds with white text, and any other mode uses black text on light cards.
     */
    public final void applyTheme() {
        int white = ContextCompat.getColor(host, R.color.WhiteColor);
        if (settings.getThemeMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            mainSubLayout.setBackgroundResource(R.drawable.bg_main_dark);
            browseLayout.setBackgroundResource(R.drawable.bg_dotted_sheet_dark);
            browseText.setTextColor(white);
            titleText.setTextColor(white);
            statusText.setTextColor(white);
            fileNameText.setTextColor(white);
            convertText.setTextColor(white);
            mainLayout.setBackgroundColor(ContextCompat.getColor(host, R.color.card_color_dark));
            convertCard.setCardBackgroundColor(
                    ContextCompat.getColor(host, R.color.RedColor));
            readyCard.setCardBackgroundColor(ContextCompat.getColor(host, R.color.card_color_dark));
        } else {
            int black = ContextCompat.getColor(host, R.color.BlackColor);
            mainSubLayout.setBackgroundResource(R.drawable.bg_main);
            browseLayout.setBackgroundResource(R.drawable.bg_dotted_sheet);
            browseText.setTextColor(black);
            titleText.setTextColor(black);
            statusText.setTextColor(black);
            fileNameText.setTextColor(black);
            convertText.setTextColor(black);
            mainLayout.setBackgroundColor(ContextCompat.getColor(host, R.color.RedColor));
            convertCard.setCardBackgroundColor(white);
            readyCard.setCardBackgroundColor(white);
        }
    }


    /**
     * The dialog cannot be cancelled by back or an outside touch, so only its three buttons close
     * it; only night mode restyles it, and other modes keep the layout's own colours.
     */
    public void showCompletedDialog(String outputName, String pdfPath) {
        View v = LayoutInflater.from(host).inflate(R.layout.oncompletedialogue, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(
                host);
        // A view inflated with a null root normally has no parent, so this only guards against
        // reuse.
        if (v.getParent() != null) {
            ((ViewGroup) v.getParent()).removeAllViews();
        }
        builder.setCancelable(false);
        Button locate = v.findViewById(R.id.btn_locate);
        Button open = v.findViewById(R.id.btn_open_pdf);
        AppCompatTextView msg = v.findViewById(R.id.textView);
        AppCompatImageView close = v.findViewById(R.id.icon_close_dialogue);
        msg.setText(outputName);
        builder.setView(v);
        CardView card = v.findViewById(R.id.card_ready_file);
        if (settings.getThemeMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            card.setCardBackgroundColor(
                    ContextCompat.getColor(host,
                            R.color.card_color_dark));
            msg.setTextColor(
                    ContextCompat.getColor(
                            host,
                            R.color.WhiteColor));
            open.setBackgroundResource(R.drawable.bg_exit_round_yes_dark);
            close.setColorFilter(
                    ContextCompat.getColor(
                            host, R.color.card_color_dark));
        }

        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        locate.setOnClickListener(vv -> onLocateClicked(dialog, vv));
        open.setOnClickListener(vv -> onOpenClicked(pdfPath, outputName, dialog, vv));
        close.setOnClickListener(vv -> dismissDialog(dialog, vv));
        if (dialog.getWindow() != null) {
            // A transparent window lets the layout's own card shape show instead of the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
    }

    /**
     * Accepted percentages are 1 to 100; text that is not an integer and out-of-range values both
     * show the same invalid-entry toast.
     */
    public final void startCompression(String pctStr) {
        try {
            int pct = Integer.parseInt(pctStr);
            if (pct > 100 || pct <= 0 || sourcePath == null) {
                UiHelper.getInstance().showToast(
                        host,
                        R.string.invalid_entry);
                return;
            }
            // The destination is the source path with its extension rewritten. For example,
            // "/docs/report.pdf" at 30 becomes "/docs/report_compress30%.pdf". Only the file's own
            // extension is rewritten.
            String dest = AppUtils.removeExtension(sourcePath) +
                    "_compress" + pct + "%" +
                            host.getString(R.string.pdf_ext);
            // Detaching the previous task means a run that finishes late cannot call onCompressFinished
            // and overwrite the state of the new run.
            if (compressTask != null) compressTask.setListener(null);
            // The task receives 100 minus the percentage: 30 gives 70, and 100 gives 0.
            compressTask = new CompressPdfTask(sourcePath, dest, 100 - pct);
            compressTask.setListener(this);
            compressTask.execute();
        } catch (NumberFormatException ex) {
            UiHelper.getInstance().showToast(
                    host,
                    R.string.invalid_entry);
        }
    }

    /**
     * Looks up every view field, routes the browse area, convert card and ready card taps to
     * onClick, and reads the arguments.
     */
    public final void bindViews(View view) {
        mainSubLayout = view.findViewById(R.id.rl_sub_main);
        convertText = view.findViewById(R.id.tv_btn_convert);
        browseText = view.findViewById(R.id.tv_browse_file);
        mainLayout = view.findViewById(R.id.rl_main_layout);
        compressLayout = view.findViewById(R.id.compress_layout);
        // A no-argument Handler binds to the calling thread's Looper, which here is the main
        // thread, so posts from worker threads update the bar on the UI thread.
        uiHandler = new Handler();
        titleText = view.findViewById(R.id.tv_title);
        historyIcon = view.findViewById(R.id.icon_history);
        progressBar = view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        statusText = view.findViewById(R.id.tv_title_conversion);
        fileNameText = view.findViewById(R.id.textView);
        readyCard = view.findViewById(R.id.card_ready_file);
        readyCard.setOnClickListener(this);
        fileReadyLayout = view.findViewById(R.id.rl_file_ready);
        percentEdit = view.findViewById(R.id.et_compress);
        browseLayout = view.findViewById(R.id.rl_browse_file);
        browseLayout.setOnClickListener(this);
        convertCard = view.findViewById(R.id.btn_convert_files);
        convertCard.setOnClickListener(this);
        // argsParcel is taken from the arguments. When those arguments exist, this fragment is
        // registered as its listener, and it is removed again in onDetach.
        Bundle args = getArguments();
        if (args != null) {
            conversionType = args.getInt(ARG_TYPE_CONVERT);
            titleText.setText(args.getString(ARG_TYPE));
            argsParcel = args.getParcelable(ARG_OPTS);
            argsParcel.addListener(this);
        }
    }

    /**
     * The picker is limited to one non-empty ".pdf" file with images, videos and audio hidden, and
     * its result goes to onFilePicked.
     */
    public final void openFilePicker() {
        Intent i = new Intent(host,
                MyFilePickerActitiy.class);
        i.putExtra("CONFIGS", new FilePickerConfig.FilePickerConfigBuilder()
                .setCheckPermission(true).setShowImages(false).setShowVideos(false).setShowAudios(false).setMaxSelection(1)
                .setShowFiles(true)
                .setSuffixes("pdf").setSkipZeroSizeFiles(true).build());
        filePickerLauncher.launch(i);
    }

    /**
     * Each call that passes the flag check starts one new thread running one sweep.
     */
    public void startProgressThread() {

        if (progressFinished) {
            return;
        }
        new Thread(this::runProgressLoop).start();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // This undoes the registration made in bindViews.
        argsParcel.removeListener(this);
    }

    /**
     * The flag is reset before the thread starts because a previous run leaves it true, which
     * would make startProgressThread return at once.
     */
    @Override
    public void onCompressStart() {
        convertCard.setVisibility(View.GONE);
        compressLayout.setVisibility(View.GONE);
        statusText.setText(host.getString(R.string.please_wait_converting));
        progressBar.setVisibility(View.VISIBLE);
        progressFinished = false;
        startProgressThread();
    }

    /**
     * Taps are routed by view id: browse needs write storage permission first, convert needs
     * non-blank percentage text, and the ready card only acts after a successful run.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_browse_file:
                if (hasPermission(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    openFilePicker();
                } else {
                    requestPermission(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            PERM_REQUEST_COMPRESS);
                }
                break;
            case R.id.btn_convert_files: {
                if (UiHelper.getInstance().isBlank(percentEdit.getText().toString())) {
                    UiHelper.getInstance().showToast(
                            host,
                            R.string.snackcompress_not_blank);
                    // Returning here has the same effect as breaking, since nothing follows the
                    // switch.
                    return;
                } else {
                    startCompression(percentEdit.getText().toString());
                    break;
                }
            }
            case R.id.card_ready_file:
                if (resultReady) showCompletedDialog(outputName, sourcePath);
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The native ad is loaded only for users who have not purchased, with a background colour
        // matching the current theme.
        if (!settings.isPurchased()) {
            nativeAdLoader = new NativeAdLoader(
                    host);
            Log.d("AdsInformation", "Call Pdf_Converter Native");
            if (settings.getThemeMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                nativeAdLoader.loadAd(
                        view.findViewById(R.id.flNative),
                        -1,
                        ContextCompat.getColor(host, R.color.card_color_dark),
                        host.getString(
                                R.string.pdf_converter_native_id),
                        settings.isNativeAdsEnabled());
            } else {
                nativeAdLoader.loadAd(
                        view.findViewById(R.id.flNative),
                        -1,
                        ContextCompat.getColor(host, R.color.RedColor),
                        host.getString(
                                R.string.pdf_converter_native_id),
                        settings.isNativeAdsEnabled());
            }
        }
        // The checker and listener are set before bindViews because file picks and dialog buttons
        // depend on them; applyTheme must follow bindViews because it styles the bound views.
        pdfSecurityChecker = new EncryptionChecker(host);
        // The host activity must implement LocateFileListener, otherwise this cast throws.
        compressListener = (LocateFileListener) host;

        bindViews(view);
        applyTheme();
    }
}
