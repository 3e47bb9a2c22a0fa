/*
 * Bridges Java to the audio engine in the "native-lib" library: one lazily created shared instance
 * exposes native calls for playback, recording, the editor, effects, modulation, sequencers and
 * pads, and fans out engine events to listeners. jnicallback takes a channel and one of the NDK_*
 * action codes. Under LOCKER it picks the matching notify method, which calls the corresponding
 * JniListener method on each registered listener. addListener and removeListener change the
 * listener set under the same lock. destroy clears the listeners, calls destroyJni and drops the
 * instance, so the next get builds a fresh object with no listeners.
 */
package com.norvoro.electrodrum;

import android.support.v4.util.ArraySet;
import android.util.Log;

public class SynthAppJni {

    /**
     * Volatile so that the double-checked test in get never sees a reference to a partly
     * constructed object.
     */
    private static volatile SynthAppJni INSTANCE;
    /**
     * One lock guards both instance creation in get and every read or change of mListeners,
     * including the whole dispatch in jnicallback.
     */
    private static final Object LOCKER = new Object();
    /**
     * Action codes switched on in jnicallback; no constant uses 4, and any code without a case,
     * such as 4, is dropped without notifying anyone.
     */
    public static final int NDK_EOF = 0;
    public static final int NDK_LOAD_FILE = 1;
    public static final int NDK_ERROR_LOAD = 2;
    public static final int NDK_WAVEFORM_READY = 3;
    public static final int NDK_END_RECORD_BEAT = 5;
    public static final int NDK_SAVE_SUCESS = 6;
    public static final int NDK_LOAD_SAVE_SUCESS = 7;
    public static final int NDK_PROGRAM_QUANTAIZE_CHANGE = 8;
    public static final int NDK_END_PROCESS_SPLIT = 9;
    public static final int NDK_WF_OPEN_LONG_FILE = 10;
    public static final int NDK_WAVEFORM_SELECTED_READY = 11;
    public static final int NDK_BPM_DETECTED = 12;

    private double startLoop;
    private double endLoop;

    /**
     * A label's index differs between this list and MODULATIONS_MASTER: "X1 (master)" is index 7
     * here but 1 there. The master list is this one without the six entries from "LFO 1 (per ch.)"
     * to "Seq Curve 2 (per ch.)".
     */
    private String[] MODULATIONS = new String[] {
            "NONE", "LFO 1 (per ch.)", "LFO 2 (per ch.)", "LFO 1+2 (per ch.)", "ADSR (per ch.)", "Seq Curve 1 (per ch.)","Seq Curve 2 (per ch.)", "X1 (master)", "Y1 (master)", "X2 (master)", "Y2 (master)", "X3 (master)", "Y3 (master)","X4 (master)", "Y4 (master)", "Btn1 (master)", "Btn2 (master)", "Btn3 (master)", "Btn4 (master)",
            "Btn5 (master)", "Btn6 (master)", "Btn7 (master)", "Btn8 (master)", "Learn MIDI"
    };
    private String[] MODULATIONS_MASTER = new String[] {
            "NONE", "X1 (master)", "Y1 (master)", "X2 (master)", "Y2 (master)", "X3 (master)", "Y3 (master)","X4 (master)", "Y4 (master)", "Btn1 (master)", "Btn2 (master)", "Btn3 (master)", "Btn4 (master)",
            "Btn5 (master)", "Btn6 (master)", "Btn7 (master)", "Btn8 (master)", "Learn MIDI"
    };

    static {
        // Any Error or Exception from loading is only logged, so the class still initializes, but
        // each native method called afterwards throws UnsatisfiedLinkError.
        try {
            System.loadLibrary("native-lib");
        } catch (Error | Exception e) {
            Log.d("SynthAppJni error", e.getMessage());
        }
    }

    /**
     * Reads the volatile field once into a local, so the null check and the call use the same
     * object; does nothing if get was never called.
     */
    public static void destroy() {
        SynthAppJni instance = INSTANCE;
        if(instance != null) instance.onDestroy();
    }

    /**
     * ArraySet keeps one entry per listener, so adding the same listener twice still yields one
     * callback per event.
     */
    ArraySet<JniListener> mListeners = new ArraySet<>();

    public void addListener(JniListener listener) {
        synchronized (LOCKER) {
            mListeners.add(listener);
        }
    }

    public void removeListener(JniListener listener) {
        synchronized (LOCKER) {
            mListeners.remove(listener);
        }
    }

    public SynthAppJni() {
    }

    /**
     * Listeners are cleared before destroyJni, so they receive nothing from this object
     * afterwards. INSTANCE is nulled last, so a later get creates a new object rather than
     * returning this torn-down one.
     */
    private void onDestroy() {
        synchronized (LOCKER) {
            mListeners.clear();
        }
        destroyJni();
        INSTANCE = null;
    }

    /**
     * Double-checked locking: the unsynchronized test skips the lock once the instance exists, and
     * the second test inside the lock stops two threads that both saw null from creating two
     * objects.
     */
    public static SynthAppJni get() {
        if(INSTANCE == null) {
            synchronized (LOCKER) {
                if(INSTANCE == null) {
                    INSTANCE = new SynthAppJni();
                }
            }
        }
        return INSTANCE;
    }
    
    /**
     * LOCKER is held for the whole dispatch, so listener callbacks run on the calling thread while
     * addListener and removeListener on other threads wait. A slow listener therefore delays both
     * registration and later events. Every call is also logged at debug level.
     */
    public void jnicallback(int channel, int action) {
        Log.d("ndk", "fava jnicallback");
        synchronized (LOCKER) {
            switch (action) {
                case NDK_EOF :
                    notifyEOF(channel);
                    break;
                case NDK_LOAD_FILE :
                    notifyFileLoadSuccess(channel);
                    break;
                case NDK_ERROR_LOAD :
                    notifyFileErrorLoad(channel);
                    break;
                case NDK_WAVEFORM_READY :
                    notifyWaveformReady(channel);
                    break;
                case NDK_END_RECORD_BEAT :
                    notifyEndRecordBeat(channel);
                    break;
                case NDK_SAVE_SUCESS :
                    notifySaveSuccess(channel);
                    break;
                case NDK_LOAD_SAVE_SUCESS :
                    notifyLoadSaveSuccess(channel);
                    break;
                case NDK_PROGRAM_QUANTAIZE_CHANGE :
                    notifyProgramQuantizeChange(channel);
                    break;
                case NDK_END_PROCESS_SPLIT :
                    notifyEndProcessSplit(channel);
                    break;
                case NDK_WF_OPEN_LONG_FILE :
                    notifyWaveformOpenLongFile(channel);
                    break;
                case NDK_WAVEFORM_SELECTED_READY :
                    notifyWaveformSelectedReady(channel);
                    break;
                // The channel argument is ignored here; the values come from the engine.
                case NDK_BPM_DETECTED:
                    notifyBpmDetected();
                    break;
            }
        }
    }

    /**
     * Both values are read from the engine once, so every listener receives the same pair. The
     * native reads happen while LOCKER and this object's monitor are held.
     */
    private synchronized void notifyBpmDetected() {
        int bpm = getEditorBpm();
        int startMs = getEditorStartBeatMs();
        // Iterates by index with valueAt, which ArraySet supports; a listener added or removed
        // from inside its own callback changes size() mid-loop.
        for(int i=0; i<mListeners.size(); i++) {
            mListeners.valueAt(i).onEditorBpmDetected(bpm, startMs);
        }
    }

    private synchronized void notifyWaveformSelectedReady(int channel) {
        for (int j = 0; j < mListeners.size(); j++) {
            mListeners.valueAt(j).onWaveformSelectedReady(channel);
        }
    }

    private synchronized void notifyWaveformOpenLongFile(int channel) {
        for (int j = 0; j < mListeners.size(); j++) {
            mListeners.valueAt(j).onWaveformOpenLongFile(channel);
        }
    }

    private synchronized void notifyEndProcessSplit(int channel) {
        for (int j = 0; j < mListeners.size(); j++) {
            mListeners.valueAt(j).onEndProcessSplit(channel);
        }
    }

    private synchronized void notifyProgramQuantizeChange(int channel) {
        for (int j = 0; j < mListeners.size(); j++) {
            mListeners.valueAt(j).onProgramQuantizeChange(channel);
        }
    }

    private synchronized void notifyEndRecordBeat(int channel) {
        for(int j = 0; j < mListeners.size(); j++) {
            mListeners.valueAt(j).onEndRecordBeat(channel);
        }
    }

    /**
     * Unlike the other notify methods this one is public and can be called without jnicallback. It
     * then holds only this object's monitor, not LOCKER, which is the lock addListener and
     * removeListener take.
     */
    public synchronized void notifyWaveformReady(int channel) {
        for(int j = 0; j < mListeners.size(); j++) {
            mListeners.valueAt(j).onWaveformReady(channel);
        }
    }

    private synchronized void notifyFileLoadSuccess(int channel) {
        for(int j = 0; j < mListeners.size(); j++) {
            mListeners.valueAt(j).onFileLoadSuccess(channel);
        }
    }

    private synchronized void notifyFileErrorLoad(int channel) {
        for(int j = 0; j < mListeners.size(); j++) {
            mListeners.valueAt(j).onLoadFileError(channel);
        }
    }

    private synchronized void notifyEOF(int channel) {
        for(int j = 0; j < mListeners.size(); j++) {
            mListeners.valueAt(j).onEOF(channel);
        }
    }

    private synchronized void notifySaveSuccess(int channel) {
        for (int j = 0; j < mListeners.size(); j++) {
            mListeners.valueAt(j).onSaveSuccess(channel);
        }
    }

    private synchronized void notifyLoadSaveSuccess(int channel) {
        for (int j = 0; j < mListeners.size(); j++) {
            mListeners.valueAt(j).onLoadSaveSuccess(channel);
        }
    }

    /**
     * Returns the field itself rather than a copy, so writing into the returned array changes the
     * labels every later caller sees.
     */
    public String[] getModulationNames() {
        return MODULATIONS;
    }

    public String[] getModulationNamesMaster() {
        return MODULATIONS_MASTER;
    }

    /**
     * Each method matches one action code of jnicallback. Implementations are invoked while LOCKER
     * is held, on whatever thread called jnicallback. onEditorBpmDetected is the only one that
     * gets engine values instead of a channel.
     */
    public interface JniListener {
        void onWaveformReady(int channel);
        void onLoadFileError(int channel);
        void onFileLoadSuccess(int channel);
        void onEOF(int channel);
        void onEndRecordBeat(int channel);
        void onSaveSuccess(int channel);
        void onProgramQuantizeChange(int channel);
        void onEndProcessSplit(int channel);
        void onWaveformOpenLongFile(int channel);
        void onWaveformSelectedReady(int channel);
        void onEditorBpmDetected(int bpm, int startMs);
        void onLoadSaveSuccess(int channel);
    }

    /**
     * Private and used only by notifyBpmDetected. Each native method is bound through JNI by
     * package, class and method name, so renaming or moving any of them in Java alone breaks the
     * link at call time.
     */
    private native int getEditorBpm();

    /**
     * The range is passed as two doubles and the result comes back as a byte array, while
     * getRecordWaveformEditor below returns floats.
     */
    public native byte[] getWaveFormEditor(double start, double end);

    public native float[] getRecordWaveformEditor();

    public native void setEditorViewSizeSelected(int size);

    /**
     * Public, so callers can read it directly; notifyBpmDetected also reads it and passes it to
     * listeners as startMs.
     */
    public native int getEditorStartBeatMs();

    public native double getEndPosition(int channel);

    public native double getStartPositionEditor(int channel);

    public native double getEndPositionEditor(int channel);

    public native void deleteSplit(int position);

    public native double[] getEditorPositions();

    public native void updateSplitPosition(int position, double split);

    public native int addSplit(double position);

    /**
     * The editor loop bounds take no channel, unlike setStartLoop and setEndLoop, which take one
     * per call.
     */
    public native void setStartLoopEditor(double value);

    public native double getDurationEditor(int channel);

    public native void setEndLoopEditor(double value);

    /**
     * The parameter name fileaname is Java-side only; JNI binds native methods by method name and
     * signature, not by parameter names.
     */
    public native void processEditorIndexToChannel(String fileaname, int channel, int index);

    public native float[] getWaveformBuffer(int channel);

    public native void setEditorSensitive(float sensitiveLevel);

    public native float[] getRecordWaveform();

    public native void setLFOPresentWave(int mode, double value);

    public native double getLfoWavePresent(int mode);

    /**
     * Addressed by index, sensor and index_action, the same triple getSensorActive reads back.
     */
    public native void setSensorActive(int index,int sensor,int index_action,int value);

    public native int getSensorActive(int index,int sensor,int index_action);

    public native void enableSensor(boolean value, int index);

    public native int getBpm();

    public native void setBpm(int bpm);

    public native int getMasterQuantize();

    public native void setQuantize(int quantize);

    public native float getRecordPosition(int channel);

    public native double getMainRecordPositionMs();

    /**
     * Returns an int, not a boolean like isPlaying.
     */
    public native int isRecording();

    public native void play(int channel);

    public native void pause(int channel);

    public native void stopRecord();

    public native void startRecordEditor(String path);

    public native void stopRecordEditor();

    /**
     * setStartLoop and getStartPosition are declared next to each other; the loop end is set by
     * setEndLoop below.
     */
    public native void setStartLoop(int channel, double position);
    public native double getStartPosition(int channel);

    public native void setEndLoop(int channel, double position);

    public native void load(String path);

    public native String getLoadFileName();

    public native void setMuted(int channel, boolean isMuted);

    public native boolean getIsMuted(int channel);

    public native boolean getIsLock(int channel);

    public native double getRealPositionPercent(int channel);

    public native int getMode();

    public native boolean isPlaying(int channel);

    /**
     * The spelling of this name, like scrach, startScraching, pastProgram and setStoarge, is part
     * of the native symbol and must match the library exactly.
     */
    public native void scrach(int channel, double speed);

    public native void startScraching(int channel);

    public native void stopScraching(int channel);

    public native int getStereoProgress(int channel);

    public native void reset();

    public native int getWFIndexLoading(int channel);

    public native void setVolume(int channel , double progress);

    public native double getVolume(int channel);

    public native void setPitchTouch(float lastPitch, int currentSound);

    public native void setTempo(float progress, int channel);

    public native void setStereo(int currentSound, double left, double right , int mode);

    public native float[] getAllViewMeters();

    public native void synthApp(int toPlay, int noteNumber, boolean isSeq);

    /**
     * Public and callable directly, but only destroy also clears the listeners and drops INSTANCE.
     */
    public native void destroyJni();

    public native String getChannelPath(int channel);

    public native double getDuration(int channel);

    /**
     * Sets through setEnvADSR with X and Y values; getEnvADSRx and getEnvADSRy read the two
     * coordinates back separately, taking mode and point.
     */
    public native void setEnvADSR(int currentSound, int env, int adsrType, double Xvalue, double Yvalue);

    public native double getEnvADSRx(int currentSound, int mode, int point);

    public native double getEnvADSRy(int currentSound, int mode, int point);

    public native void setFxValue(int currentChannel, int currentFx, int mode, double value);

    public native double getFxValue(int currentChannel, int currentFx, int position);

    public native int getControlIndexFromMod(int ch, int mode, int position);

    /**
     * Takes the start and end bounds together with the index; getStartParamMod and getEndParamMod
     * read them back one at a time.
     */
    public native void setControlIndexFromMod(int ch, int mode, int position, int index, double start, double end);

    public native double getEndParamMod(int ch, int mode, int position, int index);
    public native double getStartParamMod(int ch, int mode, int position, int index);

    public native double getRealPositionPercentEditor();

    public native String getFxName(int currentFx, int position);

    public native String getFxValueName(int currentChannel, int currentFx, int position);

    public native void setCurrentChannel(int position);

    public native boolean isFxEnableC(int currentChannel);

    public native int getNumFxParam(int currentChannel, int currentFx);

    public native boolean isLoopMode(int currentSound);

    public native void setLoopMode(boolean isLoop, int currentSound);

    public native int getCurrentProgram();

    public native void setLFOTypeWave(int currentSound, int position, int type);

    public native int getLFOTypeWave(int currentSound, int position);

    public native void setSolo(int pos, boolean isSolo);

    public native boolean getIsSolo(int pos);

    public native void pianoKeyDown(int mode, double velocity);

    public native void pianoKeyUp(int key);

    /**
     * Controls are written and read by an int control number through setControlValue and
     * getControlValue.
     */
    public native void setControlValue(int control, double value);
    public native double getControlValue(int control);

    public native void setCurrentProgram(int position);

    public native void toggleSeqPattern(int i, int position);

    public native void activeSeq(int index, boolean isShift, boolean isPress);

    public native void resetSeq(int index);

    public native void setCurrentFolderPath(String folderPath);

    /**
     * A plain int from the engine; nothing on the Java side caches it.
     */
    public native int getBufferSize();

    public native void setTrigerPianoChannel(int channel, boolean value);
    public native void setControlPianoChannel(int channel, boolean value);

    public native int getSeqIndexEnable(int index);

    public native double getLFOAmplitudeWave(int currentChannel, int position);

    public native void setMediaPlayerActive(boolean value);

    public native void setLFOAmplitudeWave(int currentSound, int position, double x);
    public native double getLFORateWave(int currentChannel, int position);

    public native void setLFORateWave(int currentSound, int position, double v);

    public native void setFxEnable(int position, boolean active);

    public native boolean isFxEnable(int channelPosition, int currentChannel);

    public native boolean isEditMode();

    public native void setEditMode(boolean isEditMode);

    public native boolean isReverse(int currentChannel);

    public native void setReverse(boolean b, int currentChannel);

    /**
     * Returns a boolean, as playEditor does, while play and pause return nothing.
     */
    public native boolean playEditorBetween(int currentChannel,int checkpoint, double startMs, double endMs, double durMs);

    public native void pauseEditor(int currentChannel);

    public native void setBackground();

    public native void setForeground();

    public native void cancelRecordEditor();

    public native boolean getGlobalSeq();

    public native void setGlobalSeq(boolean b);

    public native boolean getSeqRunNoTrig(int seqNumber);

    public native void setSeqRunNoTrig(int seqNumber, boolean b);

    public native void openEditorChannel(int currentSound);

    public native void shiftSeq(int position, boolean isRight);

    public native void processWaveFormChannel(int mode, int index, double start, double time);

    public native byte[] getWaveformChannel(int channel, int index);

    public native byte getWaveFormSample(int channel, int index);

    public native double getPositionPercent(int channel);

    public native double getPositionMs(int channel);

    public native void setProgramQuantizeEnable(boolean b);

    public native boolean getProgramQuantizeEnable();

    public native void setMode(int mode);

    public native void cancelLoadWaveFrom();

    public native boolean isSequnecerActive(int position);

    public native void copyProgram();

    /**
     * beatPosition is a Java long, so the native side receives a 64-bit jlong, as in openFile,
     * openFileWaveform and openFileEditor.
     */
    public native void startPlayBeat(String path, long beatPosition);

    public native void stopPlayBeat();

    public native void pastProgram();

    public native void copySequencer(int position);

    public native void pastSequencer(int position);

    public native void setRecordSeq(int position, boolean b);

    public native boolean getRecordSeq(int position);

    public native void setPadTouchPauseMode(int position, boolean b);

    public native void setPadTouchTempo(int position, boolean b);

    public native void setPadTouchSingle(boolean b);

    public native void setPadTouchGlobal(boolean b);

    public native void setPadTouchPitch(int position, boolean b);

    public native void setPadTouchSeq(int position, boolean b);

    public native void startRecord(int channel, String path);

    /**
     * The pad touch flags come in pairs: the global and single flags take no position, while pause
     * mode, tempo, pitch and seq flags are per position.
     */
    public native boolean getPadTouchGlobal();

    public native boolean getPadTouchSeq(int position);

    public native boolean getPadTouchPauseMode(int position);

    public native boolean getPadTouchSingle();

    public native boolean getPadTouchPitch(int position);

    public native boolean getPadTouchTempo(int position);

    /**
     * setIsMasterQuantize and getIsMasterQuantize are separate from setProgramQuantizeEnable and
     * getProgramQuantizeEnable.
     */
    public native void setIsMasterQuantize(boolean b);
    public native boolean getIsMasterQuantize();

    public native int getRunSeqType(int position);

    public native void setRunSeqType(int position, int type);

    public native void playNoChangePosition(int currentSound);

    public native void setPositionEditorSelected(double positionPercent);

    public native boolean playEditor(int currentSound);

    public native void setHeadsetPlugin(boolean b);

    public native void startRecordBeat(String path);

    public native void stopRecordBeat();

    public native void openFileWaveform(String path, long beatPosition, int channel);

    public native void openFile(String path, long beatPosition, int channel);

    public native void openFileEditor(String path, long beatPosition);

    public native void enableSeqIndex(int seq, int index);

    public native boolean isRunOnIndexSeq(int seq, int index);

    public native int getBeatIndexSeq(int seq);

    public native void setBeatIndexSeq(int seq, int index);

    public native void setBpmEditor(int bpm);

    public native int getBeatGlobalController();

    public native void setBeatGlobalController(int bpm);

    public native int getBpmEditorStart();

    public native int getBpmEditorEnd();

    public native void setBpmEditorStart(int bpm);

    public native void setBpmEditorEnd(int bpm);

    public native void detectBpm(int index);

    public native double getBeatSync();

    /**
     * Takes the same argument shape as setControlIndexFromMod, minus the control index value, with
     * startADSR in place of mode.
     */
    public native void setStartEndParamMod(int ch, int startADSR, int position, int index, double start, double end);

    public native int getFxOrder(int ch, int position);

    public native void setOrderFx(int ch, int position, int order);

    public native int getFxParamTypeValue(int ch, int position,int order);

    public native void log();

    public native void save(String path);

    public native void updateSensorParam(double x, double y, double z);

    public native int getFxSize();

    public native void setVersion(int version);

    /**
     * Takes a path and a name as two separate strings, unlike save, which takes one path.
     */
    public native void setStoarge(String path, String name);

    public native void setSeqPatterVal(int i, int position, int x, double y);

    public native double getSeqPattern(int i, int position, int x);

    public native void activeFx(int ch, int fx, boolean active);

    /**
     * Paired with getIsLock, which reads the flag per channel.
     */
    public native void setLock(int position, boolean b);
}
