package com.norvoro.electrodrum;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SynthAppJniTest {

    /** Records each callback as "name:channel". */
    static class Recorder implements SynthAppJni.JniListener {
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
        public void onEditorBpmDetected(int bpm, int startMs) { heard.add("bpm"); }
        public void onLoadSaveSuccess(int i) { heard.add("loadSave:" + i); }
    }

    @Test
    public void callbackReachesEachListenerOnceUntilRemoved() {
        SynthAppJni jni = new SynthAppJni();
        Recorder r = new Recorder();
        jni.addListener(r);
        jni.addListener(r);
        jni.jnicallback(3, SynthAppJni.NDK_LOAD_FILE);
        jni.jnicallback(5, SynthAppJni.NDK_ERROR_LOAD);
        jni.jnicallback(7, 4);
        jni.jnicallback(2, SynthAppJni.NDK_WAVEFORM_READY);
        jni.removeListener(r);
        jni.jnicallback(3, SynthAppJni.NDK_SAVE_SUCESS);
        assertEquals(List.of("load:3", "error:5", "waveform:2"), r.heard);
    }
}
