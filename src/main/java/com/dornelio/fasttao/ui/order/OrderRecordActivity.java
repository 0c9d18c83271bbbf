/*
 * Shows the history of one order. It reads the order id, the buyer's user id and a vip flag from
 * the launching intent, then posts the order id with the store id and user tokens to the order-log
 * endpoint; a status-1 reply is parsed into the OrderRecoder. A header above an ExpandableListView
 * then shows the order number, status icon, label and colour, and the buyer's avatar and name. The
 * adapter renders the record's grouped entries, with every group kept open. The header icons open
 * the buyer's profile, a chat with the buyer, or a dial dialog for the buyer's phone, all using
 * fields the parse filled in.
 */
package com.dornelio.fasttao.ui.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.dornelio.android.fasttao.BaseActivity;
import com.dornelio.android.fasttao.R;
import com.dornelio.fasttao.adapter.OrderRecordAdapter;
import com.dornelio.fasttao.bean.OrderRecoder;
import com.dornelio.fasttao.bean.User;
import com.dornelio.fasttao.core.StringUtils;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单记录
 */
public class OrderRecordActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout mBackLayout;
	private TextView mTitle = null;
	private TextView mCommon_right = null;
	private ImageView mDial = null;
	private ImageView mMsg;
	private ExpandableListView order_record_list;
	private OrderRecordAdapter adapter;
	private TextView text_order;
	private ImageView img_status;
	private TextView text_status;
	private ImageView img_head;
	private TextView text_user;
	private TextView text_distance;

	private DialDialog dial;
	private String order_id;
	/**
	 * Created up front so initView can hand its map and keys to the adapter before any reply
	 * arrives; parser fills this same object.
	 */
	protected OrderRecoder recoder = new OrderRecoder();
	private String user_id;
	/**
	 * Defaults to 0 when the intent carries no vip extra; it is only forwarded to the profile
	 * screen.
	 */
	private int vip;
	private AQuery mAQuery;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_record_activity);
		order_id = getIntent().getStringExtra("order_id");
		user_id = getIntent().getStringExtra("userid");
		vip = getIntent().getIntExtra("vip", 0);
		mAQuery = new AQuery(this);
		initView();
		// Must run after initView, since onFinish calls updateUI, which writes into the header
		// views created there.
		getOrderRecordTask();
	}

	private void initView() {

		mBackLayout = (LinearLayout) this.findViewById(R.id.title_bar_back_layout);
		mTitle = (TextView) this.findViewById(R.id.topbar_title_TextView);
		mTitle.setText("订单记录");
		mCommon_right = (TextView) findViewById(R.id.common_right_textview);
		mCommon_right.setVisibility(View.GONE);
		order_record_list = (ExpandableListView) this.findViewById(R.id.order_record_list);

		View top = View.inflate(this, R.layout.layout_recoder_top, null);
		text_order = (TextView) top.findViewById(R.id.text_order);
		img_status = (ImageView) top.findViewById(R.id.img_status);
		text_status = (TextView) top.findViewById(R.id.text_status);
		img_head = (ImageView) top.findViewById(R.id.img_head);
		img_head.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(OrderRecordActivity.this, CustomerDetailActivity.class);
				i.putExtra("userid", user_id);
				i.putExtra("vip", vip);
				startActivity(i);
			}
		});
		text_user = (TextView) top.findViewById(R.id.text_user);
		text_distance = (TextView) top.findViewById(R.id.text_distance);
		mDial = (ImageView) top.findViewById(R.id.order_record_dial_iv);
		mMsg = (ImageView) top.findViewById(R.id.order_record_msg_iv);
		// The summary block is a list header, so it scrolls with the record entries instead of
		// staying fixed.
		order_record_list.addHeaderView(top);
		order_record_list.setGroupIndicator(null);
		order_record_list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

				// Returning true consumes group taps, so groups cannot be collapsed; with the
				// expandGroup loop in updateUI, every group stays open.
				return true;
			}
		});

		setListener();
		// The adapter receives the record's map and key list once. updateUI only notifies it, so
		// new entries show only if parser fills these same collections in place.
		adapter = new OrderRecordAdapter(this, recoder != null ? recoder.getMap() : null, recoder != null ? recoder
				.getKeys() : null);
		order_record_list.setAdapter(adapter);
	}

	private void updateUI() {
		text_order.setText("订单号：" + recoder.getOrder_sn());
		img_status.setImageResource(getOrderImg(recoder.getOrder_status()));
		text_status.setText(recoder.getOrder_status_name());
		text_status.setTextColor(getOrderColor(recoder.getOrder_status()));
		ImageOptions options = new ImageOptions();
		options.targetWidth = Utils.dip2px(this, 60);
		mAQuery.id(img_head).image(recoder.getBuyer_avatar(), options);
		text_user.setText(recoder.getBuyer_name());
		text_distance.setText("");
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		// Expands every group after each refresh, since an ExpandableListView shows its groups
		// collapsed by default.
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			order_record_list.expandGroup(i);
		}
	}

	/**
	 * Maps status codes 20 to 23 to colours: 20 and 22 share green, and any other code falls back
	 * to black.
	 */
	public int getOrderColor(String status) {
		int color = 0;
		if (status.equals("20")) {
			color = getResources().getColor(R.color.green);
		} else if (status.equals("21")) {
			color = getResources().getColor(R.color.brownness);
		} else if (status.equals("22")) {
			color = getResources().getColor(R.color.green);
		} else if (status.equals("23")) {
			color = getResources().getColor(R.color.red);
		} else {
			color = getResources().getColor(R.color.black);
		}
		return color;
	}

	/**
	 * Uses the same status codes as getOrderColor; any other value yields 0 instead of a drawable
	 * id.
	 */
	public int getOrderImg(String str) {
		int src = 0;
		if ("20".equals(str)) {// 待确认
			src = R.drawable.order_icon_load;
		} else if ("21".equals(str)) {// 待消费
			src = R.drawable.order_icon_pay;
		} else if ("22".equals(str)) {// 已完成
			src = R.drawable.order_icon_ok;
		} else if ("23".equals(str)) {// 已关闭
			src = R.drawable.order_icon_closed;
		}
		return src;
	}

	/**
	 * Gives text for the same four codes, or an empty string for anything else.
	 */
	public String getOrderText(String str) {
		String movestr = "";
		if ("20".equals(str)) {
			movestr = "等待确认";
		} else if ("21".equals(str)) {
			movestr = "等待消费";
		} else if ("22".equals(str)) {
			movestr = "已完成";
		} else if ("23".equals(str)) {
			movestr = "已关闭";
		}
		return movestr;
	}

	private void setListener() {
		mBackLayout.setOnClickListener(this);
		mDial.setOnClickListener(this);
		mMsg.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.order_record_msg_iv:
			Intent intent = new Intent(this, ChatActivity.class);
			User user = new User();
			// Without both a buyer name and a buyer id, the chat screen still opens, just without
			// the user extras.
			if (recoder.getBuyer_name() != null && recoder.getBuyer_id() != null) {
				user.setUsername(recoder.getBuyer_name());
				// The buyer id must be a numeric string here, or parseInt throws.
				user.setID(Integer.parseInt(recoder.getBuyer_id()));
				user.setHeader(recoder.getBuyer_avatar());
				user.setNick(recoder.getBuyer_name());
				user.setCellphone(recoder.getBuyer_phone());
				user.setUID(SettingLoader.getUserId(this));
				// The chat peer id is the buyer id prefixed with "kt": buyer 42 becomes "kt42".
				intent.putExtra("userId", "kt" + recoder.getBuyer_id());
				intent.putExtra("user", user);
			}
			startActivity(intent);
			break;
		case R.id.order_record_dial_iv:
			// A new dialog is built on each tap; the listener reads the dial field, so the left
			// button dismisses the most recently created dialog.
			dial = new DialDialog(this, recoder.getBuyer_name(), recoder.getBuyer_phone());
			dial.setOnBtClickListener(new DialDialog.OnBtClickListener() {

				@Override
				public void onRightBtClick() {
					Utils.makePhone(OrderRecordActivity.this, recoder.getBuyer_phone());
				}

				@Override
				public void onLeftBtClick() {
					dial.dissmiss();
				}
			});
			dial.show();
			break;
		case R.id.title_bar_back_layout:
			finish();
			break;

		default:
			break;
		}
	}

	private void getOrderRecordTask() {
		String baseURL = "https://www.store.example/index.php?app=api&mod=Order" + "&act=getOrderLog";
		RequestParams params = new RequestParams();
		params.put("store_id", SettingLoader.getCurrentStoreId(OrderRecordActivity.this));
		params.put("order_id", order_id);
		params.put("oauth_token", UserManager.getUserToken(getApplicationContext()));
		params.put("oauth_token_secret", UserManager.getUserTokenSecret(getApplicationContext()));
		client.post(baseURL, params, new AsyncHttpResponseHandler() {
			// Starts at -1, so an empty, "null" or unparseable body ends in the -1 branch of
			// onFinish; otherwise it holds the reply's status value.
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
				// A body holding the literal text null is treated like an empty one.
				if (!StringUtils.isNullOrEmpty(content) && !"null".equals(content)) {
					try {
						JSONObject jsonObject = new JSONObject(content);
						// getInt throws when status is missing; the catch then resets the code to
						// -1.
						resultCode = jsonObject.getInt("status");
						if (1 == resultCode) {
							// Only a status of 1 fills the record. Any other status leaves the
							// record unchanged and stores the reply's msg for the toast; if msg is
							// missing, the catch sets -1 and msg stays empty.
							recoder.parser(jsonObject);
						} else {
							msg = jsonObject.getString("msg");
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
				dismissProgress();
				showPromptToast("您的手机网络不可 用，请检查后再试");
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissProgress();
				// Status 1 refreshes the header and list, and 0 shows a fixed retry message. -1 or
				// any other status shows msg, which is still empty when parsing failed. For
				// example, status 3 with msg "x" shows the toast "x".
				switch (resultCode) {
				case -1:
					ToastUtils.showShort(OrderRecordActivity.this, msg);
					break;
				case 0:
					ToastUtils.showShort(OrderRecordActivity.this, "数据获取失败，请稍后再试。");
					break;
				case 1:
					updateUI();
					break;

				default:
					ToastUtils.showShort(OrderRecordActivity.this, msg);
					break;
				}
			}
		});
	}
}
