package history;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.lifecycle.LiveData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.function.Predicate;

import recent.RecentItem;

@RunWith(RobolectricTestRunner.class)
public class HistoryListenerTest {

    /** Waits until Room's background work has posted a value that passes the check. */
    public static <T> T await(LiveData<T> data, Predicate<T> done) throws InterruptedException {
        data.observeForever(value -> { });
        for (int i = 0; i < 500 && (data.getValue() == null || !done.test(data.getValue())); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return data.getValue();
    }

    /** Adds a tool to the recents the way MixedAdapter does on a click. */
    private static void openTool(HistoryListener viewModel, HistoryWriter writer, int type, String name) {
        List<RecentItem> recents = viewModel.getRecentItems();
        RecentItem same = recents.stream().filter(r -> r.recentId == type).findFirst().orElse(null);
        if (same != null) {
            viewModel.deleteItem(same.id);
        } else if (recents.size() > 3) {
            viewModel.deleteItem(recents.get(0).id);
        }
        writer.insertItem(new RecentItem(type, name, 1));
    }

    @Test
    public void recentToolsMoveToTheFrontAndTheOldestDropsPastFour() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        HistoryListener viewModel = new HistoryListener(app);
        HistoryWriter writer = new HistoryWriter(app);
        for (int type = 0; type < 5; type++) {
            openTool(viewModel, writer, type, "Tool " + type);
        }
        openTool(viewModel, writer, 2, "Tool 2");

        List<RecentItem> shown = await(viewModel.getRecentFiles(), list -> list.size() == 4);
        assertEquals("[2, 4, 3, 1]", shown.stream().map(r -> r.recentId).toList().toString());
        assertEquals("Tool 2", shown.get(0).name);
    }
}
