/*
 * Builds a bottom action sheet in code rather than from a layout. A vertical LinearLayout holds an
 * optional gray title row, one white row per item separated by 1px gaps that show the gray
 * background, and a cancel row after a wider gap. The window is made transparent, pinned to the
 * bottom and stretched to full width. Item taps report their index through OnAlertSelectId, while
 * cancel, back and outside taps report nothing.
 */
package com.dornelio.fasttao.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 
 * @Description 底部选择菜单
 */
public class MMAlert {

	public interface OnAlertSelectId {
		/**
		 * whichButton is the item's index in the items array.
		 */
		void onClick(int whichButton);
	}

	/**
	 * Shows an action sheet at the bottom of the screen: the title (if any), one row per item and a
	 * "取消" row. Tapping an item dismisses the sheet and passes the item's 0-based index in items;
	 * cancel only dismisses. exit is unused (every caller passes null).
	 */
	public static void showAlert(Context context, String title, String[] items, String exit,
			final OnAlertSelectId alertDo) {
		final Dialog dialog = new Dialog(context);
		// Must come before setContentView; Android rejects window features requested after content
		// is added.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		float density = context.getResources().getDisplayMetrics().density;
		// Rows are 48dp tall; for example, density 2 gives 96px.
		int rowHeight = (int) (48 * density);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.parseColor("#EEEEEE"));

		if (title != null && title.length() > 0) {
			TextView titleView = createRow(context, title, Color.parseColor("#999999"), 14);
			layout.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
		}
		for (int i = 0; i < items.length; i++) {
			// A final copy is captured so each row's listener reports its own index rather than
			// the loop's final value.
			final int index = i;
			TextView item = createRow(context, items[i], Color.parseColor("#333333"), 17);
			item.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Dismissed before the callback, so the callback can open another dialog.
					dialog.dismiss();
					alertDo.onClick(index);
				}
			});
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight);
			// The 1px gap shows the gray background as a divider line.
			lp.topMargin = 1;
			layout.addView(item, lp);
		}
		TextView cancel = createRow(context, "取消", Color.parseColor("#333333"), 17);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight);
		// A wider 8dp gap sets the cancel row apart from the items.
		lp.topMargin = (int) (8 * density);
		layout.addView(cancel, lp);

		dialog.setContentView(layout);
		Window window = dialog.getWindow();
		// A transparent window background leaves only the rows visible; the sheet sits at the
		// bottom at full width.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		// An outside tap closes the sheet without calling alertDo.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	private static TextView createRow(Context context, String text, int color, int sizeSp) {
		TextView row = new TextView(context);
		row.setText(text);
		row.setTextColor(color);
		// TextView treats this size as sp.
		row.setTextSize(sizeSp);
		row.setGravity(Gravity.CENTER);
		row.setBackgroundColor(Color.WHITE);
		return row;
	}
}
