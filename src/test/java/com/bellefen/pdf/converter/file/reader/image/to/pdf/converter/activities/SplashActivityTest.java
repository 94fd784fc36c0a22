/*
 * Tests the launcher splash screen on its two start paths, chosen by the all-files-access app op.
 * With access, a start button opens the main screen. Without access, a start view sends the user
 * to the system settings page and, once access is given, switches to the loader. Each test adds an
 * external storage dir first and launches through the manifest's launch intent, which must name
 * SplashActivity.
 */
package com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;

import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.AppRun;
import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.R;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void storage() {
        ShadowEnvironment.addExternalDir("storage");
    }

    private SplashActivity launch() {
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
    }

    /**
     * Sets the MANAGE_EXTERNAL_STORAGE op for this uid and package. The tests set it to ERRORED or
     * ALLOWED to pick which splash path runs.
     */
    private void setAllFilesAccess(int mode) {
        shadowOf(context.getSystemService(AppOpsManager.class)).setMode(
                AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), context.getPackageName(), mode);
    }

    @Test
    public void withStorageAccessLetsStartOpensTheMainScreenWithTheFourCategories() {
        SplashActivity splash = launch();
        // Lets 13 seconds of the paused clock pass so delayed work on the splash screen has run
        // before the start button is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
        splash.findViewById(R.id.btn_lets_start).performClick();

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The started intent is built into a real MainActivity and idled, so the tools list has
        // bound its category rows before their texts are read.
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppRun.texts(main.findViewById(R.id.recycler_tools)).containsAll(List.of(
                "PDF Converters", "PDF Tools", "Image Converters", "ZIP Converters")));
    }

    @Test
    public void withoutStorageAccessTheStartViewAsksAndGrantingShowsTheLoader() {
        setAllFilesAccess(AppOpsManager.MODE_ERRORED);
        SplashActivity splash = launch();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.start_view).getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.splash_view).getVisibility());

        splash.findViewById(R.id.btn_allow_access).performClick();
        // The settings page is started for a result, so the result below is delivered back to the
        // splash activity.
        Intent settings = shadowOf(splash).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.getAction());
        // Access is granted before the result arrives, and RESULT_CANCELED is sent on purpose. The
        // screen must recheck the op mode and not go by the result code.
        setAllFilesAccess(AppOpsManager.MODE_ALLOWED);
        shadowOf(splash).receiveResult(settings, Activity.RESULT_CANCELED, null);

        assertEquals(View.GONE, splash.findViewById(R.id.start_view).getVisibility());
        assertTrue(splash.findViewById(R.id.loading_animation).isShown());
    }
}
