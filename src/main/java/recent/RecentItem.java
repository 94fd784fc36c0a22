package recent;

/**
 * A row of recent_table (see app.data.RecentDaoImpl): recentId holds the tool id, type the kind
 * of row (1 for a recent tool).
 */
public class RecentItem {
    public int id;
    public int recentId;
    public String name;
    public int type;

    public RecentItem() {
    }

    /**
     * id is not set here and stays 0.
     */
    public RecentItem(int recentId, String name, int type) {
        this.recentId = recentId;
        this.name = name;
        this.type = type;
    }
}
