/*
 * Shows a store's goods grouped by category in an ExpandableListView. Each group row shows a
 * StoreCategory title, and each child row shows one GoodsBean's stock, sales, name, image, price,
 * visits and listing state. Data comes as two parallel lists: groupData.get(i) holds a category
 * under "GROUP_TITLE", and childData.get(i) holds that category's goods, each under "CHILD_TITLE",
 * so both lists must share length and order. Images load through the shared Universal Image Loader
 * with rounded corners, and tapping a child row opens ShowMenuActivity with that GoodsBean.
 */
package com.dornelio.fasttao.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornelio.android.fasttao.R;
import com.dornelio.fasttao.bean.GoodsBean;
import com.dornelio.fasttao.bean.StoreCategory;
import com.dornelio.fasttao.ui.share.ShowMenuActivity;
import com.dornelio.fasttao.utils.LogUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;
import java.util.Map;

public class StoreExpandListAdapter extends BaseExpandableListAdapter {
	private Context mContext = null;

	/**
	 * Each map holds its category under the key "GROUP_TITLE", and index i here pairs with index i
	 * of childData.
	 */
	private List<Map<String, StoreCategory>> groupData = null;

	/**
	 * The outer index is the group position and the inner index is the child position; each map
	 * holds its goods under "CHILD_TITLE".
	 */
	private List<List<Map<String, GoodsBean>>> childData = null;
	private LayoutInflater mInflater = null;
	private DisplayImageOptions options;
	private ImageLoader mImageLoader;
	private ExpandableListView listView;
	
	/**
	 * Sets up inflation and image loading only; groupData and childData stay null with this
	 * constructor.
	 */
	public StoreExpandListAdapter(Context mContext, ExpandableListView listView) {
		this.mContext = mContext;
		this.mInflater = LayoutInflater.from(this.mContext); // 从上下文对象中获取视图解析器
		this.listView = listView;
		mImageLoader = ImageLoader.getInstance();
		// Every load state shows the same shop icon, and loaded bitmaps are cached in memory and
		// drawn with corners rounded by 20 pixels.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.shop_icon_normal)
				.showImageForEmptyUri(R.drawable.shop_icon_normal)
				.showImageOnFail(R.drawable.shop_icon_normal)
				.cacheInMemory(true)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(20))
				.build();
		// Initializes the process-wide ImageLoader singleton with a default configuration built
		// from this context.
		mImageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
	}

	/**
	 * Keeps the caller's lists by reference rather than copying them.
	 */
	public StoreExpandListAdapter(Context mContext,
			List<Map<String, StoreCategory>> groupData,
			List<List<Map<String, GoodsBean>>> childData,
			ExpandableListView listView) {
		this.mContext = mContext;
		this.mInflater = LayoutInflater.from(this.mContext); // 从上下文对象中获取视图解析器
		this.groupData = groupData;
		this.childData = childData;
		this.listView = listView;
		mImageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.shop_icon_normal)
				.showImageForEmptyUri(R.drawable.shop_icon_normal)
				.showImageOnFail(R.drawable.shop_icon_normal)
				.cacheInMemory(true)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(20)).
				build();
		mImageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
	}

	@Override
	public GoodsBean getChild(int groupPosition, int childPosition) {
		// A child map without the "CHILD_TITLE" key yields null here, and every field read in
		// getChildView depends on this result.
		return childData.get(groupPosition).get(childPosition)
				.get("CHILD_TITLE");
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflates only when there is no recycled row, caching the looked-up views in a ViewHolder
		// tag so reused rows skip findViewById.
		if (convertView == null) {
			convertView = this.mInflater.inflate(
					R.layout.store_goods_list_item, null);

			holder = new ViewHolder();

			holder.store_goods_list_item = (LinearLayout) convertView
					.findViewById(R.id.store_goods_list_item);
			holder.good_status = (TextView) convertView
					.findViewById(R.id.good_status);
			holder.goodname_textView = (TextView) convertView
					.findViewById(R.id.goodname_textView);
			holder.quantity = (TextView) convertView
					.findViewById(R.id.quantity);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.visit = (TextView) convertView.findViewById(R.id.visit);
			holder.goods_imageview = (ImageView) convertView
					.findViewById(R.id.goods_imageview);
			holder.closed = (TextView) convertView.findViewById(R.id.closed);
			holder.order_count = (TextView) convertView
					.findViewById(R.id.order_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.quantity.setText("库存  " + getChild(groupPosition, childPosition).getQuantity());
		holder.order_count.setText("销量 " + getChild(groupPosition, childPosition).getOrder_count());
		// 库存为0时显示售罄
		if (getChild(groupPosition, childPosition).getQuantity().equals("0")) {
			holder.good_status.setVisibility(View.VISIBLE);
			holder.good_status.setText(mContext.getString(R.string.sell_over));
			holder.good_status.setTextColor(Color.parseColor("#ee4c41"));

			holder.goodname_textView.setText(getChild(groupPosition,
					childPosition).getGoods_name());
		} else {

			// Resetting the color and visibility here undoes the red sold-out state that a
			// recycled row may still carry.
			holder.good_status.setTextColor(mContext.getResources().getColor(
					R.color.black));
			holder.good_status.setVisibility(View.GONE);
			holder.goodname_textView.setText(getChild(groupPosition,
					childPosition).getGoods_name());
		}

		// The image is reset first so a recycled row never shows the previous item's picture; with
		// an empty URL, this add-photo icon stays.
		holder.goods_imageview.setImageResource(R.drawable.icon_addphoto);

		String goods_image = getChild(groupPosition, childPosition).getGoods_logo_url();
		if (!TextUtils.isEmpty(goods_image)) {
			mImageLoader.displayImage(
					getChild(groupPosition, childPosition).goods_logo_url,
					holder.goods_imageview, options);
		}

		holder.price.setText("价格  " + getChild(groupPosition, childPosition).getPrice());
		holder.visit.setText("浏览  " + getChild(groupPosition, childPosition).getVisit_count());
		// A closed value of "0" blanks the label in green, and any other value, e.g. "1", shows
		// the fixed label in gray; closed must be non-null.
		if (getChild(groupPosition, childPosition).getClosed().equals("0")) {
			holder.closed.setText("");
			holder.closed.setTextColor(mContext.getResources().getColor(R.color.green));
		} else {
			holder.closed.setText("已下架 ");
			holder.closed.setTextColor(mContext.getResources().getColor(R.color.gray));
		}
		
		// A new listener on each bind captures the final positions, so a recycled row opens the
		// item it now shows, not the one it was inflated for.
		View.OnClickListener click = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LogUtil.e("store item click");
				GoodsBean subBean = getChild(groupPosition, childPosition);

				Intent intent = new Intent();

				// The GoodsBean travels as the "subBean" extra, which putExtra accepts only for
				// Serializable or Parcelable values.
				intent.putExtra("subBean", subBean);

				intent.setClass(mContext, ShowMenuActivity.class);

				mContext.startActivity(intent);
			}
		};
		holder.store_goods_list_item.setOnClickListener(click);
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return this.childData.get(groupPosition).size();
	}

	@Override
	public StoreCategory getGroup(int groupPosition) {
		return this.groupData.get(groupPosition).get("GROUP_TITLE");
	}

	@Override
	public int getGroupCount() {
		return this.groupData.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// Group rows reuse the recycled view but look up the title TextView on every call, without
		// a holder.
		if (convertView == null) {
			LayoutInflater mLayoutInflater = (LayoutInflater) this.mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mLayoutInflater.inflate(
					R.layout.store_title_list_item_tag, null);
		}

		TextView title = (TextView) convertView
				.findViewById(R.id.store_title_list_item_text);

		// Each group map must hold a category under "GROUP_TITLE" for this title read to succeed.
		title.setText(getGroup(groupPosition).title);

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Group and child ids are plain positions, e.g. the third child of any group gets id 2, so
		// an id follows a position rather than an item.
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Holds a child row's views; one is created per inflated row and stored as its tag.
	 */
	private class ViewHolder {
		private LinearLayout store_goods_list_item;
		private TextView good_status;
		private TextView goodname_textView;
		private TextView quantity;
		private TextView price;
		private TextView visit;
		private TextView closed;
		private ImageView goods_imageview;
		TextView order_count;
	}
}
