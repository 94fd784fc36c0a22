/*
 * Tests the app's file picker on files written into the shadow external storage. It checks which
 * files the picker lists for a PDF-only config, what it returns, and how clicks change the
 * selection in single-choice mode with multi-select turned off. Each test passes a
 * FilePickerConfig made with the builder as the CONFIGS extra. The write helper creates folders
 * and files that hold only a PDF header line.
 */
package com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.filePicker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyFilePickerActitiyTest {

    /**
     * Creates parent folders first so nested paths such as Documents/.hidden/c.pdf can be written.
     */
    private static File write(String path) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("%PDF-1.4".getBytes());
        }
        return file;
    }

    @Test
    public void listsOnlyTheAllowedFilesAndReturnsTheChosenOne() throws Exception {
        // Four files exercise the filters. Only a.pdf is expected to show: b.txt has another
        // suffix, c.pdf sits in a hidden folder, and .d.pdf is itself hidden.
        File pdf = write("Documents/a.pdf");
        write("Documents/b.txt");
        write("Documents/.hidden/c.pdf");
        write("Documents/.d.pdf");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyFilePickerActitiy.class)
                .putExtra("CONFIGS", new FilePickerConfig.FilePickerConfigBuilder()
                        .setCheckPermission(true).setShowImages(false).setShowVideos(false)
                        .setShowAudios(false).setMaxSelection(1).setShowFiles(true)
                        .setSuffixes("pdf").setSingleChoiceMode(true).build());
        MyFilePickerActitiy activity = Robolectric.buildActivity(MyFilePickerActitiy.class, intent).setup().get();

        RecyclerView list = activity.findViewById(R.id.rv_picker_files);
        // getChildCount counts laid-out rows. With files this few, that is every listed item.
        assertEquals(1, list.getChildCount());
        list.getChildAt(0).performClick();
        activity.findViewById(R.id.btn_picker_done).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The lists are compared with equals, so the result must be exactly one MediaFile for
        // a.pdf's path.
        assertEquals(Collections.singletonList(new MediaFile(pdf.getPath())),
                shadowOf(activity).getResultIntent().getParcelableArrayListExtra("MEDIA_FILES"));
    }

    @Test
    public void inSingleChoiceActionModeAClickMovesTheSelectionAndTheNextClickStillToggles() throws Exception {
        write("Documents/a.pdf");
        write("Documents/b.pdf");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyFilePickerActitiy.class)
                .putExtra("CONFIGS", new FilePickerConfig.FilePickerConfigBuilder()
                        .setShowImages(false).setShowVideos(false).setShowAudios(false).setMaxSelection(1)
                        .setShowFiles(true).setSuffixes("pdf").setSingleChoiceMode(true).build());
        MyFilePickerActitiy activity = Robolectric.buildActivity(MyFilePickerActitiy.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_picker_files);
        SelectableAdapter<?> adapter = (SelectableAdapter<?>) list.getAdapter();
        // With multi-select off, the long click selects row 0 and the click on row 1 moves the
        // selection there. A second click on row 1 then clears it, leaving nothing selected.
        adapter.setMultiSelectEnabled(false);

        row(list, 0).performLongClick();
        row(list, 1).performClick();
        assertEquals(Collections.singletonList(adapter.items.get(1)), adapter.getSelectedItems());
        row(list, 1).performClick();
        assertEquals(0, adapter.getSelectedCount());
    }

    /**
     * Idles first so changes posted by the previous click are laid out.
     * findViewHolderForAdapterPosition returns null for a row that is not bound.
     */
    private static View row(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
