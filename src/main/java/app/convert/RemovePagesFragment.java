/*
 * Lets the user pick one PDF, renders its pages to bitmaps in a background task, hands them to a
 * page-rearranging screen, and saves the returned selection as a new "_edited" PDF. A click on the
 * browse area checks storage permission and opens the file picker. onPdfPicked stores the path and
 * Uri and shows the convert card, and a click on that card runs RemovePagesTask with this fragment
 * as its listener. The onConversionStart, onRenderFailed and onPagesRendered callbacks drive the
 * status text and a looping progress animation. onEditResult writes the new file through
 * EncryptionChecker.savePages, records it, and after an interstitial shows a dialog to open or
 * locate the file; the shared failed flag is what stops the animation loop.
 */
package app.convert;

import ads.InterstitialAdManager;
import ads.NativeAdLoader;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.R;
import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.activities.PDFViewerActivity;
import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.activities.RearrangePdfPages;
import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.filePicker.FilePickerConfig;
import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.filePicker.MediaFile;
import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.filePicker.MyFilePickerActitiy;

import listeners.LocateFileListener;
import app.pdf.callback.PageRenderListener;

import callbacks.ThemeChangeListener;
import callbacks.ConversionRequest;

import app.util.AppUtils;
import app.util.EncryptionChecker;
import app.util.PathUtils;
import app.util.RemovePagesTask;
import app.util.UiHelper;

import java.util.ArrayList;
import java.util.List;

public class RemovePagesFragment  extends PermissionFragment implements View.OnClickListener, PageRenderListener, ThemeChangeListener
{
    /**
     * Created in onViewCreated; rejects encrypted files when a file is picked, edited or opened,
     * and writes the edited pages in onEditResult.
     */
    public EncryptionChecker pdfChecker;
    /**
     * Content Uri built from the picked path; it is passed together with inputPath to
     * RemovePagesTask.
     */
    public Uri inputUri;

    /**
     * Path of the picked PDF until a save succeeds; it then points to the edited file, so the
     * ready card and the completion dialog refer to the output.
     */
    public String inputPath;

    /**
     * File name without extension of the last saved output, set only on a successful save in
     * onEditResult.
     */
    public String outputName;

    /**
     * The host activity, cast in onViewCreated; it is told to locate the file when the dialog's
     * locate button is pressed.
     */
    public LocateFileListener hostListener;
    /**
     * Created in bindViews on the main thread, so the progress worker thread can post bar updates
     * back to that thread.
     */
    public Handler mainHandler;
    public RelativeLayout  browseLayout, mainLayout, subMainLayout;

    public CardView convertCard, readyCard;
    public RelativeLayout readyLayout;
    public AppCompatTextView convertLabel,browseLabel, statusView , fileNameView, titleView;
    public ProgressBar progressBar;
    public AppCompatImageView historyIcon;
    public NativeAdLoader nativeAd;
    /**
     * Read from argument key "a"; this fragment registers as its listener so that
     * onConversionStart reaches it.
     */
    public ConversionRequest request;

    public final int initialCount = 0;
    /**
     * While true, startProgressThread refuses to start another sweep; onRenderFailed,
     * onPagesRendered and onDestroy set it, and each convert click clears it.
     */
    public boolean failed = false;
    /**
     * Becomes true after the first successful save and lets the ready card reopen the completion
     * dialog.
     */
    public boolean converted =false;
    /**
     * The most recent task; a convert click replaces it and unhooks the previous one.
     */
    public RemovePagesTask removeTask;

    /**
     * fileName goes under "type" and becomes the title in bindViews; req goes under "a"; count is
     * stored under "type_convert"; imgRes is not put in the bundle.
     */
    public static RemovePagesFragment newInstance(String fileName, int count, int imgRes, ConversionRequest req)
    {
        RemovePagesFragment f = new RemovePagesFragment();
        Bundle b = new Bundle();
        b.putString("type", fileName);
        b.putInt("type_convert", count);
        b.putParcelable("a", req);
        f.setArguments(b);
        return f;
    }


    /**
     * Handler for the dialog's locate button: the host is notified first, then the dialog is
     * dismissed.
     */
    private void onDialogDone(final AlertDialog dialog, View v) {
        if (hostListener != null) {
            hostListener.onLocateFile();
        }
        dialog.dismiss();
    }


    /**
     * Handler for the dialog's close icon; it only dismisses the dialog.
     */
    public static void dismissDialog(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Registered as a field initializer, because the Activity Result API requires registration
     * before the fragment is created; picker results go to onPdfPicked.
     */
    public final ActivityResultLauncher<Intent> filePickerLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    this::onPdfPicked
            );

    /**
     * Receives the result of RearrangePdfPages, which is launched from onPagesRendered, and passes
     * it to onEditResult.
     */
    public final ActivityResultLauncher<Intent> rearrangeLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    this::onEditResult
            );

    private void onPdfPicked(ActivityResult result)
    {
        // -1 is Activity.RESULT_OK, so a cancelled picker leaves the current selection unchanged.
        if (result == null || result.getResultCode() != -1)
            return;

        Intent data = result.getData();
        if (data == null)
            return;

        try
        {
            // The picker is set to single choice, so only the first entry of the "MEDIA_FILES"
            // list is used.
            ArrayList<MediaFile> selectedFile =
                    data.getParcelableArrayListExtra("MEDIA_FILES");

            if (selectedFile == null || selectedFile.isEmpty())
                return;

            MediaFile mediaFile = selectedFile.get(0);
            if (mediaFile == null ||
                    mediaFile.getPath() == null)
                return;

            // Encrypted files are rejected before any field or view changes, so an earlier
            // selection stays in place.
            if (pdfChecker.isEncrypted(mediaFile.getPath()))
            {
                UiHelper.getInstance().showToast(host,R.string.encrypted_pdf);
                return;
            }

            inputPath = mediaFile.getPath();
            inputUri =
                    AppUtils.getFileUri(host,
                            mediaFile.getPath());

            String fileName =
                    PathUtils.getFileName(inputPath);

            // Switches the screen from the browse state to the ready state and offers the convert
            // card.
            fileNameView.setText(fileName);
            historyIcon.setImageResource(R.drawable.icon_history_pdf);
            browseLayout.setVisibility(View.GONE);
            readyLayout.setVisibility(View.VISIBLE);
            convertCard.setVisibility(View.VISIBLE);
        }
        catch (Exception ignored) {
            UiHelper.getInstance().showToast(host, R.string.file_access_error);
        }
    }

    private void showOutputDialog() {
        showCompletionDialog(outputName, inputPath);
    }

    private void onEditResult(ActivityResult result)
    {
        if (result == null)
            return;

        Intent data = result.getData();

        // A cancelled edit, or one with no data, puts the convert card back and resets the status,
        // so the user can run the task again.
        if (data == null ||
                result.getResultCode() != Activity.RESULT_OK)
        {
            convertCard.setVisibility(View.VISIBLE);
            statusView.setText(
                    getString(R.string.Yourfileisready));
            return;
        }

        // "result" is text appended to the output name, and "SameFile" true means the page order
        // was left unchanged.
        String imagePath =
                data.getStringExtra("result");
        boolean sameFile =
                data.getBooleanExtra("SameFile",
                        false);

        if (inputPath == null ||
                imagePath == null)
            return;

        // With inputPath "/d/a.pdf" and result "_2", the target is removeExtension("/d/a.pdf") +
        // "_edited_2" + the pdf_ext string.
        String updatedFilePath =
                buildEditedName(imagePath);

        // The source file is checked again for encryption just before writing.
        if (pdfChecker.isEncrypted(inputPath))
        {
            statusView.setText(
                    host.getString(
                            R.string.pdf_is_encrypted));

            UiHelper.getInstance().showToast(host,R.string.encrypted_pdf);
            return;
        }

        if (!sameFile)
        {
            // savePages reads inputPath, writes updatedFilePath using the returned result text,
            // and reports success as a boolean.
            if (pdfChecker.savePages(inputPath, updatedFilePath, imagePath))
            {
                convertCard.setVisibility(View.GONE);
                converted = true;
                // From here on, inputPath refers to the edited file, so later dialogs and
                // conversions use the output path.
                inputPath = updatedFilePath;
                outputName =
                        PathUtils.getFileName(inputPath);
                outputName =
                        AppUtils.removeExtension(
                                outputName);

                // Adds the output to the converted-files record under the label "Remove and
                // Rearrange PDF".
                AppUtils.saveConvertedFile(
                        host,
                        outputName,
                        inputPath,
                        0,
                        "Remove and Rearrange PDF"
                );

                statusView.setText(
                        host.getString(
                                R.string.file_converted));
                // The completion dialog opens only when the interstitial's callback runs, and it
                // reads outputName and inputPath at that moment.
                InterstitialAdManager.getInstance().show(host, this::showOutputDialog);
            }
            else
            {
                convertCard.setVisibility(View.VISIBLE);
                statusView.setText(
                        host.getString(
                                R.string.error_occur));
            }
        }
        else
        {
            // When the order is unchanged, nothing is written and the convert card stays
            // available.
            convertCard.setVisibility(View.VISIBLE);
            statusView.setText(
                    host.getString(
                            R.string.file_order));
            UiHelper.getInstance().showToast(host,R.string.file_order);
        }
    }

    // Inserts "_edited" before the extension, followed by the result text unless it is longer than 50 characters
    public final String buildEditedName(String imagePath)
    {
        // A 51-character result gives base + "_edited" + pdf_ext, while a 50-character result is
        // still appended, so the name length stays bounded.
        if (imagePath.length() > 50)
        {
            return AppUtils.removeExtension(inputPath) +
                    "_edited" +
                            host.getString(
                                    R.string.pdf_ext);
        }
        else
        {
            return AppUtils.removeExtension(inputPath) +
                    "_edited" +
                            imagePath +
                            host.getString(
                                    R.string.pdf_ext);
        }
    }

    /**
     * Runs on the main thread through mainHandler and reads progress when it runs, which may
     * already be ahead of the value at the time it was posted.
     */
    private void updateProgress() {
        progressBar.setProgress(progress);
    }

    /**
     * Shared by the worker thread, which writes it, and the posted updates, which read it; it runs
     * from 0 up to 100.
     */
    public int progress = 0;
    // Fills the progress bar step by step and starts again until the task has finished or failed
    private void animateProgress() {
        // 100 steps at 25 ms each make a sweep of about 2.5 seconds.
        while (progress < 100) {
            progress++;
            mainHandler.post(this::updateProgress);
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // The sweep restarts by starting a fresh thread. The cycle ends only when failed is true,
        // which onRenderFailed and onPagesRendered both set.
        progress = 0;
        startProgressThread();
    }

    /**
     * The picker opens after the base class has handled the permission result, for either value of
     * granted.
     */
    @Override
    public void onStoragePermissionChanged(boolean granted)
    {
        super.onStoragePermissionChanged(granted);
        openFilePicker();
    }

    /**
     * Called through ThemeChangeListener, so a theme switch recolours this screen without
     * recreating it.
     */
    @Override
    public void onThemeChanged()
    {
        applyTheme();
    }

    /**
     * Only MODE_NIGHT_YES counts as dark; any other mode gets the light colours.
     */
    public final void applyTheme() {

        int white =
                ContextCompat.getColor(
                        host,
                        R.color.WhiteColor);
        if(settings.getThemeMode() == AppCompatDelegate.MODE_NIGHT_YES)
        {
            subMainLayout.setBackgroundResource(R.drawable.bg_main_dark);
            browseLayout.setBackgroundResource(R.drawable.bg_dotted_sheet_dark);
            browseLabel.setTextColor(white);
            titleView.setTextColor(white);
            statusView.setTextColor(white);
            fileNameView.setTextColor(white);
            convertLabel.setTextColor(white);
            mainLayout.setBackgroundColor(
                    ContextCompat.getColor(
                            host,
                            R.color.card_color_dark));
            // Dark mode uses a red convert card on a dark layout, and light mode swaps this to a
            // red main layout with white cards.
            convertCard.setCardBackgroundColor(
                    ContextCompat.getColor(
                            host,
                            R.color.RedColor));
            readyCard.setCardBackgroundColor(ContextCompat.getColor(host, R.color.card_color_dark));

        } else
        {
            int colorBlackWhite =
                    ContextCompat.getColor(
                            host,
                            R.color.BlackColor);
            subMainLayout.setBackgroundResource(R.drawable.bg_main);
            browseLayout.setBackgroundResource(R.drawable.bg_dotted_sheet);
            browseLabel.setTextColor(colorBlackWhite);
            titleView.setTextColor(colorBlackWhite);
            statusView.setTextColor(colorBlackWhite);
            fileNameView.setTextColor(colorBlackWhite);
            convertLabel.setTextColor(colorBlackWhite);
            mainLayout.setBackgroundColor(ContextCompat.getColor(host, R.color.RedColor));
            convertCard.setCardBackgroundColor(white);
            readyCard.setCardBackgroundColor(white);
        }
    }

    /**
     * fileName is shown and passed to the viewer as its title, and file is the path that is
     * opened; the dialog ignores back presses and outside touches, so only its three controls
     * close it.
     */
    public void showCompletionDialog(String fileName, String file) {
        @SuppressLint("InflateParams")
        View dialogView= LayoutInflater.from(host).inflate(R.layout.oncompletedialogue, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(host);

        if (dialogView.getParent() != null) {
            ((ViewGroup) dialogView.getParent()).removeAllViews();
        }
        builder.setCancelable(false);

        Button locateBtn = (Button)dialogView.findViewById(R.id.btn_locate);
        Button openBtn = (Button)dialogView.findViewById(R.id.btn_open_pdf);

        TextView textView = dialogView.findViewById(R.id.textView);
        ImageView icon = dialogView.findViewById(R.id.icon_close_dialogue);

        textView.setText(fileName);
        builder.setView(dialogView);

        final AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        CardView cardView = dialogView.findViewById(R.id.card_ready_file);


        // Only dark mode restyles the dialog; light mode keeps the layout's own colours.
        if (settings.getThemeMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            cardView.setCardBackgroundColor(ContextCompat.getColor(host, R.color.card_color_dark));
            textView.setTextColor(ContextCompat.getColor(host, R.color.WhiteColor));
            openBtn.setBackgroundResource(R.drawable.bg_exit_round_yes_dark);
            icon.setColorFilter(ContextCompat.getColor(host, R.color.card_color_dark));
        }

        locateBtn.setOnClickListener(v -> onDialogDone(dialog, v));

        openBtn.setOnClickListener(v -> openPdfViewer(file, fileName, dialog, v));

        icon.setOnClickListener(v -> dismissDialog(dialog, v));

        // A transparent window background leaves only the inflated layout's own background
        // visible.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
    }

    private void openPdfViewer(String file, String fileName, AlertDialog dialog, View v) {
        // Encryption is checked again when the file is opened, and the dialog closes whether or
        // not the viewer starts.
        if (!pdfChecker.isEncrypted(file)) {
            Intent intent = new Intent(host, PDFViewerActivity.class);
            intent.putExtra("path", file);
            intent.putExtra("filename", fileName);
            host.startActivity(intent);
        } else {
            UiHelper.getInstance().showToast(host, R.string.encrypted_pdf);
        }
        dialog.dismiss();
    }

    /**
     * Must run after the view is inflated; it creates mainHandler and routes clicks on the browse
     * layout, convert card and ready card to onClick.
     */
    public final void bindViews(View v)
    {
        subMainLayout = v.findViewById(R.id.rl_sub_main);
        convertLabel = v.findViewById(R.id.tv_btn_convert);
        browseLabel = v.findViewById(R.id.tv_browse_file);
        mainLayout = v.findViewById(R.id.rl_main_layout);
        mainHandler = new Handler();
        titleView = (AppCompatTextView) v.findViewById(R.id.tv_title);
        historyIcon = v.findViewById(R.id.icon_history);
        progressBar = v.findViewById(R.id.progressBar);
        // The bar stays hidden until a convert click or onConversionStart shows it.
        progressBar.setVisibility(View.GONE);
        statusView =  v.findViewById(R.id.tv_title_conversion);
        fileNameView = (AppCompatTextView) v.findViewById(R.id.textView);
        readyCard = (CardView) v.findViewById(R.id.card_ready_file);
        readyCard.setOnClickListener(this);
        readyLayout = v.findViewById(R.id.rl_file_ready);
        browseLayout = (RelativeLayout) v.findViewById(R.id.rl_browse_file);
        browseLayout.setOnClickListener(this);
        convertCard = (CardView) v.findViewById(R.id.btn_convert_files);
        convertCard.setOnClickListener(this);
        Bundle args = getArguments();
        if (args != null)
        {
            titleView.setText(args.getString("type"));
            request = args.getParcelable("a");
            // The listener added here is removed in onDetach, which needs request to be set.
            request.addListener(this);
        }
    }

    /**
     * Only files ending in "pdf" are offered, one at a time, and zero-size files are skipped; the
     * result comes back to onPdfPicked.
     */
    public final void openFilePicker()
    {
        Intent intent = new Intent(
                host,
                MyFilePickerActitiy.class);

        intent.putExtra(
                "CONFIGS",
                new FilePickerConfig.FilePickerConfigBuilder()
                        .setShowFiles(true)
                        .setShowImages(false)
                        .setShowVideos(false)
                        .setShowAudios(false)
                        .setMaxSelection(1)
                        .setSingleChoiceMode(true)
                        .setSuffixes("pdf")
                        .setSkipZeroSizeFiles(true)
                        .build());

        filePickerLauncher.launch(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle b) {
        return inflater
                .inflate(
                        R.layout.fragment_remove_pages_pdf, parent, false);
    }

    /**
     * Unhooking the previous task keeps its late callbacks from reaching this fragment once a new
     * task replaces it.
     */
    public void startRemoveTask()
    {
        if (removeTask != null) {
            // setListener(null) is also the path that the cleanup in onDestroy depends on.
            removeTask.setListener(null);
        }
        // The task receives the current inputUri and inputPath, so it works on whatever was last
        // picked or saved.
        removeTask = new RemovePagesTask(inputUri, inputPath, host);
        removeTask.setListener(this);
        removeTask.execute();
    }

    /**
     * Releases the native ad, detaches the task listener so no callback arrives after destruction,
     * and sets failed so the progress loop ends after its current sweep.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        if (removeTask != null) {
            removeTask.setListener(null);
            failed = true;
        }
    }

    /**
     * Each call starts a new thread for one sweep; a sweep that is already running finishes even
     * if failed is set, and the check here then ends the chain.
     */
    public void startProgressThread() {
        if (failed) return;
        new Thread(this::animateProgress).start();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        request.removeListener(this);
    }

    @Override
    public void onClick(View view)
    {
        // Dispatches on view id; storage permission is requested with code 105 when it is missing,
        // and the picker opens from onStoragePermissionChanged.
        int id = view.getId();
        if (id == R.id.rl_browse_file) {
            if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                openFilePicker();
            } else {
                requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 105);
            }
        } else if (id == R.id.btn_convert_files) {
            // Clears failed so the progress animation can run for this attempt.
            failed = false;
            progressBar.setVisibility(View.VISIBLE);
            startRemoveTask();
        } else if (id == R.id.card_ready_file) {
            // The ready card reopens the completion dialog only after a save has succeeded.
            if (converted)
            {
                showCompletionDialog(outputName, inputPath);
            }
        }
    }

    /**
     * Task callback on failure: puts the convert card back for a retry, stops the animation and
     * hides the bar.
     */
    @Override
    public void onRenderFailed()
    {
        statusView.setText(host.getString(R.string.error_occur));
        convertCard.setVisibility(View.VISIBLE);
        failed = true;
        progressBar.setVisibility(View.GONE);
        UiHelper.getInstance().showToast(host, R.string.file_access_error);
    }

    /**
     * Task callback with the rendered pages; an empty list changes nothing here.
     */
    @Override
    public void onPagesRendered(List<Bitmap> bitmaps) {
        if (bitmaps.size() > 0) {
            convertCard.setVisibility(View.GONE);
            // failed is set here only to stop the animation loop; it does not mark an error.
            failed = true;
            progressBar.setVisibility(View.GONE);
            // The pages reach RearrangePdfPages through its static field as a copied list, so
            // clearing the task's list does not empty it, while the bitmaps themselves are shared.
            RearrangePdfPages.pageBitmaps = new ArrayList<>(bitmaps);
            bitmaps.clear();
            rearrangeLauncher.launch(RearrangePdfPages.createIntent(host));
        }
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // The native ad loads only for users who are not ad-free, with its background colour
        // matched to the current theme.
        if (!settings.isAdFree()) {
            nativeAd = new NativeAdLoader(host);
            Log.d("AdsInformation","Call Pdf_Converter Native");

                if (settings.getThemeMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                    nativeAd.loadAd(v.findViewById(R.id.flNative),
                            -1,
                            ContextCompat.getColor(host, R.color.card_color_dark),
                            host.getString(R.string.pdf_converter_native_id),
                            settings.getNativeAdOption());
                } else {
                    nativeAd.loadAd(v.findViewById(R.id.flNative),
                            -1,
                            ContextCompat.getColor(host, R.color.RedColor),
                            host.getString(R.string.pdf_converter_native_id),settings.getNativeAdOption());
                }
        }

        // The checker and hostListener have to exist before bindViews and applyTheme and before any click
        // or result arrives. The cast assumes the host activity implements LocateFileListener.
        pdfChecker = new EncryptionChecker(host);
        hostListener = (LocateFileListener)host;
        bindViews(v);
        applyTheme();
    }


    /**
     * Reaches this fragment through the ConversionRequest listener; it hides the convert card,
     * shows the waiting text and starts the progress animation.
     */
    @Override
    public void onConversionStart() {
        convertCard.setVisibility(View.GONE);
        statusView.setText(host.getString(R.string.please_wait_converting));
        progressBar.setVisibility(View.VISIBLE);
        startProgressThread();
    }

}
