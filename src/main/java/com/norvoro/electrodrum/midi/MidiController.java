/*
 * Receives MIDI input from attached devices and hands each parsed message to a single listener.
 * init checks for the MIDI feature and registers a device callback. It then pushes the devices
 * already present through that callback, skipping any named AndroidMidiScope. Each added device is
 * counted, announced with a toast and opened, and every output port of the opened device is
 * connected to a receiver. The receiver turns the raw bytes into a small int array with getMessage
 * and passes it to onData. Static helpers map status bytes to the index constants and to display
 * names.
 */
package com.norvoro.electrodrum.midi;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.midi.MidiDevice;
import android.media.midi.MidiDeviceInfo;
import android.media.midi.MidiDeviceStatus;
import android.media.midi.MidiManager;
import android.media.midi.MidiOutputPort;
import android.media.midi.MidiReceiver;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.widget.Toast;

import java.io.IOException;

@RequiresApi(api = Build.VERSION_CODES.M)
public class MidiController {
    /**
     * Shared result buffer: slot 0 is the command index, slot 1 the channel, and slots 2 and 3 the
     * data bytes. The same array is returned for every message.
     */
    int[] mResData = new int[4];
    private Context mContext;
    private MidiManager mMidiManager;
    /**
     * Counts added minus removed devices; isMidiPluggedIn treats a positive count as connected.
     */
    private int mNumDeviceAdded = 0;
    private MidiControllerListener mListener;
    private Handler mMainHandler;

    /**
     * These values match what getIndex returns for channel commands, and they index
     * CHANNEL_COMMAND_NAMES.
     */
    public static final int NOTE_OFF = 0;
    public static final int NOTE_ON = 1;
    public static final int PLAY_TOUCH = 2;
    public static final int CONTROL = 3;
    public static final int PROGRAM = 4;
    public static final int PRESSURE = 5;
    public static final int BEND = 6;
    public static final String[] CHANNEL_COMMAND_NAMES = {
            "NoteOff", "NoteOn", "PolyTouch", "Control",
            "Program", "Pressure", "Bend"};

    public static final String[] SYSTEM_COMMAND_NAMES = {
            "SysEx", "TimeCode", "SongPos", "SongSel", "F4", "F5", "TuneReq", "EndSysex",
            "TimingClock", "F9", "Start", "Continue", "Stop", "FD", "ActiveSensing", "Reset",
    };

    /**
     * For example, 0xF8 selects entry 8, TimingClock, and 0x93 gives (9 & 7) = 1, NoteOn.
     */
    public static String getName(int command) {
        if (command >= 240) { //0xf0
            return SYSTEM_COMMAND_NAMES[command & 0xf];
        } else if (command >= 128) {// 0x80
            return CHANNEL_COMMAND_NAMES[(command >> 4) & 0x7];
        }
        return "data";
    }

    public boolean isMidiPluggedIn() {
        return mMidiManager != null && mNumDeviceAdded > 0;
    }

    class MyReceiver extends MidiReceiver {
        @Override
        public void onSend(byte[] data, int offset, int count, long timestamp)
                throws IOException {
            if (mListener != null)
                mListener.onData(getMessage(data, offset));
        }
    }

    /**
     * Parses one message starting at index. For 0x93 0x3C 0x64 it fills {1, 4, 60, 100}: NOTE_ON,
     * channel 3+1, then note and velocity.
     */
    private int[] getMessage(byte[] data, int index) {
        int command = data[index++] & 0xff;
        mResData[0] = getIndex(command & 0xff);
        int len = MidiConstants.getBytesPerMessage((byte) command) - 1;
        // The channel is written only for channel-voice status bytes; system messages leave slot 1
        // as it was.
        if (command >= 0x80 && command < 0xf0) {
            mResData[1] = (command & 0x0f) + 1;
        }
        // At most two data bytes fit, because slots 2 and 3 are the only ones left.
        for (int i = 0; i < len && i + 2 < mResData.length; i++) {
            mResData[i + 2] = data[index++];
        }
        return mResData;
    }

    public static int getIndex(int command) {
        if (command >= 0xf0) { //0xf0
            // System commands are offset by 7, past BEND, e.g. 0xF8 gives 15.
            return (command & 0xf) + 7;
        } else if (command >= 128) {// 0x80
            // The top nibble 0x8..0xE, masked with 7, maps onto NOTE_OFF..BEND; for example, 0xE0
            // gives 6.
            return (command >> 4) & 0x7;
        }
        // Bytes below 0x80 are data bytes, not status bytes.
        return -1;
    }

    public void init(final Context context, MidiControllerListener listener) {
        if (context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_MIDI)) {
            mMidiManager = (MidiManager) context
                    .getSystemService(Context.MIDI_SERVICE);
            if (mMidiManager != null) {
                // mContext must be set before onDeviceAdded runs below, since the toast uses it.
                mContext = context;
                mListener = listener;
                // The callback and device-open events are delivered on the looper of the thread
                // that calls init.
                mMainHandler = new Handler();
                mMidiManager.registerDeviceCallback(mDeviceCallBack,
                        mMainHandler);
                // Devices already attached do not raise onDeviceAdded, so they are fed to the
                // callback by hand.
                for(int i=0; i<mMidiManager.getDevices().length; i++) {
                    if(mMidiManager.getDevices()[i].getProperties()!=null && mMidiManager.getDevices()[i].getProperties().getString(MidiDeviceInfo.PROPERTY_NAME)!=null
                            && !mMidiManager.getDevices()[i].getProperties().getString(MidiDeviceInfo.PROPERTY_NAME).equals("AndroidMidiScope"))
                            mDeviceCallBack.onDeviceAdded(mMidiManager.getDevices()[i]);
                }
            }
        }
    }


    private MidiManager.DeviceCallback mDeviceCallBack = new MidiManager.DeviceCallback() {
        public void onDeviceAdded(MidiDeviceInfo device) {
            mNumDeviceAdded++;
            Toast.makeText(mContext,
                    "MIDI detected - " + device.getProperties()
                            .getString(MidiDeviceInfo.PROPERTY_NAME),
                    Toast.LENGTH_SHORT).show();
            if (mMidiManager != null) {
                // Opening is asynchronous; the opened device arrives in mDeviceOpenListener.
                mMidiManager.openDevice(device, mDeviceOpenListener, mMainHandler);
            }
        }

        public void onDeviceRemoved(MidiDeviceInfo device) {
            mNumDeviceAdded--;
        }

        public void onDeviceStatusChanged(MidiDeviceStatus status) {
        }
    };

    private void connectToDevice(MidiDevice device) {
        MidiDeviceInfo info = device.getInfo();

        // Every output port gets its own receiver, and each receiver forwards to the same
        // listener.
        for (int i = 0; i < info.getOutputPortCount(); ++i) {
            MidiOutputPort outputPort = device.openOutputPort(i);
            outputPort.connect(new MyReceiver());
        }
    }

    private MidiManager.OnDeviceOpenedListener mDeviceOpenListener = new MidiManager.OnDeviceOpenedListener() {
        public void onDeviceOpened(MidiDevice device) {
            try {
                connectToDevice(device);
            } catch (Throwable t) {
            }
        }
    };

    /**
     * Describes an object that can report whether MIDI is connected, accept a data listener and
     * switch a learn state on or off.
     */
    public interface MidiControllerLearnListener {
        boolean isMidiPluggedIn();
        void setMidiControllerListener(MidiController.MidiControllerListener listener);
        void setStateLearn(boolean state);
    }

    public interface MidiControllerListener {
        void onData(int[] data);
    }

}
