/*
 * Price-editing screen laid out like the other keypad screens: a scrolling page with a keypad grid
 * built from the modify_key string array, the title "修改价格", and the right-hand title button
 * hidden. The grid adapter draws the "x" entry as a delete icon and the other entries as labelled
 * white keys. The back layout closes the screen, and every resume scrolls back to the top.
 */
package com.dornelio.fasttao.ui.order;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dornelio.android.fasttao.BaseActivity;
import com.dornelio.android.fasttao.R;

import java.util.Arrays;
import java.util.List;

public class ModifyPriceActivity extends BaseActivity implements
		OnClickListener {

	private LinearLayout mBackLayout;
	private GridView mGridView = null;
	private List<String> mList = null;
	private ScrollView mScroll = null;
	private TextView mTitle = null;
	private TextView mCommon_right = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_price);

		String[] key = getResources().getStringArray(R.array.modify_key);

		// Arrays.asList gives a fixed-size list backed by the array, which the adapter only reads.
		mList = Arrays.asList(key);
		initView();
	}

	private void initView() {
		mBackLayout = (LinearLayout) findViewById(R.id.title_bar_back_layout);
		mTitle = (TextView) findViewById(R.id.topbar_title_TextView);
		mTitle.setText("修改价格");
		mCommon_right = (TextView) findViewById(R.id.common_right_textview);
		// Hidden, so this screen shows no confirm button in the title bar.
		mCommon_right.setVisibility(View.GONE);
		mGridView = (GridView) findViewById(R.id.modify_key_gv);
		mScroll = (ScrollView) findViewById(R.id.modify_price_sv);
		mGridView.setAdapter(new MyAdapter());

		mGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Toast.makeText(getApplicationContext(), "aaaa",
						Toast.LENGTH_LONG).show();

			}
		});

		setListener();
	}

	private void setListener() {
		mBackLayout.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reset on every resume, so the keypad page reopens scrolled to the top.
		mScroll.smoothScrollTo(0, 0);
	}

	@Override
	public void onClick(View v) {
		// Only the back layout is registered in setListener, and it is the only case handled.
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
			// Cells are inflated only when no recycled view is offered; recycled cells keep their
			// ViewHolder in the tag.
			if (convertView == null) {
				view = View.inflate(ModifyPriceActivity.this,
						R.layout.modify_key_item, null);
				holder = new ViewHolder();

				holder.mKey = (TextView) view.findViewById(R.id.modify_key_tv);

				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}

			// Both branches set a background, so a recycled delete cell turns white again when
			// reused for a labelled key.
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
	 * Caches the key label view for one grid cell.
	 */
	class ViewHolder {
		TextView mKey;
	}
}
