/*
 * List adapter for the life-circle posts: each row shows the poster, time, content, like count and
 * reply count of the MyLifeBean at that position. Views are cached in a holder stored in the row
 * tag. Ids are plain positions.
 */
package com.dornelio.fasttao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dornelio.android.fasttao.R;
import com.dornelio.fasttao.bean.MyLifeBean;

import java.util.List;

/**
 * 生活圈列表：发布人、时间、内容、赞数、回复数。
 */
public class MyLifeAdapter extends BaseAdapter {
	private List<MyLifeBean> mList;
	private LayoutInflater mInflater;

	public MyLifeAdapter(Context context, List<MyLifeBean> list) {
		mList = list;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public MyLifeBean getItem(int position) {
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
			convertView = mInflater.inflate(R.layout.mylife_list_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.username);
			holder.time = (TextView) convertView.findViewById(R.id.createtime);
			holder.content = (TextView) convertView.findViewById(R.id.mylife_content_tv);
			holder.love = (TextView) convertView.findViewById(R.id.love_count_tv);
			holder.reply = (TextView) convertView.findViewById(R.id.reply_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every field is set on each bind, so a recycled row keeps nothing from the post it showed
		// before.
		MyLifeBean bean = mList.get(position);
		holder.name.setText(bean.getUsername());
		holder.time.setText(bean.getCreateTime());
		holder.content.setText(bean.getContent());
		holder.love.setText(bean.getLoveCount());
		holder.reply.setText(bean.getMsgCount());
		return convertView;
	}

	static class ViewHolder {
		TextView name;
		TextView time;
		TextView content;
		TextView love;
		TextView reply;
	}
}
