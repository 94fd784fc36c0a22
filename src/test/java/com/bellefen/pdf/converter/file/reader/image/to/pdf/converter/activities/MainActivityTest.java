package com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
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
        shadowOf(Looper.getMainLooper()).idle();

        main.onBackPressed();
        assertEquals(0, main.viewPager.getCurrentItem());
        main.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.findViewById(R.id.exit_btn_yes).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void removeAdsBoughtKeepsTheFlagAndHidesTheButton() throws Exception {
        BillingClient.testPurchase = new Purchase("{\"purchaseToken\":\"token\"}", "");
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Billing connects and the product's details arrive.
            shadowOf(Looper.getMainLooper()).idle();
            main.findViewById(R.id.iv_remove_ad).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            assertTrue(main.settings.isAdsRemoved());
            assertEquals(View.GONE, main.findViewById(R.id.iv_remove_ad).getVisibility());
        } finally {
            BillingClient.testPurchase = null;
        }
    }
}
