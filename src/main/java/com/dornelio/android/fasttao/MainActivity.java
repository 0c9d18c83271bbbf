/*
 * Hosts five tab screens in a TabHost and drives them from a custom bottom bar of five clickable
 * layouts, each holding an icon and a label. onCreate binds the bar views, builds one Intent per
 * screen, then registers the tabs in a fixed order: store, order, customer, message, my. A click
 * first resets every icon and label to the unselected look, then switches the tab by tag and
 * highlights only the clicked entry. The TabHost sits in a static field so the static tab-switch
 * helper can reach it.
 */
package com.dornelio.android.fasttao;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

public class MainActivity extends TabActivity implements View.OnClickListener {

	private static final String TAB_TAG_STORE = "STORE";
	private static final String TAB_TAG_ORDER = "ORDER";
	private static final String TAB_TAG_CUSTOMER = "CUSTOMER";
	private static final String TAB_TAG_MESSAGE = "MESSAGE";
	private static final String TAB_TAG_MY = "MY";

	/**
	 * Assigned only in setupIntent; buildTabSpec and setCurrentTabByTag both read it, so it must
	 * be set before either runs.
	 */
	public static TabHost mTabHost;

	/** 颜色 **/
	private static final int COLOR_UNSEL = Color.parseColor("#000000");
	/**
	 * Red for the highlighted label; COLOR_UNSEL is black.
	 */
	private static final int COLOR_SEL = Color.parseColor("#FF3030");

	private Intent mStoreIntent;
	private Intent orderIntent;
	private Intent mCustomerIntent;
	private Intent mMessageIntent;
	private Intent mMyIntent;

	private ImageView storeImageView;
	private ImageView orderImageView;
	private ImageView customerImageView;
	private ImageView messageImageView;
	private ImageView myImageView;
	private TextView storeTextView;
	private TextView orderTextView;
	private TextView customerTextView;
	private TextView messageTextView;
	private TextView myTextView;

	private LinearLayout storeLayout;
	private LinearLayout orderLayout;
	private LinearLayout customerLayout;
	private LinearLayout messageLayout;
	private LinearLayout myLayout;

	/**
	 * Index-aligned with bottomBarSelIcons and with the tab order: 0 store, 1 order, 2 customer, 3
	 * message, 4 my.
	 */
	private final int[] bottomBarUnselIcons = { R.drawable.main_bottom_bar_store_unsel,
			R.drawable.main_bottom_bar_order_unsel, R.drawable.main_bottom_bar_customer_unsel,
			R.drawable.main_bottom_bar_message_unsel, R.drawable.bottom_bar_my_unsel };

	private final int[] bottomBarSelIcons = { R.drawable.main_bottom_bar_store_sel, R.drawable.main_bottom_bar_order_sel,
			R.drawable.main_bottom_bar_customer_sel, R.drawable.main_bottom_bar_message_sel, R.drawable.bottom_bar_my_sel };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		// Order matters: setupIntent passes the Intent fields to buildTabSpec, so prepareIntent
		// must fill them first or each tab would get a null content intent.
		initView();
		prepareIntent();
		setupIntent();
	}

	private void initView() {
		storeImageView = (ImageView) findViewById(R.id.storeImageView);
		orderImageView = (ImageView) findViewById(R.id.orderImageView);
		customerImageView = (ImageView) findViewById(R.id.customerImageView);
		messageImageView = (ImageView) findViewById(R.id.messageImageView);
		myImageView = (ImageView) findViewById(R.id.myImageView);

		storeTextView = (TextView) findViewById(R.id.storeTextView);
		orderTextView = (TextView) findViewById(R.id.orderTextView);
		customerTextView = (TextView) findViewById(R.id.customerTextView);
		messageTextView = (TextView) findViewById(R.id.messageTextView);
		myTextView = (TextView) findViewById(R.id.myTextView);

		storeLayout = (LinearLayout) findViewById(R.id.storeLayout);
		orderLayout = (LinearLayout) findViewById(R.id.orderLayout);
		customerLayout = (LinearLayout) findViewById(R.id.customerLayout);
		messageLayout = (LinearLayout) findViewById(R.id.messageLayout);
		myLayout = (LinearLayout) findViewById(R.id.myLayout);

		setOnListener();
	}

	private void setOnListener() {
		storeLayout.setOnClickListener(this);
		orderLayout.setOnClickListener(this);
		customerLayout.setOnClickListener(this);
		messageLayout.setOnClickListener(this);
		myLayout.setOnClickListener(this);
	}

	/** 准备Intent **/
	private void prepareIntent() {
		mStoreIntent = new Intent(this, TabStoreActivity.class);
		orderIntent = new Intent(this, TabOrderActivity.class);
		mCustomerIntent = new Intent(this, TabCustomerActivity.class);
		mMessageIntent = new Intent(this, TabMessageActivity.class);
		mMyIntent = new Intent(this, TabMycardActivity.class);
	}

	/** 设置Intent **/
	private void setupIntent() {
		// Must be assigned before the addTab calls, because buildTabSpec creates each spec through
		// mTabHost.newTabSpec.
		mTabHost = getTabHost();

		mTabHost.addTab(buildTabSpec(TAB_TAG_STORE, R.string.main_bottom_bar_store, bottomBarUnselIcons[0], mStoreIntent));
		mTabHost.addTab(buildTabSpec(TAB_TAG_ORDER, R.string.main_bottom_bar_order, bottomBarUnselIcons[1], orderIntent));
		mTabHost.addTab(buildTabSpec(TAB_TAG_CUSTOMER, R.string.main_bottom_bar_customer, bottomBarUnselIcons[2],
				mCustomerIntent));
		mTabHost.addTab(buildTabSpec(TAB_TAG_MESSAGE, R.string.main_bottom_bar_message, bottomBarUnselIcons[3],
				mMessageIntent));
		mTabHost.addTab(buildTabSpec(TAB_TAG_MY, R.string.main_bottom_bar_my, bottomBarUnselIcons[4], mMyIntent));
	}

	/**
	 * The label string is resolved from its resource and shown with the icon drawable;
	 * setContent(intent) makes the tab run that activity inside the host.
	 */
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon, final Intent content) {
		return mTabHost.newTabSpec(tag).setIndicator(getString(resLabel), getResources().getDrawable(resIcon))
				.setContent(content);
	}

	private static void setCurrentTabByTag(String tab) {
		mTabHost.setCurrentTabByTag(tab);
	}

	@Override
	public void onClick(View v) {

		// Resetting all five entries first means only the one set in the switch below ends up
		// highlighted.
		storeImageView.setImageResource(bottomBarUnselIcons[0]);
		orderImageView.setImageResource(bottomBarUnselIcons[1]);
		customerImageView.setImageResource(bottomBarUnselIcons[2]);
		messageImageView.setImageResource(bottomBarUnselIcons[3]);
		myImageView.setImageResource(bottomBarUnselIcons[4]);

		storeTextView.setTextColor(COLOR_UNSEL);
		orderTextView.setTextColor(COLOR_UNSEL);
		customerTextView.setTextColor(COLOR_UNSEL);
		messageTextView.setTextColor(COLOR_UNSEL);
		myTextView.setTextColor(COLOR_UNSEL);

		// Maps the clicked layout to its tab. For example, orderLayout selects the ORDER tab, sets
		// icon index 1 to its selected drawable and turns its label red. An unknown id leaves
		// every entry unselected and the current tab unchanged.
		switch (v.getId()) {
		case R.id.storeLayout:
			setCurrentTabByTag(TAB_TAG_STORE);
			storeImageView.setImageResource(bottomBarSelIcons[0]);
			storeTextView.setTextColor(COLOR_SEL);
			break;
		case R.id.orderLayout:
			setCurrentTabByTag(TAB_TAG_ORDER);
			orderImageView.setImageResource(bottomBarSelIcons[1]);
			orderTextView.setTextColor(COLOR_SEL);
			break;
		case R.id.customerLayout:
			setCurrentTabByTag(TAB_TAG_CUSTOMER);
			customerImageView.setImageResource(bottomBarSelIcons[2]);
			customerTextView.setTextColor(COLOR_SEL);
			break;
		case R.id.messageLayout:
			setCurrentTabByTag(TAB_TAG_MESSAGE);
			messageImageView.setImageResource(bottomBarSelIcons[3]);
			messageTextView.setTextColor(COLOR_SEL);
			break;
		case R.id.myLayout:
			setCurrentTabByTag(TAB_TAG_MY);
			myImageView.setImageResource(bottomBarSelIcons[4]);
			myTextView.setTextColor(COLOR_SEL);
			break;
		default:
			break;
		}
	}

}
