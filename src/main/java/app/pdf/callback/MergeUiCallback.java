package app.pdf.callback;

/**
 * Told by MergeTask when it starts and whether the merged PDF was written, with its path.
 */
public interface MergeUiCallback {
    /**
     * Called when merging starts, before any output is written.
     */
    void showLoading();

    /**
     * path names the merged file and is only meaningful when saved.
     */
    void onPdfSaved(boolean saved, String path);
}
