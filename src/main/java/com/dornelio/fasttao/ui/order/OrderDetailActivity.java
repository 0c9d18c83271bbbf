/*
 * Shows one order, loaded from the server by the order id and optional ticket passed in the
 * Intent, and offers actions that depend on the order's status. getOrderDetailTask fills
 * mOrdersDetail, which every later action reads, and its onFinish hands the parsed order to
 * setOrderDetailData, which fills the header of the goods list. Ticket checks run through child
 * activities: a scan (request 1001) or manual entry (request 999) feeds GetTicketTask, which opens
 * the payment confirmation (request 1000), and that result feeds CheckTicketTask. Printing needs
 * the POS SDK printer opened in onCreate and the store details cached in the static currentStore.
 * Server actions that succeed set TabOrderActivity.needRefresh and finish the activity.
 */
package com.dornelio.fasttao.ui.order;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import cn.zenvavan.pos.sdk.IPrint;
import cn.zenvavan.pos.sdk.Printer;
import cn.zenvavan.pos.sdk.Weipos;
import cn.zenvavan.pos.sdk.impl.WeiposImpl;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.dornelio.android.fasttao.BaseActivity;
import com.dornelio.android.fasttao.CaptureActivity;
import com.dornelio.android.fasttao.R;
import com.dornelio.android.fasttao.TabOrderActivity;
import com.dornelio.android.fasttao.dialog.LaBiAlertDialog;
import com.dornelio.fasttao.adapter.OrderDetailAdapter;
import com.dornelio.fasttao.bean.GoodsBean;
import com.dornelio.fasttao.bean.OrdersDetail;
import com.dornelio.fasttao.bean.StoreBean;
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
import com.dornelio.fasttao.views.ModifyContentDialog;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *@ClassName OrderDetailActivity.java
 *@Description 订单详情Activity
 */
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {

	
	private TextView mTitle = null;
	private TextView mCommon_right = null;
	private LinearLayout mRightLayout = null;
	private LinearLayout mBackLayout;
	private TextView mPrice = null;
	//订单号
	private TextView order_num_tv = null;
	private TextView order_status_tv = null;
	private TextView username_tv = null;
	private TextView discount_tv = null;
	private TextView payment_type_tv = null;
	private TextView service_people_tv = null;
	private TextView phone_num_tv;
	private TextView payment_time_tv = null;
	private TextView address_tv;

	private ListView mOrderLv;
	private OrderDetailAdapter adapter;

	/**
	 * Replaced in onCreate by the "order_id" Intent extra, which is null if the extra is absent;
	 * every request sends it.
	 */
	private String order_id="";
	/**
	 * Null until the detail response parses; checkOrderDetailTask later overwrites it with its own
	 * parsed response.
	 */
	private OrdersDetail mOrdersDetail = null;
	/**
	 * The same list instance is handed to OrderDetailAdapter, so it must be filled in place with
	 * addAll and notifyDataSetChanged, never reassigned.
	 */
	private List<GoodsBean> goods = new ArrayList<GoodsBean>();

	private ImageView buyer_logo = null;

	private AQuery mAQuery = null;
	private ImageView order_record_msg_iv = null;
	private DialDialog dial;
	private ImageView mDial;
	private ImageView img_order_status;
	private TextView sell_type;
	private TextView payment_data_tv;

	/**
	 * Ids that onCreateDialog switches on to build the date or time picker.
	 */
	static final int DATE_DIALOG_ID = 0;
	static final int TIME_DIALOG_ID = 1;

	/**
	 * Start from the current date and time in onCreate, seed the pickers and are overwritten by
	 * their listeners; mMonth is zero-based, as Calendar gives it.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;

	private int mHour;
	private int mMin;
	/**
	 * Shared by showSellType and showPayment; each item click dismisses whichever of the two
	 * dialogs was created last.
	 */
	private LaBiAlertDialog dialog;

	/**
	 * Display labels loaded in onCreate; setOrderDetailData and printThis map the payment type
	 * codes "door_to_door" and "go_to_shop" onto them.
	 */
	private String door_to_door;

	private String go_to_shop;
	private TextView confirm;
	private TextView cancel;
	/**
	 * Read from the "ticket" Intent extra; when non-empty, an order with status "21" gets a direct
	 * pay button instead of the two verification buttons.
	 */
	private String ticket="";
	/**
	 * Static, so the fetched store details outlive this activity; the print action fetches them
	 * again only when no name is cached or the cached store id differs from the current one.
	 */
	private static StoreBean currentStore = new StoreBean();

	/**
	 * Stays null until the SDK reports init success and openPrinter returns without throwing; the
	 * print action checks for null before using it.
	 */
	private Printer printer = null;
	/**
	 * Created on the first print and then reused; print paths call hide rather than dismiss, so
	 * the same instance can be shown again.
	 */
	private ProgressDialog pd = null;
	private TextView printerText;
	private LinearLayout printerTextLL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		// Both extras are read before any request, because the detail request and the button setup
		// in its response read them.
		order_id = getIntent().getStringExtra("order_id");
		ticket=getIntent().getStringExtra("ticket");
		// One Calendar snapshot supplies every picker start value, so the date and time agree.
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);

		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMin = c.get(Calendar.MINUTE);
		door_to_door = getString(R.string.door_to_door);

		go_to_shop = getString(R.string.go_to_shop);
		// initView must run before getOrderDetailTask, because the response handler writes into
		// views and the adapter that initView creates.
		initView();
		getOrderDetailTask();
		// SDK init is asynchronous; onInitOk opens the data channel before the printer, and a
		// failing openPrinter is swallowed, leaving printer null.
		WeiposImpl.as().init(this, new Weipos.OnInitListener() { //初始化WeiposImpl
			@Override
			public void onInitOk() {

				WeiposImpl.as().openDataChannel();
				try {
					printer = WeiposImpl.as().openPrinter();
				}catch (Exception e){
				}
			}

			@Override
			public void onError(String s) {
				// onError hops to the UI thread before hiding the print row, since the callback
				// may arrive on another thread.
				OrderDetailActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						printerTextLL.setVisibility(View.GONE);
					}
				});
			}
		});

	}

	private void initView() {
		mAQuery = new AQuery(this);
		mBackLayout = (LinearLayout) findViewById(R.id.title_bar_back_layout);
		mRightLayout = (LinearLayout) findViewById(R.id.title_bar_right_layout);
		mTitle = (TextView) findViewById(R.id.topbar_title_TextView);
		mTitle.setText("订单详情");
		mCommon_right = (TextView) findViewById(R.id.common_right_textview);
		mCommon_right.setVisibility(View.VISIBLE);
		mCommon_right.setText("");
		mCommon_right.setBackgroundResource(R.drawable.icon_clock);

		// Inflated with a null parent and added as a list header, so buyer and order fields scroll
		// together with the goods rows.
		View header = LayoutInflater.from(this).inflate(R.layout.layout_order_detail_top, null);

		buyer_logo = (ImageView) header.findViewById(R.id.buyer_icon);
		phone_num_tv = (TextView) header.findViewById(R.id.phone_num_tv);
		address_tv = (TextView) header.findViewById(R.id.address_tv);
		mPrice = (TextView) header.findViewById(R.id.order_total_price_txt_tv);
		order_record_msg_iv = (ImageView) header.findViewById(R.id.order_record_msg_iv);

		// When buyer name or id is missing, ChatActivity still starts but gets no extras;
		// otherwise the buyer id must be a decimal integer string, or parseInt throws.
		order_record_msg_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrderDetailActivity.this, ChatActivity.class);
				User user  = new User();
				if (mOrdersDetail != null && mOrdersDetail.getBuyer_name() != null && mOrdersDetail.getBuyer_id() != null) {
					user.setUsername(mOrdersDetail.getBuyer_name());
					user.setID(Integer.parseInt(mOrdersDetail.getBuyer_id()));
					user.setHeader(mOrdersDetail.getBuyer_avatar());
					user.setNick(mOrdersDetail.getBuyer_name());
					user.setCellphone(mOrdersDetail.getBuyer_phone());
					// The chat user id is the buyer id prefixed with "kt"; buyer id "42" gives
					// "kt42".
					intent.putExtra("userId", "kt"+mOrdersDetail.getBuyer_id());
					intent.putExtra("user", user);
				}
				startActivity(intent);
			}
		});

		img_order_status = (ImageView) header.findViewById(R.id.img_order_status);
		order_num_tv = (TextView) header.findViewById(R.id.order_num_tv);
		order_status_tv = (TextView) header.findViewById(R.id.order_status_tv);
		username_tv = (TextView) header.findViewById(R.id.username_tv);
		discount_tv = (TextView) header.findViewById(R.id.discount_tv);
		payment_type_tv = (TextView) header.findViewById(R.id.payment_type_tv);
		service_people_tv = (TextView) header.findViewById(R.id.service_people_tv);
		payment_time_tv = (TextView) header.findViewById(R.id.payment_time_tv);
		mDial = (ImageView) header.findViewById(R.id.order_detail_dial_iv);
		mDial.setOnClickListener(this);
		sell_type = (TextView) header.findViewById(R.id.sell_type);
		payment_data_tv = (TextView) header.findViewById(R.id.payment_data_tv);
		mOrderLv = (ListView) findViewById(R.id.order_detail_list);
		// The header is added before setAdapter, the order older ListView versions require for
		// header views.
		mOrderLv.addHeaderView(header);
		adapter = new OrderDetailAdapter(this, goods);
		mOrderLv.setAdapter(adapter);
		// These buttons get their text, visibility and click handlers only in the detail response,
		// once the order status is known.
		confirm = (TextView) findViewById(R.id.confirm);
		cancel=(TextView) findViewById(R.id.cancel);
		printerText=(TextView) findViewById(R.id.printerText);
		printerTextLL=(LinearLayout) findViewById(R.id.printerTextLL);
		setListener();
	}

	/**
	 * 交易方式
	 */
	private void showSellType() {

		// Builds a single-choice list inside a LaBiAlertDialog; item 0 is always pre-checked
		// whatever sell_type currently shows, and a tap writes that label into sell_type and
		// dismisses through the shared dialog field.
		ListView listView = new ListView(this);
		final String[] items = { getString(R.string.door_to_door),
				getString(R.string.go_to_shop)};
		ArrayAdapter<CharSequence> itemsAdapter = new ArrayAdapter<CharSequence>(
				this, R.layout.labi_select_dialog_singlechoice2, R.id.text1,
				items);
		listView.setAdapter(itemsAdapter);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setCacheColorHint(Color.WHITE);
		listView.setItemChecked(0, true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {

						sell_type.setText(items[position]);
						dialog.dismiss();
					}
				});

		LaBiAlertDialog.Builder builder = new LaBiAlertDialog.Builder(this);
		builder.setTitle("请选择交易方式");
		builder.setView(listView);
		dialog = builder.create();
		dialog.show();
	}

	private void showPayment() {
		// Same pattern as showSellType, but the chosen label goes into payment_type_tv; only the
		// displayed text changes and nothing is sent to the server.
		ListView listView = new ListView(this);
		final String[] items = { getString(R.string.pay_no_online),
				getString(R.string.pay_online)};
		ArrayAdapter<CharSequence> itemsAdapter = new ArrayAdapter<CharSequence>(
				this, R.layout.labi_select_dialog_singlechoice2, R.id.text1,
				items);
		listView.setAdapter(itemsAdapter);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setCacheColorHint(Color.WHITE);
		listView.setItemChecked(0, true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {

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

	// 添加监听器
	private void setListener() {
		// Only back, the clock icon and the print row are registered on this activity; the
		// header's dial icon registers itself in initView.
		mBackLayout.setOnClickListener(this);
		mRightLayout.setOnClickListener(this);
		printerText.setOnClickListener(this);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Returns null for any id other than the two picker ids; each picker opens on the current
		// field values.
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this, mDateSetListener, mYear,
					mMonth, mDay);
			break;
		case TIME_DIALOG_ID:
			dialog = new TimePickerDialog(this, onTimeSetListener, mHour, mMin,
					true);
			break;
		}

		return dialog;
	}

	/**
	 * Stores the picked date and calls updateTimeDisplay, which writes the date into
	 * payment_data_tv.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// 日期选定后更新显示

			mYear = year;// 全局变量 年月日的值
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateTimeDisplay();
		}
	};
	/**
	 * Stores the picked time and calls updateDisplay, which writes it into payment_time_tv.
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
	 * Values are not zero-padded: hour 9 and minute 5 show as "9:5".
	 */
	private void updateDisplay() {// 显示所选时间

		payment_time_tv.setText(new StringBuilder().append(mHour).append(":")
				.append(mMin));
	}

	/**
	 * Adds 1 because picker months are zero-based: a picked month value of 2 prints as 3, with the
	 * day unpadded.
	 */
	private void updateTimeDisplay() {// 显示所选日期

		payment_data_tv.setText(new StringBuilder().append(mYear).append("-")
				.append(mMonth + 1).append("-").append(mDay));
	}

	@Override
	public void onClick(View v) {
		// Every action but going back reads the order detail, so none runs before it has loaded.
		if (mOrdersDetail == null && v.getId() != R.id.title_bar_back_layout) {
			return;
		}
		switch (v.getId()) {
			// Printing needs both the SDK printer and the store header data; the progress dialog
			// stays up until a print path hides it.
			case R.id.printerText:
				if (printer==null){
					Toast.makeText(OrderDetailActivity.this,"尚未初始化打印sdk，请稍后再试",Toast.LENGTH_SHORT).show();
					return;
				}
				if (pd == null) {
					pd = new ProgressDialog(this);
				}
				pd.setMessage("正在打印小票...");
				pd.show();
				// Cached store data is reused only when it has a name and belongs to the current
				// store; otherwise getMyCardInfo fetches it and prints from its onFinish.
				if (currentStore.getStore_name() == null
						|| !SettingLoader.getCurrentStoreId(this).equals(currentStore.getStore_id())){
					getMyCardInfo(SettingLoader.getUserId(this),
							SettingLoader.getCurrentStoreId(this), true);
				} else {
					printThis();
					pd.hide();
				}
			break;
			case R.id.confirm:
				checkOrderDetailTask("confirm");
				break;
			case R.id.cancel:
				checkOrderDetailTask("delete");
				break;
			case R.id.order_detail_dial_iv:

				// The dial dialog shows the buyer's name and phone; its right button places the
				// call and its left button only closes it.
				dial = new DialDialog(this, mOrdersDetail.getBuyer_name(), mOrdersDetail.getBuyer_phone());
				dial.setOnBtClickListener(new DialDialog.OnBtClickListener() {

					@Override
					public void onRightBtClick() {

						Utils.makePhone(OrderDetailActivity.this, mOrdersDetail.getBuyer_phone());
					}

					@Override
					public void onLeftBtClick() {

						dial.dissmiss();
					}
				});
				dial.show();
				break;
			case R.id.order_total_price: {
				Intent total = new Intent(this, ConfirmMoneyActivity.class);
				total.putExtra("mOrdersDetail", mOrdersDetail);
				startActivity(total);
				break;
			}
			case R.id.order_change_waiter_layout: {
				Intent change = new Intent(this, ChangeWaiterActivity.class);
				startActivity(change);
				break;
			}
			// Edits only the displayed address; an empty or whitespace-only entry leaves the field
			// unchanged, and nothing is sent to the server.
			case R.id.address_layout: {
				final ModifyContentDialog address = new ModifyContentDialog(this, "", "");
				address.setOnBtClickListener(new ModifyContentDialog.OnBtClickListener() {

					@Override
					public void onRightBtClick() {
						if (!TextUtils.isEmpty(address.mContent.getText().toString().trim())) {
							address_tv.setText(address.mContent.getText().toString().trim());
						}
					}

					@Override
					public void onLeftBtClick() {
					}
				});
				address.show();
				break;
			}
			// Same as the address edit: trimmed non-empty input replaces the shown phone number
			// locally only.
			case R.id.phone_number_layout: {
				final ModifyContentDialog phone = new ModifyContentDialog(this, "", "");
				phone.setOnBtClickListener(new ModifyContentDialog.OnBtClickListener() {

					@Override
					public void onRightBtClick() {
						if (!TextUtils.isEmpty(phone.mContent.getText().toString().trim())) {
							phone_num_tv.setText(phone.mContent.getText().toString().trim());
						}
					}

					@Override
					public void onLeftBtClick() {
					}
				});
				phone.show();
				break;
			}
			case R.id.title_bar_back_layout:
				finish();
				break;
			// The clock icon opens the order's record screen and passes the order and buyer fields
			// one by one as string extras.
			case R.id.title_bar_right_layout: {
				Intent intent1 = new Intent(this, OrderRecordActivity.class);
				intent1.putExtra("order_id", order_id);
				intent1.putExtra("vip", mOrdersDetail.getBuyer_vip());
				intent1.putExtra("userid", mOrdersDetail.getBuyer_id());
				intent1.putExtra("order_sn", mOrdersDetail.getOrder_sn());
				intent1.putExtra("order_status", mOrdersDetail.getOrder_status());
				intent1.putExtra("buyer_avatar", mOrdersDetail.getBuyer_avatar());
				intent1.putExtra("buyer_name", mOrdersDetail.getBuyer_name());
				intent1.putExtra("buyer_phone", mOrdersDetail.getBuyer_phone());
				startActivity(intent1);
				break;
			}
			default:
				break;
		}
	}

	private void getOrderDetailTask() {

		// Posts store id, order id and the user's token pair; the response body is parsed straight
		// into OrdersDetail with Gson.
		String baseURL = "https://shop.example/index.php?app=api&mod=Order&act=getOrderDetail";
		RequestParams params = new RequestParams();
		params.put("store_id", SettingLoader.getCurrentStoreId(this));
		params.put("order_id", order_id);
		params.put("oauth_token", UserManager.getUserToken(getApplicationContext()));
		params.put("oauth_token_secret", UserManager.getUserTokenSecret(getApplicationContext()));
		client.post(baseURL, params, new AsyncHttpResponseHandler() {
			// resultCode per request: -1 for no usable response, 0 when the body's status is not
			// "1", 1 for success; onFinish shows a message or the data based on it.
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
				LogUtil.d("content : " + content);
				if (!TextUtils.isEmpty(content)) {
					try {
						// On a parse failure msg is set and resultCode stays -1, so onFinish shows
						// that message and no buttons are set up.
						mOrdersDetail = new Gson().fromJson(content, OrdersDetail.class);
					} catch (Exception e) {
						e.printStackTrace();
						msg = "服务器数据异常";
						return;
					}


					// Buttons are chosen by order status: "21" offers ticket verification or
					// payment, "23" offers deletion and "22" offers the remind-buyer request; any
					// other status leaves both buttons as the layout defines them.
					if("21".equals(mOrdersDetail.getOrder_status()))
					{
						// With a ticket already known, payment confirmation opens directly as
						// request 1000, carrying the ticket and the order amount.
						if(!TextUtils.isEmpty(ticket)){

							confirm.setVisibility(View.VISIBLE);
							confirm.setText("确认消费");
							confirm.setOnClickListener(new  View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									intent.setClass(OrderDetailActivity.this,
											ConfirmMoneyActivity.class);
									intent.putExtra("type", ConfirmMoneyActivity.type_Pay);
									intent.putExtra("ticket", ticket);
									intent.putExtra("price", mOrdersDetail.getOrder_amount());
									startActivityForResult(intent, 1000);
								}
							});
						}else{
							// Without a ticket, confirm scans a code (request 1001) and cancel
							// opens manual entry (request 999); both results go to GetTicketTask.
							confirm.setVisibility(View.VISIBLE);
							confirm.setText("扫码验证快淘券");
							confirm.setOnClickListener(new  View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent scan = new Intent(OrderDetailActivity.this, CaptureActivity.class);
									scan.putExtra("type", "code");
									startActivityForResult(scan, 1001);
								}
							});
							cancel.setVisibility(View.VISIBLE);
							cancel.setText("手工验证快淘券");
							cancel.setOnClickListener(new  View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									intent.setClass(OrderDetailActivity.this,
											ConfirmMoneyActivity.class);
									intent.putExtra("type", ConfirmMoneyActivity.type_Order);
									intent.putExtra("code", "check");
									startActivityForResult(intent, 999);
								}
							});

						}
					}else if("23".equals(mOrdersDetail.getOrder_status()))
					{
						// Deletion asks for confirmation first; only the positive button sends
						// checkOrderDetailTask with type "delete".
						confirm.setVisibility(View.VISIBLE);
						confirm.setText("删除订单");
						confirm.setOnClickListener(new  View.OnClickListener() {

							@Override
							public void onClick(View v) {
								new AlertDialog.Builder(OrderDetailActivity.this)
										.setTitle("提示")
										.setMessage("是否删除这笔订单？")
										.setPositiveButton("确定", new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
												checkOrderDetailTask("delete");
											}
										})
										.setNegativeButton("取消", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
											}
										})
										.show();

							}
						});
					} else if("22".equals(mOrdersDetail.getOrder_status())){
						// The button sends remindBuyerlTask, which finishes this screen on
						// success.
						confirm.setVisibility(View.VISIBLE);
						confirm.setText("邀请买家进行点评，让口碑赢得口碑");
						confirm.setOnClickListener(new  View.OnClickListener() {

							@Override
							public void onClick(View v) {
								remindBuyerlTask();
							}
						});
					}

					// The body's own status field decides success; only then are goods appended to
					// the adapter list.
					if("1".equals(mOrdersDetail.getStatus())){
						resultCode=1;
					}else{
						resultCode=0;
					}

					// Goods are appended, not replaced; getOrderDetailTask is called only from
					// onCreate, so the list starts empty.
					if (resultCode == 1 && mOrdersDetail.getGoods() != null) goods.addAll(mOrdersDetail.getGoods());
					adapter.notifyDataSetChanged();
				} else {
                    resultCode= -1;
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				dismissProgress();
				showPromptToast("您的手机网络不可用，请检查后再试");
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissProgress();
				// Case 1 fills the header; -1 and any other value show msg, which stays empty
				// unless parsing failed.
				switch (resultCode) {
				case -1:
					ToastUtils.showShort(OrderDetailActivity.this, msg);
					break;
				case 0:
					ToastUtils.showShort(OrderDetailActivity.this,
							getResources().getString(R.string.no_data));
					break;
				case 1:
					setOrderDetailData(mOrdersDetail);
					break;

				default:
					ToastUtils.showShort(OrderDetailActivity.this, msg);
					break;
				}
			}
		});

	}

	private void remindBuyerlTask(){
		// Posts the order and store ids with the token pair; a status of 1 shows a toast, marks
		// the order tab for refresh and finishes.
		String baseURL = "https://shop.example/index.php?app=api&mod=Order&act=remindBuyer";
		RequestParams params = new RequestParams();
		params.put("store_id", SettingLoader.getCurrentStoreId(this));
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
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(content);
						// getInt throws when "status" is missing or not numeric; the catch shows
						// an error toast and closes the screen.
						resultCode = jsonObject.getInt("status");
						if (resultCode == 1) {
							Toast.makeText(OrderDetailActivity.this, "邀请已发送",
									Toast.LENGTH_LONG).show();
							TabOrderActivity.needRefresh=true;
							OrderDetailActivity.this.finish();
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(OrderDetailActivity.this, "服务器数据异常",
								Toast.LENGTH_LONG).show();
						OrderDetailActivity.this.finish();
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
				// Maps the status read in onSuccess: 0 shows a failure toast, 1 a success toast
				// plus refresh flag and finish.
				switch (resultCode) {
				case -1:
					ToastUtils.showShort(OrderDetailActivity.this, msg);
					break;
				case 0:
					ToastUtils.showShort(OrderDetailActivity.this, "操作失敗");
					break;
				case 1:
					ToastUtils.showShort(OrderDetailActivity.this, "操作成功");
					TabOrderActivity.needRefresh=true;
					OrderDetailActivity.this.finish();
					break;

				default:
					ToastUtils.showShort(OrderDetailActivity.this, msg);
					break;
				}
			}
		});

	}

	/**
	 * Builds a two-button alert whose message is titleHeader and info joined by a colon, "A" and
	 * "B" giving "A:B"; both buttons only dismiss it.
	 */
	private void showResultInfo(String operInfo, String titleHeader, String info) {
		AlertDialog.Builder builder = new AlertDialog.Builder(OrderDetailActivity.this);
		builder.setMessage(titleHeader + ":" + info);
		builder.setTitle(operInfo);
		builder.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.create().show();
	}

	private void GetTicketTask(final String ticket){
		// Checks a ticket code against this order; unlike the other order requests it sends no
		// store id.
		String baseURL = "https://shop.example/index.php?app=api&mod=Order&act=getTicket";
		RequestParams params = new RequestParams();
		params.put("ticket", ticket);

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
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(content);
						resultCode = jsonObject.getInt("status");
                        // A valid ticket opens payment confirmation as request 1000 and returns
                        // before msg is read, so onFinish's case 1 shows nothing.
                        if(resultCode==1){
							Intent intent = new Intent();
							intent.setClass(OrderDetailActivity.this,
									ConfirmMoneyActivity.class);
							intent.putExtra("type", ConfirmMoneyActivity.type_Pay);
							intent.putExtra("ticket", ticket);
							intent.putExtra("price", mOrdersDetail.getOrder_amount());
							startActivityForResult(intent, 1000);
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(OrderDetailActivity.this, "服务器数据异常",
								Toast.LENGTH_LONG).show();
						return;
					}
					// For any other status the server's "msg" is toasted here; a missing "msg" is
					// ignored and msg stays empty.
					try {
						msg = jsonObject.getString("msg");
						Toast.makeText(OrderDetailActivity.this, msg,
								Toast.LENGTH_LONG).show();
					} catch (Exception e) {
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
						ToastUtils.showShort(OrderDetailActivity.this, msg);
						break;
					case 0:
						ToastUtils.showShort(OrderDetailActivity.this, msg);
						break;
					case 1 :
						break;
					default:
						ToastUtils.showShort(OrderDetailActivity.this, msg);
						break;
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Children report success with result code 1, not RESULT_OK; data must then be non-null,
		// because its extras are read without a check.
		if (requestCode == 999) {
			if (resultCode == 1) {
				// Manual entry (999) and scanning (1001) both return the code in the "code" extra
				// and feed the same ticket lookup.
				GetTicketTask(data.getStringExtra("code"));
			}
		}
		else if (requestCode == 1000) {
			// Payment confirmation returns price, ticket and charge type, which become the
			// settlement request's parameters.
			if (resultCode == 1) {
				String price = data.getStringExtra("price");
				String ticket = data.getStringExtra("ticket");
				String type = data.getStringExtra("type");
				CheckTicketTask(ticket,type,price);
			}
		}else if (requestCode == 1001) {
			if (resultCode == 1) {
				GetTicketTask(data.getStringExtra("code"));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	private void CheckTicketTask(String ticket,String type,String money){
		// Settles the ticket with the charge type and amount; status 1 sets the refresh flag and
		// closes the screen.
		String baseURL = "https://shop.example/index.php?app=api&mod=Order&act=checkTicket";
		RequestParams params = new RequestParams();
		params.put("ticket", ticket);
		params.put("charge_type", type);
		params.put("charge_money", money);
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
					JSONObject jsonObject;
					try {
						// An unparseable body or missing status shows a failure toast and finishes
						// at once, skipping the msg lookup.
						jsonObject = new JSONObject(content);
						resultCode = jsonObject.getInt("status");
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(OrderDetailActivity.this, "交易失败",
									Toast.LENGTH_LONG).show();
							OrderDetailActivity.this.finish();
							return;
						}

					// "msg" is optional; when absent, msg stays empty and onFinish toasts an empty
					// string for status 0.
					try {
						msg = jsonObject.getString("msg");
					} catch (Exception e) {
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
						ToastUtils.showShort(OrderDetailActivity.this, msg);
						break;
					case 0:
						ToastUtils.showShort(OrderDetailActivity.this, msg);
						break;
					case 1:
						TabOrderActivity.needRefresh = true;
						OrderDetailActivity.this.finish();
						break;

					default:
						ToastUtils.showShort(OrderDetailActivity.this, msg);
						break;
				}
			}
		});
	}

	private void checkOrderDetailTask(String type) {
		// type is "confirm" or "delete"; the current order status is sent too, so mOrdersDetail
		// must already be loaded.
		String baseURL = "https://shop.example/index.php?app=api&mod=Order&act=checkOrder";
		RequestParams params = new RequestParams();
		params.put("store_id", SettingLoader.getCurrentStoreId(this));
		params.put("order_id", order_id);
		params.put("type", type);
		params.put("order_status",mOrdersDetail.getOrder_status());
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
						// The response replaces mOrdersDetail; its status must parse as an
						// integer, and a failure here toasts an error and finishes.
						mOrdersDetail=(new Gson().fromJson(content, OrdersDetail.class));

						if( Integer.parseInt(mOrdersDetail.getStatus())==1){
							resultCode=1;
						}else{
							resultCode=0;
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(OrderDetailActivity.this, "服务器数据异常",
								Toast.LENGTH_LONG).show();
						OrderDetailActivity.this.finish();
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
						ToastUtils.showShort(OrderDetailActivity.this, msg);
						break;
					case 0:
						ToastUtils.showShort(OrderDetailActivity.this, "操作失敗");
						break;
					case 1:
						ToastUtils.showShort(OrderDetailActivity.this, "操作成功");
						TabOrderActivity.needRefresh=true;
						OrderDetailActivity.this.finish();
						break;

					default:
						ToastUtils.showShort(OrderDetailActivity.this, msg);
						break;
				}
			}
		});
	}



	/**
	 * The parameter shadows the field, so the avatar click listener captures the object that was
	 * passed in.
	 */
	private void setOrderDetailData(final OrdersDetail mOrdersDetail) {
		if (mOrdersDetail == null) {
			return;
		}
		order_num_tv.setText("订单号 ： " + mOrdersDetail.getOrder_sn());

		// Order status and payment type must be non-null, because equals is called on them
		// directly; unmatched statuses keep the layout's default icon.
		if(mOrdersDetail.getOrder_status().equals("22"))
		{
			img_order_status.setImageResource(R.drawable.order_icon_ok);
		}else if(mOrdersDetail.getOrder_status().equals("23"))
		{
			img_order_status.setImageResource(R.drawable.order_icon_closed);
		}else if(mOrdersDetail.getOrder_status().equals("21"))
		{
			img_order_status.setImageResource(R.drawable.order_icon_pay);
		}
		buyer_logo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i=new Intent();
				i.setClass(OrderDetailActivity.this, CustomerDetailActivity.class);
				i.putExtra("userid",mOrdersDetail.getBuyer_id());
				i.putExtra("vip", mOrdersDetail.getBuyer_vip());
				startActivity(i);
			}

		});
		order_status_tv.setText(mOrdersDetail.getOrder_status_name());
		order_status_tv.setTextColor(getOrderColor(mOrdersDetail
				.getOrder_status()));
		username_tv.setText(mOrdersDetail.getBuyer_name());
		discount_tv.setText(mOrdersDetail.getDiscount());
		// The raw payment type code goes into payment_type_tv, while sell_type gets the mapped
		// label, and only for the two known codes.
		payment_type_tv.setText(mOrdersDetail.getPayment_type());
		if(mOrdersDetail.getPayment_type().equals("go_to_shop"))
		{
			sell_type.setText(go_to_shop);
		}else if(mOrdersDetail.getPayment_type().equals("door_to_door"))
		{
			sell_type.setText(door_to_door);
		}

		// Cleared first so a missing employee match leaves it blank; printThis later reads this
		// view.
		service_people_tv.setText("");
		if (!TextUtils.isEmpty(mOrdersDetail.getPayment_time())){
			payment_time_tv.setText(mOrdersDetail.getPayment_time());
		}
		address_tv.setText(mOrdersDetail.getBuyer_address());
		phone_num_tv.setText(mOrdersDetail.getBuyer_phone());

		// AQuery loads the avatar into buyer_icon, scaled to a target width of 50dp converted to
		// pixels.
		ImageOptions options = new ImageOptions();
		options.targetWidth = Utils.dip2px(this, 50.0F);
		mAQuery.id(R.id.buyer_icon).image(mOrdersDetail.getBuyer_avatar(), options);
		String money = mOrdersDetail.getOrder_amount();
		if (money != null) {
			SpannableString ss = new SpannableString(money);
			// Red colour and 20sp size cover only the integer part: "128.50" gives end 3, styling
			// "128"; "99" has no dot, so the whole string is styled.
			int end = money.indexOf(".") < 0 ? money.length() : money.indexOf(".");
			ss.setSpan(new ForegroundColorSpan(Color.RED), 0,
					end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new AbsoluteSizeSpan(Utils.sp2px(this, 20.0F)), 0,
					end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置字体大小
				mPrice.setText(ss);
		} else {
			mPrice.setText("待定");
		}
		// Finds the serving employee by id in the order's employee list, stopping at the first
		// match; that list must be non-null.
		String employee_id = mOrdersDetail.getEmployee_id();
		for (Store_employees employees : mOrdersDetail
				.getStore_employees()) {
			if (employee_id != null && employee_id.equals(employees.getEmployee_id())) {
				service_people_tv.setText(employees.getUname());
				break;
			}
		}
	}

	/**
	 * "20" and "22" map to green, "21" to brownness, "23" to red and anything else to black;
	 * status must be non-null.
	 */
	public int getOrderColor(String status) {
		if (status.equals("20")) {
			return getResources().getColor(R.color.green);

		} else if (status.equals("21")) {
			return getResources().getColor(R.color.brownness);

		} else if (status.equals("22")) {
			return getResources().getColor(R.color.green);

		} else if (status.equals("23")) {
			return getResources().getColor(R.color.red);

		} else {
			return getResources().getColor(R.color.black);

		}
	}


	/**
	 *@Description 获取门店详细信息, 传递的uid是用户的id, store_id是用户绑定的门店的,
	 * 所有返回的数据都是门店的数据
	 */
	private void getMyCardInfo(String uid, String store_id, final boolean show) {
		// show controls only the progress indicator; the response's "data" object is parsed into
		// the static currentStore on status 1.
		String baseURL = "https://shop.example/index.php?app=api&mod=Shop&act=getStoreDetail";
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("store_id", store_id);
		params.put("oauth_token", UserManager.getUserToken(getApplicationContext()));
		params.put("oauth_token_secret", UserManager
				.getUserTokenSecret(getApplicationContext()));
		client.post(baseURL, params, new AsyncHttpResponseHandler() {
			private int resultCode = -1;
			private String msg = "";

			@Override
			public void onStart() {
				super.onStart();
				// This progress indicator is separate from the print dialog pd, which the caller
				// has already shown.
				if (show) {
					showProgress("正在获取个人资料,请稍等...");
				}
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				LogUtil.d("content : " + content);
				if (!TextUtils.isEmpty(content)) {
					try {
						JSONObject jsonObject = new JSONObject(content);
						resultCode = jsonObject.getInt("status");
						if (resultCode == 1) {
							JSONObject dataObject = jsonObject.getJSONObject("data");
							// Fills the shared cache in place, so later prints for the same store
							// skip this request.
							currentStore.parserJson(dataObject);
						}
					} catch (JSONException e) {
						resultCode = -1;
						e.printStackTrace();
					}
				} else {
					resultCode = -1;
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				if (show) {
					dismissProgress();
				}
				showPromptToast("您的手机网络不可 用，请检查后再试");
			}

			@Override
			public void onFinish() {
				super.onFinish();
				if (show) {
					dismissProgress();
				}
				// Prints whatever the outcome, so after a failed fetch the receipt uses whatever
				// currentStore already holds; pd is non-null because only the print action calls
				// this method.
				printThis();
				pd.hide();
			}
		});
	}

	/**
	 * 打印小票
	 */
	private void printThis(){

		// Each optional line prints only when its value is non-empty; printer must be non-null and
		// mOrdersDetail loaded, as the print click path ensures.
		if (!TextUtils.isEmpty(currentStore.getStore_name())) printer.printText(currentStore.getStore_name(), Printer.FontFamily.SONG, Printer.FontSize.EXTRALARGE, Printer.FontStyle.NORMAL, IPrint.Gravity.LEFT);
		if (!TextUtils.isEmpty(currentStore.getStore_tel())) {
			printer.printText("联系电话:"+ currentStore.getStore_tel(), Printer.FontFamily.SONG, Printer.FontSize.SMALL, Printer.FontStyle.NORMAL, IPrint.Gravity.LEFT);
		}
		if (!TextUtils.isEmpty(currentStore.getOpen_time()) && !TextUtils.isEmpty(currentStore.getClosed_time())) {
			printer.printText("营业时间:" + currentStore.getOpen_time() + "-" + currentStore.getClosed_time(), Printer.FontFamily.SONG, Printer.FontSize.SMALL, Printer.FontStyle.NORMAL, IPrint.Gravity.LEFT);
		}
		if (!TextUtils.isEmpty(currentStore.getAddress())) {
			printer.printText("店铺地址:" + currentStore.getAddress(), Printer.FontFamily.SONG, Printer.FontSize.SMALL, Printer.FontStyle.NORMAL, IPrint.Gravity.LEFT);
		}
		// Dashed lines in small font, centered, separate store info, order info, goods, total and
		// buyer info.
		printer.printText("--------------------------------", Printer.FontFamily.SONG, Printer.FontSize.SMALL, Printer.FontStyle.NORMAL, IPrint.Gravity.CENTER);
		if (!TextUtils.isEmpty(mOrdersDetail.getOrder_sn())) {
			printer.printText("订单编号:" + mOrdersDetail.getOrder_sn(), Printer.FontFamily.SONG, Printer.FontSize.SMALL, Printer.FontStyle.NORMAL, IPrint.Gravity.LEFT);
		}
		// A 10-digit seconds value gains three of the five zeros, multiplying it by 1000; a
		// 13-digit value passes unchanged.
		if (!TextUtils.isEmpty(mOrdersDetail.getAdd_time())) {
			// 补零并截取13位，作为毫秒时间戳
			printer.printText("订单日期:" + getDateToString((mOrdersDetail.getAdd_time() + "00000").substring(0, 13)), Printer.FontFamily.SONG, Printer.FontSize.SMALL, Printer.FontStyle.NORMAL, IPrint.Gravity.LEFT);
		}
		if (!TextUtils.isEmpty(mOrdersDetail.getPayment_type())) {
			if (mOrdersDetail.getPayment_type().equals("go_to_shop")) {
				printer.printText("交易方式:" + go_to_shop, Printer.FontFamily.SONG, Printer.FontSize.SMALL, Printer.FontStyle.NORMAL, IPrint.Gravity.LEFT);
			} else if (mOrdersDetail.getPayment_type().equals("door_to_door")) {
				printer.printText("交易方式:" + door_to_door, Printer.FontFamily.SONG, Printer.FontSize.SMALL, Printer.FontStyle.NORMAL, IPrint.Gravity.LEFT);
			}
		}
		// The reservation time printed here comes from pay_time, not the payment_time shown on
		// screen.
		if (!TextUtils.isEmpty(mOrdersDetail.getPay_time())) {
			printer.printText("预约时间:" + mOrdersDetail.getPay_time(), Printer.FontFamily.SONG, Printer.FontSize.SMALL, Printer.FontStyle.NORMAL, IPrint.Gravity.LEFT);
		}
		// Reads the rendered TextView, so the employee name appears only after setOrderDetailData
		// has run.
		if (!TextUtils.isEmpty(service_people_tv.getText())) {
			printer.printText("预约店员:" + service_people_tv.getText(), Printer.FontFamily.SONG, Printer.FontSize.SMALL, Printer.FontStyle.NORMAL, IPrint.Gravity.LEFT);
		}

		printer.printText("--------------------------------", Printer.FontFamily.SONG, Printer.FontSize.SMALL, Printer.FontStyle.NORMAL, IPrint.Gravity.CENTER);
		if (mOrdersDetail.getGoods() != null && mOrdersDetail.getGoods().size() > 0) {
			printer.printText("商品列表", Printer.FontFamily.SONG, Printer.FontSize.MEDIUM, Printer.FontStyle.NORMAL, IPrint.Gravity.LEFT);
			// Goods are numbered from 1, each with a name line followed by an indented quantity
			// and price line.
			for (int i = 0; i < mOrdersDetail.getGoods().size(); i++) {
				GoodsBean goodsBean = mOrdersDetail.getGoods().get(i);
				printer.printText((i + 1) + " " + goodsBean.getGoods_name(), Printer.FontFamily.SONG, Printer.FontSize.SMALL, Printer.FontStyle.NORMAL, IPrint.Gravity.LEFT);
				printer.printText("  数量:" + goodsBean.getCount() + " 价格：" + goodsBean.getPrice(), Printer.FontFamily.SONG, Printer.FontSize.SMALL, Printer.FontStyle.NORMAL, IPrint.Gravity.LEFT);
			}
		}
		printer.printText("--------------------------------", Printer.FontFamily.SONG, Printer.FontSize.SMALL, Printer.FontStyle.NORMAL, IPrint.Gravity.CENTER);
		printer.printText("总计:" + mOrdersDetail.getOrder_amount(), Printer.FontFamily.SONG, Printer.FontSize.MEDIUM, Printer.FontStyle.NORMAL, IPrint.Gravity.RIGHT);
		printer.printText("--------------------------------", Printer.FontFamily.SONG, Printer.FontSize.SMALL, Printer.FontStyle.NORMAL, IPrint.Gravity.CENTER);
		if (!TextUtils.isEmpty(mOrdersDetail.getBuyer_name())) {
			printer.printText("姓名:" + mOrdersDetail.getBuyer_name(), Printer.FontFamily.SONG, Printer.FontSize.SMALL, Printer.FontStyle.NORMAL, IPrint.Gravity.LEFT);
		}
		if (!TextUtils.isEmpty(mOrdersDetail.getBuyer_phone())) {
			printer.printText("电话:" + mOrdersDetail.getBuyer_phone(), Printer.FontFamily.SONG, Printer.FontSize.SMALL, Printer.FontStyle.NORMAL, IPrint.Gravity.LEFT);
		}
		if (!TextUtils.isEmpty(mOrdersDetail.getBuyer_address())) {
			printer.printText("地址:" + mOrdersDetail.getBuyer_address(), Printer.FontFamily.SONG, Printer.FontSize.SMALL, Printer.FontStyle.NORMAL, IPrint.Gravity.LEFT);
		}
		// The QR block, its size argument 300 and its two caption lines print only when the store
		// has a QR code URL.
		if (!TextUtils.isEmpty(currentStore.getQrcode_url())) {
			printer.printQrCode(currentStore.getQrcode_url(), 300, IPrint.Gravity.CENTER);
			printer.printText("微信扫一扫转发至朋友圈", Printer.FontFamily.SONG, Printer.FontSize.SMALL, Printer.FontStyle.NORMAL, IPrint.Gravity.CENTER);
			printer.printText("立减2元", Printer.FontFamily.SONG, Printer.FontSize.EXTRALARGE, Printer.FontStyle.NORMAL, IPrint.Gravity.CENTER);
		}
		// The new line and two empty extra-large lines add blank space after the last printed
		// line.
		printer.startNewLine();
		printer.printText("", Printer.FontFamily.SONG, Printer.FontSize.EXTRALARGE, Printer.FontStyle.NORMAL, IPrint.Gravity.CENTER);
		printer.printText("", Printer.FontFamily.SONG, Printer.FontSize.EXTRALARGE, Printer.FontStyle.NORMAL, IPrint.Gravity.CENTER);
	}

	/**
	 * Parses the string as epoch milliseconds; non-digit input makes Long.parseLong throw
	 * NumberFormatException.
	 */
	public static String getDateToString(String time) {
		Long timeLong = Long.parseLong(time);
		Date d = new Date(timeLong);
		// Formats with the device's default time zone, using year, month and day with their unit
		// characters and zero-padded month and day.
		SimpleDateFormat sf = new SimpleDateFormat("yyyy年MM月dd日");
		return sf.format(d);
	}

}
