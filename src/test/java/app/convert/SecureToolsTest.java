/*
 * Robolectric tests of the compress, lock, unlock, rotate and watermark tools, each opened through
 * CreateToolsTest.open by type and title. Source PDFs are built with iText in a temporary folder.
 * They come either from pdf, which can add a password and landscape pages, or from placing a noise
 * image, for compression. Outputs are expected in that same folder, beside the source. convert
 * taps Convert and uses assertDone to wait for the history row of the expected output and check
 * the completion dialog. The checks then read the output with iText: page rotations, text on each
 * page, image stream sizes or encryption.
 */
package app.convert;

import static app.convert.CreateToolsTest.answerPicker;
import static app.convert.CreateToolsTest.assertOpens;
import static app.convert.CreateToolsTest.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.R;
import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.exceptions.BadPasswordException;
import com.itextpdf.text.pdf.PRStream;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfObject;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import history.HistoryRepository;

@RunWith(RobolectricTestRunner.class)
public class SecureToolsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The tool screen from the latest open. Every helper below except pdf, noise and imageBytes
     * acts on it.
     */
    private Activity activity;

    private void open(int type, String title) {
        activity = CreateToolsTest.open(type, title);
    }

    private void pick(String path) {
        CreateToolsTest.pick(activity, new File(path));
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void assertToast(int message) {
        assertEquals(activity.getString(message), ShadowToast.getTextOfLatestToast());
    }

    /** Waits for the history row of path, then checks the completion dialog names the file. */
    private void assertDone(String path) throws InterruptedException {
        // The history row may be saved after the click returns, so the repository is polled for
        // the path before the dialog is checked.
        await(() -> new HistoryRepository(activity).hasFile(path));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String name = new File(path).getName();
        // The dialog shows the name up to its last dot, so photo_compress70%.pdf shows
        // photo_compress70%.
        assertEquals(name.substring(0, name.lastIndexOf('.')),
                ((TextView) dialog.findViewById(R.id.textView)).getText().toString());
    }

    /** Taps the convert button and returns the output, named name, once it is done. */
    private String convert(String name) throws InterruptedException {
        click(R.id.btn_convert_files);
        // The output is expected in the folder root, beside the sources that pdf creates there.
        String out = new File(folder.getRoot(), name).getPath();
        assertDone(out);
        return out;
    }

    /** A PDF of the given pages (a rotated page for each true), with a password when one is given. */
    private String pdf(String name, String password, boolean... rotated) throws Exception {
        File file = new File(folder.getRoot(), name);
        Document document = new Document();
        PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(file));
        if (password != null) {
            // The user and owner passwords are both the given one, no permission bits are set, and
            // AES-128 encrypts the file, so opening it needs the password.
            writer.setEncryption(password.getBytes(), password.getBytes(), 0, PdfWriter.ENCRYPTION_AES_128);
        }
        for (int i = 0; i < rotated.length; i++) {
            // The size applies to the page that starts next, so it is set before open or newPage.
            // A rotated A4 page is landscape.
            document.setPageSize(rotated[i] ? PageSize.A4.rotate() : PageSize.A4);
            if (i == 0) {
                // The first page starts when the document opens and each later one with newPage.
                // That gives one page per flag, holding the text page n.
                document.open();
            } else {
                document.newPage();
            }
            document.add(new Paragraph("page " + (i + 1)));
        }
        document.close();
        return file.getPath();
    }

    private static byte[] noise(int size, Bitmap.CompressFormat format) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // A fixed seed gives the same pixels on every run.
        java.util.Random random = new java.util.Random(1);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // Each pixel is fully opaque with a random RGB value. Random pixels compress
                // poorly, so the image stays large even when encoded at quality 100.
                bitmap.setPixel(x, y, 0xff000000 | random.nextInt(0xffffff));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, 100, out);
        return out.toByteArray();
    }

    private static long imageBytes(String path) throws Exception {
        PdfReader reader = new PdfReader(path);
        long total = 0;
        // Walks every object in the cross-reference table and adds up the still-encoded bytes of
        // image streams only, so page content and fonts are not counted.
        for (int i = 0; i < reader.getXrefSize(); i++) {
            PdfObject object = reader.getPdfObject(i);
            if (object != null && object.isStream() && PdfName.IMAGE.equals(((PRStream) object).get(PdfName.SUBTYPE))) {
                total += PdfReader.getStreamBytesRaw((PRStream) object).length;
            }
        }
        return total;
    }

    @Test
    public void compressReEncodesTheImagesSmaller() throws Exception {
        File source = folder.newFile("photo.pdf");
        Document document = new Document();
        PdfWriter.getInstance(document, new FileOutputStream(source));
        document.open();
        // The source holds one 400 by 400 JPEG of noise.
        document.add(Image.getInstance(noise(400, Bitmap.CompressFormat.JPEG)));
        document.close();
        open(4, "Compress PDF");
        pick(source.getPath());

        // A level of 0 is refused with the invalid-entry toast.
        type(R.id.et_compress, "0");
        click(R.id.btn_convert_files);
        assertToast(R.string.invalid_entry);

        type(R.id.et_compress, "70");
        // Level 70 writes photo_compress70%.pdf, whose images must take less than half of the
        // source's image bytes.
        String out = convert("photo_compress70%.pdf");
        assertTrue(imageBytes(out) * 2 < imageBytes(source.getPath()));
        assertOpens(activity, out);
    }

    @Test
    public void compressOfAnUppercasePdfKeepsTheSource() throws Exception {
        String path = pdf("SCAN.PDF", null, false);
        // The raw bytes are read before the run, so the source can be compared byte for byte
        // afterwards.
        byte[] before = Files.readAllBytes(new File(path).toPath());
        open(4, "Compress PDF");
        pick(path);
        type(R.id.et_compress, "70");
        convert("SCAN_compress70%.pdf");
        assertArrayEquals(before, Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void compressProgressStopsWhenTheToolClosesMidRun() throws Exception {
        open(4, "Compress PDF");
        pick(pdf("doc.pdf", null, false));
        type(R.id.et_compress, "70");
        click(R.id.btn_convert_files);
        CreateToolsTest.leave(activity);
        assertEquals("[]", CreateToolsTest.stillRunning(CompressPdfFragment.class).toString());
    }

    @Test
    public void lockAsksForTheSamePasswordTwiceAndRefusesALockedFile() throws Exception {
        String path = pdf("doc.pdf", null, false);
        open(8, "Lock PDF");
        pick(path);
        type(R.id.et_password, "secret");
        // The confirmation differs only in letter case and must be refused.
        type(R.id.et_confirm_password, "secreT");
        click(R.id.btn_convert_files);
        assertToast(R.string.snackbar_password_not_match);

        type(R.id.et_confirm_password, "secret");
        click(R.id.btn_convert_files);
        // Lock writes back to the picked path, so the history row is for the source itself.
        // Afterwards, opening without the password throws BadPasswordException, and opening with
        // it shows the one page.
        assertDone(path);
        assertThrows(BadPasswordException.class, () -> new PdfReader(path));
        assertEquals(1, new PdfReader(path, "secret".getBytes()).getNumberOfPages());

        // The dialog is closed and the tool opened again. Picking the now-encrypted file is
        // refused with the encrypted-pdf toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.icon_close_dialogue).performClick();
        open(8, "Lock PDF");
        pick(path);
        assertToast(R.string.encrypted_pdf);
    }

    @Test
    public void unlockTakesTheRightPasswordOnlyAndRefusesAPlainFile() throws Exception {
        String plain = pdf("plain.pdf", null, false);
        String locked = pdf("locked.pdf", "secret", false);
        open(7, "Unlock PDF");
        // A file with no password is refused as soon as it is picked.
        pick(plain);
        assertToast(R.string.not_encrypted);

        pick(locked);
        // A wrong password shows the master_password_changed toast.
        type(R.id.et_password, "wrong");
        click(R.id.btn_convert_files);
        assertToast(R.string.master_password_changed);

        type(R.id.et_password, "secret");
        click(R.id.btn_convert_files);
        // Unlock also rewrites the file in place, and it must open without a password afterwards.
        assertFalse(new PdfReader(locked).isEncrypted());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertOpens(activity, locked);
    }

    @Test
    public void rotateAddsTheChosenAngleToEveryPageAndLocateLeavesTheTool() throws Exception {
        // Page 1 is portrait A4 and page 2 is landscape A4, which iText writes with a rotation of
        // 90.
        String path = pdf("pages.pdf", null, false, true);
        open(11, "Rotate PDF");
        pick(path);
        // Choosing 180 adds to each page's own rotation: page 1 goes from 0 to 180 and page 2 from
        // 90 to 270, in pages_rotated_180.pdf.
        click(R.id.ll_rotate_180);
        PdfReader reader = new PdfReader(convert("pages_rotated_180.pdf"));
        assertEquals(180, reader.getPageRotation(1));
        assertEquals(270, reader.getPageRotation(2));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_locate).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void textWatermarkIsOnEveryPageAndNeedsText() throws Exception {
        String path = pdf("report.pdf", null, false, false);
        open(12, "Watermark PDF");
        pick(path);
        // Convert with an empty watermark is refused.
        click(R.id.btn_convert_files);
        assertToast(R.string.snackbar_watermark_cannot_be_blank);

        type(R.id.et_water_mark, "DRAFT");
        PdfReader reader = new PdfReader(convert("report_watermarked.pdf"));
        // DRAFT must be found in the text extracted from both pages.
        for (int page = 1; page <= 2; page++) {
            assertTrue(PdfTextExtractor.getTextFromPage(reader, page).contains("DRAFT"));
        }
    }

    @Test
    public void watermarkOfAPdfInAFolderNamedLikeAPdfIsWrittenBesideIt() throws Exception {
        // The folder name holds .pdf as well. The output must land inside that folder as
        // report_watermarked.pdf, so only the file name's extension is replaced.
        folder.newFolder("old.pdfs");
        String path = pdf("old.pdfs/report.pdf", null, false);
        open(12, "Watermark PDF");
        pick(path);
        type(R.id.et_water_mark, "DRAFT");
        click(R.id.btn_convert_files);
        assertDone(new File(folder.getRoot(), "old.pdfs/report_watermarked.pdf").getPath());
    }

    @Test
    public void imageWatermarkThatCannotBeReadIsReportedAndAPdfCanStillBePicked() throws Exception {
        File broken = folder.newFile("broken.png");
        // A file named .png that holds plain text, so it cannot be read as an image.
        Files.write(broken.toPath(), "not an image".getBytes(StandardCharsets.UTF_8));
        open(12, "Watermark PDF");
        // Switches to image watermark mode and answers its image picker with the broken file.
        click(R.id.tv_image_water_mark);
        click(R.id.btn_select_image);
        answerPicker(activity, broken);
        // After that answer, the browse area shows and Convert stays hidden until a PDF is picked.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_browse_file).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_convert_files).getVisibility());

        pick(pdf("report.pdf", null, false));
        click(R.id.btn_convert_files);
        // With a PDF picked, the unreadable image is reported with the cannot-add-watermark toast.
        assertToast(R.string.cannot_add_watermark);
    }

    @Test
    public void imageWatermarkAsksForStorageThenPicksAnImageAndTheReadyCardOpensTheResult() throws Exception {
        String path = pdf("report.pdf", null, false, false);
        File image = folder.newFile("logo.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(noise(40, Bitmap.CompressFormat.PNG));
        }
        open(12, "Watermark PDF");
        pick(path);
        click(R.id.tv_image_water_mark);
        // Write permission is denied, so selecting an image first asks for it. Granting it and
        // delivering the result lets the picker open, and it is answered with a 40 by 40 noise
        // PNG.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(R.id.btn_select_image);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        answerPicker(activity, image);
        String out = convert("report_watermarked.pdf");
        PdfReader reader = new PdfReader(out);
        for (int page = 1; page <= 2; page++) {
            // Both source pages hold only text, so an XObject resource on each output page shows
            // the image was placed there.
            assertNotNull(reader.getPageN(page).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT));
        }
        // After the dialog is closed, the ready-file card must open the output.
        ShadowDialog.getLatestDialog().findViewById(R.id.icon_close_dialogue).performClick();
        click(R.id.card_ready_file);
        assertOpens(activity, out);
    }
}
