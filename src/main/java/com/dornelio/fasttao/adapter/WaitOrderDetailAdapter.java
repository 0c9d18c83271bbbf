/*
 * Lists goods as order detail rows, one per GoodsBean. Each row shows the goods name, a fixed
 * literal field, the count and the price. Rows come from the list handed to the constructor, which
 * is held by reference, so changes to it appear after notifyDataSetChanged.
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

public class WaitOrderDetailAdapter extends BaseAdapter {

    private List<GoodsBean> mList;
    private Context mContext;

    private LayoutInflater mInflater = null;

    public WaitOrderDetailAdapter(Context context, List<GoodsBean> list) {

        // Kept by reference, not copied.
        this.mList = list;
        this.mContext = context;

        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return this.mList.size();
    }

    @Override
    public GoodsBean getItem(int position) {
        return this.mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so an id follows a row position rather than a particular
        // item.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A ViewHolder built on first inflation is stored as the row's tag, so recycled rows skip
        // the findViewById lookups.
        if (convertView == null) {
            convertView = mInflater
                    .inflate(R.layout.wait_order_detail_list_item, null);
            holder = new ViewHolder();

            holder.mHeader = (ImageView) convertView
                    .findViewById(R.id.order_detail_header);
            holder.order_title = (TextView) convertView
                    .findViewById(R.id.order_title_tv);
            holder.mPrice = (TextView) convertView
                    .findViewById(R.id.order_price_tv);
            holder.mFacade = (TextView) convertView
                    .findViewById(R.id.order_facade_tv);
            holder.order_facade_tv_2 = (TextView) convertView.findViewById(R.id.order_facade_tv_2);
            holder.order_facade_tv_3 = (TextView) convertView.findViewById(R.id.order_facade_tv_3);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        holder.order_title.setText(mList.get(position).getGoods_name());
        // This field shows the same literal text for every item.
        holder.mFacade.setText("未知");
        holder.order_facade_tv_2.setText(mList.get(position).getCount());
        // The price is prefixed by the escaped character, e.g. a price of "12.5" shows that
        // character followed by 12.5.
        holder.order_facade_tv_3.setText("\uffe5" + mList.get(position).getPrice());

        return convertView;
    }

    /**
     * Holds one row's views, created once per inflated row.
     */
    class ViewHolder {

        ImageView mHeader;
        TextView order_facade_tv_2;
        TextView order_facade_tv_3;
        TextView order_facade_tv;
        TextView order_title;
        TextView mPrice;
        TextView mFacade;
    }
}
