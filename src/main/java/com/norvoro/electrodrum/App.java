/*
 * Creates a Synth folder on external storage when the application starts and exposes its path; the
 * other path fields are never assigned in this class.
 */
package com.norvoro.electrodrum;

import android.app.Application;
import android.os.Environment;

import java.io.File;

public class App extends Application {

    public static String PATH_SAVES_BANK;
    public static String PATH_SAVES;
    public static String PATH_RECORD;
    public static String PATH_RECORD_VOICE;
    public static String PATH_BANKS;

    public static final String SHARED_PREFERENCE = "SHARED_PREFERENCE";

    @Override
    public void onCreate() {
        super.onCreate();
        // getAppDir rebuilds the path on each call, so the folder created here matches what other
        // callers receive.
        File synth = new File(getAppDir());
        if (!synth.exists())
            synth.mkdir();
    }

    public static String getAppDir() {
        return Environment.getExternalStorageDirectory() + "/Synth";
    }
}
