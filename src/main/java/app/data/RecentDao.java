/*
 * Declares recent-table operations: observe by type, insert, read every row, delete by id.
 */
package app.data;

import androidx.lifecycle.LiveData;

import java.util.List;

import recent.RecentItem;

public interface RecentDao {

    LiveData<List<RecentItem>> observeByType(int type);

    void insertAll(RecentItem... items);

    List<RecentItem> getAll();

    void deleteById(int id);
}
