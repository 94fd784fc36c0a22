/*
 * Scans external storage for files the passed FilePickerConfig allows, shows them in a checkable
 * list, and returns the chosen ones as the result. onCreate sets up the selection adapter from the
 * config, then either asks for the storage permission or starts the recursive scan at once; the
 * permission callback starts the same scan. The done button returns the adapter's selection, while
 * a successful camera capture returns just the new photo.
 */
package com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.filePicker;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.CheckedTextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import app.files.filter.IgnoredPathChecker;
import x9.BaseActivity;

/**
 * Lists the files of external storage that the "CONFIGS" extra allows and returns the chosen ones
 * as the extra "MEDIA_FILES".
 */
public class MyFilePickerActitiy extends BaseActivity {

    private FilePickerConfig configs;
    private FileAdapter adapter;
    /**
     * Set by captureImage just before the camera starts and read by the capture callback, so it
     * names the photo of the latest capture.
     */
    private File capturedImage;

    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the activity is started.
     */
    private final ActivityResultLauncher<Intent> captureLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == RESULT_OK) {
                    returnFiles(new ArrayList<>(Collections.singletonList(new MediaFile(capturedImage.getPath()))));
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_picker);
        configs = getIntent().getParcelableExtra("CONFIGS");

        // Starts empty; loadFiles appends each accepted file and notifies the insert, so rows
        // appear as the scan proceeds.
        adapter = new FileAdapter(new ArrayList<>());
        adapter.setMultiSelectEnabled(true);
        // The single-choice flag becomes the adapter's selection lock, and the preselected files
        // are matched to rows by path through MediaFile.equals.
        adapter.setSelectionLocked(configs.singleChoiceMode);
        adapter.setMaxSelection(configs.maxSelection);
        adapter.setSelectedItems(configs.selectedMedia);
        adapter.setSelectionListener(new SelectableAdapter.SelectionListener<FileHolder>() {
            @Override
            public void onSelectionStart() {
            }

            @Override
            public void onSelectionEnd() {
            }

            @Override
            public void onItemSelected(FileHolder holder, int position) {
                adapter.notifyItemChangedAt(position);
            }

            @Override
            public void onItemDeselected(FileHolder holder, int position) {
                adapter.notifyItemChangedAt(position);
            }

            @Override
            public void onMaxSelectionReached() {
                Toast.makeText(MyFilePickerActitiy.this, getString(R.string.picker_max_reached, configs.maxSelection), Toast.LENGTH_SHORT).show();
            }
        });
        RecyclerView list = findViewById(R.id.rv_picker_files);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);

        findViewById(R.id.btn_picker_done).setOnClickListener(v -> returnFiles(adapter.getSelectedItems()));
        View capture = findViewById(R.id.btn_picker_capture);
        capture.setVisibility(configs.imageCapture && configs.showImages ? View.VISIBLE : View.GONE);
        capture.setOnClickListener(v -> captureImage());

        // The runtime request is made only below Android 11 (R), only when checkPermission is set
        // and the permission is missing. Otherwise the scan runs right away, so with
        // checkPermission false nothing is asked.
        if (configs.checkPermission && Build.VERSION.SDK_INT < Build.VERSION_CODES.R
                && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        } else {
            loadFiles(Environment.getExternalStorageDirectory());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Scans whatever the grant result was; where a folder can't be read, listFiles returns
        // null and loadFiles skips it.
        loadFiles(Environment.getExternalStorageDirectory());
    }

    /**
     * Walks the tree depth-first on the calling thread, descending into each subfolder as it is
     * met, and adds each accepted file as its own row.
     */
    private void loadFiles(File dir) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File file : children) {
            if (file.isDirectory()) {
                loadFiles(file);
            } else if (isListed(file)) {
                adapter.items.add(new MediaFile(file.getPath()));
                adapter.notifyItemInserted(adapter.items.size() - 1);
            }
        }
    }

    /**
     * A file is refused if it fails the suffix filter, is empty while skipZeroSizeFiles is set, or
     * matches an ignored path. Otherwise showFiles accepts it outright, and the other show flags
     * go by the MIME type of its extension.
     */
    private boolean isListed(File file) {
        String name = file.getName().toLowerCase(Locale.ROOT);
        // Takes the text after the last dot, or the whole name when there is none: "Photo.JPG"
        // gives "jpg" and "README" gives "readme".
        String suffix = name.substring(name.lastIndexOf('.') + 1);
        if (configs.suffixes != null && configs.suffixes.length > 0 && !Arrays.asList(configs.suffixes).contains(suffix)
                || configs.skipZeroSizeFiles && file.length() == 0
                || IgnoredPathChecker.INSTANCE.isIgnored(file.getPath(), configs)) {
            return false;
        }
        // String.valueOf turns an unknown extension's null into "null", which matches no prefix,
        // so such files are listed only with showFiles.
        String mime = String.valueOf(MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix));
        return configs.showFiles || configs.showImages && mime.startsWith("image/")
                || configs.showVideos && mime.startsWith("video/") || configs.showAudios && mime.startsWith("audio/");
    }

    private void captureImage() {
        capturedImage = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "IMG_" + System.currentTimeMillis() + ".jpg");
        capturedImage.getParentFile().mkdirs();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // FileProvider.getUriForFile needs a provider declared with authority packageName +
        // ".provider" whose paths include the Pictures folder, or it throws
        // IllegalArgumentException. The write grant lets the camera app write to that URI.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".provider", capturedImage));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        captureLauncher.launch(intent);
    }

    private void returnFiles(ArrayList<MediaFile> files) {
        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("MEDIA_FILES", files));
        finish();
    }

    static class FileHolder extends RecyclerView.ViewHolder {
        final CheckedTextView name;

        FileHolder(View itemView) {
            super(itemView);
            // The root view of item_picker_file must be a CheckedTextView, or this cast throws.
            name = (CheckedTextView) itemView;
        }
    }

    static class FileAdapter extends SelectableAdapter<FileHolder> {

        FileAdapter(ArrayList<MediaFile> items) {
            super(items);
        }

        @Override
        public FileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FileHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_picker_file, parent, false));
        }

        @Override
        public void onBindViewHolder(FileHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            // The check mark comes from isSelected, which finds the MediaFile by path equality.
            holder.name.setText(items.get(position).getName());
            holder.name.setChecked(isSelected(items.get(position)));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
