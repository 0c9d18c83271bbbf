/*
 * Shows a flat, scrollable list of orders in the same row layout the expandable order list uses,
 * with no click handling. The list passed to the constructor is kept as the backing store.
 * initData replaces its contents, addMoreData appends to it, and both refresh the view afterwards.
 * Each row shows buyer, order number, amount, title, a status colour and icon chosen from the
 * status code, and a rounded avatar loaded through AQuery.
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
import com.dornelio.fasttao.bean.OrderBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class OrderMyListAdapter extends BaseAdapter {

	/**
	 * The constructor replaces this empty list with the caller's list, so initData and addMoreData
	 * change the caller's list in place.
	 */
	private List<OrderBean> mList = new ArrayList<OrderBean>();
	private LayoutInflater mInflater;
	private Context mContext;
	private DisplayImageOptions options;
	private ImageLoader mImageLoader;
	private AQuery mAQuery = null;

	public OrderMyListAdapter(Context context, List<OrderBean> list) {
		this.mContext = context;
		this.mList = list;
		mInflater = LayoutInflater.from(mContext);
		mImageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_image)
				.showImageForEmptyUri(R.drawable.default_image)
				.showImageOnFail(R.drawable.default_image).cacheInMemory(true)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(20)).build();
		mAQuery = new AQuery(mContext);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public OrderBean getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are row positions, so they shift whenever initData or addMoreData changes the list.
		return position;
	}

	/**
	 * Replaces all rows with tempList. A null or empty list returns early, so this method can
	 * never empty the adapter and the old rows stay on screen.
	 */
	public void initData(List<OrderBean> tempList) {
		if (tempList == null || tempList.size() == 0) {
			return;
		}
		// Clearing and refilling the same list object keeps it shared with the caller instead of
		// swapping in a new one.
		this.mList.clear();
		this.mList.addAll(tempList);
		this.notifyDataSetChanged();
	}

	/**
	 * Appends a further page of orders after the existing rows. Null or empty input is ignored, so
	 * no refresh happens.
	 */
	public void addMoreData(List<OrderBean> tempList) {
		if (tempList == null || tempList.size() == 0) {
			return;
		}
		this.mList.addAll(tempList);
		// Tells the list view to rebind, which brings the appended rows into view.
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// The first bind inflates the row and caches its views in a holder tag. Recycled rows
		// reuse that holder.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.test_list_item_layout,
					null);
			viewHolder = new ViewHolder();
			viewHolder.mUserHeader = (ImageView) convertView
					.findViewById(R.id.order_user_header);
			viewHolder.mName = (TextView) convertView
					.findViewById(R.id.order_user_name);
			viewHolder.mOrderNm = (TextView) convertView
					.findViewById(R.id.order_number_tv);
			viewHolder.mTradeStateicon = (ImageView) convertView
					.findViewById(R.id.order_trade_state_icon_iv);
			viewHolder.mTradeState = (TextView) convertView
					.findViewById(R.id.order_trade_state_tv);
			viewHolder.mOrderType = (TextView) convertView
					.findViewById(R.id.order_type_tv);
			viewHolder.mPrice = (TextView) convertView
					.findViewById(R.id.order_price_tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Reads the backing list directly by position, which is the same lookup getItem performs.
		OrderBean orderBean = mList.get(position);
		viewHolder.mName.setText(orderBean.getBuyer_name());
		viewHolder.mOrderNm.setText("订单号 " + orderBean.getOrder_sn());
		viewHolder.mPrice.setText(orderBean.order_amount + "元");
		viewHolder.mOrderType.setText(orderBean.order_title);
		viewHolder.mTradeState.setText(orderBean.order_status_name);
		// Statuses "20" and "21" show red with the waiting icon, and "22" and "23" show black. Any
		// other status shows no icon and the default color, which the order type view keeps.
		if (orderBean.order_status.equals("20")) {
			viewHolder.mTradeState.setTextColor(mContext.getResources()
					.getColor(R.color.red));
			viewHolder.mTradeStateicon.setImageResource(R.drawable.userwating);
		} else if (orderBean.order_status.equals("21")) {
			viewHolder.mTradeState.setTextColor(mContext.getResources()
					.getColor(R.color.red));
			viewHolder.mTradeStateicon.setImageResource(R.drawable.userwating);
		} else if (orderBean.order_status.equals("22")) {
			viewHolder.mTradeState.setTextColor(mContext.getResources()
					.getColor(R.color.black));
			viewHolder.mTradeStateicon
					.setImageResource(R.drawable.dx_checkbox_on);
		} else if (orderBean.order_status.equals("23")) {
			viewHolder.mTradeState.setTextColor(mContext.getResources()
					.getColor(R.color.black));
			viewHolder.mTradeStateicon
					.setImageResource(R.drawable.voice_unread);
		} else {
			viewHolder.mTradeState.setTextColor(viewHolder.mOrderType.getTextColors());
			viewHolder.mTradeStateicon.setImageDrawable(null);
		}
		// A round value of 45 asks AQuery to round the corners of the buyer's avatar as it loads
		// into the header image.
		ImageOptions options = new ImageOptions();
		options.round = 45;
		mAQuery.id(viewHolder.mUserHeader).image(orderBean.getBuyer_avatar(),
				options);
		return convertView;
	}

	/**
	 * Caches the views of one inflated row and is stored as that row's tag.
	 */
	private final class ViewHolder {
		ImageView mUserHeader;
		TextView mName;
		TextView mOrderNm;
		ImageView mTradeStateicon;
		TextView mTradeState;
		TextView mOrderType;
		TextView mPrice;
	}
}
