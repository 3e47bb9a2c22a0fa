/*
 * A panel holding the Piano keyboard, octave and octave-count buttons, two XY pads and sixteen
 * PianoChannelController rows. init inflates the layout, restores octave shift and octave count
 * from Pref, builds rows for channels 0 to 15 and wires all handlers. Key presses go to
 * SynthAppJni shifted by the octave, the XY pads write engine control values 6 to 9, and row
 * events reach the PianoContainerViewListener given to setListener. A solo change on any row makes
 * every row re-read solo state, and visibility changes and onProgramChange pull engine state back
 * into the views.
 */
package com.norvoro.electrodrum.views.pianoview;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvoro.electrodrum.Pref;
import com.norvoro.electrodrum.R;
import com.norvoro.electrodrum.SynthAppJni;
import com.norvoro.electrodrum.views.ViewControlXY;

import java.util.ArrayList;

public class PianoContainerView extends LinearLayout {
    /**
     * Number of octaves shown; the buttons keep it between 1 and 5, though the value loaded from
     * Pref is not clamped.
     */
    private int mNumOct;
    /**
     * Octave shift applied to every key; the buttons keep it between -2 and 2.
     */
    private int mOct;
    private TextView mTvNumOct;
    private TextView mTvOct;
    private Piano mPiano;

    /**
     * May be null; every use is guarded.
     */
    PianoContainerViewListener mListener;

    /**
     * Extends the row listener so the same object also receives record changes forwarded from
     * every row.
     */
    public interface PianoContainerViewListener extends PianoChannelController.PianoChannelControllerListener{
        void onVisibilityPianoChanged(boolean isVisible);
    }

    public PianoContainerView(Context context) {
        super(context);
        init();
    }

    public PianoContainerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PianoContainerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public PianoContainerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public void setListener(PianoContainerViewListener listener) {
        mListener = listener;
    }

    public void setIsOpen(boolean isOpen){
        mPiano.setIsOpen(isOpen);
    }

    /**
     * Refreshes every row and both XY pads from the engine after a program change.
     */
    public void onProgramChange(){
        for (PianoChannelController pianoChannelController : mPianoChannelControllers) {
            pianoChannelController.updateUi();
        }
        updateControlersXY();
    }

    void init(){
        inflate(getContext(), R.layout.layout_piano, this);

        mPiano = (Piano) findViewById(R.id.view_piano);
        mPiano.setPianoKeyListener(mKeyPianoListener);
        mTvNumOct = (TextView) findViewById(R.id.tv_num_oct);
        Button btnNumOctUp = (Button) findViewById(R.id.btn_num_oct_up);
        Button btnNumOctDown = (Button) findViewById(R.id.btn_num_oct_down);

        mTvOct = (TextView) findViewById(R.id.tv_oct);
        Button btnOctUp = (Button) findViewById(R.id.btn_oct_up);
        Button btnOctDown = (Button) findViewById(R.id.btn_oct_down);

        mControlerXY1 = (ViewControlXY) findViewById(R.id.v_xy_1);
        mControlerXY2 = (ViewControlXY) findViewById(R.id.v_xy_2);

        mOct = Pref.get(getContext()).getOct();
        mTvOct.setText(mOct + "");

        mNumOct = Pref.get(getContext()).getNumOct();
        mTvNumOct.setText(mNumOct + "");
        // Twelve keys per octave, e.g. 3 octaves gives 36 keys.
        mPiano.updateKeyCount(mNumOct*12);
        mPiano.setPianoKeyListener(mKeyPianoListener);

        btnNumOctUp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The counter is raised first and put back when past the limit, e.g. 5 becomes 6
                // then 5 again with no update, so a click at the limit changes nothing.
                mNumOct++;
                if (mNumOct <=5)
                    updatePianoNamOct();
                else
                    mNumOct = 5;
            }
        });
        btnNumOctDown.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mNumOct--;
                if (mNumOct>=1)
                    updatePianoNamOct();
                else
                    mNumOct = 1;
            }
        });

        btnOctUp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same raise-then-revert pattern, e.g. 2 becomes 3 then 2 again with nothing
                // saved.
                mOct++;
                if (mOct <= 2)
                    updatePianoOct();
                else
                    mOct = 2;
            }
        });

        btnOctDown.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mOct--;
                if (mOct >=-2)
                    updatePianoOct();
                else
                    mOct = -2;
            }
        });

        mPianoChannelConteiner = (LinearLayout) findViewById(R.id.piano_channel_container);
        // Cleared so the list holds only the rows built here, with each row's index equal to its
        // channel.
        mPianoChannelControllers.clear();
        for (int i = 0; i< 16; i++) {
            PianoChannelController pianoChannelController = new PianoChannelController(getContext());
            // Every row shares the same two listeners; the channel number tells them which row an
            // event came from.
            pianoChannelController.setChannel(i, mPianoChannelControllerListener, mSoloMuteListener);
            mPianoChannelControllers.add(pianoChannelController);
            mPianoChannelConteiner.addView(pianoChannelController);
        }

        mControlerXY1.setOnValueChangeLitener(new ViewControlXY.OnValueChangeListener() {
            @Override
            public void onValueChange(double x, double y) {
                // Pad 1 drives control values 6 and 7 and pad 2 drives 8 and 9; updateControlersXY
                // reads the same indices back.
                SynthAppJni.get().setControlValue(6, x);
                SynthAppJni.get().setControlValue(7, y);
            }
        });

        mControlerXY2.setOnValueChangeLitener(new ViewControlXY.OnValueChangeListener() {
            @Override
            public void onValueChange(double x, double y) {
                SynthAppJni.get().setControlValue(8, x);
                SynthAppJni.get().setControlValue(9, y);
            }
        });
    }

    /**
     * Only updates the label and saves; keyPressed reads mOct on each event, so the new shift
     * applies from the next press.
     */
    private void updatePianoOct() {
        mTvOct.setText(mOct + "");
        Pref.get(getContext()).setOct(mOct);
    }

    /**
     * Resizes the keyboard to the new octave count, shows it, saves it, then sets the key listener
     * on the piano again.
     */
    private void updatePianoNamOct() {
        mPiano.updateKeyCount(mNumOct*12);
        mTvNumOct.setText(mNumOct + "");
        Pref.get(getContext()).setNumOct(mNumOct);
        mPiano.setPianoKeyListener(mKeyPianoListener);
    }

    private ViewControlXY mControlerXY1;
    private ViewControlXY mControlerXY2;

    private Piano.PianoKeyListener mKeyPianoListener = new Piano.PianoKeyListener() {
        @Override
        public void keyPressed(int key, int action) {
            // The key is shifted by 12 per octave, e.g. key 5 at octave -1 sends -7. Only
            // ACTION_DOWN and ACTION_UP are forwarded; down always passes 1 as the second
            // argument.
            if (action == MotionEvent.ACTION_DOWN)
                SynthAppJni.get().pianoKeyDown(key + mOct*12, 1);
            else if (action == MotionEvent.ACTION_UP)
                SynthAppJni.get().pianoKeyUp(key + mOct*12);
        }
    };

    /**
     * On any solo change every row re-reads its solo flag, since soloing one channel can alter how
     * the others show; mute changes need no cross-row refresh here.
     */
    private PianoChannelController.SoloMuteItemListener mSoloMuteListener = new PianoChannelController.SoloMuteItemListener() {
        @Override
        public void onSoloChannel(int channel, boolean isSolo) {
            for (PianoChannelController pianoChannelController : mPianoChannelControllers) {
                pianoChannelController.updateSolo(isSolo);
            }
        }

        @Override
        public void onMuteChannel(int channel, boolean isMute) {

        }
    };

    /**
     * Ordered by channel, which setRecordSeq relies on for lookup.
     */
    ArrayList<PianoChannelController> mPianoChannelControllers = new ArrayList<>();
    private LinearLayout mPianoChannelConteiner;
    /**
     * Passes each row's record change up to the outer listener, if one is set.
     */
    private PianoChannelController.PianoChannelControllerListener mPianoChannelControllerListener =
        new PianoChannelController.PianoChannelControllerListener() {
        @Override
        public void onRecordSeqChanged(int channel, boolean isRecording) {
            if (mListener!=null)
                mListener.onRecordSeqChanged(channel, isRecording);
        }
    };

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Hidden with a listener set notifies it; in every other case, including hidden with no
        // listener, the pads are refreshed from the engine.
        if (visibility != VISIBLE && mListener != null) {
            mListener.onVisibilityPianoChanged(false);
        } else {
            updateControlersXY();
        }
    }

    private void updateControlersXY() {
        // The XY views are null-checked because onVisibilityChanged can run before init has
        // assigned them.
        if (mControlerXY1!=null)
            mControlerXY1.setXY(SynthAppJni.get().getControlValue(6),
                SynthAppJni.get().getControlValue(7));
        if (mControlerXY2!=null)
            mControlerXY2.setXY(SynthAppJni.get().getControlValue(8),
                SynthAppJni.get().getControlValue(9));
    }

    /**
     * The channel must be 0 to 15, otherwise ArrayList.get throws IndexOutOfBoundsException.
     */
    public void setRecordSeq(int channel, boolean isRecord) {
        mPianoChannelControllers.get(channel).setIsRecordSeq(isRecord);
    }
}
