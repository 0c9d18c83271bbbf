/*
 * Lists system messages, binding each TabMsgBean's title into a row. The backing list is replaced
 * wholesale by initData or extended by addMoreData, and both methods notify the list to redraw.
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
import com.dornelio.fasttao.bean.TabMsgBean;

import java.util.ArrayList;
import java.util.List;

public class SysMessageAdapter extends BaseAdapter {

	private AQuery mAQuery = null;
	private Context mContext;
	private LayoutInflater mInflater;
	private List<TabMsgBean> mList = new ArrayList<TabMsgBean>();

	public SysMessageAdapter(Context mContext, List<TabMsgBean> list) {
		this.mContext = mContext;
		// Keeps the caller's list rather than copying it, so initData and addMoreData change that
		// same list.
		this.mList = list;
		this.mAQuery = new AQuery(mContext);
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return this.mList.size();
	}

	@Override
	public TabMsgBean getItem(int position) {
		return this.mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void initData(List<TabMsgBean> tempList) {
		// A null or empty batch is ignored, so this method cannot empty the list. The batch must
		// also be a different list from mList, because mList is cleared before the copy.
		if (tempList != null && tempList.size() != 0) {
			this.mList.clear();
			this.mList.addAll(tempList);
			// The batch is emptied after copying, so the caller cannot reuse its contents.
			tempList.clear();
			notifyDataSetChanged();
		}
	}

	/**
	 * Appends a page after the existing rows, e.g. 20 shown plus a batch of 10 gives getCount 30;
	 * null or empty input changes nothing.
	 */
	public void addMoreData(List<TabMsgBean> tempList) {
		if (tempList != null && tempList.size() != 0) {
			this.mList.addAll(tempList);
			tempList.clear();
			notifyDataSetChanged();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Views are found once per inflated row and then reused through the ViewHolder tag.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.sys_message_msg_item_layout, null);
			holder = new ViewHolder();

			holder.iconImageView = (ImageView) convertView
					.findViewById(R.id.listItem_icon_ImageView);
			holder.nameTextView = (TextView) convertView
					.findViewById(R.id.listItem_name_TextView);
			holder.content = (TextView) convertView
					.findViewById(R.id.listItem_content_TextView);
			holder.timeTextView = (TextView) convertView
					.findViewById(R.id.listItem_time_TextView);
			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		TabMsgBean bean = getItem(position);

		holder.nameTextView.setText(bean.getTitle());

		ImageOptions imageOptions = new ImageOptions();

		imageOptions.round = 100;

		return convertView;
	}

	final class ViewHolder {
		ImageView iconImageView;
		TextView nameTextView;
		TextView content;
		TextView timeTextView;
	}
}
