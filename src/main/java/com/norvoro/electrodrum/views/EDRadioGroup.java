/*
 * A LinearLayout that makes its EDCheckBox children act as a single-choice group. Each box added
 * through addView gets a click listener that checks it and a checked-change listener. That
 * listener unchecks the previous box, records the new id and notifies the group's
 * OnCheckedChangeListener. mCurrentChecked and mCheckedId hold the current choice. Other child
 * types are added unchanged.
 */
package com.norvoro.electrodrum.views;

import android.content.Context;
import android.os.Build;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class EDRadioGroup extends LinearLayout
{
	private int mCheckedId;
	private EDCheckBox mCurrentChecked;
	private OnCheckedChangeListener mOnCheckedChangeListener;

	// holds the EDCheckBoxes added to the group.
	ArrayList<EDCheckBox> mCheckBoxes = new ArrayList<>();

	public EDRadioGroup(Context context)
	{
		super(context);
	}

	public EDRadioGroup(Context context, @Nullable AttributeSet attrs)
	{
		super(context, attrs);
	}

	public EDRadioGroup(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	public EDRadioGroup(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	private View.OnClickListener mOnClick = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			EDCheckBox edv = (EDCheckBox) v;
			// EDCheckBox.onTouchEvent toggles before super delivers this click. Tapping an already
			// checked box therefore unchecks it first, and this call checks it again, so one box
			// stays selected.
			edv.setChecked(true);

		}
	};

	private EDCheckBox.CheckedChangeListener mCBListener = new EDCheckBox.CheckedChangeListener()
	{
		@Override
		public void onCheckedChange(EDCheckBox radioButton, int checkedId, boolean isChecked)
		{
			// Uncheck events and re-checks of the current box are ignored.
			if (isChecked && mCurrentChecked != radioButton)
			{
				// This fires mCBListener again with isChecked false, and the guard above ignores
				// it.
				if (mCurrentChecked != null) mCurrentChecked.setChecked(false);

				mCurrentChecked = radioButton;
				mCheckedId = mCurrentChecked.getId();

				if (mOnCheckedChangeListener != null)
				{
					mOnCheckedChangeListener.onCheckedChanged(EDRadioGroup.this, mCheckedId);
				}
			}
		}
	};


	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params)
	{
		// register EDCheckBox to the group when one is added.
		if (child instanceof EDCheckBox)
		{
			EDCheckBox cb = (EDCheckBox) child;
			// A box that is already checked becomes current without notifying the group listener.
			// If several are added checked, the last one added becomes current.
			if (cb.isChecked())
			{
				mCheckedId = cb.getId();
				mCurrentChecked = cb;
			}

			mCheckBoxes.add(cb);

			// Replaces any click listener the box already had.
			cb.setOnClickListener(mOnClick);
			cb.setCheckedChangeListener(mCBListener);
		}
		super.addView(child, index, params);
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener)
	{
		this.mOnCheckedChangeListener = onCheckedChangeListener;
	}

	public interface OnCheckedChangeListener
	{
		/**
		 * <p>Called when the checked radio button has changed.</p>
		 *
		 * @param group     the group in which the checked radio button has changed
		 * @param checkedId the unique identifier of the newly checked radio button
		 */
		public void onCheckedChanged(EDRadioGroup group, @IdRes int checkedId);
	}

}
