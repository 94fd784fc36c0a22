package model;

/**
 * A row of history_table (see app.data.HistoryDaoImpl): catType holds the tool id, type the kind
 * of row (1 for a conversion).
 */
public class HistoryItem {
    public int id;
    public String filename;
    public String category;
    public String filepath;
    public String month;
    public int catType;
    public int type;
    public String datetime;
    /**
     * Sort key in epoch milliseconds when HistoryWriter.updateHistory sets it; a larger value is
     * newer.
     */
    public long arrangementId;

    public HistoryItem() {
    }

    /**
     * id is not set here and stays 0.
     */
    public HistoryItem(String filename, String category, String filepath, String month, int catType, int type,
                       String datetime, long arrangementId) {
        this.filename = filename;
        this.category = category;
        this.filepath = filepath;
        this.month = month;
        this.catType = catType;
        this.type = type;
        this.datetime = datetime;
        this.arrangementId = arrangementId;
    }
}
