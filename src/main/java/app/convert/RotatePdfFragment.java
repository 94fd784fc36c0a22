/*
 * Lets the user pick one PDF, choose a rotation of 90, 180, 270 or 360 degrees, and write a
 * rotated copy into the input file's directory. onViewCreated loads a native ad when the user is
 * not ad-free, binds the views and applies theme colors. Taps then flow through onClick to the
 * file picker, selectRotation or startRotation. The picker result fills pdfPath, and startRotation
 * rewrites each page's /Rotate entry with iText into a new file, records it, and after an
 * interstitial shows a dialog for opening or locating it. The fields pdfPath, outputFileName,
 * rotationDegrees and rotated carry state between these steps, and pdfPath is replaced by the
 * output path once rotation succeeds.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfNumber;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.R;
import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.activities.PDFViewerActivity;
import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.filePicker.FilePickerConfig;
import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.filePicker.MediaFile;
import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.filePicker.MyFilePickerActitiy;

import androidx.core.content.ContextCompat;

import listeners.LocateFileListener;

import callbacks.ThemeChangeListener;
import callbacks.ConversionRequest;

import java.io.FileOutputStream;
import java.util.ArrayList;

import app.util.AppUtils;
import app.util.UiHelper;
import app.util.PathUtils;
import app.util.EncryptionChecker;

/**
 * Implements ThemeChangeListener so that pickerData can call onThemeChanged, which reapplies the
 * light or dark colors to the already bound views.
 */
public class RotatePdfFragment
        extends PermissionFragment
        implements View.OnClickListener, ThemeChangeListener {

    /**
     * The chosen angle, which startRotation passes to rotatePdfFile and puts into the output name;
     * bindViews sets it to 90 and selectRotation only ever assigns 90, 180, 270 or 360.
     */
    public int rotationDegrees;
    /**
     * Becomes true only after a successful rotation; until then a tap on the ready-file card does
     * nothing.
     */
    public boolean rotated = false;
    /**
     * Path of the picked input PDF; after a successful rotation it holds the output path instead,
     * so the result dialog opens the rotated file.
     */
    public String pdfPath;

    /**
     * Read from the "type_convert" argument in bindViews and stays 0 when no arguments were set.
     */
    public int typeConvert = 0;

    /* ================== UI ================== */
    public RelativeLayout browseLayout, mainLayout, rotate90Button, rotate180Button, rotate270Button,
            rotate360Button, fileReadyLayout, rootLayout, subMainLayout;

    public AppCompatImageView historyIcon, rotate90Icon, rotate180Icon, rotate270Icon, rotate360Icon;

    public AppCompatTextView fileNameText, browseText, conversionTitleText, convertText, titleText;

    public androidx.appcompat.widget.AppCompatTextView degree90Text, degree180Text, degree270Text, degree360Text;

    public LinearLayout rotate90Option, rotate180Option, rotate270Option, rotate360Option;

    public CardView convertCard, readyFileCard;

    /**
     * Created in onViewCreated only when the user is not ad-free, which is why onDestroy checks it
     * for null.
     */
    public NativeAdLoader nativeAdHelper;
    public EncryptionChecker encryptionChecker;
    /**
     * Source of theme-change callbacks; bindViews registers this fragment on it and onDetach
     * unregisters it, so the two calls stay paired.
     */
    public ConversionRequest pickerData;

    public RotatePdfFragment() {
        // The launcher is registered in the constructor because AndroidX requires
        // registerForActivityResult to be called before the fragment is created; every result is
        // routed to onFilePicked.
        filePickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onFilePicked);
    }

    public final ActivityResultLauncher<Intent> filePickerLauncher;

    /**
     * Packs the arguments that bindViews reads back. "type" becomes the title and "type_convert"
     * becomes typeConvert. The ConversionRequest under "a" must be present, because bindViews and
     * onDetach call it without a null check.
     */
    public static RotatePdfFragment newInstance(String type, int action, int conversion, ConversionRequest pickerData1) {
        RotatePdfFragment fragment = new RotatePdfFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putInt("type_convert", action);
        args.putInt("image", conversion);
        args.putParcelable("a", pickerData1);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Hands the locate request to the host activity, which onViewCreated cast to
     * LocateFileListener, and closes the dialog even when no listener is set.
     */
    private void onLocateClick(AlertDialog dialog, View v) {
        if (rotateListener != null) {
            rotateListener.onLocateFile();
        }
        dialog.dismiss();
    }

    /**
     * Opens the output in the in-app viewer unless it is encrypted, in which case only a toast is
     * shown; the dialog is dismissed in both cases.
     */
    private void onOpenPdfClick(String outputPath, String fileName, AlertDialog dialog, View v) {
        if (!encryptionChecker.isEncrypted(outputPath)) {
            Intent intent = new Intent(host, PDFViewerActivity.class);
            intent.putExtra("path", outputPath);
            intent.putExtra("filename", fileName);
            host.startActivity(intent);
        } else {
            UiHelper.getInstance().showToast(host, R.string.encrypted_pdf);
        }
        dialog.dismiss();
    }

    public static void closeDialog(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    /* ================== FILE PICK ================== */
    private void onFilePicked(ActivityResult result) {
        // Cancelled picks are ignored, and a missing data intent also returns without changing any
        // state.
        if (result != null && result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            if (data == null) return;

            // Exceptions anywhere in this block are swallowed, so a malformed result simply leaves
            // the screen as it was.
            try {
                ArrayList<MediaFile> files =
                        data.getParcelableArrayListExtra("MEDIA_FILES");

                // Only the first file is used, which matches the maximum selection of one set in
                // launchFilePicker.
                if (files != null && files.size() > 0) {
                    MediaFile file = files.get(0);
                    if (file != null && file.getPath() != null) {
                        // An encrypted pick leaves pdfPath and the layout untouched, so any file
                        // chosen before stays selected.
                        if (encryptionChecker.isEncrypted(file.getPath())) {
                            UiHelper.getInstance().showToast(host, R.string.encrypted_pdf);
                        } else {
                            pdfPath = file.getPath();
                            String fileName = PathUtils.getFileName(pdfPath);
                            fileNameText.setText(AppUtils.removeExtension(fileName));

                            historyIcon.setImageResource(R.drawable.icon_history_pdf);
                            // Switches from the browse prompt to the file card and reveals the
                            // convert button that leads to startRotation.
                            browseLayout.setVisibility(View.GONE);
                            fileReadyLayout.setVisibility(View.VISIBLE);
                            convertCard.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Passed as the interstitial's completion callback; by the time it runs, outputFileName and
     * pdfPath already name the rotated file.
     */
    private void showResultDialogAgain() {
        showResultDialog(outputFileName, pdfPath);
    }

    @Override
    public void onStoragePermissionChanged(boolean storageGranted) {
        super.onStoragePermissionChanged(storageGranted);
        // The picker is opened after the base class handles the change, whatever value
        // storageGranted has.
        launchFilePicker();
    }

    /* ================== THEME ================== */
    @Override
    public void onThemeChanged() {
        applyThemeColors();
    }

    /**
     * Every field touched here is assigned in bindViews, so this must run after it; onViewCreated
     * keeps that order.
     */
    public final void applyThemeColors() {
        int white = ContextCompat.getColor(host, R.color.WhiteColor);
        // theme mode 2 is the dark theme
        if (settings.getThemeMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            subMainLayout.setBackgroundResource(R.drawable.bg_main_dark);
            browseLayout.setBackgroundResource(R.drawable.bg_dotted_sheet_dark);

            browseText.setTextColor(white);
            titleText.setTextColor(white);
            conversionTitleText.setTextColor(white);

            fileNameText.setTextColor(white);
            convertText.setTextColor(white);

            rootLayout.setBackgroundColor(ContextCompat.getColor(host, R.color.card_color_dark));
            convertCard.setCardBackgroundColor(ContextCompat.getColor(host, R.color.RedColor));
            readyFileCard.setCardBackgroundColor(ContextCompat.getColor(host, R.color.card_color_dark));

            degree90Text.setTextColor(white);
            degree180Text.setTextColor(white);
            degree270Text.setTextColor(white);
            degree360Text.setTextColor(white);
        } else {
            // The light branch uses black text, white cards and the red color as the root
            // background, the inverse of the dark branch.
            int black = ContextCompat.getColor(host, R.color.BlackColor);
            subMainLayout.setBackgroundResource(R.drawable.bg_main);
            browseLayout.setBackgroundResource(R.drawable.bg_dotted_sheet);

            browseText.setTextColor(black);
            titleText.setTextColor(black);
            conversionTitleText.setTextColor(black);

            fileNameText.setTextColor(black);
            convertText.setTextColor(black);

            rootLayout.setBackgroundColor(ContextCompat.getColor(host, R.color.RedColor));
            convertCard.setCardBackgroundColor(white);
            readyFileCard.setCardBackgroundColor(white);

            degree90Text.setTextColor(black);
            degree180Text.setTextColor(black);
            degree270Text.setTextColor(black);
            degree360Text.setTextColor(black);
        }
    }

    /* ================== DIALOG ================== */
    public String outputFileName;

    /**
     * Builds a fresh dialog on each call, so it can be shown again from the ready-file card after
     * the first showing.
     */
    public void showResultDialog(String fileName, String filePath) {
        View view = LayoutInflater.from(host).inflate(R.layout.oncompletedialogue, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(host);
        builder.setCancelable(false);

        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeAllViews();
        }

        Button btnLocate = view.findViewById(R.id.btn_locate);
        Button btnOpenPdf = view.findViewById(R.id.btn_open_pdf);

        AppCompatTextView title = view.findViewById(R.id.textView);

        AppCompatTextView txtTitle = view.findViewById(R.id.trans_history_txt_id);
        txtTitle.setText(host.getString(R.string.succesfully_rotate));

        AppCompatImageView ivCloseDialog = view.findViewById(R.id.icon_close_dialogue);

        title.setText(fileName);
        builder.setView(view);

        CardView cardReady = view.findViewById(R.id.card_ready_file);

        // Only the dark theme overrides colors here; in light mode the dialog keeps the layout's
        // own styling.
        if (settings.getThemeMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            cardReady.setCardBackgroundColor(ContextCompat.getColor(host, R.color.card_color_dark));
            title.setTextColor(ContextCompat.getColor(host, R.color.WhiteColor));
            btnOpenPdf.setBackgroundResource(R.drawable.bg_exit_round_yes_dark);
            ivCloseDialog.setColorFilter(ContextCompat.getColor(host, R.color.card_color_dark));
        }
        AlertDialog dialog = builder.create();

        // Back press and outside touches are both disabled, so the dialog closes only through its
        // three controls, each of which dismisses it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        btnLocate.setOnClickListener(v -> onLocateClick(dialog, v));
        // filePath is captured when the dialog is built, so the open button targets the path
        // passed in, not later changes to pdfPath.
        btnOpenPdf.setOnClickListener(v -> onOpenPdfClick(filePath, fileName, dialog, v));
        ivCloseDialog.setOnClickListener(v -> closeDialog(dialog, v));

        // A transparent window background leaves only the inflated layout's own background
        // visible.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
    }

    /* ================== INIT ================== */
    public final void bindViews(View v) {
        subMainLayout = v.findViewById(R.id.rl_sub_main);
        convertText = v.findViewById(R.id.tv_btn_convert);
        browseText = v.findViewById(R.id.tv_browse_file);
        rootLayout = v.findViewById(R.id.rl_main_layout);

        degree90Text = v.findViewById(R.id.tv_90_degree);
        degree180Text = v.findViewById(R.id.tv_180_degree);
        degree270Text = v.findViewById(R.id.tv_270_degree);
        degree360Text = v.findViewById(R.id.tv_360_degree);

        // Taps on the four option rows reach onClick, which maps each row id to selectRotation.
        rotate90Option = v.findViewById(R.id.ll_rotate_90);
        rotate90Option.setOnClickListener(this);
        rotate180Option = v.findViewById(R.id.ll_rotate_180);
        rotate180Option.setOnClickListener(this);
        rotate270Option = v.findViewById(R.id.ll_rotate_270);
        rotate270Option.setOnClickListener(this);
        rotate360Option = v.findViewById(R.id.ll_rotate_360);
        rotate360Option.setOnClickListener(this);

        // The rl_rotate containers and img_rotate icons get no listeners; selectRotation only
        // restyles them to show the current choice.
        rotate90Button = v.findViewById(R.id.rl_rotate_90);

        rotate180Button = v.findViewById(R.id.rl_rotate_180);

        rotate270Button = v.findViewById(R.id.rl_rotate_270);

        rotate360Button = v.findViewById(R.id.rl_rotate_360);
        rotate90Icon = v.findViewById(R.id.img_rotate_90);
        rotate180Icon = v.findViewById(R.id.img_rotate_180);
        rotate270Icon = v.findViewById(R.id.img_rotate_270);
        rotate360Icon = v.findViewById(R.id.img_rotate_360);

        fileReadyLayout = v.findViewById(R.id.rl_file_ready);
        conversionTitleText = v.findViewById(R.id.tv_title_conversion);
        mainLayout = v.findViewById(R.id.ll_main);
        titleText = v.findViewById(R.id.tv_title);
        fileNameText = v.findViewById(R.id.textView);
        historyIcon = v.findViewById(R.id.icon_history);

        readyFileCard = v.findViewById(R.id.card_ready_file);
        readyFileCard.setOnClickListener(this);
        browseLayout = v.findViewById(R.id.rl_browse_file);
        browseLayout.setOnClickListener(this);
        convertCard = v.findViewById(R.id.btn_convert_files);
        convertCard.setOnClickListener(this);

        // Every bind resets the selection to 90 degrees and highlights that option, which needs
        // the containers and icons found above.
        rotationDegrees = 90;
        selectRotation(90);

        // When arguments exist, typeConvert and the title come from them; otherwise the title
        // keeps its layout text.
        Bundle args = getArguments();
        if (args != null) {
            typeConvert = args.getInt("type_convert");
            titleText.setText(args.getString("type"));
            pickerData = args.getParcelable("a");
            // pickerData is assumed non-null whenever arguments exist. This listener is removed
            // again in onDetach.
            pickerData.addListener(this); // attach listener
        }
    }

    public final void launchFilePicker() {
        Intent intent = new Intent(host, MyFilePickerActitiy.class);

        // The picker allows a single selection filtered to the pdf suffix, with hidden files
        // included.
        FilePickerConfig config = new FilePickerConfig.FilePickerConfigBuilder()
                .setShowImages(true).setShowVideos(false).setShowAudios(false)
                .setMaxSelection(1).setShowFiles(true).setSuffixes("pdf").setShowHidden(true).build();

        intent.putExtra("CONFIGS", config);
        filePickerLauncher.launch(intent);
    }

    /* ================== ROTATE OPTION ================== */
    public final void selectRotation(int degree) {
        // Exactly one option gets the enabled background and white icon while the other three get
        // the disabled background and red icon; a degree outside the four cases changes nothing,
        // rotationDegrees included.
        int white = ContextCompat.getColor(host, R.color.WhiteColor);
        int redColor = ContextCompat.getColor(host, R.color.RedColor);

        switch (degree) {
            case 90:
                rotate90Button.setBackgroundResource(R.drawable.bg_rotate_enable);
                rotate90Icon.setColorFilter(white);

                rotate180Button.setBackgroundResource(R.drawable.bg_rotate_disable);
                rotate180Icon.setColorFilter(redColor);

                rotate270Button.setBackgroundResource(R.drawable.bg_rotate_disable);
                rotate270Icon.setColorFilter(redColor);

                rotate360Button.setBackgroundResource(R.drawable.bg_rotate_disable);
                rotate360Icon.setColorFilter(redColor);
                rotationDegrees = 90;
                break;

            case 180:
                rotate180Button.setBackgroundResource(R.drawable.bg_rotate_enable);
                rotate180Icon.setColorFilter(white);

                rotate90Button.setBackgroundResource(R.drawable.bg_rotate_disable);
                rotate90Icon.setColorFilter(redColor);

                rotate270Button.setBackgroundResource(R.drawable.bg_rotate_disable);
                rotate270Icon.setColorFilter(redColor);

                rotate360Button.setBackgroundResource(R.drawable.bg_rotate_disable);
                rotate360Icon.setColorFilter(redColor);
                rotationDegrees = 180;

                break;

            case 270:
                rotate270Button.setBackgroundResource(R.drawable.bg_rotate_enable);
                rotate270Icon.setColorFilter(white);

                rotate90Button.setBackgroundResource(R.drawable.bg_rotate_disable);
                rotate90Icon.setColorFilter(redColor);

                rotate180Button.setBackgroundResource(R.drawable.bg_rotate_disable);
                rotate180Icon.setColorFilter(redColor);

                rotate360Button.setBackgroundResource(R.drawable.bg_rotate_disable);
                rotate360Icon.setColorFilter(redColor);

                rotationDegrees = 270;
                break;

            case 360:
                rotate360Button.setBackgroundResource(R.drawable.bg_rotate_enable);
                rotate360Icon.setColorFilter(white);

                rotate90Button.setBackgroundResource(R.drawable.bg_rotate_disable);
                rotate90Icon.setColorFilter(redColor);

                rotate180Button.setBackgroundResource(R.drawable.bg_rotate_disable);
                rotate180Icon.setColorFilter(redColor);

                rotate270Button.setBackgroundResource(R.drawable.bg_rotate_disable);
                rotate270Icon.setColorFilter(redColor);

                rotationDegrees = 360;
                break;
        }
    }

    /* ================== PDF ROTATION ================== */
    public final boolean rotatePdfFile(int rotationDegrees, String inputPath, String outputPath) {
        try {
            PdfReader reader = new PdfReader(inputPath);
            int pages = reader.getNumberOfPages();

            // iText numbers pages from 1, so the loop runs from 1 through the page count
            // inclusive.
            for (int i = 1; i <= pages; i++) {
                PdfDictionary pageDict = reader.getPageN(i);
                PdfNumber rotate = pageDict.getAsNumber(PdfName.ROTATE);

                // A page with no /Rotate entry gets the chosen angle as is, so 360 is written as
                // 360; otherwise the angles are summed modulo 360, for example an existing 270
                // plus 180 gives 450 % 360 = 90.
                if (rotate == null) {
                    pageDict.put(PdfName.ROTATE, new PdfNumber(rotationDegrees));
                } else {
                    pageDict.put(PdfName.ROTATE, new PdfNumber((rotate.intValue() + rotationDegrees) % 360));
                }
            }

            // The page dictionaries were edited in the reader, and the stamper writes them to
            // outputPath when it is closed; it is closed before the reader.
            PdfStamper stamper = new PdfStamper(reader, new FileOutputStream(outputPath));
            stamper.close();
            reader.close();
            return true;

        } catch (Exception e) {
            // A read or write failure shows an error toast here and returns false, so
            // startRotation skips all of its success steps.
            e.printStackTrace();
            UiHelper.getInstance().showToast(host, R.string.error_occur);
            return false;
        }
    }

    /* ================== START ROTATION ================== */

    public void startRotation(String inputPath) {
        try {
            // Copies the current selection so the file and its name use the same angle throughout
            // this call.
            int degreesToRotate = rotationDegrees;
            String inputDir = PathUtils.getParentDirectory(inputPath);
            outputFileName = PathUtils.getFileName(inputPath);

            // Builds the output name from the input's base name, the angle and the PDF extension,
            // and places it in the input's directory. A name with no '.' makes substring throw,
            // and the catch below shows an error.
            String outputFilePath = inputDir + String.format(host.getString(R.string.rotated_file_name),
                    outputFileName.substring(0, outputFileName.lastIndexOf('.')),
                    degreesToRotate,

                    host.getString(R.string.pdf_ext));

            // rotatePdfFile shows its own error toast, so a false result needs no further handling
            // here.
            boolean success = rotatePdfFile(degreesToRotate, inputPath, outputFilePath);

            if (success) {
                // Hides the options and the convert button, so a finished rotation cannot be
                // started again from this screen.
                mainLayout.setVisibility(View.GONE);
                convertCard.setVisibility(View.GONE);
                conversionTitleText.setText(host.getString(R.string.succesfully_rotate));
                // outputFileName changes from the input's full name to the output's base name
                // without extension, which the dialog shows as its title.
                outputFileName = AppUtils.removeExtension(PathUtils.getFileName(outputFilePath));
                pdfPath = outputFilePath;

                // Records the output through AppUtils under the fixed label shown here.
                AppUtils.saveConvertedFile(host, outputFileName, outputFilePath, 10,
                        "Rotate PDF");
                rotated = true;

                // The result dialog appears only once the interstitial manager calls back.
                InterstitialAdManager.getInstance().show(host, this::showResultDialogAgain);
            }
        } catch (Exception e) {
            // Catches failures outside rotatePdfFile, such as the substring failure described
            // above, with the same error toast.
            UiHelper.getInstance().showToast(host, R.string.error_occur);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rotate_pdf, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the native ad only if onViewCreated created one.
        if (nativeAdHelper != null)
            nativeAdHelper.destroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Removes the listener added in bindViews, so pickerData no longer calls into a detached
        // fragment.
        pickerData.removeListener(this);
    }

    /* ================== CLICK ================== */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_rotate_90) {
            selectRotation(90);

        } else if (id == R.id.ll_rotate_180) {
            selectRotation(180);

        } else if (id == R.id.ll_rotate_270) {
            selectRotation(270);

        } else if (id == R.id.ll_rotate_360) {
            selectRotation(360);

        } else if (id == R.id.rl_browse_file) {
            // Without write storage permission, a request with code 105 is made; once the result
            // arrives, onStoragePermissionChanged opens the picker.
            if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                launchFilePicker();
            } else {
                requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 105);
            }

        } else if (id == R.id.btn_convert_files) {
            // Uses whatever pdfPath holds; onFilePicked shows the convert card at the same time it
            // sets a path.
            startRotation(pdfPath);

        } else if (id == R.id.card_ready_file) {
            // Before a rotation succeeds, this tap is ignored.
            if (rotated) {
                showResultDialog(outputFileName, pdfPath);
            }
        }
    }

    /**
     * Assigned from the host in onViewCreated; onLocateClick checks it for null before use.
     */
    public LocateFileListener rotateListener;

    /* ================== NATIVE AD ================== */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The native ad loads only for users who are not ad-free, with a background of the dark
        // card color or red depending on the theme.
        if (!settings.isAdFree()) {
            nativeAdHelper = new NativeAdLoader(host);
            Log.d("AdsInformation", "Call Pdf_tool Native");
            if (settings.getThemeMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                nativeAdHelper.loadAd(
                        view.findViewById(R.id.flNative),
                        -1,
                        ContextCompat.getColor(
                                host,
                                R.color.card_color_dark),
                        host.getString(R.string.pdf_tool_native_id),
                        settings.isNativeAdsEnabled());
            } else {
                nativeAdHelper.loadAd(view.findViewById(R.id.flNative),
                        -1,
                        ContextCompat.getColor(
                                host,
                                R.color.RedColor),
                        host.getString(R.string.pdf_tool_native_id),
                        settings.isNativeAdsEnabled());
            }

        }

        // The host activity must implement LocateFileListener, or this cast throws.
        rotateListener = (LocateFileListener) host;
        // Created before bindViews so it is ready for picked files and for the dialog's open
        // button.
        encryptionChecker = new EncryptionChecker(host);

        // bindViews must come before applyThemeColors, which reads the views bindViews assigns.
        bindViews(view);
        applyThemeColors();
    }

}
