/*
 * List adapter for comments that fills a recycled row's title, creation time and content from the
 * Comment at that position. The caller owns the list and refreshes the adapter after changing it.
 */
package com.dornelio.fasttao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dornelio.android.fasttao.R;
import com.dornelio.fasttao.bean.Comment;

import java.util.List;

/**
 * 评论列表：标题、时间、内容。
 */
public class CommentAdapter extends BaseAdapter {
	private List<Comment> mList;
	private LayoutInflater mInflater;

	public CommentAdapter(Context context, List<Comment> list) {
		mList = list;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Comment getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each holder is created once per inflated row and stored in its tag, so recycled rows are
		// rebound without looking up their views again.
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.comment_list_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.user_name);
			holder.time = (TextView) convertView.findViewById(R.id.createTime_tv);
			holder.content = (TextView) convertView.findViewById(R.id.comment_content_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Comment comment = mList.get(position);
		holder.title.setText(comment.getTitle());
		holder.time.setText(comment.getCreateTime());
		holder.content.setText(comment.getContent());
		return convertView;
	}

	static class ViewHolder {
		TextView title;
		TextView time;
		TextView content;
	}
}
