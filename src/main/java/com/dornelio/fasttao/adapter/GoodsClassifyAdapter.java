/*
 * Shows a list of goods categories, each row giving the category title and a check mark when its
 * check flag is 1. addData and setData mutate the list passed in, and getDatas returns that same
 * list, so all three share one backing list with the caller. Row views are recycled through a
 * ViewHolder tag.
 */
package com.dornelio.fasttao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornelio.android.fasttao.R;
import com.dornelio.fasttao.bean.GoodsCategoryBean;

import java.util.List;

/**
 * 商品分类列表适配器
 */
public class GoodsClassifyAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;
	private List<GoodsCategoryBean> list = null;
	private Context context;

	public GoodsClassifyAdapter(Context context, List<GoodsCategoryBean> list) {
		this.list = list;
		this.context = context;
		mInflater = LayoutInflater.from(this.context);
	}
	
	/**
	 * Appends to the shared list without notifying observers, so the caller must call
	 * notifyDataSetChanged for the rows to redraw.
	 */
	public void addData(List<GoodsCategoryBean> dataInfo){
		this.list.addAll(dataInfo);
	}
	
	public void setData(List<GoodsCategoryBean> data) {
		// Clears before copying, so the list ends up holding only the new data.
		this.list.clear();
		this.list.addAll(data);
	}
	
	public List<GoodsCategoryBean> getDatas(){
		// Returns the live backing list; edits made through it change what the adapter shows.
		return this.list;
	}
	
	

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public GoodsCategoryBean getItem(int position) {
		return list.get(position);
		
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.goods_classify_list_item, null);
			holder = new ViewHolder();
			holder.goodname = (TextView) convertView.findViewById(R.id.goods_name_textview);
			holder.check = (ImageView) convertView.findViewById(R.id.goods_check_iv);
			holder.lineshort = convertView.findViewById(R.id.lineshort);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Hides the short divider on the last row only, for example at position 4 when there are 5
		// rows.
		if (getCount()==position+1) {
			holder.lineshort.setVisibility(View.GONE);
		} else {
			holder.lineshort.setVisibility(View.VISIBLE);
		}
		holder.goodname.setText(list.get(position).getTitle());
		
		//如果选中显示对钩
		if(list.get(position).getCheck()==1){
			holder.check.setVisibility(View.VISIBLE);
		}else{
			holder.check.setVisibility(View.GONE);
		}
		return convertView;
	}

	public class ViewHolder {
		private TextView goodname;
		private ImageView check;
		private View lineshort;
	}
}
