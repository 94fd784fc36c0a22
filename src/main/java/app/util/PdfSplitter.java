/*
 * Splits a PDF into new files, one per comma-separated page or page range, saved in the storage
 * directory from AppSettings. splitPdf strips whitespace and splits on commas, then has
 * checkRanges validate all entries through validateRanges before any file is written. Each entry
 * is copied page by page with PdfCopy, and the paths written are returned. Problems are reported
 * as toasts through UiHelper, not as exceptions.
 */
package app.util;

import android.app.Activity;
import android.util.Log;

import com.itextpdf.text.Document;
import com.itextpdf.text.pdf.PdfCopy;
import com.itextpdf.text.pdf.PdfImportedPage;
import com.itextpdf.text.pdf.PdfReader;
import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.R;

import settings.AppSettings;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Utility to split PDF files into multiple PDFs.
 */
public class PdfSplitter {
    public final Activity activity;
    public AppSettings storage;

    public PdfSplitter(Activity activity) {
        this.activity = activity;
        this.storage = AppSettings.getInstance(activity);
    }

    //Method that splits document into multiple files with page ranges
    public ArrayList<String> splitPdf(final String path, String ranges){
        // Removing all whitespace turns "1 - 3, 5" into "1-3,5", which the comma split gives as
        // ["1-3", "5"]; an empty input gives [""], which validation rejects as invalid.
        ranges = ranges.replaceAll("\\s+", "");
        final ArrayList<String> files = new ArrayList<>();
        final String[] rangeArr = ranges.split("[,]");
        Log.v("Ranges", Arrays.toString(rangeArr));

        PdfReader reader = null;

        try {
            String storageDir = storage.getStorageDir();
            AppUtils.ensureDirectory(storageDir);

            // The directory is ensured before the null check, so a null path still creates it but
            // returns an empty list.
            if (path == null) return files;
            reader = new PdfReader(path);

            // Validation covers every entry up front, so one bad entry means no files at all.
            if (!checkRanges(reader, rangeArr)) return files;

            for (String range : rangeArr) {
                // The output name takes the input file name and puts a suffix before ".pdf": for
                // report.pdf, "3" gives report_3.pdf and "2-4" gives report_2-4.pdf.
                String name, filePath, secondWord = ".pdf";
                name = PathUtils.getFileName(path);
                filePath = storageDir + name;

                // A one-page document gets the alert once per entry and produces no files.
                if (reader.getNumberOfPages() > 1) {
                    if (!range.contains("-")) {
                        int firstWord = Integer.parseInt(range);

                        Document document = new Document();
                        filePath = filePath.replace
                                (secondWord,"_" + firstWord + secondWord);
                        PdfCopy copy = new PdfCopy(document, new FileOutputStream(filePath));
                        document.open();
                        PdfImportedPage page = copy.getImportedPage(reader, firstWord);
                        copy.addPage(page);
                        // freeReader releases the reader's data held by this copy; the same reader
                        // serves the next entry.
                        copy.freeReader(reader);
                        copy.close();
                        document.close();
                        files.add(filePath);

                    } else {
                        int start = Integer.parseInt(range.substring(0, range.indexOf("-")));
                        int end = Integer.parseInt(range.substring(range.indexOf("-") + 1));

                        // A range as long as the document, such as 1-10 in a ten-page file, writes
                        // nothing and shows an alert instead.
                        if(reader.getNumberOfPages() == end - start + 1) {
                            UiHelper.getInstance().showToast(activity, R.string.split_range_alert);
                        } else{
                            Document document = new Document();
                            filePath = filePath.replace
                                    (secondWord, "_" + start + "-" +
                                            end + secondWord);
                            PdfCopy copy = new PdfCopy(document, new FileOutputStream(filePath));
                            document.open();
                            for (int i = start; i <= end; i++){
                                PdfImportedPage page = copy.getImportedPage(reader, i);
                                copy.addPage(page);
                            }
                            copy.freeReader(reader);
                            copy.close();
                            document.close();
                            files.add(filePath);
                        }
                    }
                } else {
                    UiHelper.getInstance().showToast(activity, R.string.split_one_page_pdf_alert);
                }
            }
        } catch (Exception e) {
            UiHelper.getInstance().showToast(activity, R.string.file_access_error);
        } finally {
            if (reader != null) reader.close();
        }
        return files;
    }

    /**
     * Turns validateRanges' code into a toast and false; only code 0 passes, and an exception also
     * returns false.
     */
    public final boolean checkRanges(PdfReader reader, String[] rangesArr){
        try {
            switch (validateRanges(reader.getNumberOfPages(), rangesArr)) {
                case 1:
                    UiHelper.getInstance().showToast(activity, R.string.error_page_number);
                    return false;
                case 2:
                    UiHelper.getInstance().showToast(activity, R.string.error_page_range);
                    return false;
                case 3:
                    UiHelper.getInstance().showToast(activity, R.string.error_invalid_input);
                    return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    //Method for verifying ranges from user
    public static int validateRanges(int pageCount, String[] ranges){

        if(ranges.length == 0){
            return 3;
        }

        for (String range : ranges) {
            if (!range.contains("-")) {
                int firstWord;
                try {
                    firstWord = Integer.parseInt(range);
                }catch (NumberFormatException e){
                    e.printStackTrace();
                    return 3;
                }
                if (firstWord > pageCount || firstWord == 0) {
                    return 1;
                }
            } else {
                int firstWord;
                int secondWord;
                try {
                    firstWord = Integer.parseInt(range.substring(0, range.indexOf("-")));
                    secondWord = Integer.parseInt(range.substring(range.indexOf("-") + 1));
                }catch (NumberFormatException | StringIndexOutOfBoundsException e){
                    e.printStackTrace();
                    return 3;
                }
                if (firstWord > pageCount || secondWord > pageCount || firstWord == 0 || secondWord == 0) {
                    return 1;
                } else if (firstWord >= secondWord) {
                    return 2;
                }
            }
        }
        return 0;
    }
}
