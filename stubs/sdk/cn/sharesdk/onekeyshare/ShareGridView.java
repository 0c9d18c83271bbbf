// Stand-in for OnekeyShare's cn.sharesdk.onekeyshare.ShareGridView (ShareSDK is not available here).
// A grid, four to a row, of the CustomerLogo entries (icon above label); clicking an entry calls its
// listener. The share settings (data, notification, dialog mode, edit-page background) are only kept.
package cn.sharesdk.onekeyshare;

import java.util.ArrayList;
import java.util.HashMap;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ShareGridView extends LinearLayout {

	private static final int COLUMNS = 4;

	private HashMap<String, Object> data;
	private boolean dialogMode;
	private View editPageBackground;
	private int notifyIcon;
	private String notifyTitle;

	/**
	 * silent and showPlatforms are ignored, so this grid shows only the CustomerLogo entries,
	 * where OnekeyShare's grid also lists the share platforms as icons.
	 */
	public ShareGridView(Context context, boolean silent, boolean showPlatforms) {
		super(context);
		setOrientation(VERTICAL);
		setBackgroundColor(Color.WHITE);
	}

	public void setCustomerLogos(ArrayList<CustomerLogo> logos) {
		removeAllViews();
		LinearLayout row = null;
		for (int i = 0; i < logos.size(); i++) {
			if (i % COLUMNS == 0) {
				row = new LinearLayout(getContext());
				row.setOrientation(HORIZONTAL);
				addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			row.addView(createItem(getContext(), logos.get(i)),
					new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		// keeps the last row's cells as wide as the others
		for (int i = logos.size() % COLUMNS; i > 0 && i < COLUMNS; i++) {
			row.addView(new View(getContext()), new LayoutParams(0, 0, 1));
		}
	}

	public void setEditPageBackground(View background) {
		editPageBackground = background;
	}

	public void setDialogMode() {
		dialogMode = true;
	}

	public void setNotification(int icon, String title) {
		notifyIcon = icon;
		notifyTitle = title;
	}

	public void setData(HashMap<String, Object> data, boolean silent) {
		this.data = data;
	}

	/** One entry: the logo above its label, clickable. Also used by ShareHGridView. */
	static View createItem(Context context, CustomerLogo logo) {
		float density = context.getResources().getDisplayMetrics().density;
		LinearLayout item = new LinearLayout(context);
		item.setOrientation(VERTICAL);
		item.setGravity(Gravity.CENTER_HORIZONTAL);
		int pad = (int) (10 * density);
		item.setPadding(0, pad, 0, pad);

		ImageView icon = new ImageView(context);
		icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		icon.setImageBitmap(logo.logo);
		int size = (int) (48 * density);
		item.addView(icon, new LayoutParams(size, size));

		TextView label = new TextView(context);
		label.setText(logo.label);
		label.setTextColor(0xff333333);
		label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		label.setGravity(Gravity.CENTER);
		LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.topMargin = (int) (5 * density);
		item.addView(label, lp);

		item.setClickable(true);
		item.setOnClickListener(logo.listener);
		return item;
	}
}
