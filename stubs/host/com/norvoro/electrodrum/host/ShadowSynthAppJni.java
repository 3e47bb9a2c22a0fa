// Stand-in for the absent audio engine (native-lib): a Robolectric shadow of SynthAppJni's natives.
package com.norvoro.electrodrum.host;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.norvoro.electrodrum.SynthAppJni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.IntStream;

/**
 * The stand-in for native-lib, the app's absent audio engine, under Robolectric. It keeps what
 * the app sets, per program where the app switches programs, and answers what the app
 * waits for through jnicallback, posted to the main looper as from the engine's thread. Sounds
 * are 16-bit PCM WAVs; recordings are silent, as there is no microphone here. Positions follow
 * SystemClock.uptimeMillis.
 *
 * Natives that the app calls but whose Robolectric default (no effect, 0, false or null) is the
 * right answer here are left out: the setters of things nothing reads back (version, storage,
 * folder, media player, current channel, piano control, tempo touch,
 * selected view size), log, destroyJni, pianoKeyUp, stopScraching, cancelLoadWaveFrom, getMode
 * (play mode), getRecordWaveform and getRecordWaveformEditor (null: the app draws silence), and
 * getWFIndexLoading and getWaveFormSample, read only after NDK_WF_OPEN_LONG_FILE, never sent.
 * Natives that nothing in the app calls are left out too.
 */
@Implements(SynthAppJni.class)
public class ShadowSynthAppJni {
    private static final String[] FX_NAMES = {"Delay", "Reverb", "Flanger", "Filter"};
    private static final String[][] FX_PARAMS = {{"Time", "Feedback", "Mix"},
            {"Size", "Damping", "Mix"}, {"Rate", "Depth", "Mix"},
            {"Cutoff", "Resonance", "Gain", "Width", "Q", "Type"}};
    /**
     * FxParamView's types: 0 fader, 1 radio, 2 numeric, 3 knob. The filter's radio (low, high,
     * band, notch, peak, shelf) shows the first five parameters by FxParamViewRb's table, so it
     * comes after them.
     */
    private static final int[][] FX_TYPES = {{2, 0, 3}, {3, 3, 0}, {3, 3, 0}, {0, 3, 3, 3, 3, 1}};
    /** Names of the channel's own parameters, which the app passes as FX and parameter -1 to -4. */
    private static final String[] CHANNEL_PARAMS = {"Gain", "Pitch", "Tempo", "Pan"};
    /** Attack, decay, the two sustain points and release, as fractions of the view. */
    private static final double[][] ENVELOPE = {{0.1, 1}, {0.3, 0.7}, {0.5, 0.7}, {0.8, 0.7}, {1, 0}};
    /** What a sequencer's copy and paste carry: SequencerFragment refreshes only these after a paste. */
    private static final String[] SEQUENCER = {"steps", "last step"};
    private static final int EDITOR = -2;

    @RealObject
    private SynthAppJni mReal;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /** What a save keeps: the global values, the 8 programs and the 16 channels' sounds. */
    private final Map<String, Object> mGlobal = new ConcurrentHashMap<>();
    private List<Map<String, Object>> mPrograms = newPrograms();
    private final Sound[] mSounds = new Sound[16];
    private byte[] mProgramClipboard, mSequencerClipboard;
    private String mLoadFileName;

    private final Voice[] mVoices = new Voice[16];
    private final double[] mScratchFrom = new double[16];
    private final long[] mSequencerSince = new long[17];
    private final boolean[] mPianoTrigger = new boolean[16];
    private int mSampleRate = 44100, mBufferSize = 256;

    /** The channel's (startRecord), the mix's (startRecordBeat) and the editor's, while they run. */
    private Recording mRecord, mBeatRecord, mEditorRecord;

    private Sound mEditor;
    private final List<Double> mSplits = new ArrayList<>();
    private final Voice mEditorVoice = new Voice();
    private double mEditorStart, mEditorEnd;
    private int mEditorWidth, mEditorBpm = 120, mEditorStartBeatMs;
    private boolean mEditMode;

    public ShadowSynthAppJni() {
        Arrays.setAll(mVoices, i -> new Voice());
    }

    /** A sound's file, the samples of its first channel and its sample rate. */
    private static final class Sound {
        final String path;
        final short[] samples;
        final int rate;

        Sound(String path, short[] samples, int rate) {
            this.path = path;
            this.samples = samples;
            this.rate = rate;
        }

        double durationMs() {
            return samples.length * 1000.0 / rate;
        }
    }

    /** A recording: its file, the channel it is for (startRecord's) and since when it runs. */
    private static final class Recording {
        final String path;
        final int channel;
        final long since = now();

        Recording(String path, int channel) {
            this.path = path;
            this.channel = channel;
        }

        /** Writes it as silence of its length; returns its path. */
        String writeSilence(int rate) {
            write(path, new short[(int) ((now() - since) * rate / 1000)], rate);
            return path;
        }
    }

    /**
     * A playing sound: from a position in ms, since an uptime, or paused there when since is -1.
     * Read and changed under the shadow's lock, as MainFragment's thread reads the positions.
     */
    private static final class Voice {
        double from;
        long since = -1;

        void playFrom(double ms, long at) {
            from = ms;
            since = at;
        }

        void pauseAt(double ms) {
            from = ms;
            since = -1;
        }

        /** Moves to ms, playing on from there if it was playing. */
        void moveTo(double ms) {
            from = ms;
            if (since >= 0) since = now();
        }

        /** Where it is between start and end; at their end it stops, or wraps when looping. */
        double position(double start, double end, boolean loop, boolean reverse) {
            if (since < 0) return from;
            double span = end - start;
            double played = (reverse ? end - from : from - start) + Math.max(0, now() - since);
            if (played >= span) {
                if (!loop || span <= 0) {
                    pauseAt(reverse ? end : start);
                    return from;
                }
                played %= span;
            }
            return reverse ? end - played : start + played;
        }
    }

    // Engine, tempo and programs

    @Implementation
    protected void synthApp(int sampleRate, int bufferSize, boolean isSeq) {
        mSampleRate = sampleRate;
        mBufferSize = bufferSize;
    }

    @Implementation
    protected int getBufferSize() {
        return mBufferSize;
    }

    @Implementation
    protected int getBpm() {
        return value(mGlobal, "bpm", 120);
    }

    @Implementation
    protected void setBpm(int bpm) {
        mGlobal.put("bpm", bpm);
    }

    /** An index into the app's quantize names, like every beat index here; 18 is "1/16". */
    @Implementation
    protected int getMasterQuantize() {
        return value(mGlobal, "quantize", 18);
    }

    @Implementation
    protected void setQuantize(int quantize) {
        mGlobal.put("quantize", quantize);
    }

    @Implementation
    protected boolean getIsMasterQuantize() {
        return value(mGlobal, "master quantize", false);
    }

    @Implementation
    protected void setIsMasterQuantize(boolean on) {
        mGlobal.put("master quantize", on);
    }

    @Implementation
    protected double getBeatSync() {
        return beats(getMasterQuantize());
    }

    @Implementation
    protected int getBeatGlobalController() {
        return value(mGlobal, "beat global", 6);
    }

    @Implementation
    protected void setBeatGlobalController(int beat) {
        mGlobal.put("beat global", beat);
    }

    @Implementation
    protected boolean getProgramQuantizeEnable() {
        return value(mGlobal, "program quantize", false);
    }

    @Implementation
    protected void setProgramQuantizeEnable(boolean on) {
        mGlobal.put("program quantize", on);
    }

    @Implementation
    protected int getCurrentProgram() {
        return value(mGlobal, "program", 0);
    }

    /** With program quantize on, the switch comes later and is announced to the app. */
    @Implementation
    protected void setCurrentProgram(int program) {
        if (!getProgramQuantizeEnable()) {
            mGlobal.put("program", program);
            return;
        }
        mMainHandler.post(() -> {
            mGlobal.put("program", program);
            mReal.jnicallback(program, SynthAppJni.NDK_PROGRAM_QUANTAIZE_CHANGE);
        });
    }

    @Implementation
    protected void copyProgram() {
        mProgramClipboard = bytes(program());
    }

    @Implementation
    @SuppressWarnings("unchecked")
    protected void pastProgram() {
        if (mProgramClipboard != null) {
            mPrograms.set(getCurrentProgram(), (Map<String, Object>) object(mProgramClipboard));
        }
    }

    @Implementation
    protected void reset() {
        // The program toolbar's values stay: after a reset the app reads back only tempo and quantize.
        mGlobal.keySet().retainAll(List.of("program", "program quantize", "beat global"));
        mPrograms = newPrograms();
        Arrays.fill(mSounds, null);
        Arrays.setAll(mVoices, i -> new Voice());
        mLoadFileName = null;
    }

    @Implementation
    protected void save(String path) {
        String[] paths = new String[16];
        Arrays.setAll(paths, this::getChannelPath);
        try {
            Files.write(Paths.get(path), bytes(new Object[] {mGlobal, mPrograms, paths}));
        } catch (IOException e) {
            return;
        }
        mLoadFileName = path;
        answer(0, SynthAppJni.NDK_SAVE_SUCESS);
    }

    /** Not a saved project: -5, which MainFragment shows as a load error. */
    @Implementation
    @SuppressWarnings("unchecked")
    protected void load(String path) {
        Map<String, Object> global;
        List<Map<String, Object>> programs;
        String[] paths;
        try {
            Object[] state = (Object[]) object(Files.readAllBytes(Paths.get(path)));
            global = (Map<String, Object>) state[0];
            programs = (List<Map<String, Object>>) state[1];
            paths = (String[]) state[2];
        } catch (IOException | RuntimeException e) {
            answer(-5, SynthAppJni.NDK_ERROR_LOAD);
            return;
        }
        reset();
        mGlobal.clear(); // the program toolbar's values too: it reads them back after a load
        mGlobal.putAll(global);
        mPrograms = programs;
        for (int i = 0; i < 16; i++) {
            mSounds[i] = read(paths[i]);
        }
        mLoadFileName = path;
        answer(0, SynthAppJni.NDK_LOAD_SAVE_SUCESS);
    }

    @Implementation
    protected String getLoadFileName() {
        return mLoadFileName;
    }

    /**
     * What the app last told the engine of its audio focus and of a headset: SynthAppJni has no
     * getter for them, so isBackground and isHeadsetPlugged are public, for MainActivityTest.
     */
    private volatile boolean mBackground, mHeadset;

    @Implementation
    protected void setBackground() {
        mBackground = true;
    }

    @Implementation
    protected void setForeground() {
        mBackground = false;
    }

    public boolean isBackground() {
        return mBackground;
    }

    @Implementation
    protected void setHeadsetPlugin(boolean plugged) {
        mHeadset = plugged;
    }

    public boolean isHeadsetPlugged() {
        return mHeadset;
    }

    @Implementation
    protected boolean isEditMode() {
        return mEditMode;
    }

    @Implementation
    protected void setEditMode(boolean editMode) {
        mEditMode = editMode;
    }

    // Channels: sounds, playback, mixer

    @Implementation
    protected void openFile(String path, long beatPosition, int channel) {
        Sound sound = read(path);
        if (sound == null) {
            answer(channel, SynthAppJni.NDK_ERROR_LOAD);
            return;
        }
        mSounds[channel] = sound;
        mVoices[channel] = new Voice();
        for (Map<String, Object> program : mPrograms) {
            program.remove(key("loop start", channel));
            program.remove(key("loop end", channel));
        }
        answer(channel, SynthAppJni.NDK_LOAD_FILE);
    }

    @Implementation
    protected String getChannelPath(int channel) {
        return mSounds[channel] != null ? mSounds[channel].path : "";
    }

    @Implementation
    protected double getDuration(int channel) {
        return mSounds[channel] != null ? mSounds[channel].durationMs() : 0;
    }

    /**
     * The answer's number is the byte count that the app then fetches with getWaveformChannel; the
     * editor's (-2) is the whole sound for its overview, which it fetches as -3.
     */
    @Implementation
    protected void processWaveFormChannel(int channel, int bytes, double start, double time) {
        answer(bytes, channel == EDITOR ? SynthAppJni.NDK_WAVEFORM_SELECTED_READY : SynthAppJni.NDK_WAVEFORM_READY);
    }

    @Implementation
    protected byte[] getWaveformChannel(int channel, int bytes) {
        return peaks(channel < 0 ? mEditor : mSounds[channel], 0, 1, bytes);
    }

    @Implementation
    protected double getStartPosition(int channel) {
        return value(program(), key("loop start", channel), 0.0);
    }

    @Implementation
    protected void setStartLoop(int channel, double ms) {
        program().put(key("loop start", channel), ms);
    }

    @Implementation
    protected double getEndPosition(int channel) {
        return value(program(), key("loop end", channel), getDuration(channel));
    }

    @Implementation
    protected void setEndLoop(int channel, double ms) {
        program().put(key("loop end", channel), ms);
    }

    /** The editor passes -1. */
    @Implementation
    protected boolean isLoopMode(int channel) {
        return value(program(), key("loop", channel), false);
    }

    @Implementation
    protected void setLoopMode(boolean loop, int channel) {
        program().put(key("loop", channel), loop);
    }

    @Implementation
    protected boolean isReverse(int channel) {
        return value(program(), key("reverse", channel), false);
    }

    @Implementation
    protected void setReverse(boolean reverse, int channel) {
        program().put(key("reverse", channel), reverse);
    }

    /**
     * With the pad's pause mode a touch pauses a playing pad and plays a paused one on; with master
     * quantize on, the sound starts on the next beat of the quantize value.
     */
    @Implementation
    protected synchronized void play(int channel) {
        if (getPadTouchPauseMode(channel)) {
            if (isPlaying(channel)) pause(channel);
            else playNoChangePosition(channel);
            return;
        }
        double beatMs = beatMs(getMasterQuantize());
        mVoices[channel].playFrom(isReverse(channel) ? getEndPosition(channel) : getStartPosition(channel),
                getIsMasterQuantize() ? (long) ((Math.floor(now() / beatMs) + 1) * beatMs) : now());
    }

    @Implementation
    protected synchronized void playNoChangePosition(int channel) {
        mVoices[channel].playFrom(channelPosition(channel), now());
    }

    @Implementation
    protected synchronized void pause(int channel) {
        mVoices[channel].pauseAt(channelPosition(channel));
    }

    @Implementation
    protected synchronized boolean isPlaying(int channel) {
        channelPosition(channel); // stops a sound that has reached its end
        return mVoices[channel].since >= 0;
    }

    /**
     * How far a playing pad is through its loop, 0 to 1; 0 when it is not playing, -1 while it
     * waits for the beat.
     */
    @Implementation
    protected synchronized double getPositionPercent(int channel) {
        double position = channelPosition(channel), start = getStartPosition(channel);
        double end = getEndPosition(channel);
        if (mVoices[channel].since > now()) return -1;
        if (mVoices[channel].since < 0 || end <= start) return 0;
        return (isReverse(channel) ? end - position : position - start) / (end - start);
    }

    /** Where the sound is, as a fraction of its duration. */
    @Implementation
    protected synchronized double getRealPositionPercent(int channel) {
        double duration = getDuration(channel);
        return duration > 0 ? channelPosition(channel) / duration : 0;
    }

    @Implementation
    protected synchronized void startScraching(int channel) {
        mScratchFrom[channel] = channelPosition(channel);
    }

    @Implementation
    protected synchronized void scrach(int channel, double offsetMs) {
        mVoices[channel].moveTo(Math.max(0, Math.min(getDuration(channel), mScratchFrom[channel] + offsetMs)));
    }

    @Implementation
    protected void setTrigerPianoChannel(int channel, boolean trigger) {
        mPianoTrigger[channel] = trigger;
    }

    @Implementation
    protected synchronized void pianoKeyDown(int key, double velocity) {
        for (int channel = 0; channel < 16; channel++) {
            if (mPianoTrigger[channel]) play(channel);
        }
    }

    /** 0 to 1; the master passes -1. */
    @Implementation
    protected double getVolume(int channel) {
        return value(program(), key("volume", channel), 1.0);
    }

    @Implementation
    protected void setVolume(int channel, double volume) {
        program().put(key("volume", channel), volume);
    }

    @Implementation
    protected boolean getIsMuted(int channel) {
        return value(program(), key("muted", channel), false);
    }

    @Implementation
    protected void setMuted(int channel, boolean muted) {
        program().put(key("muted", channel), muted);
    }

    @Implementation
    protected boolean getIsSolo(int channel) {
        return value(program(), key("solo", channel), false);
    }

    @Implementation
    protected void setSolo(int channel, boolean solo) {
        program().put(key("solo", channel), solo);
    }

    @Implementation
    protected boolean getIsLock(int channel) {
        return value(program(), key("lock", channel), false);
    }

    @Implementation
    protected void setLock(int channel, boolean lock) {
        program().put(key("lock", channel), lock);
    }

    /**
     * Left and right of the 16 channels, then of the master: volume and pan of what plays; the
     * master's level is the loudest channel's times the master volume.
     */
    @Implementation
    protected synchronized float[] getAllViewMeters() {
        float[] meters = new float[34];
        boolean solo = IntStream.range(0, 16).anyMatch(this::getIsSolo);
        double master = 0;
        for (int channel = 0; channel < 16; channel++) {
            boolean heard = isPlaying(channel) && !getIsMuted(channel) && (!solo || getIsSolo(channel));
            double level = heard ? getVolume(channel) : 0;
            master = Math.max(master, level);
            meter(meters, channel, channel, level);
        }
        meter(meters, 16, -1, master * getVolume(-1));
        return meters;
    }

    @Implementation
    protected boolean getPadTouchGlobal() {
        return value(mGlobal, "touch global", false);
    }

    @Implementation
    protected void setPadTouchGlobal(boolean on) {
        mGlobal.put("touch global", on);
    }

    @Implementation
    protected boolean getPadTouchSingle() {
        return value(mGlobal, "touch single", false);
    }

    @Implementation
    protected void setPadTouchSingle(boolean on) {
        mGlobal.put("touch single", on);
    }

    @Implementation
    protected boolean getPadTouchPitch(int channel) {
        return value(program(), key("touch pitch", channel), false);
    }

    @Implementation
    protected void setPadTouchPitch(int channel, boolean on) {
        program().put(key("touch pitch", channel), on);
    }

    /**
     * The pitch that a drag on a pad last gave its channel: SynthAppJni has no getter for it, so
     * pitchTouch is public, for MainFragmentTest.
     */
    private final Map<Integer, Float> mPitchTouch = new ConcurrentHashMap<>();

    @Implementation
    protected void setPitchTouch(float pitch, int channel) {
        mPitchTouch.put(channel, pitch);
    }

    public float pitchTouch(int channel) {
        return mPitchTouch.getOrDefault(channel, 0f);
    }

    @Implementation
    protected boolean getPadTouchTempo(int channel) {
        return value(program(), key("touch tempo", channel), false);
    }

    @Implementation
    protected void setPadTouchTempo(int channel, boolean on) {
        program().put(key("touch tempo", channel), on);
    }

    @Implementation
    protected boolean getPadTouchSeq(int channel) {
        return value(program(), key("touch seq", channel), false);
    }

    @Implementation
    protected void setPadTouchSeq(int channel, boolean on) {
        program().put(key("touch seq", channel), on);
    }

    @Implementation
    protected boolean getPadTouchPauseMode(int channel) {
        return value(program(), key("touch pause", channel), false);
    }

    @Implementation
    protected void setPadTouchPauseMode(int channel, boolean on) {
        program().put(key("touch pause", channel), on);
    }

    @Implementation
    protected double getEnvADSRx(int channel, int envelope, int point) {
        return value(program(), key("adsr", channel, envelope, point), ENVELOPE[point])[0];
    }

    @Implementation
    protected double getEnvADSRy(int channel, int envelope, int point) {
        return value(program(), key("adsr", channel, envelope, point), ENVELOPE[point])[1];
    }

    @Implementation
    protected void setEnvADSR(int channel, int envelope, int point, double x, double y) {
        program().put(key("adsr", channel, envelope, point), new double[] {x, y});
    }

    /** LfoFragment's, two per channel. */
    @Implementation
    protected int getLFOTypeWave(int channel, int lfo) {
        return value(program(), key("lfo type", channel, lfo), 0);
    }

    @Implementation
    protected void setLFOTypeWave(int channel, int lfo, int type) {
        program().put(key("lfo type", channel, lfo), type);
    }

    @Implementation
    protected double getLFORateWave(int channel, int lfo) {
        return value(program(), key("lfo rate", channel, lfo), 0.5);
    }

    @Implementation
    protected void setLFORateWave(int channel, int lfo, double rate) {
        program().put(key("lfo rate", channel, lfo), rate);
    }

    @Implementation
    protected double getLFOAmplitudeWave(int channel, int lfo) {
        return value(program(), key("lfo amplitude", channel, lfo), 0.5);
    }

    @Implementation
    protected void setLFOAmplitudeWave(int channel, int lfo, double amplitude) {
        program().put(key("lfo amplitude", channel, lfo), amplitude);
    }

    @Implementation
    protected double getControlValue(int control) {
        return value(program(), key("control", control), 0.0);
    }

    @Implementation
    protected void setControlValue(int control, double value) {
        program().put(key("control", control), value);
    }

    // Recording: silent WAVs of the recorded length

    @Implementation
    protected void startRecord(int channel, String path) {
        mRecord = new Recording(path, channel);
    }

    /** The recording becomes the channel's sound. */
    @Implementation
    protected void stopRecord() {
        Recording recording = mRecord;
        mRecord = null;
        if (recording != null) openFile(recording.writeSilence(mSampleRate), 0, recording.channel);
    }

    /** The channel recording, or -1. */
    @Implementation
    protected int isRecording() {
        Recording recording = mRecord;
        return recording != null ? recording.channel : -1;
    }

    @Implementation
    protected void startRecordBeat(String path) {
        mBeatRecord = new Recording(path, -1);
    }

    /** 0 is outside MainFragment's message codes, so it opens the dialog that names the recording. */
    @Implementation
    protected void stopRecordBeat() {
        Recording recording = mBeatRecord;
        mBeatRecord = null;
        if (recording == null) return;
        recording.writeSilence(mSampleRate);
        answer(0, SynthAppJni.NDK_END_RECORD_BEAT);
    }

    /** Read by MainFragment's thread. */
    @Implementation
    protected double getMainRecordPositionMs() {
        Recording recording = mBeatRecord;
        return recording != null ? now() - recording.since : 0;
    }

    @Implementation
    protected void startRecordEditor(String path) {
        mEditorRecord = new Recording(path, -1);
    }

    @Implementation
    protected void stopRecordEditor() {
        Recording recording = mEditorRecord;
        mEditorRecord = null;
        if (recording != null) openFileEditor(recording.writeSilence(mSampleRate), 0);
    }

    @Implementation
    protected void cancelRecordEditor() {
        mEditorRecord = null;
    }

    // Editor: its own sound (channel -2 in the callbacks), splits, playback and tempo

    @Implementation
    protected void openEditorChannel(int channel) {
        loadEditor(mSounds[channel] != null ? mSounds[channel] : new Sound(null, new short[0], mSampleRate));
    }

    /** Not a readable WAV: -5, as -2 + 1 would read as MainFragment's save message. */
    @Implementation
    protected void openFileEditor(String path, long beatPosition) {
        Sound sound = read(path);
        if (sound == null) {
            answer(-5, SynthAppJni.NDK_ERROR_LOAD);
            return;
        }
        answer(EDITOR, SynthAppJni.NDK_LOAD_FILE);
        loadEditor(sound);
    }

    /**
     * Called from EditChannelFragment.onWaveformReady with the file that loadEditor wrote from the
     * editor's sound, kept already, and the width of the editor's view: the byte count of
     * getWaveFormEditor. It answers nothing, since that caller would be called again.
     */
    @Implementation
    protected void openFileWaveform(String path, long beatPosition, int width) {
        mEditorWidth = width;
    }

    /** Peaks of the part from start, offset long, both fractions of the sound. */
    @Implementation
    protected byte[] getWaveFormEditor(double start, double offset) {
        return peaks(mEditor, start, offset, mEditorWidth);
    }

    @Implementation
    protected double getDurationEditor(int channel) {
        return mEditor != null ? mEditor.durationMs() : 0;
    }

    /** Splits where the sound rises to level (0 to 1) after 10 ms below it. */
    @Implementation
    protected void setEditorSensitive(float level) {
        split(onsets(level));
        answer(mSplits.size(), SynthAppJni.NDK_END_PROCESS_SPLIT);
    }

    /** In ms, from 0 to the duration. */
    @Implementation
    protected double[] getEditorPositions() {
        return mSplits.stream().mapToDouble(Double::doubleValue).toArray();
    }

    @Implementation
    protected int addSplit(double ms) {
        int index = 0;
        while (index < mSplits.size() && mSplits.get(index) < ms) index++;
        mSplits.add(index, ms);
        return index;
    }

    @Implementation
    protected void deleteSplit(int index) {
        mSplits.remove(index);
    }

    @Implementation
    protected void updateSplitPosition(int index, double ms) {
        mSplits.set(index, ms);
    }

    /** Writes the part between split index and the next to path and loads it: -2 is the editor. */
    @Implementation
    protected void processEditorIndexToChannel(String path, int index, int channel) {
        double from = mSplits.get(index);
        double to = index + 1 < mSplits.size() ? mSplits.get(index + 1) : mEditor.durationMs();
        int end = Math.min(mEditor.samples.length, (int) (to * mEditor.rate / 1000));
        int start = Math.min(end, (int) (from * mEditor.rate / 1000));
        write(path, Arrays.copyOfRange(mEditor.samples, start, end), mEditor.rate);
        if (channel == EDITOR) {
            openFileEditor(path, 0);
        } else {
            openFile(path, 0, channel);
        }
    }

    @Implementation
    protected synchronized boolean playEditor(int channel) {
        return playEditorBetween(0, 0, 0, getDurationEditor(0), editorPosition());
    }

    @Implementation
    protected synchronized boolean playEditorBetween(int startIndex, int endIndex, double startMs, double endMs, double fromMs) {
        mEditorStart = startMs;
        mEditorEnd = endMs;
        mEditorVoice.playFrom(fromMs, now());
        return mEditor != null;
    }

    @Implementation
    protected synchronized void pauseEditor(int channel) {
        mEditorVoice.pauseAt(editorPosition());
    }

    @Implementation
    protected synchronized void setPositionEditorSelected(double ms) {
        mEditorVoice.moveTo(ms);
    }

    @Implementation
    protected synchronized double getRealPositionPercentEditor() {
        double duration = getDurationEditor(0);
        return duration > 0 ? editorPosition() / duration : 0;
    }

    @Implementation
    protected void setBpmEditor(int bpm) {
        mEditorBpm = bpm;
    }

    @Implementation
    protected int getBpmEditorStart() {
        return value(mGlobal, "bpm editor start", 60);
    }

    @Implementation
    protected void setBpmEditorStart(int bpm) {
        mGlobal.put("bpm editor start", bpm);
    }

    @Implementation
    protected int getBpmEditorEnd() {
        return value(mGlobal, "bpm editor end", 240);
    }

    @Implementation
    protected void setBpmEditorEnd(int bpm) {
        mGlobal.put("bpm editor end", bpm);
    }

    /**
     * The mean distance between the onsets at the app's default sensitivity, 0.3, folded into the
     * editor's tempo range; with fewer than two onsets the editor's tempo stays.
     */
    @Implementation
    protected void detectBpm(int index) {
        List<Double> onsets = onsets(0.3);
        if (onsets.size() > 1) {
            double bpm = 60000 * (onsets.size() - 1) / (onsets.get(onsets.size() - 1) - onsets.get(0));
            while (bpm > getBpmEditorEnd()) bpm /= 2;
            while (bpm < getBpmEditorStart()) bpm *= 2;
            mEditorBpm = (int) Math.round(bpm);
            mEditorStartBeatMs = (int) Math.round(onsets.get(0));
        }
        answer(0, SynthAppJni.NDK_BPM_DETECTED);
    }

    @Implementation
    protected int getEditorBpm() {
        return mEditorBpm;
    }

    @Implementation
    protected int getEditorStartBeatMs() {
        return mEditorStartBeatMs;
    }

    // FX: a small catalogue; values 0 to 1, a radio's 0 to 5

    @Implementation
    protected int getFxSize() {
        return FX_NAMES.length;
    }

    @Implementation
    protected String getFxName(int channel, int fx) {
        return FX_NAMES[fx];
    }

    @Implementation
    protected int getNumFxParam(int channel, int fx) {
        return FX_PARAMS[fx].length;
    }

    @Implementation
    protected int getFxParamTypeValue(int channel, int fx, int param) {
        return FX_TYPES[fx][param];
    }

    @Implementation
    protected String getFxValueName(int channel, int fx, int param) {
        return param < 0 ? CHANNEL_PARAMS[-param - 1] : FX_PARAMS[fx][param];
    }

    @Implementation
    protected double getFxValue(int channel, int fx, int param) {
        return value(program(), key("fx", channel, fx, param), fx >= 0 && FX_TYPES[fx][param] == 1 ? 0.0 : 0.5);
    }

    @Implementation
    protected void setFxValue(int channel, int fx, int param, double value) {
        program().put(key("fx", channel, fx, param), value);
    }

    /** The FX's place in the channel's chain. */
    @Implementation
    protected int getFxOrder(int channel, int fx) {
        return order(channel)[fx];
    }

    /** Swaps the FX with its neighbour in the chain, one place down (-1) or up (1). */
    @Implementation
    protected void setOrderFx(int channel, int fx, int direction) {
        int[] order = order(channel);
        int place = order[fx] + direction;
        for (int other = 0; other < order.length; other++) {
            if (order[other] == place) {
                order[other] = order[fx];
                order[fx] = place;
                return;
            }
        }
    }

    @Implementation
    protected boolean isFxEnable(int channel, int fx) {
        return value(program(), key("fx on", channel, fx), false);
    }

    @Implementation
    protected void activeFx(int channel, int fx, boolean active) {
        program().put(key("fx on", channel, fx), active);
    }

    /** The channel's whole chain, switched in the mixer. */
    @Implementation
    protected boolean isFxEnableC(int channel) {
        return value(program(), key("fx chain", channel), true);
    }

    @Implementation
    protected void setFxEnable(int channel, boolean active) {
        program().put(key("fx chain", channel), active);
    }

    /** The modulation source of a parameter (-10: of the FX's switch), -1 for none. */
    @Implementation
    protected int getControlIndexFromMod(int channel, int fx, int param) {
        return value(program(), key("mod", channel, fx, param), -1);
    }

    @Implementation
    protected void setControlIndexFromMod(int channel, int fx, int param, int source, double start, double end) {
        program().put(key("mod", channel, fx, param), source);
        setStartEndParamMod(channel, fx, param, source, start, end);
    }

    @Implementation
    protected double getStartParamMod(int channel, int fx, int param, int source) {
        return value(program(), key("mod start", channel, fx, param, source), 0.0);
    }

    @Implementation
    protected double getEndParamMod(int channel, int fx, int param, int source) {
        return value(program(), key("mod end", channel, fx, param, source), 1.0);
    }

    @Implementation
    protected void setStartEndParamMod(int channel, int fx, int param, int source, double start, double end) {
        program().put(key("mod start", channel, fx, param, source), start);
        program().put(key("mod end", channel, fx, param, source), end);
    }

    // Sequencers: one per channel and the master's (-1), 5 layers of 32 steps

    @Implementation
    protected double getSeqPattern(int sequencer, int layer, int step) {
        return steps(sequencer)[layer][step];
    }

    @Implementation
    protected void setSeqPatterVal(int sequencer, int layer, int step, double value) {
        steps(sequencer)[layer][step] = value;
    }

    @Implementation
    protected void toggleSeqPattern(int sequencer, int step) {
        double[] triggers = steps(sequencer)[0];
        triggers[step] = triggers[step] > 0.5 ? 0 : 1;
    }

    @Implementation
    protected boolean isSequnecerActive(int sequencer) {
        return value(program(), key("seq on", sequencer), false);
    }

    @Implementation
    protected void activeSeq(int sequencer, boolean active, boolean isPress) {
        for (int each : sequencers(sequencer)) {
            program().put(key("seq on", each), active);
            mSequencerSince[each + 1] = now();
        }
    }

    @Implementation
    protected boolean getRecordSeq(int sequencer) {
        return value(program(), key("seq record", sequencer), false);
    }

    @Implementation
    protected void setRecordSeq(int sequencer, boolean record) {
        for (int each : sequencers(sequencer)) {
            program().put(key("seq record", each), record);
        }
    }

    @Implementation
    protected boolean getGlobalSeq() {
        return value(mGlobal, "global seq", false);
    }

    @Implementation
    protected void setGlobalSeq(boolean global) {
        mGlobal.put("global seq", global);
    }

    /**
     * The last step that runs. It, the rate, the run type and no trigger are the sequencer's own,
     * not the program's: SequencerFragment re-reads only the steps when the program changes.
     */
    @Implementation
    protected int getSeqIndexEnable(int sequencer) {
        return value(mGlobal, key("last step", sequencer), 31);
    }

    @Implementation
    protected void enableSeqIndex(int sequencer, int lastStep) {
        mGlobal.put(key("last step", sequencer), lastStep);
    }

    @Implementation
    protected int getBeatIndexSeq(int sequencer) {
        return value(mGlobal, key("seq rate", sequencer), 18);
    }

    @Implementation
    protected void setBeatIndexSeq(int sequencer, int beat) {
        mGlobal.put(key("seq rate", sequencer), beat);
    }

    @Implementation
    protected int getRunSeqType(int sequencer) {
        return value(mGlobal, key("run type", sequencer), 0);
    }

    @Implementation
    protected void setRunSeqType(int sequencer, int type) {
        mGlobal.put(key("run type", sequencer), type);
    }

    @Implementation
    protected boolean getSeqRunNoTrig(int sequencer) {
        return value(mGlobal, key("no trigger", sequencer), false);
    }

    @Implementation
    protected void setSeqRunNoTrig(int sequencer, boolean on) {
        mGlobal.put(key("no trigger", sequencer), on);
    }

    /** The step that plays now, running forward one step per beat of the sequencer's rate. */
    @Implementation
    protected boolean isRunOnIndexSeq(int sequencer, int step) {
        int steps = Math.min(getSeqIndexEnable(sequencer) + 1, 32);
        if (!isSequnecerActive(sequencer) || steps < 1) return false;
        return step == (int) ((now() - mSequencerSince[sequencer + 1]) / beatMs(getBeatIndexSeq(sequencer))) % steps;
    }

    /** Rotates the steps by one; SequencerFragment's left button passes true. */
    @Implementation
    protected void shiftSeq(int sequencer, boolean toLeft) {
        for (double[] layer : steps(sequencer)) {
            double[] before = layer.clone();
            for (int step = 0; step < 32; step++) layer[step] = before[(step + (toLeft ? 1 : 31)) % 32];
        }
    }

    @Implementation
    protected void copySequencer(int sequencer) {
        Map<String, Object> copy = new HashMap<>();
        for (String name : SEQUENCER) {
            Object value = kept(name).get(key(name, sequencer));
            if (value != null) copy.put(name, value);
        }
        mSequencerClipboard = bytes(copy);
    }

    @Implementation
    protected void pastSequencer(int sequencer) {
        if (mSequencerClipboard == null) return;
        Map<?, ?> copy = (Map<?, ?>) object(mSequencerClipboard);
        for (String name : SEQUENCER) {
            Object value = copy.get(name);
            if (value != null) kept(name).put(key(name, sequencer), value);
            else kept(name).remove(key(name, sequencer));
        }
    }

    // Helpers

    private Map<String, Object> program() {
        return mPrograms.get(getCurrentProgram());
    }

    private static List<Map<String, Object>> newPrograms() {
        List<Map<String, Object>> programs = new ArrayList<>();
        for (int i = 0; i < 8; i++) programs.add(new ConcurrentHashMap<>());
        return programs;
    }

    private static String key(String name, int... indexes) {
        return name + Arrays.toString(indexes);
    }

    @SuppressWarnings("unchecked")
    private static <T> T value(Map<String, Object> values, String key, T fallback) {
        Object value = values.get(key);
        return value != null ? (T) value : fallback;
    }

    /** Where a sequencer's copied value is kept: its steps in the program, the rest not. */
    private Map<String, Object> kept(String name) {
        return name.equals("steps") ? program() : mGlobal;
    }

    private double[][] steps(int sequencer) {
        return (double[][]) program().computeIfAbsent(key("steps", sequencer), name -> {
            double[][] steps = new double[5][32];
            Arrays.fill(steps[1], 1);
            return steps;
        });
    }

    private int[] order(int channel) {
        return (int[]) program().computeIfAbsent(key("fx order", channel),
                name -> IntStream.range(0, FX_NAMES.length).toArray());
    }

    /** With the global sequencer on, a channel's sequencer stands for all 16. */
    private int[] sequencers(int sequencer) {
        return getGlobalSeq() && sequencer >= 0 ? IntStream.range(0, 16).toArray() : new int[] {sequencer};
    }

    /** Whole notes in the app's quantize entry: "4/1", then dotted, triplet and plain from "2/1". */
    private static double beats(int index) {
        return index == 0 ? 4 : 2 / Math.pow(2, (index - 1) / 3) * new double[] {1.5, 4 / 3d, 1}[(index - 1) % 3];
    }

    /** A beat of the app's quantize entry at the tempo, in ms. */
    private double beatMs(int index) {
        return 60000.0 / getBpm() * 4 * beats(index);
    }

    private static long now() {
        return SystemClock.uptimeMillis();
    }

    private double channelPosition(int channel) {
        return mVoices[channel].position(getStartPosition(channel), getEndPosition(channel),
                isLoopMode(channel), isReverse(channel));
    }

    private double editorPosition() {
        return mEditorVoice.position(mEditorStart, mEditorEnd, isLoopMode(-1), false);
    }

    /** Strip's left and right meters: the level spread by the channel's pan. */
    private void meter(float[] meters, int strip, int channel, double level) {
        double pan = getFxValue(channel, -4, -4);
        meters[2 * strip] = (float) (level * Math.min(1, 2 - 2 * pan));
        meters[2 * strip + 1] = (float) (level * Math.min(1, 2 * pan));
    }

    private void answer(int channel, int action) {
        mMainHandler.post(() -> mReal.jnicallback(channel, action));
    }

    /** The editor's new sound, left in the file that EditChannelFragment.onWaveformReady reads. */
    private void loadEditor(Sound sound) {
        mEditor = sound;
        split(Collections.emptyList());
        mEditorStart = 0;
        mEditorEnd = sound.durationMs();
        mEditorVoice.pauseAt(0);
        write(Environment.getExternalStorageDirectory() + "/wfeditor", sound.samples, sound.rate);
        // A frame later, as from the engine's thread: the editor reads its view's width, set when
        // the view first draws, to ask for the waveform.
        mMainHandler.postDelayed(() -> mReal.jnicallback(mEditorWidth, SynthAppJni.NDK_WAVEFORM_READY), 16);
    }

    /** The editor's splits: its start, the points given, its end. */
    private void split(List<Double> points) {
        mSplits.clear();
        mSplits.add(0.0);
        mSplits.addAll(points);
        mSplits.add(getDurationEditor(0));
    }

    private List<Double> onsets(double level) {
        List<Double> onsets = new ArrayList<>();
        if (mEditor == null) return onsets;
        short[] samples = mEditor.samples;
        int window = Math.max(1, mEditor.rate / 100);
        boolean above = false;
        for (int at = 0; at < samples.length; at += window) {
            boolean loud = peak(samples, at, Math.min(at + window, samples.length)) >= level * Short.MAX_VALUE;
            if (loud && !above && at > 0) onsets.add(at * 1000.0 / mEditor.rate);
            above = loud;
        }
        return onsets;
    }

    /** count peaks of the part from start, span long (fractions of the sound), 0 to 127 each. */
    private static byte[] peaks(Sound sound, double start, double span, int count) {
        byte[] peaks = new byte[Math.max(count, 0)];
        if (sound == null) return peaks;
        int length = sound.samples.length, first = (int) (start * length), part = (int) (span * length);
        for (int i = 0; i < peaks.length; i++) {
            int from = first + (int) ((long) i * part / count);
            int to = Math.min(Math.max(first + (int) ((long) (i + 1) * part / count), from + 1), length);
            peaks[i] = (byte) (peak(sound.samples, from, to) * 127 / 32768);
        }
        return peaks;
    }

    /** The loudest of the samples from from to to, 0 to 32768. */
    private static int peak(short[] samples, int from, int to) {
        int peak = 0;
        for (int at = from; at < to; at++) peak = Math.max(peak, Math.abs(samples[at]));
        return peak;
    }

    /** A 16-bit PCM WAV's first channel, or null for anything else. */
    private static Sound read(String path) {
        try {
            ByteBuffer data = ByteBuffer.wrap(Files.readAllBytes(Paths.get(path))).order(ByteOrder.LITTLE_ENDIAN);
            if (!tag(data, 0).equals("RIFF") || !tag(data, 8).equals("WAVE")) return null;
            int channels = 0, rate = 0, bits = 0;
            for (long at = 12; at + 8 <= data.limit(); ) {
                int chunk = (int) at;
                long size = Integer.toUnsignedLong(data.getInt(chunk + 4));
                if (tag(data, chunk).equals("fmt ") && data.getShort(chunk + 8) == 1) {
                    channels = data.getShort(chunk + 10);
                    rate = data.getInt(chunk + 12);
                    bits = data.getShort(chunk + 22);
                } else if (tag(data, chunk).equals("data") && bits == 16 && channels > 0) {
                    short[] samples = new short[(int) Math.min(size, data.limit() - chunk - 8) / 2 / channels];
                    for (int i = 0; i < samples.length; i++) samples[i] = data.getShort(chunk + 8 + i * 2 * channels);
                    return new Sound(path, samples, rate);
                }
                at += 8 + size + (size & 1);
            }
        } catch (IOException | RuntimeException e) {
            // missing, unreadable or cut short
        }
        return null;
    }

    private static String tag(ByteBuffer data, int at) {
        byte[] tag = new byte[4];
        data.position(at);
        data.get(tag);
        return new String(tag, StandardCharsets.US_ASCII);
    }

    /** A mono 16-bit PCM WAV; a failed write shows as the file not loading. */
    private static void write(String path, short[] samples, int rate) {
        ByteBuffer data = ByteBuffer.allocate(44 + samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        data.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples.length * 2)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples.length * 2);
        for (short sample : samples) data.putShort(sample);
        try {
            Files.write(Paths.get(path), data.array());
        } catch (IOException e) {
            // the caller's load reports it
        }
    }

    /** The save format, and deep copies for copy and paste. */
    private static byte[] bytes(Object value) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    private static Object object(byte[] bytes) {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
