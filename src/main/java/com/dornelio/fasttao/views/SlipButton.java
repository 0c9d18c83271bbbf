/*
 * Holds a boolean state and draws it as a pill-shaped track with a round knob. Because the view is
 * clickable, a tap goes through performClick, which flips the state, redraws and notifies the
 * listener. onMeasure asks for 52 by 30 dp unless the parent imposes a size, and onDraw fits the
 * track into whatever space the padding leaves.
 */
package com.dornelio.fasttao.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off switch drawn in code: a green track when on, a grey one when off, with a white knob on
 * the matching side. A tap toggles it and reports OnChanged(getId(), newState); setCheck only
 * changes the state and never calls the listener.
 */
public class SlipButton extends View {

	private static final int COLOR_ON = Color.parseColor("#4CD964");
	private static final int COLOR_OFF = Color.parseColor("#CCCCCC");

	private boolean mChecked = false;
	private OnChangedListener mListener;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void setCheck(boolean isChecked) {
		mChecked = isChecked;
		invalidate();
	}

	public boolean isChecked() {
		return mChecked;
	}

	public void setOnChangedListener(OnChangedListener listener) {
		mListener = listener;
	}

	@Override
	public boolean performClick() {
		// The state flips before the listener runs, so the listener receives the new value and
		// isChecked already agrees with it.
		mChecked = !mChecked;
		invalidate();
		if (mListener != null) {
			mListener.OnChanged(getId(), mChecked);
		}
		// The base call still runs any OnClickListener set on the view.
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		// The track keeps a 2:1 shape centred in the view.
		float trackH = Math.min(h, w / 2f);
		// Example at density 1 with no padding: 52 by 30 gives trackH = min(30, 26) = 26, trackW
		// 52, left 0, top 2 and radius 13.
		float trackW = trackH * 2;
		float left = getPaddingLeft() + (w - trackW) / 2;
		float top = getPaddingTop() + (h - trackH) / 2;
		float radius = trackH / 2;

		mPaint.setColor(mChecked ? COLOR_ON : COLOR_OFF);
		mRect.set(left, top, left + trackW, top + trackH);
		canvas.drawRoundRect(mRect, radius, radius, mPaint);

		mPaint.setColor(Color.WHITE);
		float cx = mChecked ? left + trackW - radius : left + radius;
		// The knob's radius is 2 px less than half the track's height, leaving a rim of track
		// colour. In the example it has radius 11, centred at x 13 when off or 39 when on.
		canvas.drawCircle(cx, top + radius, radius - 2, mPaint);
	}

	public interface OnChangedListener {
		void OnChanged(int id, boolean checkState);
	}
}
