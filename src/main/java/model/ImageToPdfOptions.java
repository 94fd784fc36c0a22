package model;

import android.graphics.Color;

import java.io.File;
import java.util.ArrayList;

import app.util.AppUtils;

/**
 * Options of an images-to-PDF conversion: ImageToPdfFragment sets them and ImagesToPdfTask reads
 * them. Options nobody sets keep their defaults: no password, no footer, no page numbers, no
 * margins or border, default compression, a white page.
 */
public class ImageToPdfOptions {
    private ArrayList<String> imagePaths;
    private String fileName;
    private String userPassword;
    private String ownerPassword;
    private String compressionQuality;
    private String pageSize;
    private boolean encrypted;
    /**
     * Border width and margins are ints that stay 0 when nothing sets them.
     */
    private int borderWidth;
    private boolean hasFooter;
    private WatermarkOptions footerStyle;
    private int marginTop;
    private int marginBottom;
    private int marginRight;
    private int marginLeft;
    private String scaleMode;
    private String pageNumberStyle;
    /**
     * The only field here with a value other than the Java default.
     */
    private int backgroundColor = Color.WHITE;

    public ArrayList<String> getImagePaths() {
        return imagePaths;
    }

    public void setImages(ArrayList<String> imagePaths) {
        // Kept as given, not copied, so later edits to the list change the conversion.
        this.imagePaths = imagePaths;
    }

    public String getFileName() {
        return fileName;
    }

    public String getUserPassword() {
        return userPassword;
    }

    /**
     * Sets only the user password; no setter changes encrypted, so isEncrypted stays false
     * whatever password is given.
     */
    public void setPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    public String getOwnerPassword() {
        return ownerPassword;
    }

    public String getCompressionQuality() {
        return compressionQuality;
    }

    public String getPageSize() {
        return pageSize;
    }

    public void setPageSize(String pageSize) {
        this.pageSize = pageSize;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    /**
     * Boxes the primitive field, so the result is never null.
     */
    public Boolean getHasFooter() {
        return hasFooter;
    }

    public WatermarkOptions getFooterStyle() {
        return footerStyle;
    }

    public int getMarginTop() {
        return marginTop;
    }

    public int getMarginBottom() {
        return marginBottom;
    }

    public int getMarginRight() {
        return marginRight;
    }

    public int getMarginLeft() {
        return marginLeft;
    }

    public String getScaleMode() {
        return scaleMode;
    }

    /**
     * Stored in scaleMode, which getScaleMode returns.
     */
    public void setFitMode(String scaleMode) {
        this.scaleMode = scaleMode;
    }

    public String getPageNumberStyle() {
        return pageNumberStyle;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setOwnerPassword(String ownerPassword) {
        this.ownerPassword = ownerPassword;
    }

    /** The task lays each page out in the page size as given, so the orientation is not kept. */
    public void setOrientation(int orientation) {
    }

    /** The chosen output file; the task writes it by name in its output folder. */
    public void setOutputPath(String outputPath) {
        // Keeps only the last path element and passes it through AppUtils.removeExtension; the
        // folder is dropped. For "/a/b/out.pdf" the input is "out.pdf".
        this.fileName = AppUtils.removeExtension(new File(outputPath).getName());
    }
}
