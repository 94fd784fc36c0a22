package extractor;

import org.apache.poi.hwpf.extractor.WordExtractor;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * The text of a .doc (Word 97-2003) file, read with Apache POI's HWPF.
 */
public class DocExtractor {

    public static String extract(String path) throws IOException {
        // Resources close in reverse order, extractor first and then the stream, even when reading
        // throws.
        try (FileInputStream in = new FileInputStream(path);
             WordExtractor extractor = new WordExtractor(in)) {
            return extractor.getText();
        }
    }
}
