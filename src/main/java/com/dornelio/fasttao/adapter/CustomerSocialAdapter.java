/*
 * Lists contacts in two blocks, each led by a generated header. Position 0 is the header for
 * joined members, followed by the joined list, then a second header at joinList.size() + 1, then
 * the not-joined list. getCount adds two for the headers, and getItem and getView use the same
 * arithmetic to map a flat position back to an index in one of the two lists. Header rows are
 * plain TextViews built in code, while contact rows come from an inflated layout with a ViewHolder
 * tag.
 */
package com.dornelio.fasttao.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornelio.android.fasttao.R;
import com.dornelio.fasttao.utils.Utils;

import java.util.List;

public class CustomerSocialAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> mJoinList;
	private List<String> mNotJoinList;

	
	/**
	 * @param con
	 * @param joinList : 已加入的会员列表
	 * @param notJoinList ：未加入的会员列表
	 */
	public CustomerSocialAdapter(Context con, List<String> joinList, List<String> notJoinList) {
		this.mContext = con;
		this.mJoinList = joinList;
		this.mNotJoinList = notJoinList;
	}

	public int getCount() {
		// Two extra rows for the headers: with 3 joined and 2 not joined, this gives 7.
		return mJoinList.size() + mNotJoinList.size()+2;
	}

	public Object getItem(int position) {
		String s;
		// Header positions have no string behind them, so they return null.
		if(position == 0||position==mJoinList.size()+1){
			return null;
		}
		if(position<=mJoinList.size()){
			int newposition = position-1;
			s = mJoinList.get(newposition);
		}else{
			// Skips the first header, the joined list and the second header. With 3 joined,
			// position 5 maps to 5 - 3 - 1 - 1 = 1 in the not-joined list.
			int newposition = position-mJoinList.size()-1-1;
			s = mNotJoinList.get(newposition);
		}
		return s;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		String socialInfo;
		ViewHolder holder;
		View view;
		if(position == 0){
			// Header views are created anew on each call and never taken from convertView.
			TextView header = new TextView(mContext);
			view = header;
			header.setTextColor(Color.BLACK);
			header.setBackgroundColor(mContext.getResources().getColor(R.color.all_page_bg_color));
			header.setPadding(Utils.dip2px(mContext, 15), 5, 0, 5);
			// A ListView row needs AbsListView.LayoutParams; the header spans the full width with
			// a fixed 45dp height.
			AbsListView.LayoutParams param = new AbsListView.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, Utils.dip2px(mContext, 45));
			header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			header.setLayoutParams(param);
			header.setGravity(Gravity.CENTER_VERTICAL);
			header.setText("已经加入快淘的好友");
		}else if(position==mJoinList.size()+1){
			TextView header = new TextView(mContext);
			view = header;
			header.setTextColor(Color.BLACK);
			header.setBackgroundColor(mContext.getResources().getColor(R.color.all_page_bg_color));
			header.setPadding(Utils.dip2px(mContext, 15), 5, 0, 5);
			AbsListView.LayoutParams param = new AbsListView.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, Utils.dip2px(mContext, 45));
			header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			header.setLayoutParams(param);
			header.setGravity(Gravity.CENTER_VERTICAL);
			header.setText("未加入快淘的好友");
		}else{
			if(position<=mJoinList.size()){
				int newposition = position-1;
				socialInfo = mJoinList.get(newposition);
			}else{
				// Same mapping as in getItem, so a position here and in getItem always refers to
				// the same string.
				int newposition = position-mJoinList.size()-1-1;
				socialInfo = mNotJoinList.get(newposition);
			}
			
			// Only a LinearLayout is taken as a recyclable contact row. This keeps a recycled
			// header TextView from being reused here and read for a holder tag it does not have.
			if (convertView == null || !(convertView instanceof LinearLayout)) {
				view = View.inflate(mContext, R.layout.customer_social_item, null);
				holder = new ViewHolder();
				holder.mHeader = (ImageView) view
						.findViewById(R.id.social_header_iv);
				holder.mStoryName = (TextView) view
						.findViewById(R.id.story_name_tv);
				holder.mName = (TextView) view.findViewById(R.id.name_tv);
				holder.mPhone = (TextView) view
						.findViewById(R.id.phone_num_tv);
				holder.mAdd = (TextView) view
						.findViewById(R.id.social_customer_add_tv);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}
			
			//todo 待设置具体参数
		}
		return view;
	}

	class ViewHolder {
		ImageView mHeader;
		TextView mName, mPhone, mStoryName, mAdd;
	}

}
