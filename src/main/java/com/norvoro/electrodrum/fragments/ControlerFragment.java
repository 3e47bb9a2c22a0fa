/*
 * Screen of four XY pads and eight toggle buttons that write to and read from numbered control
 * slots of the native synth engine through SynthAppJni. Once the view exists, findViews binds the
 * widgets, initViews assigns slot tags and listeners, and updateViews loads current engine values
 * so the widgets match them. Each pad drives two consecutive slots from 6 to 13 (X, then Y), and
 * the buttons drive slots 14 to 21. A program change re-reads every value; a channel change does
 * nothing.
 */
package com.norvoro.electrodrum.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import com.norvoro.electrodrum.R;
import com.norvoro.electrodrum.SynthAppJni;
import com.norvoro.electrodrum.views.ViewControlXY;

public class ControlerFragment extends ToolsFragment implements View.OnClickListener {
    private ViewControlXY mControlerXY1;
    private ViewControlXY mControlerXY2;
    private ViewControlXY mControlerXY3;
    private ViewControlXY mControlerXY4;
    private ToggleButton mBtn1;
    private ToggleButton mBtn2;
    private ToggleButton mBtn3;
    private ToggleButton mBtn4;
    private ToggleButton mBtn5;
    private ToggleButton mBtn6;
    private ToggleButton mBtn7;
    private ToggleButton mBtn8;

    /**
     * Factory that attaches an empty argument bundle, because this screen takes no arguments.
     */
    public static ControlerFragment newInstance() {

        Bundle args = new Bundle();

        ControlerFragment fragment = new ControlerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_controler, container, false);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // findViews must run first, since initViews and updateViews dereference the fields it
        // fills.
        findViews(view);
        initViews();
        updateViews();

    }

    private void findViews(View view) {
        mControlerXY1 = (ViewControlXY) view.findViewById(R.id.v_xy_1);
        mControlerXY2 = (ViewControlXY) view.findViewById(R.id.v_xy_2);
        mControlerXY3 = (ViewControlXY) view.findViewById(R.id.v_xy_3);
        mControlerXY4 = (ViewControlXY) view.findViewById(R.id.v_xy_4);

        mBtn1 = (ToggleButton) view.findViewById(R.id.btn1);
        mBtn2 = (ToggleButton) view.findViewById(R.id.btn2);
        mBtn3 = (ToggleButton) view.findViewById(R.id.btn3);
        mBtn4 = (ToggleButton) view.findViewById(R.id.btn4);
        mBtn5 = (ToggleButton) view.findViewById(R.id.btn5);
        mBtn6 = (ToggleButton) view.findViewById(R.id.btn6);
        mBtn7 = (ToggleButton) view.findViewById(R.id.btn7);
        mBtn8 = (ToggleButton) view.findViewById(R.id.btn8);
    }

    private void initViews() {

        // each button's tag is its control index in the synth engine
        mBtn1.setTag(14);
        // Tags continue the run from 14, so btn N maps to slot 13 + N, up to 21 for btn8.
        mBtn2.setTag(15);
        mBtn3.setTag(16);
        mBtn4.setTag(17);
        mBtn5.setTag(18);
        mBtn6.setTag(19);
        mBtn7.setTag(20);
        mBtn8.setTag(21);

        mBtn1.setOnClickListener(this);
        mBtn2.setOnClickListener(this);
        mBtn3.setOnClickListener(this);
        mBtn4.setOnClickListener(this);
        mBtn5.setOnClickListener(this);
        mBtn6.setOnClickListener(this);
        mBtn7.setOnClickListener(this);
        mBtn8.setOnClickListener(this);

        // Pad 1 drives slots 6 (X) and 7 (Y); every move writes both axes, even when only one has
        // changed.
        mControlerXY1.setOnValueChangeLitener(new ViewControlXY.OnValueChangeListener() {
            @Override
            public void onValueChange(double valX, double valY) {
                SynthAppJni.get().setControlValue(6, valX);
                SynthAppJni.get().setControlValue(7, valY);
            }
        });

        mControlerXY2.setOnValueChangeLitener(new ViewControlXY.OnValueChangeListener() {
            @Override
            public void onValueChange(double valX, double valY) {
                SynthAppJni.get().setControlValue(8, valX);
                SynthAppJni.get().setControlValue(9, valY);
            }
        });

        mControlerXY3.setOnValueChangeLitener(new ViewControlXY.OnValueChangeListener() {
            @Override
            public void onValueChange(double valX, double valY) {
                SynthAppJni.get().setControlValue(10, valX);
                SynthAppJni.get().setControlValue(11, valY);
            }
        });

        mControlerXY4.setOnValueChangeLitener(new ViewControlXY.OnValueChangeListener() {
            @Override
            public void onValueChange(double valX, double valY) {
                SynthAppJni.get().setControlValue(12, valX);
                SynthAppJni.get().setControlValue(13, valY);
            }
        });
    }

    /**
     * Pulls every slot from the engine. A toggle shows as checked only when its value is above
     * 0.5, so the 1.0 written by onClick reads back as on and 0.0 as off. Pads receive the raw
     * slot values.
     */
    public void updateViews() {
        mBtn1.setChecked(SynthAppJni.get().getControlValue(14) > 0.5);
        mBtn2.setChecked(SynthAppJni.get().getControlValue(15) > 0.5);
        mBtn3.setChecked(SynthAppJni.get().getControlValue(16) > 0.5);
        mBtn4.setChecked(SynthAppJni.get().getControlValue(17) > 0.5);
        mBtn5.setChecked(SynthAppJni.get().getControlValue(18) > 0.5);
        mBtn6.setChecked(SynthAppJni.get().getControlValue(19) > 0.5);
        mBtn7.setChecked(SynthAppJni.get().getControlValue(20) > 0.5);
        mBtn8.setChecked(SynthAppJni.get().getControlValue(21) > 0.5);

        mControlerXY1.setXY(SynthAppJni.get().getControlValue(6), SynthAppJni.get().getControlValue(7));
        mControlerXY2.setXY(SynthAppJni.get().getControlValue(8), SynthAppJni.get().getControlValue(9));
        mControlerXY3.setXY(SynthAppJni.get().getControlValue(10), SynthAppJni.get().getControlValue(11));
        mControlerXY4.setXY(SynthAppJni.get().getControlValue(12), SynthAppJni.get().getControlValue(13));
    }

    /**
     * Sets the inherited mType so the base class recognises this fragment as the controller
     * screen.
     */
    @Override
    protected void updateType() {
        mType = Type.CONTROLLER;
    }

    /**
     * Left empty: this screen has no work for the worker hook.
     */
    @Override
    public void threadWorker() {

    }

    @Override
    public void updateProgram(int program) {
        updateViews();
    }

    /**
     * No refresh is needed here, because the slot calls above take no channel argument.
     */
    @Override
    public void updateChannel(int channel) {

    }

    /**
     * Single click handler for all eight toggles. The Integer tag from initViews selects the slot,
     * and the new checked state is written as 1.0 or 0.0; for example, checking btn3 sets slot 16
     * to 1.0.
     */
    @Override
    public void onClick(View view) {
        ToggleButton b = (ToggleButton)view;
        SynthAppJni.get().setControlValue((Integer) view.getTag(), b.isChecked() ? 1.0 : 0.0);
    }

    /**
     * Hides the channel selector and shows the program selector, which matches updateChannel doing
     * nothing while updateProgram refreshes the screen.
     */
    @Override
    public int getDisplayToolBarChannel() {
        return View.GONE;
    }

    @Override
    public int getDisplayToolBarProgram() {
        return View.VISIBLE;
    }
}
