/*
 * Supplies the five bottom tabs to the TabHostActivity base. prepare builds a list of TabItems in
 * the order store, order, customer, message, my. The base's callbacks then read the count, id,
 * intent, label and icon by position from that list. Only the store tab's intent forwards the
 * defaultView and category_id extras from the launching intent. Releasing the back key opens an
 * exit confirmation instead of leaving directly.
 */
package com.dornelio.android.fasttao;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.easemob.chat.EMChatManager;
import com.dornelio.fasttao.bean.TabItem;
import com.dornelio.fasttao.utils.Utils;
import com.dornelio.fasttao.views.TabHostActivity;

import java.util.ArrayList;
import java.util.List;

public class MainTabActivity extends TabHostActivity {

	List<TabItem> mItems;

	@Override
	protected void prepare() {
		Intent intent = getIntent();
		// The defaults are 0 and -1 when the launcher sent no such extras; both are passed on
		// unchanged.
		int defaultView = intent.getIntExtra("defaultView", 0);
		int category_id = intent.getIntExtra("category_id", -1);

		// intent is reused for the store tab only; the other tabs get plain intents with no
		// extras.
		intent = new Intent().setClass(this, TabStoreActivity.class);
		intent.putExtra("defaultView", defaultView);
		intent.putExtra("category_id", category_id);
		TabItem store = new TabItem(getResources().getString(R.string.main_bottom_bar_store), R.drawable.main_bottom_bar_store_selector,
				R.drawable.main_bottombar_background, intent);

		TabItem order = new TabItem(getResources().getString(R.string.main_bottom_bar_order), R.drawable.main_bottom_bar_order_selector,
				R.drawable.main_bottombar_background, new Intent(this, TabOrderActivity.class));

		TabItem customer = new TabItem(getResources().getString(R.string.main_bottom_bar_customer),
				R.drawable.main_bottom_bar_customer_selector, R.drawable.main_bottombar_background, new Intent(this,
						TabCustomerActivity.class));

		TabItem message = new TabItem(getResources().getString(R.string.main_bottom_bar_message), R.drawable.main_bottom_bar_message_selector,
				R.drawable.main_bottombar_background, new Intent(this, TabMessageActivity.class));

		TabItem my = new TabItem(getResources().getString(R.string.main_bottom_bar_my), R.drawable.main_bottom_bar_my_selector,
				R.drawable.main_bottombar_background, new Intent(this, TabMycardActivity.class));

		// List order fixes the tab positions; every getTabItem* callback indexes this list, so a
		// position must lie in 0..4.
		mItems = new ArrayList<TabItem>();
		mItems.add(store);
		mItems.add(order);
		mItems.add(customer);
		mItems.add(message);
		mItems.add(my);

	}

	@Override
	protected void setTabItemTextView(TextView textView, int position) {
		// The icon is drawn above the text by using the top compound-drawable slot.
		textView.setPadding(0, 6, 0, 3);
		// 设置textView的内容
		textView.setText(mItems.get(position).getTitle());
		// 设置textView的icon
		textView.setCompoundDrawablesWithIntrinsicBounds(0, mItems.get(position).getIcon(), 0, 0);
	}

	@Override
	protected String getTabItemId(int position) {
		// The title doubles as the tab id, so two tabs with the same title would share an id.
		return mItems.get(position).getTitle();
	}

	@Override
	protected Intent getTabItemIntent(int position) {
		return mItems.get(position).getIntent();
	}

	@Override
	protected int getTabItemCount() {
		return mItems.size();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean isEvent = true;
		// Only the back key's ACTION_UP is consumed here, returning true after showing the dialog;
		// its ACTION_DOWN and all other keys go to super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) { // 监控/拦截/屏蔽返回键
			showTips();
		} else {
			return super.dispatchKeyEvent(event);
		}
		return isEvent;
	}

	private void showTips() {
		new AlertDialog.Builder(this).setTitle("退出程序").setMessage("是否退出程序").setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// On confirm, the activity finishes and logs out of the chat service only when
				// both a user name and a password are stored, then calls Utils.closePage and stops
				// push.
				finish();
				if (FastTaoApplication.getInstance().getUserName() != null && FastTaoApplication.getInstance().getPassword() != null) {
					EMChatManager.getInstance().logout();
				}
				Utils.closePage();
				JPushInterface.stopPush(getApplicationContext());
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}

}
