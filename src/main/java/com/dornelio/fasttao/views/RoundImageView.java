/*
 * Draws the image as a circle. Each frame renders ImageView's normal output into an offscreen
 * bitmap, then paints that bitmap through a shader onto a circle whose diameter is the view's
 * shorter side.
 */
package com.dornelio.fasttao.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its picture clipped to a circle. The normal ImageView drawing (scale type
 * included) goes to an offscreen bitmap, which is then painted as a circle.
 */
public class RoundImageView extends ImageView {

	private Bitmap mBuffer;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		if (getDrawable() == null || w == 0 || h == 0) {
			return;
		}
		// The buffer is reused until the view size changes, and erased each frame so earlier
		// frames cannot show through transparent pixels.
		if (mBuffer == null || mBuffer.getWidth() != w || mBuffer.getHeight() != h) {
			mBuffer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		}
		mBuffer.eraseColor(Color.TRANSPARENT);
		Canvas bufferCanvas = new Canvas(mBuffer);
		// Drawing into the buffer is shifted back by the scroll offset, and the circle is placed
		// at that offset again. Example: a 200 by 100 view gives a circle of radius 50 centred at
		// (100, 50).
		bufferCanvas.translate(-getScrollX(), -getScrollY());
		super.onDraw(bufferCanvas);

		mPaint.setShader(new BitmapShader(mBuffer, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		canvas.drawCircle(getScrollX() + w / 2f, getScrollY() + h / 2f, Math.min(w, h) / 2f, mPaint);
	}
}
