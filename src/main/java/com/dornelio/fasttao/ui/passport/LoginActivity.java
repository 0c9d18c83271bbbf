/*
 * Logs a user in by phone number and password and routes them onward. The login button checks the
 * input, stores the credentials in FastTaoApplication and, when a network is present, posts them
 * in loginTask. That request's onSuccess parses the status, user id, tokens, store list and invite
 * list into the handler's own fields; onFinish then reads those fields to register a JPush alias,
 * log into the chat server and open the join-store list, the main tabs or store setup. A failed
 * chat login creates the chat account and logs in again. After parsing, the current location is
 * fetched and posted as a check-in.
 */
package com.dornelio.fasttao.ui.passport;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.baidu.location.BDLocation;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatConfig;
import com.easemob.chat.EMChatManager;
import com.easemob.util.HanziToPinyin;
import com.dornelio.android.fasttao.BaseActivity;
import com.dornelio.android.fasttao.FastTaoApplication;
import com.dornelio.android.fasttao.MainTabActivity;
import com.dornelio.android.fasttao.R;
import com.dornelio.android.fasttao.callback.LocationCallBack;
import com.dornelio.fasttao.bean.Constant;
import com.dornelio.fasttao.bean.InviteBean;
import com.dornelio.fasttao.bean.StoreBean;
import com.dornelio.fasttao.bean.User;
import com.dornelio.fasttao.core.StringUtils;
import com.dornelio.fasttao.http.AsyncHttpResponseHandler;
import com.dornelio.fasttao.http.RequestParams;
import com.dornelio.fasttao.im.db.SettingLoader;
import com.dornelio.fasttao.im.db.UserDao;
import com.dornelio.fasttao.ui.store.JoinStoreListActivity;
import com.dornelio.fasttao.utils.CurrentUserBean;
import com.dornelio.fasttao.utils.LogUtil;
import com.dornelio.fasttao.utils.SIMCardInfo;
import com.dornelio.fasttao.utils.ToastUtils;
import com.dornelio.fasttao.utils.UserManager;
import com.dornelio.fasttao.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private EditText user_phone_edittext, password_edittext;
	private Button login_btn;
	private TextView register_textview, find_pw_textview;
	private String user_phone;// 用户名
	private String user_password;// 密码
	private LinearLayout mBack = null;
	private TextView topbar_title_TextView;
	/**
	 * Filled only when the login response has a non-empty invite array; goJoinStoreList runs only
	 * when isInvite is 1, so the list it passes was filled by that same response.
	 */
	private ArrayList<InviteBean> mInviteBeans;// 邀请加入门店集合

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		// 登录界面，添加到页面管理中
		Utils.addPage(this);

		// getStringExtra returns null when the launching intent has no "tel_num" extra, which
		// replaces the field's initial value.
		tel_num = getIntent().getStringExtra("tel_num");

		initView();

		// 初始化取号的类
		siminfo = new SIMCardInfo(this);

		// 初始化push
		initPush();

	}

	private void initView() {
		mBack = (LinearLayout) findViewById(R.id.title_bar_back_layout);
		mBack.setOnClickListener(this);

		topbar_title_TextView = (TextView) findViewById(R.id.topbar_title_TextView);
		topbar_title_TextView.setText(R.string.login);

		findViewById(R.id.common_right_textview).setVisibility(View.INVISIBLE);

		login_btn = (Button) findViewById(R.id.login_btn);
		login_btn.setOnClickListener(this);

		register_textview = (TextView) findViewById(R.id.register_textview);
		register_textview.setOnClickListener(this);

		find_pw_textview = (TextView) findViewById(R.id.find_pw_textview);
		find_pw_textview.setOnClickListener(this);

		user_phone_edittext = (EditText) findViewById(R.id.user_phone_edittext);
		password_edittext = (EditText) findViewById(R.id.password_edittext);

		// Prefill order as written: the SIM number, then the number passed in, then the last saved
		// user name together with its password.
		if (siminfo != null) {
			user_phone_edittext.setText(siminfo.getNativePhoneNumber());
		} else if (tel_num != null) {
			user_phone_edittext.setText(tel_num);
		} else {
			user_phone_edittext.setText(FastTaoApplication.getInstance()
					.getUserName());
			password_edittext.setText(FastTaoApplication.getInstance()
					.getPassword());
		}
	}

	private void initPush() {
		// 初始化push
		JPushInterface.init(getApplicationContext());
	}

	/**
	 * Created during field initialisation on the main thread, so alias calls run on the main
	 * looper; setAlias posts here at once and the timeout branch of mAliasCallback posts the same
	 * message again later, so both go through one path.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SET_ALIAS:
				JPushInterface.setAliasAndTags(getApplicationContext(),
						(String) msg.obj, null, mAliasCallback);
				break;
			}
		}
	};
	private static final int MSG_SET_ALIAS = 1001;
	private static final int MSG_SET_TAGS = 1002;

	@Override
	protected void onResume() {
		// Set before super and cleared in onPause, so the static flag is true only while the most
		// recently resumed login screen is in front.
		isForeground = true;
		super.onResume();
	}

	@Override
	protected void onPause() {
		isForeground = false;
		super.onPause();
	}

	/**
	 * Code 0 needs no action. On 6002 the alias is posted again after 1000 * 60 ms, that is 60 s,
	 * and only while the device is connected, so a timeout while offline is not retried. Other
	 * codes are not retried either.
	 */
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			switch (code) {
			case 0:
				break;
			case 6002:
				// "Failed to set alias and tags due to timeout. Try again after 60s.";

				if (Utils.isConnected(getApplicationContext())) {
					mHandler.sendMessageDelayed(
							mHandler.obtainMessage(MSG_SET_ALIAS, alias),
							1000 * 60);
				}
				break;
			default:
				String logs = "Failed with errorCode = " + code;
				break;
			}
		}
	};
	public static boolean isForeground = false;

	/**
	 * 获取当前手机的相关信息
	 */
	private SIMCardInfo siminfo = null;
	private String tel_num = "";

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_back_layout:
			finish();
			break;
		case R.id.register_textview:
			Intent intent2 = new Intent(this, RegisterActivity.class);
			startActivity(intent2);
			break;
		case R.id.find_pw_textview:
			Intent intent3 = new Intent(this, RegisterActivity.class);
			intent3.putExtra("findpw", "findpw");
			startActivity(intent3);
			break;
		case R.id.login_btn:
			// 获取用户号码
			user_phone = user_phone_edittext.getText().toString();
			if (TextUtils.isEmpty(user_phone)) {
				user_phone_edittext.setError("请填写手机号码哦");
				return;
			} else {
				// The account is recorded before the length check, so it holds the typed value
				// even when that check rejects it.
				CurrentUserBean.getInstance().account = user_phone;
				// Only numbers starting with 1 are length-checked: a 10-digit number starting with
				// 1 is rejected, while one starting with any other digit passes at any length.
				if (user_phone.startsWith("1") && user_phone.length() != 11) {
					user_phone_edittext.setError("请输入正确的手机号码哦");
					return;
				}
				// 通过FastTaoApplication保存应用中唯一的用户名
				FastTaoApplication.getInstance().setUserName(user_phone);
			}
			// 获取用户密码
			user_password = password_edittext.getText().toString();
			if (TextUtils.isEmpty(user_password)) {
				password_edittext.setError("密码不能为空");
				return;
			} else {
				FastTaoApplication.getInstance().setPassword(user_password);
			}
			// A status of 0 means no connection; any other value goes on to loginTask.
			final int status = Utils.network_Identification(this);
			if (status == 0) {
				Toast.makeText(this, "您的手机没有联网，请联网后再试", Toast.LENGTH_SHORT).show();
			} else {
				loginTask();
			}

			break;
		}
	}

	/**
	 * The anonymous handler keeps per-request state in resultCode, msg, isStore, isInvite and
	 * categoryList. onSuccess fills that state and onFinish reads it, so the routing in onFinish
	 * relies on onSuccess having run first when a response arrives.
	 */
	private void loginTask() {
		final String baseURL = "https://www.shop.example/index.php?app=api&mod=Oauth&act=authorize";
		RequestParams params = new RequestParams();
		params.put("login", user_phone);
		params.put("passwd", user_password);
		client.post(baseURL, params, new AsyncHttpResponseHandler() {
			// Stays -1 when the request fails, the body is empty or the JSON can't be parsed;
			// onFinish treats -1 as an error and shows msg.
			private int resultCode = -1;
			private String msg = "";
			private int isStore = -1;
			private int isInvite = -1;
			private ArrayList<StoreBean> categoryList = new ArrayList<StoreBean>();

			@Override
			public void onStart() {
				super.onStart();
				showProgress("正在登陆,请稍等...");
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

				// 设置jpush 设置别名

				setAlias(SettingLoader.getUserId(LoginActivity.this));

				// Both 0 and 1 log into the chat server and route the user; only 1 also saves the
				// password and the current store. 2 and any other value just show the server's
				// msg.
				switch (resultCode) {
				case -1:
					showToast(msg);
					break;
				case 0:

					loginMsgServer(SettingLoader.getUserId(LoginActivity.this));

					// Any pending invite wins, and the user goes to the join list whether or not
					// they own a store. A store with no invite goes to the main tabs. Neither goes
					// to store setup.
					if (isStore == 1 && isInvite == 1) {
						// 假如有门店且有邀请注册
						goJoinStoreList();
					} else if (isStore == 1 && isInvite == 0) {
						goMainTabPage();
					} else if (isStore == 0 && isInvite == 1) {
						goJoinStoreList();
					} else {
						goSetStore();
					}
					break;

				case 1:

					SettingLoader.setPwd(LoginActivity.this, user_password);

					loginMsgServer(SettingLoader.getUserId(LoginActivity.this));

					// 保存门店的信息
					if (categoryList != null && categoryList.size() > 0) {
						// The last store in the list becomes the current store; with three stores,
						// index 2 is saved.
						StoreBean storeBean = categoryList
								.get(categoryList.size() - 1);

						SettingLoader.setCurrentStoreId(LoginActivity.this,
								storeBean.getStore_id());
						SettingLoader.setCurrentStoreName(LoginActivity.this,
								storeBean.getStore_name());
						SettingLoader.setCurretnStoreOwnerRoleId(
								LoginActivity.this, storeBean.getRoleid());
						SettingLoader.setCurrentPhone(LoginActivity.this,
								storeBean.getOwner_tel());
						SettingLoader.setCurrentStoreQrUrl(
								LoginActivity.this, storeBean.getQrcode_url());
						SettingLoader.setCurrentSotreQrImg(
								LoginActivity.this, storeBean.getQrcode_image());
					}

					// 假如有门店且有邀请注册
					if (isStore == 1 && isInvite == 1) {
						goJoinStoreList();
					} else if (isStore == 1 && isInvite == 0) {
						goMainTabPage();
					} else if (isStore == 0 && isInvite == 1) {
						goJoinStoreList();
					} else {
						goSetStore();
					}

					break;
				case 2:
					showToast(msg);
					break;
				default:
					showToast(msg);
					break;
				}
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);

				if (!TextUtils.isEmpty(content)) {
					try {
						JSONObject jsonObject = new JSONObject(content);
						resultCode = jsonObject.getInt("status");
						msg = jsonObject.getString("msg");

						// optString gives an empty string for a missing key instead of throwing,
						// so uid, tokens and uname are saved even when absent. A later getInt,
						// getString or getJSONArray on a missing key throws, which sets resultCode
						// to -1, but the writes already made stay in place.
						SettingLoader.setUserId(LoginActivity.this,
								jsonObject.optString("uid"));
						CurrentUserBean.getInstance().userID = jsonObject.optString("uid");
						String token = jsonObject
								.optString("oauth_token");
						UserManager.saveUserToken(LoginActivity.this, token);
						String oauth_token_secret = jsonObject
								.optString("oauth_token_secret");
						UserManager.saveUserTokenSecret(LoginActivity.this,
								oauth_token_secret);
						SettingLoader.setUserName(LoginActivity.this,
								jsonObject.optString("uname"));
						resultCode = jsonObject.getInt("status");

						// 获取门店数据
						JSONArray jsonarray = jsonObject
								.getJSONArray("store");
						if (jsonarray.length() > 0) {

							StoreBean bean = null;
							for (int i = 0; i < jsonarray.length(); i++) {
								JSONObject item = jsonarray.getJSONObject(i);
								bean = new StoreBean();
								bean.setStore_name(item
										.getString("store_name"));
								bean.setUid(item.getString("uid"));
								bean.setClosed(item
										.getInt("closed"));
								bean.setIs_admin(item
										.getString("roleid"));
								bean.setOwner_name(item
										.getString("owner_name"));
								// "login" is optional; without it the owner phone keeps the
								// StoreBean's default value.
								if (item.has("login")) {
									bean.setOwner_tel(item
											.getString("login"));
								}
								bean.setUname(item
										.getString("uname"));
								bean.setStore_id(item
										.getString("store_id"));
								bean.setRoleid(item
										.getString("roleid"));
								bean.setQrcode_url(item.getString("qrcode_url"));
								bean.setQrcode_image(item.getString("qrcode_image"));
								categoryList.add(bean);
							}
							isStore = 1;
						} else {
							isStore = 0;
						}

						// 假如有门店且有邀请加入门店
						JSONArray jsonarray2 = jsonObject
								.getJSONArray("invite");
						if (jsonarray2.length() > 0) {
							mInviteBeans = new ArrayList<InviteBean>();

							InviteBean mInviteBean = null;
							for (int j = 0; j < jsonarray2.length(); j++) {
								JSONObject jsonSubObject = jsonarray2
										.getJSONObject(j);
								mInviteBean = new InviteBean();
								mInviteBean.store_id = jsonSubObject
										.getString("store_id");
								mInviteBean.store_name = jsonSubObject
										.getString("store_name");
								mInviteBean.uid = jsonSubObject
										.getString("uid");
								mInviteBean.closed = jsonSubObject
										.getString("closed");
								mInviteBean.owner_name = jsonSubObject
										.getString("owner_name");
								mInviteBean.uname = jsonSubObject
										.getString("uname");
								mInviteBean.roleid = jsonSubObject
										.getString("roleid");
								mInviteBean.invite_code = jsonSubObject
										.getString("invite_code");
								mInviteBean.store_logo = jsonSubObject
										.getString("store_logo");
								mInviteBeans.add(mInviteBean);
							}
							isInvite = 1;
						} else {
							isInvite = 0;
						}

						// 设置门店的数据集
						FastTaoApplication.getInstance().setStoreList(
								categoryList);

						// 登录成功去更新用户的最新的地理位置
						FastTaoApplication.getInstance().getLocation(
								new LocationCallBack() {
									@Override
									public void callback(BDLocation location) {
										checkInLocation(
												location.getLatitude(),
												location.getLongitude(),
												location.getAddrStr());
									}
								});

					} catch (JSONException e) {
						resultCode = -1;
						e.printStackTrace();
					}
				} else {
					resultCode = -1;
				}
			}
		});
	}

	/**
	 * 跳转到门店设置界面
	 */
	private void goSetStore() {
		Intent intent = new Intent(LoginActivity.this, SetStoreActivity.class);
		intent.putExtra("canSkip", false);
		startActivity(intent);
	}

	/**
	 * 前往加入门店列表
	 */
	private void goJoinStoreList() {
		Intent intent = new Intent(LoginActivity.this,
				JoinStoreListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("invite", mInviteBeans);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * 前往首页
	 */
	private void goMainTabPage() {
		Intent intent = new Intent(LoginActivity.this, MainTabActivity.class);
		intent.putExtra("defaultView", 0);
		startActivity(intent);
	}

	/**
	 * 设置jpush 别名
	 * 
	 * @param alias
	 */
	private void setAlias(String alias) {
		if (TextUtils.isEmpty(alias)) {
			return;
		}
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));
	}

	/**
	 * 显示Toast提示
	 * 
	 * @param msg
	 */
	private void showToast(String msg) {
		ToastUtils.showShort(this, msg);
	}

	/**
	 * 向及时通讯服务器登录
	 * 
	 * @param userid
	 */
	private void loginMsgServer(String userid) {
		// Does nothing, without a message, when the phone or password field value is empty.
		if (!TextUtils.isEmpty(user_phone) && !TextUtils.isEmpty(user_password)) {
			final ProgressDialog pd = new ProgressDialog(this);
			pd.setCanceledOnTouchOutside(false);
			pd.setMessage("正在登陆...");
			pd.show();

			// The chat credentials come from the server user id, not the phone number, and the
			// password is passed through Utils.getMD5. The same uid therefore always maps to the
			// same chat account, which registerMsgServer creates with the same values.
			final String chatUsername = "kt" + userid;
			final String chatPassword = "ktpwd"
					+ userid;

			EMChatManager.getInstance().login(chatUsername,
					Utils.getMD5(chatPassword), new EMCallBack() {
						@Override
						public void onSuccess() {
							// 设置当前用户名和密码到公共容器
							FastTaoApplication.getInstance().setUserName(
									user_phone);
							FastTaoApplication.getInstance().setPassword(
									user_password);
							FastTaoApplication.getInstance().setUserId(userid);

							// The chat callback is treated as running off the UI thread, so the
							// dialog text change is posted to the UI thread.
							runOnUiThread(new Runnable() {
								public void run() {
									pd.setMessage("正在获取好友列表");
								}
							});

							try {
								// 到服务器更新自己的好友列表
								List<String> usernames = EMChatManager
										.getInstance().getContactUserNames();
								// Keyed by username, so a real contact whose name equals one of
								// the two constants below is replaced by the pseudo-contact.
								Map<String, User> userlist = new HashMap<String, User>();
								for (String username : usernames) {
									User user = new User();
									user.setUsername(username);
									setUserHearder(username, user);
									userlist.put(username, user);
								}
								// 添加好友和群聊
								User newFriends = new User();
								newFriends.setUsername(Constant.NEW_FRIENDS_USERNAME);
								newFriends.setNick("申请与通知");
								newFriends.setHeader("");
								userlist.put(Constant.NEW_FRIENDS_USERNAME,
										newFriends);
								User groupUser = new User();
								groupUser.setUsername(Constant.GROUP_USERNAME);
								groupUser.setNick("群聊");
								groupUser.setHeader("");
								userlist.put(Constant.GROUP_USERNAME,
										groupUser);

								// 保存好友列表到内存
								FastTaoApplication.getInstance()
										.setContactList(userlist);
								// 保存好友列表到sqllite
								UserDao dao = new UserDao(LoginActivity.this);
								List<User> users = new ArrayList<User>(
										userlist.values());
								dao.saveContactList(users);
							} catch (Exception e) {
							}

							pd.dismiss();

						}

						@Override
						public void onProgress(int progress, String status) {

						}

						@Override
						public void onError(int code, final String message) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									pd.dismiss();
									Toast.makeText(getApplicationContext(),
											"登录失败: " + message, Toast.LENGTH_SHORT).show();
									// Any chat login error is followed by an attempt to create the
									// account; if creation succeeds, registerMsgServer logs in
									// again.
									registerMsgServer(userid);
								}
							});
						}
					});
		}
	}

	/**
	 * 设置hearder属性，方便通讯中对联系人按header分类显示，以及通过右侧ABCD...字母栏快速定位联系人
	 * 
	 * @param username
	 * @param user
	 */
	protected void setUserHearder(String username, User user) {
		String headerName = null;
		if (!TextUtils.isEmpty(user.getNick())) {
			headerName = user.getNick();
		} else {
			headerName = user.getUsername();
		}
		if (username.equals(Constant.NEW_FRIENDS_USERNAME)) {
			user.setHeader("");
		} else if (Character.isDigit(headerName.charAt(0))) {
			user.setHeader("#");
		} else {
			user.setHeader(HanziToPinyin.getInstance()
					.get(headerName.substring(0, 1)).get(0).target.substring(0,
					1).toUpperCase());
			char header = user.getHeader().toLowerCase().charAt(0);
			if (header < 'a' || header > 'z') {
				user.setHeader("#");
			}
		}
	}

	/**
	 * 检查及更新用户的当前位置信息
	 * 
	 * @param lat
	 *            纬度
	 * @param lon
	 *            经度
	 * @param address
	 *            地址
	 */
	private void checkInLocation(final double lat, final double lon,
			final String address) {
		LogUtil.e("location check in");

		final String baseURL = "https://www.shop.example/index.php?app=api&mod=User&act=checkin";
		RequestParams params = new RequestParams();
		params.put("oauth_token",
				UserManager.getUserToken(getApplicationContext()));
		params.put("oauth_token_secret",
				UserManager.getUserTokenSecret(getApplicationContext()));
		// String concatenation uses Double.toString, so a latitude of 31.2 is sent as "31.2".
		params.put("latitude", lat + "");
		params.put("longitude", lon + "");
		params.put("address", address);

		// Cached before the request is sent, so the address is set even if the check-in fails.
		CurrentUserBean.getInstance().address = address;

		client.post(baseURL, params, new AsyncHttpResponseHandler() {
			private int resultCode = -1;

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);

				LogUtil.d("content : " + content);
				if (!StringUtils.isNull(content)) {
					try {
						JSONObject jsonObject = new JSONObject(content);
						resultCode = jsonObject.getInt("status");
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
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});

	}

	/**
	 * 注册到及时通讯服务器
	 * 
	 * @param userid
	 */
	private void registerMsgServer(final String userid) {
		if (!TextUtils.isEmpty(userid)) {

			if (!TextUtils.isEmpty(userid)) {
				final String HX_appkey = EMChatConfig.getInstance().APPKEY;
				new Thread(new Runnable() {
					public void run() {
						try {
							// 调用sdk注册方法
							String chatUsername = "kt"
									+ userid;
							String chatPassword = "ktpwd"
									+ userid;
							EMChatManager.getInstance().createAccountOnServer(
									chatUsername,
									Utils.getMD5(chatPassword));
							runOnUiThread(new Runnable() {
								public void run() {
									FastTaoApplication.getInstance()
											.setUserName(user_phone);
									Toast.makeText(getApplicationContext(),
											"注册成功", Toast.LENGTH_SHORT).show();
									loginMsgServer(userid);
								}
							});
						} catch (final Exception e) {
						}
					}
				}).start();
			}
		}
	}
}
