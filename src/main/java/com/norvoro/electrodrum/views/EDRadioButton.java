/*
 * A radio button that draws its own indicator. At construction it decodes two bitmaps from
 * resources and scales both to 16. onDraw picks one by checked state and places it at the left
 * edge according to vertical gravity. onDraw never calls super, so only the indicator is painted.
 */
package com.norvoro.electrodrum.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;
import android.view.Gravity;

import com.norvoro.electrodrum.R;
import com.norvoro.electrodrum.Utils.SizeCalc;

public class EDRadioButton extends AppCompatRadioButton {
	private BitmapDrawable mButtonDrawableActive, mButtonDrawableNoActive;

	public EDRadioButton(Context context) {
		super(context);
		init();
	}

	public EDRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EDRadioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_led_blue_on);
		// Width comes from the dim16 dimension and height from SizeCalc.pxFromDp for 16. Filtering
		// false scales with nearest-neighbour sampling.
		bitmap = Bitmap.createScaledBitmap(bitmap, (int) getResources().getDimension(R.dimen.dim16), (int) SizeCalc.pxFromDp(getContext(), 16), false);
		mButtonDrawableActive = new BitmapDrawable(getResources(), bitmap);

		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.drw_cb_normal_nodpi);
		bitmap = Bitmap.createScaledBitmap(bitmap, (int) getResources().getDimension(R.dimen.dim16), (int) SizeCalc.pxFromDp(getContext(), 16), false);
		mButtonDrawableNoActive = new BitmapDrawable(getResources(), bitmap);

	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Sets the layout height to dim16 every time the view is attached.
		getLayoutParams().height = (int) getResources().getDimension(R.dimen.dim16);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable buttonDrawable;
		if (isChecked()) buttonDrawable = mButtonDrawableActive;
		else buttonDrawable = mButtonDrawableNoActive;

		if (buttonDrawable != null) {
			// For example, with a view height of 40 and a drawable height of 16, CENTER_VERTICAL
			// gives y = 12 and BOTTOM gives 24. TOP or no vertical gravity leaves y at 0.
			final int verticalGravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
			final int height = buttonDrawable.getIntrinsicHeight();

			int y = 0;

			switch (verticalGravity) {
				case Gravity.BOTTOM:
					y = getHeight() - height;
					break;
				case Gravity.CENTER_VERTICAL:
					y = (getHeight() - height) / 2;
					break;
			}

			int buttonLeft = 0;
			int buttonTop = y;
			// The bounds use the drawable's intrinsic size from the left edge, so the indicator is
			// never stretched to the view.
			int buttonRight = buttonDrawable.getIntrinsicWidth();
			int buttonBottom = buttonTop + height;

			buttonDrawable.setBounds(buttonLeft, buttonTop, buttonRight, buttonBottom);
		}

		if (buttonDrawable != null) {
			buttonDrawable.draw(canvas);

		}

	}


}
