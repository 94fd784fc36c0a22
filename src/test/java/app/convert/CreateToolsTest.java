/*
 * Robolectric tests for the four create-PDF tools (DOC, HTML, images and text), driven through
 * FragmentReplaceActivity, with helpers that ConverterToolsTest also calls. open, pick,
 * answerPicker, convertAs and startAs play the user's taps. await and stillRunning poll from the
 * test thread while the main looper is idled, since conversions run on workers. checkResult reads
 * the PDF back with iText, waits for its history row and checks that Open hands the path to
 * PDFViewerActivity. Expected outputs are resolved through AppSettings, so a test may change the
 * output folder and then rerun another test.
 */
package app.convert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.R;
import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.activities.FragmentReplaceActivity;
import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.activities.PDFViewerActivity;
import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.filePicker.MediaFile;
import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.filePicker.MyFilePickerActitiy;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import history.HistoryRepository;
import settings.AppSettings;

/**
 * Robolectric runs these tests on a simulated Android runtime with its own external storage and
 * main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateToolsTest {

    /**
     * Inputs live under the external storage root. A name with a folder, such as "DCIM/a.png",
     * needs its parent created by the caller, as the tests do with mkdirs.
     */
    private static File file(String name) {
        return new File(Environment.getExternalStorageDirectory(), name);
    }

    /**
     * Resolved through the settings on every call, so after setStorageLocation the same names
     * point into the new folder.
     */
    private static File output(String name) {
        return new File(AppSettings.getInstance(RuntimeEnvironment.getApplication()).getOutputDirectory(), name);
    }

    /** Opens a tool as Home does, with storage and camera granted. */
    static Activity open(int type, String title) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // "type" picks the tool by number (0 DOC, 1 HTML, 2 images, 3 text in these tests) and
        // "type_converter" carries its title.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentReplaceActivity.class)
                .putExtra("type_converter", title).putExtra("type", type).putExtra("image", 0);
        return Robolectric.buildActivity(FragmentReplaceActivity.class, intent).setup().get();
    }

    /** Taps the browse area and answers the picker with the given files. */
    static void pick(Activity activity, File... files) {
        activity.findViewById(R.id.rl_browse_file).performClick();
        answerPicker(activity, files);
    }

    /** Answers the in-app picker the last tap opened with the given files. */
    static void answerPicker(Activity activity, File... files) {
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Fails at once if the tap opened anything other than the in-app picker.
        assertEquals(MyFilePickerActitiy.class.getName(), picker.getComponent().getClassName());
        ArrayList<MediaFile> media = new ArrayList<>();
        for (File f : files) {
            media.add(new MediaFile(f.getPath()));
        }
        // receiveResult delivers an OK result carrying this list, in order. Two files give a
        // two-item MEDIA_FILES list.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("MEDIA_FILES", media));
    }

    /** Taps Convert and gives the name dialog the name. */
    private static void convertAs(Activity activity, String name) {
        activity.findViewById(R.id.btn_convert_files).performClick();
        answer(name);
    }

    private static void answer(String name) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A null name keeps what the dialog already holds. For a .docx or .txt source that is the
        // source name plus "_pdf", so report.docx becomes report_pdf.pdf. It also lets
        // answer(null) simply confirm the overwrite prompt.
        if (name != null) {
            find(dialog.getWindow().getDecorView(), EditText.class).setText(name);
        }
        // The positive button confirms both the name dialog and the overwrite prompt. Idling
        // afterwards runs whatever the confirm posted.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that returns the first view of the given class, the view itself included,
     * or null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps Convert and confirms the name; the main thread runs only until the bar shows, not the result. */
    static void startAs(Activity activity, String name) {
        activity.findViewById(R.id.btn_convert_files).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs posted main-thread tasks one at a time, at most 1000, and stops as soon as the bar
        // shows. The conversion's result is therefore still undelivered when the caller leaves.
        for (int i = 0; i < 1000 && activity.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Fails if 1000 tasks were not enough to reach the visible bar.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
    }

    /** Leaves the tool: its fragment, view and all, is destroyed. */
    static void leave(Activity activity) {
        FragmentManager fragments = ((FragmentActivity) activity).getSupportFragmentManager();
        // commitNow removes the fragment synchronously, so its view is destroyed before
        // stillRunning starts polling.
        fragments.beginTransaction().remove(fragments.findFragmentById(R.id.content)).commitNow();
    }

    /** The screens whose code some thread still runs, after at most 10 s of waiting for none to. */
    static List<String> stillRunning(Class<?>... screens) throws InterruptedException {
        List<String> running;
        int waits = 0;
        // Each pass sleeps 10 ms, then gathers the class names of every frame on every live
        // thread.
        do {
            Thread.sleep(10);
            List<String> frames = Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                    .map(StackTraceElement::getClassName).collect(Collectors.toList());
            // A screen counts as running when any frame's class name starts with its name, which
            // also catches inner and anonymous classes such as "XmlToPdfFragment$1". The loop ends
            // on an empty list or after 1000 passes (about 10 s), and whatever is left is
            // returned.
            running = Arrays.stream(screens).map(Class::getName)
                    .filter(screen -> frames.stream().anyMatch(frame -> frame.startsWith(screen)))
                    .collect(Collectors.toList());
        } while (!running.isEmpty() && ++waits < 1000);
        return running;
    }

    /** Lets workers (tasks, Room's writes) finish while the main looper runs what they post. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 3000 rounds of 10 ms (about 30 s). Each round idles the main looper, so results
        // that workers post get delivered while the condition is rechecked.
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more, so a condition that never held fails the test rather than returning
        // quietly.
        assertTrue(done.getAsBoolean());
    }

    /** Waits for the completion dialog, checks the PDF's text and history row, and opens it. */
    private static void checkResult(Activity activity, File pdf, String text) throws Exception {
        // The completion dialog is recognised by its Open button.
        await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_open_pdf) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog shows the name without ".pdf"; for "page.pdf" it must read "page".
        assertEquals(pdf.getName().replace(".pdf", ""),
                ((TextView) dialog.findViewById(R.id.textView)).getText().toString());
        PdfReader reader = new PdfReader(pdf.getPath());
        // Only page 1 is read, so the expected text must land on the first page.
        assertTrue(PdfTextExtractor.getTextFromPage(reader, 1).contains(text));
        // The history row is saved on a worker, so this waits until the repository reports the
        // path.
        await(() -> new HistoryRepository(activity).hasFile(pdf.getPath()));
        assertOpens(activity, pdf.getPath());
    }

    /** Taps Open in the completion dialog; the viewer gets the file's path. */
    static void assertOpens(Activity activity, String path) {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_open_pdf).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(PDFViewerActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer receives the plain path under "path", not a URI.
        assertEquals(path, viewer.getStringExtra("path"));
    }

    /** A .docx under the test folder with one paragraph of text. */
    private File docx(String name, String text) throws Exception {
        File docx = file(name);
        // Creates the Documents folder for names such as "Documents/report.docx".
        docx.getParentFile().mkdirs();
        try (XWPFDocument doc = new XWPFDocument(); FileOutputStream out = new FileOutputStream(docx)) {
            doc.createParagraph().createRun().setText(text);
            doc.write(out);
        }
        return docx;
    }

    @Test
    public void docxBecomesAPdfWithItsText() throws Exception {
        File docx = docx("Documents/report.docx", "Quarterly report");
        Activity activity = open(0, "DOC to PDF");
        pick(activity, docx);
        // With no name typed, the suggested name gives report_pdf.pdf, as checked next.
        convertAs(activity, null);
        checkResult(activity, output("report_pdf.pdf"), "Quarterly report");
    }

    @Test
    public void htmlBecomesAPdfWithItsText() throws Exception {
        File html = file("page.html");
        // The PDF must contain the paragraph text, while the h1 stays unchecked.
        Files.write(html.toPath(), "<html><body><h1>Title</h1><p>Hello from HTML</p></body></html>".getBytes());
        Activity activity = open(1, "HTML to PDF");
        pick(activity, html);
        convertAs(activity, "page");
        checkResult(activity, output("page.pdf"), "Hello from HTML");

        // After the ready-file card is tapped, the newest dialog must offer Locate, and Locate
        // finishes the screen.
        activity.findViewById(R.id.card_ready_file).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_locate).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void imagesBecomeOnePagePerImage() throws Exception {
        File png = file("DCIM/a.png");
        File jpg = file("DCIM/b.jpg");
        png.getParentFile().mkdirs();
        // One 40x30 red bitmap is saved both as PNG and as JPEG, so both pages must carry an image
        // 40 wide.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (FileOutputStream out = new FileOutputStream(jpg)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Activity activity = open(2, "IMG to PDF");
        pick(activity, png, jpg);
        convertAs(activity, "album");
        File pdf = output("album.pdf");
        await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_open_pdf) != null);
        PdfReader reader = new PdfReader(pdf.getPath());
        // Two picked images give two pages, one per image, in picking order.
        assertEquals(2, reader.getNumberOfPages());
        for (int page = 1; page <= 2; page++) {
            // Each page's XObject resources must include an image stream whose Width is 40, the
            // source width.
            PdfDictionary images = reader.getPageResources(page).getAsDict(PdfName.XOBJECT);
            assertTrue(images.getKeys().stream().anyMatch(
                    key -> images.getAsStream(key).getAsNumber(PdfName.WIDTH).intValue() == 40));
        }
        await(() -> new HistoryRepository(activity).hasFile(pdf.getPath()));
    }

    @Test
    public void wrongExtensionBlankNameAndAnExistingFile() throws Exception {
        Activity text = open(3, "TEXT to PDF");
        // With this tap done before picking, a .ppt is refused with a toast.
        text.findViewById(R.id.tv_image_water_mark).performClick();
        pick(text, file("slides.ppt"));
        assertEquals(text.getString(R.string.extension_not_supported), ShadowToast.getTextOfLatestToast());
        // After a refused pick, the ready-file panel stays hidden.
        assertEquals(View.GONE, text.findViewById(R.id.rl_file_ready).getVisibility());

        File html = file("page.html");
        Files.write(html.toPath(), "<p>New text</p>".getBytes());
        File pdf = output("page.pdf");
        pdf.getParentFile().mkdirs();
        // A stale page.pdf forces the overwrite prompt when "page" is confirmed.
        Files.write(pdf.toPath(), "old".getBytes());
        Activity activity = open(1, "HTML to PDF");
        pick(activity, html);
        // A single space is refused with the blank-name toast, and the name dialog can be answered
        // again.
        convertAs(activity, " ");
        assertEquals(activity.getString(R.string.snackbar_name_not_blank), ShadowToast.getTextOfLatestToast());
        convertAs(activity, "page");
        // The overwrite prompt: Cancel asks for the name again, OK converts over the old file.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Cancel's result is posted, so the looper must run before the name dialog comes back.
        shadowOf(Looper.getMainLooper()).idle();
        // answer("page") fills the returned name dialog; answer(null) then accepts the overwrite
        // prompt that follows.
        answer("page");
        answer(null);
        checkResult(activity, pdf, "New text");
    }

    @Test
    public void typedTextAndATextFileBecomePdfs() throws Exception {
        Activity activity = open(3, "TEXT to PDF");
        ((EditText) activity.findViewById(R.id.et_text)).setText("Typed words");
        convertAs(activity, "typed");
        checkResult(activity, output("typed.pdf"), "Typed words");

        File txt = file("notes.txt");
        Files.write(txt.toPath(), "First line\nSecond line".getBytes());
        activity.findViewById(R.id.tv_image_water_mark).performClick();
        pick(activity, txt);
        // With no name typed, notes.txt gives notes_pdf.pdf. The check reads the second line, so
        // both lines must reach page 1.
        convertAs(activity, null);
        checkResult(activity, output("notes_pdf.pdf"), "Second line");
    }

    @Test
    public void anOutputFolderWithoutTrailingSeparatorGetsBothTextPdfs() throws Exception {
        // Stored without a trailing separator, unlike the default, so building the output path
        // must add one for both PDFs to land inside Out.
        AppSettings.getInstance(RuntimeEnvironment.getApplication()).setStorageLocation(file("Out").getPath());
        // Reruns the typed-text and text-file flow against the changed folder; output() follows
        // the new setting.
        typedTextAndATextFileBecomePdfs();
    }

    @Test
    public void leavingDuringAConversionStopsItsProgressBar() throws Exception {
        File docx = docx("Documents/left.docx", "Left");
        File html = file("left.html");
        Files.write(html.toPath(), "<p>Left</p>".getBytes());
        File png = file("left.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File txt = file("left.txt");
        Files.write(txt.toPath(), "Left".getBytes());

        Activity doc = open(0, "DOC to PDF");
        pick(doc, docx);
        // Each tool is started and then left while its bar is still sweeping, one screen after
        // another.
        startAs(doc, "left doc");
        leave(doc);
        Activity htmlTool = open(1, "HTML to PDF");
        pick(htmlTool, html);
        startAs(htmlTool, "left html");
        leave(htmlTool);
        Activity images = open(2, "IMG to PDF");
        pick(images, png);
        startAs(images, "left images");
        leave(images);
        Activity text = open(3, "TEXT to PDF");
        text.findViewById(R.id.tv_image_water_mark).performClick();
        pick(text, txt);
        startAs(text, "left text");
        // All four screens are gone by now, so no thread may still run code from any of their
        // fragment classes.
        leave(text);
        // Each bar's sweep (2.5 s) ends once its screen is gone.
        assertEquals("[]", stillRunning(DocToPdfFragment.class, XmlToPdfFragment.class,
                ImageToPdfFragment.class, TextToPdfFragment.class).toString());
    }
}
