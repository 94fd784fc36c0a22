/*
 * Lets the user pick PDF files through a picker activity, keeps only the ones that are not
 * encrypted, lists them, asks for an output name and runs a MergeTask that reports back through
 * onPdfSaved. Picking goes through onSelectFilesClicked, which either opens the picker or asks for
 * storage permission, and onStoragePermissionChanged then opens it. onFilePicked fills the shared
 * selectedPaths and selectedFiles lists, which showFileNameDialog and the merge task read. When
 * the merge is reported, the result is recorded, an interstitial ad is shown, and only its
 * callback opens the completion dialog with locate and open actions. onViewCreated has to build
 * the helpers and views before applyThemeColors touches them, and initViews attaches the fragment
 * to the request that onDetach later detaches it from.
 */
package app.convert;

import ads.InterstitialAdManager;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.R;
import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.activities.PDFViewerActivity;
import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.filePicker.FilePickerConfig;
import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.filePicker.MediaFile;
import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.filePicker.MyFilePickerActitiy;

import listeners.LocateFileListener;
import app.pdf.callback.MergeUiCallback;

import callbacks.ConversionRequest;
import callbacks.ThemeChangeListener;

import java.util.ArrayList;

import app.adapters.MergeAdapter;
import app.util.DialogUtils;
import app.util.AppUtils;
import app.util.EncryptionChecker;
import app.util.MergeTask;
import app.util.PathUtils;
import app.util.UiHelper;

public class MergePdfFragment extends PermissionFragment implements MergeUiCallback , ThemeChangeListener {

    /**
     * Passed unchanged as the fourth argument of every MergeTask this class creates.
     */
    public final String defaultText = "";

    /**
     * Set in onViewCreated by casting the host; called only from the completion dialog's locate
     * button.
     */
    public LocateFileListener mergeHost;

    /**
     * Paths of the picked, non-encrypted files in picker order; replaced on each non-empty pick
     * and cleared after every merge result, and a null or empty list stops showFileNameDialog with
     * a toast.
     */
    public ArrayList<String> selectedPaths;
    public AppCompatTextView titleText, convertText;

    public CardView convertCard;
    public RelativeLayout selectFilesLayout;
    public RelativeLayout subMainLayout;
    public MergeAdapter fileAdapter;
    public EncryptionChecker pdfChecker;
    public PathUtils fileStorage;
    public MergeTask mergeTask;
    /**
     * Handed to each new MergeTask and reset to false in onPdfSaved; nothing in this class sets it
     * to true.
     */
    public boolean isMerging = false;
    public ConversionRequest pickedArgs;
    public RelativeLayout mainLayout;
    /**
     * Set in onPdfSaved before the ad is shown and read afterwards by showResultAfterAd, since the
     * ad callback takes no arguments.
     */
    public String mergedPath, mergedName;
    /**
     * Created by showLoading; onPdfSaved dismisses it, and if showLoading was never called the
     * resulting exception is swallowed there.
     */
    public MaterialDialog loadingDialog;
    /**
     * MediaFile objects matching selectedPaths, passed back to the picker as its preselection so
     * reopening it shows the current choice.
     */
    public ArrayList<MediaFile> selectedFiles;
    /**
     * Read once in initViews; the save directory is read separately each time the name dialog
     * opens, and both go to MergeTask.
     */
    public String outputDir;
    /**
     * Registered while the field is initialised, which satisfies the Activity Result API's need to
     * register before the fragment is created; every picker result is routed to onFilePicked.
     */
    public final ActivityResultLauncher<Intent> filePickerLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onFilePicked
    );

    /**
     * Stores the request under key "a", the same key initViews reads back.
     */
    public static MergePdfFragment newInstance(ConversionRequest picked) {
        MergePdfFragment f = new MergePdfFragment();
        Bundle args = new Bundle();
        args.putParcelable("a", picked);
        f.setArguments(args);
        return f;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(
                com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.R.layout.fragment_merge_pdf,
                container,
                false
        );
        return v;
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching the callback keeps a task that is still running from calling showLoading or
        // onPdfSaved on a destroyed fragment.
        if (null != mergeTask) mergeTask.setCallback(null);
    }

    @Override
    public void onStoragePermissionChanged(boolean isGranted) {
        super.onStoragePermissionChanged(isGranted);
        // The picker is opened whatever value isGranted has.
        openFilePicker();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Undoes the addListener call made in initViews.
        pickedArgs.removeListener(this);


    }

    @Override
    public void showLoading() {
        // A new dialog is built on every call and replaces the previous reference, so only the
        // latest one can be dismissed by onPdfSaved.
        loadingDialog = DialogUtils.getInstance().createLoadingDialog(host);
        loadingDialog.show();
    }

    @Override
    public void onThemeChanged() {
        applyThemeColors();
    }

    /**
     * Night mode rebuilds the HTML title with a white font and sets dark backgrounds and colours
     * on six views; the other branch sets a black font and light backgrounds on four, leaving
     * convertText and convertCard as they were.
     */
    public final void applyThemeColors() {

        if (settings.getThemeMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            String clickString = host.getString(com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.R.string.click)
                    + "<b/> "
                    + "<font color='white'> "
                    + getString(
                    com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.R.string.clicktosave)
                    + "</font>"
                    + " <b/> "
                    + host.getString(com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.R.string.tomergefiles);
            // SPANNABLE lets the styled spans from the HTML title stay editable on the TextView.
            titleText.setText(
                    Html.fromHtml(clickString),
                    TextView.BufferType.SPANNABLE
            );

            titleText.setTextColor(ContextCompat.getColor(host, R.color.WhiteColor));
            subMainLayout.
                    setBackgroundResource(R.drawable.bg_main_dark);
            convertText.setTextColor(ContextCompat.getColor(host, R.color.WhiteColor));
            mainLayout.setBackgroundColor(ContextCompat.getColor(host, R.color.card_color_dark));
            convertCard.setCardBackgroundColor(ContextCompat.getColor(host, R.color.RedColor));
            selectFilesLayout.setBackgroundResource(R.drawable.bg_dotted_sheet_round_red);

        } else {
            String clickString = host.getString(com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.R.string.click)
                    + "<b/> "
                    + "<font color='black'> "
                    + getString(
                    com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.R.string.clicktosave)
                    + "</font>"
                    + " <b/> "
                    + host.getString(com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.R.string.tomergefiles);
            titleText.setText(
                    Html.fromHtml(clickString),
                    TextView.BufferType.SPANNABLE
            );
            titleText.setTextColor(ContextCompat.getColor(host, R.color.BlackColor));
            subMainLayout.
                    setBackgroundResource(R.drawable.bg_main);
            mainLayout.setBackgroundColor(ContextCompat.getColor(host, R.color.RedColor));
            selectFilesLayout.setBackgroundResource(R.drawable.bg_dotted_sheet_round);
        }
    }

    /**
     * Builds a non-cancelable dialog that only its three buttons can close, showing fileName as
     * text and passing path on to the open action.
     */
    public void showCompletionDialog(String fileName, String path) {
        LayoutInflater inflater = LayoutInflater.from(host);
        View view = inflater.inflate(
                com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.R.layout.oncompletedialogue,
                null
        );

        AlertDialog.Builder builder = new AlertDialog.Builder(host);
        builder.setCancelable(false);

        // Guard that detaches the inflated view from any parent before it becomes the dialog
        // content.
        if (view.getParent() != null) ((ViewGroup) view.getParent()).removeAllViews();

        Button btnLocate = view.findViewById(com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.R.id.btn_locate);
        Button openPdf = view.findViewById(com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.R.id.btn_open_pdf);
        AppCompatTextView textView = view.findViewById(com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.R.id.textView);
        AppCompatTextView popupTitle = view.findViewById(com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.R.id.trans_history_txt_id);
        popupTitle.setText(host.getString(com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.R.string.succesfully_merge));
        AppCompatImageView imageView = view.findViewById(com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.R.id.icon_close_dialogue);

        textView.setText(fileName);
        builder.setView(view);
        CardView mainContainer = view.findViewById(com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.R.id.card_ready_file);

        // Only night mode restyles the card, text, open button and close icon; otherwise the
        // layout's own colours stay.
        if (settings.getThemeMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            mainContainer.setCardBackgroundColor(ContextCompat.getColor(host, R.color.card_color_dark));
            textView.setTextColor(ContextCompat.getColor(host, R.color.WhiteColor));
            openPdf.setBackgroundResource(com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.R.drawable.bg_exit_round_yes_dark);
            imageView.setColorFilter(ContextCompat.getColor(host, R.color.card_color_dark));
        }

        // Cancelability is also set on the dialog itself, and touches outside are ignored, so back
        // presses and taps outside cannot dismiss it.
        final AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        btnLocate.setOnClickListener(v -> onLocateClicked(dialog,v));
        openPdf.setOnClickListener(v -> onOpenPdfClicked(path, fileName, dialog,v));
        imageView.setOnClickListener(v -> onCloseDialog(dialog, v));

        // A transparent window background lets the card's own shape show instead of the default
        // dialog frame.
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    private void onLocateClicked(AlertDialog dialog,View view) {
        if (mergeHost != null) mergeHost.onLocateFile();
        dialog.dismiss();
    }

    private void onOpenPdfClicked(String path, String fileName, AlertDialog dialog, View view) {
        // Encrypted files are not opened in the viewer; a toast is shown instead, and the dialog
        // is dismissed in both cases.
        if (!pdfChecker.isEncrypted(path)) {
            Intent intent = new Intent(host, PDFViewerActivity.class);
            intent.putExtra("path", path);
            intent.putExtra("filename", fileName);
            host.startActivity(intent);
        } else
           UiHelper.getInstance().showToast(host,com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.R.string.encrypted_pdf);
        dialog.dismiss();
    }

    public static void onCloseDialog(AlertDialog popupDialog, View v) {
        popupDialog.dismiss();
    }

    private void onSelectFilesClicked(View v) {
        // Request code 105 is used; the outcome comes back through onStoragePermissionChanged,
        // which then opens the picker.
        if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
            openFilePicker();
        else
            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 105);
    }

    private void onConvertClicked(View v) {
        showFileNameDialog();
    }
    /**
     * Scales the view on both axes to 0.8 and back, 1000 ms each way, repeating forever; nothing
     * in this class stops it.
     */
    public final void startPulseAnimation(View view) {
        ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(view, "scaleX", new float[]{0.8f});
        objectAnimatorX.setRepeatMode(ValueAnimator.REVERSE);
        objectAnimatorX.setRepeatCount(Animation.INFINITE);
        objectAnimatorX.setDuration(1000);
        ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(view, "scaleY", new float[]{0.8f});
        objectAnimatorY.setRepeatMode(ValueAnimator.REVERSE);
        objectAnimatorY.setRepeatCount(Animation.INFINITE);
        objectAnimatorY.setDuration(1000);
        objectAnimatorX.start();
        objectAnimatorY.start();
    }


    /**
     * Binds the views, starts the pulse on the select area, sets the initial title, wires the
     * adapter and click handlers, and attaches the fragment to the request from the arguments.
     */
    public final void initViews(View view) {
        convertCard = view.findViewById(R.id.btn_convert_files);
        subMainLayout=view.findViewById(R.id.rl_sub_main);
        convertText=view.findViewById(R.id.tv_btn_convert);
        mainLayout=view.findViewById(R.id.rl_main_layout);

        selectFilesLayout = view.findViewById(R.id.selectFiles);
        startPulseAnimation(selectFilesLayout);
        RecyclerView rvFiles = view.findViewById(R.id.selected_files);
        titleText=view.findViewById(R.id.tv_main_title);
        // The initial title always uses the black font; applyThemeColors, called right after
        // initViews, rebuilds it for night mode.
        String clickString = host.getString(com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.R.string.click)
                + "<b/> "
                + "<font color='black'> "
                + getString(
                com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.R.string.clicktosave)
                + "</font>"
                + " <b/> "
                + host.getString(com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.R.string.tomergefiles);
        titleText.setText(
                Html.fromHtml(clickString),
                TextView.BufferType.SPANNABLE
        );

        // Read once here, so a later change to this setting reaches merges only after the view is
        // built again.
        outputDir = settings.getOutputDirectory();

        fileAdapter = new MergeAdapter(host);
        rvFiles.setLayoutManager(new LinearLayoutManager(host));
        rvFiles.setAdapter(fileAdapter);

        selectFilesLayout.setOnClickListener(this::onSelectFilesClicked);
        convertCard.setOnClickListener(this::onConvertClicked);

        // pickedArgs stays null when no arguments were set, and onDetach uses it unchecked, so
        // the fragment should be created through newInstance.
        Bundle args = getArguments();
        if (null != args) {
            pickedArgs = args.getParcelable("a");
            // Attaching here gives the request the fragment it later removes in onDetach.
            pickedArgs.addListener(this);
        }
    }

    /**
     * Stops with a toast when nothing is selected; otherwise asks for a name and reads the save
     * directory at that moment, so the callback gets the value current when the dialog opened.
     */
    public void showFileNameDialog() {
        if (selectedPaths == null || selectedPaths.size() <= 0) {
           UiHelper.getInstance().showToast(host,com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.R.string.select);
            return;
        }
        String od = settings.getSaveDirectory();

        new MaterialDialog.Builder(host)
                .title(com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.R.string.creating_pdf)
                .content(com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.R.string.enter_file_name)
                .input(getString(com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.R.string.example),
                        null, (t, text) -> onFileNameEntered(od, t, text))
                .show();
    }

    private void onFileNameEntered(String od, MaterialDialog nameDialog, CharSequence text) {
        if (UiHelper.getInstance().isBlank(text)) {
            UiHelper.getInstance().showToast(host,com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.R.string.snackbar_name_not_blank);
            return;
        }
        // The typed name plus the extension string, for example "report" becoming "report"
        // followed by pdf_ext, is the name checked for existence.
        String mergedPdf = text + getString(com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.R.string.pdf_ext);
        if (!fileStorage.fileExists(mergedPdf)) {
            // The previous task loses its callback before it is replaced, so only the newest task
            // reports back here.
            if (null != mergeTask) mergeTask.setCallback(null);
            mergeTask = new MergeTask(
                    text.toString(),
                    outputDir,
                    isMerging,
                    defaultText,
                    od,
                    selectedPaths
            );
            mergeTask.setCallback(MergePdfFragment.this);
            mergeTask.execute();
        } else
            // The name is already taken: ask before merging under it
            DialogUtils.getInstance().createFileExistsDialog(host)
                    .onPositive((dialog, action) -> startMerge(text, od, dialog, action))
                    .onNegative((dialog, action) -> reopenNameDialog(dialog, action))
                    .show();
    }

    /**
     * Same steps as the direct path in onFileNameEntered, used once the user accepts the taken
     * name.
     */
    private void startMerge(CharSequence text, String od, MaterialDialog dialog, DialogAction action) {
        if (null != mergeTask) mergeTask.setCallback(null);
        mergeTask = new MergeTask(
                text.toString(),
                outputDir,
                isMerging,
                defaultText,
                od,
                selectedPaths
        );
        mergeTask.setCallback(MergePdfFragment.this);
        mergeTask.execute();
    }

    /**
     * Going back reopens the name dialog, which checks the selection again and reads the save
     * directory again.
     */
    private void reopenNameDialog(MaterialDialog dialog, DialogAction action) {
        showFileNameDialog();
    }


    /**
     * Shows images and files but not videos or audio, allows at most 10 choices, filters on the
     * "pdf" suffix and preselects the current selectedFiles.
     */
    public final void openFilePicker() {
        Intent intent = new Intent(host, MyFilePickerActitiy.class);
        FilePickerConfig config = new FilePickerConfig.FilePickerConfigBuilder().setSelectedMedia(selectedFiles).setShowImages(true).setShowVideos(false).setShowAudios(false).setShowFiles(true).setMaxSelection(10).setSuffixes("pdf").build();
        intent.putExtra("CONFIGS", config);
        filePickerLauncher.launch(intent);
    }

    private void onFilePicked(ActivityResult result) {
        // Cancelled results and results without data leave the current selection unchanged.
        if (result != null && result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            if (data != null) {
                try {
                    ArrayList<MediaFile> selectedFiles = data.getParcelableArrayListExtra("MEDIA_FILES");
                    if (selectedFiles != null && selectedFiles.size() > 0) {
                        boolean anyAccepted = false;
                        // Both lists are replaced rather than extended, so a non-empty pick
                        // discards the earlier selection even if none of the new files is
                        // accepted.
                        selectedPaths = new ArrayList<>();
                        this.selectedFiles = new ArrayList<>();
                        // Only files that are not encrypted are taken
                        for (MediaFile file : selectedFiles) {
                            if (file == null) continue;
                            if (file.getPath() == null) continue;
                            if (!pdfChecker.isEncrypted(file.getPath())) {
                                anyAccepted = true;
                                selectedPaths.add(file.getPath());
                            }
                        }
                        // For example, three picked files with one encrypted give two paths and a
                        // visible convert button; if all three are encrypted the button is hidden
                        // and selectedPaths stays empty.
                        if (anyAccepted) {
                            convertCard.setVisibility(View.VISIBLE);
                            // Rebuilds selectedFiles by matching paths, so it holds exactly the
                            // accepted files for the next preselection.
                            for (MediaFile mediaFile: selectedFiles) {
                                if (selectedPaths.contains(mediaFile.getPath())) {
                                    this.selectedFiles.add(mediaFile);
                                }
                            }
                            fileAdapter.setItems(selectedPaths);
                            UiHelper.getInstance().showToast(host,getString(com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.R.string.pdf_added_to_list));
                        } else
                            convertCard.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }

    @Override
    public void onPdfSaved(boolean isSaved, String fileName) {
        try {
            loadingDialog.dismiss();
            if (isSaved) {
                // mergedName holds a display name without extension, derived from the saved file's
                // name; mergedPath keeps the full value passed in.
                mergedName = AppUtils.removeExtension(PathUtils.getFileName(fileName));
                mergedPath=fileName;


                // The arguments 10 and "Merge PDF" are passed to AppUtils unchanged.
                AppUtils.saveConvertedFile(
                        host,
                        mergedName,
                        fileName,
                        10,
                        "Merge PDF");

                // The completion dialog is opened only from this callback, so mergedName and
                // mergedPath must already be set here.
                InterstitialAdManager.getInstance().show(host, this::showResultAfterAd);
            } else {
                UiHelper.getInstance().showToast(host, R.string.file_access_error);
            }
            // Clearing on both outcomes means the user picks files again before the next merge;
            // selectedFiles is not cleared, so the picker still preselects them.
            selectedPaths.clear();
            fileAdapter.clearItems();
            isMerging = false;
        } catch (Exception ignored) {

        }
    }

    private void showResultAfterAd() {
        showCompletionDialog(mergedName,mergedPath);

    }


    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // fileStorage and pdfChecker are created before initViews because its click handlers lead
        // to code that uses them.
        fileStorage = new PathUtils(host);
        // The hosting activity must implement LocateFileListener; the cast fails otherwise.
        mergeHost = (LocateFileListener) host;
        pdfChecker = new EncryptionChecker(host);
        // Views are bound before applyThemeColors, which dereferences the view fields that
        // initViews sets.
        initViews(v);
        applyThemeColors();

    }
}
