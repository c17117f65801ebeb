/*
 * Reads the launch intent from the package manager and loads the activity class it names by
 * reflection. It then drives that class through Robolectric's full setup and renders its decor
 * view into an ARGB_8888 bitmap saved as PNG. The idle has to come after focus and before drawing,
 * so that the picture shows the window after its delayed tasks have run.
 */
package com.telberio.fingers.draw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * The start, not a test: Robolectric is the host here, and this does the host's part. It launches
 * the manifest's launcher activity as the launcher would, gives its window focus as a device does,
 * lets the main looper run past the 2 s overlay and writes a picture of the window to
 * target/main-screen.png. Run by the README's start command; the plain mvn test leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Every log line goes to standard output as it is written, so the stub ad and analytics
        // messages appear in the run's output.
        ShadowLog.stream = System.out;
        Context application = RuntimeEnvironment.getApplication();
        Intent launch = application.getPackageManager()
                .getLaunchIntentForPackage(application.getPackageName());
        System.out.println("Application: " + application.getClass().getName());
        System.out.println("Launching: " + launch);

        // asSubclass throws ClassCastException if the named class is not an Activity, so a
        // launcher of another kind fails here.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(launcher, launch).setup();
        controller.windowFocusChanged(true);
        // Idling with a duration also advances the looper clock, so tasks posted with delays of up
        // to 3 s run.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);

        View window = controller.get().getWindow().getDecorView();
        // createBitmap throws IllegalArgumentException if the window has zero width or height, so
        // this relies on the window having been laid out.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(),
                Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // The path is relative to the working directory. try-with-resources closes the stream even
        // if compress throws, and PNG ignores the quality value.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + controller.get().getClass().getSimpleName()
                + "; picture of its window: target/main-screen.png");
    }
}
