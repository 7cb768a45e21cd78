/*
 * Command-line entry that runs one Robolectric test to drive the app by hand. main passes its
 * arguments, joined with commas, through a system property into run, which starts Main, gets past
 * the splash, taps each named view in its centre and saves a drawing of the window as a PNG.
 */
package com.ixtenix.tomsmessenger;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * Starts the app: Main hosted by Robolectric, the views named by the arguments clicked one after
 * the other, the window saved as target/screen.png.
 * mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=com.ixtenix.tomsmessenger.MainLauncher -Dexec.args="recorderButton"
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainLauncher {

    /**
     * Each argument is a view id name from the app's resources, e.g. "recorderButton".
     */
    public static void main(String[] args) {
        // The test runs in Robolectric's own class loader, so the names go through a property.
        System.setProperty("launcher.clicks", String.join(",", args));
        // Runs the test class through JUnit so Robolectric's runner sets up the sandbox.
        Result result = JUnitCore.runClasses(MainLauncher.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        // Exit code 0 only when the run succeeded, 1 otherwise, so scripts can check it.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        Main main = Robolectric.buildActivity(Main.class, intent).setup().get();
        // past the splash: the main state is set once it hides
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        System.out.println("Main started: " + main.getLocalClassName());
        for (String name : System.getProperty("launcher.clicks", "").split(",")) {
            if (name.isEmpty()) {
                continue;
            }
            // getIdentifier returns 0 for an unknown name, which is treated the same as a view
            // missing from the layout.
            int id = main.getResources().getIdentifier(name, "id", main.getPackageName());
            View view = id == 0 ? null : main.findViewById(id);
            if (view == null) {
                System.out.println("no view " + name);
                continue;
            }
            long now = SystemClock.uptimeMillis();
            // The touch lands in the view's centre, in its own coordinates.
            float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            // Same point, 50 ms apart, so the view sees a plain tap.
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
            // Idling runs the click handlers and anything they posted before the next tap.
            shadowOf(getMainLooper()).idle();
            System.out.println("clicked " + name);
        }
        View root = main.getWindow().getDecorView();
        // The bitmap takes the decor view's size; a zero width or height would make createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        File file = new File("target/screen.png");
        // The path is relative to the working directory, and mkdirs creates "target" if it is
        // missing.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file.getPath());
    }
}
