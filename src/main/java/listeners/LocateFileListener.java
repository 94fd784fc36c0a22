package listeners;

/**
 * The tool host, told by a tool's completion dialog to show where the result went.
 */
public interface LocateFileListener {
    void onLocateFile();
}
