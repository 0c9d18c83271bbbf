/*
 * Backs a contact list where rows are grouped by a sort letter. Each row is inflated once, and its
 * child views are cached in a ViewHolder stored as the view's tag. For each position, getView asks
 * getSectionForPosition for the row's letter and getPositionForSection for the first index holding
 * that letter. It shows a header strip instead of the contact body when the two match and the
 * user's type is 1. Contacts of type 0 get their name and a round avatar loaded through AQuery.
 */
package com.dornelio.fasttao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.dornelio.android.fasttao.R;
import com.dornelio.fasttao.bean.User;
import com.dornelio.fasttao.utils.Utils;

import java.util.List;

public class ChatContactAdapter extends BaseAdapter implements SectionIndexer {
	/**
	 * Held by reference, not copied, so getCount and every lookup read the caller's list live, and
	 * changes to it appear on the next refresh.
	 */
	private List<User> mList = null;
	private Context mContext = null;
	private AQuery mAquery;

	public ChatContactAdapter(Context con, List<User> list) {
		this.mList = list;
		mContext = con;
		mAquery = new AQuery(con);
	}

	public int getCount() {
		return this.mList.size();
	}

	public User getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View view, ViewGroup parent) {
		final User info = mList.get(position);
		ViewHolder viewHolder = null;
		// Only a fresh row inflates and caches its child views; a recycled view reuses the holder
		// stored in its tag.
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.row_contact,
					null);
			viewHolder.layout_header = (LinearLayout) view
					.findViewById(R.id.layout_header);
			viewHolder.header = (TextView) view.findViewById(R.id.header);
			viewHolder.layout_content = (LinearLayout) view
					.findViewById(R.id.layout_content);
			viewHolder.avatar = (ImageView) view.findViewById(R.id.avatar);
			viewHolder.unreadMsgView = (TextView) view
					.findViewById(R.id.unread_msg_number);
			viewHolder.nameTextview = (TextView) view.findViewById(R.id.name);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();

		}
		
		//如果分组头，则显示分组头
		int section = getSectionForPosition(position);
		// A header row needs both conditions. It must be the first index whose letter matches its
		// own (for letters A, A, B, position 2 is the first for B), and the user must be of type
		// 1. Its username becomes the header text and the contact body is hidden.
		if (position == getPositionForSection(section) && 1 == info.getType()) {
			viewHolder.layout_header.setVisibility(View.VISIBLE);
			viewHolder.header.setText(info.getUsername());
			viewHolder.layout_content.setVisibility(View.GONE);
		} else {
			viewHolder.layout_header.setVisibility(View.GONE);
			viewHolder.layout_content.setVisibility(View.VISIBLE);
		}
		
		// Only type 0 users have their name and avatar filled in here.
		if(info.getType() == 0){
			viewHolder.nameTextview.setText(mList.get(position).getUsername());
			displayHeader(viewHolder.avatar, mList.get(position).getHeader());
		}

		return view;
	}
	
	private  void  displayHeader(ImageView mHeader, String headerUrl){
		//显示图片
		ImageOptions options = new ImageOptions();
		// The corner radius is 100 and the target width is 60dp, and AQuery scales and rounds the
		// loaded image to these options.
		options.round = 100;
		options.targetWidth = Utils.dip2px(mContext, 60);
		mAquery.id(mHeader).image(headerUrl, options);
	}

	static final class ViewHolder {
		public LinearLayout layout_header;
		public LinearLayout layout_content;
		public TextView header;
		public ImageView avatar;
		public TextView unreadMsgView;
		public TextView nameTextview;
	}

	public Object[] getSections() {
		return null;
	}

	/**
	 * 根据分类首字母的Char ascii值获取其第一次出现的位置
	 */
	public int getPositionForSection(int section) {
		// Scans linearly from the top, so the first matching index wins and each call costs time
		// proportional to the list size. A null sort string counts as '#', and -1 means no row
		// carries the letter.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = mList.get(i).getSortLetters();
			char firstChar = sortStr != null ? sortStr.toUpperCase().charAt(0) : '#';
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * 根据ListView的当前位置获取分类的首字母的Char ascii值
	 */
	public int getSectionForPosition(int position) {
		// Returns the raw first char as an int, or '#' when the sort string is null. A non-null
		// sort string must not be empty, or charAt(0) throws.
		return mList.get(position).getSortLetters() != null ? mList
				.get(position).getSortLetters().charAt(0) : '#';
	}
}
