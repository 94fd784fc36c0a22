/*
 * Declares the history-table operations: observe rows by type, find ids by file path, insert,
 * delete by id, and reassign category fields by file path.
 */
package app.data;

import androidx.lifecycle.LiveData;

import java.util.List;

import model.HistoryItem;

public interface HistoryDao {

    LiveData<List<HistoryItem>> observeByType(int type);

    List<Integer> findIdsByFilepath(String file_path);

    void insertAll(HistoryItem... histories);

    void deleteById(int id);

    void updateCategory(String category, int cat_type, String month, String date_time, String filepath , long arrangement_id );
}
