/*
 * Lets the user pick one PDF, choose a text or an image watermark, and write a watermarked copy
 * with iText's PdfReader and PdfStamper. A tap on the browse area checks storage permission, then
 * launches the file picker, and onPdfPicked stores pdfPath. In image mode, the select button runs
 * a camera-then-storage check and onImagePicked stores imagePath. The convert card goes to
 * applyTextWatermark or applyImageWatermark, which call the stamping methods. On success the copy
 * is recorded, an interstitial is shown, and the completion dialog follows. The handlers share
 * pdfPath, imagePath, textPosition, opacityLevel, watermarkMode and resultReady, and onViewCreated
 * must create its helpers before bindViews wires the handlers that use them.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfGState;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.R;
import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.activities.PDFViewerActivity;
import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.filePicker.FilePickerConfig;
import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.filePicker.MediaFile;
import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.filePicker.MyFilePickerActitiy;
import com.rtugeek.android.colorseekbar.ColorSeekBar;

import listeners.LocateFileListener;

import callbacks.ThemeChangeListener;
import callbacks.ConversionRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import model.WatermarkOptions;

import app.util.AppUtils;
import app.util.EncryptionChecker;
import app.util.FeedbackHelper;
import app.util.UiHelper;
import app.util.PathUtils;

/**
 * Acts as the click listener for both mode tabs, the browse area, the select-image button and the
 * ready card, all dispatched by view id in onClick, and as a theme listener whose onThemeChanged
 * reapplies colours.
 */
public class PdfWatermarkFragment extends PermissionFragment implements View.OnClickListener, ThemeChangeListener {
    public RelativeLayout browseLayout;
    public CardView convertCard;
    public WatermarkOptions watermarkOptions;
    public String outputName;
    public Button selectImageButton;
    public Spinner fontFamilySpinner;
    public Spinner fontStyleSpinner;
    public EditText watermarkInput;
    public EditText sizeInput;
    public ColorSeekBar colorPicker;
    public AppCompatTextView textWatermarkTab;
    public AppCompatTextView imageWatermarkTab;
    public AppCompatTextView titleText;
    public AppCompatTextView browseText;
    public AppCompatTextView convertText;
    public AppCompatTextView conversionTitle;
    public int activeTextColor;
    public int inactiveTextColor;
    public AppCompatImageView previewImage;
    public AppCompatTextView resultTextView;
    public PathUtils fileHelper;
    /**
     * Raw progress of the opacity seekbar, turned into a PDF fill opacity by opacityFromLevel;
     * left at its default 0 it yields 0.1, so an untouched seekbar gives a faint image watermark.
     */
    public int opacityLevel;
    public LocateFileListener hostCallback;
    public LinearLayout textWatermarkLayout;
    public LinearLayout watermarkOptionsLayout;
    public RelativeLayout rootLayout;
    public ScrollView mainScroll;
    public AppCompatImageView historyIcon;
    public LinearLayout readyFileLayout;
    public CardView readyCard;
    /**
     * Taken from the "type_convert" argument in bindViews and passed unchanged to
     * AppUtils.saveConvertedFile when a result is recorded.
     */
    public int convertType = 0;
    /**
     * Parcelled host from the "a" argument; bindViews adds this fragment as its listener and
     * onDetach removes it.
     */
    public ConversionRequest pendingItemLink;
    /**
     * Holds the picked source PDF until a watermark succeeds, after which both apply methods
     * overwrite it with the output path, so the ready card and dialogs then refer to the new file.
     */
    public String pdfPath;
    public LinearLayout imageToolsLayout;
    public LinearLayout imageWatermarkLayout;
    public NativeAdLoader nativeAdLoader;
    public FrameLayout nativeAdFrame;
    public EncryptionChecker encryptionChecker;
    /**
     * 1 selects the text form and 2 the image form; onConvertClicked branches on it and
     * selectWatermarkMode writes it.
     */
    public int watermarkMode;
    public String imagePath;
    /**
     * 1 is top, 2 is centre and 3 is bottom; the default 2 matches the centre radio, and both
     * stamping methods read the same code to place the watermark.
     */
    public int textPosition = 2;
    /**
     * Set only after a successful watermark; onClick ignores taps on the ready card until then.
     */
    public boolean resultReady = false;
    public int leftDisabledBg;
    public int rightDisabledBg;
    public int leftEnabledBg;
    public int rightEnabledBg;

    /**
     * Both launchers are registered in the constructor, which meets the AndroidX rule that
     * registerForActivityResult runs before the fragment is created.
     */
    public final ActivityResultLauncher<Intent> pdfPickerLauncher;
    public final ActivityResultLauncher<Intent> imagePickerLauncher;

    /**
     * Packs the arguments that bindViews reads back: "type" becomes the title text, "type_convert"
     * becomes convertType, and "a" becomes the listener host.
     */
    public static PdfWatermarkFragment newInstance(String title, int type, int icon, ConversionRequest host) {
        PdfWatermarkFragment fragment = new PdfWatermarkFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", title);
        bundle.putInt("type_convert", type);
        bundle.putInt("image", icon);
        bundle.putParcelable("a", host);
        fragment.setArguments(bundle);
        return fragment;
    }

    public PdfWatermarkFragment() {
        // Picker results come back through these lambdas, so onPdfPicked and onImagePicked run on
        // the main thread once the picker activity finishes.
        this.pdfPickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onPdfPicked(result));
        this.imagePickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onImagePicked(result));

    }

    /**
     * Maps a style name from the fontStyles spinner to iText Font flags, for example "BOLDITALIC"
     * to Font.BOLDITALIC; any name not listed falls to Font.NORMAL, and a null argument throws
     * NullPointerException because Java switches on strings call hashCode.
     */
    public static int getFontStyleFlags(String selectedFontStyle) {
        switch (selectedFontStyle) {
            case "BOLD":
                return Font.BOLD;
            case "ITALIC":
                return Font.ITALIC;
            case "BOLDITALIC":
                return Font.BOLDITALIC;
            case "UNDERLINE":
                return Font.UNDERLINE;
            case "STRIKETHRU":
                return Font.STRIKETHRU;
            default:
                return Font.NORMAL;
        }
    }

    /**
     * hostCallback is the host activity cast in onViewCreated; the dialog is dismissed whether or
     * not the callback exists.
     */
    private void onLocateClicked(AlertDialog dialog, View view) {
        if (hostCallback != null) {
            hostCallback.onLocateFile();
        }
        dialog.dismiss();
    }

    public static void onDismissClicked(AlertDialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * The encryption check runs again at tap time; an encrypted file gets a toast instead of the
     * viewer, and the dialog closes either way. The viewer receives the path and the display name
     * as the "path" and "filename" extras.
     */
    private void onOpenPdfClicked(String path, String fileName, AlertDialog dialog, View view) {
        if (encryptionChecker.isEncrypted(path)) {
            UiHelper.getInstance().showToast(host, R.string.encrypted_pdf);
        } else {
            Intent intent = new Intent(host, PDFViewerActivity.class);
            intent.putExtra("path", path);
            intent.putExtra("filename", fileName);
            host.startActivity(intent);
        }
        dialog.dismiss();
    }

    /**
     * Any id other than the top and centre buttons, including the -1 RadioGroup reports when the
     * check is cleared, becomes 3, the bottom.
     */
    private void onTextPositionChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.radio_top) {
            this.textPosition = 1;
        } else if (checkedId == R.id.radio_center) {
            this.textPosition = 2;
        } else {
            this.textPosition = 3;
        }
    }

    /**
     * In text mode a blank watermark is refused with a toast, while the size field is passed as
     * raw text and defaulted later in applyTextWatermark. In image mode a null or empty imagePath
     * is refused before any PDF work starts.
     */
    private void onConvertClicked(View v) {
        if (this.watermarkMode == 1) {
            String text = watermarkInput.getText().toString();
            if (UiHelper.getInstance().isBlank(text)) {
                UiHelper.getInstance().showToast(host, com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.R.string.snackbar_watermark_cannot_be_blank);
            } else {
                applyTextWatermark(watermarkInput.getText().toString(), sizeInput.getText().toString(), textPosition);
            }
        } else if (imagePath == null || imagePath.isEmpty()) {
            FeedbackHelper.showToast(host, getString(R.string.select_image_first));
        } else {
            applyImageWatermark(pdfPath, imagePath, textPosition);
        }
    }

    /**
     * A cancelled or non-OK result does nothing. Otherwise the first MediaFile in the
     * "MEDIA_FILES" list is used; an encrypted file shows a toast and returns early, leaving any
     * earlier pdfPath in place. Any exception while reading the result shows the file-access
     * toast.
     */
    private void onPdfPicked(ActivityResult result) {
        if (result != null && result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            if (data != null) {
                try {
                    ArrayList<MediaFile> mediaList = data.getParcelableArrayListExtra("MEDIA_FILES");
                    if (mediaList != null && mediaList.size() > 0) {
                        MediaFile mediaFile = mediaList.get(0);
                        if (mediaFile != null && mediaFile.getPath() != null) {
                            if (encryptionChecker.isEncrypted(mediaFile.getPath())) {
                                UiHelper.getInstance().showToast(host, R.string.encrypted_pdf);
                                return;
                            }
                            // pdfPath is stored before the views switch, so the file-name text
                            // below is built from the path the watermark will use.
                            pdfPath = mediaFile.getPath();
                            browseLayout.setVisibility(View.GONE);
                            readyFileLayout.setVisibility(View.VISIBLE);
                            convertCard.setVisibility(View.VISIBLE);
                            String fileName = AppUtils.removeExtension(PathUtils.getFileName(pdfPath));
                            resultTextView.setText(fileName);
                            historyIcon.setImageResource(R.drawable.icon_history_pdf);
                        }
                    }
                } catch (Exception ignored) {
                    UiHelper.getInstance().showToast(host, R.string.file_access_error);
                }
            }
        }
    }

    /**
     * Reads the same "MEDIA_FILES" list as the PDF picker, but any exception here is swallowed
     * without a toast. After a pick the preview replaces both the select button and the native ad.
     */
    private void onImagePicked(ActivityResult result) {
        if (result != null && result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            if (data != null) {
                try {
                    ArrayList<MediaFile> mediaList = data.getParcelableArrayListExtra("MEDIA_FILES");
                    if (mediaList != null && mediaList.size() > 0) {
                        MediaFile mediaFile = mediaList.get(0);
                        if (mediaFile != null && mediaFile.getPath() != null) {
                            // The ready views belong to the PDF, so they show only once one is picked.
                            if (pdfPath != null) {
                                browseLayout.setVisibility(View.GONE);
                                readyFileLayout.setVisibility(View.VISIBLE);
                                convertCard.setVisibility(View.VISIBLE);
                            }
                            imagePath = mediaFile.getPath();
                            imageToolsLayout.setVisibility(View.VISIBLE);
                            selectImageButton.setVisibility(View.GONE);
                            nativeAdFrame.setVisibility(View.GONE);
                            previewImage.setVisibility(View.VISIBLE);
                            // Glide decodes the file off the main thread, and override(200, 200)
                            // asks it to load at that fixed size rather than the image's full
                            // resolution.
                            Glide.with(host).load(new File(mediaFile.getPath()))
                                    .apply(new RequestOptions().override(200, 200))
                                    .into(previewImage);
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Used by the image path, which passes the output path.
     */
    private void showPathDialog(String path) {
        showCompletionDialog(outputName, path);
    }

    /**
     * Used after a text watermark; by then applyTextWatermark has set pdfPath to the output, so
     * the dialog offers the new file.
     */
    private void showResultDialog() {
        showCompletionDialog(outputName, pdfPath);
    }

    /**
     * After a grant, storage already held means the image picker opens straight away; otherwise
     * storage is requested with code 107, the same code the select-image button uses.
     */
    @Override
    public void onPermissionGranted() {
        super.onPermissionGranted();
        if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            pickImageFile();
        } else {
            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 107);
        }
    }

    @Override
    public void onStoragePermissionChanged(boolean isLegacy) {
        // A true flag opens the image picker and a false flag opens the PDF picker.
        super.onStoragePermissionChanged(isLegacy);
        if (isLegacy) {
            pickImageFile();
        } else {
            pickPdfFile();
        }
    }

    @Override
    public void onThemeChanged() {
        applyTheme();
    }

    /**
     * Night mode uses white text with dark sheet and card backgrounds; every other mode uses black
     * text, a red scroll background and white cards, so iconColor is reassigned only in that
     * branch.
     */
    public final void applyTheme() {
        int iconColor = ContextCompat.getColor(host, R.color.WhiteColor);
        if (settings.getThemeMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            rootLayout.setBackgroundResource(R.drawable.bg_main_dark);
            browseLayout.setBackgroundResource(R.drawable.bg_dotted_sheet_dark);
            browseText.setTextColor(iconColor);
            titleText.setTextColor(iconColor);
            conversionTitle.setTextColor(iconColor);
            resultTextView.setTextColor(iconColor);
            convertText.setTextColor(iconColor);
            mainScroll.setBackgroundColor(ContextCompat.getColor(host, R.color.card_color_dark));
            convertCard.setCardBackgroundColor(ContextCompat.getColor(host, R.color.RedColor));
            readyCard.setCardBackgroundColor(ContextCompat.getColor(host, R.color.card_color_dark));
        } else {
            iconColor = ContextCompat.getColor(host, R.color.BlackColor);
            rootLayout.setBackgroundResource(R.drawable.bg_main);
            browseLayout.setBackgroundResource(R.drawable.bg_dotted_sheet);
            browseText.setTextColor(iconColor);
            titleText.setTextColor(iconColor);
            conversionTitle.setTextColor(iconColor);
            resultTextView.setTextColor(iconColor);
            convertText.setTextColor(iconColor);
            mainScroll.setBackgroundColor(ContextCompat.getColor(host, R.color.RedColor));
            int white = ContextCompat.getColor(host, R.color.WhiteColor);
            convertCard.setCardBackgroundColor(white);
            readyCard.setCardBackgroundColor(white);
        }
    }


    /**
     * Builds a completion dialog that cannot be cancelled by back or by an outside touch, so it
     * closes only through its three buttons. The lambdas capture filePath and fileName, so each
     * button acts on the file this dialog was opened for.
     */
    public void showCompletionDialog(String fileName, String filePath) {
        // Inflating with a null parent gives a detached view; the parent check below only clears
        // one if a parent exists.
        View dialogView = LayoutInflater.from(host).inflate(R.layout.oncompletedialogue, null);
        AlertDialog.Builder altDialog = new AlertDialog.Builder(host);
        if (dialogView.getParent() != null) {
            ((android.view.ViewGroup) dialogView.getParent()).removeAllViews();
        }
        altDialog.setCancelable(false);
        Button locateBtn = dialogView.findViewById(R.id.btn_locate);
        Button openBtn = dialogView.findViewById(R.id.btn_open_pdf);
        TextView noteTxt = dialogView.findViewById(R.id.textView);
        TextView trans_history_txt_id = dialogView.findViewById(R.id.trans_history_txt_id);
        ImageView dialogClose = dialogView.findViewById(R.id.icon_close_dialogue);
        trans_history_txt_id.setText(host.getString(com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.R.string.succesfully_watermark));
        noteTxt.setText(fileName);
        altDialog.setView(dialogView);
        CardView card = dialogView.findViewById(R.id.card_ready_file);
        // Only the night branch recolours; in other modes the layout keeps its inflated colours.
        if (settings.getThemeMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            card.setCardBackgroundColor(ContextCompat.getColor(host, R.color.card_color_dark));
            noteTxt.setTextColor(ContextCompat.getColor(host, R.color.WhiteColor));
            openBtn.setBackgroundResource(R.drawable.bg_exit_round_yes_dark);
            dialogClose.setColorFilter(ContextCompat.getColor(host, R.color.card_color_dark));
        }
        AlertDialog dialog = altDialog.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        locateBtn.setOnClickListener(view -> onLocateClicked(dialog, view));
        openBtn.setOnClickListener(view -> onOpenPdfClicked(filePath, fileName, dialog, view));
        dialogClose.setOnClickListener(view -> onDismissClicked(dialog, view));

        if (dialog.getWindow() != null) {
            // A transparent window background leaves only the layout's own card visible instead of
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
    }

    /**
     * Reads font, size, style, colour and text from watermarkOptions, so applyTextWatermark must
     * fill them before calling. One Phrase is reused on every page, pages are iterated from 1 to
     * the page count as iText numbers them, and closing the stamper before the reader writes the
     * output file.
     */
    public final String stampTextWatermark(String filePath, int position) throws DocumentException, IOException {
        // The output name is made by putting the watermark suffix resource in place of the input
        // path's extension. getUniqueFilePath then picks a name that does not clash,
        // so the source file is not overwritten.
        String outPath = fileHelper.getUniqueFilePath(AppUtils.removeExtension(filePath) + host.getString(R.string.watermarked_file));
        PdfReader reader = new PdfReader(filePath);
        PdfStamper stamper = new PdfStamper(reader, new FileOutputStream(outPath));
        Font font = new Font(watermarkOptions.getFontFamily(), watermarkOptions.getFontSize(), watermarkOptions.getFontStyle(), watermarkOptions.getColor());
        Phrase phrase = new Phrase(watermarkOptions.getText(), font);
        int pages = reader.getNumberOfPages();

        for (int i = 1; i <= pages; ++i) {
            // getPageSizeWithRotation swaps width and height for rotated pages, so the centre and
            // offsets below follow the page as it is displayed.
            Rectangle pageRect = reader.getPageSizeWithRotation(i);
            float x = (pageRect.getLeft() + pageRect.getRight()) / 2.0F;
            float y;
            // For an A4 page of 595 by 842 points, top gives y = 842 − 50 = 792, centre gives 421
            // and bottom gives 6; any other code also falls back to centre.
            if (position == 3) {
                y = pageRect.getBottom() + 6.0F;
            } else if (position == 2) {
                y = (pageRect.getTop() + pageRect.getBottom()) / 2.0F;
            } else if (position == 1) {
                y = pageRect.getTop() - 50.0F;
            } else {
                y = (pageRect.getTop() + pageRect.getBottom()) / 2.0F;
            }
            PdfContentByte over = stamper.getOverContent(i);
            // ALIGN_CENTER centres the phrase on x with y as its baseline; a 360-degree rotation
            // is a full turn, so the text comes out horizontal.
            ColumnText.showTextAligned(over, Element.ALIGN_CENTER, phrase, x, y, 360);
        }
        stamper.close();
        reader.close();
        return outPath;
    }

    /**
     * Must run after fileHelper, encryptionChecker and hostCallback exist, since the handlers it
     * wires call them. It starts in text mode, fills both spinners, and reads the fragment
     * arguments last.
     */
    public final void bindViews(View rootView) {
        this.rootLayout = rootView.findViewById(R.id.rl_sub_main);
        this.convertText = rootView.findViewById(R.id.tv_btn_convert);
        this.browseText = rootView.findViewById(R.id.tv_browse_file);
        this.mainScroll = rootView.findViewById(R.id.rl_main_layout);
        this.historyIcon = rootView.findViewById(R.id.icon_history);
        this.textWatermarkTab = rootView.findViewById(R.id.tv_text_water_mark);
        this.textWatermarkTab.setOnClickListener(this);
        this.imageWatermarkTab = rootView.findViewById(R.id.tv_image_water_mark);
        this.imageWatermarkTab.setOnClickListener(this);
        this.readyCard = rootView.findViewById(R.id.card_ready_file);
        this.readyCard.setOnClickListener(this);
        this.readyFileLayout = rootView.findViewById(R.id.rl_file_ready);
        this.watermarkInput = rootView.findViewById(R.id.et_water_mark);
        this.fontFamilySpinner = rootView.findViewById(R.id.fontFamilyInput);
        this.fontStyleSpinner = rootView.findViewById(R.id.styleInput);
        this.sizeInput = rootView.findViewById(R.id.et_size);
        this.textWatermarkLayout = rootView.findViewById(R.id.sub_main);
        this.previewImage = rootView.findViewById(R.id.img_preview_img);
        this.titleText = rootView.findViewById(R.id.tv_title);
        this.watermarkOptionsLayout = rootView.findViewById(R.id.ll_main_water);
        this.resultTextView = rootView.findViewById(R.id.textView);
        this.conversionTitle = rootView.findViewById(R.id.tv_title_conversion);
        this.selectImageButton = rootView.findViewById(R.id.btn_select_image);
        this.selectImageButton.setOnClickListener(this);
        this.colorPicker = rootView.findViewById(R.id.colorSeekBar);
        RadioGroup radioGroup = rootView.findViewById(R.id.radioGroupPosition);
        this.browseLayout = rootView.findViewById(R.id.rl_browse_file);
        this.browseLayout.setOnClickListener(this);
        this.convertCard = rootView.findViewById(R.id.btn_convert_files);
        SeekBar opacitySeekbar = rootView.findViewById(R.id.seekbar_img_opacity);
        this.imageToolsLayout = rootView.findViewById(R.id.image_tools);
        this.imageWatermarkLayout = rootView.findViewById(R.id.ll_image_water_mark);
        opacitySeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The raw progress is kept for the PDF and also scaled for the preview, whose
                // alpha runs from 0 to 255; for example, progress 4 gives preview alpha 100 while
                // opacityFromLevel(4) gives 0.4 in the file.
                opacityLevel = progress;
                previewImage.setImageAlpha(progress * 25);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // selectWatermarkMode(1) also sets this, so the screen always opens on the text form with
        // matching tab colours.
        this.watermarkMode = 1;
        this.selectWatermarkMode(1);
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> onTextPositionChanged(group, checkedId));
        this.convertCard.setOnClickListener(v -> onConvertClicked(v));
        // The adapter holds Font.FontFamily enum values, which is what lets applyTextWatermark
        // cast getSelectedItem straight to Font.FontFamily.
        this.fontFamilySpinner.setAdapter(new ArrayAdapter<>(host,
                android.R.layout.simple_spinner_dropdown_item,
                Font.FontFamily.values()));
        // These strings must match the names in getFontStyleFlags; any entry that does not match
        // is stamped as Font.NORMAL.
        this.fontStyleSpinner.setAdapter(new ArrayAdapter<>(host,
                android.R.layout.simple_spinner_dropdown_item,
                host.getResources().getStringArray(R.array.fontStyles)));
        // The host in the bundle is registered here. onDetach unregisters it, so the two calls are meant
        // to run as a pair.
        Bundle bundle = getArguments();
        if (bundle != null) {
            convertType = bundle.getInt("type_convert");
            titleText.setText(bundle.getString("type"));
            pendingItemLink = bundle.getParcelable("a");
            pendingItemLink.addListener(this);
        }
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    @Override
    public View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_watermark_pdf, container, false);
    }

    @Override
    public void onDestroy() {
        // nativeAdLoader is created only for non-premium users in onViewCreated, hence the null
        // check.
        super.onDestroy();
        if (nativeAdLoader != null) {
            nativeAdLoader.destroy();
        }
    }

    @Override
    public void onDetach() {
        // Pairs with the addListener call in bindViews so the parcelled host no longer calls back
        // into a detached fragment.
        super.onDetach();
        pendingItemLink.removeListener(this);
    }

    /**
     * Writes a new PDF to a unique path and draws the image once per page at its natural size,
     * centred horizontally, with the fill opacity chosen by opacityLevel. Any failure is logged
     * and rethrown, so applyImageWatermark still sees it and shows its toast.
     */
    public String addImageWatermark(String filePath, String imagePath, int position) throws DocumentException, IOException {
        String outPath = fileHelper.getUniqueFilePath(AppUtils.removeExtension(filePath) + host.getString(R.string.watermarked_file));
        try {
            PdfReader reader = new PdfReader(filePath);
            int pageCount = reader.getNumberOfPages();
            PdfStamper stamper = new PdfStamper(reader, new FileOutputStream(outPath));
            // With rotation of contents off, the image is placed in the page's unrotated space,
            // which matches the unrotated getPageSize used below.
            stamper.setRotateContents(false);
            Image watermarkImg = Image.getInstance(imagePath);
            float imgWidth = watermarkImg.getScaledWidth();
            float imgHeight = watermarkImg.getScaledHeight();
            PdfGState gState = new PdfGState();
            gState.setFillOpacity(opacityFromLevel(opacityLevel));

            for (int i = 1; i <= pageCount; ++i) {
                Rectangle rect = reader.getPageSize(i);
                float x = (rect.getLeft() + rect.getRight()) / 2.0F;
                float y;
                // For an A4 page of 595 by 842 points, bottom gives y = 180, centre gives 421 and
                // top gives 642; these are centres, so the image is offset by half its size below.
                if (position == 3) {
                    y = rect.getBottom() + 180.0F;
                } else if (position == 2) {
                    y = (rect.getTop() + rect.getBottom()) / 2.0F;
                } else if (position == 1) {
                    y = rect.getTop() - 200.0F;
                } else {
                    y = (rect.getTop() + rect.getBottom()) / 2.0F;
                }
                PdfContentByte cb = stamper.getOverContent(i);
                // saveState and restoreState keep the reduced opacity confined to this image,
                // leaving the rest of the over-content layer at full opacity.
                cb.saveState();
                cb.setGState(gState);
                // The matrix scales the unit image to width by height and puts its lower-left
                // corner half a size left of and below (x, y); for example, a 200 by 100 image
                // centred on A4 starts at (197.5, 371).
                cb.addImage(watermarkImg, imgWidth, 0.0F, 0.0F, imgHeight, x - imgWidth / 2.0F, y - imgHeight / 2.0F);
                cb.restoreState();
            }
            stamper.close();
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return outPath;
    }

    /**
     * Limits the picker to a single file with the pdf suffix and no media tabs; the result arrives
     * in onPdfPicked.
     */
    public final void pickPdfFile() {
        Intent intent = new Intent(host, MyFilePickerActitiy.class);

        intent.putExtra("CONFIGS",
                new FilePickerConfig.FilePickerConfigBuilder()
                        .setCheckPermission(true)
                        .setShowImages(false)
                        .setShowAudios(false)
                        .setShowVideos(false)
                        .setMaxSelection(1) // single selection
                        .setShowFiles(true)
                        .setSuffixes("pdf")
                        .setSingleChoiceMode(true)
                        .build());

        pdfPickerLauncher.launch(intent);
    }

    /**
     * Allows one image from the gallery or the camera, restricted to JPEG and PNG suffixes, and
     * skips zero-byte files; the result arrives in onImagePicked.
     */
    public final void pickImageFile() {
        Intent intent = new Intent(host, MyFilePickerActitiy.class);

        intent.putExtra("CONFIGS",
                new FilePickerConfig.FilePickerConfigBuilder()
                        .setCheckPermission(true)
                        .setShowVideos(false)
                        .setShowAudios(false)
                        .setShowImages(true)
                        .setSingleChoiceMode(true)
                        .enableImageCapture(true)
                        .setMaxSelection(1)         // single selection
                        .setSuffixes("jpeg", "jpg", "jpe","jfif", "png")
                        .setSkipZeroSizeFiles(true)
                        .build());

        imagePickerLauncher.launch(intent);
    }

    /**
     * On success the options form and convert card are hidden, resultReady is set, and the output
     * is recorded as a "Watermark PDF" entry. The completion dialog then opens only from the
     * interstitial's callback. Any exception from the stamping step shows the cannot-add-watermark
     * toast and leaves pdfPath unchanged.
     */
    public void applyImageWatermark(String filePath, String imagePath, int position) {
        this.watermarkOptions = new WatermarkOptions();
        try {
            // pdfPath now points at the watermarked file, so the ready card opens the output.
            String outPath = addImageWatermark(filePath, imagePath, position);
            pdfPath = outPath;
            outputName = AppUtils.removeExtension(PathUtils.getFileName(outPath));
            watermarkOptionsLayout.setVisibility(View.GONE);
            convertCard.setVisibility(View.GONE);
            resultReady = true;
            resultTextView.setText(outputName);
            AppUtils.saveConvertedFile(host, outputName, outPath, convertType, "Watermark PDF");
            conversionTitle.setText(host.getString(R.string.succesfully_watermark));

            InterstitialAdManager.getInstance().show(host, () -> {
                showPathDialog(outPath);
            });
        } catch (Exception e) {
            UiHelper.getInstance().showToast(host, com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.R.string.cannot_add_watermark);
        }
    }

    /**
     * An empty size string becomes "50", and parseIntOrDefault is also given 50 as its fallback.
     * Only IOException and DocumentException are caught here; other runtime exceptions, such as a
     * failed cast of a spinner item, propagate to the caller.
     */
    public void applyTextWatermark(String text, String size, int position) {
        if (String.valueOf(size).isEmpty()) {
            size = "50";
        }

        this.watermarkOptions = new WatermarkOptions();
        try {
            watermarkOptions.setText(text);
            watermarkOptions.setFontFamily((Font.FontFamily) fontFamilySpinner.getSelectedItem());
            watermarkOptions.setFontStyle(getFontStyleFlags((String) fontStyleSpinner.getSelectedItem()));
            watermarkOptions.setFontSize(UiHelper.getInstance().parseIntOrDefault(size, 50));
            // BaseColor is built from the picker's packed colour int, so the chosen colour is
            // carried through unchanged.
            watermarkOptions.setColor(new BaseColor(colorPicker.getColor()));

            // Called only after every option above is set, because stampTextWatermark builds its
            // Font from watermarkOptions.
            String oppFile = stampTextWatermark(pdfPath, position);
            pdfPath = oppFile;
            outputName = AppUtils.removeExtension(PathUtils.getFileName(pdfPath));
            watermarkOptionsLayout.setVisibility(View.GONE);
            convertCard.setVisibility(View.GONE);
            resultReady = true;
            resultTextView.setText(outputName);
            AppUtils.saveConvertedFile(host, outputName, pdfPath, convertType, "Watermark PDF");
            conversionTitle.setText(host.getString(R.string.succesfully_watermark));

            InterstitialAdManager.getInstance().show(host, () -> {
                showResultDialog();
            });
        } catch (IOException | DocumentException e) {
            UiHelper.getInstance().showToast(host, com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.R.string.cannot_add_watermark);
        }
    }

    /**
     * Maps opacity level [0–9] to opacity value [0.1–1.0]
     */
    public float opacityFromLevel(int level) {
        // Levels 0 and 1 both give 0.1, so the image is never fully transparent. Any value outside
        // 0 to 9, including a negative one, falls to the default of 1.0, which is fully opaque.
        switch (level) {
            case 0: return 0.1f;
            case 1: return 0.1f;
            case 2: return 0.2f;
            case 3: return 0.3f;
            case 4: return 0.4f;
            case 5: return 0.5f;
            case 6: return 0.6f;
            case 7: return 0.7f;
            case 8: return 0.8f;
            case 9: return 0.9f;
            default: return 1.0f; // 100%
        }
    }

    /**
     * The tab colours are looked up again on every call, so a theme change is picked up the next
     * time a tab is tapped. An index other than 1 or 2 only refreshes those colours and leaves
     * both the mode and the layouts as they were.
     */
    public final void selectWatermarkMode(int index) {
        this.activeTextColor = ContextCompat.getColor(host, R.color.WhiteColor);
        this.inactiveTextColor = ContextCompat.getColor(host, R.color.RedColor);
        if (index == 1) {
            this.rightDisabledBg = R.drawable.bg_disable_right;
            this.leftEnabledBg = R.drawable.bg_enable_left;
            this.textWatermarkTab.setBackgroundResource(R.drawable.bg_enable_left);
            this.textWatermarkTab.setTextColor(this.activeTextColor);
            this.imageWatermarkTab.setBackgroundResource(this.rightDisabledBg);
            this.imageWatermarkTab.setTextColor(this.inactiveTextColor);
            this.watermarkMode = 1;
            this.imageWatermarkLayout.setVisibility(View.GONE);
            this.textWatermarkLayout.setVisibility(View.VISIBLE);
        } else if (index == 2) {
            this.leftDisabledBg = R.drawable.bg_disable_left;
            this.rightEnabledBg = R.drawable.bg_enable_right;
            this.imageWatermarkTab.setBackgroundResource(R.drawable.bg_enable_right);
            this.imageWatermarkTab.setTextColor(this.activeTextColor);
            this.textWatermarkTab.setBackgroundResource(this.leftDisabledBg);
            this.textWatermarkTab.setTextColor(this.inactiveTextColor);
            this.watermarkMode = 2;
            this.imageWatermarkLayout.setVisibility(View.VISIBLE);
            this.textWatermarkLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The text tab always hides the native ad. The image tab shows the ad only while no preview is
     * visible, because a picked image takes that space.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_text_water_mark) {
            nativeAdFrame.setVisibility(View.GONE);
            selectWatermarkMode(1);
        } else if (id == R.id.tv_image_water_mark) {
            if (previewImage.getVisibility() == View.VISIBLE) {
                nativeAdFrame.setVisibility(View.GONE);
            } else {
                nativeAdFrame.setVisibility(View.VISIBLE);
            }
            selectWatermarkMode(2);
        } else if (id == R.id.rl_browse_file) {
            // Browsing needs storage permission; without it the request goes out with code 105,
            // which is distinct from the image-flow codes.
            if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                pickPdfFile();
            } else {
                requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 105);
            }
        } else if (id == R.id.btn_select_image) {
            // The camera permission is checked first because the image picker allows image
            // capture. Storage is checked next. Request codes are 106 for camera and 107 for
            // storage.
            if (hasPermission(Manifest.permission.CAMERA)) {
                if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    pickImageFile();
                } else {
                    requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 107);
                }
            } else {
                requestPermission(Manifest.permission.CAMERA, 106);
            }
        } else if (id == R.id.card_ready_file && resultReady) {
            showCompletionDialog(outputName, pdfPath);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The native ad frame is bound before bindViews because the ad is loaded here only for
        // non-premium users, with a card colour that matches the theme. applyTheme runs last
        // because it needs every view that bindViews has found.
        super.onViewCreated(view, savedInstanceState);
        nativeAdFrame = view.findViewById(R.id.flNative);

        if (!settings.isPremiumUser()) {
            nativeAdLoader = new NativeAdLoader(host, false);
            Log.d("AdsInformation", "Call Pdf_tool Native");
            if (settings.getThemeMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                int color = ContextCompat.getColor(host, R.color.card_color_dark);
                nativeAdLoader.loadAd(nativeAdFrame, -1, color, host.getString(R.string.pdf_tool_native_id), settings.isNativeAdsEnabled());
            } else {
                int color = ContextCompat.getColor(host, R.color.RedColor);
                nativeAdLoader.loadAd(nativeAdFrame, -1, color, host.getString(R.string.pdf_tool_native_id), settings.isNativeAdsEnabled());
            }
        }

        // These helpers are created before bindViews because the handlers wired there use them.
        // The cast requires the hosting activity to implement LocateFileListener.
        fileHelper = new PathUtils(host);
        hostCallback = (LocateFileListener) host;
        encryptionChecker = new EncryptionChecker(host);
        bindViews(view);
        applyTheme();
    }

}
