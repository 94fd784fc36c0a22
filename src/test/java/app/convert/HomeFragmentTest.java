/*
 * Robolectric test of the Home tools grid and its recents list. tap finds a label by its text,
 * clicks the row that holds it and returns the intent that click started. recents waits until the
 * recents list shows the expected titles in order. The test checks the intent a tool row sends,
 * the recents order after repeated taps, and that the intent builds the matching tool screen.
 */
package app.convert;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.AppRun;
import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.R;
import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.activities.FragmentReplaceActivity;
import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.activities.MainActivity;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    private static Intent tap(MainActivity main, int list, String name) {
        ArrayList<View> found = new ArrayList<>();
        // Views are matched by their text, and the label's parent is clicked as the row.
        // found.get(0) throws if no view holds name.
        main.findViewById(list).findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
        ((View) found.get(0).getParent()).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /** Waits for Room's background query and the list's diff to show the expected recents. */
    private static void recents(MainActivity main, String expected) throws InterruptedException {
        CreateToolsTest.await(() -> expected.equals(AppRun.texts(main.findViewById(R.id.recycler_recents)).toString()));
    }

    @Test
    public void aToolTappedOpensItsScreenAndLandsInTheRecents() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (String tool : new String[]{"DOC to PDF", "HTML to PDF", "IMG to PDF", "TEXT to PDF"}) {
            tap(main, R.id.recycler_tools, tool);
        }
        Intent compress = tap(main, R.id.recycler_tools, "Compress PDF");
        assertEquals(FragmentReplaceActivity.class.getName(), compress.getComponent().getClassName());
        assertEquals(4, compress.getIntExtra("type", -1));
        assertEquals(R.drawable.icon_compress_pdf, compress.getIntExtra("image", 0));
        tap(main, R.id.recycler_tools, "IMG to PDF");
        // The taps ran DOC, HTML, IMG, TEXT, Compress, IMG. Newest first without repeats, that is
        // IMG, Compress, TEXT, HTML, DOC. Only four are expected, so DOC drops out.
        String expected = "[IMG to PDF, Compress PDF, TEXT to PDF, HTML to PDF]";
        recents(main, expected);

        // Tapping a recent opens TEXT to PDF with type 3 and moves it to the front.
        Intent again = tap(main, R.id.recycler_recents, "TEXT to PDF");
        assertEquals(3, again.getIntExtra("type", -1));
        expected = "[TEXT to PDF, IMG to PDF, Compress PDF, HTML to PDF]";
        recents(main, expected);

        // Building the tool from the Compress intent must show its label in the toolbar and put
        // CompressPdfFragment in the content container.
        FragmentReplaceActivity tool = Robolectric.buildActivity(FragmentReplaceActivity.class, compress).setup().get();
        assertEquals("Compress PDF", ((TextView) tool.findViewById(R.id.tv_toolbar)).getText().toString());
        assertEquals(CompressPdfFragment.class, tool.getSupportFragmentManager().findFragmentById(R.id.content).getClass());
    }
}
