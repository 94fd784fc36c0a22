/*
 * Checks under Robolectric that setting ads-removed to true through one AppSettings.getInstance
 * result makes a later getInstance result, for the same application context, report true from all
 * six getters.
 */
package settings;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {
    @Test
    public void adsRemovedOnceIsSeenUnderEveryReader() {
        Context context = RuntimeEnvironment.getApplication();
        AppSettings.getInstance(context).setAdsRemoved(true);
        AppSettings settings = AppSettings.getInstance(context);
        // The && chain fails on the first false getter without naming it.
        assertTrue(settings.isAdsRemoved() && settings.isAdFree() && settings.isAdRemoved()
                && settings.isPremium() && settings.isPremiumUser() && settings.isPurchased());
    }
}
