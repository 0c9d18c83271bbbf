/*
 * Shows a grid or list of members from ContactInfo entries. A null entry is drawn as an "add"
 * tile, and any other entry shows its name, a round avatar and a status badge. Rows are recycled
 * through a ViewHolder kept in each view's tag, so every branch must set or clear all three views.
 */
package com.dornelio.fasttao.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.dornelio.android.fasttao.R;
import com.dornelio.fasttao.bean.ContactInfo;

import java.util.List;

public class MemberAddAdapter extends BaseAdapter {
    private List<ContactInfo> mList;
    private Context mContext;

    private AQuery mAQuery;

    /**
     * Keeps the caller's list itself, so later changes to it appear after the adapter is
     * refreshed.
     */
    public MemberAddAdapter(List<ContactInfo> list, Context con) {
        mList = list;
        mContext = con;
        mAQuery = new AQuery(mContext);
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

        ContactInfo info = mList.get(position);

        ViewHolder holder;

        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.activity_member_add_item, null);

            holder.mHeader = (ImageView) convertView.findViewById(R.id.member_header_iv);
            holder.mName = (TextView) convertView.findViewById(R.id.member_name_tv);
            holder.img_status = (ImageView) convertView.findViewById(R.id.img_status);
            convertView.setTag(holder);
        }

        // A null entry marks the add button, not a contact. Its badge is cleared so that a
        // recycled view does not keep an earlier member's status.
        if (info == null) {
            mAQuery.id(holder.mHeader).image(R.drawable.my_icon_add);
            holder.mName.setText("添加");
            holder.img_status.setImageDrawable(null);
        } else {
            holder.mName.setText(info.getName());
            displayHeader(holder.mHeader, info.getAvatar());
            // Status "0" shows the waiting badge and "-1" the not-ok badge. Any other value,
            // including null, clears the badge.
            if("0".equals(info.getStatus())){
                holder.img_status.setImageResource(R.drawable.userwating);
            } else if("-1".equals(info.getStatus())){
                holder.img_status.setImageResource(R.drawable.usernotok);
            } else {
                holder.img_status.setImageDrawable(null);
            }
        }

        return convertView;
    }

    private void displayHeader(ImageView view, String imageUrl) {
        ImageOptions options = new ImageOptions();
        // A round value of 100 is enough to draw the avatar as a circle at these sizes. A new
        // ImageOptions is built for each bind.
        options.round = 100;
        mAQuery.id(view).image(imageUrl, options);
    }

    class ViewHolder {
        ImageView mHeader;
        // 好友姓名
        TextView mName;
        public ImageView img_status;

    }
}
