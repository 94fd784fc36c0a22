/*
 * Instances come only from the builder, since the constructor is private, and build copies the
 * four settable values; any value the caller never sets stays null. Every other getter returns a
 * constant, so these options vary only in name, page size, input URI and path.
 */
package model;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;

import com.itextpdf.text.Font;

/**
 * Options of a text/DOC/DOCX-to-PDF conversion, made by ConverterBuilderOptions. Options the
 * builder does not set keep their defaults: black Times Roman on a white page, no password.
 */
public class ConvertorOptions {
    private final String fileName;
    private final String pageSize;
    private final Uri inputUri;
    private final String filePath;

    private ConvertorOptions(ConverterBuilderOptions builder) {
        fileName = builder.fileName;
        pageSize = builder.pageSize;
        inputUri = builder.uri;
        filePath = builder.path;
    }

    public String getFileName() {
        return fileName;
    }

    public String getPageSize() {
        return pageSize;
    }

    public Uri getInputUri() {
        return inputUri;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getBackgroundColor() {
        return Color.WHITE;
    }

    public Font.FontFamily getFontName() {
        return Font.FontFamily.TIMES_ROMAN;
    }

    public float getFontSize() {
        return 12;
    }

    public int getFontColor() {
        return Color.BLACK;
    }

    /**
     * Fixed to false, which matches the null user password below.
     */
    public boolean isEncrypted() {
        return false;
    }

    public String getUserPassword() {
        return null;
    }

    public static class ConverterBuilderOptions {
        private String fileName;
        private String pageSize;
        private Uri uri;
        private String path;

        /**
         * The context is accepted but not stored or used.
         */
        public ConverterBuilderOptions(Context context) {
        }

        public ConverterBuilderOptions setFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public ConverterBuilderOptions setPageSize(String pageSize) {
            this.pageSize = pageSize;
            return this;
        }

        public ConverterBuilderOptions setUri(Uri uri) {
            this.uri = uri;
            return this;
        }

        public ConverterBuilderOptions setPath(String path) {
            this.path = path;
            return this;
        }

        /**
         * Each build makes a new options object, so setter calls after build do not change one
         * already built.
         */
        public ConvertorOptions build() {
            return new ConvertorOptions(this);
        }
    }
}
