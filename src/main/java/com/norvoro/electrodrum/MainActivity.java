/*
 * Hosts the app's one screen: onCreate hides the system UI and opens billing, then runs init() at
 * once or after runtime permissions are granted. init() creates the storage folders, starts the
 * native synth engine through SynthAppJni, registers a headset receiver, starts MIDI on Android M
 * and above and shows a loading fragment. The engine reports each loaded channel file through
 * onFileLoadSuccess, and after 16 the activity stops listening and swaps in MainFragment. mIsinit
 * guards the engine and receiver calls made from lifecycle and back handling, since init() never
 * runs if permissions are refused.
 */
package com.norvoro.electrodrum;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.RemoteException;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.norvoro.electrodrum.Utils.FileLoader;
import com.norvoro.electrodrum.Utils.FileUtil;
import com.norvoro.electrodrum.Utils.FireBaseHelper;
import com.norvoro.electrodrum.Utils.TimeUtils;
import com.norvoro.electrodrum.billing.BillingManager;
import com.norvoro.electrodrum.billing.Product;
import com.norvoro.electrodrum.fragments.ChannelFragment;
import com.norvoro.electrodrum.fragments.EditChannelFragment;
import com.norvoro.electrodrum.fragments.LoadingFileFragment;
import com.norvoro.electrodrum.fragments.MainFragment;
import com.norvoro.electrodrum.midi.MidiController;
import com.norvoro.electrodrum.uihelper.SystemUiHelper;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

/**
 * Implements the MIDI learn, native engine and channel fragment listener interfaces so fragments
 * and the engine call back here; of the engine callbacks only onFileLoadSuccess does anything.
 */
public class MainActivity extends AppCompatActivity implements MidiController.MidiControllerLearnListener,
        SynthAppJni.JniListener, ChannelFragment.ChannelFragmentListener, EditChannelFragment.EditChannelFragmentListener {
    /**
     * Base request code for per-channel file picks: onActivityResult subtracts it to get the
     * channel, so code 10003 means channel 3, and any code at or above it counts as a file pick.
     */
    public static final int REQUEST_CODE_OPEN_FILE = 10000;
    private static final String TAG = MainActivity.class.getSimpleName();
    private static final int REQUEST_CODE_RECORD_PERMISSIONS = 1234;
    private static final int VERSION_APP = 5;
    /**
     * onActivityResult ignores results with this code instead of passing them to billing.
     */
    private static final int REQUEST_CODE_SHARE_APP = 1236;
    /**
     * Set by initJni and passed to the engine; kept static for the life of the process.
     */
    private static int SAMPLE_RATE;
    private static int BUFFER_SIZE;
    private BillingManager mBillingManager;
    /**
     * Caches a found purchase so isFullVersion stops querying billing once it has seen the
     * product.
     */
    private boolean mIsPurchase;
    private MusicIntentReceiver myReceiverHeadset;
    /**
     * True only after init() has started the engine and registered the headset receiver.
     */
    private boolean mIsinit;
    /**
     * Only gain, loss and transient loss change the engine state; ducking, transient gain and
     * request failure are only logged.
     */
    private AudioManager.OnAudioFocusChangeListener mAfChangeListener = new AudioManager.OnAudioFocusChangeListener() {

        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    Log.i(TAG, "AUDIOFOCUS_GAIN");
                    mIsAudioFocusGain = true;
                    onForeground();
                    break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    Log.e(TAG, "AUDIOFOCUS_LOSS_TRANSIENT");
                    // Lost focus for a short time, but we have to stop
                    // playback.
                    mIsAudioFocusGain = false;
                    onBackground();
                    break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    Log.e(TAG, "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                    // Lost focus for a short time, but it's ok to keep playing
                    // at an attenuated level ,
                    break;
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                    Log.i(TAG, "AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK");
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    Log.e(TAG, "AUDIOFOCUS_LOSS");
                    // Lost focus for an unbounded amount of time
                    // stop playback
                    mIsAudioFocusGain = false;
                    onBackground();
                    break;
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                    Log.i(TAG, "AUDIOFOCUS_GAIN_TRANSIENT");
                    break;

                case AudioManager.AUDIOFOCUS_REQUEST_FAILED:
                    Log.e(TAG, "AUDIOFOCUS_REQUEST_FAILED");
                    break;
            }
        }
    };
    private boolean mIsAudioFocusGain;

    /**
     * No-op until init() has run, so focus and pause events before the engine is configured do not
     * reach it.
     */
    private void onBackground() {
        if (mIsinit) {
            SynthAppJni.get().setBackground();
        }
    }

    private void onForeground() {
        if (mIsinit) {
            SynthAppJni.get().setForeground();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getAvailableMemory();
        // Crashlytics is set up with its NDK kit so crashes in native engine code are reported
        // too.
        Fabric.with(this, new Crashlytics(), new CrashlyticsNdk());
        // Android requires window features to be requested before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Applies system UI visibility flags to the decor view; hideControls applies its own
        // hiding setup each time window focus changes.
        getWindow()
                .getDecorView()
                .setSystemUiVisibility(
                        3846);
        setContentView(R.layout.activity_main);
        getSupportActionBar().hide();
        // Billing is connected with the application context here and disconnected with the same
        // context in onDestroy.
        mBillingManager = new BillingManager();
        mBillingManager.startConnection(getApplicationContext());
        sendStartEvent();
        // needPermission returns true when it has just asked the user; init() then runs from
        // onRequestPermissionsResult instead. Below Android M it returns false and init() runs
        // now.
        if (!needPermission()) {
            init();
        }
    }

    private void sendStartEvent() {
        try {
            Locale current = getResources().getConfiguration().locale;
            // A Locale with an empty language and only the device country makes getDisplayCountry
            // return just the country name.
            Locale localeNumberSystem = new Locale("", current.getCountry());

            Event.send("DEVICE", "UserAgent", Build.MODEL + "," + Build.MANUFACTURER + "," + Build.VERSION.RELEASE + "," + localeNumberSystem.getDisplayCountry());
        } catch (Throwable e) {
            if (e != null && e.getMessage() != null) {
                Event.send("ERROR", "sendStartEvent", e.getMessage());
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Re-hides the system bars each time the window gains or loses focus, such as after a
        // dialog closes.
        hideControls();
    }

    public void hideControls() {
        SystemUiHelper helper = new SystemUiHelper(this, 3, 5894);
        helper.hide();
    }

    private void logScreenSizeDp() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Pixels divided by density give dp; for example 1080 px at density 3.0 is 360 dp.
        float dpHeight = displayMetrics.heightPixels / displayMetrics.density;
        float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
        Log.d("screenSize", "w = " + dpWidth + " ,h = " + dpHeight);

    }

    private void init() {
        // One-time wipe of the internal files folder, guarded by a preference flag. Only top-level
        // entries are deleted, and File.delete returns false for a non-empty folder.
        if (!Pref.get(this).getIsDeleteFiles()) {
            File[] files = getFilesDir().listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    files[i].delete();
                }
            }
            Pref.get(this).setIsDeleteFiles(true);
        }
        // These paths must be set before initJni, which passes PATH_BANKS to the engine.
        App.PATH_BANKS = App.getAppDir() + "/banks";
        App.PATH_SAVES_BANK = App.getAppDir() + "/banks/save";
        App.PATH_SAVES = App.getAppDir() + "/saves";
        App.PATH_RECORD = App.getAppDir() + "/Sound/ElectroDrum";
        App.PATH_RECORD_VOICE = App.getAppDir() + "/Sound/ElectroDrum/Voice";
        File file = new File(App.PATH_SAVES);
        if (!file.exists()) {
            // mkdirs also creates missing parent folders.
            file.mkdirs();
        }
        file = new File(App.PATH_RECORD);
        if (!file.exists()) {
            file.mkdirs();
        }
        file = new File(App.PATH_RECORD_VOICE);
        if (!file.exists()) {
            file.mkdirs();
        }
        file = new File(App.PATH_BANKS);
        if (!file.exists()) {
            file.mkdirs();
        }
        file = new File(App.PATH_SAVES_BANK);
        if (!file.exists()) {
            file.mkdirs();
        }

        // The engine is started before the headset receiver is registered, since the receiver
        // calls into it.
        initJni();
        myReceiverHeadset = new MusicIntentReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(myReceiverHeadset, filter);
        mIsinit = true;
        Event.send("StartSession", "NumSession", "Session");
        // Session counter: a stored 4 becomes 5, which is saved and sent as "5".
        int num = Pref.get(this).getNumSession();
        Pref.get(this).setNumSession(++num);
        Event.send("AllSession", "NumSession", "" + num);
        SynthAppJni.get().setCurrentFolderPath("" + Environment.getExternalStorageDirectory());

        // MIDI is set up only on Android M and above; elsewhere mMidiControler stays null and
        // isMidiPluggedIn returns false.
        if (isSixVersionAndAbove()) {
            mMidiControler = new MidiController();
            mMidiControler.init(this, mMidiControllerListener);
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, LoadingFileFragment.newInstance()).commitAllowingStateLoss();
        new FireBaseHelper().checkUpdateAvailable(this, new FireBaseHelper.UpdateAvailableCallback() {
            @Override
            public void UpdateAvailable(final boolean isForceUpdate) {
                showNewVersionDialog(isForceUpdate);
            }
        });

    }

    /**
     * Set true when a forced update dialog is dismissed; onResume uses it with mIsForceUpdate to
     * show the dialog again.
     */
    private boolean mIsUpdateDiaogDismiss;
    private boolean mIsForceUpdate;

    /**
     * The forced variant cannot be cancelled and has no CANCEL button. Only it sets the dismiss
     * flag, so only it is shown again by onResume, for example when the user comes back from the
     * store.
     */
    private void showNewVersionDialog(final boolean isForceUpdate) {
        mIsUpdateDiaogDismiss = false;
        mIsForceUpdate = true;
        String message = isForceUpdate ? "New version available in google play, (force update)." : "New version available in google play.";

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(message)
                .setTitle("New version")
                .setPositiveButton("UPDATE", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        String appPackageName = getPackageName();
                        try {
                            // Opens the store app by market URI first; if no activity handles
                            // that, falls back to the web page for the same package.
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + appPackageName)));
                        } catch (android.content.ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                    }
                }).setCancelable(!isForceUpdate);
        if (!isForceUpdate) {
            builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        } else {
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mIsUpdateDiaogDismiss = true;
                }
            });
        }
        builder.show();
    }

    private MidiController mMidiControler;
    /**
     * While true, control and bend messages go to the learn listener instead of setControlValue.
     */
    private boolean mIsStateLearnMidi;
    private MidiController.MidiControllerListener mMidiControllerListenerLearn;
    private boolean mIsSharing;
    /**
     * data[0] holds the message type, data[2] the note or controller number and data[3] the 0 to
     * 127 value.
     */
    private MidiController.MidiControllerListener mMidiControllerListener = new MidiController.MidiControllerListener() {
        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void onData(int data[]) {
            // A note-on with velocity 0 is skipped, which MIDI treats as a note-off. Note 60 maps
            // to key 0, so note 64 plays key 4, and velocity 127 gives 1.0.
            if (data[0] == MidiController.NOTE_ON && data[3] != 0) {

                SynthAppJni.get().pianoKeyDown(data[2] - 60, data[3] / 127.0);
            } else if (data[0] == MidiController.CONTROL | data[0] == MidiController.BEND) {
                if (data[0] == MidiController.BEND) {
                    // Maps 0 to 127 onto about -12 to +12: 127 gives 12, 0 gives -12 and 64 gives
                    // about 0.09. This runs before the learn check, so bend moves the pitch even
                    // in learn mode.
                    SynthAppJni.get().setPitchTouch((float) (data[3] / 127.0 - 0.5) * 24, -1);
                }
                if (mIsStateLearnMidi) {
                    if (mMidiControllerListenerLearn != null) {
                        mMidiControllerListenerLearn.onData(data);
                    }
                } else {
                    // Controller numbers are offset by 22, so CC 1 sets control 23, and value 64
                    // gives about 0.504.
                    SynthAppJni.get().setControlValue(data[2] + 22, data[3] / 127.0);
                }
            }
        }
    };

    private boolean isSixVersionAndAbove() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M;
    }

    /**
     * Collects every missing permission and asks for all of them in one request; true means a
     * request is pending.
     */
    public boolean needPermission() {
        if (isSixVersionAndAbove()) {
            final int recordPermission = checkSelfPermission(android.Manifest.permission.RECORD_AUDIO);
            final int readStoragePermission = checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE);
            final int writeStoragePermission = checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

            List<String> listPermissionsNeeded = new ArrayList<>();
            if (recordPermission != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(android.Manifest.permission.RECORD_AUDIO);
            }
            if (readStoragePermission != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (writeStoragePermission != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (!listPermissionsNeeded.isEmpty()) {
                requestPermissions(listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_CODE_RECORD_PERMISSIONS);
                return true;
            }

        }

        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_RECORD_PERMISSIONS:
                boolean isAllow = true;
                for (int i = 0; i < grantResults.length; i++) {
                    // Access is allowed only when every requested permission was granted.
                    isAllow = isAllow && (grantResults[i] == PackageManager.PERMISSION_GRANTED);
                }
                if (isAllow) {
                    Event.send("PERMISSIONS", "Result", "Allow");
                    init();
                } else {
                    Event.send("PERMISSIONS", "Result", "Deny");
                    Toast.makeText(this, "This app must permissions.", Toast.LENGTH_SHORT).show();
                    // mIsinit is still false here, so onBackPressed falls through to the default
                    // handling.
                    onBackPressed();
                }
                break;
            default:
                break;
        }


        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A file pick with RESULT_OK: request code 10002 gives channel 2, and the picked content
        // is turned into a file named "file_2".
        if (requestCode >= MainActivity.REQUEST_CODE_OPEN_FILE && resultCode == RESULT_OK) {
            int numChannel = requestCode - MainActivity.REQUEST_CODE_OPEN_FILE;
            String f = FileUtil.uriToFile(this, data.getData(), "file_" + numChannel);
            // mMainFragment is assigned only when loading finishes, in onFileLoadSuccess.
            mMainFragment.openFileChannel(numChannel, f);
        } else if (requestCode != REQUEST_CODE_SHARE_APP) {
            // Remaining results, except the share request, go to billing; a true return marks the
            // purchase.
            if (mBillingManager.onActivityResult(requestCode, resultCode, data)) {
                onPurcahseSuccess();
            }
        }
    }

    private long mStartTime;

    @Override
    protected void onStart() {
        super.onStart();
        mStartTime = System.currentTimeMillis();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Elapsed seconds since onStart, e.g. 125000 ms gives 125, formatted by TimeUtils.
        Event.send("TIME", "TotalTime", TimeUtils.getStringPositionSec(((System.currentTimeMillis() - mStartTime) / 1000)));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mBillingManager.stopConnection(getApplicationContext());
        // The receiver and engine exist only if init() ran.
        if (mIsinit) {
            unregisterReceiver(myReceiverHeadset);
            SynthAppJni.destroy();

        }
        // Killing the process ends the static fields and engine singleton, so the next launch
        // starts from scratch.
        android.os.Process.killProcess(android.os.Process.myPid());

    }

    private void initJni() {
        SynthAppJni jni = SynthAppJni.get();
        // This activity listens to the engine from here until onFileLoadSuccess removes it after
        // the 16th file.
        jni.addListener(this);
        AudioManager am = (AudioManager) this
                .getSystemService(Context.AUDIO_SERVICE);
        String sampleRateStr = am
                .getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
        // Uses the device's output sample rate when it is reported, e.g. "44100" gives 44100, and
        // 48000 otherwise; the buffer size is 256 in both branches. Integer.parseInt throws on a
        // non-numeric string.
        if (!TextUtils.isEmpty(sampleRateStr)) {
            String bufferSizeStr = am
                    .getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
            SAMPLE_RATE = Integer.parseInt(sampleRateStr);
            BUFFER_SIZE = 256;
            jni.synthApp(SAMPLE_RATE, BUFFER_SIZE, false);
        } else {
            SAMPLE_RATE = 48000;
            BUFFER_SIZE = 256;
            jni.synthApp(SAMPLE_RATE, BUFFER_SIZE, false);
        }
        SynthAppJni.get().setVersion(VERSION_APP);
        jni.setStoarge(getFilesDir().getPath(), App.PATH_BANKS);

        // Sets the initial headset state; MusicIntentReceiver keeps it updated afterwards.
        jni.setHeadsetPlugin(am.isWiredHeadsetOn());

    }

    /**
     * Each replaced fragment goes on the back stack under its class name; onBackPressed relies on
     * the stack count.
     */
    public void replace(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .addToBackStack(fragment.getClass().getSimpleName()).commitAllowingStateLoss();
    }

    /**
     * Counts channel files reported loaded; only the 16th triggers the switch to the main screen.
     */
    int numFileLoaded = 0;
    private MainFragment mMainFragment;

    @Override
    public void onEditorBpmDetected(int bpm, int startMs) {

    }

    @Override
    public void onWaveformReady(final int ch) {

    }

    @Override
    public void onWaveformSelectedReady(final int channel) {
    }

    @Override
    public void onEndRecordBeat(int channel) {
    }

    @Override
    public void onSaveSuccess(final int channel) {
    }

    @Override
    public void onLoadSaveSuccess(final int channel) {
    }

    @Override
    public void onWaveformOpenLongFile(int channel) {
    }

    @Override
    public void onLoadFileError(int channel) {

    }

    @Override
    public void onProgramQuantizeChange(final int beat) {

    }

    @Override
    public void onFileLoadSuccess(final int channel) {
        // Synchronized on the activity so loads reported at the same moment are each counted once.
        synchronized (this) {
            numFileLoaded++;
            Log.d("taggg", channel + "");
            // switch to the main screen once all 16 channel files are loaded
            if (numFileLoaded == 16) {
                SynthAppJni.get().removeListener(this);
                // Fragment transactions run on the UI thread, and mMainFragment is assigned there
                // as well.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        replace(mMainFragment = MainFragment.newInstance());

                    }
                });
            }
        }
    }

    @Override
    public void onEndProcessSplit(int channel) {
    }

    @Override
    public void onEOF(final int channel) {

    }

    @Override
    public void onBackPressed() {
        // MainFragment gets the first chance to handle back; otherwise the top entry is popped.
        if (mIsinit) {
            Fragment f = getSupportFragmentManager().findFragmentById(R.id.container);
            if (f instanceof MainFragment) {
                if (((MainFragment) f).onBackPress()) {
                    return;
                }
            }
            getSupportFragmentManager().popBackStack();
            // popBackStack is queued, so this count still includes the entry being popped; a count
            // of 1 means the last entry goes and the default handling finishes the activity.
            if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onEditChannel(int channel) {


        // Forwarded only when MainFragment is the fragment shown in the container; otherwise the
        // call is ignored.
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.container);
        if (f instanceof MainFragment) {
            ((MainFragment) f).onEdit(channel);
        }

    }

    @Override
    public void onCloseEditChannelFragment(int channel) {
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.container);
        if (f instanceof MainFragment) {
            ((MainFragment) f).onCloseEditChannelFragment(channel);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any pause sends the engine to the background; onResume brings it back only when audio
        // focus is granted.
        onBackground();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        ActivityManager.MemoryInfo info = getAvailableMemory();
        long available = info.availMem;
        long total = info.totalMem;
        // Permanent focus on the music stream; the result decides whether the engine returns to
        // the foreground.
        int result = am.requestAudioFocus(mAfChangeListener,
                // Use the music stream.
                AudioManager.STREAM_MUSIC,
                // Request permanent focus.
                AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            onForeground();
        }
        // Brings back a forced update dialog that was dismissed, so the app stays blocked until
        // the user updates.
        if (mIsForceUpdate && mIsUpdateDiaogDismiss) {
            showNewVersionDialog(true);
        }
    }


    /**
     * On a cache miss, scans the owned products for "fullsynth"; a RemoteException counts as not
     * purchased.
     */
    public boolean isFullVersion() {

        if (mIsPurchase) {
            return true;
        } else {
            try {
                List<Product> products = mBillingManager.getMyProduct(this);
                for (Product p : products) {
                    if (p.getProductId().equals("fullsynth")) {
                        mIsPurchase = true;
                        return true;
                    }
                }
            } catch (RemoteException e) {
            }
            return false;

        }
    }

    public void getFullVersion(BillingManager.BillingManagerListener listener) {
        // Starts the purchase flow; its result comes back through onActivityResult, which calls
        // onPurcahseSuccess.
        mBillingManager.buyItem(this, "fullsynth", null, listener);

    }

    public void onPurcahseSuccess() {
        mIsPurchase = true;
        // Posts to the UI thread so this can be called from any thread; only a visible
        // MainFragment is told.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Fragment f = getSupportFragmentManager().findFragmentById(R.id.container);
                if (f instanceof MainFragment) {
                    ((MainFragment) f).onPurcahseSuccess();
                }
            }
        });


    }

    public void consume() {
        // Billing errors are only printed.
        try {
            mBillingManager.consume(this);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void setStateLearn(boolean state) {
        mIsStateLearnMidi = state;
    }

    @Override
    public void setMidiControllerListener(MidiController.MidiControllerListener listener) {
        mMidiControllerListenerLearn = listener;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public boolean isMidiPluggedIn() {
        // False before init(), or when MIDI was not set up because the device is below Android M.
        return mMidiControler != null && mMidiControler.isMidiPluggedIn();
    }

    public void onFinishLoadingFiles() {

        // Loads the beat on AsyncTask's shared serial executor, off the UI thread; an IOException
        // is only printed.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    FileLoader fileLoader = new FileLoader();
                    fileLoader.loadBeatFromRaw1(MainActivity.this);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    public boolean isSupportMIDI() {
        // A hardware feature check, separate from the SDK level check used for MidiController.
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_MIDI);
    }

    private class MusicIntentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            if (intent.getAction().equals(
                    Intent.ACTION_HEADSET_PLUG)) {
                // The headset broadcast's "state" extra: 0 means unplugged and 1 means plugged;
                // any other value, including the -1 default, is ignored.
                int state = intent.getIntExtra("state", -1);
                switch (state) {
                    case 0:
                        SynthAppJni.get().setHeadsetPlugin(false);
                        break;
                    case 1:
                        SynthAppJni.get().setHeadsetPlugin(true);
                        break;
                    default:

                }
            }
        }
    }

    public boolean isShared() {
        // Set when shareApp starts a share; it stays true until resetShared.
        return mIsSharing;
    }

    public boolean resetShared() {
        // Always returns false, the value just stored.
        mIsSharing = false;
        return mIsSharing;
    }

    private ActivityManager.MemoryInfo getAvailableMemory() {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // getMemoryInfo fills the passed object in place.
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo;
    }

    public void showPurchaseDialog(final String preference) {
        // Cannot be dismissed without a choice; preference labels the cancel and share analytics
        // events.
        new AlertDialog.Builder(this).setMessage("In order to save a project or record, share the app, or purchase a full version.")
                .setNeutralButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Event.sendCancel(preference);
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("PURCHASE", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        getFullVersion(null);
                    }
                })
                .setNegativeButton("SHARE", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        shareApp(preference);
                    }
                }).setCancelable(false)
                .show();
    }

    public void shareApp(String event) {
        Event.sendShare(event);
        try {

            // The flag is set before the chooser starts, so callers see it when they return from
            // the share.
            mIsSharing = true;
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Synthesizer!");
            String shareMessage = "\nPlaying and create powerful sounds\n";
            shareMessage = shareMessage + "https://play.google.com/store/apps/details?id=" + getPackageName() + "\n\n";
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
            startActivity(Intent.createChooser(shareIntent, "choose one"));
        } catch (android.content.ActivityNotFoundException anfe) {
            Toast.makeText(this, "application not found", Toast.LENGTH_SHORT).show();
        }
    }
}
