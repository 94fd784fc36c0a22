/*
 * Collects a feedback report and hands it to an email app through a send chooser. The report has
 * three parts: an issue category picked from a three-column grid, a text description and an
 * optional image. Tapping the attach area checks camera permission, then storage permission, then
 * opens a file picker limited to one image; the picked file becomes the attachment URI and a
 * preview. The chosen category lives in a static field written by the adapter callback, so it
 * outlives a single activity instance until a successful send clears it. Colours are applied on
 * create and again on every configuration change.
 */
package com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.R;
import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.filePicker.FilePickerConfig;
import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.filePicker.MediaFile;
import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.filePicker.MyFilePickerActitiy;

import java.io.File;
import java.util.ArrayList;

import app.adapters.FeedbackAdapter;

import x9.BaseActivity;

import app.util.AppUtils;
import app.util.UiHelper;

public class FeedbackActivity extends BaseActivity {

    /**
     * Request code for the camera permission; once it is granted, onRequestPermissionsResult moves
     * on to the storage check.
     */
    private static final int CAMERA_REQUEST = 106;
    public static final int STORAGE_PERMISSION_CODE = 105;

    /**
     * Static, so it is set by the adapter through setIssueType and read by the submit handler; an
     * empty or blank value means no category is chosen.
     */
    public static String issueType = "";

    public Activity activity;

    /**
     * Content URI of the picked image; null means no attachment, and it is reset to null after a
     * successful send.
     */
    public Uri attachedUri = null;

    public static void setIssueType(String issueType) {
        FeedbackActivity.issueType = issueType;
    }

    /**
     * Registered as a field initialiser because AndroidX requires result launchers to be
     * registered before the activity is started; results go to onFilePicked.
     */
    public final ActivityResultLauncher<Intent> filePickerLauncher =
            registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(),
                    result -> onFilePicked(result));

    public AppCompatImageView previewImage;
    public EditText feedbackInput;
    public LinearLayout attachLayout, toolbarLayout;
    public CardView submitCard;
    public ScrollView scrollView;
    public RelativeLayout mainLayout, editLayout;
    public AppCompatTextView titleText, describeText, attachText, categoryText, submitText;
    public AppCompatImageView backIcon;
    public FeedbackAdapter adapter;

    /**
     * Requests the storage permission, then opens the file picker.
     */
    public final void checkStoragePermission() {
        // If storage access is already held, the picker opens at once; otherwise requestPermission
        // chooses between the rationale dialog and the system prompt.
        if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        ) {
            // We have permission, do the thing!
            pickFileAfterPermission();
        } else requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, STORAGE_PERMISSION_CODE);
    }

    /**
     * Reached from checkStoragePermission and from the permission callback once storage access is
     * granted.
     */
    public final void pickFileAfterPermission() {
        launchFilePicker();
    }

    public final void launchFilePicker() {
        Intent i = new Intent(activity, MyFilePickerActitiy.class);
        // Limits picking to a single JPEG or PNG image, with camera capture allowed and videos and
        // audio hidden.
        FilePickerConfig config = new FilePickerConfig.FilePickerConfigBuilder()
                .setShowImages(true)
                .setShowVideos(false)
                .setShowAudios(false)
                .enableImageCapture(true)
                .setMaxSelection(1)
                .setSuffixes("jpeg", "jpg", "jpe", "jfif", "png")
                .build();
        // The picker reads its settings from the "CONFIGS" extra; the selection comes back under
        // "MEDIA_FILES", which onFilePicked reads.
        i.putExtra("CONFIGS", config);
        filePickerLauncher.launch(i);
    }

    private void onFilePicked(ActivityResult result) {
        // A cancelled pick leaves any earlier attachment and preview as they were.
        if (result == null || result.getResultCode() != Activity.RESULT_OK)
            return;
        Intent data = result.getData();
        if (data != null) {
            // Any failure while reading the result is swallowed, leaving the form unchanged.
            try {
                ArrayList<MediaFile> mediaFiles =
                        data.getParcelableArrayListExtra("MEDIA_FILES");
                // Only the first file is used; the picker was limited to one selection.
                if (mediaFiles != null && mediaFiles.size() > 0) {
                    MediaFile mediaFile = mediaFiles.get(0);
                    if (mediaFile != null && mediaFile.getPath() != null) {
                        // The attach box is swapped for the preview; the submit handler swaps them
                        // back after a send.
                        attachLayout.setVisibility(View.GONE);
                        // A URI is built from the file path so the image can be passed to the mail
                        // app as a stream extra.
                        attachedUri = AppUtils.getFileUri(activity, mediaFile.getPath());
                        Glide.with(activity).load(new File(mediaFile.getPath())).into(previewImage);
                        previewImage.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    public boolean hasPermission(String perm) {
        // This method should be used to check if a permission was granted
        return (ContextCompat.checkSelfPermission(activity, perm) == PackageManager.PERMISSION_GRANTED);
    }


    /**
     * If the user has refused before, the rationale dialog is shown instead of the system prompt,
     * and its Yes button then asks again.
     */
    public void requestPermission(String permission, int requestCode) {
        //Method to request permissions
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission))
            showPermissionDeniedDialog(false, permission, requestCode);
        else ActivityCompat.requestPermissions(activity,
                new String[]{permission}, requestCode);
    }

    /**
     * With settingsDenial true, Yes opens the app's system settings page; with false, Yes
     * re-requests the given permission and is relabelled with R.string.open. The dialog cannot be
     * cancelled from outside, so only its two buttons close it, and any error while building it is
     * swallowed.
     */
    public final void showPermissionDeniedDialog(boolean settingsDenial, String permission, int requestCode) {

        try {

            LayoutInflater inflater = LayoutInflater.from(activity);
            View dialogView = inflater.inflate(R.layout.permission_denied_dialog, null);
            Button btnYes = dialogView.findViewById(R.id.btnYes);
            Button btnNo = dialogView.findViewById(R.id.btnNo);


            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity, R.style.MaterialDialogSheet);
            alertDialogBuilder.setView(dialogView);
            alertDialogBuilder.setCancelable(false);

            // Create an instance of the dialog from the builder
            final AlertDialog alertDialog = alertDialogBuilder.create();

            alertDialog.show();


            if (!settingsDenial) {
                btnYes.setText(R.string.open);
            }

            btnYes.setOnClickListener(v -> {
                alertDialog.dismiss();
                if (settingsDenial) {

                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", "com.bellefen.pdf.converter.file.reader.image.to.pdf.converter", null);
                    intent.setData(uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The settings screen is started only when some activity can handle the
                    // intent, which avoids an ActivityNotFoundException.
                    if (intent.resolveActivity(activity.getPackageManager()) != null) {
                        startActivity(intent);
                    }
                } else
                    ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);

            });

            btnNo.setOnClickListener(v -> alertDialog.dismiss());
        } catch (Exception ignored) {
        }

    }

    /**
     * Builds an ACTION_SEND intent with the category on the first line and the description below
     * it, adds the image URI if there is one, and shows a chooser. It returns true only when the
     * chooser was started; any exception leads to false.
     */
    private boolean sendEmail() {

        try {
            Intent i = new Intent(android.content.Intent.ACTION_SEND);
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@app.example"});
            i.putExtra(Intent.EXTRA_SUBJECT, "Document Converter");
            i.putExtra(Intent.EXTRA_TEXT, issueType + "\n" + feedbackInput.getText().toString());
            try {
                if (attachedUri != null)
                    i.putExtra(Intent.EXTRA_STREAM, attachedUri);
            } catch (Exception ignored) {
            }
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Lets the mail app read the attached image.
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The message/rfc822 type limits the chooser to apps that handle email messages.
            i.setType("message/rfc822");
            // False when no app can handle the intent or the chooser fails to start.
            if (i.resolveActivity(getPackageManager()) != null) {
                startActivity(Intent.createChooser(i, "Choose an Email client :"));
                return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only under the system-default theme is night mode taken from the new configuration;
        // other themes keep their stored mode before recolouring.
        if(settings.getThemeName().equals("System Default")){
            settings.setNightMode(AppUtils.getNightModeFromConfig(newConfig));
        }
        applyTheme();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        // Must be set before initViews and applyTheme, because the permission helpers, the picker
        // and the click handlers use it as their context.
        activity = this;
        initViews();
        applyTheme();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first result is checked, since each request asks for a single permission. Any
        // denial, whatever its code, shows the dialog in settings mode with an empty permission,
        // so its Yes button opens app settings rather than prompting again.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == STORAGE_PERMISSION_CODE)
                pickFileAfterPermission();
            else if (requestCode == CAMERA_REQUEST) checkStoragePermission();
        } else showPermissionDeniedDialog(true, "", requestCode);
    }

    public final void initViews() {
        submitText = findViewById(R.id.tv_submit);
        RecyclerView feedbackRecycler = findViewById(R.id.rec_feedback);
        attachLayout = findViewById(R.id.ll_atatch_ss);
        submitCard = findViewById(R.id.btn_submit_feedback);
        feedbackInput = findViewById(R.id.et_feedback);
        toolbarLayout = findViewById(R.id.toolbar_layout);
        titleText = findViewById(R.id.tv_title_bar);
        mainLayout = findViewById(R.id.rl_main_layout);
        categoryText = findViewById(R.id.tv_category);
        attachText = findViewById(R.id.tv_attach);
        describeText = findViewById(R.id.tv_describe_issue);
        scrollView = findViewById(R.id.scrollView_feedback);
        editLayout = findViewById(R.id.rl_editlayout);
        backIcon = findViewById(R.id.icon_back);
        previewImage = findViewById(R.id.img_show);
        feedbackRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        // The adapter reports the chosen category through the static setter, which the submit
        // check reads.
        adapter = new FeedbackAdapter(this, FeedbackActivity::setIssueType);
        feedbackRecycler.setAdapter(adapter);

        attachLayout.setOnClickListener(view -> {
            // Camera is checked before storage; each missing permission triggers its own request,
            // and the permission callback chains from camera on to storage.
            if (hasPermission(Manifest.permission.CAMERA))
                if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    launchFilePicker();
                } else requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, STORAGE_PERMISSION_CODE);
            else requestPermission(Manifest.permission.CAMERA, CAMERA_REQUEST);
        });

        findViewById(R.id.btn_submit_feedback).setOnClickListener(view -> {
            try {
                // The category is checked before the text, so if both are missing only the
                // category toast appears.
                if (TextUtils.isEmpty(issueType.trim())) {
                    UiHelper.getInstance().showToast(activity, R.string.pleaseselectissue);
                } else if (TextUtils.isEmpty(feedbackInput.getText().toString().trim())) {
                    UiHelper.getInstance().showToast(activity, R.string.pleasediscribe);
                } else {
                    // The email is built from the form before the form resets; if it cannot be
                    // sent, the form is kept.
                    if (!sendEmail()) {
                        UiHelper.getInstance().showToast(activity, R.string.error_occur);
                        return;
                    }
                    // After a sent email the whole form resets: the text, the category, the
                    // attachment, the preview and the adapter's selected item.
                    feedbackInput.setText("");
                    issueType = "";
                    attachedUri = null;
                    attachLayout.setVisibility(View.VISIBLE);
                    previewImage.setVisibility(View.GONE);
                    adapter.clearSelection();
                }
            } catch (Exception ignored) {
            }
        });

        findViewById(R.id.icon_back).setOnClickListener(view -> finish());
    }

    /**
     * Colours follow the stored night mode rather than the current configuration; any value other
     * than MODE_NIGHT_YES gets the light palette.
     */
    public final void applyTheme() {

        int whiteColor = ContextCompat.getColor(FeedbackActivity.this, R.color.WhiteColor);
        int blackColor = ContextCompat.getColor(FeedbackActivity.this, R.color.BlackColor);

        if (settings.getNightMode() != AppCompatDelegate.MODE_NIGHT_YES) {

            AppUtils.setStatusBarColor(this, ContextCompat.getColor(FeedbackActivity.this, R.color.RedColor));
            backIcon.setColorFilter(blackColor);
            toolbarLayout.setBackgroundColor(whiteColor);
            mainLayout.setBackgroundColor(ContextCompat.getColor(FeedbackActivity.this, R.color.RedColor));
            titleText.setTextColor(blackColor);
            categoryText.setTextColor(blackColor);
            attachText.setTextColor(blackColor);
            describeText.setTextColor(blackColor);
            attachLayout.setBackgroundResource(R.drawable.bg_dotted_sheet);
            scrollView.setBackgroundResource(R.drawable.bg_main);

            feedbackInput.setHintTextColor(blackColor);
            feedbackInput.setTextColor(blackColor);

            editLayout.setBackgroundResource(R.drawable.bg_edit_text);


        } else {

            AppUtils.setStatusBarColor(this, ContextCompat.getColor(FeedbackActivity.this, R.color.card_color_dark));
            backIcon.setColorFilter(whiteColor);
            toolbarLayout.setBackgroundColor(blackColor);
            mainLayout.setBackgroundColor(ContextCompat.getColor(FeedbackActivity.this, R.color.card_color_dark));
            titleText.setTextColor(whiteColor);
            categoryText.setTextColor(whiteColor);
            attachText.setTextColor(whiteColor);
            describeText.setTextColor(whiteColor);
            attachLayout.setBackgroundResource(R.drawable.bg_dotted_sheet_white);
            scrollView.setBackgroundResource(R.drawable.bg_main_dark);
            feedbackInput.setHintTextColor(whiteColor);
            feedbackInput.setTextColor(whiteColor);
            submitText.setTextColor(whiteColor);
            submitCard.setCardBackgroundColor(ContextCompat.getColor(FeedbackActivity.this, R.color.RedColor));

            editLayout.setBackgroundResource(R.drawable.bg_edit_text_dark);

        }

    }

}
