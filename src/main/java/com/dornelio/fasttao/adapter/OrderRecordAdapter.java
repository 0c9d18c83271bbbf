/*
 * Shows a timeline of order log entries in an expandable list, grouped under string keys. The
 * caller supplies the map and key list, and both are kept as given. The key list sets the group
 * order, and the map holds each group's entries. A group header shows the key text. Each child
 * shows the entry's time and remark, between top and bottom connector lines that are hidden at the
 * ends of a group so the line only joins neighbouring entries.
 */
package com.dornelio.fasttao.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornelio.android.fasttao.R;
import com.dornelio.fasttao.bean.RecoderLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class OrderRecordAdapter extends BaseExpandableListAdapter {
	private Context mContext = null;
	private HashMap<String, ArrayList<RecoderLog>> map = null;
	private ArrayList<String> keys;

	public OrderRecordAdapter(Context con,
			HashMap<String, ArrayList<RecoderLog>> map, ArrayList<String> keys) {
		this.mContext = con;
		this.map = map;
		this.keys = keys;
	}

	@Override
	public RecoderLog getChild(int groupPosition, int childPosition) {
		return map.get(keys.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every key in keys needs a list in the map, because the size is read without checking.
		return map.get(keys.get(groupPosition)).size();
	}

	@Override
	public String getGroup(int groupPosition) {
		return keys.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		// A null map yields no groups, so no other lookup runs. Otherwise the count comes from the
		// map's key set.
		return map == null ? 0 : map.keySet().size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// The header tag holds the TextView itself rather than a holder, because that is the only
		// view the header updates.
		if (convertView == null) {
			convertView = View.inflate(mContext,
					R.layout.customer_detail_info_group_item, null);
			TextView text = (TextView) convertView
					.findViewById(R.id.detail_info_group_time);
			text.setText(getGroup(groupPosition));
			convertView.setTag(text);
		} else {
			TextView text = (TextView) convertView.getTag();
			text.setText(getGroup(groupPosition));
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		final RecoderLog log = getChild(groupPosition, childPosition);
		ChildViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext,
					R.layout.customer_detail_info_child_item, null);
			holder = new ChildViewHolder();
			holder.mLinetop = (ImageView) convertView
					.findViewById(R.id.top_line_iv);
			holder.mLineBottom = (ImageView) convertView
					.findViewById(R.id.bottom_line_iv);
			holder.order_record_time_tv = (TextView) convertView
					.findViewById(R.id.order_record_time_tv);
			holder.goods_state_tv = (TextView) convertView
					.findViewById(R.id.goods_state_tv);
			holder.contact_info_tv = (TextView) convertView
					.findViewById(R.id.contact_info_tv);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}

		// The last child hides its bottom line. The visibility is set both ways because recycled
		// rows keep whatever the previous bind left.
		if (isLastChild) {
			holder.mLineBottom.setVisibility(View.INVISIBLE);
		} else {
			holder.mLineBottom.setVisibility(View.VISIBLE);
		}
		// A group with three entries shows no top line on its first entry, both lines on its
		// second, and no bottom line on its third. A group with one entry shows neither line.
		if (childPosition == 0 || getChildrenCount(groupPosition) < 2) {
			holder.mLinetop.setVisibility(View.INVISIBLE);
		} else {
			holder.mLinetop.setVisibility(View.VISIBLE);
		}
		holder.order_record_time_tv.setText(getTime(log.getLog_time()));
		holder.goods_state_tv.setText(log.getRemark());
		// The contact text is cleared on every bind so a recycled row shows nothing there.
		holder.contact_info_tv.setText("");
		return convertView;
	}

	private String getTime(long log_time) {
		// log_time is in seconds and Date expects milliseconds, so 90 becomes 90000. The
		// multiplication is done in long arithmetic.
		Date d = new Date(log_time*1000);
		// Shows only hour, minute and second on a 12-hour clock, in the default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss");
		return sdf.format(d);
	}

	private class ChildViewHolder {
		ImageView mLinetop;
		ImageView mLineBottom;
		public TextView order_record_time_tv;
		public TextView contact_info_tv;
		public TextView goods_state_tv;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
