/*
 * Shows a FileDialog over a temporary folder holding a Drums folder with kick.wav, plus song.mp3
 * and notes.txt, then walks its list by item clicks and a tap. The setup passes the folder's
 * parent as the only parent entry and 7 as the result code. The listener records each picked file
 * and code into heard, in order. The test checks the listing, the pick, the dismissal and the
 * saved last path.
 */
package com.norvoro.electrodrum.views.dialogs;

import static com.norvoro.electrodrum.UserActions.idle;
import static com.norvoro.electrodrum.UserActions.idleFor;
import static com.norvoro.electrodrum.UserActions.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.norvoro.electrodrum.Pref;
import com.norvoro.electrodrum.R;
import com.norvoro.electrodrum.models.DialogFileListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FileDialogTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<Object> heard = new ArrayList<>();
    private File root, drums, kick, song;
    private ListView list;
    private Dialog shown;

    @Before
    public void showRootWithItsParent() throws IOException {
        root = folder.getRoot();
        drums = folder.newFolder("Drums");
        kick = folder.newFile("Drums/kick.wav");
        song = folder.newFile("song.mp3");
        folder.newFile("notes.txt");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FileDialog dialog = new FileDialog(activity);
        dialog.SetOnFileSelected(new FileDialog.IOnFileSelected() {
            @Override
            public void OnSelected(File file, int code) {
                // Adds the file and then the code, so a single pick makes heard [file, code].
                heard.add(file);
                heard.add(code);
            }

            @Override
            public void onOptionClick(File file, int code, View view, DialogFileListener listener) {
            }
        });
        ArrayList<String> parents = new ArrayList<>();
        parents.add(root.getParent());
        dialog.Show(parents, root.getPath(), 7);
        // ShadowDialog returns the dialog just shown, whose list is then read directly.
        shown = ShadowDialog.getLatestDialog();
        list = (ListView) shown.findViewById(R.id.lv_files);
    }

    private List<File> items() {
        List<File> items = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) items.add((File) list.getItemAtPosition(i));
        return items;
    }

    @Test
    public void goesIntoFoldersAndBackAndHandsThePickedFileOn() throws InterruptedException {
        File parent = root.getParentFile();
        // Parents, then folders, then audio files only.
        assertEquals(List.of(parent, drums, song), items());
        // Position 1 is the first entry after the parent row, here Drums. Inside it the list shows
        // the outer parent, root as the way back, then kick.wav.
        list.performItemClick(null, 1, 0);
        assertEquals(List.of(parent, root, kick), items());
        list.performItemClick(null, 1, 0);
        assertEquals(List.of(parent, drums, song), items());
        // Back in root, position 1 is Drums again, so the pick below happens inside Drums.
        list.performItemClick(null, 1, 0);
        // A finger on a file's row picks it, past the row's play and option buttons.
        idle();
        // Child 2 is kick.wav's row inside Drums.
        tap(list.getChildAt(2));
        idleFor(200);
        assertEquals(List.of(kick, 7), heard);
        assertFalse(shown.isShowing());
        // The folder of the picked file is stored as the last path.
        assertEquals(drums.getPath(), Pref.get(shown.getContext()).getLastPath());
    }
}
