/*
 * An edit text that sets the no-fullscreen IME flag on the editor info before the framework builds
 * its input connection.
 */
package com.norvoro.electrodrum.views;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.norvoro.electrodrum.R;

public class EditTextSmall extends AppCompatEditText
{
	public EditTextSmall(Context context)
	{
		super(context);
		init();
	}

	public EditTextSmall(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public EditTextSmall(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init()
	{

		// Inflates with a null root, so the inflated layout is not added to this view.
		inflate(getContext(), R.layout.view_edit_text, null);
	}

	// keep the soft keyboard from going fullscreen
	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs)
	{
		// Assigns rather than ORs, replacing any imeOptions value already in outAttrs at this
		// point.
		outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_FULLSCREEN;
		return super.onCreateInputConnection(outAttrs);
	}
}
