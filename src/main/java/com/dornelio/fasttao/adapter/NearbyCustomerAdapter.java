/*
 * Lists nearby users with their name, distance text and round avatar. getView reuses rows through
 * a ViewHolder kept in the view's tag, and displayHeader loads each avatar with a circular crop, a
 * default user icon shown while loading, and a 100dp target width.
 */
package com.dornelio.fasttao.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.dornelio.android.fasttao.R;
import com.dornelio.fasttao.bean.Friend;
import com.dornelio.fasttao.utils.Utils;

import java.util.List;

/**
 * 附近的人
 */
public class NearbyCustomerAdapter extends BaseAdapter {

	/**
	 * The caller's list, read directly by getCount and getView.
	 */
	private List<Friend> mList = null;

	private Context mContext = null;
	private AQuery mAquery ;

	public NearbyCustomerAdapter(Context con, List<Friend> list) {
		mList = list;
		mContext = con;
		mAquery = new AQuery(con);

	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new holder and layout are made only when no recycled view is given. Otherwise the
		// holder is read back from the tag.
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.nearby_list_item, null);
			viewHolder.tvTitle = (TextView) convertView
					.findViewById(R.id.nearby_name_tv);
			viewHolder.text_age = (TextView) convertView
					.findViewById(R.id.nearby_age_tv);
			viewHolder.text_distance = (TextView) convertView
					.findViewById(R.id.nearby_distance_tv);
			viewHolder.mHeader = (ImageView) convertView
					.findViewById(R.id.nearby_header_iv);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.tvTitle.setText(mList.get(position).getUname());
		// Shows whatever distance text the Friend holds, as is, with no unit conversion here.
		viewHolder.text_distance.setText(mList.get(position).getDistance());
		displayHeader(viewHolder.mHeader, mList.get(position).getAvatar());

		return convertView;
	}

	/**
	 * Builds fresh options for every call, so the preset bitmap is decoded from resources again on
	 * each bind.
	 */
	private void displayHeader(ImageView mHeader, String headerUrl) {
		ImageOptions options = new ImageOptions();
		options.round = 100;
		options.preset = BitmapFactory.decodeResource(
				mContext.getResources(), R.drawable.user_icon_big);
		options.targetWidth = Utils.dip2px(mContext, 100.0F);
		// The loaded image is scaled to about 100dp wide (targetWidth) and cropped round (round =
		// 100).
		mAquery.id(mHeader).image(headerUrl,options);
	}

	static final class ViewHolder {
		// 姓名
		TextView tvTitle;

		// 年龄
		public TextView text_age;
		
		//距离
		public TextView text_distance;

		// 头像
		ImageView mHeader;
	}
}
