/*
 * Robolectric tests of the page tools: PDF to images, remove and rearrange pages, split, and
 * merge. Each is opened on FragmentReplaceActivity by its type number. open starts the tool and
 * returns its content fragment, pick answers the file picker, and answerLatestDialog fills in and
 * confirms a prompt. Each of these idles the main looper, so posted work has already run. Tests
 * wait on the fragment's background task, read the output PDFs with iText, and use assertDone to
 * check the saved history row and the completion dialog. The activity field holds the screen most
 * recently opened, and the click, pick and assertDone helpers act on it.
 */
package app.convert;

import static com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.activities.PDFViewerActivityTest.pdf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.R;
import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.activities.FragmentReplaceActivity;
import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.activities.RearrangePdfPages;
import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.filePicker.FilePickerConfig;
import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.filePicker.MediaFile;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.data.AppDatabase;
import app.util.PasswordManager;
import app.util.PdfAsyncTask;
import app.util.TaskStatus;
import app.util.AppUtilsTest;
import model.HistoryItem;
import settings.AppSettings;

/** The page tools (types 5, 6, 9, 10) opened from FragmentReplaceActivity as Home opens them. */
@RunWith(RobolectricTestRunner.class)
public class PageToolsTest {

    private FragmentReplaceActivity activity;

    /**
     * Joins the trimmed text of pages 1 to n with no separator, so a file whose pages read A, B
     * and C gives ABC.
     */
    private static String texts(String path) throws Exception {
        PdfReader reader = new PdfReader(path);
        StringBuilder texts = new StringBuilder();
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            texts.append(PdfTextExtractor.getTextFromPage(reader, page).trim());
        }
        reader.close();
        return texts.toString();
    }

    private static String storage(String name) {
        // The name is appended to the storage location as it is, with no separator added.
        return AppSettings.getInstance(RuntimeEnvironment.getApplication()).getStorageLocation() + name;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(PdfAsyncTask<?, ?, ?> task) throws InterruptedException {
        // Waits until the task reports FINISHED.
        CreateToolsTest.await(() -> task.getStatus() == TaskStatus.FINISHED);
    }

    /**
     * The cast is unchecked: the caller's variable type chooses T, and a wrong type fails with
     * ClassCastException at that assignment.
     */
    @SuppressWarnings("unchecked")
    private <T> T open(int type) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentReplaceActivity.class)
                .putExtra("type_converter", "Tool").putExtra("type", type);
        activity = Robolectric.buildActivity(FragmentReplaceActivity.class, intent).setup().get();
        idle();
        return (T) activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Taps the browse area and answers the picker with the files. */
    private void pick(int browseId, File... files) {
        click(browseId);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        FilePickerConfig config = picker.intent.getParcelableExtra("CONFIGS");
        // The picker must be set to show files and list pdf among its suffixes before its answer
        // is fed back.
        assertTrue(config.showFiles && Arrays.asList(config.suffixes).contains("pdf"));
        ArrayList<MediaFile> chosen = new ArrayList<>();
        for (File file : files) chosen.add(new MediaFile(file.getPath()));
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("MEDIA_FILES", chosen));
        idle();
    }

    private static void answerLatestDialog(String input) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A null input only confirms the dialog. Otherwise the text goes into the input view that
        // ConverterToolsTest.findInput finds in the dialog.
        if (input != null) ConverterToolsTest.findInput(dialog.getWindow().getDecorView()).setText(input);
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The tool saved its history row and shows the completion dialog, whose Locate closes it. */
    private void assertDone(String category) throws InterruptedException {
        // Waits for rows of history type 1 to appear, and takes the first row returned as the one
        // the tool just saved.
        List<HistoryItem> rows = AppUtilsTest.await(
                AppDatabase.getInstance(activity).historyDao().observeByType(1), list -> !list.isEmpty());
        assertEquals(category, rows.get(0).category);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_locate).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pdfToImagesWritesOneImageAPage() throws Exception {
        PdfToImageFragment fragment = open(5);
        pick(R.id.rl_browse_file, pdf("book.pdf", "A", "B", "C"));
        click(R.id.btn_convert_files);
        // The conversion runs on converterTask, so the test waits for it before reading any files.
        await(fragment.converterTask);

        for (int page = 1; page <= 3; page++) {
            // Images are named from the source plus the page number, book_1.png to book_3.png.
            // Page n must be 100 + n pixels wide, so book_2.png is 102.
            Bitmap image = BitmapFactory.decodeFile(storage("book_" + page + ".png"));
            assertEquals(100 + page, image.getWidth());
        }
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void pdfToImagesOfALockedPdfAsksForItsPassword() throws Exception {
        PdfToImageFragment fragment = open(5);
        File input = pdf("locked.pdf", "A", "B");
        // The password is stored for this path before picking. The conversion then asks for it in
        // a dialog, which is answered with the same text.
        new PasswordManager(activity).addPassword(activity, input.getPath(), "secret");
        pick(R.id.rl_browse_file, input);
        click(R.id.btn_convert_files);
        answerLatestDialog("secret");
        await(fragment.converterTask);

        // Only page 2's image, locked_2.png, is checked; it must be 102 pixels wide.
        assertEquals(102, BitmapFactory.decodeFile(storage("locked_2.png")).getWidth());
    }

    /** Removes the first of the pages A, B, C, moves C up, and saves. */
    private void removeFirstAndMoveUp(File input) throws Exception {
        RemovePagesFragment fragment = open(6);
        pick(R.id.rl_browse_file, input);
        click(R.id.btn_convert_files);
        // Rendering runs on removeTask, and when it ends the page editor is started for a result.
        await(fragment.removeTask);

        ShadowActivity.IntentForResult editor = shadowOf(activity).getNextStartedActivityForResult();
        RearrangePdfPages pages = Robolectric.buildActivity(RearrangePdfPages.class, editor.intent).setup().get();
        RecyclerView list = pages.findViewById(R.id.recyclerView);
        // Removing row 0, page A, asks for confirmation, which is answered with no text. The rows
        // then read B, C, so Up on row 1 moves C above B.
        list.getChildAt(0).findViewById(R.id.removeImage).performClick();
        answerLatestDialog(null);
        list.getChildAt(1).findViewById(R.id.buttonUp).performClick();
        pages.findViewById(R.id.btn_save_pdf).performClick();
        // The editor's result code and intent are given back to the tool as its activity result,
        // which writes the new file.
        shadowOf(activity).receiveResult(editor.intent, shadowOf(pages).getResultCode(), shadowOf(pages).getResultIntent());
        idle();
    }

    @Test
    public void removeAndRearrangeSavesThePagesInTheNewOrder() throws Exception {
        File input = pdf("doc.pdf", "A", "B", "C");
        removeFirstAndMoveUp(input);

        // The output name lists the kept source page numbers in their new order, each followed by
        // a comma. C was page 3 and B was page 2, giving doc_edited3,2,.pdf.
        assertEquals("CB", texts(input.getPath().replace(".pdf", "_edited3,2,.pdf")));
        assertDone("Remove and Rearrange PDF");
    }

    @Test
    public void removeAndRearrangeKeepsAnUppercaseSourceAndWritesBesideIt() throws Exception {
        File input = pdf("SCAN.PDF", "A", "B", "C");
        removeFirstAndMoveUp(input);

        // The source must still read ABC. The output uses the base name with a lowercase .pdf, in
        // the same folder.
        assertEquals("ABC", texts(input.getPath()));
        assertEquals("CB", texts(new File(input.getParent(), "SCAN_edited3,2,.pdf").getPath()));
        assertDone("Remove and Rearrange PDF");
    }

    @Test
    public void theProgressBarStopsWhenTheToolClosesMidRun() throws Exception {
        open(5);
        pick(R.id.rl_browse_file, pdf("book.pdf", "A"));
        activity.findViewById(R.id.btn_convert_files).performClick();
        CreateToolsTest.leave(activity);
        open(6);
        pick(R.id.rl_browse_file, pdf("doc.pdf", "A"));
        activity.findViewById(R.id.btn_convert_files).performClick();
        CreateToolsTest.leave(activity);
        // Each tool is left right after Convert is pressed, and stillRunning must then report
        // nothing for either fragment class.
        assertEquals("[]", CreateToolsTest.stillRunning(PdfToImageFragment.class,
                RemovePagesFragment.class).toString());
    }

    @Test
    public void reattachingTheListenerWhileRenderingStillOpensTheEditor() throws Exception {
        RemovePagesFragment fragment = open(6);
        pick(R.id.rl_browse_file, pdf("doc.pdf", "A", "B"));
        activity.findViewById(R.id.btn_convert_files).performClick();
        // As a recreated screen does, before the task's result reaches the main thread.
        fragment.removeTask.setListener(fragment);
        // Even with the listener set again to the same fragment, the end of rendering must still
        // start the page editor.
        await(fragment.removeTask);
        assertEquals(RearrangePdfPages.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void splitWritesExactlyTheRangeAndRefusesBadRanges() throws Exception {
        SplitPdfFragment fragment = open(9);
        pick(R.id.rl_browse_file, pdf("long.pdf", "A", "B", "C", "D"));

        // Page 9 is past the end of the 4-page file, so the range is refused with the page-number
        // error.
        fragment.etSplitFrom.setText("2");
        fragment.etSplitTo.setText("9");
        click(R.id.btn_convert_files);
        assertEquals(activity.getString(R.string.error_page_number), ShadowToast.getTextOfLatestToast());
        // A value that is not a number is refused with the invalid-input error.
        fragment.etSplitFrom.setText("x");
        click(R.id.btn_convert_files);
        assertEquals(activity.getString(R.string.error_invalid_input), ShadowToast.getTextOfLatestToast());

        // From must be set again because it still holds x. The range 2 to 3 writes long_2-3.pdf
        // holding pages B and C.
        fragment.etSplitFrom.setText("2");
        fragment.etSplitTo.setText("3");
        click(R.id.btn_convert_files);
        assertEquals("BC", texts(storage("long_2-3.pdf")));
        assertDone("Split PDF");
    }

    @Test
    public void mergeJoinsEveryPageInOrderAndNeedsFiles() throws Exception {
        MergePdfFragment fragment = open(10);
        // Convert with no files chosen shows the select toast.
        click(R.id.btn_convert_files);
        assertEquals(activity.getString(R.string.select), ShadowToast.getTextOfLatestToast());

        // Merge picks through selectFiles, not the browse area. The name dialog is answered with
        // joined, so every page of one.pdf and then two.pdf must end up in joined.pdf, in that
        // order.
        pick(R.id.selectFiles, pdf("one.pdf", "A", "B"), pdf("two.pdf", "C"));
        click(R.id.btn_convert_files);
        answerLatestDialog("joined");
        await(fragment.mergeTask);

        assertEquals("ABC", texts(storage("joined.pdf")));
        assertDone("Merge PDF");
    }
}
