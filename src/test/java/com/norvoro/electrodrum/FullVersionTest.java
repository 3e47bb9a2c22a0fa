/*
 * Checks the app's paid gate and its update prompt against a published build. Each test writes a
 * JSON database file that names a build and a force flag, points the system property
 * firebase.database.file at it, and launches through Start. With build 5, the app's own, no dialog
 * shows at start, and recording asks the user to purchase or share first. With build 6 an update
 * dialog shows at start; the force flag makes it uncancelable and brings it back after a pause and
 * resume.
 */
package com.norvoro.electrodrum;

import static com.norvoro.electrodrum.UserActions.idle;
import static com.norvoro.electrodrum.UserActions.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.norvoro.electrodrum.host.Start;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FullVersionTest {

    /**
     * Holds the database file; JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Starts the app with the given build published (the app is versionCode 5). */
    private ActivityController<MainActivity> launchWithPublished(int build, boolean force) throws Exception {
        // newFile throws if the name already exists, so launchWithPublished can run only once per
        // test.
        File database = folder.newFile("database.json");
        // For launchWithPublished(6, true) this writes {"version":{"build":6,"force":true}}; the
        // build and the flag go in unquoted, as a number and a boolean.
        Files.writeString(database.toPath(), "{\"version\":{\"build\":" + build + ",\"force\":" + force + "}}");
        // Set before Start.launch, because the tests look for the update dialog as soon as the
        // launch returns.
        System.setProperty("firebase.database.file", database.getPath());
        return Start.launch();
    }

    @After
    public void clearDatabase() {
        // System properties are global to the JVM, so without this the path would reach later
        // tests in the same run.
        System.clearProperty("firebase.database.file");
    }

    /**
     * Returns the dialog shown last, and fails the test if that dialog has since been dismissed.
     */
    private static AlertDialog shownDialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void unpaidRecordAsksToPurchaseOrShareAndSharingOpensIt() throws Exception {
        // A published build equal to the app's own brings no dialog at start.
        MainActivity activity = launchWithPublished(5, false).get();
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(activity.isFullVersion());
        ToggleButton record = activity.findViewById(R.id.btnRecordBeat);
        // In the free version a tap on record opens the choice dialog instead of checking the
        // toggle.
        tap(record);
        AlertDialog dialog = shownDialog();
        assertEquals("PURCHASE", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("SHARE", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals("CANCEL", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        assertFalse(record.isChecked());

        // Purchase starts no activity, shows no toast and leaves the version free, so the next tap
        // on record is refused again.
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertNull(ShadowToast.getLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFullVersion());
        tap(record);
        assertFalse(record.isChecked());

        // Share starts a chooser; the ACTION_SEND it wraps in EXTRA_INTENT carries the store link
        // in its text.
        tap(shownDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.norvoro.electrodrum"));
        // After a share, the same tap checks the toggle.
        tap(record);
        assertTrue(record.isChecked());
    }

    @Test
    public void newerPublishedBuildOffersTheUpdateAtStart() throws Exception {
        // Build 6 is newer than the app's 5, so the update dialog is already up when the launch
        // returns.
        MainActivity activity = launchWithPublished(6, false).get();
        AlertDialog dialog = shownDialog();
        assertEquals("New version available in google play.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("CANCEL", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The positive button opens the store listing through a market: URI.
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("market://details?id=com.norvoro.electrodrum",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void forcedUpdateCannotBeCancelledAndComesBackOnResume() throws Exception {
        ActivityController<MainActivity> controller = launchWithPublished(6, true);
        AlertDialog dialog = shownDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        // The cancel button exists but is GONE, so the update is the only choice that can be
        // tapped.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertFalse(dialog.isShowing());
        // Leaving and coming back brings the prompt again; idle runs the posted work, and
        // assertNotSame checks that a new dialog is shown, not the old one.
        controller.pause().resume();
        idle();
        assertNotSame(dialog, shownDialog());
    }
}
