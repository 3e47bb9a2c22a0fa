/*
 * An abstract base for a view that edits one effect parameter. The static factory asks SynthAppJni
 * for the parameter's type code and returns the matching subclass. setConstFx then stores channel,
 * effect index and parameter index and calls initViews. Every constructor calls init, so a
 * subclass's init runs before that subclass's own field initializers.
 */
package com.norvoro.electrodrum.views;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.norvoro.electrodrum.SynthAppJni;

/**
 * Extend this class to define specific fx.
 */

public abstract class FxParamView extends LinearLayout
{
	/**
	 * Holds the third argument of setConstFx, which EditFxViewContainer fills with the parameter
	 * index.
	 */
	protected int mFxValue;
	public static final int TYPE_FX_FADE = 0;
	public static final int TYPE_FX_RADIO_BUTTON = 1;
	public static final int TYPE_FX_NUMERIC = 2;
	private static final int TYPE_FX_KNOBE = 3;

	public static final int FX_INDEX_DELEY = 0;
	public static final int FX_INDEX_REVERB = 1;
	public static final int FX_INDEX_FLANGER = 2;
	public static final int FX_INDEX_FILTER = 3;
	protected int mFxChannel;
	protected int mFxIndex;

	public FxParamView(Context context)
	{
		super(context);
		init();
	}

	public FxParamView(Context context, @Nullable AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public FxParamView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init();
	}

	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	public FxParamView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	public void setConstFx(int fxChannel, int fxIndex, int fxValue)
	{
		mFxChannel = fxChannel;
		mFxIndex = fxIndex;
		mFxValue = fxValue;
		initViews();
	}

	public static FxParamView factoryFromFxIndexAndFxParamIndex(Context context, int fxChannel, int indexFx, int fxParamIndex)
	{
		// An unknown type code leaves v null, and null is returned.
		FxParamView v = null;
		switch (SynthAppJni.get().getFxParamTypeValue(fxChannel, indexFx, fxParamIndex))
		{
			case TYPE_FX_FADE:
				v = new FxParamViewFader(context);
				break;
			case TYPE_FX_RADIO_BUTTON:
				v = new FxParamViewRb(context);
				break;
			case TYPE_FX_NUMERIC:
				v = new FxParamViewNumeric(context);
				break;
			case TYPE_FX_KNOBE:
				v = new FxParamViewKnob(context);
				break;
		}
		return v;
	}

	protected abstract void init();

	/**
	 * Runs on every setConstFx call, so it may run more than once per view.
	 */
	protected abstract void initViews();
}
