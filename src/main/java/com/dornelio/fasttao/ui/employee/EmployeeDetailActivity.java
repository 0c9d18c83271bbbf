/*
 * Shows one store employee's profile and a day-grouped activity timeline, and lets the current
 * user phone, text or chat with that employee and manage them. onCreate reads the target uid and
 * flags from the Intent, builds the views and requests page 1 of the timeline. Each response fills
 * the shared keys/map collections that the adapter reads, then updateUI refreshes the header and
 * expands every day group. Scrolling to the bottom requests the next page. The title-bar menu is
 * built from the viewer's store role and the target's role, and it triggers invite, delete,
 * role-change or bookable-toggle requests; each updates local state when the server returns status
 * 1.
 */
package com.dornelio.fasttao.ui.employee;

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
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.dornelio.android.fasttao.BaseActivity;
import com.dornelio.android.fasttao.FastTaoApplication;
import com.dornelio.android.fasttao.R;
import com.dornelio.android.fasttao.TabMessageActivity;
import com.dornelio.fasttao.adapter.DetailInfoExpandAdapter;
import com.dornelio.fasttao.bean.Employee;
import com.dornelio.fasttao.bean.TimeLine;
import com.dornelio.fasttao.bean.User;
import com.dornelio.fasttao.core.StringUtils;
import com.dornelio.fasttao.http.AsyncHttpResponseHandler;
import com.dornelio.fasttao.http.RequestParams;
import com.dornelio.fasttao.im.db.MessageHistoryDao;
import com.dornelio.fasttao.im.db.SettingLoader;
import com.dornelio.fasttao.ui.message.ChatActivity;
import com.dornelio.fasttao.utils.LogUtil;
import com.dornelio.fasttao.utils.ToastUtils;
import com.dornelio.fasttao.utils.UserManager;
import com.dornelio.fasttao.utils.Utils;
import com.dornelio.fasttao.views.MMAlert;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the click listener for the title-bar areas and the three contact buttons in
 * setListener, so every tap goes through the single onClick switch.
 */
public class EmployeeDetailActivity extends BaseActivity implements View.OnClickListener {

	private TextView mTitle = null;
	private TextView mCommon_right = null;
	private LinearLayout mBackLayout;
	private LinearLayout mRightLayout;

	private ExpandableListView mDetailLv = null;
	private DetailInfoExpandAdapter adapter = null;

	/**
	 * Paging state: totalPages stays 0 until the first successful response, so the scroll listener
	 * cannot request page 2 before page 1 has loaded. nowPage is overwritten with the server's
	 * value on each status-1 reply.
	 */
	private int count;
	private int totalPages;
	private int nowPage = 1;
	/**
	 * Null until a response carries a "user" object; the contact buttons, the chat extras and the
	 * whole title-bar menu check it first.
	 */
	protected Employee employee;
	private LinearLayout btn_makephone;
	private LinearLayout btn_sendsms;
	private LinearLayout btn_chat;
	private ImageView img_avatar;
	private TextView text_status;
	private TextView text_user;
	private ImageView img_sex;
	private TextView text_instance;
	private String userid;
	private MessageHistoryDao mMessageHistoryDao;
	private String headicon;
	/**
	 * Keys holds the formatted days in first-seen order and map holds each day's entries. The
	 * adapter receives these same instances, so they must be changed in place and never
	 * reassigned.
	 */
	private ArrayList<String> keys = new ArrayList<String>();
	private HashMap<String, ArrayList<TimeLine>> map = new HashMap<String, ArrayList<TimeLine>>();
	/**
	 * Local copy of the bookable flag. It starts from the Intent extra, defaulting to false, and
	 * setOrder flips it after each successful change, so menu labels and the value sent always
	 * follow the last confirmed state.
	 */
	private boolean useable;
	private String username;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_detail);
		// A userid of "0" means the detail request is skipped and the menu offers re-invite and
		// delete instead; re-invite reads a separate "phone" extra.
		userid=getIntent().getStringExtra("userid"); 
		headicon=getIntent().getStringExtra("headicon");
		useable=getIntent().getBooleanExtra("useable", false);
		username=getIntent().getStringExtra("username");
		initView();

		mMessageHistoryDao = new MessageHistoryDao(this);
		// The DAO is created before the request starts, but the request only runs when userid is
		// usable.
		getEmployeeDetailsTask();
	}

	private void initView() {

		btn_makephone = (LinearLayout) findViewById(R.id.btn_makephone);
		btn_sendsms = (LinearLayout) findViewById(R.id.btn_sendsms);
		btn_chat = (LinearLayout) findViewById(R.id.btn_chat);
		mDetailLv = (ExpandableListView) findViewById(R.id.detail_info_list);
		
		// The title bar and profile widgets live in a list header, so they scroll with the
		// timeline instead of staying fixed.
		View view = View.inflate(this, R.layout.layout_timeline_top, null);

		mBackLayout = (LinearLayout) view.findViewById(R.id.title_bar_back_layout);
		mCommon_right = (TextView) view.findViewById(R.id.common_right_textview);
		mCommon_right.setText("...");
		mRightLayout = (LinearLayout) view.findViewById(R.id.title_bar_right_layout);

		img_avatar=(ImageView) view.findViewById(R.id.img_avatar);
		text_status=(TextView) view.findViewById(R.id.text_status);
		text_user=(TextView) view.findViewById(R.id.text_user);
		img_sex=(ImageView) view.findViewById(R.id.img_sex);
		text_instance=(TextView) view.findViewById(R.id.text_instance);

		// The header is added before setAdapter is called.
		mDetailLv.addHeaderView(view);

		// The adapter gets the live map and keys, so the paging code only has to append to them
		// and call notifyDataSetChanged.
		adapter = new DetailInfoExpandAdapter(this, map, keys);
		mDetailLv.setAdapter(adapter);
		mDetailLv.setGroupIndicator(null);

		mDetailLv.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// getCount includes the header view, so the last visible position equals count
				// minus one only when the final timeline row is on screen. Example: 1 header and 9
				// rows give count 10, which triggers at position 9.
				if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
					// On a failure, onFinish rolls nowPage back after this increment, so the same
					// page is requested again on the next scroll.
					if (nowPage < totalPages) {
						nowPage++;
						getEmployeeDetailsTask();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		mDetailLv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Returning true consumes group taps, so day groups cannot be collapsed; updateUI
				// expands them all.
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

	/**
	 * 联系人详情
	 * 
	 * uid 用户UID
	 * 
	 * store_id 当前商户ID
	 * 
	 * page 页码
	 * 
	 * oauth_token 用户key oauth_token_secret 用户secret
	 */
	private void getEmployeeDetailsTask() {
		// Nothing is requested for an empty uid or the "0" placeholder, which leaves the header
		// blank and employee null.
		if ( !StringUtils.isNullOrEmpty(userid) && !"0".equals(userid)) {

			String baseURL = "https://www.api-server.example/index.php?app=api&mod=Employee&act=getEmployeeTimeline";
			RequestParams params = new RequestParams();
			params.put("uid", userid);
			params.put("store_id", SettingLoader.getCurrentStoreId(this));
			params.put("oauth_token", UserManager.getUserToken(getApplicationContext()));
			params.put("oauth_token_secret", UserManager.getUserTokenSecret(getApplicationContext()));
			// nowPage is sent as the page number; the scroll listener has already incremented it
			// when loading more.
			params.put("page", nowPage + "");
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
					LogUtil.d("content : " + content);
					if (!TextUtils.isEmpty(content)) {
						try {
							JSONObject jsonObject = new JSONObject(content);
							// The profile is replaced whenever the reply contains "user", even if
							// status is not 1.
							if (jsonObject.has("user")) {
								JSONObject uJson = jsonObject.getJSONObject("user");
								if (uJson != null) {
									employee = new Employee();
									employee.parser(uJson);
								}
							}

							resultCode = jsonObject.getInt("status");
							if (1 == resultCode) {
								// These three keys are read with getInt, so a status-1 reply
								// missing any of them throws JSONException, lands in the catch and
								// skips updateUI.
								count = jsonObject.getInt("count");
								totalPages = jsonObject.getInt("totalPages");
								nowPage = jsonObject.getInt("nowPage");
								JSONArray jsonArray = jsonObject.getJSONArray("data");
								if (jsonArray != null && jsonArray.length() > 0) {
									for (int i = 0; i < jsonArray.length(); i++) {
										TimeLine timeline = new TimeLine();
										timeline.parser((JSONObject) jsonArray.opt(i));
										// Each entry's mtime is formatted to a day string that
										// serves both as the group title in keys and as the map
										// key. Entries from later pages that fall on an existing
										// day join that group instead of making a new one.
										if (!keys.contains(Utils.formatDay(timeline.getMtime()))) {
											keys.add(Utils.formatDay(timeline.getMtime()));
										}
										// A key whose value is null gets a fresh list; otherwise
										// the entry is appended to the existing list, keeping the
										// order the server sent.
										if (map .containsKey((Utils.formatDay(timeline.getMtime())))) {
											ArrayList<TimeLine> arrayList = map .get((Utils.formatDay(timeline.getMtime())));
											if (arrayList == null) {
												arrayList = new ArrayList<TimeLine>();
												arrayList.add(timeline);
												map .put(Utils.formatDay(timeline.getMtime()), arrayList);
											} else {
												arrayList.add(timeline);
											}

										} else {

											ArrayList<TimeLine> arrayList = new ArrayList<TimeLine>();
											arrayList.add(timeline);
											map .put( Utils.formatDay(timeline.getMtime()), arrayList);

										}
										
									}
								}
							} else {
								// Only status 0 replaces msg with the server's text. Other non-1
								// codes keep the empty string, which the toast in onFinish then
								// shows.
								if (resultCode == 0) {
									msg = jsonObject.getString("msg");
								}
							}
							// Runs for every status that parsed, so a profile sent with a non-1
							// status is still shown.
							updateUI();
						} catch (JSONException e) {
							// Forcing -1 here makes onFinish treat a malformed reply like a failed
							// load, which shows a toast and rolls the page back.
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
					// resultCode is still -1 here, so onFinish also takes the -1 branch after this
					// network toast.
					dismissProgress();
					showPromptToast("您的手机网络不可 用，请检查后再试");
				}

				@Override
				public void onFinish() {
					super.onFinish();
					dismissProgress();
					// Example: the scroll listener raised nowPage from 2 to 3 and that request
					// failed, so nowPage returns to 2 and the next scroll asks for page 3 again.
					// Page 1 is never decremented.
					if (resultCode != 1 && nowPage > 1) nowPage--; // 加载更多失败，下次仍请求这一页
					// Every code except 1 shows msg as a toast.
					switch (resultCode) {
					case -1: // 数据加载异常
						ToastUtils.showShort(EmployeeDetailActivity.this, msg);
						break;
					case 0:
						ToastUtils.showShort(EmployeeDetailActivity.this, msg);
						break;
					case 1:
						break;
					default:
						// 默认动作
						ToastUtils.showShort(EmployeeDetailActivity.this, msg);
						break;
					}
				}
			});
		}
	}

	protected void updateUI() {
		updateUser();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		// Expands every group, including ones added by earlier pages, because the group indicator
		// is hidden and taps are consumed.
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			mDetailLv.expandGroup(i);
		}

	}

	private void updateUser() {
		if (employee != null) {
			AQuery aQuery = new AQuery(this);
			ImageOptions options = new ImageOptions();
			// The avatar loads asynchronously through AQuery with default ImageOptions.
			aQuery.id(img_avatar).image(employee.getAvatar(), options);
			text_status.setVisibility(View.VISIBLE);
			text_status.setText(employee.getRolename());
			text_user.setText(employee.getUname());
			img_sex.setVisibility(View.VISIBLE);
			// Sex value 1 shows the male icon; any other value, including 0, shows the female
			// icon.
			img_sex.setImageResource(employee.getSex()==1?R.drawable.my_icon_man:R.drawable.my_icon_woman);
			// Coordinates are converted to integer microdegrees as GeoPoint expects; for example,
			// 31.2304 becomes 31230400.
			GeoPoint employeePoint = new GeoPoint((int) (employee.getLatitude() * 1E6), (int) (employee.getLongitude() * 1E6));
			
			if(FastTaoApplication.getInstance().getCurrentLocation()!=null){
				// The distance is measured from the location held by FastTaoApplication to the
				// employee's point, and the shown suffix labels it in metres.
				double distance = DistanceUtil.getDistance(employeePoint, new GeoPoint((int)(FastTaoApplication.getInstance().getCurrentLocation().getLatitude() * 1E6),((int)(FastTaoApplication.getInstance().getCurrentLocation().getLongitude() * 1E6))));
				BigDecimal b = new BigDecimal(distance);
				// BigDecimal rounds half-up to two decimals; for example, 1234.5678 becomes
				// 1234.57 before the unit is appended.
				text_instance.setText(b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "米");
			}else{
				text_instance.setText("未知");
			}
		}
	}

	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_makephone:
			// Both phone and SMS silently do nothing until the profile has loaded with a
			// cellphone.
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
			// ChatActivity is always started, but without extras unless the profile has both a
			// name and a uid.
			Intent intent = new Intent(this, ChatActivity.class);
			User user = new User();
			if(employee!=null&&employee.getUname()!=null&&employee.getUid()!=null){
				user.setUsername(employee.getUname());
				// Integer.parseInt throws NumberFormatException if the server's uid is not
				// numeric.
				user.setID(Integer.parseInt(employee.getUid()));
				user.setHeader(employee.getAvatar());
				user.setNick(employee.getUname());
				user.setCellphone(employee.getCellphone());
				user.setUID(SettingLoader.getUserId(this));
				// The chat peer id is the employee uid prefixed with "kt", while the User object
				// carries the plain numeric uid.
				intent.putExtra("userId", "kt"+employee.getUid());
				intent.putExtra("user", user);
			}
			// The static flag on TabMessageActivity is set before the chat opens.
			TabMessageActivity.isCanRefelsh = true;
			startActivity(intent);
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

	private void showRightDialog() {
		
		// The placeholder uid skips the profile check, because no profile is ever loaded for it.
		if("0".equals(userid)){
				MMAlert.showAlert(this, "邀请", new String[] { "重新邀请", "删除成员" }, null, new MMAlert.OnAlertSelectId() {
				@Override
				public void onClick(int whichButton) {
					switch (whichButton) {
					case 0:
						addMember(getIntent().getStringExtra("phone"));
						break;
					case 1:
						deleteMember(userid);
						break;
					default:
						break;
					}
				}
			});
		}else{
			// Every other menu needs the loaded profile, so tapping the title-bar area before the
			// first response does nothing.
			if (employee != null) {
				String shareDialogTitle = getString(R.string.customer_dialog_title);
				// The viewer's role in the current store selects the menu. With role "0" the
				// viewer gets only the bookable toggle, whoever the target is.
				if ("0".equals(SettingLoader.getCurretnStoreOwnerRoleId(this))) {
					MMAlert.showAlert(this, shareDialogTitle, new String[] { useable?"设为不可预约":"设为可预约"}, null, new MMAlert.OnAlertSelectId() {
						@Override
						public void onClick(int whichButton) {
							switch (whichButton) {
							case 0:
								// Sending "1" when currently bookable and "0" when not matches the
								// server's meaning of 0 as bookable and 1 as not bookable, so each
								// tap inverts the state.
								if(useable){
									setOrder(userid, "1");
								}else{
									setOrder(userid, "0");
								}
								break;
							default:
								break;
							}
						}
					});
				} else if ("1".equals(SettingLoader.getCurretnStoreOwnerRoleId(this))) {
					// With role "1", a viewer looking at their own profile gets only the bookable
					// toggle.
					if (SettingLoader.getUserId(this).equals(userid)) {
						MMAlert.showAlert(this, shareDialogTitle, new String[] { useable?"设为不可预约":"设为可预约"}, null, new MMAlert.OnAlertSelectId() {
							@Override
							public void onClick(int whichButton) {
								switch (whichButton) {
								case 0:
									if(useable){
										setOrder(userid, "1");
									}else{
										setOrder(userid, "0");
									}
									break;
								default:
									break;
								}
							}
						});
					} else {
						// The case numbers match positions in the label array, so reordering
						// labels needs the same change to the cases. A target with role "2" can be
						// demoted to "0".
						if ("2".equals(employee.getRoleid())) {
							MMAlert.showAlert(this, shareDialogTitle, new String[] { "删除成员",useable?"设为不可预约":"设为可预约", "设为店员" }, null, new MMAlert.OnAlertSelectId() {
								@Override
								public void onClick(int whichButton) {
									switch (whichButton) {
									case 0:
										deleteMember(userid);
										break;
									case 1:
										if(useable){
											setOrder(userid, "1");
										}else{
											setOrder(userid, "0");
										}
										break;
									case 2:
										setRole(userid, "0");
										break;
									default:
										break;
									}
								}
							});
						} else if ("0".equals(employee.getRoleid())) {
							// A target with role "0" can be promoted to "2". Targets with any
							// other role get no menu at all.
							MMAlert.showAlert(this, shareDialogTitle, new String[] { "删除成员",useable?"设为不可预约":"设为可预约", "设为店长" }, null, new MMAlert.OnAlertSelectId() {
								@Override
								public void onClick(int whichButton) {
									switch (whichButton) {
									case 0:
										deleteMember(userid);
										break;
									case 1:
										if(useable){
											setOrder(userid, "1");
										}else{
											setOrder(userid, "0");
										}
										break;
									case 2:
										setRole(userid, "2");
										break;
									default:
										break;
									}
								}
							});
						}
					}

				} else if ("2".equals(SettingLoader.getCurretnStoreOwnerRoleId(EmployeeDetailActivity.this))) {
					// With role "2", a viewer looking at themselves gets only the toggle.
					if (SettingLoader.getUserId(EmployeeDetailActivity.this).equals(userid)) {
						MMAlert.showAlert(this, shareDialogTitle, new String[] {useable?"设为不可预约":"设为可预约", }, null, new MMAlert.OnAlertSelectId() {
							@Override
							public void onClick(int whichButton) {
								switch (whichButton) {
								case 0:
									if(useable){
										setOrder(userid, "1");
									}else{
										setOrder(userid, "0");
									}
									break;
								default:
									break;
								}
							}
						});
					} else {
						// A viewer with role "2" can only delete or toggle targets with role "0";
						// no menu appears for others.
						if ("0".equals(employee.getRoleid())) {
							MMAlert.showAlert(this, shareDialogTitle, new String[] { "删除成员",useable?"设为不可预约":"设为可预约"}, null, new MMAlert.OnAlertSelectId() {
								@Override
								public void onClick(int whichButton) {
									switch (whichButton) {
									case 0:
										deleteMember(userid);
										break;
									case 1:
										if(useable){
											setOrder(userid, "1");
										}else{
											setOrder(userid, "0");
										}
										break;
									default:
										break;
									}
								}
							});
						}

					}

				}
			}
		}
		
	}

	/**
	 * Sends the invite again for the phone number given. Whatever the status, a parsed reply opens
	 * the SMS composer with the server's invite_phone and invite_message, each null if absent.
	 */
	public void addMember(String phone) {
		String baseURL = "https://www.api-server.example/index.php?app=api&mod=Employee&act=addStoreEmployee";
		RequestParams params = new RequestParams();
		params.put("oauth_token", UserManager.getUserToken(getApplicationContext()));
		params.put("oauth_token_secret", UserManager.getUserTokenSecret(getApplicationContext()));
		params.put("store_id", SettingLoader.getCurrentStoreId(this));
		// Whether the phone is null or empty is not checked here; the server's reply decides the
		// outcome.
		params.put("cellphone", phone);

		client.post(baseURL, params, new AsyncHttpResponseHandler() {
			private String msg;
			private int resultCode = -1;

			@Override
			public void onStart() {
				super.onStart();
				showProgress("正在发出邀请...");
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				if (!TextUtils.isEmpty(content)) {
					try {
						JSONObject jsonObject = new JSONObject(content);
						resultCode = jsonObject.getInt("status");
						if (resultCode == 1) {
							if (jsonObject.has("msg")) {
								msg = jsonObject.getString("msg");
							}
							String cellphone = null;
							String message = null;

							if (jsonObject.has("invite_phone")) {
								cellphone = jsonObject.getString("invite_phone");
							}
							if (jsonObject.has("invite_message")) {
								message = jsonObject.getString("invite_message");
							}
							Utils.sendSMS(EmployeeDetailActivity.this, cellphone, message);
						} else {
							// On a non-1 status, msg is read with getString, so a missing "msg"
							// throws and resultCode becomes -1.
							msg = jsonObject.getString("msg");
							String cellphone = null;
							String message = null;

							if (jsonObject.has("invite_phone")) {
								cellphone = jsonObject.getString("invite_phone");
							}
							if (jsonObject.has("invite_message")) {
								message = jsonObject.getString("invite_message");
							}
							Utils.sendSMS(EmployeeDetailActivity.this, cellphone, message);
						}

					} catch (JSONException e) {
						resultCode = -1;
						e.printStackTrace();
					}
				}
				// The progress dialog is dismissed in onSuccess and onFailure rather than in
				// onFinish, so both paths close it exactly once.
				dismissProgress();
			}

			@Override
			public void onFinish() {

				// Any non-1 result shows msg. msg starts null here and stays null when the body is
				// empty.
				switch (resultCode) {
				case -1: // 数据加载异常
					ToastUtils.showShort(EmployeeDetailActivity.this, msg);
					break;
				case 0: // 添加人员信息列表失败
					ToastUtils.showShort(EmployeeDetailActivity.this, msg);
					break;
				case 1: // 添加人员信息成功
					break;
				default:
					// 默认动作
					ToastUtils.showShort(EmployeeDetailActivity.this, msg);
					break;
				}
				super.onFinish();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				dismissProgress();
				showPromptToast("您的手机网络不可 用，请检查后再试");
			}

		});
	}

	/**
	 * 设置/取消 店长
	 * 
	 * 如果是普通员工，则设为店长 ，如果是店长，则设为普通员工
	 * 
	 * Method: setEmployeeRoleid store_id 当前商户的id uid 被操作的用户的UID roleid
	 * 角色标记: 0=普通员工，2=店长 Post: oauth_token 用户key
	 * oauth_token_secret 用户secret
	 */
	protected void setRole(String uid, String roleid) {

		// Nothing is sent unless the profile is loaded and has a role, because the success path
		// writes the new role back into employee.
		if (employee != null && !StringUtils.isNullOrEmpty(employee.getRoleid())) {

			String baseURL = "https://www.api-server.example/index.php?app=api&mod=Employee&act=setEmployeeRoleid";
			RequestParams params = new RequestParams();
			params.put("oauth_token", UserManager.getUserToken(getApplicationContext()));
			params.put("oauth_token_secret", UserManager.getUserTokenSecret(getApplicationContext()));
			params.put("store_id", SettingLoader.getCurrentStoreId(this));
			params.put("uid", uid);
			params.put("roleid", roleid);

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
								ToastUtils.showLong(EmployeeDetailActivity.this, "设置成功");
								// Updating the cached role makes the next menu offer the opposite
								// promotion. The role name shown in the header stays the same
								// until a new detail response arrives.
								employee.setRoleid(roleid);
							} else {
								ToastUtils.showLong(EmployeeDetailActivity.this, "设置失败");
							}
						} catch (JSONException e) {
							resultCode = -1;
							e.printStackTrace();
						}
					}
					// Success and failure both show a long toast here; onFinish adds nothing.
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

	/**
	 * 设置员工是否可预约
	 * @param order 可约标记
	 * 
	 * 
	 * Method: setEmployeeUseable
	 * 说明:如果员工是可预约状态,参数useable=1则为不可预约,useable=0则为可预约 
	 * store_id 当前商户的id 
	 * uid 被操作的用户的UID 
	 * useable 可约标记: 0=可预约，1=不可预约
	 * Post: oauth_token 用户key oauth_token_secret
	 */
	protected void setOrder(String uid, String order) {

		String baseURL = "https://www.api-server.example/index.php?app=api&mod=Employee&act=setEmployeeUseable";
		RequestParams params = new RequestParams();
		params.put("oauth_token", UserManager.getUserToken(getApplicationContext()));
		params.put("oauth_token_secret", UserManager.getUserTokenSecret(getApplicationContext()));
		params.put("store_id", SettingLoader.getCurrentStoreId(this));
		params.put("uid", uid);
		// The order value is sent as given; callers choose "1" or "0" from the current useable
		// flag.
		params.put("useable", order);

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
							ToastUtils.showLong(EmployeeDetailActivity.this, "设置成功");
							// The flag flips only on a confirmed status 1, so a failed or
							// malformed reply leaves both the menu labels and the next value sent
							// unchanged.
							EmployeeDetailActivity.this.useable=!EmployeeDetailActivity.this.useable;
						} else {
							ToastUtils.showLong(EmployeeDetailActivity.this, "设置失败");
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

	
	
	/**  删除员工
	 * Method: delStoreEmployee 说明:删除当前商户的员工 store_id 当前商户ID uid
	 * 被删除的员工的UID Post: oauth_token 用户key oauth_token_secret 用户secret
	 */
	protected void deleteMember(String uid) {

		String baseURL = "https://www.api-server.example/index.php?app=api&mod=Employee&act=delStoreEmployee";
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
				showProgress("正在删除店员...");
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
							ToastUtils.showLong(EmployeeDetailActivity.this, "删除成功");
							// The activity reports RESULT_OK and closes, telling the one that
							// started it for a result that the member was removed.
							EmployeeDetailActivity.this.setResult(RESULT_OK);
							EmployeeDetailActivity.this.finish();
						} else {
							ToastUtils.showLong(EmployeeDetailActivity.this, "删除失败");
						}
					} catch (JSONException e) {
						resultCode = -1;
						e.printStackTrace();
					}
				}
				// This runs after finish() has been called on success, which is harmless because
				// it only closes the progress dialog.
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
