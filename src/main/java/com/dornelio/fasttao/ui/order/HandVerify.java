/*
 * Manual voucher-check screen: a scrolling page with a keypad grid built from the modify_key
 * string array, a title, and a visible right-hand "验证" button. Clicks on both title-bar layouts go
 * to onClick, whose switch handles only the back layout, closing the screen. Each time the screen
 * resumes, it scrolls back to the top.
 */
package com.dornelio.fasttao.ui.order;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dornelio.android.fasttao.BaseActivity;
import com.dornelio.android.fasttao.R;

import java.util.Arrays;
import java.util.List;

public class HandVerify extends BaseActivity implements OnClickListener {

	private GridView mGridView = null;
	private List<String> mList = null;
	private ScrollView mScroll = null;
	private LinearLayout mBackLayout = null;
	private TextView mTitle = null;
	private TextView mCommon_right = null;
	private LinearLayout mRightLayout = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hand_verify);

		// Each array entry becomes one keypad cell through MyAdapter.
		String[] key = getResources().getStringArray(R.array.modify_key);

		mList = Arrays.asList(key);
		initView();
	}

	private void initView() {
		mBackLayout = (LinearLayout) findViewById(R.id.title_bar_back_layout);
		mRightLayout = (LinearLayout) findViewById(R.id.title_bar_right_layout);
		mTitle = (TextView) findViewById(R.id.topbar_title_TextView);
		mTitle.setText("手工验证快淘券");
		mCommon_right = (TextView) findViewById(R.id.common_right_textview);
		mCommon_right.setVisibility(View.VISIBLE);
		mCommon_right.setText("验证");
		mGridView = (GridView) findViewById(R.id.hand_verify_key_gv);
		mScroll = (ScrollView) findViewById(R.id.hand_verify_sv);
		mGridView.setAdapter(new MyAdapter());
		setListener();
	}

	private void setListener() {
		mBackLayout.setOnClickListener(this);
		mRightLayout.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not just the first, so returning to this screen starts at the top
		// of the scroll view.
		mScroll.smoothScrollTo(0, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.title_bar_back_layout:

			finish();
			break;
		}
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {

			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			ViewHolder holder = null;
			// A new cell is inflated only when no recycled view is offered; a recycled one brings
			// its ViewHolder in its tag.
			if (convertView == null) {
				view = View.inflate(HandVerify.this, R.layout.modify_key_item,
						null);
				holder = new ViewHolder();

				holder.mKey = (TextView) view.findViewById(R.id.modify_key_tv);

				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}

			// The "x" entry, in any letter case, gets the delete icon and no label; every other
			// entry gets a white background and its text.
			if ("x".equalsIgnoreCase(mList.get(position))) {
				holder.mKey.setBackgroundResource(R.drawable.icon_del_key);
			} else {
				holder.mKey.setBackgroundColor(Color.WHITE);
				holder.mKey.setText(mList.get(position));
			}
			return view;
		}
	}

	/**
	 * Holds the key label view of one cell, so rebinding skips findViewById.
	 */
	class ViewHolder {
		TextView mKey;
	}
}
