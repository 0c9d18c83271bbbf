/*
 * Shows a fixed set of report entries, one row per string in the theme list. Each row takes its
 * icon from a parallel resource-id array and, when one exists at that position, an amount from a
 * second string list. Each row's height is set to 200 pixels.
 */
package com.dornelio.fasttao.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornelio.android.fasttao.R;

import java.util.List;

public class ReportListAdapter extends BaseAdapter {

	private Context mContext = null;
	private List<String> mList = null;
	/**
	 * Drawable resource ids parallel to mList. The array needs at least as many entries as mList,
	 * or getView fails at the first missing index.
	 */
	private int[] mArray = null;
	/**
	 * Amount strings parallel to mList, possibly shorter. getView checks its length before
	 * reading.
	 */
	private List<String> mSvrList = null;

	public ReportListAdapter(Context con, List<String> list, List<String> sList,int[] arr) {
		this.mContext = con;
		this.mList = list;
		this.mSvrList = sList;
		this.mArray = arr;
	}

	@Override
	public int getCount() {
		// Only the theme list sets the row count. The amount list does not limit it.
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
		ViewHolder holder;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.report_list_item,
					null);
			holder.mItemIcon = (ImageView) convertView
					.findViewById(R.id.report_list_item_iv);
			holder.mItemAmount = (TextView) convertView
					.findViewById(R.id.report_list_amount);
			holder.mItemTheme = (TextView) convertView
					.findViewById(R.id.report_list_theme);
			convertView.setTag(holder);
		}
		// Set on every bind, whether the view is new or recycled. AbsListView.LayoutParams
		// measures the 200 in pixels, so the height does not scale with screen density.
		AbsListView.LayoutParams param = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, 200);
		convertView.setLayoutParams(param);
		holder.mItemIcon
				.setImageResource(mArray[position]);
		holder.mItemTheme.setText(mList.get(position));
		// mSvrList may be shorter than mList. A row without an amount shows none, whatever its
		// recycled view had.
		if(mSvrList.size() > position){
			holder.mItemAmount.setText(mSvrList.get(position));
		}else{
			holder.mItemAmount.setText("");
		}
		return convertView;
	}

	class ViewHolder {
		ImageView mItemIcon;
		TextView mItemAmount;
		TextView mItemTheme;
	}

}
