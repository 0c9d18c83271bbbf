/*
 * Binds a list of items to rows that each show one line of text. The subclass turns an item into a
 * string through getText, and getView writes that string into the row's android.R.id.text1 view.
 * Rows are inflated from the given layout only when no recycled view is passed in.
 */
package com.dornelio.fasttao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 单行文字列表（系统行布局，文字在 android.R.id.text1）。子类只说明每项显示什么。
 * A null list shows no rows.
 */
public abstract class TextRowAdapter<T> extends BaseAdapter {
	private List<T> mList;
	private LayoutInflater mInflater;
	private int mLayout;

	protected TextRowAdapter(Context context, List<T> list, int layout) {
		mList = list;
		mInflater = LayoutInflater.from(context);
		mLayout = layout;
	}

	protected abstract String getText(T item);

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public T getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are the positions themselves, so an item's id changes if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(mLayout, parent, false);
			// Stores the text view in the tag so that reused rows skip findViewById. The layout
			// must contain a TextView with id text1, or the cast below fails.
			convertView.setTag(convertView.findViewById(android.R.id.text1));
		}
		((TextView) convertView.getTag()).setText(getText(mList.get(position)));
		return convertView;
	}
}
