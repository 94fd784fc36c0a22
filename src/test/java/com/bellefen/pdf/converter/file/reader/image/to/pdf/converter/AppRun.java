package com.bellefen.pdf.converter.file.reader.image.to.pdf.converter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test (surefire leaves it out): starts the app from the manifest's launcher activity, as a
 * device would, lets 13 seconds pass, and writes what the screen shows: its texts, and
 * target/app-run.png. Run: mvn -q test -Dtest=AppRun
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    /** The texts of the shown text views under a view, in screen order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // isShown skips hidden views and views under hidden parents. Any TextView subclass, such
        // as a Button, counts as text.
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    @Test
    public void run() throws Exception {
        // The device's shared storage, which the host gives every app.
        ShadowEnvironment.addExternalDir("storage");
        Context context = RuntimeEnvironment.getApplication();
        // This is the manifest's launcher intent. It is null if no activity is marked as launcher,
        // and the next line then throws.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher)
                .setup().get();
        // Runs 13 seconds of main-looper time at once, so posts delayed up to then fire without
        // real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));

        View window = activity.getWindow().getDecorView();
        System.out.println(launcher.getComponent().getShortClassName() + " shows: " + texts(window));
        // createBitmap throws on a zero width or height, as when the window was never laid out.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // This is relative to the working directory, so the target folder must already exist.
        try (FileOutputStream out = new FileOutputStream("target/app-run.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
