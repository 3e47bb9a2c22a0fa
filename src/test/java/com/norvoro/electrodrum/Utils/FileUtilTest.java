/*
 * Checks that FileUtil.loadFiles orders a folder's files by last-modified time, newest first, when
 * many of them share a time. Sixty-four files get one of three times, cycling in the order
 * listFiles returns them, so equal times are spread through the listing; each neighbouring pair
 * must then be non-increasing.
 */
package com.norvoro.electrodrum.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void soundsSavedOnTheSameDaysComeNewestFirst() throws Exception {
        for (int i = 0; i < 64; i++) folder.newFile("take" + i + ".wav");
        // In the order the folder lists them, the takes were saved on three days in turn.
        File[] listed = folder.getRoot().listFiles();
        // 86400000 ms is one day, so the times cycle through day 1, 2 and 3 after the epoch.
        for (int i = 0; i < listed.length; i++) assertTrue(listed[i].setLastModified(86400000L * (1 + i % 3)));

        FileUtil files = new FileUtil();
        files.loadFiles(folder.getRoot(), -1);
        List<File> sorted = files.getFiles();
        assertEquals(64, sorted.size());
        for (int i = 1; i < sorted.size(); i++) {
            assertTrue(sorted.get(i - 1).lastModified() >= sorted.get(i).lastModified());
        }
    }
}
