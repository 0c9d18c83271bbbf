/*
 * A LinearLayout row that shows one goods entry of an order (title, image, spec, count, subtotal)
 * and reports changes to a PriceChange listener. Both constructors run initLayout to bind the
 * child views, and initData must then be called with the parent layout and a GoodsBean to fill
 * them and attach listeners. Editing the count recomputes the subtotal from the shared price
 * field, and choosing a spec in showSpec replaces that price and the subtotal. Every subtotal text
 * change after initData, and every confirmed delete, calls dataChange, so the listener must be set
 * before the user acts.
 */
package com.dornelio.fasttao.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dornelio.android.fasttao.R;
import com.dornelio.android.fasttao.dialog.LaBiAlertDialog;
import com.dornelio.fasttao.bean.GoodsBean;
import com.dornelio.fasttao.bean.spec;
import com.dornelio.fasttao.ui.order.PriceChange;

import java.util.ArrayList;

public class OrderGoodsDescView extends LinearLayout {
	private AQuery mAQuery = null;
	public TextView order_del_tv, order_title, mPrice, selectSpec,
			order_facade_tv_2, order_facade_tv_3;
	public ImageView mHeader;
	public LinearLayout order_price_ll;
	public View convertView;
	public Context context;
	/**
	 * Called directly on delete and on each subtotal text change, so it must be non-null by then.
	 */
	public PriceChange priceChangeLinster;
	public PriceChange getPriceChangeLinster() {
		return priceChangeLinster;
	}

	public void setPriceChangeLinster( PriceChange priceChangeLinster) {
		this.priceChangeLinster = priceChangeLinster;
	}

	public OrderGoodsDescView(Context context) {
		super(context);
		this.context = context;
		initLayout();
	}

	public OrderGoodsDescView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initLayout();
	}

	public void initLayout() {
		mAQuery = new AQuery(context);
		// With attachToRoot true, inflate returns this view itself, so removing convertView in the
		// delete dialog removes the whole row.
		convertView = LayoutInflater.from(context).inflate(
				R.layout.wait_order_detail_list_item, this, true);
		mHeader = (ImageView) convertView
				.findViewById(R.id.order_detail_header);
		order_title = (TextView) convertView.findViewById(R.id.order_title_tv);
		mPrice = (TextView) convertView.findViewById(R.id.order_price_tv);
		selectSpec = (TextView) convertView.findViewById(R.id.order_facade_tv);
		order_facade_tv_2 = (TextView) convertView
				.findViewById(R.id.order_facade_tv_2);
		order_facade_tv_3 = (TextView) convertView
				.findViewById(R.id.order_facade_tv_3);
		order_del_tv = (TextView) convertView.findViewById(R.id.order_del_tv);
		order_price_ll = (LinearLayout) convertView
				.findViewById(R.id.order_price_ll);
	}

	@SuppressWarnings("deprecation")
	public void initData(final LinearLayout mOrderLv,
			final GoodsBean goodsBean) {
		// mOrderLv must be the layout holding this row; after removal the listener is told so
		// totals can be recomputed.
		order_del_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(context)
						.setTitle("提示")
						.setMessage("是否删除该商品？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										mOrderLv.removeView(convertView);
										priceChangeLinster.dataChange();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).show();
			}
		});
		order_title.setText(goodsBean.getGoods_name());
		mAQuery.id(mHeader).image(goodsBean.getGoods_image());
		final ArrayList<spec> specs = goodsBean.getSpec();
		// The spec is only selectable when the list is non-empty; otherwise fixed text is shown
		// and no click listener is set.
		if(specs != null&&specs.size() > 0){
			selectSpec.setText(goodsBean.getSpec_name());
			
			selectSpec.setOnClickListener(new OnClickListener() {
				
				/**
				 * 选择规格
				 */
				@Override
				public void onClick(final View v) {
					// The currently shown spec name is passed so the dialog can preselect the
					// matching entry.
					showSpec(v, specs,selectSpec.getText().toString(),order_facade_tv_3);
				}
			});
		}
		else{
		selectSpec.setText("不可选择");
		}
		// The count text is set before textWatcher is attached, so this does not trigger a
		// recompute.
		order_facade_tv_2.setText(goodsBean.getCount());

		/**
		 * 数量失去焦点后监听
		 */
		order_facade_tv_2.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					// An empty count becomes "0" on focus loss, which fires textWatcher and yields
					// a subtotal of 0.0.
					if(order_facade_tv_2.length() == 0)
					order_facade_tv_2.setText("0");
				}
				
			}
		});
		order_facade_tv_2.addTextChangedListener(textWatcher);
		
		// Initial subtotal is count times unit price, e.g. "2" and "9.5" give "19.0". It is set
		// before textWatcher2 is attached, so no dataChange fires during initData; non-numeric
		// strings throw NumberFormatException.
		order_facade_tv_3.setText(Integer.parseInt(goodsBean.getCount()) * Float.parseFloat(goodsBean.getPrice()) + "");
		price = goodsBean.getPrice();
		order_facade_tv_3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				
			}
		});
		order_facade_tv_3.addTextChangedListener(textWatcher2);
	}
	
	/**
	 * Unit price shared by textWatcher and the spec dialog; starts as the goods price and is
	 * replaced when a spec is chosen.
	 */
	public String price;
	
	/**
	 * Recomputes the subtotal from the count text: empty gives "0.0", "3" with price "2.5" gives
	 * "7.5".
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if(s.toString().length() == 0){
				order_facade_tv_3.setText("0.0");
			}
			else{
			int number = Integer.parseInt(s.toString());
			float price2 = Float.parseFloat(price);
			float totalPrice = number * price2;
			order_facade_tv_3.setText(totalPrice+"");
			}
		}
	};
	
	/**
	 * Forwards every subtotal change, whether from a count edit or a spec choice, to the listener.
	 */
	private TextWatcher textWatcher2 = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			priceChangeLinster.dataChange();
		}
	};
	
	/**
	 * Kept as a field so the list item click can dismiss it; each showSpec call replaces it.
	 */
	LaBiAlertDialog dialog = null;
	/**
	 * 加上监听，选择规格
	 * @param tv：规格显示控件
	 * @param specList:规格集合
	 * @param spec：当前规格名称
	 * @param totalPrice：价格显示控件
	 */
	private void showSpec( final View tv, final ArrayList<spec> specList,String spec,final TextView totalPrice) {
		ListView listView = new ListView(context);     
		String[] items = new String[specList.size()];
		// Stays 0 when no spec name matches, so the first entry is checked by default.
		int select = 0;
		for (int i = 0; i < specList.size(); i++) {
			
			String spec_name = specList.get(i).getSpec_name();
			String price = specList.get(i).getPrice();
			if(spec_name.equals(spec)){
				select = i;
			}
			// Each label is the spec name followed by its price in brackets, e.g. a name with
			// price "12" becomes name + "(12元)".
			items[i] = spec_name + "(" + price + "元)";
			
		}
		
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
				context,R.layout.labi_select_dialog_singlechoice2, R.id.text1, items);;
		listView.setAdapter(adapter);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setCacheColorHint(Color.WHITE);
		listView.setItemChecked(select, true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				
				((TextView) tv).setText(specList.get(
						position).getSpec_name());
				// Updating the shared price makes later count edits use the chosen spec's unit
				// price.
				price = specList.get(position).getPrice();
				// This subtotal is overwritten just below; each setText fires textWatcher2 and so
				// dataChange.
				totalPrice.setText(price);
				// The chosen spec id is stored as the tag of the spec view.
				tv.setTag(specList.get(position).getSpec_id());
				//设置价格
				if(order_facade_tv_2.getText().toString().length() == 0){
					order_facade_tv_3.setText("0.0");
				}
				else{
				int number = Integer.parseInt(order_facade_tv_2.getText().toString());
				float price2 = Float.parseFloat(price);
				float totalPrice = number * price2;
				order_facade_tv_3.setText(totalPrice+"");
				}
				if(dialog != null)
					dialog.dismiss();
			}
		});
		LaBiAlertDialog.Builder builder = new LaBiAlertDialog.Builder(
				context);
		builder.setTitle("请选择商品类型");
		builder.setView(listView);
		dialog = builder.create();
		dialog.show();
	}
	
	public int count = 0;
	/**
	 * Sets the tag on the row itself, separate from the spec id kept on the spec view.
	 */
	public void addTag(Object object){
		
		this.setTag(object);
	}
	

}
