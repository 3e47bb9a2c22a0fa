/*
 * Exercises the Java side of the engine: how jnicallback turns a channel and an event code into
 * calls on the registered listeners, and how openFile, save and load report through those calls.
 * Recorder stores each call as a string, so a test can compare the whole sequence in one
 * assertion. The file tests reset the singleton through listen, write small WAV files into a
 * temporary folder, and run the main looper before they compare what was heard.
 */
package com.norvoro.electrodrum;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SynthAppJniTest {

    /** Records each callback as "name:channel". */
    static class Recorder implements SynthAppJni.JniListener {
        /**
         * Kept in arrival order, because the tests compare it with a List.of in call order.
         */
        final List<String> heard = new ArrayList<>();
        public void onWaveformReady(int i) { heard.add("waveform:" + i); }
        public void onLoadFileError(int i) { heard.add("error:" + i); }
        public void onFileLoadSuccess(int i) { heard.add("load:" + i); }
        public void onEOF(int i) { heard.add("eof:" + i); }
        public void onEndRecordBeat(int i) { heard.add("recordBeat:" + i); }
        public void onSaveSuccess(int i) { heard.add("save:" + i); }
        public void onProgramQuantizeChange(int i) { heard.add("quantize:" + i); }
        public void onEndProcessSplit(int i) { heard.add("split:" + i); }
        public void onWaveformOpenLongFile(int i) { heard.add("long:" + i); }
        public void onWaveformSelectedReady(int i) { heard.add("selected:" + i); }
        /**
         * Only the event is noted; bpm and startMs are dropped.
         */
        public void onEditorBpmDetected(int bpm, int startMs) { heard.add("bpm"); }
        public void onLoadSaveSuccess(int i) { heard.add("loadSave:" + i); }
    }

    @Test
    public void callbackReachesEachListenerOnceUntilRemoved() {
        // A plain instance rather than the singleton, so no other listener is involved.
        SynthAppJni jni = new SynthAppJni();
        Recorder r = new Recorder();
        jni.addListener(r);
        // Adding the same recorder twice still gives one entry per callback.
        jni.addListener(r);
        jni.jnicallback(3, SynthAppJni.NDK_LOAD_FILE);
        jni.jnicallback(5, SynthAppJni.NDK_ERROR_LOAD);
        // Code 4 is an event that the recorder never hears.
        jni.jnicallback(7, 4);
        jni.jnicallback(2, SynthAppJni.NDK_WAVEFORM_READY);
        // After one removal the save event is not heard, even though the recorder was added twice.
        jni.removeListener(r);
        jni.jnicallback(3, SynthAppJni.NDK_SAVE_SUCESS);
        assertEquals(List.of("load:3", "error:5", "waveform:2"), r.heard);
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A fresh engine with a Recorder listening. */
    private Recorder listen() {
        // Clears the singleton, so listeners from earlier tests are gone.
        SynthAppJni.destroy();
        Recorder recorder = new Recorder();
        SynthAppJni.get().addListener(recorder);
        return recorder;
    }

    /** A WAV: PCM (1), mono (1), 8000 Hz, 16000 bytes/s, 2-byte frames, 16 bits. */
    private File wav(String name, short... samples) throws IOException {
        // 44 header bytes plus two bytes per sample: 800 samples give 1644 bytes and two samples
        // give 48, the lengths the tests pass to openFile.
        ByteBuffer wav = ByteBuffer.allocate(44 + 2 * samples.length).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts everything after its own field, 36 + 2n; each of 0x10001 and
        // 0x100002 writes two 16-bit header fields in one putInt, low half first.
        wav.put("RIFF".getBytes()).putInt(36 + 2 * samples.length).put("WAVEfmt ".getBytes()).putInt(16)
                .putInt(0x10001).putInt(8000).putInt(16000).putInt(0x100002).put("data".getBytes())
                .putInt(2 * samples.length);
        for (short sample : samples) wav.putShort(sample);
        return Files.write(folder.newFile(name).toPath(), wav.array()).toFile();
    }

    @Test
    public void openedFilesAreHeardAsLoadedOrFailed() throws IOException {
        Recorder recorder = listen();
        File text = folder.newFile("notes.wav");
        Files.write(text.toPath(), "not a sound".getBytes());
        // The last argument is the channel, and the second is given the file's byte count.
        SynthAppJni.get().openFile(wav("kick.wav", new short[800]).getPath(), 1644, 0);
        // A missing file and a text file named .wav are both heard as errors on their own
        // channels.
        SynthAppJni.get().openFile(new File(folder.getRoot(), "missing.wav").getPath(), 0, 1);
        SynthAppJni.get().openFile(text.getPath(), text.length(), 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("load:0", "error:1", "error:2"), recorder.heard);
    }

    @Test
    public void savedProjectLoadsBack() throws IOException {
        Recorder recorder = listen();
        SynthAppJni jni = SynthAppJni.get();
        String snare = wav("snare.wav", (short) 1000, (short) -1000).getPath();
        jni.openFile(snare, 48, 3);
        // Bpm, channel 3's volume and its path are set before the save, so the load can be checked
        // for restoring them.
        jni.setBpm(97);
        jni.setVolume(3, 0.25);
        String project = new File(folder.getRoot(), "song").getPath();
        jni.save(project);
        // The reset comes between save and load, so the values read at the end must come from the
        // saved project.
        jni.reset();
        jni.load(project);
        // A plain WAV given to load as a project is heard as error:-5 rather than loaded.
        jni.load(wav("plain.wav").getPath());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("load:3", "save:0", "loadSave:0", "error:-5"), recorder.heard);
        assertEquals(97, jni.getBpm());
        assertEquals(0.25, jni.getVolume(3), 0);
        assertEquals(snare, jni.getChannelPath(3));
        // The engine remembers the project path it loaded last.
        assertEquals(project, jni.getLoadFileName());
    }
}
