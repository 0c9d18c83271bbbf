// Stand-in for OnekeyShare's cn.sharesdk.onekeyshare.ShareHGridView (ShareSDK is not available here).
// One horizontally scrolling row of the CustomerLogo entries (icon above label); clicking an entry
// calls its listener. The share settings (data, notification, dialog mode, edit-page background) are only kept.
package cn.sharesdk.onekeyshare;

import java.util.ArrayList;
import java.util.HashMap;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class ShareHGridView extends HorizontalScrollView {

	private HashMap<String, Object> data;
	private boolean dialogMode;
	private View editPageBackground;
	private int notifyIcon;
	private String notifyTitle;

	/**
	 * silent is ignored and only the CustomerLogo entries appear, with no share platform icons,
	 * unlike OnekeyShare's row.
	 */
	public ShareHGridView(Context context, ArrayList<CustomerLogo> logos, boolean silent) {
		super(context);
		setBackgroundColor(Color.WHITE);
		setHorizontalScrollBarEnabled(false);
		// four entries fill the screen width; more scroll
		int itemWidth = context.getResources().getDisplayMetrics().widthPixels / 4;
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		for (CustomerLogo logo : logos) {
			row.addView(ShareGridView.createItem(context, logo),
					new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		addView(row, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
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
}
