/*
 * Checks the feedback screen end to end: an issue row is chosen, text is typed, a screenshot is
 * attached through the app's file picker, and submit sends an email intent. Setup grants camera
 * and storage permissions. It also registers a mail activity that answers ACTION_SEND with the
 * message/rfc822 type, so the package manager has an app that resolves the mail intent.
 */
package com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.R;
import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.filePicker.MediaFile;
import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.filePicker.MyFilePickerActitiy;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    private FeedbackActivity activity;

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The component name is made up. Only its intent filter matters: it matches the send
        // action, the mail type and the default category.
        ComponentName mail = new ComponentName("mail.app", "mail.app.Compose");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("message/rfc822");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(mail);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(mail, filter);
        activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void submitSendsAnEmailWithTheIssueTheTextAndTheImage() throws Exception {
        // A real 4x4 PNG is written to the shadow external storage so the attached path points to
        // an existing image file.
        File image = new File(Environment.getExternalStorageDirectory(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        RecyclerView issues = activity.findViewById(R.id.rec_feedback);
        // Row 1 is the issue that the email reports as Id: 3 and Complaint: App crashes.
        issues.findViewHolderForAdapterPosition(1).itemView.performClick();
        activity.feedbackInput.setText("It stops at page 2");
        activity.findViewById(R.id.ll_atatch_ss).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyFilePickerActitiy.class.getName(), picker.getComponent().getClassName());
        // Answers the picker with a one-item MEDIA_FILES list holding the image.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra(
                "MEDIA_FILES", new ArrayList<>(Collections.singletonList(new MediaFile(image.getPath())))));

        activity.findViewById(R.id.btn_submit_feedback).performClick();

        // The started activity carries the mail intent in EXTRA_INTENT, as a chooser does, so the
        // mail is read from that extra.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertEquals("Id: 3\nComplaint: App crashes\nIt stops at page 2", mail.getStringExtra(Intent.EXTRA_TEXT));
        Uri stream = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        // Only the end of the stream URI is checked. The failure message shows the whole URI.
        assertTrue(stream.toString(), stream.toString().endsWith("/shot.png"));
        // Submitting also empties the feedback input.
        assertEquals("", activity.feedbackInput.getText().toString());
    }
}
