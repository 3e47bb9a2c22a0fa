/*
 * Drives MainActivity under Robolectric on a landscape screen. The tests cover the permission
 * request at launch and what follows a grant or a denial, and the copy of the sounds into
 * App.PATH_BANKS behind a progress bar before MainFragment shows. They also cover the engine's
 * response to audio focus, pause and resume, headset plugs and a turn of the device, a sound
 * imported from another app's content URI, and the order in which back closes the panels. Tests of
 * the permission stage start through launchUngranted; the others launch a ready app through Start.
 */
package com.norvoro.electrodrum;

import static com.norvoro.electrodrum.UserActions.idle;
import static com.norvoro.electrodrum.UserActions.idleFor;
import static com.norvoro.electrodrum.UserActions.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.RectF;
import android.media.AudioManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.ToggleButton;

import com.norvoro.electrodrum.fragments.EditChannelFragment;
import com.norvoro.electrodrum.fragments.LoadingFileFragment;
import com.norvoro.electrodrum.fragments.MainFragment;
import com.norvoro.electrodrum.host.BillingService;
import com.norvoro.electrodrum.host.ShadowSynthAppJni;
import com.norvoro.electrodrum.host.Start;
import com.norvoro.electrodrum.views.ProgressBarSynth;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.Pipe;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

/**
 * The qualifiers give an 800 by 480 dp landscape screen, which the engine test later turns to
 * portrait.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class MainActivityTest {

    /**
     * The order matters, because assertArrayEquals compares the requested array element by
     * element.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the app from its launcher before the user has granted the permissions. */
    private MainActivity launchUngranted() {
        // Drops the engine left by any earlier test before this launch.
        SynthAppJni.destroy();
        BillingService.register(app);
        // Launches with the launcher intent, as a tap on the app's icon would.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup runs create, start and resume, so the permission request must already have been
        // made when it returns.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // 1234 is the request code that the tests later pass back to onRequestPermissionsResult.
        assertEquals(1234, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(PERMISSIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        return activity;
    }

    /**
     * The fragment in the activity's container, or null while none has been added.
     */
    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void theStartWaitsForTheGrantThenCopiesTheSoundsWithTheProgressBarAndLoadsBankOne() throws Exception {
        MainActivity activity = launchUngranted();
        // Without a grant, idling adds no fragment, because the app is still waiting.
        idle();
        assertNull(shown(activity));

        // Robolectric does not answer the request itself, so the test grants the permissions in
        // the shadow and then calls the callback by hand with the same code.
        shadowOf(app).grantPermissions(PERMISSIONS);
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED};
        activity.onRequestPermissionsResult(1234, PERMISSIONS, granted);
        // With 0, each round runs only the work that is due and sleeps 10 ms of real time, so the
        // app's threads can move on while its clock stands still.
        idleUntil(0, () -> shown(activity) instanceof LoadingFileFragment && activity.findViewById(R.id.progress_synth) != null);
        // Kept before MainFragment replaces the loader, so the bar's last progress can still be
        // read afterwards.
        ProgressBar progress = activity.findViewById(R.id.progress_synth);
        idleUntil(0, () -> shown(activity) instanceof MainFragment);
        assertEquals(100, progress.getProgress());
        // After the copy App.PATH_BANKS holds 128 .wav files, and channels 0 and 15 of bank one
        // point into it.
        assertEquals(128, new File(App.PATH_BANKS).list((dir, name) -> name.endsWith(".wav")).length);
        assertTrue(SynthAppJni.get().getChannelPath(0).endsWith("/a_string_guitar.wav"));
        assertTrue(SynthAppJni.get().getChannelPath(15).endsWith("/p_dual_osc2.wav"));
    }

    @Test
    public void aSoundThatCannotBeCopiedStillEndsTheStartWithBankOne() throws Exception {
        MainActivity activity = launchUngranted();
        shadowOf(app).grantPermissions(PERMISSIONS);
        activity.onRequestPermissionsResult(1234, PERMISSIONS, new int[] {PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The first sound copied, a1.wav, can't be written: its name leads to a folder that is gone.
        Files.createSymbolicLink(Paths.get(App.PATH_BANKS, "a1.wav"), Paths.get(App.PATH_BANKS, "gone", "a1.wav"));
        // The failed write does not stop the start: MainFragment still shows, with bank one
        // loaded.
        idleUntil(0, () -> shown(activity) instanceof MainFragment);
        assertTrue(SynthAppJni.get().getChannelPath(0).endsWith("/a_string_guitar.wav"));
    }

    @Test
    public void theSynthProgressBarFillsToItsThumbAndKeepsItsProgress() {
        // The bar that draws a progress with a fill and a thumb, placed as a layout would place it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Built by hand and given a 300 px width, so its layout does not depend on the app's
        // screens.
        ProgressBarSynth bar = new ProgressBarSynth(activity);
        activity.setContentView(bar, new ViewGroup.LayoutParams(300, ViewGroup.LayoutParams.WRAP_CONTENT));
        // idle lets the layout pass run, so the fill and the thumb get their sizes.
        idle();
        bar.setProgress(0.5f);
        assertEquals(0.5f, bar.getProgress(), 0);
        View fill = bar.findViewById(R.id.view_progress), thumb = bar.findViewById(R.id.view_thumb);
        // The drawn extent of the fill is its bounds mapped through its transform, which includes
        // any scale; half of 300 px gives 0 to 150.
        RectF shown = new RectF(0, 0, fill.getWidth(), fill.getHeight());
        fill.getMatrix().mapRect(shown);
        assertEquals(0, shown.left, 0.5);
        assertEquals(150, shown.right, 0.5);
        // The end of the fill falls within the thumb's span.
        assertTrue(thumb.getX() <= shown.right && shown.right <= thumb.getX() + thumb.getWidth());
    }

    @Test
    public void aDenialLeaves() {
        MainActivity activity = launchUngranted();
        // One denial among three grants is enough to finish the activity without adding a
        // fragment.
        activity.onRequestPermissionsResult(1234, PERMISSIONS,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED,
                        PackageManager.PERMISSION_GRANTED});
        idle();
        assertTrue(activity.isFinishing());
        assertNull(shown(activity));
    }

    @Test
    public void theEngineFollowsTheAudioFocusTheActivityAndTheHeadsetAndOutlivesATurn() throws Exception {
        ActivityController<MainActivity> controller = Start.launch();
        MainActivity activity = controller.get();
        // The engine's shadow records its background and headset state for the test to read.
        ShadowSynthAppJni engine = Shadow.extract(SynthAppJni.get());
        // The listener from the activity's last focus request; the test calls it directly in the
        // system's place.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(activity.getSystemService(AudioManager.class))
                .getLastAudioFocusRequest().listener;
        assertFalse(engine.isBackground());

        // A transient loss that allows ducking keeps the engine in the foreground; only a full
        // loss moves it to the background, and a gain brings it back.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertFalse(engine.isBackground());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertTrue(engine.isBackground());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(engine.isBackground());

        // Pausing the activity moves the engine to the background as well, and resuming brings it
        // back.
        controller.pause();
        assertTrue(engine.isBackground());
        controller.resume();
        assertFalse(engine.isBackground());

        // The state extra of ACTION_HEADSET_PLUG is 1 when plugged and 0 when unplugged; idle
        // delivers the broadcast.
        activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        idle();
        assertTrue(engine.isHeadsetPlugged());
        activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        idle();
        assertFalse(engine.isHeadsetPlugged());

        // A turn of the device keeps the activity, whose onDestroy would end the process.
        Configuration turned = new Configuration(activity.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_PORTRAIT;
        // Robolectric recreates the activity unless it handles the change itself, so assertSame
        // and isDestroyed check that the activity was kept.
        controller.configurationChange(turned);
        assertSame(activity, controller.get());
        assertFalse(activity.isDestroyed());
    }

    @Test
    public void aSoundPickedInAnotherAppComesWholeIntoThePad() throws Exception {
        MainActivity activity = Start.launch().get();
        // The picking app hands the sound over through a pipe, whose stream counts none of it as
        // available.
        byte[] sound = Files.readAllBytes(new File(App.PATH_BANKS, "drum1.wav").toPath());
        Pipe pipe = Pipe.open();
        pipe.sink().write(ByteBuffer.wrap(sound));
        pipe.sink().close();
        Uri uri = Uri.parse("content://com.example.sounds/kick.wav");
        shadowOf(activity.getContentResolver()).registerInputStream(uri, Channels.newInputStream(pipe.source()));
        // The offset after REQUEST_CODE_OPEN_FILE picks the pad: with + 3 the copy is named file_3
        // and becomes channel 3's path.
        shadowOf(activity).callOnActivityResult(MainActivity.REQUEST_CODE_OPEN_FILE + 3, Activity.RESULT_OK,
                new Intent().setData(uri));
        idle();
        File copy = new File(activity.getFilesDir(), "file_3");
        // Every byte arrives, even though the pipe's stream reports none as available.
        assertArrayEquals(sound, Files.readAllBytes(copy.toPath()));
        assertEquals(copy.getPath(), SynthAppJni.get().getChannelPath(3));
    }

    @Test
    public void backClosesTheEditorThePianoAndTheDrawerThenAsksToQuit() throws Exception {
        MainActivity activity = Start.launch().get();
        // Opening the drawer, choosing the edit tool and turning on the piano stacks three panels;
        // the editor sits in MainFragment's child manager.
        MainFragment main = (MainFragment) shown(activity);
        activity.findViewById(R.id.btnOpenDrawer).performClick();
        idle();
        activity.findViewById(R.id.btn_edit).performClick();
        ToggleButton piano = activity.findViewById(R.id.btn_piano);
        piano.performClick();
        idle();
        assertTrue(main.getChildFragmentManager().findFragmentById(R.id.editorContainer) instanceof EditChannelFragment);

        // The first back removes the editor and hides its container, and the piano stays.
        activity.onBackPressed();
        idle();
        assertNull(main.getChildFragmentManager().findFragmentById(R.id.editorContainer));
        assertEquals(View.GONE, activity.findViewById(R.id.editorContainer).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.v_piano).getVisibility());

        // The second back is checked after 300 ms of the app's clock instead of a plain idle, so
        // delayed work has run; by then the piano is unchecked and hidden and the tools show.
        activity.onBackPressed();
        idleFor(300);
        assertFalse(piano.isChecked());
        assertEquals(View.GONE, activity.findViewById(R.id.v_piano).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tools_container).getVisibility());

        // The third back hides the tools and does not finish the activity.
        activity.onBackPressed();
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.tools_container).getVisibility());
        assertFalse(activity.isFinishing());

        // Only the fourth back asks, and the activity finishes only once the dialog's positive
        // button is pressed.
        activity.onBackPressed();
        idle();
        AlertDialog quit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(quit.isShowing());
        quit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }
}
