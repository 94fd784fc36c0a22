/*
 * Checks that saving a record for a path already in the conversion history moves that entry to the
 * top under the new tool. Results are read through HistoryViewModel's LiveData with the await
 * helper.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.lifecycle.LiveData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.function.Predicate;

import history.HistoryViewModel;
import model.HistoryItem;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    /** Waits until Room's background work has posted a value that passes the check. */
    public static <T> T await(LiveData<T> data, Predicate<T> done) throws InterruptedException {
        // An empty observer keeps the LiveData active. Without an observer it need not load or
        // refresh its value.
        data.observeForever(value -> { });
        // Polls at most 500 times, 10 ms apart, so about 5 seconds. It returns the last value even
        // if the check never passed, which leaves the caller's assertion to report the failure.
        for (int i = 0; i < 500 && (data.getValue() == null || !done.test(data.getValue())); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return data.getValue();
    }

    @Test
    public void aRecordMovesItsConversionToTheTopUnderTheNewTool() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppUtils.saveConvertedFile(activity, "a", "/out/a.pdf", 4, "Compress PDF");
        AppUtils.saveConvertedFile(activity, "b", "/out/b.pdf", 9, "Split PDF");
        LiveData<List<HistoryItem>> history = new HistoryViewModel(activity.getApplication()).getHistory();
        await(history, list -> list.size() == 2);

        AppUtils.saveRecord(activity, "/out/a.pdf", 8, "Lock PDF");
        List<HistoryItem> list = await(history, items -> "Lock PDF".equals(items.get(0).category));
        // Joins size, name, path and type into one string so a single mismatch shows all four
        // values. The size stays 2 because the entry for a.pdf is updated rather than added.
        assertEquals("2 a /out/a.pdf 8", list.size() + " " + list.get(0).filename + " " + list.get(0).filepath
                + " " + list.get(0).catType);
    }
}
