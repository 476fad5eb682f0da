/*
 * Runs the main screen under Robolectric from a plain main method. main hands the class to
 * JUnitCore, and launch stores the schedule, starts MainActivity, waits for its work, prints the
 * visible texts and draws the decor view to a PNG.
 */
package com.dorvivia.atom.sport.graphic_shift;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * Plays the host's part: starts MainActivity from the built manifest under Robolectric, prints the
 * texts the screen shows and writes a screenshot to target/screen.png. The schedule chosen before
 * is -Dschedule (ZAES when not given). Run with: mvn -q test-compile exec:java@launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    public static void main(String[] args) {
        // Running through JUnitCore applies the class's runner and graphics mode. Every failure's
        // trace is printed, and the process exits with 1 if anything failed.
        Result result = JUnitCore.runClasses(Launcher.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("saved_shared_pref", 0).edit()
                .putString("saved_shared_pref", System.getProperty("schedule", "ZAES")).commit();
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Ten rounds of a 50 ms sleep followed by a main-looper idle let the first month load
        // before the screen is read.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        View screen = activity.getWindow().getDecorView();
        print(screen);
        // The bitmap matches the laid-out decor view, and NATIVE graphics mode makes draw paint
        // real pixels. The target directory must already exist, or FileOutputStream throws.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screen.png");
    }

    /**
     * Each row of views that show text on one line, tab-separated.
     */
    private static void print(View view) {
        // A view that is not visible is skipped along with everything under it.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            StringBuilder line = new StringBuilder();
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                // Visible TextView children of one group share a line. Other children are recursed
                // into first, so nested lines print before their parent's line.
                if (child instanceof TextView && child.getVisibility() == View.VISIBLE) {
                    line.append(((TextView) child).getText()).append('\t');
                } else {
                    print(child);
                }
            }
            // A group that has no text prints nothing.
            if (line.toString().trim().length() > 0) {
                System.out.println(line.toString().trim());
            }
        }
    }
}
