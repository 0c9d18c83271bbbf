/*
 * Full-screen numeric keypad whose keys edit the string held in price, shown live in
 * confirm_money_tv. The "type" extra picks the mode in initView. Voucher entry returns the typed
 * text as "code", and price editing returns "price". Payment returns "price", "ticket" and the
 * tapped payment label as "type" through payOver. Each of these uses result code 1 and then
 * finishes. The grid's item listener is the only editor of price; it keeps token in step with
 * whether price holds a decimal point and caps the fraction at two digits.
 */
package com.dornelio.fasttao.ui.order;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dornelio.android.fasttao.BaseActivity;
import com.dornelio.android.fasttao.R;

import java.util.Arrays;
import java.util.List;

/**
 * 根据传递的 type 判断是验证快淘券、修改价格还是选择支付方式
 * 
 */
public class ConfirmMoneyActivity extends BaseActivity implements
		OnClickListener {

	public static final String type_Order = "type_Order"; // 快淘卷
	public static final String type_Money = "type_Money"; // 修改客单价
	public static final String type_Pay = "type_Pay"; // 支付方式

	private LinearLayout mBackLayout;
	private TextView mTitle = null;
	private TextView mCommon_right = null;
	private GridView mGridView = null;
	private List<String> mList = null;
	private TextView confirm_money_tv;

	private TextView common_right_textview;
	private TextView topbar_title_TextView;
	private TextView carsh, cardpay, alipay, weixinpay;
	private TextView yuan;
	private LinearLayout pay_type;// 支付方式选择区域
	private TextView pay_type_mask;
	private LinearLayout title_bar_right_layout;
	/**
	 * In type_Order mode it is cleared and holds the typed voucher code instead of an amount.
	 */
	private String price;// 输入的金额
	/**
	 * Only ever compared with "check". In that case a leading "0" is appended to rather than
	 * replaced, and backspacing down to one character leaves an empty string.
	 */
	private String code;// 快淘卷验证码
	/**
	 * Passed through unchanged into the result in payment mode.
	 */
	private String ticket;// 其他信息
	private String type;// 输入方式
	private boolean token = false;// 是否已输入小数点

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_money);

		common_right_textview = (TextView) findViewById(R.id.common_right_textview);
		topbar_title_TextView = (TextView) findViewById(R.id.topbar_title_TextView);
		yuan = (TextView) findViewById(R.id.yuan);

		type = getIntent().getStringExtra("type");
		code = getIntent().getStringExtra("code");
		price = getIntent().getStringExtra("price");
		ticket = getIntent().getStringExtra("ticket");

		String[] key = getResources().getStringArray(R.array.modify_key);

		mList = Arrays.asList(key);
		initView();
		// Must follow initView, which both assigns confirm_money_tv and may reset price to an
		// empty string.
		confirm_money_tv.setText(price);
	}

	private void initView() {
		mBackLayout = (LinearLayout) findViewById(R.id.title_bar_back_layout);
		mTitle = (TextView) findViewById(R.id.topbar_title_TextView);
		mCommon_right = (TextView) findViewById(R.id.common_right_textview);
		mCommon_right.setVisibility(View.VISIBLE);

		pay_type = (LinearLayout) findViewById(R.id.pay_type);
		pay_type_mask = (TextView) findViewById(R.id.pay_type_mask);
		
		// Voucher mode: price starts empty, the yuan label is hidden, and the adapter hides the
		// "." key, so no point can be typed.
		if (type.equals(type_Order)) {
			
			pay_type_mask.setVisibility(View.INVISIBLE);
			topbar_title_TextView.setText("手工验证快淘券");
			price = "";
			yuan.setVisibility(View.GONE);
			common_right_textview.setText("验证");
			mCommon_right.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// The typed voucher text is returned under "code" even though it is held in
					// price.
					intent.putExtra("code", price);
					setResult(1, intent);
					finish();
				}
			});

		} else if (type.equals(type_Money)) {
			
			pay_type_mask.setVisibility(View.VISIBLE);
			mTitle.setText("修改价格");
			mCommon_right.setText("完成");
			mCommon_right.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("price", price);
					setResult(1, intent);
					finish();
				}
			});

			// A point at index 0 is not counted, e.g. "12.5" sets token but ".5" does not.
			if (price.indexOf(".") > 0) {// 判断上传数据是否带有小数点
				token = true;
			} else {
				token = false;
			}

		} else if (type.equals(type_Pay)) {
			
			// Payment mode shows the payment-method row and hides the right title button; the
			// choice is made by tapping one of the four payment labels below.
			pay_type.setVisibility(View.VISIBLE);
			mCommon_right.setVisibility(View.GONE);
			topbar_title_TextView.setText("确认收款金额");
			
			mCommon_right.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("price", price);
					intent.putExtra("ticket", ticket);
					setResult(1, intent);
					finish();
				}
			});

			if (price.indexOf(".") > 0) {
				token = true;
			} else {
				token = false;
			}
			
			// Each payment view passes its own displayed text to payOver as the chosen payment
			// type.
			carsh = (TextView) findViewById(R.id.carsh);
			carsh.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					TextView tv = (TextView) v;

					String s = tv.getText().toString();
					payOver(s);
				}
			});
			cardpay = (TextView) findViewById(R.id.cardpay);
			cardpay.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					TextView tv = (TextView) v;
					String s = tv.getText().toString();
					payOver(s);
				}
			});
			alipay = (TextView) findViewById(R.id.alipay);
			alipay.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					TextView tv = (TextView) v;
					String s = tv.getText().toString();
					payOver(s);
				}
			});
			weixinpay = (TextView) findViewById(R.id.weixinpay);
			weixinpay.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					TextView tv = (TextView) v;
					String s = tv.getText().toString();
					payOver(s);
				}
			});
		}
		// Looked up after the mode branches, so confirm_money_tv is still null while those
		// branches run.
		mGridView = (GridView) findViewById(R.id.confirm_key_gv);
		confirm_money_tv = (TextView) findViewById(R.id.confirm_money_tv);

		mGridView.setAdapter(new MyAdapter());
		mGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Key cells are LinearLayouts whose first child is the label TextView; the label
				// text is the key, and an empty label acts as backspace.
				if (view instanceof LinearLayout) {
					LinearLayout l = (LinearLayout) view;

					TextView tv = (TextView) l.getChildAt(0);
					String s = tv.getText().toString();

					// A lone "0" is replaced by the next key: backspace keeps "0", "." makes "0."
					// and sets token, and a digit such as "7" makes "7". This is skipped when code
					// is "check", so there "0" then "7" gives "07".
					if (price.equals("0") && !"check".equals(code)) {
						if (s.equals("")) {
							price = "0";
						} else if (s.equals(".")) {
							price = "0.";
							token = true;
						} else {
							price = s;
						}
					} else {
						if (s.equals("")) {
							// Backspacing a single character resets price to "0", or to an empty
							// string when code is "check".
							if (price.length() == 1 || price.length() == 0) {
								if ("check".equals(code)) {
									price = "";
								} else {
									price = "0";
								}
							} else {
								// Deleting a trailing point frees token so a point can be typed
								// again, e.g. "12." becomes "12".
								if (price.endsWith(".")) {
									token = false;
								}
								price = price.substring(0, price.length() - 1);
							}
							// Collapses the "0." left by a backspace, e.g. "0.5" becomes "0" with
							// token cleared rather than staying "0.".
							if (price.equals("0.")) {
								price = "0";
								token = false;
							}
						} else {
							if (s.equals(".")) {
								// A second point is ignored while token is set.
								if (!token) {
									price += ".";
									token = true;
								}
							} else {
								if (token) {
									// split drops trailing empty strings, so "12." has one part
									// and takes the digit. "12.3" takes one more digit to become
									// "12.34", while "12.34" shows the toast and stays unchanged.
									int tokenlength = price.split("\\.").length;

									if (tokenlength > 1) {

										if (price.split("\\.")[1].length() < 2) {
											price += s;
										} else {
											Toast.makeText(
													ConfirmMoneyActivity.this,
													"最多支持小数点后两位，请回删进行修改。",
													Toast.LENGTH_LONG).show();
										}

									} else {
										price += s;
									}
								} else {
									// With no point, digits append directly, e.g. "12" then "5"
									// gives "125".
									price += s;
								}
							}
						}
					}
					confirm_money_tv.setText(price);
				} else if (view instanceof TextView) {
					TextView tv = (TextView) view;
					String s = tv.getText().toString();

					Log.e("s", s);

				}

			}
		});

		setListener();
	}

	/**
	 * The parameter shadows the type field: only the "type" extra uses the payment label, while
	 * price and ticket come from the fields.
	 */
	private void payOver(String type) {
		Intent intent = new Intent();
		intent.putExtra("price", price);
		intent.putExtra("ticket", ticket);
		intent.putExtra("type", type);
		setResult(1, intent);
		finish();
	}

	private void setListener() {
		mBackLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.title_bar_back_layout:
			finish();
			break;
		}
	}

	class MyAdapter extends BaseAdapter {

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
			View view = null;
			ViewHolder holder = null;
			if (convertView == null) {
				view = View.inflate(ConfirmMoneyActivity.this,
						R.layout.modify_key_item, null);
				holder = new ViewHolder();

				holder.mKey = (TextView) view.findViewById(R.id.modify_key_tv);

				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}

			// The "x" entry is drawn as the delete icon with no label set; every other entry gets
			// a white background and its text.
			if ("x".equalsIgnoreCase(mList.get(position))) {
				holder.mKey.setBackgroundResource(R.drawable.icon_del_key);
			} else {
				holder.mKey.setBackgroundColor(Color.WHITE);
				holder.mKey.setText(mList.get(position));
			}

			// Visibility is set in both branches because cells are recycled. A cell hidden for "."
			// in voucher mode would otherwise stay hidden when reused for another key.
			if (type.equals(ConfirmMoneyActivity.type_Order)
					&& ".".equalsIgnoreCase(mList.get(position))) {
				holder.mKey.setVisibility(View.GONE);
			} else {
				holder.mKey.setVisibility(View.VISIBLE);
			}

			return view;
		}
	}

	class ViewHolder {
		TextView mKey;
	}
}
