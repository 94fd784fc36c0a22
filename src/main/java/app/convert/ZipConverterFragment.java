/*
 * Lets the user pick one file of a kind set by the "type" argument and packs it into a zip archive
 * in the app's output folder. onViewCreated reads the arguments, maps the type to a picker code,
 * binds the views and applies the theme. A browse click checks permissions and opens the picker
 * configured for that code, and the picker result stores the chosen URI and switches the screen to
 * its ready state. A convert click asks for a name and checks for an existing file, then
 * startZipping runs a FileOperationTask whose callbacks drive a looping progress bar and the
 * completion dialog. The picked URI, the output path and the zipDone flag are shared between these
 * steps.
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
import android.widget.ImageView;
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
import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.filePicker.FilePickerConfig;
import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.filePicker.MediaFile;
import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.filePicker.MyFilePickerActitiy;

import listeners.LocateFileListener;
import app.pdf.callback.FileOperationListener;

import callbacks.ThemeChangeListener;
import callbacks.ConversionRequest;

import java.util.ArrayList;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import app.util.DialogUtils;
import app.util.AppUtils;
import app.util.EncryptionChecker;
import app.util.PathUtils;
import app.util.UiHelper;
import app.util.FileOperationTask;

/**
 * Receives the zip task's start and finish callbacks through FileOperationListener and theme
 * changes through ThemeChangeListener; it is registered with the ConversionRequest from its
 * arguments for the time it is attached.
 */
public class ZipConverterFragment extends PermissionFragment implements FileOperationListener, ThemeChangeListener {
    public RelativeLayout browseLayout, fileReadyLayout, mainLayout, mainContainer;
    public CardView readyFileCard, convertCard;
    public AppCompatTextView conversionTitleText, fileNameText, titleText, browseText, convertButtonText;
    public AppCompatImageView historyIcon;
    /**
     * Selects the icon in getHistoryIconRes and is passed to AppUtils.saveConvertedFile with the
     * finished zip; it stays 0 when there are no arguments.
     */
    public int typeConvert = 0;
    public ProgressBar progressBar;
    /**
     * selectedFilePath holds the picked file's URI as a string, not a filesystem path;
     * zipOutputPath is the full target path built in startZipping; zipPath is set only on success,
     * to the output file name without its extension.
     */
    public String selectedFilePath, zipPath,conversionType,zipOutputPath;
    /**
     * Picker selector set by setConversionCodeFromType: 1 PDF, 2 Word, 3 image, 4 PowerPoint, 5
     * Excel, 6 text; openFilePicker sends 3 and any unmatched value to its image branch.
     */
    public int conversionCode;
    /**
     * zipDone stops the progress animation from starting another sweep; zipCreated allows the
     * ready-file card to reopen the completion dialog.
     */
    public boolean zipDone = false, zipCreated = false;
    public Handler handler;
    public NativeAdLoader nativeAd;
    public UiHelper snackbarHelper;
    public PathUtils fileNameValidator;
    public EncryptionChecker pdfChecker;
    public LocateFileListener callback;
    public ConversionRequest mediaListener;
    public FileOperationTask zipTask;

    /**
     * Both launchers are registered as field initializers, so they exist before the fragment is
     * created, which registerForActivityResult requires. Only pdfLauncher's result goes through
     * the encryption check.
     */
    public final ActivityResultLauncher<Intent> mediaLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),result -> {onImagePicked(result);});
    public final ActivityResultLauncher<Intent> pdfLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),result -> {onPdfPicked(result);});

    /**
     * Packs the arguments that onViewCreated reads back: "type" sets the title and picker code,
     * "type_convert" the history icon, and "a" the Parcelable listener. The "image" value is
     * stored under its own key.
     */
    public static ZipConverterFragment newInstance(String type, int typeConvert, int image,ConversionRequest listener) {
        ZipConverterFragment fragment = new ZipConverterFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putInt("type_convert", typeConvert);
        args.putInt("image", image);
        args.putParcelable("a",listener);
        fragment.setArguments(args);
        return fragment;
    }

    public ZipConverterFragment() {
    }

    /**
     * Progress value from 0 to 100, written by the animation thread and read on the main thread in
     * updateProgress.
     */
    public int progress = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_zip_converter, container, false);
    }

    /**
     * Clearing the task's listener keeps a task that finishes after destruction from touching
     * these views, and setting zipDone stops the progress animation from starting again.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(nativeAd != null){
            nativeAd.destroy();
        }
        if (zipTask != null)
            zipTask.setListener(null);
        zipDone = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Undoes the addListener call made in onViewCreated.
        mediaListener.removeListener(this);
    }

    @Override
    public void onPermissionGranted() {
        super.onPermissionGranted();
        if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            openFilePicker(conversionCode);
        } else {
                requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,105);
        }

    }

    @Override
    public void onStoragePermissionChanged(boolean granted) {
        super.onStoragePermissionChanged(granted);
        openFilePicker(conversionCode);
    }

    /**
     * Every branch limits the picker to one file and skips zero-size files. Only code 1 filters
     * for "pdf" and returns through pdfLauncher. Codes 2, 4, 5 and 6 filter for Word, PowerPoint,
     * Excel and text suffixes. Every other code, including 3 and 0, shows JPEG and PNG images with
     * camera capture enabled.
     */
    public final void openFilePicker(int conversionCode) {
        Intent filePickerIntent=new Intent(host,MyFilePickerActitiy.class);
        switch (conversionCode){
            case 1:
            {
                filePickerIntent.putExtra("CONFIGS",new FilePickerConfig.FilePickerConfigBuilder().setCheckPermission(true).setShowImages(false).setShowAudios(false).setShowVideos(false).setMaxSelection(1).setShowFiles(true).setSuffixes("pdf").setSkipZeroSizeFiles(true).build());
                pdfLauncher.launch(filePickerIntent);
                break;
            }
            case 2:
            {
                filePickerIntent.putExtra("CONFIGS",new FilePickerConfig.FilePickerConfigBuilder().setCheckPermission(true).setShowImages(false).setShowAudios(false).setShowVideos(false).setMaxSelection(1).setShowFiles(true).setSuffixes("doc","docx").setSkipZeroSizeFiles(true).build());
                mediaLauncher.launch(filePickerIntent);
               break;
            }
            case 4:
            {
                filePickerIntent.putExtra("CONFIGS",new FilePickerConfig.FilePickerConfigBuilder().setCheckPermission(true).setShowImages(false).setShowAudios(false).setShowVideos(false).setMaxSelection(1).setShowFiles(true).setSuffixes("ppt","pptx").setSkipZeroSizeFiles(true).build());
                mediaLauncher.launch(filePickerIntent);
                break;
            }
            case 5:
            {
                filePickerIntent.putExtra("CONFIGS",new FilePickerConfig.FilePickerConfigBuilder().setCheckPermission(true).setShowImages(false).setShowAudios(false).setShowVideos(false).setMaxSelection(1).setShowFiles(true).setSuffixes("xls","xlsx").setSkipZeroSizeFiles(true).build());
                mediaLauncher.launch(filePickerIntent);
                break;
            }
            case 6:
            {
                filePickerIntent.putExtra("CONFIGS",new FilePickerConfig.FilePickerConfigBuilder().setCheckPermission(true).setShowImages(false).setShowAudios(false).setShowVideos(false).setMaxSelection(1).setShowFiles(true).setSuffixes("txt").setSkipZeroSizeFiles(true).build());
                mediaLauncher.launch(filePickerIntent);
                break;
            }
            default:
            {
                filePickerIntent.putExtra("CONFIGS",new FilePickerConfig.FilePickerConfigBuilder().setCheckPermission(true).setShowVideos(false).setShowAudios(false).setShowImages(true).setSkipZeroSizeFiles(true).enableImageCapture(true).setMaxSelection(1).setSuffixes("jpeg","jpg","jpe","jfif","png").setSingleChoiceMode(true).build());
                mediaLauncher.launch(filePickerIntent);
                break;
            }
        }
    }

    /**
     * Called from onViewCreated on the main thread, so the Handler created here is bound to the
     * main Looper, and posts from the progress thread run on the UI thread. The progress bar stays
     * hidden until onPreExecute.
     */
    public final void bindViews(View view) {
        mainLayout = view.findViewById(R.id.rl_sub_main);
        convertButtonText = view.findViewById(R.id.tv_btn_convert);
        browseText = view.findViewById(R.id.tv_browse_file);
        mainContainer = view.findViewById(R.id.rl_main_layout);
        handler = new Handler();
        titleText = view.findViewById(R.id.tv_title);
        historyIcon = view.findViewById(R.id.icon_history);
        progressBar = view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        conversionTitleText = view.findViewById(R.id.tv_title_conversion);
        fileNameText = view.findViewById(R.id.textView);
        readyFileCard = view.findViewById(R.id.card_ready_file);
        browseLayout = view.findViewById(R.id.rl_browse_file);
        fileReadyLayout = view.findViewById(R.id.rl_file_ready);
        convertCard = view.findViewById(R.id.btn_convert_files);
        titleText = view.findViewById(R.id.tv_title);
        readyFileCard.setOnClickListener(v -> onReadyFileClick(v));
        browseLayout.setOnClickListener(v->onBrowseClick(v));
        convertCard.setOnClickListener(v->onConvertClick(v));
    }

    /**
     * Zipping always starts by asking for a file name.
     */
    private void onConvertClick(View v){
        showZipNameDialog();
    }

    /**
     * Checks permissions in a fixed order, camera then storage, and opens the picker only when
     * both are held. Otherwise the matching request goes out and onPermissionGranted continues the
     * chain.
     */
    private void onBrowseClick(View v) {
        if (!hasPermission(Manifest.permission.CAMERA)) {
            requestPermission(Manifest.permission.CAMERA,106);
        } else if (!hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,105);
        } else
            openFilePicker(conversionCode);
    }

    /**
     * Does nothing until a zip has been created successfully.
     */
    private void onReadyFileClick(View v){
        if(zipCreated){
            showZipCompleteDialog(zipPath);
        }
    }

    /**
     * Takes only the first entry of the "MEDIA_FILES" list. The URI is stored and the browse area
     * is swapped for the file-ready card and the convert button. A cancelled result, an empty list
     * or an exception leaves the screen as it was, and an exception shows no message.
     */
    private void onImagePicked(ActivityResult result){
        if(result != null && result.getResultCode() == Activity.RESULT_OK){
            Intent data = result.getData();
            if(data != null){
                try{
                    ArrayList<MediaFile> selectedImages = data.getParcelableArrayListExtra("MEDIA_FILES");
                    if(selectedImages != null && selectedImages.size()>0){
                        MediaFile file = selectedImages.get(0);
                        if(file != null && file.getUri() != null){
                            selectedFilePath = String.valueOf(file.getUri());
                            browseLayout.setVisibility(View.GONE);
                            fileReadyLayout.setVisibility(View.VISIBLE);
                            convertCard.setVisibility(View.VISIBLE);
                            fileNameText.setText(file.getName());
                            historyIcon.setImageResource(getHistoryIconRes(typeConvert));
                        }
                    }
                }catch (Exception e){
                }
            }
        }
    }

    /**
     * Same handling as onImagePicked, with two differences. An encrypted PDF shows a toast and is
     * not selected, so any earlier selection stays in place. An exception while reading the result
     * shows a file-access toast.
     */
    private void onPdfPicked(ActivityResult result){
        if(result != null && result.getResultCode() == Activity.RESULT_OK){
            Intent data = result.getData();
            if(data != null){
                try{
                    ArrayList<MediaFile> selectedPdfs = data.getParcelableArrayListExtra("MEDIA_FILES");
                    if(selectedPdfs != null && selectedPdfs.size()>0){
                        MediaFile file = selectedPdfs.get(0);
                        if(file != null && file.getUri() != null){
                            if(pdfChecker.isEncrypted(file.getUri())){
                                UiHelper.getInstance().showToast(host,R.string.encrypted_pdf);
                            }
                            else {
                                selectedFilePath = String.valueOf(file.getUri());
                                browseLayout.setVisibility(View.GONE);
                                fileReadyLayout.setVisibility(View.VISIBLE);
                                convertCard.setVisibility(View.VISIBLE);
                                fileNameText.setText(file.getName());
                                historyIcon.setImageResource(getHistoryIconRes(typeConvert));
                            }
                        }
                    }
                }catch (Exception e){
                    UiHelper.getInstance().showToast(host,R.string.file_access_error);
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A native ad is loaded only for users who are not ad-free, with a dark card colour in
        // night mode and the red colour otherwise.
        if(!settings.isAdFree()){
            nativeAd = new NativeAdLoader(host);
            Log.d("AdsInformation", "Call Zip_Convert Native");
            if (settings.getThemeMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                nativeAd.loadAd(view.findViewById(R.id.flNative), -1, ContextCompat.getColor(host, R.color.card_color_dark), host.getString(R.string.zip_converter_native_id),settings.getNativeAdOption());
            } else {
                nativeAd.loadAd(view.findViewById(R.id.flNative), -1, ContextCompat.getColor(host, R.color.RedColor), host.getString(R.string.zip_converter_native_id),settings.getNativeAdOption());
            }
        }

        snackbarHelper = UiHelper.getInstance();
        fileNameValidator=new PathUtils(host);
        // The host must implement LocateFileListener, or this cast throws ClassCastException.
        callback= (LocateFileListener) host;
        pdfChecker=new EncryptionChecker(host);
        bindViews(view);
        Bundle arguments = getArguments();
        // With no arguments, conversionCode stays 0, the image picker is used, and no title or
        // listener is set.
        if (arguments!= null) {
            conversionType=arguments.getString("type");
            setConversionCodeFromType(conversionType);
            titleText.setText(arguments.getString("type"));
            typeConvert = arguments.getInt("type_convert");
            mediaListener = arguments.getParcelable("a");
            // Added here, removed in onDetach. This requires the "a" argument to be present
            // whenever arguments exist.
            mediaListener.addListener(this);
        }
        // Runs after bindViews because it colours the views bound there.
        applyTheme();
    }

    /**
     * Maps the display title to the picker code, so "XLS to ZIP" gives 5. Any unlisted title falls
     * back to 1, the PDF picker. A null type makes the String switch throw NullPointerException.
     */
    public void setConversionCodeFromType(String type) {
        switch (type) {
            case "DOC to ZIP": {
                conversionCode = 2;
                break;
            }
            case "IMAGE to ZIP": {
                conversionCode = 3;
                break;
            }
            case "XLS to ZIP": {
                conversionCode = 5;
                break;
            }

            case "PPT to ZIP": {
                conversionCode = 4;
                break;
            }
            case "TEXT to ZIP": {
                conversionCode = 6;
                break;
            }
            case "PDF to ZIP": {
                conversionCode = 1;
                break;
            }
            default: {
                conversionCode = 1;
                break;
            }
        }
    }




    /**
     * Builds a non-cancellable dialog that shows the given name, so it closes only through the
     * close icon or the locate button. In night mode the card, text and close icon take dark-theme
     * colours. The window background is made transparent so that only the layout's own background
     * shows.
     */
    public void showZipCompleteDialog(String file_path) {
        View dialogView = LayoutInflater.from(host).inflate(R.layout.oncompletedialoguezip, null);

        AlertDialog.Builder aBuilder = new AlertDialog.Builder(host);
        aBuilder.setCancelable(false);

        // The view was just inflated without a root, so this clears any parent before setView adds
        // it to the dialog.
        if (dialogView.getParent() != null) {
            ((ViewGroup) dialogView.getParent()).removeAllViews();
        }

        AppCompatTextView filePath = dialogView.findViewById(R.id.textView);
        AppCompatTextView historyTitle = dialogView.findViewById(R.id.trans_history_txt_id);
        historyTitle.setText(host.getString(R.string.succesfully_ziped));
        ImageView closeIcon = dialogView.findViewById(R.id.icon_close_dialogue);

        AppCompatImageView historyIcon = dialogView.findViewById(R.id.icon_history);
        historyIcon.setImageResource(R.drawable.icon_hist_zip);

        CardView readyFileCard = dialogView.findViewById(R.id.card_ready_file);
        if (settings.getThemeMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            readyFileCard.setCardBackgroundColor(ContextCompat.getColor(host,R.color.card_color_dark));
            filePath.setTextColor(ContextCompat.getColor(host,R.color.WhiteColor));
            closeIcon.setColorFilter(ContextCompat.getColor(host,R.color.card_color_dark));

        }
        filePath.setText(file_path);

        aBuilder.setView(dialogView);

        AlertDialog dialog = aBuilder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        closeIcon.setOnClickListener(v -> {dismissDialog(dialog, v);});

        View locateButton = dialogView.findViewById(R.id.btn_locate);
        locateButton.setOnClickListener(locateView -> {onLocateClicked(dialog,locateView);});

        if (dialog.getWindow() != null) {

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));



        }
        dialog.show();

    }

    public static void dismissDialog(AlertDialog alertDialog, View v) {
        alertDialog.dismiss();
    }
    /**
     * Asks the host, through LocateFileListener, to show the file, then closes the dialog in
     * either case.
     */
    private void onLocateClicked(AlertDialog alertDialog,View v){
        if(callback!=null)
            callback.onLocateFile();
        alertDialog.dismiss();
    }

    /**
     * The output path is the output folder, the name and the zip extension joined with no
     * separator added, for example folder + "report" + extension. The previous task's listener is
     * cleared first, so only the newest task reports to this screen.
     */
    public final void startZipping(String name) {
        zipOutputPath = settings.getOutputFolder() + name + host.getString(R.string.zip_ext);
        if(zipTask!=null)
            zipTask.setListener(null);
        zipTask = new FileOperationTask(selectedFilePath,zipOutputPath,"");
        zipTask.setListener(this);
        zipTask.execute();
    }

    /**
     * Opens a text-input dialog with no prefilled text; the entered name goes to
     * onFileNameEntered.
     */
    public void showZipNameDialog() {
        new MaterialDialog.Builder(host).title(R.string.creating_zip).content(R.string.enter_file_name).input(getString(R.string.example), null, (dialog, input) -> {onFileNameEntered(dialog, input);}).show();
    }

    /**
     * A blank name gives a toast and no zip. The existence check uses the name plus the zip
     * extension. If that file exists, a confirm dialog either zips under the same name or reopens
     * the name prompt.
     */
    private void onFileNameEntered(MaterialDialog dialog, CharSequence input){
        if (snackbarHelper.isBlank(input)){
            snackbarHelper.showToast(host,R.string.snackbar_name_not_blank);
        }
        else {
            String newName = input.toString();
            if (fileNameValidator.fileExists(newName + getString(R.string.zip_ext))){
                DialogUtils.getInstance().createFileExistsDialog(host).onPositive((confirmDialog, callback) -> {onNameConfirmed(newName,confirmDialog,callback);}).onNegative((confirmDialog, callback) -> {onNameCancelled(confirmDialog,callback);}).show();
            }
            else {
                startZipping(newName);
            }
        }
    }

    private void onNameCancelled(MaterialDialog dialog, DialogAction callback){
        showZipNameDialog();
    }

    private void onNameConfirmed(String name, MaterialDialog dialog, DialogAction callback){
        startZipping(name);
    }

    /**
     * Runs on the main thread through the handler, because the bar is a view.
     */
    private void updateProgress() {
        progressBar.setProgress(progress);
    }

    // Runs the bar up to 100 and starts over until the zip task reports it is done
    private void runProgressAnimation() {
        // One sweep is 100 steps of about 25 ms, or roughly 2.5 seconds. Each step posts a UI
        // update instead of touching the bar from this background thread.
        while (progress < 100) {
            progress++;

            handler.post(this::updateProgress);

            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Resets the bar and hands off to startProgressThread, which starts a new thread for the
        // next sweep unless zipDone is set.
        progress = 0;
        startProgressThread();
    }

    public void startProgressThread() {
        // Checked only when a sweep starts, which means onPostExecute stops the animation
        // at the next restart rather than at once.
        if (zipDone){
            return;
        }
        new Thread(this::runProgressAnimation).start();
    }

    @Override
    public void onPreExecute() {
        convertCard.setVisibility(View.GONE);
        conversionTitleText.setText(host.getString(R.string.please_wait_converting));
        progressBar.setVisibility(View.VISIBLE);
        // Must be cleared before startProgressThread. zipDone is left true by a finished run or by
        // onDestroy, and the animation would otherwise return at once.
        zipDone = false;
        startProgressThread();
    }

    @Override
    public void onPostExecute(boolean success, String result) {
        zipDone = true;
        progressBar.setVisibility(View.GONE);
        if (!success) {
            convertCard.setVisibility(View.VISIBLE);

            conversionTitleText.setText(host.getString(R.string.error_occur));
            snackbarHelper.showToast(host,R.string.error_zip_not_created);
        } else {
            convertCard.setVisibility(View.GONE);
            zipCreated = true;
            // Turns the output path into the display name by taking its last segment and removing
            // the extension, so a path ending in "report" plus the zip extension gives "report".
            zipPath = AppUtils.removeExtension(PathUtils.getFileName(zipOutputPath));
            conversionTitleText.setText(host.getString(R.string.succesfully_ziped));
            convertCard.setVisibility(View.GONE);
            fileNameText.setText(zipPath);
            // Saves the zip to the conversion history under the type title and typeConvert.
            AppUtils.saveConvertedFile(host,zipPath,zipOutputPath,typeConvert,conversionType);
            snackbarHelper.makeSnackbar(host, R.string.snackbar_zipCreated).show();
            // The completion dialog opens from the interstitial's callback, after the ad step.
            InterstitialAdManager.getInstance().show(host, () -> {showZipDialog();});
        }
    }

    private void showZipDialog() {
        showZipCompleteDialog(zipPath);
    }

    /**
     * 19, 20, 22, 23 and 24 map to the PDF, Word, PowerPoint, Excel and text icons. Any other
     * value, 21 included, gives the JPG icon.
     */
    public final int getHistoryIconRes(int typeConvert) {
        switch (typeConvert) {
            case 19:
                return R.drawable.icon_history_pdf;
            case 20:
                return R.drawable.icon_history_doc;
            case 22:
                return R.drawable.icon_history_ppt;
            case 23:
                return R.drawable.icon_history_xls;
            case 24:
                return R.drawable.icon_history_text;
            default:
                return R.drawable.icon_hist_jpg;
        }
    }

    @Override
    public void onThemeChanged() {
        applyTheme();
    }

    /**
     * Only MODE_NIGHT_YES gets the dark palette; every other mode, following the system included,
     * gets the light one. The dark branch uses white text on dark cards with a red convert button.
     * The light branch uses black text on white cards with a red container.
     */
    public final void applyTheme() {
        int WHITE = ContextCompat.getColor(host, R.color.WhiteColor);

        if (settings.getThemeMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            mainLayout.setBackgroundResource(R.drawable.bg_main_dark);
            browseLayout.setBackgroundResource(R.drawable.bg_dotted_sheet_dark);

            browseText.setTextColor(WHITE);
            titleText.setTextColor(WHITE);
            conversionTitleText.setTextColor(WHITE);
            fileNameText.setTextColor(WHITE);
            convertButtonText.setTextColor(WHITE);

            mainContainer.setBackgroundColor(ContextCompat.getColor(host, R.color.card_color_dark));
            convertCard.setCardBackgroundColor(ContextCompat.getColor(host, R.color.RedColor));
            readyFileCard.setCardBackgroundColor(ContextCompat.getColor(host, R.color.card_color_dark));

        } else {
            int BLACK = ContextCompat.getColor(host, R.color.BlackColor);
            mainLayout.setBackgroundResource(R.drawable.bg_main);
            browseLayout.setBackgroundResource(R.drawable.bg_dotted_sheet);

            browseText.setTextColor(BLACK);
            titleText.setTextColor(BLACK);
            conversionTitleText.setTextColor(BLACK);
            fileNameText.setTextColor(BLACK);
            convertButtonText.setTextColor(BLACK);

            mainContainer.setBackgroundColor(ContextCompat.getColor(host, R.color.RedColor));
            convertCard.setCardBackgroundColor(WHITE);
            readyFileCard.setCardBackgroundColor(WHITE);
        }
    }
}
