/*
 * List adapter for the scan history that shows each goods item's image and name. Inflated rows
 * keep their views in a holder stored in the tag. The images are loaded with AQuery, created once
 * per adapter.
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
import com.dornelio.android.fasttao.R;
import com.dornelio.fasttao.bean.GoodsBean;

import java.util.List;

/**
 * 扫描记录：本地缓存的商品图片和名称。
 */
public class ScanHistoryAdapter extends BaseAdapter {
	private List<GoodsBean> mList;
	private LayoutInflater mInflater;
	private AQuery mAQuery;

	public ScanHistoryAdapter(Context context, List<GoodsBean> list) {
		mList = list;
		mInflater = LayoutInflater.from(context);
		mAQuery = new AQuery(context);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public GoodsBean getItem(int position) {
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
			convertView = mInflater.inflate(R.layout.scan_record_list_item, null);
			holder = new ViewHolder();
			holder.logo = (ImageView) convertView.findViewById(R.id.goodlogo_imageView);
			holder.name = (TextView) convertView.findViewById(R.id.goodname_textView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GoodsBean bean = mList.get(position);
		holder.name.setText(bean.getGoods_name());
		// AQuery is bound to this row's ImageView on each call, so a recycled row is pointed at
		// the new item's image address.
		mAQuery.id(holder.logo).image(bean.getBusimage());
		return convertView;
	}

	static class ViewHolder {
		ImageView logo;
		TextView name;
	}
}
