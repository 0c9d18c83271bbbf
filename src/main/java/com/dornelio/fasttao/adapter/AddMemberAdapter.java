/*
 * List adapter for picking phone contacts. Each row shows a name, a number, and a checked marker
 * taken from the contact's check flag. The caller owns the list, flips the flags and refreshes the
 * adapter, and reads back the same list through getList.
 */
package com.dornelio.fasttao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dornelio.android.fasttao.R;
import com.dornelio.fasttao.bean.ContactInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机联系人选择列表：姓名、号码、选中标记。行号即 getList() 中的下标。
 */
public class AddMemberAdapter extends BaseAdapter {
	private List<ContactInfo> mList;
	private LayoutInflater mInflater;

	public AddMemberAdapter(Context context, List<ContactInfo> list) {
		mList = list;
		mInflater = LayoutInflater.from(context);
	}

	public List<ContactInfo> getList() {
		return mList;
	}

	/**
	 * Replaces the shown list; the caller calls notifyDataSetChanged.
	 */
	public void setList(ArrayList<ContactInfo> list) {
		// Only the reference is replaced, so later getList calls return this new list.
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public ContactInfo getItem(int position) {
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
			convertView = mInflater.inflate(R.layout.add_member_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.add_men_name_tv);
			holder.num = (TextView) convertView.findViewById(R.id.add_men_num_tv);
			holder.checked = (TextView) convertView.findViewById(R.id.add_men_checked_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ContactInfo info = mList.get(position);
		holder.name.setText(info.getName());
		// 未拆分的联系人（添加成员页）没有 cellphone，显示第一个号码
		String num = info.getCellphone();
		// Falls back to the first entry of the phone list only when no cellphone is set and that
		// list is non-empty. Otherwise the cellphone value is shown as it is.
		if (num == null && info.getPhoneList() != null && info.getPhoneList().size() > 0) {
			num = info.getPhoneList().get(0).number;
		}
		holder.num.setText(num);
		// The marker follows isCheck on every bind, so recycled rows never keep a previous row's
		// state.
		holder.checked.setVisibility(info.isCheck() ? View.VISIBLE : View.GONE);
		return convertView;
	}

	static class ViewHolder {
		TextView name;
		TextView num;
		TextView checked;
	}
}
