/*
 * Expandable list adapter for the account statements: the outer list holds months and each inner
 * list holds the text lines for that month. Subclasses only supply the group and child layouts and
 * the ids of their text views. Both row kinds store the TextView as the view tag so recycled rows
 * skip findViewById.
 */
package com.dornelio.fasttao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 我的金额页的交易/提现/充值明细：每组是一个月，组内每条是一条明细文字。
 * 子类只给出各自的组行、明细行布局和其中的文字控件。
 */
public class AccountExpandAdapter extends BaseExpandableListAdapter {
	private List<List<String>> mList;
	private LayoutInflater mInflater;
	/**
	 * Layout resources and text view ids supplied by the subclass constructor.
	 */
	private int mGroupLayout, mGroupTextId, mChildLayout, mChildTextId;

	protected AccountExpandAdapter(Context context, List<List<String>> list,
			int groupLayout, int groupTextId, int childLayout, int childTextId) {
		mList = list;
		mInflater = LayoutInflater.from(context);
		mGroupLayout = groupLayout;
		mGroupTextId = groupTextId;
		mChildLayout = childLayout;
		mChildTextId = childTextId;
	}

	@Override
	public int getGroupCount() {
		return mList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mList.get(groupPosition).size();
	}

	@Override
	public List<String> getGroup(int groupPosition) {
		return mList.get(groupPosition);
	}

	@Override
	public String getChild(int groupPosition, int childPosition) {
		return mList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions and hasStableIds is false, so the list cannot match rows across
		// data changes by id.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(mGroupLayout, null);
			// The tag is the TextView itself, not a holder object, and the bind step below relies
			// on that cast.
			convertView.setTag(convertView.findViewById(mGroupTextId));
		}
		((TextView) convertView.getTag()).setText((groupPosition + 1) + "月");
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(mChildLayout, null);
			convertView.setTag(convertView.findViewById(mChildTextId));
		}
		((TextView) convertView.getTag()).setText(getChild(groupPosition, childPosition));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
