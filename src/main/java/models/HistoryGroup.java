package models;

import java.util.List;

import model.HistoryItem;

/** One month of history: its title and its entries. */
public class HistoryGroup {
    public String title;
    /**
     * Both fields are public and start out null.
     */
    public List<HistoryItem> items;
}
