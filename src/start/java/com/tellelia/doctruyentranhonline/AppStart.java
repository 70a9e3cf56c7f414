/*
 * Runs the app end to end inside the JVM: ComicSite is started and set as the proxy, the splash
 * activity is built, and the main looper is pumped until the splash starts another activity.
 * MainActivity is then built from that intent and given time to settle. Afterwards the decor view
 * is walked to print visible texts and drawn into a PNG file.
 */
package com.tellelia.doctruyentranhonline;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tellelia.doctruyentranhonline.G_sflash_screen.SflashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import comicsite.ComicSite;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (`mvn test -Dtest=AppStart`), not a test: runs the app under Robolectric against the
 * comic-site stand-in, from the launcher activity through the splash to MainActivity, then prints
 * the texts on screen and saves target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        ComicSite site = ComicSite.start();
        site.useAsProxy();
        Activity splash = Robolectric.buildActivity(SflashScreenActivity.class).setup().get();
        Intent next = null;
        // Polls up to 300 rounds of 50 ms, about 15 seconds, idling the main looper each round so
        // the splash's posted work runs; the loop ends as soon as a started activity is seen.
        for (int i = 0; i < 300 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
            Thread.sleep(50);
        }
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // No completion signal is awaited: a fixed 100 rounds of idle plus 50 ms, about 5 seconds,
        // give pending work time to finish before the screen is read.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        View root = main.getWindow().getDecorView();
        printTexts(root);
        // The size comes from the laid-out decor view after setup; createBitmap throws if either
        // size is 0, and NATIVE graphics mode is what makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
        site.stop();
    }

    private static void printTexts(View view) {
        // A view that is not visible is skipped with its whole subtree, so texts inside it are not
        // printed even when the children themselves are visible.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
