/*
 * Writes a list of image files into one PDF, one image per page, on the background thread. The
 * constructor copies every setting from ImageToPdfOptions; doInBackground first turns outputPath
 * from a directory into a file path, then sets up the page, optional encryption and watermark
 * event, and adds each image scaled and centred with an optional page number. The listener
 * receives the result and the final outputPath.
 */
package app.util;

import android.graphics.Color;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfWriter;

import app.pdf.callback.ImagesToPdfListener;
import model.ImageToPdfOptions;
import model.WatermarkOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class ImagesToPdfTask extends PdfAsyncTask<Void, Void, Boolean> {
    public final String pageSize;
    public final String scaleMode;
    public final String fileName;
    public final String ownerPassword;
    public final String userPassword;
    public final String compressionQuality;
    public final String pageNumberStyle;
    public final ArrayList<String> imagePaths;
    public final int marginTop;
    public final int marginBottom;
    public final int marginRight;
    public final int marginLeft;

    public final boolean encrypted;
    /**
     * Holds the target directory until prepareOutputPath appends the file name, after which it is
     * the PDF's path.
     */
    public String outputPath;
    public final int backgroundColor;
    public final int borderWidth;
    public final WatermarkOptions footerStyle;
    public final Boolean hasFooter;
    public ImagesToPdfListener listener;

    public ImagesToPdfTask(ImageToPdfOptions options, String outputPath) {
        this.imagePaths = options.getImagePaths();
        this.fileName = options.getFileName();
        this.userPassword = options.getUserPassword();
        this.compressionQuality = options.getCompressionQuality();
        this.pageSize = options.getPageSize();
        this.encrypted = options.isEncrypted();
        this.borderWidth = options.getBorderWidth();
        this.hasFooter = options.getHasFooter();
        this.footerStyle = options.getFooterStyle();
        this.marginTop = options.getMarginTop();
        this.marginBottom = options.getMarginBottom();
        this.marginRight = options.getMarginRight();
        this.marginLeft = options.getMarginLeft();
        this.scaleMode = options.getScaleMode();
        this.pageNumberStyle = options.getPageNumberStyle();
        this.ownerPassword = options.getOwnerPassword();
        this.backgroundColor = options.getBackgroundColor();
        this.outputPath = outputPath;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        if (listener != null) {
            listener.onPreExecute();
        }
    }

    /**
     * Draws the number 25 points above the page bottom, centred horizontally, from the writer's
     * current page number, so it must run while that page is open; a null style draws nothing.
     */
    public final void addPageNumber(Rectangle rectangle, PdfWriter writer) {
        if (pageNumberStyle == null) return;

        PdfContentByte contentByte = writer.getDirectContent();
        float xPos = (rectangle.getRight() + rectangle.getLeft()) / 2;
        float yPos = rectangle.getBottom() + 25;
        ColumnText.showTextAligned(contentByte, Element.ALIGN_CENTER,
                buildPageNumberPhrase(writer, pageNumberStyle, imagePaths.size()),
                xPos, yPos, 0);
    }

    @Override
    public Boolean doInBackground(Void... voids) {
        try {
            // Must come before the FileOutputStream below, since it creates the directory and
            // fixes the file path.
            prepareOutputPath();
            // create a new document
            Rectangle rectangle = new Rectangle(PageSize.getRectangle(pageSize));
            rectangle.setBackgroundColor(toBaseColor(backgroundColor));
            Document document = new Document(rectangle, marginLeft,
                    marginRight, marginTop, marginBottom);
            document.setMargins(marginLeft, marginRight, marginTop, marginBottom);
            Rectangle size = document.getPageSize();
            PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(outputPath));

            // Encryption has to be set before document.open(); readers may print and copy.
            if (encrypted) {
                writer.setEncryption(userPassword.getBytes(), ownerPassword.getBytes(),
                        PdfWriter.ALLOW_PRINTING | PdfWriter.ALLOW_COPY,
                        PdfWriter.ENCRYPTION_AES_128);
            }

            // hasFooter is a Boolean, so a null value throws here and the task returns false.
            if (hasFooter) {
                WatermarkPageEvent page = new WatermarkPageEvent();
                page.setStyle(footerStyle);
                writer.setPageEvent(page);
            }

            // open the document
            document.open();

            for (int index = 0; index < imagePaths.size(); index++) {
                // On cancellation the loop stops, but the pages already added are still closed
                // into the file and the result is true.
                if (isCancelled()) {
                    break;
                }

                // A blank quality keeps 30; a value is multiplied by 0.09 and truncated, so 30
                // gives level 2 and 100 gives 9. A non-numeric value throws outside the per-image
                // try and makes the whole task return false.
                int compressionValue = 30;
                if (UiHelper.getInstance().isNotBlank(compressionQuality)) {
                    compressionValue = Integer.parseInt(compressionQuality);
                }
                // A failing image, including an OutOfMemoryError, is skipped and the loop moves on
                // to the next path.
                try {
                    Image image = Image.getInstance(imagePaths.get(index));
                    image.setCompressionLevel((int) (compressionValue * 0.09));
                    image.setBorder(Rectangle.BOX);// border on all four sides
                    image.setBorderWidth(borderWidth);
                    // The usable box is the page minus its margins, e.g. a 595-point-wide page
                    // with 36-point side margins leaves 523.
                    float deviceWidth = document.getPageSize().getWidth() - (marginLeft + marginRight);
                    float deviceHeight = document.getPageSize().getHeight() - (marginBottom + marginTop);

                    // maintain_aspect_ratio fits the image inside the box keeping its proportions;
                    // any other mode stretches it to the exact box.
                    if (scaleMode.equals("maintain_aspect_ratio")) {
                        image.scaleToFit(deviceWidth, deviceHeight);
                    } else {
                        image.scaleAbsolute(deviceWidth, deviceHeight);
                    }

                    // Centring uses the full page, not the margin box, e.g. a 400-point-wide image
                    // on a 595-point page starts at x 97.5.
                    float xPosition = (size.getWidth() - image.getScaledWidth()) / 2;
                    float yPosition = (size.getHeight() - image.getScaledHeight()) / 2;
                    image.setAbsolutePosition(xPosition, yPosition);
                    // Drawn before newPage, so writer.getPageNumber() still refers to the page
                    // receiving this image.
                    addPageNumber(size, writer);
                    document.add(image);
                    document.newPage();
                } catch (Exception | OutOfMemoryError exception) {
                }
            }
            // close the document
            document.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public final BaseColor toBaseColor(int color) {
        return new BaseColor(Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * With page 3 of 10, x_of_n gives "3 of 10", page_x_of_n gives "Page 3 of 10", and any other
     * style just "3"; totalPages is the number of image paths.
     */
    public final Phrase buildPageNumberPhrase(PdfWriter writer, String style, int totalPages) {
        switch (style) {
            case "pg_num_style_x_of_n":
                return new Phrase(String.format("%d of %d", writer.getPageNumber(), totalPages));
            case "pg_num_style_page_x_of_n":
                return new Phrase(String.format("Page %d of %d",
                        writer.getPageNumber(), totalPages));
            default:
                return new Phrase(String.format("%d", writer.getPageNumber()));
        }
    }

    @Override
    public void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onPostExecute(result, outputPath);
        }
    }

    /**
     * outputPath is concatenated with no separator, so it must end with one, e.g. docs/ and scan
     * give docs/scan.pdf; mkdir creates only the last directory level.
     */
    public final void prepareOutputPath() {
        File outputDir = new File(outputPath);
        if (!outputDir.exists()) {
            outputDir.mkdir();
        }
        outputPath = outputPath.concat(fileName + ".pdf");
    }

    /**
     * Detaching the listener (null) while the task is running cancels the task.
     */
    public void setListener(ImagesToPdfListener listener) {
        this.listener = listener;
        if (listener == null && getStatus() == TaskStatus.RUNNING) {
            cancel(true);
        }

    }
}
