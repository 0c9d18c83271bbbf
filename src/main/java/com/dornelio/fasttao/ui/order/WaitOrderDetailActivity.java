/*
 * Loads one pending order from the server by the "order_id" extra, lets the user edit its adviser,
 * amount, payment time, sale type and goods rows, and then posts a confirm or cancel. onCreate
 * seeds the picker time, looks up and wires the views, and starts getOrderDetailTask, whose
 * onFinish fills the screen through setOrderDetailData. setOrderDetailData also stores the loaded
 * values in the "_old" fields, which act as the baselines for later edits. Pickers, dialogs and
 * the child activities for request codes 5 and 6 change the working values employee_id, price,
 * sell_type_string and the payment date text. checkOrderDetailTask sends each working value only
 * when it differs from its baseline, plus every goods row, and dataChange recomputes the total
 * whenever a row reports a price change.
 */
package com.dornelio.fasttao.ui.order;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.dornelio.android.fasttao.BaseActivity;
import com.dornelio.android.fasttao.R;
import com.dornelio.android.fasttao.TabOrderActivity;
import com.dornelio.android.fasttao.dialog.LaBiAlertDialog;
import com.dornelio.fasttao.bean.GoodsBean;
import com.dornelio.fasttao.bean.OrdersDetail;
import com.dornelio.fasttao.bean.Store_employees;
import com.dornelio.fasttao.bean.User;
import com.dornelio.fasttao.http.AsyncHttpResponseHandler;
import com.dornelio.fasttao.http.RequestParams;
import com.dornelio.fasttao.im.db.SettingLoader;
import com.dornelio.fasttao.ui.customer.CustomerDetailActivity;
import com.dornelio.fasttao.ui.message.ChatActivity;
import com.dornelio.fasttao.utils.LogUtil;
import com.dornelio.fasttao.utils.ToastUtils;
import com.dornelio.fasttao.utils.UserManager;
import com.dornelio.fasttao.utils.Utils;
import com.dornelio.fasttao.views.DialDialog;
import com.dornelio.fasttao.views.OrderGoodsDescView;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;

/**
 * Serves as the click listener for the title bar, confirm, cancel, dial, total price and adviser
 * rows, and as the PriceChange receiver for every goods row added by addGoodsDetils.
 */
public class WaitOrderDetailActivity extends BaseActivity implements 
		OnClickListener, PriceChange {

	private LinearLayout mBackLayout;
	private LinearLayout mRightLayout;
	private LinearLayout mPhoneNum = null;
	private LinearLayout mAddressLayout = null;
	private TextView mTitle = null;
	private TextView address_tv;
	private TextView phone_num_tv;
	private TextView mCommon_right = null;
	private ImageView mDial;
	private LinearLayout mOrderLv;
	private LinearLayout mTotalPrice;
	private LinearLayout mChangeWaiter; // 提成顾问的人员
	private TextView mPrice = null;
	private TextView order_num_tv = null;
	private TextView order_status_tv = null;
	private TextView username_tv = null;
	private TextView discount_tv = null;
	private TextView payment_type_tv = null;
	private TextView service_people_tv = null;
	private TextView payment_time_tv = null;
	private TextView total_price_tv = null;
	/**
	 * onCreate replaces this with the "order_id" extra, which is null if the extra is absent, and
	 * both requests send it.
	 */
	private String order_id = "";
	/**
	 * Set from the parsed JSON in the onSuccess of both requests. It stays null until the detail
	 * loads, and onClick checks for that before any action except back.
	 */
	private OrdersDetail mOrdersDetail = null;
	private ImageView buyer_logo = null;
	private AQuery mAQuery = null;
	String employee_id; // 顾问ID
	/**
	 * Adviser id as loaded. checkOrderDetailTask sends employee_id only when it differs from this
	 * value.
	 */
	String employee_id_old;
	private ImageView img_order_status;
	private LinearLayout payment_type_ll;
	private TextView sell_type;
	/**
	 * Server code for the chosen sale type, either "door_to_door" or "go_to_shop". Only
	 * showSellType sets it, so it stays null and is not sent until the user picks a type.
	 */
	String sell_type_string;
	String sell_type_string_old;
	private LinearLayout sell_type_ll;
	private DialDialog dial;
	String name; // 顾问姓名
	String price; // 订单总额
	/**
	 * Loaded amount, or "0" when the server sends none. order_amount is sent only when price
	 * differs from this value.
	 */
	String price_old;
	private TextView payment_data_tv;
	private LinearLayout payment_data_ll;
	private LinearLayout payment_time_ll;
	private TextView confirm;
	private TextView cancel;
	/**
	 * Shared by showSellType and showPayment. Each one stores its newest dialog here so that the
	 * item click can dismiss it.
	 */
	private LaBiAlertDialog dialog;
	private ImageView order_record_dial_iv;
	private ImageView order_record_msg_iv;
	private TextView tips;
	/**
	 * 时间
	 */
	String time_old;
	/**
	 * Ids passed to showDialog and matched in onCreateDialog.
	 */
	static final int DATE_DIALOG_ID = 0;
	static final int TIME_DIALOG_ID = 1;
	/**
	 * Picker state, seeded with the current time in onCreate and overwritten by the date and time
	 * listeners. mMonth is zero-based as Calendar gives it, which is why updateDisplay adds 1.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMin;

	/**
	 * Display labels from resources. showSellType lists them in this order, and setOrderDetailData
	 * maps the server code to one of them.
	 */
	private String door_to_door;
	private String go_to_shop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_wait_detail);

		order_id = getIntent().getStringExtra("order_id");
		// 获取当前时间
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMin = c.get(Calendar.MINUTE);
		
		 door_to_door  = getString(R.string.door_to_door);
		 go_to_shop  = getString(R.string.go_to_shop);
		
		// initView must run before the request starts, because the request callbacks write into
		// the views it looks up.
		initView();
		getOrderDetailTask();
	}

	/**
	 * Looks up every view, sets up the title bar with a clock icon as its right button, attaches
	 * the chat button, then calls setListener.
	 */
	private void initView() {
		mAQuery = new AQuery(this);
		buyer_logo = (ImageView) findViewById(R.id.buyer_icon);
		mBackLayout = (LinearLayout) findViewById(R.id.title_bar_back_layout);
		mRightLayout = (LinearLayout) findViewById(R.id.title_bar_right_layout);
		mTitle = (TextView) findViewById(R.id.topbar_title_TextView);
		mTitle.setText("订单详情");
		mCommon_right = (TextView) findViewById(R.id.common_right_textview);
		mCommon_right.setVisibility(View.VISIBLE);
		mCommon_right.setText("");
		mCommon_right.setBackgroundResource(R.drawable.icon_clock);

		mPhoneNum = (LinearLayout) findViewById(R.id.phone_number_layout);
		phone_num_tv = (TextView) findViewById(R.id.phone_num_tv);
		mAddressLayout = (LinearLayout) findViewById(R.id.address_layout);
		address_tv = (TextView) findViewById(R.id.address_tv);
		mOrderLv = (LinearLayout) findViewById(R.id.order_detail_list);
		mTotalPrice = (LinearLayout) findViewById(R.id.order_total_price);
		mPrice = (TextView) findViewById(R.id.order_total_price_txt_tv);

		order_num_tv = (TextView) findViewById(R.id.order_num_tv);
		order_status_tv = (TextView) findViewById(R.id.order_status_tv);
		img_order_status = (ImageView) findViewById(R.id.img_order_status);
		username_tv = (TextView) findViewById(R.id.username_tv);
		discount_tv = (TextView) findViewById(R.id.discount_tv);
		payment_type_tv = (TextView) findViewById(R.id.payment_type_tv);
		service_people_tv = (TextView) findViewById(R.id.service_people_tv);
		payment_time_tv = (TextView) findViewById(R.id.payment_time_tv);
		total_price_tv = (TextView) findViewById(R.id.total_price_tv);

		mDial = (ImageView) findViewById(R.id.order_detail_dial_iv);
		mChangeWaiter = (LinearLayout) findViewById(R.id.order_change_waiter_layout);

		payment_type_ll = (LinearLayout) findViewById(R.id.payment_type_ll);

		sell_type = (TextView) findViewById(R.id.sell_type);

		sell_type_ll = (LinearLayout) findViewById(R.id.sell_type_ll);

		payment_data_tv = (TextView) findViewById(R.id.payment_data_tv);
		payment_data_ll = (LinearLayout) findViewById(R.id.payment_data_ll);
		payment_time_ll = (LinearLayout) findViewById(R.id.payment_time_ll);

		confirm = (TextView) findViewById(R.id.confirm);
		cancel = (TextView) findViewById(R.id.cancel);
		order_record_msg_iv = (ImageView) findViewById(R.id.order_record_msg_iv);

		// Registered here rather than through onClick, so the null-detail guard there does not
		// apply to this button.
		order_record_msg_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WaitOrderDetailActivity.this, ChatActivity.class);
				User user = new User();
				if (mOrdersDetail != null && mOrdersDetail.getBuyer_name() != null && mOrdersDetail.getBuyer_id() != null) {
					user.setUsername(mOrdersDetail.getBuyer_name());
					// The buyer id must parse as an int. The chat user id is the buyer id prefixed
					// with "kt". If the detail has not loaded or the name or id is null,
					// ChatActivity starts without these extras.
					user.setID(Integer.parseInt(mOrdersDetail.getBuyer_id()));
					user.setHeader(mOrdersDetail.getBuyer_avatar());
					user.setNick(mOrdersDetail.getBuyer_name());
					user.setCellphone(mOrdersDetail.getBuyer_phone());
					intent.putExtra("userId", "kt" + mOrdersDetail.getBuyer_id());
					intent.putExtra("user", user);
				}
				startActivity(intent);
			}
		});
		setListener();
	}

	/**
	 * Shows both sale types as a single-choice list in a LaBiAlertDialog. Tapping row 0 sets the
	 * door_to_door label and code, tapping row 1 sets go_to_shop, and either tap closes the
	 * dialog.
	 */
	private void showSellType() {
		ListView listView = new ListView(this);

		final String[] items = { door_to_door, go_to_shop};
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
				this, R.layout.labi_select_dialog_singlechoice2, R.id.text1,
				items);
		listView.setAdapter(adapter);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setCacheColorHint(Color.WHITE);
		// Row 0 is checked each time the dialog opens, whatever the current sale type is.
		listView.setItemChecked(0, true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				sell_type.setText(items[position]);

				if (position == 0) {
					sell_type_string = "door_to_door";
				} else {
					sell_type_string = "go_to_shop";
				}

				dialog.dismiss();
			}
		});
		LaBiAlertDialog.Builder builder = new LaBiAlertDialog.Builder(this);
		builder.setTitle("请选择交易方式");
		builder.setView(listView);
		dialog = builder.create();
		dialog.show();
	}

	/**
	 * Same list pattern as showSellType, but the choice only changes the text of payment_type_tv;
	 * no field records it.
	 */
	private void showPayment() {
		ListView listView = new ListView(this);

		final String[] items = { getString(R.string.pay_no_online),getString(R.string.pay_online)};
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
				this, R.layout.labi_select_dialog_singlechoice2, R.id.text1,
				items);
		listView.setAdapter(adapter);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setCacheColorHint(Color.WHITE);
		listView.setItemChecked(0, true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				payment_type_tv.setText(items[position]);

				dialog.dismiss();
			}
		});
		LaBiAlertDialog.Builder builder = new LaBiAlertDialog.Builder(this);
		builder.setTitle("请选择交易方式");
		builder.setView(listView);
		dialog = builder.create();
		dialog.show();
	}

	/**
	 * The first eight views go through onClick and its null-detail guard. The payment type, sale
	 * type, date and time rows have their own listeners, so they respond even before the detail
	 * loads.
	 */
	private void setListener() {
		mBackLayout.setOnClickListener(this);
		mRightLayout.setOnClickListener(this);
		mTotalPrice.setOnClickListener(this);
		mDial.setOnClickListener(this);
		mChangeWaiter.setOnClickListener(this);
		mPhoneNum.setOnClickListener(this);
		confirm.setOnClickListener(this);
		cancel.setOnClickListener(this);

		payment_type_ll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showPayment();

			}
		});

		payment_type_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showPayment();
			}
		});

		sell_type.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showSellType();
			}
		});

		sell_type_ll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showSellType();

			}
		});
		// The time row opens only the time picker. The date row opens the date picker, and its
		// listener then opens the time picker.
		payment_time_ll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog(TIME_DIALOG_ID);
			}
		});

		payment_data_ll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog(DATE_DIALOG_ID);

			}
		});
	}

	/**
	 * Stores the picked date and then builds and shows a new time dialog directly through
	 * onCreateDialog, so date and time are picked one after the other. The time dialog starts at
	 * the current mHour and mMin.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			onCreateDialog(TIME_DIALOG_ID).show();

		}
	};

	/**
	 * Stores the picked time and rewrites the full date-and-time text through updateDisplay.
	 */
	private TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mMin = minute;
			mHour = hourOfDay;
			updateDisplay();
		}
	};

	/**
	 * Returns a 24-hour time picker or a date picker seeded from the picker fields. Any other id
	 * returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog dialog = null;
		switch (id) {
		case DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
			break;

		case TIME_DIALOG_ID:
			// 第2个参数是监听器
			// 第3个参数是小时
			// 第4个参数是分钟
			// 第5个参数是是否是24小时制
			dialog = new TimePickerDialog(this, onTimeSetListener, mHour, mMin, true);
			break;

		}
		return dialog;
	}

	/**
	 * Fields are not zero-padded, so hour 9 and minute 5 appear as "9:5". checkOrderDetailTask
	 * sends this text as payment_time when it differs from time_old.
	 */
	private void updateDisplay() {
		payment_data_tv.setText(new StringBuilder().append(mYear).append("-").append(mMonth + 1).append("-").append(mDay)
				.append("  ").append(mHour).append(":").append(mMin));
	}

	private void updateTimeDisplay() {
		payment_data_tv.setText(new StringBuilder().append(mYear).append("-").append(mMonth + 1).append("-").append(mDay));
	}

	/**
	 * Routes clicks by view id. Confirm and cancel post through checkOrderDetailTask, and the
	 * other ids open a dialog or another screen.
	 */
	@Override
	public void onClick(View v) {
		// Every action but going back reads the order detail, so none runs before it has loaded.
		if (mOrdersDetail == null && v.getId() != R.id.title_bar_back_layout) {
			return;
		}
		switch (v.getId()) {
		case R.id.confirm:
			checkOrderDetailTask("confirm");
			break;
		case R.id.cancel:
			checkOrderDetailTask("cancel");
			break;
		case R.id.order_detail_dial_iv:
			// Its right button dials the buyer phone, and its left button closes the dialog.
			dial = new DialDialog(WaitOrderDetailActivity.this, mOrdersDetail.getBuyer_name(),
					mOrdersDetail.getBuyer_phone());
			dial.setOnBtClickListener(new DialDialog.OnBtClickListener() {

				@Override
				public void onRightBtClick() {
					Utils.makePhone(WaitOrderDetailActivity.this, mOrdersDetail.getBuyer_phone());
				}

				@Override
				public void onLeftBtClick() {
					dial.dissmiss();
				}
			});
			dial.show();
			break;
		// Passes the current price to ConfirmMoneyActivity. The new amount returns under request
		// code 6.
		case R.id.order_total_price:
			Intent total = new Intent(WaitOrderDetailActivity.this, ConfirmMoneyActivity.class);
			total.putExtra("type", ConfirmMoneyActivity.type_Money);
			total.putExtra("price", price);
			startActivityForResult(total, 6);
			break;
		// Passes the store's employee list as a Serializable extra. The chosen adviser returns
		// under request code 5.
		case R.id.order_change_waiter_layout:
			Intent change = new Intent(WaitOrderDetailActivity.this, ChangeWaiterActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("Waiter", (Serializable) mOrdersDetail.getStore_employees());
			change.putExtras(bundle);
			startActivityForResult(change, 5);
			break;
		case R.id.title_bar_back_layout:
			finish();
			break;
		// Opens the order record screen with the order id and the buyer fields from the loaded
		// detail.
		case R.id.title_bar_right_layout:
			Intent intent = new Intent(WaitOrderDetailActivity.this, OrderRecordActivity.class);
			intent.putExtra("order_id", order_id);
			intent.putExtra("vip", mOrdersDetail.getBuyer_vip());
			intent.putExtra("userid", mOrdersDetail.getBuyer_id());
			intent.putExtra("order_sn", mOrdersDetail.getOrder_sn());
			intent.putExtra("order_status", mOrdersDetail.getOrder_status());
			intent.putExtra("buyer_avatar", mOrdersDetail.getBuyer_avatar());
			intent.putExtra("buyer_name", mOrdersDetail.getBuyer_name());
			intent.putExtra("buyer_phone", mOrdersDetail.getBuyer_phone());
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Posts the action ("confirm" or "cancel") with the store id, order id and current order
	 * status. It adds the edited fields only when they have changed, then one entry group per
	 * goods row, then the user's OAuth token and secret. A response with status 1 marks the order
	 * tab for refresh and closes this screen.
	 */
	private void checkOrderDetailTask(final String type) {
		final String baseURL = "https://www.shop-api.example/index.php?app=api&mod=Order&act=checkOrder";

		RequestParams params = new RequestParams();
		params.put("store_id", SettingLoader.getCurrentStoreId(WaitOrderDetailActivity.this));
		params.put("order_id", order_id);
		params.put("type", type);
		params.put("order_status", mOrdersDetail.getOrder_status());

		// Change check: if the loaded adviser is "12" and the user picks "12" again, nothing is
		// sent; picking "15" sends employee_id=15. An empty value is never sent.
		if (!TextUtils.isEmpty(employee_id) && !employee_id.equals(employee_id_old)) {
			params.put("employee_id", employee_id);
		}
		if (!TextUtils.isEmpty(this.price) && !this.price.equals(price_old)) {
			params.put("order_amount", this.price);
		}
		// time_old stays null when the loaded payment time was empty, so any text picked
		// afterwards counts as changed and is sent.
		String data = payment_data_tv.getText().toString();
		if (!TextUtils.isEmpty(data) && !data.equals(time_old)) {
			params.put("payment_time", data);
		}
		if (!TextUtils.isEmpty(sell_type_string) && !sell_type_string.equals(sell_type_string_old)) {
			params.put("payment_type", sell_type_string);
		}
		// Each child of mOrderLv is an OrderGoodsDescView from addGoodsDetils, and index i yields
		// keys such as goods[0][rec_id]. rec_id comes from the row's tag, and spec_id comes from
		// the tag of its spec view.
		int count = mOrderLv.getChildCount();
		for (int i = 0; i < count; i++) {
			OrderGoodsDescView ogdv = (OrderGoodsDescView) mOrderLv.getChildAt(i);
			String spec_name = ogdv.selectSpec.getText().toString();
			String spec_id = (String) ogdv.selectSpec.getTag();
			String rec_id = (String) ogdv.getTag();
			String price = ogdv.price;
			String counts = ogdv.order_facade_tv_2.getText().toString();

			params.put("goods[" + i + "][rec_id]", rec_id);
			params.put("goods[" + i + "][spec_id]", spec_id);
			params.put("goods[" + i + "][spec_name]", spec_name);
			params.put("goods[" + i + "][price]", price);
			params.put("goods[" + i + "][count]", counts);
			Log.e("xxxxxxxxxxxxxxxxxxx", " rec_id:" + rec_id + "      spec_id:" + spec_id + "   spec_name: " + spec_name
					+ "    price: " + price + "      counts:" + counts);
		}
		params.put("oauth_token", UserManager.getUserToken(getApplicationContext()));
		params.put("oauth_token_secret", UserManager.getUserTokenSecret(getApplicationContext()));
		// The response replaces mOrdersDetail with whatever the check action returns.
		client.post(baseURL, params, new AsyncHttpResponseHandler() {

			// resultCode stays -1 when the body is empty or the request fails; 0 or 1 come from
			// the parsed status.
			private int resultCode = -1;
			private String msg = "";

			@Override
			public void onStart() {
				super.onStart();
				showProgress("正在加载数据,请稍等...");
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				LogUtil.e("content : " + content);
				if (!TextUtils.isEmpty(content)) {
					try {
						mOrdersDetail = new Gson().fromJson(content, OrdersDetail.class);
						// The status must parse as an int. Anything else throws, and the catch
						// below shows a toast and finishes while resultCode stays -1.
						if (Integer.parseInt(mOrdersDetail.getStatus()) == 1) {
							resultCode = 1;
						} else {
							resultCode = 0;
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(WaitOrderDetailActivity.this, "服务器数据异常", Toast.LENGTH_LONG).show();
						finish();
					}
				} else {
					resultCode = -1;
				}

			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				dismissProgress();
				showPromptToast("您的手机网络不可 用，请检查后再试");
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissProgress();
				// Hides the progress indicator and reports by resultCode. Only case 1 flags
				// TabOrderActivity for a refresh and closes the screen.
				switch (resultCode) {
				case -1:
					ToastUtils.showShort(WaitOrderDetailActivity.this, msg);
					break;
				case 0:
					ToastUtils.showShort(WaitOrderDetailActivity.this, "操作失敗");
					break;
				case 1:
					ToastUtils.showShort(WaitOrderDetailActivity.this, "操作成功");
					TabOrderActivity.needRefresh = true;
					finish();
					break;
				default:
					ToastUtils.showShort(WaitOrderDetailActivity.this, msg);
					break;
				}
			}
		});

	}

	/**
	 * 订单详情
	 */
	private void getOrderDetailTask() {
		final String baseURL = "https://www.shop-api.example/index.php?app=api&mod=Order&act=getOrderDetail";

		RequestParams params = new RequestParams();
		params.put("store_id", SettingLoader.getCurrentStoreId(WaitOrderDetailActivity.this));
		params.put("order_id", order_id);
		params.put("oauth_token", UserManager.getUserToken(getApplicationContext()));
		params.put("oauth_token_secret", UserManager.getUserTokenSecret(getApplicationContext()));
		client.post(baseURL, params, new AsyncHttpResponseHandler() {

			private int resultCode = -1;
			private String msg = "";

			@Override
			public void onStart() {
				super.onStart();
				showProgress("正在加载数据,请稍等...");
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				LogUtil.e("content : " + content);
				if (!TextUtils.isEmpty(content)) {
					try {
						// Goods rows are added here in onSuccess even when the status is not 1,
						// while the header fields fill only in onFinish when the status is 1.
						mOrdersDetail = new Gson().fromJson(content, OrdersDetail.class);
						if (Integer.parseInt(mOrdersDetail.getStatus()) == 1) {
							resultCode = 1;
						} else {
							resultCode = 0;
						}
						List<GoodsBean> goodList = mOrdersDetail.getGoods();
						addGoodsDetils(goodList);
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(WaitOrderDetailActivity.this, "服务器数据异常", Toast.LENGTH_LONG).show();
						finish();
					}
				} else {
					resultCode = -1;
				}

			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				dismissProgress();
				showPromptToast("您的手机网络不可 用，请检查后再试");
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissProgress();
				switch (resultCode) {
				case -1:
					ToastUtils.showShort(WaitOrderDetailActivity.this, msg);
					break;
				case 0:
					ToastUtils.showShort(WaitOrderDetailActivity.this, getResources().getString(R.string.no_data));
					break;
				case 1:
					// Only status 1 fills the header, with the detail parsed in onSuccess.
					setOrderDetailData(mOrdersDetail);
					break;
				default:
					ToastUtils.showShort(WaitOrderDetailActivity.this, msg);
					break;
				}
			}
		});
	}

	/**
	 * Adds one OrderGoodsDescView per goods entry, tags it with its rec_id for
	 * checkOrderDetailTask, and registers this activity so that row edits call dataChange. An
	 * empty list adds nothing. A null list throws inside onSuccess, where the catch shows a toast
	 * and finishes.
	 */
	private void addGoodsDetils(List<GoodsBean> goodList) {

		for (GoodsBean goodsBean : goodList) {
			OrderGoodsDescView ogdv = new OrderGoodsDescView(this);
			ogdv.initData(mOrderLv, goodsBean);
			ogdv.setTag(goodsBean.getRec_id());
			ogdv.setPriceChangeLinster(this);
			mOrderLv.addView(ogdv);
		}
	}

	/**
	 * Fills the header and records each baseline: employee_id_old, time_old, sell_type_string_old
	 * and price_old. Because it ends by setting price to price_old, no field counts as changed
	 * until the user edits it.
	 */
	private void setOrderDetailData(final OrdersDetail ordersDetail) {
		if (ordersDetail != null) {
			order_num_tv.setText("订单号 ： " + ordersDetail.getOrder_sn());
			order_status_tv.setText(ordersDetail.getOrder_status_name());
			img_order_status.setImageResource(R.drawable.order_icon_load);
			username_tv.setText(ordersDetail.getBuyer_name());
			discount_tv.setText(ordersDetail.getDiscount());
			payment_type_tv.setText(ordersDetail.getPayment_type());
			// The working adviser id and its baseline start equal, so employee_id is sent only
			// after a request-5 result changes it.
			employee_id = ordersDetail.getEmployee_id();
			employee_id_old = employee_id;

			List<Store_employees> storeEmployees = ordersDetail.getStore_employees();
			// The name comes from the first employee whose employee_id equals employee_id. If none
			// matches, service_people_tv keeps its previous text.
			for (Store_employees employees : storeEmployees) {
				if (employee_id != null && employee_id.equals(employees.getEmployee_id())) {
					service_people_tv.setText(employees.getUname());
					break;
				}
			}
			if (!TextUtils.isEmpty(ordersDetail.getPayment_time())) {
				time_old = ordersDetail.getPayment_time();
				payment_data_tv.setText(ordersDetail.getPayment_time());
			}
			address_tv.setText(ordersDetail.getBuyer_address());
			phone_num_tv.setText(ordersDetail.getBuyer_phone());
			// Any payment type other than "go_to_shop" shows the door_to_door label. The value
			// must be non-null here.
			if (ordersDetail.getPayment_type().equals("go_to_shop")) {
				sell_type.setText(go_to_shop);
			} else {
				sell_type.setText(door_to_door);
			}
			buyer_logo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.setClass(WaitOrderDetailActivity.this, CustomerDetailActivity.class);
					i.putExtra("userid", ordersDetail.getBuyer_id());
					i.putExtra("vip", ordersDetail.getBuyer_vip());
					startActivity(i);
				}
			});
			// The baseline comes from the server payment type, while sell_type_string itself stays
			// null until showSellType sets it.
			sell_type_string_old = ordersDetail.getPayment_type();
			ImageOptions options = new ImageOptions();
			// The avatar is loaded at a target width of 50dp, converted to pixels for this screen.
			options.targetWidth = Utils.dip2px(this, 50);
			mAQuery.id(R.id.buyer_icon).image(ordersDetail.getBuyer_avatar(), options);

			String money = ordersDetail.getOrder_amount();

			if (money != null) {
				SpannableString ss = new SpannableString(money);
				// Only the integer part is red and 20sp. For "128.50", characters 0 to 3 ("128")
				// are styled and ".50" stays plain; a whole amount such as "128" is styled whole.
				int end = money.indexOf(".") < 0 ? money.length() : money.indexOf(".");
				ss.setSpan(new ForegroundColorSpan(Color.RED), 0, end,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.setSpan(new AbsoluteSizeSpan(Utils.sp2px(this, 20)), 0, end,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				mPrice.setText(ss);
				price_old = money;
			} else {
				// With no amount the label shows "待定" and the baseline becomes "0", so price also
				// starts as "0".
				mPrice.setText("待定");
				price_old = "0";

			}
			price = price_old;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 5 is ChangeWaiterActivity, and result code 1 carries the chosen adviser as the
		// "id" and "name" extras.
		if (requestCode == 5) {
			if (resultCode == 1) {
				employee_id = data.getStringExtra("id");
				name = data.getStringExtra("name");
				service_people_tv.setText(name);
			}
		} else if (requestCode == 6) {
			// Request 6 is ConfirmMoneyActivity. Its amount is styled with a check that needs a
			// '.' after index 0: "99.9" gets "99" in red at 20sp, while "100" is all red at the
			// default size. The amount is also written into mOrdersDetail.
			if (resultCode == 1) {
				price = data.getStringExtra("price");
				mPrice.setText(price);

				if (price != null) {
					SpannableString ss = new SpannableString(price);
					if (price.indexOf(".") > 0) {
						ss.setSpan(new ForegroundColorSpan(Color.RED), 0, price.indexOf("."),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						ss.setSpan(new AbsoluteSizeSpan(Utils.sp2px(this, 20)), 0, price.indexOf("."),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					} else {
						ss.setSpan(new ForegroundColorSpan(Color.RED), 0, price.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					mPrice.setText(ss);
					mOrdersDetail.setOrder_amount(price);
				} else {
					mPrice.setText("待定");
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Sums the text of order_facade_tv_3 in every goods row, skipping text that is empty,
	 * unparsable, zero or negative. For example, rows "12.5", "", "abc" and "30" give 42.5. The
	 * result becomes price, so the new total counts as changed when checked against price_old.
	 */
	@Override
	public void dataChange() {
		float manPrices = 0f;
		int count = mOrderLv.getChildCount();
		for (int i = 0; i < count; i++) {
			OrderGoodsDescView ogdv = (OrderGoodsDescView) mOrderLv.getChildAt(i);
			String prices = ogdv.order_facade_tv_3.getText().toString();
			if (prices.length() > 0) {
				try {
					float p = Float.parseFloat(prices);
					if (p > 0) {
						manPrices += p;
					}
				} catch (Exception e) {
				}
			}
		}

		// String.valueOf on a float always contains '.', as in 30f giving "30.0", so the branch
		// below that styles the part before the point in red at 20sp is the one taken.
		mPrice.setText(String.valueOf(manPrices));
		price = String.valueOf(manPrices);
		if (price != null) {
			SpannableString ss = new SpannableString(price);
			if (price.indexOf(".") > 0) {
				ss.setSpan(new ForegroundColorSpan(Color.RED), 0, price.indexOf("."),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.setSpan(new AbsoluteSizeSpan(Utils.sp2px(this, 20)), 0, price.indexOf("."),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				ss.setSpan(new ForegroundColorSpan(Color.RED), 0, price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			mPrice.setText(ss);
		}
	}

}
