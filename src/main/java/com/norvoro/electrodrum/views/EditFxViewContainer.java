/*
 * An editor panel for one effect on one channel, backed by SynthAppJni. setIndexFx must run first:
 * it stores channel and effect index, builds one FxParamView per parameter through the factory,
 * wires the enable box to activeFx, and reads modulation and order state. updateProgram later
 * rebinds those views to another channel. The order buttons send a direction of -1 or +1 to
 * setOrderFx, and radio-button parameter views control which container children are visible. When
 * a modulation is assigned, the enable box is dimmed and disabled.
 */
package com.norvoro.electrodrum.views;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvoro.electrodrum.R;
import com.norvoro.electrodrum.SynthAppJni;
import com.norvoro.electrodrum.fragments.FxFragment;
import com.norvoro.electrodrum.views.dialogs.SingleChoiceDialog;

public class EditFxViewContainer extends LinearLayout
{
	private static final String ARG_INDEX_FX = "ARG_INDEX_FX";
	private TextView mTvFxName;
	private EDCheckBox mCbEnable;
	private LinearLayout mContainer;
	private Button mBtnMod, mBtnOrderDown, mBtnOrderUp;
	private int mIndexFx, mChannel, mOrder;
	/**
	 * Number of parameter views; it stays 0 until setIndexFx runs.
	 */
	private int numFx;
	FxParamView[] fxParamViews;
	private int mCurrentMod;

	public EditFxViewContainer(Context context)
	{
		super(context);
		init();
	}

	public EditFxViewContainer(Context context, @Nullable AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public EditFxViewContainer(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init();
	}

	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	public EditFxViewContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	private FxParamViewRb.FilterChangeListener mFilterChangeListener = new FxParamViewRb.FilterChangeListener()
	{
		@Override
		public void onFilterChange(boolean[] data)
		{
			for (int i = 0; i < data.length; i++)
			{
				// Entry i controls the i-th child of mContainer, which holds the parameter views
				// in creation order. The data must not have more entries than mContainer has
				// children.
				mContainer.getChildAt(i).setVisibility(data[i] ? VISIBLE : GONE);
			}

		}
	};

	public interface OrderChangeListener
	{
		void onOrderChange(int oldOrder, int newOrder);
	}

	OrderChangeListener mOrderChangeListener;
	private View.OnClickListener mOrderClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{

			int dir = 0;
			// Down sends -1 and up sends +1. Any other id sends 0.
			if (v.getId() == R.id.btn_order_down) dir = -1;
			else if (v.getId() == R.id.btn_order_up) dir = 1;

			SynthAppJni.get().setOrderFx(mChannel, mIndexFx, dir);
			if (mOrderChangeListener != null)
			{
				// The new order is computed locally, e.g. order 2 with up reports 2 to 3. mOrder
				// itself is not updated here; refreshOrder rereads it.
				mOrderChangeListener.onOrderChange(mOrder, mOrder + dir);
			}

		}
	};

	public void setOrderChangeListener(OrderChangeListener orderChangeListener)
	{
		this.mOrderChangeListener = orderChangeListener;
	}

	/**
	 * Refreshes the order buttons from the order stored in JNI.
	 */
	public void updateOrderJni()
	{
		refreshOrder();
	}


	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();


	}

	public void updateProgram(int currentChannel)
	{
		mChannel = currentChannel;
		// Before setIndexFx runs, numFx is 0, so this loop does nothing.
		for (int i = 0; i < numFx; i++)
		{
			fxParamViews[i].setConstFx(mChannel, mIndexFx, i);
			if (fxParamViews[i] instanceof FxParamViewRb)
				mFilterChangeListener.onFilterChange(((FxParamViewRb) fxParamViews[i]).getCurrentDisplay());
		}

		// This only updates the box; the JNI enable state is written only from the box's click
		// listener.
		mCbEnable.setChecked(SynthAppJni.get().isFxEnable(mChannel, mIndexFx));
		// update button mod.
		mCurrentMod = SynthAppJni.get().getControlIndexFromMod(mChannel, mIndexFx, -10);
		updateButtonBG();

	}

	public void setIndexFx(int currentChannel, int indexFx)
	{

		mIndexFx = indexFx;
		mChannel = currentChannel;

		// update button mod.
		mCurrentMod = SynthAppJni.get().getControlIndexFromMod(mChannel, mIndexFx, -10);
		refreshOrder();


		updateButtonBG();

		String name = SynthAppJni.get().getFxName(mChannel, indexFx);
		mCbEnable.setText(name);

		// set the sliders.
		numFx = SynthAppJni.get().getNumFxParam(mChannel, indexFx);
		fxParamViews = new FxParamView[numFx];
		for (int i = 0; i < numFx; i++)
		{
			FxParamView fxParamView = FxParamView.factoryFromFxIndexAndFxParamIndex(getContext(), mChannel, indexFx, i);
			fxParamView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
			fxParamView.setConstFx(mChannel, indexFx, i);
			fxParamViews[i] = fxParamView;
			mContainer.addView(fxParamView);
			if (fxParamView instanceof FxParamViewRb)
			{
				FxParamViewRb frb = (FxParamViewRb) fxParamView;
				frb.setRadioButtonsChangeListener(mFilterChangeListener);
				// Applies the current filter right away, so parameters that should be hidden start
				// hidden.
				mFilterChangeListener.onFilterChange(frb.getCurrentDisplay());
			}

		}
		mCbEnable.setChecked(SynthAppJni.get().isFxEnable(mChannel, mIndexFx));
		mCbEnable.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The click arrives after EDCheckBox toggled in onTouchEvent, so isChecked already
				// holds the new state. A disabled box gets no click.
				SynthAppJni.get().activeFx(mChannel, mIndexFx, mCbEnable.isChecked());
			}
		});
	}

	public void refreshOrder()
	{
		mOrder = SynthAppJni.get().getFxOrder(mChannel, mIndexFx);
		// Order 0 hides the down button and order SIZE_FX - 1 hides the up button. With SIZE_FX
		// equal to 1, both are hidden.
		if (mOrder == 0) mBtnOrderDown.setVisibility(GONE);
		else mBtnOrderDown.setVisibility(VISIBLE);
		if (mOrder == FxFragment.SIZE_FX - 1) mBtnOrderUp.setVisibility(GONE);
		else mBtnOrderUp.setVisibility(VISIBLE);
	}

	private void init()
	{
		inflate(getContext(), R.layout.view_edit_fx, this);
		mContainer = (LinearLayout) findViewById(R.id.container);
		mTvFxName = (TextView) findViewById(R.id.tvFxName);
		mCbEnable = (EDCheckBox) findViewById(R.id.cbEnable);
		mBtnMod = (Button) findViewById(R.id.btnMod);

		mBtnMod.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				new SingleChoiceDialog().getModulationDialog(getContext(), SynthAppJni.get().getModulationNames(), mChannel, mIndexFx, -10, mCurrentMod)
						.setOnDismissListener(new DialogInterface.OnDismissListener()
						{
							@Override
							public void onDismiss(DialogInterface dialog)
							{
								// Reread after the dialog closes, so the button reflects whatever
								// the dialog stored.
								mCurrentMod = SynthAppJni.get().getControlIndexFromMod(mChannel, mIndexFx, -10);
								updateButtonBG();
							}
						});
			}
		});

		// buttons order
		mBtnOrderUp = (Button) findViewById(R.id.btn_order_up);
		mBtnOrderDown = (Button) findViewById(R.id.btn_order_down);
		mBtnOrderUp.setOnClickListener(mOrderClickListener);
		mBtnOrderDown.setOnClickListener(mOrderClickListener);


	}

	private void updateButtonBG()
	{
		// if there is some mod, should disable the enable button and lock it.
		if (mCurrentMod == -1)
		{
			mCbEnable.setAlpha(1.0f);
			mCbEnable.setEnabled(true);
			mBtnMod.setBackgroundResource(R.drawable.drw_mod_deactive);
		}
		else
		{
			mBtnMod.setBackgroundResource(R.drawable.drw_mod_active);
			mCbEnable.setAlpha(0.5f);
			mCbEnable.setEnabled(false);
		}
	}
}
