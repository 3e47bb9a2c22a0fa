/*
 * Checks the channel and program toolbars of the main activity against the engine, and also tests
 * the FX program stepper on its own. The first test picks a channel and edits it, then switches,
 * copies and pastes programs, changes the controller rate, turns on program quantize and runs the
 * menu's New. After each step it checks that the toolbar's checked buttons and the engine's values
 * agree. The second test places a ToolBarFx in a bare activity and records every value its
 * listener is told.
 */
package com.norvoro.electrodrum.views;

import static com.norvoro.electrodrum.UserActions.idleFor;
import static com.norvoro.electrodrum.UserActions.menu;
import static com.norvoro.electrodrum.UserActions.openTool;
import static com.norvoro.electrodrum.UserActions.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

import com.norvoro.electrodrum.MainActivity;
import com.norvoro.electrodrum.R;
import com.norvoro.electrodrum.SynthAppJni;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 5: the channel toolbar (ToolBarChannel) and the program toolbar (ToolBarProgram). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class ToolBarProgramTest {

    @Test
    public void pickedChannelIsEditedAndProgramsSwitchCopyPasteAndWaitForTheirBeat() throws Exception {
        MainActivity activity = openTool(R.id.btnDisplayChannel);
        View root = activity.findViewById(android.R.id.content);
        SynthAppJni engine = SynthAppJni.get();
        // The channel tool shows with the channel toolbar; c5 makes it edit channel 5.
        ViewGroup channels = root.findViewById(R.id.toolbar_channel).findViewById(R.id.container);
        // Child 4 is channel 5, which is engine index 4. Loop mode is set there only, and the
        // first channel's button unchecks, so only one channel is checked at a time.
        tap(channels.getChildAt(4));
        tap(root.findViewById(R.id.channel_container).findViewById(R.id.btnLoop));
        assertTrue(engine.isLoopMode(4));
        assertFalse(engine.isLoopMode(0));
        assertFalse(((Checkable) channels.getChildAt(0)).isChecked());

        // The controller shows the program toolbar; its toggle 3 is control 16, kept per program.
        tap(root.findViewById(R.id.btnShowControler));
        View programs = root.findViewById(R.id.toolbar_program);
        Checkable toggle3 = root.findViewById(R.id.channel_container).findViewById(R.id.btn3);
        tap((View) toggle3);
        tap(programs.findViewById(R.id.btnP3));
        // Program indexes are zero-based, so P3 is 2. Control 16 reads 0 in the new program and
        // toggle 3 follows it.
        assertEquals(2, engine.getCurrentProgram());
        assertEquals(0, engine.getControlValue(16), 0);
        assertFalse(toggle3.isChecked());
        tap(programs.findViewById(R.id.btnP1));
        tap(programs.findViewById(R.id.btn_copy_program));
        tap(programs.findViewById(R.id.btnP3));
        tap(programs.findViewById(R.id.btn_past_program));
        // Copying in P1 and pasting in P3 gives P3 control 16 at 1, and the toggle shows it
        // checked.
        assertEquals(1, engine.getControlValue(16), 0);
        assertTrue(toggle3.isChecked());

        tap(programs.findViewById(R.id.btn_beats_up_p));
        // One step up gives controller beat index 7, labelled "1/2d".
        assertEquals(7, engine.getBeatGlobalController());
        assertEquals("1/2d", ((TextView) programs.findViewById(R.id.tv_beats_p)).getText().toString());

        // With program quantize on, P5 is only asked for; the engine's answer switches the toolbar.
        tap(programs.findViewById(R.id.cbQuantize_p));
        assertTrue(engine.getProgramQuantizeEnable());
        tap(programs.findViewById(R.id.btnP5));
        // The engine reports program 4 and the toolbar checks P5 and clears P3 from that answer.
        assertEquals(4, engine.getCurrentProgram());
        assertTrue(((Checkable) programs.findViewById(R.id.btnP5)).isChecked());
        assertFalse(((Checkable) programs.findViewById(R.id.btnP3)).isChecked());

        // After the menu's New, which rereads no program, the toolbar and the engine still agree.
        menu(activity, "New");
        idleFor(200);
        tap(root.findViewById(R.id.btnOpenDrawer));
        tap(root.findViewById(R.id.btnShowControler));
        tap(programs.findViewById(R.id.btnP2));
        // After New the controller is shown again from the drawer. P2 is index 1, and only P2 is
        // left checked.
        assertEquals(1, engine.getCurrentProgram());
        assertTrue(((Checkable) programs.findViewById(R.id.btnP2)).isChecked());
        assertFalse(((Checkable) programs.findViewById(R.id.btnP5)).isChecked());
    }

    @Test
    public void theFxToolbarStepsItsProgramFromOneToEight() {
        // The fx program toolbar, placed as code would place it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ToolBarFx toolbar = new ToolBarFx(activity);
        activity.setContentView(toolbar);
        List<Integer> told = new ArrayList<>();
        toolbar.setListener(told::add);
        TextView program = toolbar.findViewById(R.id.tv_fx_program);
        tap(toolbar.findViewById(R.id.btn_fx_program_dec));
        // Decrementing at 1 leaves "1" showing.
        assertEquals("1", program.getText().toString());
        for (int i = 0; i < 8; i++) tap(toolbar.findViewById(R.id.btn_fx_program_inc));
        assertEquals("8", program.getText().toString());
        tap(toolbar.findViewById(R.id.btn_fx_program_dec));
        assertEquals("7", program.getText().toString());
        // The listener hears one less than the shown number: shown values 2 to 8 arrive as 1 to 7,
        // and the decrement to 7 arrives as 6. The eighth increment at 8 and the first decrement
        // at 1 report nothing.
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 6), told);
    }
}
