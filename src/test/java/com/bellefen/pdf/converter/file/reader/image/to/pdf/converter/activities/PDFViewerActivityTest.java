/*
 * Tests the PDF viewer against PDFs written with iText. It checks that pages render at each page's
 * own width, that rendering many times leaves no file open, and that share sends a content URI
 * from the app's FileProvider. The pdf helper is public and static so other tests can build files
 * with known page counts and widths. open starts the viewer with the path and filename extras.
 */
package com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.R;
import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PDFViewerActivityTest {

    /** A PDF in the storage the app's FileProvider serves, page n with texts[n - 1], (100 + n) points wide. */
    public static File pdf(String name, String... texts) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        Document document = new Document();
        PdfWriter.getInstance(document, new FileOutputStream(file));
        for (int i = 0; i < texts.length; i++) {
            // Width is 101 + i for zero-based i, so page n is 100 + n points wide. The size and
            // margins are set before open() or newPage() because iText applies them to the page
            // started next.
            document.setPageSize(new Rectangle(101 + i, 200));
            document.setMargins(5, 5, 5, 5);
            if (i == 0) document.open(); else document.newPage();
            document.add(new Paragraph(texts[i]));
        }
        document.close();
        return file;
    }

    private static PDFViewerActivity open(File file) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PDFViewerActivity.class)
                .putExtra("path", file.getPath()).putExtra("filename", file.getName());
        return Robolectric.buildActivity(PDFViewerActivity.class, intent).setup().get();
    }

    @Test
    public void everyPageOfThePdfHasItsRenderedView() throws Exception {
        PDFViewerActivity viewer = open(pdf("three.pdf", "A", "B", "C"));
        assertEquals(3, viewer.pdfPager.getAdapter().getItemCount());
        for (int page = 0; page < 3; page++) {
            // Switches pages without smooth scrolling, then idles so the pager binds that page's
            // holder before it is looked up.
            viewer.pdfPager.setCurrentItem(page, false);
            shadowOf(Looper.getMainLooper()).idle();
            // ViewPager2 keeps its pages in an inner RecyclerView, which is its child 0.
            RecyclerView pages = (RecyclerView) viewer.pdfPager.getChildAt(0);
            ImageView view = (ImageView) pages.findViewHolderForAdapterPosition(page).itemView;
            // The bitmap's pixel width must equal that page's width in points (101, 102, 103), so
            // each page is drawn at its own size rather than the first page's.
            assertEquals(101 + page, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
        }
    }

    @Test
    public void renderingPagesLeavesNoFileOpen() throws Exception {
        PDFViewerActivity viewer = open(pdf("two.pdf", "A", "B"));
        // Counts this process's open file descriptors through /proc/self/fd, which exists only on
        // Linux hosts. Ten renders that alternate pages 0 and 1 must not raise the count.
        int openFiles = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 10; i++) {
            viewer.renderPage(i % 2);
        }
        assertTrue(new File("/proc/self/fd").list().length <= openFiles);
    }

    @Test
    public void shareSendsTheFilesUri() throws Exception {
        File file = pdf("shared.pdf", "A");
        PDFViewerActivity viewer = open(file);
        viewer.menuIcon.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener()
                .onMenuItemClick(popup.getMenu().findItem(R.id.navigation_drawer_share));

        Intent send = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The expected URI uses the package name plus .provider as its authority and external as
        // the root for shared storage, followed by the file name.
        assertEquals("content://" + viewer.getPackageName() + ".provider/external/shared.pdf", uri.toString());
    }
}
