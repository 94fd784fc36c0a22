package ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdManagerTest {

    @Test
    public void showWithNoAdLoadedHandsOnToTheCallback() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        InterstitialAdManager.getInstance().preload(activity);
        // The SDK starts and the load fails: no ad is ever served here.
        shadowOf(Looper.getMainLooper()).idle();

        int[] finished = {0};
        InterstitialAdManager.getInstance().show(activity, () -> finished[0]++);

        assertEquals(1, finished[0]);
    }
}
