/*
 * Robolectric tests that drive the image converters and the TEXT to ZIP tool through
 * FragmentReplaceActivity as a user would. Each one picks a source through the picker, names the
 * output and confirms. It then checks the written file, its history row and the buttons of the
 * completion dialog. openAndPick and convertAs perform the taps, while awaitCompletionDialog and
 * historyRow wait on background work as the main looper runs. A last test checks that leaving
 * mid-conversion lets every progress-bar thread end.
 */
package app.convert;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.R;
import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.activities.FragmentReplaceActivity;
import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.filePicker.MediaFile;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import history.HistoryViewModel;
import app.util.AppUtilsTest;
import model.HistoryItem;
import settings.AppSettings;

/**
 * Robolectric supplies a simulated Android runtime, including external storage, a main looper and
 * dialogs the tests can inspect.
 */
@RunWith(RobolectricTestRunner.class)
public class ConverterToolsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Sources are written under the external storage root, the same root the default output folder
     * sits under.
     */
    private final File storage = Environment.getExternalStorageDirectory();
    /**
     * Set by openAndPick; the other helpers act on the screen opened last.
     */
    private FragmentReplaceActivity activity;

    /** Opens the tool as Home does and answers its picker with file. */
    private void openAndPick(int type, String title, File file) {
        // Both permissions are granted before the screen starts, so no permission request
        // interrupts the browse tap.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // "type" selects the tool by number and "type_converter" carries its title, for example 16
        // and "PNG to JPG".
        Intent intent = new Intent(app, FragmentReplaceActivity.class)
                .putExtra("type_converter", title).putExtra("type", type);
        activity = Robolectric.buildActivity(FragmentReplaceActivity.class, intent).setup().get();
        // The browse tap starts the picker for a result, which the next lines answer directly.
        activity.findViewById(R.id.rl_browse_file).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The reply carries a one-item MEDIA_FILES list, the form the picker returns.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra(
                "MEDIA_FILES", new ArrayList<>(Collections.singletonList(new MediaFile(file.getPath())))));
    }

    /** Taps Convert, types name into the name dialog and confirms it. */
    private void convertAs(String name) {
        activity.findViewById(R.id.btn_convert_files).performClick();
        // After the Convert tap, the name dialog is the newest dialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        findInput(dialog.getWindow().getDecorView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs what the confirm posted, such as the blank-name toast, the overwrite prompt
        // or the task's start.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search of the view tree that returns the first EditText, or null when there is
     * none.
     */
    static EditText findInput(View view) {
        if (view instanceof EditText) return (EditText) view;
        // The instanceof test sits in the loop condition, so a view that is not a group skips the
        // loop and yields null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText input = findInput(((ViewGroup) view).getChildAt(i));
            if (input != null) return input;
        }
        return null;
    }

    /** Lets the task's worker finish and its result reach the main thread, up to the completion dialog. */
    private static Dialog awaitCompletionDialog() throws InterruptedException {
        // The completion dialog is told apart from the name dialog by its Locate button.
        // CreateToolsTest.await gives it about 30 s.
        CreateToolsTest.await(() -> ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_locate) != null);
        return ShadowDialog.getLatestDialog();
    }

    private HistoryItem historyRow(String path) throws InterruptedException {
        // The history row is written on a worker, so this waits on the list until a row with
        // exactly this path appears.
        List<HistoryItem> rows = AppUtilsTest.await(new HistoryViewModel(app).getHistory(),
                list -> list.stream().anyMatch(row -> row.filepath.equals(path)));
        return rows.stream().filter(row -> row.filepath.equals(path)).findFirst().get();
    }

    @Test
    public void imageConvertersWriteTheTargetFormatAtTheSourceSize() throws Exception {
        // Each row holds the type number, title, source extension, output extension and expected
        // MIME type. For example, {"15","JPG to PNG","jpg",".png","image/png"} writes in.jpg and
        // expects out15.png to decode as image/png.
        String[][] tools = {{"13", "GIF to JPG", "gif", ".jpg", "image/jpeg"},
                {"14", "GIF to PNG", "gif", ".png", "image/png"}, {"15", "JPG to PNG", "jpg", ".png", "image/png"},
                {"16", "PNG to JPG", "png", ".jpg", "image/jpeg"}, {"17", "WEBP to JPG", "webp", ".jpg", "image/jpeg"},
                {"18", "JPG to WEBP", "jpg", ".webp", "image/webp"}};
        for (String[] tool : tools) {
            File source = new File(storage, "in." + tool[2]);
            // GIF sources come from ImageIO, since Bitmap.CompressFormat has no GIF.
            if (tool[2].equals("gif")) {
                ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "gif", source);
            } else try (FileOutputStream out = new FileOutputStream(source)) {
                // "jpg" maps to JPEG; "png" and "webp" upper-case to PNG and WEBP.
                Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888)
                        .compress(Bitmap.CompressFormat.valueOf(tool[2].equals("jpg") ? "JPEG" : tool[2].toUpperCase()), 100, out);
            }
            openAndPick(Integer.parseInt(tool[0]), tool[1], source);
            // A lone space is refused as a blank name, with a toast, before the real name is
            // tried.
            convertAs(" ");
            assertEquals(app.getString(R.string.snackbar_name_not_blank), ShadowToast.getTextOfLatestToast());
            // The name "out 13" saves as "out13.jpg": the space is dropped, as the expected path
            // below shows.
            convertAs("out " + tool[0]);
            Dialog done = awaitCompletionDialog();

            // The output is looked up through the settings, so it follows whatever folder is
            // stored there.
            File output = new File(AppSettings.getInstance(app).getOutputDirectory(), "out" + tool[0] + tool[3]);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(output.getPath(), options);
            // Decoding only the bounds checks type and size: a 30x20 source must give a 30x20
            // output of the target type.
            assertEquals(tool[4] + " 30x20", options.outMimeType + " " + options.outWidth + "x" + options.outHeight);
            HistoryItem row = historyRow(output.getPath());
            // The history row records the tool's title as its category and its number as catType.
            assertEquals(tool[1] + " " + tool[0], row.category + " " + row.catType);

            done.findViewById(R.id.btn_open_pdf).performClick();
            // The started intent wraps the real open intent under EXTRA_INTENT, and that inner
            // intent's data must end with the output's name.
            Intent open = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(output.getName(), open.getData().getLastPathSegment());
        }
    }

    @Test
    public void zipConverterStoresThePickedFileAndAsksBeforeReplacingAZip() throws Exception {
        File text = new File(storage, "notes.txt");
        Files.write(text.toPath(), "hello zip".getBytes());
        // A stale notes.zip is placed in the output folder first, so the converter must ask before
        // replacing it.
        File zip = new File(AppSettings.getInstance(app).getOutputFolder(), "notes.zip");
        zip.getParentFile().mkdirs();
        Files.write(zip.toPath(), "old".getBytes());

        openAndPick(24, "TEXT to ZIP", text);
        convertAs("notes");
        // Naming the output "notes" collides with that file, so the overwrite prompt appears
        // instead of the task.
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.overwrite_message),
                ((TextView) warning.findViewById(android.R.id.message)).getText().toString());
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Dialog done = awaitCompletionDialog();

        try (ZipFile zipFile = new ZipFile(zip)) {
            // The archive must hold exactly one entry, the picked file under its own name, and the
            // old bytes must be gone.
            assertEquals(1, zipFile.size());
            assertArrayEquals("hello zip".getBytes(),
                    zipFile.getInputStream(zipFile.getEntry("notes.txt")).readAllBytes());
        }
        assertEquals("TEXT to ZIP", historyRow(zip.getPath()).category);
        // The screen stays open while the completion dialog shows; only Locate finishes it.
        assertFalse(activity.isFinishing());
        done.findViewById(R.id.btn_locate).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingDuringAConversionStopsItsProgressBar() throws Exception {
        File text = new File(storage, "left.txt");
        Files.write(text.toPath(), "left".getBytes());
        File png = new File(storage, "left.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // startAs returns once the bar shows, and leave then removes the fragment while the task
        // still runs.
        openAndPick(24, "TEXT to ZIP", text);
        CreateToolsTest.startAs(activity, "left zip");
        CreateToolsTest.leave(activity);
        // The same check for an image converter, opened as a new screen after the ZIP one.
        openAndPick(16, "PNG to JPG", png);
        CreateToolsTest.startAs(activity, "left jpg");
        CreateToolsTest.leave(activity);
        // Each bar's sweep (2.5 s) ends once its screen is gone.
        assertEquals("[]", CreateToolsTest.stillRunning(ZipConverterFragment.class,
                ImageConverterFragment.class).toString());
    }
}
