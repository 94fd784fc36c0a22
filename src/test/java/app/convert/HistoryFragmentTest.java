/*
 * Robolectric tests of the History page that the Main screen's pager shows. The first test runs a
 * real compression on the tool screen and follows Locate back to Main. The other two save entries
 * through AppUtils.saveConvertedFile, then delete one through its row's popup menu and a confirm
 * dialog. newestRow is the shared wait: it polls the page's nested lists until the top row of the
 * first month group has the expected title, so asserts run only after background loading and list
 * updates.
 */
package app.convert;

import static app.convert.CreateToolsTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.R;
import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.activities.FragmentReplaceActivity;
import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.activities.MainActivity;
import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.activities.PDFViewerActivityTest;
import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.filePicker.MediaFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import app.util.AppUtils;
import history.HistoryRepository;

@RunWith(RobolectricTestRunner.class)
public class HistoryFragmentTest {

    /** The newest row of the History page, once its title is name; checks it is under this month. */
    private static View newestRow(MainActivity main, String name) throws InterruptedException {
        // A one-element array lets the lambda pass the found row out, since a lambda cannot assign
        // a local variable.
        View[] row = new View[1];
        await(() -> {
            HistoryFragment page = (HistoryFragment) main.getSupportFragmentManager().findFragmentByTag("f1");
            // Each null check keeps the condition false, instead of throwing, while the page, its
            // list or its month group is not built yet. The first month group is taken, and the
            // first row of its inner list is treated as the newest.
            View month = page == null || page.historyRecycler == null ? null : page.historyRecycler.getChildAt(0);
            RecyclerView rows = month == null ? null : month.findViewById(R.id.rv);
            row[0] = rows == null ? null : rows.getChildAt(0);
            // Both the title and the month header must match. A row under another month, or an
            // older row still on top, keeps the wait going.
            return row[0] != null && name.equals(text(row[0], R.id.tv_title))
                    && main.getString(R.string.CurrentMonth).equals(text(month, R.id.historyMonth));
        });
        return row[0];
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void locateAfterACompressionLandsOnTheHistoryPageWithTheFileUnderThisMonth() throws Exception {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // Main is paused and stopped before the tool opens, like leaving it for a tool, so the
        // later restart and resume see what the tool did.
        home.pause().stop();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), FragmentReplaceActivity.class)
                .putExtra("type", 4).putExtra("type_converter", "Compress PDF");
        FragmentReplaceActivity tool = Robolectric.buildActivity(FragmentReplaceActivity.class, open).setup().get();
        tool.findViewById(R.id.rl_browse_file).performClick();
        // The browse tap starts a picker for a result. Answering that request with one MediaFile
        // hands scan.pdf to the tool as the picked file.
        ShadowActivity.IntentForResult picker = shadowOf(tool).getNextStartedActivityForResult();
        ArrayList<MediaFile> files = new ArrayList<>(Collections.singletonList(
                new MediaFile(PDFViewerActivityTest.pdf("scan.pdf", "A").getPath())));
        shadowOf(tool).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("MEDIA_FILES", files));
        ((EditText) tool.findViewById(R.id.et_compress)).setText("30");
        // With 30 entered, the output is named from the source plus the level, scan_compress30%,
        // as the row check below asserts.
        tool.findViewById(R.id.btn_convert_files).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        ShadowDialog.getLatestDialog().findViewById(R.id.btn_locate).performClick();
        // Idling the main looper runs the work that Locate posts, so the tool is already finishing
        // when checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tool.isFinishing());
        MainActivity main = home.restart().resume().get();
        // On restart, Main must show pager item 1, the History page, with the new row typed
        // Compress PDF under this month.
        assertEquals(1, main.viewPager.getCurrentItem());
        assertEquals("Compress PDF", text(newestRow(main, "scan_compress30%"), R.id.tv_type));
        // Once shown, the History page is not shown again by a Main screen started later.
        assertEquals(0, Robolectric.buildActivity(MainActivity.class).setup().get().viewPager.getCurrentItem());
    }

    @Test
    public void deleteRemovesTheFileAndItsRow() throws Exception {
        File file = PDFViewerActivityTest.pdf("report.pdf", "A");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The entry is saved directly with type 4 and the Compress PDF category, without going
        // through the tool screen.
        AppUtils.saveConvertedFile(main, "report", file.getPath(), 4, "Compress PDF");
        main.findViewById(R.id.bottimbar_converter).performClick();
        newestRow(main, "report").performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's listener is called directly with the Delete item. The confirm dialog's
        // positive button is then pressed.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.navigation_drawer_delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();

        // Deletion finishes in the background. The test waits until the repository no longer has
        // the path, then checks that the file itself is gone.
        await(() -> !new HistoryRepository(main).hasFile(file.getPath()));
        assertFalse(file.exists());
        HistoryFragment page = (HistoryFragment) main.getSupportFragmentManager().findFragmentByTag("f1");
        // With its only row deleted, the page must show its empty-list image.
        await(() -> page.noRecordImage.getVisibility() == View.VISIBLE);
    }

    @Test
    public void aRowTappedAsADeleteRedrawsTheListOpensNoMenu() throws Exception {
        File kept = PDFViewerActivityTest.pdf("kept.pdf", "A");
        File file = PDFViewerActivityTest.pdf("report.pdf", "A");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppUtils.saveConvertedFile(main, "kept", kept.getPath(), 4, "Compress PDF");
        // The main looper clock moves on a second between the saves, so report, saved later, is
        // the newest row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppUtils.saveConvertedFile(main, "report", file.getPath(), 4, "Compress PDF");
        main.findViewById(R.id.bottimbar_converter).performClick();
        View row = newestRow(main, "report");
        row.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.navigation_drawer_delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // kept becoming the top row shows the list was redrawn without report.
        newestRow(main, "kept");

        // The row view kept from before the delete is tapped again and must open no popup: the
        // latest popup is still the one opened earlier.
        row.performClick();
        assertSame(menu, ShadowPopupMenu.getLatestPopupMenu());
    }
}
