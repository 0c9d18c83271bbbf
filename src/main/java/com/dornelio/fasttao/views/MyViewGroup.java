/*
 * Arranges visible children in rows that wrap at the available width, with an 8 dp gap between
 * neighbours and between rows. onMeasure measures each child and follows a row-filling rule to
 * size the group. onLayout repeats the same rule with the final width to place each child, so the
 * two loops must keep the same wrap test or children would land outside the measured area.
 */
package com.dornelio.fasttao.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Flow layout: children are placed left to right and wrap onto a new row when the width runs
 * out. Children may be added without LayoutParams (they then wrap their content).
 */
public class MyViewGroup extends ViewGroup {

	/** Gap between chips, horizontally and vertically, in px. */
	private final int mSpacing;

	public MyViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSpacing = (int) (8 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
		// With an UNSPECIFIED width nothing ever wraps, so all children form one row.
		int maxRight = unbounded ? Integer.MAX_VALUE : widthSize - getPaddingRight();

		int x = getPaddingLeft();
		int y = getPaddingTop();
		int rowHeight = 0;
		int usedWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int cw = child.getMeasuredWidth();
			int ch = child.getMeasuredHeight();
			// A row wraps only if it already holds a child, so a child wider than the row still
			// gets a row of its own instead of leaving an empty row. Example with width 300, no
			// padding and an 8 px gap: children 100 wide end at 100 and 208, and the third would
			// end at 316, so it starts a new row.
			if (x > getPaddingLeft() && x + cw > maxRight) {
				x = getPaddingLeft();
				y += rowHeight + mSpacing;
				rowHeight = 0;
			}
			x += cw;
			// The used width is taken before the trailing gap is added, so the last gap of a row
			// never widens the group.
			usedWidth = Math.max(usedWidth, x);
			x += mSpacing;
			rowHeight = Math.max(rowHeight, ch);
		}
		int width = resolveSize(usedWidth + getPaddingRight(), widthMeasureSpec);
		int height = resolveSize(y + rowHeight + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxRight = r - l - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int cw = child.getMeasuredWidth();
			int ch = child.getMeasuredHeight();
			if (x > getPaddingLeft() && x + cw > maxRight) {
				x = getPaddingLeft();
				y += rowHeight + mSpacing;
				rowHeight = 0;
			}
			child.layout(x, y, x + cw, y + ch);
			x += cw + mSpacing;
			rowHeight = Math.max(rowHeight, ch);
		}
	}
}
