package extractor;

import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * The text of a .docx file, read with Apache POI's XWPF.
 */
public class DocxExtractor {

    public static String extract(String path) throws IOException {
        try (FileInputStream in = new FileInputStream(path);
             XWPFWordExtractor extractor = new XWPFWordExtractor(new XWPFDocument(in))) {
            return extractor.getText();
        }
    }
}
