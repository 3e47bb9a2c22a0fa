// Start launcher (stand-in for the device's launcher under Robolectric, the app's host here): grants
// the runtime permissions as the user would, binds the store's billing stand-in, starts MainActivity
// through the launcher intent, runs the main looper and the background work until the main screen
// shows, and writes a PNG of the screen to target/screen.png.
package com.norvoro.electrodrum.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.norvoro.electrodrum.MainActivity;
import com.norvoro.electrodrum.Pref;
import com.norvoro.electrodrum.R;
import com.norvoro.electrodrum.SynthAppJni;
import com.norvoro.electrodrum.fragments.MainFragment;

import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land")
public class Start {

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(Start.class).wasSuccessful() ? 0 : 1);
    }

    /** Launches the app as its user does and returns once the main screen shows. */
    public static ActivityController<MainActivity> launch() throws InterruptedException {
        // A new process: no engine is left from an earlier launch in this JVM.
        SynthAppJni.destroy();
        // Nor the preferences that Pref kept from an earlier launch's application.
        try {
            Field pref = Pref.class.getDeclaredField("INSTANCE");
            pref.setAccessible(true);
            pref.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BillingService.register(app);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        MainActivity activity = controller.get();
        long end = System.currentTimeMillis() + 60000;
        while (!(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MainFragment)) {
            if (System.currentTimeMillis() > end) throw new IllegalStateException("the main screen did not show");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void start() throws Exception {
        View root = launch().get().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + root.getWidth() + "x" + root.getHeight() + " -> target/screen.png");
    }
}
