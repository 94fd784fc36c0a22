package app.pdf.callback;

/**
 * Told by CompressPdfTask when it starts and when the compressed file is written.
 */
public interface CompressListener {
    /**
     * Called before compression begins, which lets the screen show progress.
     */
    void onCompressStart();

    /**
     * outputPath is given alongside success, so check success first.
     */
    void onCompressFinished(String outputPath, Boolean success);
}
