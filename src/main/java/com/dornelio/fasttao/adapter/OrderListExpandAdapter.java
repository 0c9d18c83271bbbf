/*
 * Shows orders in an expandable list, one group per string key and the orders filed under that key
 * as children. The caller supplies the map and the key list, and this adapter keeps and reads
 * both. The key list sets the order of groups, and the map supplies each group's orders. A group
 * header shows a relative-day label worked out from the key, along with the key itself. A child
 * row shows the buyer, order number, amount, title, status text with a colour and icon, and a
 * rounded avatar loaded through AQuery. Tapping a child row opens one of two detail activities and
 * passes the order id.
 */
package com.dornelio.fasttao.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.dornelio.android.fasttao.R;
import com.dornelio.fasttao.bean.OrderBean;
import com.dornelio.fasttao.ui.order.OrderDetailActivity;
import com.dornelio.fasttao.ui.order.WaitOrderDetailActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class OrderListExpandAdapter extends BaseExpandableListAdapter {
	private Context mContext = null;
	private AQuery mAQuery;
	/**
	 * Orders per group key. A key that is absent here counts as an empty group in
	 * getChildrenCount.
	 */
	private HashMap<String, ArrayList<OrderBean>> map = null;
	/**
	 * Group positions index this list, so keys.get(groupPosition) is how every group and child
	 * lookup reaches the map.
	 */
	private ArrayList<String> keys;

	public OrderListExpandAdapter(Context context,
			HashMap<String, ArrayList<OrderBean>> map,
			ArrayList<String> keys) {
		this.mContext = context;
		this.map = map;
		this.keys = keys;
		this.mAQuery = new AQuery(mContext);
	}

	@Override
	public OrderBean getChild(int groupPosition, int childPosition) {
		// Resolves the group's key first and then the child index inside that key's list. A key
		// with no list in the map fails here rather than yielding nothing.
		return map.get(keys.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are just positions within the group, which is why hasStableIds reports false.
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A missing list yields 0, so the list view never asks for children of that group.
		return map.get(keys.get(groupPosition)) == null ? 0 : map.get(
				keys.get(groupPosition)).size();
	}

	@Override
	public String getGroup(int groupPosition) {
		return this.keys.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		// The count comes from the map's key set while lookups go through keys, so keys must hold
		// at least as many entries as the map has keys.
		return map.keySet().size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder holder;
		// The first bind inflates the header and stores its views in a holder tag. Recycled
		// headers reuse that holder instead of searching the view tree again.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.header, null);
			holder = new GroupViewHolder();
			holder.mHeaderDate = (TextView) convertView
					.findViewById(R.id.order_list_header_date_tv);
			holder.mHeaderTime = (TextView) convertView
					.findViewById(R.id.order_list_header_time_tv);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		// The top text is the relative-day label, and the line below it shows the raw key
		// unchanged.
		holder.mHeaderDate.setText(getDisplay(getGroup(groupPosition)));
		holder.mHeaderTime.setText(getGroup(groupPosition));
		return convertView;
	}

	private String getDisplay(String str) {
		// Compares the key with today's and yesterday's strings from getPreDay, so it only matches
		// keys written in the same yy-MM-dd form. Any other key, including a future day or a
		// differently formatted one, gets the third label.
		return str.equals(getPreDay(0)) ? "今天" : ( str.equals(getPreDay(1)) ? "昨天" : "更早");
	}

	/**
	 * Steps the current calendar back num days, so 0 gives today and 1 gives yesterday.
	 * Calendar.add carries over month and year boundaries. The result is formatted as a two-digit
	 * year, month and day in the default time zone.
	 */
	public static String getPreDay(int num) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -num);
		SimpleDateFormat df = new SimpleDateFormat("yy-MM-dd");
		return df.format(c.getTime());
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Fetched before the view work and made final so the click listener below can capture this
		// row's order.
		final OrderBean orderBean = getChild(groupPosition, childPosition);
		ChildViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext,
					R.layout.test_list_item_layout, null);
			holder = new ChildViewHolder();
			holder.layout_order_item = (LinearLayout)convertView.findViewById(R.id.layout_order_item);
			holder.mUserHeader = (ImageView) convertView
					.findViewById(R.id.order_user_header);
			holder.mName = (TextView) convertView
					.findViewById(R.id.order_user_name);
			holder.mOrderNm = (TextView) convertView
					.findViewById(R.id.order_number_tv);
			holder.mTradeStateicon = (ImageView) convertView
					.findViewById(R.id.order_trade_state_icon_iv);
			holder.mTradeState = (TextView) convertView
					.findViewById(R.id.order_trade_state_tv);
			holder.mOrderType = (TextView) convertView
					.findViewById(R.id.order_type_tv);
			holder.mPrice = (TextView) convertView
					.findViewById(R.id.order_price_tv);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}
		// A fresh listener is built on every bind, so a recycled row always opens the order it
		// currently shows, not the one it was first built for.
		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String order_id = orderBean.getOrder_id();
				String status = orderBean.getOrder_status();
				Intent intent;
				// Statuses "20" and "10" open WaitOrderDetailActivity, and every other status
				// opens OrderDetailActivity. Both get the id under the "order_id" extra.
				if(status.equals("20") ||
						status.equals("10")){
					intent = new Intent(mContext,WaitOrderDetailActivity.class);
				}else{
					 intent = new Intent(mContext,OrderDetailActivity.class);
				}
				intent.putExtra("order_id", order_id);
				mContext.startActivity(intent);
			}
		};
		// The listener goes on the row's outer layout, so a tap anywhere on the row triggers it.
		holder.layout_order_item.setOnClickListener(click);
		holder.mName.setText(orderBean.getBuyer_name());
		holder.mOrderNm.setText("订单号 " + orderBean.getOrder_sn());
		holder.mPrice.setText(orderBean.order_amount + "元");
		holder.mOrderType.setText(orderBean.order_title);
		holder.mTradeState.setText(orderBean.order_status_name);
		// Statuses "20" to "23" set a color and icon. Any other status shows no icon and the
		// default color, which the never-recolored order type view keeps.
		if (orderBean.order_status.equals("20")) {
			holder.mTradeState.setTextColor(mContext.getResources().getColor(R.color.green));
			holder.mTradeStateicon
					.setImageResource(R.drawable.order_icon_load);
		}else if (orderBean.order_status.equals("21")) {
			holder.mTradeState.setTextColor(mContext.getResources().getColor(R.color.brownness));
			holder.mTradeStateicon
					.setImageResource(R.drawable.order_icon_pay);
		}else if (orderBean.order_status.equals("22")) {
			holder.mTradeState.setTextColor(mContext.getResources().getColor(R.color.green));
			holder.mTradeStateicon
			.setImageResource(R.drawable.order_icon_ok);
		}else if (orderBean.order_status.equals("23")) {
			holder.mTradeState.setTextColor(mContext.getResources().getColor(R.color.red));
			holder.mTradeStateicon
			.setImageResource(R.drawable.order_icon_closed);
		}else {
			holder.mTradeState.setTextColor(holder.mOrderType.getTextColors());
			holder.mTradeStateicon.setImageDrawable(null);
		}
		// New options are built per bind. A round value of 45 asks AQuery to round the avatar's
		// corners while it loads the buyer's image URL into the header view.
		ImageOptions options = new ImageOptions();
		 options.round = 45;
		mAQuery.id(holder.mUserHeader).image(orderBean.getBuyer_avatar(),options);
		return convertView;
	}

	/**
	 * Holds the views found once per inflated child row and is kept in the row's tag for reuse.
	 */
	private class ChildViewHolder {
		public LinearLayout layout_order_item;
		ImageView mUserHeader;
		TextView mName;
		TextView mOrderNm;
		ImageView mTradeStateicon;
		TextView mTradeState;
		TextView mOrderType;
		TextView mPrice;
	}

	private class GroupViewHolder {
		TextView mHeaderDate;
		TextView mHeaderTime;
	}

	@Override
	public boolean hasStableIds() {
		// False because getGroupId and getChildId return positions, which change whenever the data
		// changes.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
