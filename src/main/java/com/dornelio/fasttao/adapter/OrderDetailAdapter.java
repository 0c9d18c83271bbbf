/*
 * Shows the goods of one order: image, name, unit price times quantity, and category. Rows are
 * inflated once and then recycled through a ViewHolder. One shared ImageOptions gives every image
 * slightly rounded corners and a 50dp target width.
 */
package com.dornelio.fasttao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.dornelio.android.fasttao.R;
import com.dornelio.fasttao.bean.GoodsBean;
import com.dornelio.fasttao.utils.Utils;

import java.util.List;

public class OrderDetailAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;

	private List<GoodsBean> mList = null;

	private Context mContext = null;
	private AQuery mAQuery = null;

	/**
	 * Shared by all rows. round 30 rounds the corners, and targetWidth 50dp keeps downloaded
	 * bitmaps small.
	 */
	ImageOptions options;

	public OrderDetailAdapter(Context context, List<GoodsBean> list) {
		mList = list;
		mContext = context;
		mAQuery = new AQuery(mContext);
		options = new ImageOptions();
		options.round = 30;
		options.targetWidth = Utils.dip2px(mContext, 50);
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// A null list is shown as empty rather than throwing, although getItem and getView still
		// expect a list.
		return mList != null ? mList.size() : 0;
	}

	@Override
	public GoodsBean getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.order_detail_list_item,
					null);
			holder = new ViewHolder();
			holder.mHeader = (ImageView) convertView
					.findViewById(R.id.order_detail_header);
			holder.order_title = (TextView) convertView
					.findViewById(R.id.order_title_tv);
			holder.mPrice = (TextView) convertView
					.findViewById(R.id.order_price_tv);
			holder.mFacade = (TextView) convertView
					.findViewById(R.id.order_facade_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		mAQuery.id(holder.mHeader).image(
				mList.get(position).getGoods_image(), options);
		holder.order_title.setText(mList.get(position).getGoods_name());
		// Builds the price label as unit price followed by quantity, for example price 12.5 and
		// count 2 give "￥12.5X2". No total is computed.
		holder.mPrice.setText("￥" + mList.get(position).getPrice() + "X"
				+ mList.get(position).getCount());
		holder.mFacade.setText(mList.get(position).getGcategory_name());
		return convertView;
	}

	class ViewHolder {
		ImageView mHeader;
		TextView order_title;
		TextView mPrice;
		TextView mFacade;

	}

}
