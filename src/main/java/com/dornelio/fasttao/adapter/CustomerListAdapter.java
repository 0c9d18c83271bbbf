/*
 * Adapter for the customer list, which must already be sorted by first letter. The section of each
 * row is the upper-cased character code of its sort letters, or '#' when those are empty. A row
 * shows the letter header only when it is the first row of its section. Avatars are loaded through
 * AQuery with rounded corners.
 */
package com.dornelio.fasttao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.dornelio.android.fasttao.R;
import com.dornelio.fasttao.bean.Customer;

import java.util.List;

/**
 * 客户列表（已按首字母排序）：每个客户一行，分组的第一行上方显示字母。
 * 行点击由使用它的列表自己处理（客户页、客户搜索）。
 */
public class CustomerListAdapter extends BaseAdapter implements SectionIndexer {
	private List<Customer> mList;
	private Context mContext;
	private LayoutInflater mInflater;
	private AQuery mAQuery;

	public CustomerListAdapter(Context context, List<Customer> list) {
		mList = list;
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mAQuery = new AQuery(context);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Customer getItem(int position) {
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
			convertView = mInflater.inflate(R.layout.customer_list_item, null);
			holder = new ViewHolder();
			holder.letter = (TextView) convertView.findViewById(R.id.catalog);
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.name = (TextView) convertView.findViewById(R.id.name_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Customer customer = mList.get(position);
		// Worked case: sort letters "li" give section 'L'. The header shows only when this row is
		// the first row with 'L', which only works if equal letters are next to each other.
		int section = getSectionForPosition(position);
		if (position == getPositionForSection(section)) {
			holder.letter.setVisibility(View.VISIBLE);
			holder.letter.setText(String.valueOf((char) section));
		} else {
			holder.letter.setVisibility(View.GONE);
		}
		holder.name.setText(customer.getUname());
		// Setting round to 100 asks AQuery to round the loaded avatar's corners.
		ImageOptions options = new ImageOptions();
		options.round = 100;
		mAQuery.id(holder.avatar).image(customer.getAvatar(), options);
		return convertView;
	}

	static class ViewHolder {
		TextView letter;
		ImageView avatar;
		TextView name;
	}

	public Object[] getSections() {
		// No section objects are provided, even though both position lookups are implemented.
		return null;
	}

	/**
	 * 某字母第一次出现的位置，没有则返回 -1。
	 */
	public int getPositionForSection(int section) {
		// Scans from the top on every call, so finding a section costs time proportional to the
		// position of its first row.
		for (int i = 0; i < getCount(); i++) {
			if (getSectionForPosition(i) == section) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 该行客户的首字母（大写），没有时为 '#'。
	 */
	public int getSectionForPosition(int position) {
		String sortStr = mList.get(position).getSortLetters();
		// Null or empty sort letters fall into '#'. Lower-case letters are upper-cased, so "a" and
		// "A" share one section.
		return sortStr != null && sortStr.length() > 0 ? Character.toUpperCase(sortStr.charAt(0)) : '#';
	}
}
