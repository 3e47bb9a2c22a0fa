package com.norvoro.electrodrum.Utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FireBaseHelperTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** What the update callback hears when the published build is the given one (the app is 5). */
    private List<Boolean> updatesHeardFor(int build) throws Exception {
        File database = folder.newFile("database.json");
        Files.writeString(database.toPath(), "{\"version\":{\"build\":" + build + ",\"force\":true}}");
        System.setProperty("firebase.database.file", database.getPath());
        List<Boolean> heard = new ArrayList<>();
        new FireBaseHelper().checkUpdateAvailable(RuntimeEnvironment.getApplication(), heard::add);
        shadowOf(Looper.getMainLooper()).idle();
        return heard;
    }

    @After
    public void clearDatabase() {
        System.clearProperty("firebase.database.file");
    }

    @Test
    public void newerBuildIsAnnouncedWithItsForceFlag() throws Exception {
        assertEquals(List.of(true), updatesHeardFor(6));
    }

    @Test
    public void equalBuildIsNotAnnounced() throws Exception {
        assertEquals(List.of(), updatesHeardFor(5));
    }
}
