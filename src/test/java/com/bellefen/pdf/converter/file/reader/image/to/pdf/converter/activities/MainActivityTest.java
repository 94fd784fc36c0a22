/*
 * Checks back handling on the main screen. From another tab, the first back returns the pager to
 * item 0. The second back opens an exit dialog whose yes button finishes the activity.
 */
package com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void backReturnsToHomeThenOpensTheExitDialogWhoseYesFinishes() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.bottimbar_converter).performClick();
        // Idles so the tab switch posted by the click has run before back is pressed.
        shadowOf(Looper.getMainLooper()).idle();

        main.onBackPressed();
        assertEquals(0, main.viewPager.getCurrentItem());
        main.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.findViewById(R.id.exit_btn_yes).performClick();
        assertTrue(main.isFinishing());
    }
}
