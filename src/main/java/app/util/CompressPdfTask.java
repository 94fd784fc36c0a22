/*
 * Re-encodes the image streams of a PDF as JPEG at the given quality and writes a fully compressed
 * copy to outputPath, all on a background thread. doInBackground opens the reader and has
 * compressImages walk its objects, passing each stream to compressImageStream, which swaps the
 * stream's data and dictionary in place. applyFullCompression then writes the changed reader
 * through a PdfStamper. The listener hears of the start in onPreExecute and of the result in
 * onPostExecute.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.itextpdf.text.DocumentException;
import com.itextpdf.text.pdf.PRStream;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfNumber;
import com.itextpdf.text.pdf.PdfObject;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.parser.PdfImageObject;

import app.pdf.callback.CompressListener;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Utility to compress PDF files using iText by compressing included images.
 */
public class CompressPdfTask extends PdfAsyncTask<Void, Void, Boolean> {

    public final String inputPath;
    public final String outputPath;
    public final int quality;
    public CompressListener listener;

    public CompressPdfTask(String inputPath, String outputPath, int quality) {
        this.inputPath = inputPath;
        this.outputPath = outputPath;
        this.quality = quality;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        if (listener != null) listener.onCompressStart();
    }

    /**
     * Tries every object number in the cross-reference table and skips non-streams. An exception
     * or OutOfMemoryError on one object is swallowed, so the remaining images are still processed.
     * removeUnusedObjects runs afterwards.
     */
    public final void compressImages(PdfReader reader) {
        int n = reader.getXrefSize();
        for (int i = 0; i < n; i++) {
            try {
                PdfObject object = reader.getPdfObject(i);
                if (object == null || !object.isStream()) continue;

                PRStream stream = (PRStream) object;
                compressImageStream(stream);

            } catch (Exception | OutOfMemoryError ignored) {}
        }
        reader.removeUnusedObjects();
    }

    /**
     * Only streams whose /Subtype is /Image are changed, compared by their string form; every
     * other stream returns untouched.
     */
    public final void compressImageStream(PRStream stream) throws IOException {
        PdfObject subtype = stream.get(PdfName.SUBTYPE);
        if (subtype == null || !subtype.toString().equals(PdfName.IMAGE.toString())) {
            return;
        }

        PdfImageObject imageObject = new PdfImageObject(stream);
        byte[] imageBytes = imageObject.getImageAsBytes();

        // BitmapFactory returns null for bytes it cannot decode, and such images keep their
        // original data.
        Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
        if (bitmap == null) return;

        // 1. Get original dimensions
        int originalWidth = bitmap.getWidth();
        int originalHeight = bitmap.getHeight();

        // 2. Create a new ARGB_8888 bitmap of the same size
        Bitmap opaqueBitmap = Bitmap.createBitmap(originalWidth, originalHeight, Bitmap.Config.ARGB_8888);

        // 3. Draw the decoded image onto it before re-encoding as JPEG
        Canvas canvas = new Canvas(opaqueBitmap);
        canvas.drawBitmap(bitmap, 0, 0, null);

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();


        // quality goes straight to Bitmap.compress, which expects 0 to 100; the JPEG output
        // carries no alpha channel.
        opaqueBitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);


        // clear empties the stream dictionary, so every key the image needs is put back below. The
        // false flag stores the JPEG bytes without Flate, leaving DCTDecode as the only filter.
        stream.clear();
        stream.setData(outputStream.toByteArray(), false, PRStream.BEST_COMPRESSION);


        stream.put(PdfName.TYPE, PdfName.XOBJECT);
        stream.put(PdfName.SUBTYPE, PdfName.IMAGE);
        stream.put(PdfName.FILTER, PdfName.DCTDECODE);
        // The size written is the decoded bitmap's, which is also the size of the JPEG data.
        stream.put(PdfName.WIDTH, new PdfNumber(originalWidth));
        stream.put(PdfName.HEIGHT, new PdfNumber(originalHeight));
        stream.put(PdfName.BITSPERCOMPONENT, new PdfNumber(8));
        stream.put(PdfName.COLORSPACE, PdfName.DEVICERGB);
    }

    @Override
    public Boolean doInBackground(Void... voids) {
        // Images must be rewritten before the stamper runs, because the stamper writes whatever
        // the reader holds. Any exception or OutOfMemoryError yields false, and the reader is
        // closed on both paths.
        PdfReader reader = null;
        try {
            reader = new PdfReader(inputPath);
            // Step 1: Compress images inside PDF
            compressImages(reader);
            // Step 2: Apply full compression
            applyFullCompression(reader);
            reader.close();
            return true;
        } catch (Exception | OutOfMemoryError ignored) {
            if (reader != null) reader.close();
            return false;
        }
    }

    @Override
    public void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        if (listener != null) {
            listener.onCompressFinished(outputPath, success);
        }
    }

    /**
     * The stamper writes the reader's current objects to outputPath; setFullCompression asks for
     * compressed cross-reference and object streams, and close performs the write.
     */
    public final void applyFullCompression(PdfReader reader) throws DocumentException, IOException {
        PdfStamper stamper = new PdfStamper(reader, new FileOutputStream(outputPath));
        stamper.setFullCompression();
        stamper.close();
    }

    /**
     * Passing null while the task is running also cancels it with interruption.
     */
    public void setListener(CompressListener listener) {
        this.listener = listener;
        // Detaching the listener (null) while the task runs cancels the task.
        if (listener == null && getStatus() == TaskStatus.RUNNING) {
            cancel(true);
        }
    }
}
