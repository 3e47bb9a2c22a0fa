package com.norvoro.electrodrum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norvoro.electrodrum.fragments.MainFragment;
import com.norvoro.electrodrum.host.Start;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launchCopiesTheSoundsAndLoadsBankOneIntoThePads() throws Exception {
        MainActivity activity = Start.launch().get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MainFragment);
        assertEquals(128, new File(App.PATH_BANKS).list((dir, name) -> name.endsWith(".wav")).length);
        assertTrue(SynthAppJni.get().getChannelPath(0).endsWith("/a_string_guitar.wav"));
        assertTrue(SynthAppJni.get().getChannelPath(15).endsWith("/p_dual_osc2.wav"));
    }
}
