/*
 * Renders every page of a PDF into full-size ARGB bitmaps on a background thread and hands them to
 * the listener. The content Uri is used if present, otherwise the file path. An empty result, from
 * missing input, an error or a document with no pages, triggers onRenderFailed.
 */
package app.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import app.pdf.callback.PageRenderListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class RemovePagesTask extends PdfAsyncTask<Void, Void, ArrayList<Bitmap>> {

    public final Uri uri;
    public final String filePath;
    public final Activity activity;
    public PageRenderListener listener;

    public RemovePagesTask(Uri uri, String filePath, Activity activity) {

        this.uri = uri;
        this.filePath = filePath;
        this.activity = activity;     
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        if (listener != null) {
            listener.onConversionStart();
        }
    }

    @Override
    public ArrayList<Bitmap> doInBackground(Void... voids) {
        ParcelFileDescriptor parcelFileDescriptor = null;
        ArrayList<Bitmap> bitmaps = new ArrayList<>();

        try {
            // A Uri goes through the activity's content resolver, while a plain path is opened
            // read-only directly.
            if (uri != null) {
                parcelFileDescriptor = activity.getContentResolver().openFileDescriptor(uri, "r");
            } else if (filePath != null) {
                parcelFileDescriptor = ParcelFileDescriptor.open(new File(filePath), ParcelFileDescriptor.MODE_READ_ONLY);
            }

            // With neither input set there is no descriptor, and the empty list leads to the
            // failure callback.
            if (parcelFileDescriptor != null) {
                PdfRenderer pdfRenderer = new PdfRenderer(parcelFileDescriptor);
                bitmaps = renderPages(pdfRenderer);
                pdfRenderer.close();
            }

        } catch (IOException | SecurityException | IllegalArgumentException | OutOfMemoryError e) {
            e.printStackTrace();
        }

        return bitmaps;
    }

    public final ArrayList<Bitmap> renderPages(PdfRenderer pdfRenderer) {
        ArrayList<Bitmap> bitmaps = new ArrayList<>();

        // Each page is closed before the next opens, as PdfRenderer allows only one open page;
        // bitmaps use the page size in points.
        for (int i = 0; i < pdfRenderer.getPageCount(); i++) {
            PdfRenderer.Page page = pdfRenderer.openPage(i);
            if (page != null) {
                Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);

                if (bitmap != null) {
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    bitmaps.add(bitmap);
                }

                page.close();
            }
        }

        return bitmaps;
    }

    @Override
    public void onPostExecute(ArrayList<Bitmap> bitmaps) {
        super.onPostExecute(bitmaps);

        if (listener != null) {
            if (bitmaps != null && !bitmaps.isEmpty()) {
                listener.onPagesRendered(bitmaps);
            } else {
                listener.onRenderFailed();
            }
        }
    }

    /**
     * Passing null while running cancels the task with interruption.
     */
    public void setListener(PageRenderListener listener) {

        this.listener = listener;

        if (listener == null && getStatus() == TaskStatus.RUNNING) {
            cancel(true);
        }
    }
}
