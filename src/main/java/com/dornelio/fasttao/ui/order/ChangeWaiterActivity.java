/*
 * Shows the employees passed in under the "Waiter" extra as a grid of avatar, name and id cells,
 * placed as the only page of a ViewPager. Tapping a cell sets result code 1 with that employee's
 * "id" and "name" extras and closes the screen. A touch that no view consumes closes it with no
 * result. The grid adapter reads the store_employees field on every call, so the list assigned in
 * onCreate after initView is the one the grid shows.
 */
package com.dornelio.fasttao.ui.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.dornelio.android.fasttao.BaseActivity;
import com.dornelio.android.fasttao.R;
import com.dornelio.fasttao.bean.Store_employees;
import com.dornelio.fasttao.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ChangeWaiterActivity extends BaseActivity implements
		OnClickListener {

	private LayoutInflater inflater;
	private ViewPager mViewPager = null;
	/**
	 * Pages handed to MyViewPagerAdapter; it holds just the one grid page built in initView.
	 */
	private List<View> mList = null;
	private View mGridPage;
	private GridView mGridView = null;

	private AQuery mAQuery = null;
	/**
	 * Starts as an empty list, so any adapter call before onCreate assigns the extras' list sees
	 * zero items rather than null.
	 */
	public List<Store_employees> store_employees = new ArrayList<Store_employees>();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_waiter);

		this.getLayoutInflater();
		inflater = LayoutInflater.from(this);
		initView();
		Bundle extras = getIntent().getExtras();
		mAQuery = new AQuery(this);
		// The "Waiter" extra must be a serializable List of Store_employees; the generic part of
		// this cast is unchecked.
		store_employees = (List<Store_employees>) extras
				.getSerializable("Waiter");

	}

	private void initView() {
		mList = new ArrayList<View>();
		// Inflated without a parent; the pager adapter attaches it to the ViewPager when the page
		// is instantiated.
		mGridPage = inflater.inflate(R.layout.change_waiter_gride, null);

		mGridView = (GridView) mGridPage.findViewById(R.id.change_waiter_gv);
		mGridView.setAdapter(new MyAdapter());

		mList.add(mGridPage);
		mViewPager = (ViewPager) findViewById(R.id.change_waiter_vp);
		mViewPager.setAdapter(new MyViewPagerAdapter());
	}

	/**
	 * Activity.onTouchEvent only receives touches that no child view consumed, such as taps
	 * outside the grid cells; returning true marks the event handled.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

	/**
	 * There are no view-specific cases: any click routed here just closes the screen.
	 */
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			finish();
			break;
		}
	}

	/**
	 * Serves the prebuilt views in mList as pages and uses each view itself as its page key, which
	 * is why isViewFromObject compares by identity.
	 */
	public class MyViewPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			container.removeView(mList.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The returned view becomes the key that ViewPager later passes to isViewFromObject
			// and destroyItem.
			container.addView(mList.get(position));
			return mList.get(position);
		}
	}

	public class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return store_employees.size();
		}

		@Override
		public Store_employees getItem(int position) {
			return store_employees.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			ViewHolder holder = null;
			// A recycled cell reuses the ViewHolder stored in its tag, so findViewById runs only
			// when a cell is first inflated.
			if (convertView != null) {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			} else {
				holder = new ViewHolder();
				view = View.inflate(ChangeWaiterActivity.this,
						R.layout.change_waiter_item, null);
				holder.mHeader = (ImageView) view
						.findViewById(R.id.change_header_iv);
				holder.mName = (TextView) view.findViewById(R.id.change_name_tv);
				holder.id = (TextView) view.findViewById(R.id.change_name_tv2);
				view.setTag(holder);
			}

			ImageOptions options = new ImageOptions();
			options.targetWidth = Utils.dip2px(ChangeWaiterActivity.this, 50);

			final Store_employees sEmployees = getItem(position);

			holder.mName.setText(sEmployees.getUname());

			// mAQuery.id selects this cell's ImageView, so the following image call loads the
			// avatar into it with the target width set above.
			AQuery aQuery = mAQuery.id(holder.mHeader);
			aQuery.image(sEmployees.getAvatar(), options);

			holder.id.setText(sEmployees.getEmployee_id());

			// A new listener is set on every bind and captures the final sEmployees, so a recycled
			// cell reports the employee it shows now, not the one from its earlier position.
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("id", sEmployees.getEmployee_id());
					intent.putExtra("name", sEmployees.getUname());
					setResult(1, intent);
					finish();
				}
			});

			return view;
		}
	}

	/**
	 * Per-cell view cache that MyAdapter.getView stores in the cell's tag.
	 */
	class ViewHolder {
		TextView mName;
		ImageView mHeader;
		TextView id;
	}
}
