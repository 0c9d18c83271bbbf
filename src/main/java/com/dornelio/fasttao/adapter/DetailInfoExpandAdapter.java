/*
 * Feeds an expandable list of order history. Groups are the strings in keys, and each group's
 * children are the TimeLine records stored under that key in the map. Group rows show the key
 * text. Child rows show a record's formatted time, title and detail between timeline connector
 * lines that are hidden at the ends of each group. Both row kinds reuse convertView and cache
 * their child views in the tag.
 */
package com.dornelio.fasttao.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornelio.android.fasttao.R;
import com.dornelio.fasttao.bean.TimeLine;
import com.dornelio.fasttao.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 订单详情信息的Expandlistview的适配器
 */
public class DetailInfoExpandAdapter extends BaseExpandableListAdapter {

	private Context mContext;

	// 存储订单信息，key是订单完成时间，value是完成时间对应的订单操作信息、
	private HashMap<String, ArrayList<TimeLine>> map = null;
	// 存储订单完成时间,作为group使用
	private ArrayList<String> keys;

	/**
	 * @param con
	 * @param map
	 *            : key 是时间，value 是时间对应的订单信息记录，应是一个列表
	 * @param keys
	 *            : key列表
	 */
	public DetailInfoExpandAdapter(Context con,
			HashMap<String, ArrayList<TimeLine>> map, ArrayList<String> keys) {
		this.mContext = con;
		this.map = map;
		this.keys = keys;
	}

	public TimeLine getChild(int groupPosition, int childPosition) {
		// Looks the group's key up in keys and then in the map, so every key in keys must be
		// present in the map, or the get on a null list throws.
		return map.get(keys.get(groupPosition)).get(childPosition);
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public int getChildrenCount(int groupPosition) {
		// Uses the same key lookup as getChild, so the child count always matches the records that
		// getChild can reach.
		return map.get(keys.get(groupPosition)).size();
	}

	public String getGroup(int groupPosition) {
		return keys.get(groupPosition);
	}

	public int getGroupCount() {
		// Counts the map's keys while getGroup indexes keys, so keys must hold exactly one entry
		// per map key for group positions to line up.
		return map.keySet().size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	private String formatDay(String str) {
		// Parses a full year-month-day string and reformats it without the day. If parsing fails,
		// the stack trace is printed and null is returned.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");

		String ymd = null;
		try {
			Date date = sdf.parse(str);
			sdf = new SimpleDateFormat("yyyy年MM月");
			ymd = sdf.format(date);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return ymd;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext,
					R.layout.customer_detail_info_group_item, null);
			TextView text = (TextView) convertView
					.findViewById(R.id.detail_info_group_time);
			text.setText(getGroup(groupPosition));
			// The tag holds the TextView itself rather than a holder object, and the recycled
			// branch casts it back.
			convertView.setTag(text);
		} else {
			TextView textView = (TextView) convertView.getTag();
			textView.setText(getGroup(groupPosition));
		}

		return convertView;
	}

	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup viewGroup) {

		TimeLine info = getChild(groupPosition, childPosition);
		ChildViewHolder holder;
		View view = convertView;
		if (view == null) {
			view = View.inflate(mContext,
					R.layout.customer_detail_info_child_item, null);

			holder = new ChildViewHolder();
			holder.mLinetop = (ImageView) view.findViewById(R.id.top_line_iv);
			holder.mLineBottom = (ImageView) view
					.findViewById(R.id.bottom_line_iv);
			holder.order_record_time_tv = (TextView) view
					.findViewById(R.id.order_record_time_tv);
			holder.goods_state_tv = (TextView) view
					.findViewById(R.id.goods_state_tv);
			holder.contact_info_tv = (TextView) view
					.findViewById(R.id.contact_info_tv);
			view.setTag(holder);
		} else {
			holder = (ChildViewHolder) view.getTag();
		}

		// Hides the connector below the last child, so the timeline stops at the group's final
		// record.
		if (isLastChild) {
			holder.mLineBottom.setVisibility(View.INVISIBLE);
		} else {
			holder.mLineBottom.setVisibility(View.VISIBLE);
		}

		// Hides the connector above the first child. A group with a single child hides both lines,
		// because it is also the last child.
		if (childPosition == 0 || getChildrenCount(groupPosition) < 2) {
			holder.mLinetop.setVisibility(View.INVISIBLE);
		} else {
			holder.mLinetop.setVisibility(View.VISIBLE);
		}

		holder.order_record_time_tv.setText(Utils.formatHour(info.getMtime()));
		holder.goods_state_tv.setText(info.getAction_title());
		holder.contact_info_tv.setText(info.getAction_detail());
		return view;
	}

	public boolean hasStableIds() {
		// Ids are plain positions that shift when the data changes, so they are reported as
		// unstable.
		return false;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private class ChildViewHolder {
		ImageView mLinetop;
		ImageView mLineBottom;
		public TextView order_record_time_tv;
		public TextView goods_state_tv;
		public TextView contact_info_tv;

	}
}
