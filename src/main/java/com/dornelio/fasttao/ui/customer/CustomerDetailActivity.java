/*
 * Shows one customer's profile header and a paged activity timeline grouped by date, and offers
 * call, SMS, chat, delete and VIP-toggle actions. onCreate reads userid and vip from the intent
 * and requests page one. Each response fills employee from its user object for the header and
 * merges timeline entries into keys and map, which the DetailInfoExpandAdapter reads directly.
 * Scrolling to the bottom while idle requests the next page until totalPages is reached. The vip
 * field is shared by the header badge, the choice of menu items and the value setVIP sends, and
 * every action except back and chat needs employee to be loaded first.
 */
package com.dornelio.fasttao.ui.customer;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.dornelio.android.fasttao.BaseActivity;
import com.dornelio.android.fasttao.R;
import com.dornelio.android.fasttao.TabMessageActivity;
import com.dornelio.fasttao.adapter.DetailInfoExpandAdapter;
import com.dornelio.fasttao.bean.Customer;
import com.dornelio.fasttao.bean.Employee;
import com.dornelio.fasttao.bean.TimeLine;
import com.dornelio.fasttao.bean.User;
import com.dornelio.fasttao.core.StringUtils;
import com.dornelio.fasttao.http.AsyncHttpResponseHandler;
import com.dornelio.fasttao.http.RequestParams;
import com.dornelio.fasttao.im.db.MessageHistoryDao;
import com.dornelio.fasttao.im.db.SettingLoader;
import com.dornelio.fasttao.im.db.UserDao;
import com.dornelio.fasttao.ui.message.ChatActivity;
import com.dornelio.fasttao.utils.LogUtil;
import com.dornelio.fasttao.utils.ToastUtils;
import com.dornelio.fasttao.utils.UserManager;
import com.dornelio.fasttao.utils.Utils;
import com.dornelio.fasttao.views.MMAlert;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户详情
 */
public class CustomerDetailActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout mBackLayout;
	private TextView mCommon_right = null;
	private LinearLayout mRightLayout;
	private ImageView img_avatar;
	private TextView text_status;
	private TextView text_user;
	private ImageView img_sex;
	private TextView text_instance;
	private ExpandableListView mDetailLv = null;
	private DetailInfoExpandAdapter adapter = null;
	private UserDao mUserDao;
	private MessageHistoryDao mMessageHistoryDao;
	protected Employee employee;
	private LinearLayout btn_makephone;
	private LinearLayout btn_sendsms;
	private LinearLayout btn_chat;

	/**
	 * Page requested last, starting at 1; it is raised before a load-more, replaced by the
	 * server's nowPage on success and stepped back in onFinish when a later page fails.
	 */
	private int nowPage = 1;

	private int count;
	/**
	 * Stays 0 until a successful response, so the scroll listener never asks for a second page
	 * before the first has arrived.
	 */
	private int totalPages;

	/**
	 * Group keys, one formatted date per group, in the order first seen. Together with map this is
	 * the adapter's data, shared by reference, so appending here and then notifying the adapter is
	 * how new pages appear.
	 */
	private ArrayList<String> keys = new ArrayList<String>();
	/**
	 * Maps each formatted date in keys to its timeline entries, in arrival order.
	 */
	private HashMap<String, ArrayList<TimeLine>> map = new HashMap<String, ArrayList<TimeLine>>();

	private Customer mCustomerBean;
	private String userid;
	/**
	 * Starts as the intent's vip extra, or 0 if it is absent, and may be replaced by the server's
	 * user.vip; 1 shows the VIP badge and selects the second menu array.
	 */
	private int vip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_detail);
		initView();
		mUserDao = new UserDao(this);
		mMessageHistoryDao = new MessageHistoryDao(this);
		userid = getIntent().getStringExtra("userid");
		vip = getIntent().getIntExtra("vip",0);
		mCustomerBean = getIntent().getParcelableExtra("CustomerBean");
		getCustomerDetailsTask();
	}

	private void initView() {
		btn_makephone = (LinearLayout) findViewById(R.id.btn_makephone);
		btn_sendsms = (LinearLayout) findViewById(R.id.btn_sendsms);
		btn_chat = (LinearLayout) findViewById(R.id.btn_chat);
		mDetailLv = (ExpandableListView) findViewById(R.id.detail_info_list);

		// The header holds the title bar and the profile, so it scrolls with the timeline; its
		// views are looked up in this inflated view, not in the activity layout.
		View v = View.inflate(this, R.layout.layout_timeline_top, null);
		mBackLayout = (LinearLayout) v.findViewById(R.id.title_bar_back_layout);
		mCommon_right = (TextView) v.findViewById(R.id.common_right_textview);
		mCommon_right.setText("...");
		mRightLayout = (LinearLayout) v.findViewById(R.id.title_bar_right_layout);
		img_avatar = (ImageView) v.findViewById(R.id.img_avatar);
		text_status = (TextView) v.findViewById(R.id.text_status);
		text_user = (TextView) v.findViewById(R.id.text_user);
		img_sex = (ImageView) v.findViewById(R.id.img_sex);
		text_instance = (TextView) v.findViewById(R.id.text_instance);
		// The header is added before setAdapter, which older Android versions require.
		mDetailLv.addHeaderView(v);
		adapter = new DetailInfoExpandAdapter(this, map, keys);
		mDetailLv.setAdapter(adapter);
		mDetailLv.setGroupIndicator(null);
		mDetailLv.setOnScrollListener(new AbsListView.OnScrollListener() {
			/**
			 * 当滑动到底层的时候,检测是否还有没有加载完毕的页面
			 */
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					// getCount includes the header view, so this matches when the last row is
					// visible; for example, a header plus 4 rows gives count 5 and needs last
					// visible position 4.
					if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
						// With totalPages 3 this loads page 2 and then page 3, and stops once
						// nowPage reaches 3.
						if (nowPage < totalPages) {
							nowPage++;
							getCustomerDetailsTask();
						}
					}
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		mDetailLv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Returning true consumes group taps, so groups stay expanded as updateUI leaves
				// them.
				return true;
			}
		});
		setListener();
	}

	private void setListener() {
		mBackLayout.setOnClickListener(this);
		mRightLayout.setOnClickListener(this);
		btn_makephone.setOnClickListener(this);
		btn_sendsms.setOnClickListener(this);
		btn_chat.setOnClickListener(this);
	}

	// 获取联系人动态接口：
	private void getCustomerDetailsTask() {
		String baseURL = "https://www.store.example/index.php?app=api&mod=Customer&act=getCustomerTimeline";
		RequestParams params = new RequestParams();
		params.put("uid", getIntent().getStringExtra("userid"));
		params.put("store_id", SettingLoader.getCurrentStoreId(this));
		params.put("oauth_token", UserManager.getUserToken(getApplicationContext()));
		params.put("oauth_token_secret", UserManager.getUserTokenSecret(getApplicationContext()));
		params.put("page",nowPage + "");
		client.post(baseURL, params, new AsyncHttpResponseHandler() {
			// Starts at -1 so an empty body or a JSON error ends in the failure branch of
			// onFinish.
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
						JSONObject jsonObject = new JSONObject(content);
						resultCode = jsonObject.getInt("status");
						// The user object is read whatever the status is, and optInt keeps the
						// current vip when the server omits it.
						if (jsonObject.has("user")) {
							JSONObject uJson = jsonObject.getJSONObject("user");
							if (uJson != null) {
								employee = new Employee();
								employee.parser(uJson);
								vip = uJson.optInt("vip", vip);
							}
						}
						if (1 == resultCode) {
							count = jsonObject.getInt("count");
							totalPages = jsonObject.getInt("totalPages");
							// The server's page number replaces the local one, which keeps
							// load-more in step with the page that was actually returned.
							nowPage = jsonObject.getInt("nowPage");
							JSONArray jsonArray = jsonObject.getJSONArray("data");
							if (jsonArray != null && jsonArray.length() > 0) {
								for (int i = 0; i < jsonArray.length(); i++) {
									TimeLine t = new TimeLine();
									t.parser((JSONObject) jsonArray.opt(i));
									// Entries are grouped by Utils.formatTime of mtime. A new key
									// is appended, so group order follows the order entries arrive
									// across pages, and two entries with the same formatted time
									// share one list.
									if(!keys.contains(Utils.formatTime(t.getMtime()))){
										keys.add(Utils.formatTime(t.getMtime()));
									}
									if(map.containsKey(Utils.formatTime(t.getMtime()))){
										ArrayList<TimeLine> tempList = map.get(Utils.formatTime(t.getMtime()));
										// Covers a key that is present in map but bound to null.
										if(tempList == null ){
											tempList = new ArrayList<TimeLine>();
											tempList.add(t);
											map.put(Utils.formatTime(t.getMtime()), tempList);
										}else{
											tempList.add(t);
										}
								
									}else{
										ArrayList<TimeLine> tempList = new ArrayList<TimeLine>();
										tempList.add(t);
										map.put(Utils.formatTime(t.getMtime()), tempList);
									}
								}
							}
						} else {
							msg = jsonObject.getString("msg");
						}
						// Runs for any parsed status, so the header can show the user even when no
						// timeline data came back.
						updateUI();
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
				if (resultCode != 1 && nowPage > 1) nowPage--; // 加载更多失败，下次仍请求这一页
				// Status 1 stays silent; any other result, including the -1 from an empty or
				// unparsable body, shows msg in a toast.
				switch (resultCode) {
				case -1:
					ToastUtils.showShort(CustomerDetailActivity.this, msg);
					break;
				case 0:
					ToastUtils.showShort(CustomerDetailActivity.this, msg);
					break;
				case 1:
					break;
				default:
					ToastUtils.showShort(CustomerDetailActivity.this, msg);
					break;
				}
			}
		});
	}

	/**
	 * Refreshes the list and expands every group, because taps cannot expand them, then refreshes
	 * the header from employee.
	 */
	protected void updateUI() {
		if (adapter != null)
			adapter.notifyDataSetChanged();
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			mDetailLv.expandGroup(i);
		}
		updateUser();
	}

	/**
	 * Fills the header from employee and vip and does nothing until employee is loaded; setVIP
	 * calls it again after a toggle so the badge follows the new vip.
	 */
	private void updateUser() {
		if (employee != null) {
			AQuery aQuery = new AQuery(this);
			ImageOptions options = new ImageOptions();
			// Rounds the avatar with a corner radius of 90.
			options.round = 90;
			aQuery.id(img_avatar).image(employee.getAvatar(), options);
			if(vip == 1){
				text_status.setVisibility(View.VISIBLE);
				text_status.setText("VIP");
			}else{
				text_status.setVisibility(View.GONE);
				text_status.setText("");
			}
			text_user.setText(employee.getUname());
			img_sex.setVisibility(View.VISIBLE);
			// Sex 1 shows the male icon; any other value shows the female icon.
			img_sex.setImageResource((employee.getSex() == 1) ? R.drawable.my_icon_man : R.drawable.my_icon_woman);
			text_instance.setText("未知");
		}
	}

	@Override
	public void onClick(View v) {
		Intent it;
		switch (v.getId()) {
		case R.id.btn_makephone:
			// Calling and SMS need a loaded employee with a non-empty cellphone; otherwise the tap
			// does nothing.
			if (employee != null && !StringUtils.isNullOrEmpty(employee.getCellphone())) {
				Utils.makePhone(this, employee.getCellphone());
			}
			break;
		case R.id.btn_sendsms:
			if (employee != null && !StringUtils.isNullOrEmpty(employee.getCellphone())) {
				Utils.sendSMS(this, employee.getCellphone(), "");
			}
			break;
		case R.id.btn_chat:
			it = new Intent(CustomerDetailActivity.this, ChatActivity.class);
			User user = new User();
			// The user is filled only when name and uid exist, and the uid must be a decimal
			// integer for parseInt. Without them ChatActivity still starts, but with no extras.
			if (employee != null && employee.getUname() != null && employee.getUid() != null) {
				user.setUsername(employee.getUname());
				user.setID(Integer.parseInt(employee.getUid()));
				user.setHeader(employee.getAvatar());
				user.setNick(employee.getUname());
				user.setCellphone(employee.getCellphone());
				user.setUID(SettingLoader.getUserId(this));
				// The chat id is the uid with a kt prefix; for example, uid 42 gives kt42.
				it.putExtra("userId", "kt" + employee.getUid());
				it.putExtra("user", user);
			}
			TabMessageActivity.isCanRefelsh = true;
			startActivity(it);
			break;
		case R.id.title_bar_back_layout:
			finish();
			break;
		case R.id.title_bar_right_layout:
			showRightDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * Opens the action menu only after employee is loaded. The item array depends on vip; item 0
	 * deletes the customer and item 1 toggles VIP, both using the intent's userid.
	 */
	private void showRightDialog() {
		if (employee != null) {
			String shareDialogTitle = this.getString(R.string.customer_dialog_title);
			MMAlert.showAlert(this, 
					shareDialogTitle, 
					this.getResources().getStringArray((vip == 0)?R.array.select_customer_mode_array_one:R.array.select_customer_mode_array_two),
					null, 
					new MMAlert.OnAlertSelectId() {
						public void onClick(int whichButton) {
							switch (whichButton) {
							case 0:
								deleteMember(userid);
								break;
							case 1:
								setVIP(userid);
								break;
							default:
								break;
							}
						}
					});
		}
	}

	/* 设置VIP */
	protected void setVIP(String uid) {
		String baseURL = "https://www.store.example/index.php?app=api&mod=Customer&act=setCustomerVIP";
		RequestParams params = new RequestParams();
		params.put("oauth_token", UserManager.getUserToken(getApplicationContext()));
		params.put("oauth_token_secret", UserManager.getUserTokenSecret(getApplicationContext()));
		params.put("store_id", SettingLoader.getCurrentStoreId(this));
		params.put("uid", uid);
		// Sends the opposite of the current state: vip 0 sends 1, and any other value sends 0.
		params.put("vip",(vip == 0 ) ? 1+"" : 0+"");
		client.post(baseURL, params, new AsyncHttpResponseHandler() {
			private int resultCode = -1;

			@Override
			public void onStart() {
				super.onStart();
				showProgress("正在设置...");
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				LogUtil.e(content);
				if (!TextUtils.isEmpty(content)) {
					try {
						JSONObject jsonObject = new JSONObject(content);
						resultCode = jsonObject.getInt("status");
						if (resultCode == 1) {
							ToastUtils.showLong(CustomerDetailActivity.this, "设置成功");
							// Flips the local vip to match what was sent, then refreshes the
							// badge; RESULT_OK tells the caller that the customer changed.
							if(vip == 0){
								vip = 1;
							}else{
								vip = 0;
							}
							updateUser();
							setResult(RESULT_OK);
						} else {
							ToastUtils.showLong(CustomerDetailActivity.this, "设置失败");
						}

					} catch (JSONException e) {
						resultCode = -1;
						e.printStackTrace();
					}
				}
				// Progress is hidden here after any body, empty or not, since onFinish here only
				// calls super.
				dismissProgress();
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				dismissProgress();
				showPromptToast("网络正忙,请稍后再试");
			}
		});
	}

	/* 删除联系人 */
	protected void deleteMember(String uid) {
		String baseURL = "https://www.store.example/index.php?app=api&mod=Customer&act=delStoreCustomer";
		RequestParams params = new RequestParams();
		params.put("oauth_token", UserManager.getUserToken(getApplicationContext()));
		params.put("oauth_token_secret", UserManager.getUserTokenSecret(getApplicationContext()));
		params.put("store_id", SettingLoader.getCurrentStoreId(this));
		params.put("uid", uid);
		client.post(baseURL, params, new AsyncHttpResponseHandler() {
			private int resultCode = -1;

			@Override
			public void onStart() {
				super.onStart();
				showProgress("正在删除客户...");
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				LogUtil.e(content);
				if (!TextUtils.isEmpty(content)) {
					try {
						JSONObject jsonObject = new JSONObject(content);
						resultCode = jsonObject.getInt("status");
						if (resultCode == 1) {
							ToastUtils.showLong(CustomerDetailActivity.this, "删除成功");
							// RESULT_OK is set before finish so the calling screen receives it and
							// can drop the deleted customer.
							setResult(RESULT_OK);
							CustomerDetailActivity.this.finish();
						} else {
							ToastUtils.showLong(CustomerDetailActivity.this, "删除失败");
						}

					} catch (JSONException e) {
						resultCode = -1;
						e.printStackTrace();
					}
				}
				dismissProgress();
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				dismissProgress();
				showPromptToast("网络正忙,请稍后再试");
			}
		});
	}

}
