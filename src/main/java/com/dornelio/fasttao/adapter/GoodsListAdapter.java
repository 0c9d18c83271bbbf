/*
 * Flattens a list of GoodsBean categories into one scrolling list. Each category contributes
 * getItemCount() rows, and the first row of each category acts as a title that cannot be clicked.
 * getCount sums the counts, while getItem, getItemViewType and category walk the categories,
 * subtracting sizes to turn a flat position into a category and an index inside it. getView picks
 * a title layout or an item layout by view type, which is why getViewTypeCount reports two kinds.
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
import com.dornelio.fasttao.bean.GoodsBean;

import java.util.List;

/**
 * 店铺商品列表适配器，按分类分组显示
 * 
 */
public class GoodsListAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;
	private List<GoodsBean> list = null;
	private Context context;

	/**
	 * View type ids must stay within 0 to getViewTypeCount() - 1 for ListView recycling to work.
	 */
	private static final int TYPE_CATEGORY_ITEM = 0;
	private static final int TYPE_ITEM = 1;

	public GoodsListAdapter(Context context, List<GoodsBean> list) {
		this.list = list;
		this.context = context;
		mInflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		// A null list gives 0 rows rather than throwing.
		int count = 0;
		if (list != null) {
			for (GoodsBean category : list) {
				count += category.getItemCount();
			}
			return count;
		} else {
			return count;
		}
	}

	@Override
	public Object getItem(int position) {
		// Turns a flat position into an index within its category by stepping over each category's
		// size. With sizes 3 and 4, position 5 is index 2 of the second category.
		if (list != null && position >= 0 && position < getCount()) {
			int categoryFirstIndex = 0;
			for (GoodsBean category : list) {
				int size = category.getItemCount();
				int categoryIndex = position - categoryFirstIndex;
				if (categoryIndex < size) {
					return category.getItem(categoryIndex);
				}
				categoryFirstIndex += size;
			}
			return null;
		} else {
			return null;
		}
	}

	@Override
	public int getItemViewType(int position) {
		// A row is a title when it is the first index of some category: with sizes 3 and 4,
		// positions 0 and 3 are titles and the rest are items. Positions out of range fall back to
		// TYPE_ITEM.
		if (list != null && position >= 0 && position < getCount()) {
			int categoryFirstIndex = 0;
			for (GoodsBean category : list) {
				int size = category.getItemCount();
				int categoryIndex = position - categoryFirstIndex;
				// Once the position lies before a category's start, categoryIndex goes negative,
				// so only an exact start index matches.
				if (categoryIndex == 0) {
					return TYPE_CATEGORY_ITEM;
				}
				categoryFirstIndex += size;
			}
			return TYPE_ITEM;
		} else {
			return TYPE_ITEM;
		}
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Returning false makes ListView check isEnabled for each row, which keeps title rows from
	 * being clicked.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}
	
	@Override
	public boolean isEnabled(int position) {
		if(getItemViewType(position)==TYPE_CATEGORY_ITEM){
			return false;
		}
		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		int type = getItemViewType(position);
		switch (type) {
		case TYPE_CATEGORY_ITEM:
			// ListView only hands back a convertView of the same view type, so each branch can
			// reuse it without checking its layout.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.store_title_list_item_tag, null);
			}
			TextView textView = (TextView) convertView.findViewById(R.id.store_title_list_item_text);
			// The title text is the category's first item, cast to String.
			String itemValue = (String) getItem(position);
			// 无分类名的商品（本地缓存的商品）显示商品名
			textView.setText(itemValue != null ? itemValue : category(position).goods_name);// 显示的店铺名称

			break;
		case TYPE_ITEM:
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.store_goods_list_item, null);
				holder = new ViewHolder();
				holder.goodname_textView = (TextView) convertView.findViewById(R.id.goodname_textView);
				holder.quantity = (TextView) convertView.findViewById(R.id.quantity);
				holder.price = (TextView) convertView.findViewById(R.id.price);
				holder.visit = (TextView) convertView.findViewById(R.id.visit);
				holder.goods_imageview = (ImageView) convertView.findViewById(R.id.goods_imageview);
				holder.closed = (TextView) convertView.findViewById(R.id.closed);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// An item row shows its own item, which holds only a name: stock, price, visits and the
			// listed state belong to the category bean, so they stay empty.
			holder.goodname_textView.setText((String) getItem(position));
			// Every item row gets the same placeholder image, since no image is looked up here.
			holder.goods_imageview.setImageResource(R.drawable.icon_addphoto);
			holder.quantity.setText("");
			holder.price.setText("");
			holder.visit.setText("");
			holder.closed.setText("");

			break;
		}

		return convertView;
	}

	/** The category bean that holds the row at a flat position. */
	private GoodsBean category(int position) {
		// Subtracts each category's size until the position falls inside one: with sizes 3 and 4,
		// position 5 becomes 2 within the second. Returns null past the last category.
		for (GoodsBean category : list) {
			if (position < category.getItemCount()) {
				return category;
			}
			position -= category.getItemCount();
		}
		return null;
	}

	private final class ViewHolder {
		private TextView  goodname_textView,quantity,  price, visit;
		private ImageView goods_imageview;
		private TextView closed;
	}
}
