/*
 * Lists the stores the user belongs to, each with its logo, name, owner name, join date and the
 * user's role there. One ImageOptions object, made in the constructor, is shared by all rows: it
 * gives the placeholder logo and a 50dp target width. getStringByFormat turns the stored add_time,
 * given as seconds, into a date label.
 */
package com.dornelio.fasttao.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.dornelio.android.fasttao.R;
import com.dornelio.fasttao.bean.StoreBean;
import com.dornelio.fasttao.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.List;

public class MyMerchantsAdapter extends BaseAdapter {
	private List<StoreBean> mList;
	private Context mContext;

	private AQuery mAQuery;
	private ImageOptions options;
	public MyMerchantsAdapter(Context con, List<StoreBean> list) {
		mContext = con;
		mList = list;
		mAQuery = new AQuery(mContext);
		options = new ImageOptions();
		// Decoded once here, not on every bind, and shown until the logo loads.
		options.preset = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.icon_store);
		options.targetWidth = Utils.dip2px(mContext, 50);
	}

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

		StoreBean storeBean = mList.get(position);

		ViewHolder holder;

		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = View.inflate(mContext, R.layout.mymerchants_list_item,
					null);
			holder = new ViewHolder();

			holder.mHeader = (ImageView) convertView
					.findViewById(R.id.mymerchants_header_iv);
			holder.mStoreName = (TextView) convertView
					.findViewById(R.id.mymerchants_story_name_tv);
			holder.mBossName = (TextView) convertView
					.findViewById(R.id.mymerchants_boss_name_tv);
			holder.mTime = (TextView) convertView
					.findViewById(R.id.mymerchants_time_tv);
			holder.mTitle = (TextView) convertView
					.findViewById(R.id.mymerchants_title_tv);
			holder.lineshort = convertView.findViewById(R.id.lineshort);
			convertView.setTag(holder);
		}
		// Hides the short divider only under the last row. Example: with 3 stores, position 2
		// gives 2 + 1 == 3, so the line is GONE, and every other row sets it VISIBLE again,
		// because a recycled view may have been the last row before.
		if (getCount() == position + 1) {
			holder.lineshort.setVisibility(View.GONE);
		} else {
			holder.lineshort.setVisibility(View.VISIBLE);
		}

		mAQuery.id(holder.mHeader).image(mList.get(position).getStore_logo(),
				options);

		holder.mStoreName.setText(mList.get(position).getStore_name());
		holder.mBossName.setText(mList.get(position).getUname());
		holder.mTime.setText(getStringByFormat(
				mList.get(position).getAdd_time(), "yyyy年MM月dd日"));
		holder.mTitle.setText(storeBean.getRolename());

		return convertView;
	}
	
	

	/**
	 * Treats t as Unix seconds and multiplies by 1000 for SimpleDateFormat, which works in
	 * milliseconds and the default time zone. Example: "1500000000" becomes 1500000000000 ms. A
	 * null or non-numeric t throws inside the try, so the "未知" label is returned instead of
	 * crashing the row.
	 */
	public String getStringByFormat(String t,String format) {
		String thisDateTime;
		try {
			
			long milliseconds = Long.parseLong(t);
			SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(format);
			thisDateTime = mSimpleDateFormat.format(milliseconds * 1000);
		} catch (Exception e) {
			e.printStackTrace();
			thisDateTime = "未知";
		}
		return thisDateTime;
	}

	class ViewHolder {
		// 商家头像
		ImageView mHeader;
		// 店名
		TextView mStoreName;
		// 时间
		TextView mTime;
		// 老板姓名
		TextView mBossName;
		//职务
		TextView mTitle;
		public View lineshort;

	}
}
