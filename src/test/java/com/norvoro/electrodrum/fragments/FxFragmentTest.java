/*
 * Drives the effects screen through Robolectric the way a user would, and checks each gesture
 * against the engine singleton returned by SynthAppJni.get(). Each test opens the tool with
 * openTool and finds views by id inside the effect chain or the modulation dialog. It then acts on
 * them with tap or drag and reads the result back through engine getters indexed by channel,
 * effect and parameter, where channel -1 is the master. Two small helpers read a parameter list's
 * visibilities and a check box's label. The last two tests build single custom views on a bare
 * Activity to check their text and their drawn size.
 */
package com.norvoro.electrodrum.fragments;

import static com.norvoro.electrodrum.UserActions.drag;
import static com.norvoro.electrodrum.UserActions.idle;
import static com.norvoro.electrodrum.UserActions.idleFor;
import static com.norvoro.electrodrum.UserActions.openTool;
import static com.norvoro.electrodrum.UserActions.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norvoro.electrodrum.MainActivity;
import com.norvoro.electrodrum.R;
import com.norvoro.electrodrum.SynthAppJni;
import com.norvoro.electrodrum.midi.MidiController;
import com.norvoro.electrodrum.views.EDCheckBox;
import com.norvoro.electrodrum.views.EDRadioButton;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Each test lays out on an 800 by 480 dp landscape screen, and the drags below compute their
 * points from the view sizes this gives.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class FxFragmentTest {

    /**
     * Reads the visibility of the first five children of a parameter container, in order. The
     * container must have at least five children, because getChildAt returns null past the end and
     * the call on it would then throw.
     */
    private static List<Integer> visibility(ViewGroup params) {
        List<Integer> shown = new ArrayList<>();
        for (int i = 0; i < 5; i++) shown.add(params.getChildAt(i).getVisibility());
        return shown;
    }

    /**
     * Reads the text of the R.id.text view inside an EDCheckBox; the effect headers carry their
     * name there, which is how the tests tell Delay from Reverb.
     */
    private static String label(View checkBox) {
        return ((TextView) checkBox.findViewById(R.id.text)).getText().toString();
    }

    @Test
    public void channelFxAreEnabledEditedReorderedAndModulated() throws Exception {
        // After openTool the chain shows channel 0's effects in engine order: child 0 is the delay
        // and child 3 the filter.
        MainActivity activity = openTool(R.id.btnDisplayFx);
        SynthAppJni engine = SynthAppJni.get();
        ViewGroup chain = activity.findViewById(R.id.fx_container);
        View delay = chain.getChildAt(0);
        // Tapping the header switch turns effect 0 of channel 0 on in the engine.
        tap(delay.findViewById(R.id.cbEnable));
        assertTrue(engine.isFxEnable(0, 0));

        // Delay's parameters: numeric, fader, knob
        ViewGroup params = delay.findViewById(R.id.container);
        // One tap on the first parameter's up button is expected to step it to 13/24 and to show
        // the matching label instead of a plain number.
        tap(params.getChildAt(0).findViewById(R.id.btnUp));
        assertEquals(13 / 24.0, engine.getFxValue(0, 0, 0), 1e-9);
        assertEquals("1/8d", ((TextView) params.getChildAt(0).findViewById(R.id.tvFxValue)).getText());
        View fader = params.getChildAt(1).findViewById(R.id.sbFx), knob = params.getChildAt(2).findViewById(R.id.sbFx);
        // The fader is vertical, so a drag from its middle to its top edge (y 0) sets parameter 1
        // to its maximum, 1.0.
        drag(fader, fader.getWidth() / 2f, fader.getHeight() / 2f, fader.getWidth() / 2f, 0);
        assertEquals(1.0, engine.getFxValue(0, 0, 1), 1e-9);
        // Start and end are the same point at the knob's right edge, so this is a press there
        // without movement, which the knob is expected to read as 0.8.
        drag(knob, knob.getWidth(), knob.getHeight() / 2f, knob.getWidth(), knob.getHeight() / 2f);
        assertEquals(0.8, engine.getFxValue(0, 0, 2), 1e-9);

        // The filter's type (its 6th parameter, a radio) shows the parameters that type has.
        ViewGroup filter = chain.getChildAt(3).findViewById(R.id.container);
        // The filter is scrolled out of sight, so its radio gets the finger itself.
        View type5 = filter.getChildAt(5).findViewById(R.id.rb5);
        // Again a press without movement, on rb5 alone; rb5 sets the type to 4, and that type
        // hides parameters 1 and 3 of the first five.
        drag(type5, type5.getWidth() / 2f, type5.getHeight() / 2f, type5.getWidth() / 2f, type5.getHeight() / 2f);
        assertEquals(4, engine.getFxValue(0, 3, 5), 0);
        assertEquals(List.of(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE, View.VISIBLE), visibility(filter));

        // Moving the delay up swaps it with the next effect: the delay's order becomes 1 and
        // effect 1's becomes 0. The same view object, not a rebuilt one, then sits at child 1.
        tap(delay.findViewById(R.id.btn_order_up));
        // Advances the clock 300 ms so that the reorder has finished before the chain and the
        // engine are read.
        idleFor(300);
        assertEquals(1, engine.getFxOrder(0, 0));
        assertEquals(0, engine.getFxOrder(0, 1));
        assertSame(delay, chain.getChildAt(1));

        // Feedback modulated by LFO 2 over a quarter to all of its range locks its fader.
        View feedback = params.getChildAt(1);
        // params still points into the delay, which is the same view after the move; child 1 is
        // its second parameter, the fader dragged above.
        tap(feedback.findViewById(R.id.btnMod));
        // The modulation dialog is the latest dialog Robolectric saw shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView mods = dialog.findViewById(R.id.list_view);
        // Row 2 of the list maps to control index 1 for parameter 1 of effect 0 on channel 0.
        tap(mods.getChildAt(2).findViewById(R.id.cb_mod));
        assertEquals(1, engine.getControlIndexFromMod(0, 0, 1));
        View range = mods.getChildAt(2).findViewById(R.id.seek_bar_range);
        // A press at a quarter of the range bar's width sets the range start to 0.25 and leaves
        // the end at 1.
        drag(range, range.getWidth() / 4f, range.getHeight() / 2f, range.getWidth() / 4f, range.getHeight() / 2f);
        assertEquals(0.25, engine.getStartParamMod(0, 0, 1, 1), 1e-9);
        assertEquals(1, engine.getEndParamMod(0, 0, 1, 1), 1e-9);
        tap(dialog.findViewById(R.id.btn_close));
        assertFalse(dialog.isShowing());
        // Once modulated, the fader is disabled: the drag to its bottom that follows is ignored
        // and the value stays at 1.0.
        assertFalse(fader.isEnabled());
        drag(fader, fader.getWidth() / 2f, fader.getHeight() / 2f, fader.getWidth() / 2f, fader.getHeight());
        assertEquals(1.0, engine.getFxValue(0, 0, 1), 1e-9);
    }

    @Test
    public void midiLearnInTheModulationDialogTakesTheNextController() throws Exception {
        MainActivity activity = openTool(R.id.btnDisplayFx);
        SynthAppJni engine = SynthAppJni.get();
        View delay = ((ViewGroup) activity.findViewById(R.id.fx_container)).getChildAt(0);
        // findViewById returns the first btnMod in the delay's tree. The modulation it opens is
        // read below at parameter index -10, and closing the dialog leaves the header switch
        // disabled.
        tap(delay.findViewById(R.id.btnMod));
        Dialog dialog = ShadowDialog.getLatestDialog();

        // A MIDI controller message, as MidiController hands it to the activity: CC 7, value 100.
        Field midi = MainActivity.class.getDeclaredField("mMidiControllerListener");
        // The listener is a private field of MainActivity, so reflection fetches it to feed MIDI
        // data in the same form the controller delivers.
        midi.setAccessible(true);
        MidiController.MidiControllerListener input = (MidiController.MidiControllerListener) midi.get(activity);
        input.onData(new int[] {MidiController.CONTROL, 1, 7, 100});
        // idle lets the main looper run before the engine is read.
        idle();
        // A learned controller becomes control index 22 plus its CC number, so CC 7 gives 29.
        assertEquals(22 + 7, engine.getControlIndexFromMod(0, 0, -10));
        // While learning, the controller drives no control.
        assertEquals(0, engine.getControlValue(22 + 7), 0);
        ListView mods = dialog.findViewById(R.id.list_view);
        // The learn row is the last one in the list and names the controller it caught.
        View last = mods.getChildAt(mods.getChildCount() - 1);
        assertEquals("Learn MIDI(C - 7)", ((TextView) last.findViewById(R.id.tv_mod)).getText());
        // With Btn8 picked instead, the same controller moved again is learned again.
        tap(mods.getChildAt(mods.getChildCount() - 2).findViewById(R.id.cb_mod));
        // Btn8 is the row before the learn row and maps to control index 21; checking it replaces
        // the learned controller.
        assertEquals(21, engine.getControlIndexFromMod(0, 0, -10));
        // While the dialog is open it is still learning, so a new message from CC 7, with another
        // value, takes the modulation back to control 29.
        input.onData(new int[] {MidiController.CONTROL, 1, 7, 90});
        idle();
        assertEquals(22 + 7, engine.getControlIndexFromMod(0, 0, -10));

        tap(dialog.findViewById(R.id.btn_close));
        // With the dialog closed, the switch that the modulation drives is disabled.
        assertFalse(delay.findViewById(R.id.cbEnable).isEnabled());
        // Locked by its modulation, the switch stays as the engine has it when tapped.
        tap(delay.findViewById(R.id.cbEnable));
        assertFalse(((EDCheckBox) delay.findViewById(R.id.cbEnable)).isChecked());
        assertFalse(engine.isFxEnable(0, 0));
        // Learning ends with the dialog: the controller now drives its control value.
        input.onData(new int[] {MidiController.CONTROL, 1, 7, 100});
        // No idle here: the asserts expect the message to reach the engine within onData itself.
        assertEquals(22 + 7, engine.getControlIndexFromMod(0, 0, -10));
        assertEquals(100 / 127.0, engine.getControlValue(22 + 7), 1e-9);
    }

    @Test
    public void anotherChannelShowsItsOwnOrderAndFilterType() throws Exception {
        MainActivity activity = openTool(R.id.btnDisplayFx);
        SynthAppJni engine = SynthAppJni.get();
        // Both values are written into the engine for channel 1 before switching to it: effect 0
        // at order 1 and the filter's type at 4. The screen must therefore take them from the
        // engine when that channel shows.
        engine.setOrderFx(1, 0, 1);
        engine.setFxValue(1, 3, 5, 4);
        ViewGroup channels = activity.findViewById(R.id.toolbar_channel).findViewById(R.id.container);
        // The second button of the channel toolbar selects channel 1.
        channels.getChildAt(1).performClick();
        idle();

        ViewGroup chain = activity.findViewById(R.id.fx_container);
        assertEquals("Reverb", label(chain.getChildAt(0).findViewById(R.id.cbEnable)));
        View delay = chain.getChildAt(1);
        assertEquals("Delay", label(delay.findViewById(R.id.cbEnable)));
        // At slot 1 the delay is not at the end of the chain, so its order-down button shows.
        assertEquals(View.VISIBLE, delay.findViewById(R.id.btn_order_down).getVisibility());
        ViewGroup filter = chain.getChildAt(3).findViewById(R.id.container);
        assertEquals(List.of(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE, View.VISIBLE), visibility(filter));

        // Moving up from order 1 gives order 2, and the same delay view moves to child 2, one step
        // further on than in the first test.
        tap(delay.findViewById(R.id.btn_order_up));
        idleFor(300);
        assertEquals(2, engine.getFxOrder(1, 0));
        assertSame(delay, chain.getChildAt(2));
    }

    @Test
    public void masterFxAreTheMastersWithTheMasterModulations() throws Exception {
        // btnShowMasterFx opens the same screen on the master effects, which the engine addresses
        // as channel -1.
        MainActivity activity = openTool(R.id.btnShowMasterFx);
        View delay = ((ViewGroup) activity.findViewById(R.id.fx_container)).getChildAt(0);
        tap(delay.findViewById(R.id.cbEnable));
        assertTrue(SynthAppJni.get().isFxEnable(-1, 0));
        // Channel 0's delay stays off, because the master switch writes only to channel -1.
        assertFalse(SynthAppJni.get().isFxEnable(0, 0));

        tap(delay.findViewById(R.id.btnMod));
        ListView mods = ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
        // The master modulation list has its own row count and names the master sequencer curve in
        // row 1.
        assertEquals(24 - 4, mods.getAdapter().getCount());
        assertEquals("Seq Curve 1 (master)", ((TextView) mods.getChildAt(1).findViewById(R.id.tv_mod)).getText());
    }

    @Test
    public void aCheckBoxMadeWithoutTextShowsTheTextGivenLater() {
        // Built in code with no attributes, the box starts without text, so setText must then make
        // its text view visible.
        EDCheckBox box = new EDCheckBox(Robolectric.buildActivity(Activity.class).setup().get());
        box.setText("Delay");
        assertEquals(View.VISIBLE, box.findViewById(R.id.text).getVisibility());
    }

    @Test
    @Config(qualifiers = "+xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theRadioButtonIsSixteenDpHighWithASquareImageOnADenseScreen() {
        // Placed as code would place it, on a screen of 2 pixels a dp.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The layout params ask for 200 by 100 px, yet the radio is expected to be 32 px high: 16
        // dp at 2 px a dp on xhdpi.
        EDRadioButton radio = new EDRadioButton(activity);
        activity.setContentView(radio, new ViewGroup.LayoutParams(200, 100));
        idle();
        assertEquals(32, radio.getHeight());
        List<Rect> images = new ArrayList<>();
        // This Canvas records the destination of each four-argument drawBitmap call instead of
        // drawing. new Rect(dst) keeps a copy, so later changes to dst cannot alter what was
        // recorded.
        radio.draw(new Canvas(Bitmap.createBitmap(200, 32, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
                images.add(new Rect(dst));
            }
        });
        // Exactly one bitmap is drawn, into a square 32 px on a side, the radio's full height.
        assertEquals(1, images.size());
        assertEquals(images.get(0).height(), images.get(0).width());
        assertEquals(32, images.get(0).height());
    }
}
