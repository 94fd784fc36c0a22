/*
 * Drives the settings page of the main screen under Robolectric. Each test first opens the page
 * through the bottom bar in openTheSettingsPage, then acts on its views, menu rows or dialogs. It
 * then checks both what AppSettings stored and what the screens show. The fixture keeps the main
 * activity, the page and the settings instance in fields, so a test can read stored values
 * straight from AppSettings after each action. Clicks that post work to the main looper are
 * followed by idle() before any assertion.
 */
package app.convert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.R;
import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.AppRun;
import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.activities.MainActivity;
import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.activities.PrivacyPolicyActivity;

import java.time.Duration;

import lib.folderpicker.FolderPicker;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import settings.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    private MainActivity main;
    private SettingsFragment page;
    private AppSettings settings;

    @Before
    public void openTheSettingsPage() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.bottimbar_setting).performClick();
        idle();
        // The cast holds only while MainActivity's settingsPage is a SettingsFragment. It is read
        // after idle(), so the bottom-bar click's posted work has run before getView() is used on
        // it.
        page = (SettingsFragment) main.settingsPage;
        settings = AppSettings.getInstance(main);
    }

    /**
     * Advances the paused main looper by 100 ms and runs every task due in that window, such as
     * delayed posts from clicks. Work due later stays queued.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Clicks the settings menu row at an adapter position. findViewHolderForAdapterPosition gives
     * null for a row that is not laid out, which ends in a NullPointerException, so only rows
     * already bound can be tapped.
     */
    private void tapMenuRow(int position) {
        RecyclerView menu = page.getView().findViewById(R.id.recycler_menu);
        menu.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    @Test
    public void aThemeChosenIsStoredAndThePagesRecolour() {
        page.getView().findViewById(R.id.ll_set_theme).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        RadioGroup themes = dialog.getCustomView().findViewById(R.id.radio_group_themes);
        // Checks the third radio button, index 2, which the assertions below expect to be stored
        // as theme mode 2 labelled Night Mode.
        themes.check(themes.getChildAt(2).getId());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(2, settings.getThemeMode());
        assertEquals("Night Mode", settings.getThemeLabel());
        // White text on both the title and the settings page shows the theme is applied at once,
        // not only stored.
        assertEquals(Color.WHITE, main.titleText.getCurrentTextColor());
        assertEquals(Color.WHITE, page.settingsText.getCurrentTextColor());
    }

    @Test
    public void aLanguageChosenIsStoredAndTheRestartedScreenUsesIt() {
        Spinner languages = page.getView().findViewById(R.id.spinner_lang);
        // Spinner position 25 must map to the language code fr, the pair both assertions check.
        // Reordering the spinner's entries breaks this test.
        languages.setSelection(25);
        idle();

        assertEquals("fr", settings.getLanguage());
        assertEquals(25, settings.getLanguageIndex());
        // Choosing a language starts an activity. That started intent is built into a new
        // MainActivity so the locale of its configuration can be checked.
        Intent restart = shadowOf(main).getNextStartedActivity();
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals("fr", restarted.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void theFolderPickedBecomesTheStorageLocation() {
        // Write storage permission is granted before the folder button is clicked, and the next
        // started activity is expected to be the folder picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        page.getView().findViewById(R.id.btn_folder_pic).performClick();
        Intent picker = shadowOf(main).getNextStartedActivity();
        assertEquals(FolderPicker.class.getName(), picker.getComponent().getClassName());
        // Returns the folder as the data extra. The stored and shown location gains a trailing
        // slash, so /storage/Out becomes /storage/Out/.
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("data", "/storage/Out"));

        assertEquals("/storage/Out/", settings.getStorageLocation());
        assertEquals("/storage/Out/", page.storageText.getText().toString());
    }

    @Test
    public void removeAdsTakesEffectOnlyWhenBillingSaysPaid() throws Exception {
        // Row 4 is tapped first with no test purchase set, and ads must stay on.
        tapMenuRow(4);
        assertFalse(settings.isAdsRemoved());

        // A purchase with a token is placed in BillingClient's static testPurchase for the second
        // tap only. The finally block clears it, so a failing tap cannot leave the purchase in
        // place for later tests in the same JVM.
        BillingClient.testPurchase = new Purchase("{\"purchaseToken\":\"t\"}", "");
        try {
            tapMenuRow(4);
        } finally {
            BillingClient.testPurchase = null;
        }
        assertTrue(settings.isAdsRemoved());
        assertEquals(View.GONE, main.findViewById(R.id.iv_remove_ad).getVisibility());
        // An item count of 4 means position 4, the row just tapped, is no longer in the menu.
        assertEquals(4, ((RecyclerView) page.getView().findViewById(R.id.recycler_menu)).getAdapter().getItemCount());
    }

    @Test
    public void privacyPolicyShowsThePolicyAndBackCloses() {
        // Row 3 opens the privacy policy screen. Its intent is built into a real activity so that
        // the texts it shows can be searched with AppRun.texts.
        tapMenuRow(3);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), open.getComponent().getClassName());
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, open).setup().get();
        assertTrue(AppRun.texts(policy.getWindow().getDecorView()).contains(policy.getString(R.string.privacy_policy_text)));
        policy.findViewById(R.id.icon_back).performClick();
        assertTrue(policy.isFinishing());
    }
}
