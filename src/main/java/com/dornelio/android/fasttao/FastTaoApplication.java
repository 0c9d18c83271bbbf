/*
 * Application object that sets up the app's SDKs once per process and holds state shared across
 * screens. onCreate stores the static context and instance first, then initializes image loading,
 * sharing, chat, the map engine, location and push, in that order. Login data is cached in fields
 * and persisted in the default SharedPreferences, while contact, store and category lists live
 * only in memory. Location fixes flow from the location client to MyLocationListenner, which
 * caches each fix, passes it to the registered callback and saves its address; getLocation serves
 * the cached fix or asks for a new one.
 */
package com.dornelio.android.fasttao;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.easemob.chat.ConnectionListener;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMMessage;
import com.easemob.chat.OnNotificationClickListener;
import com.dornelio.android.fasttao.callback.LocationCallBack;
import com.dornelio.fasttao.bean.GoodsCategoryBean;
import com.dornelio.fasttao.bean.StoreBean;
import com.dornelio.fasttao.bean.User;
import com.dornelio.fasttao.http.AsyncHttpClient;
import com.dornelio.fasttao.im.db.UserDao;
import com.dornelio.fasttao.ui.message.ChatActivity;
import com.dornelio.fasttao.utils.LogUtil;
import com.dornelio.fasttao.utils.PreferenceUtils;
import com.dornelio.fasttao.utils.SharedPreferencesHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FastTaoApplication extends Application {
	public LocationClient mLocationClient;

	public static final String strKey = "YOUR_BAIDU_MAP_KEY";

	public static Context applicationContext;
	private static FastTaoApplication instance;

	private BMapManager mBMapManager = null;

	private LocationCallBack callback;

	public static final int ID_STORE_CHANGE = 1;

	/**
	 * Static and only appended to; sendMsg posts an id such as ID_STORE_CHANGE to every handler
	 * added so far.
	 */
	private static ArrayList<Handler> handlers = new ArrayList<Handler>();

	public final String PREF_USERNAME = "username";
	private static final String PREF_PWD = "pwd";
	private static final String PREF_USERID = "userid";

	private String userName = null;
	private String password = null;
	private String userid = null;

	private Map<String, User> contactList;

	private ArrayList<StoreBean> storeList;

	private AsyncHttpClient client;

	private List<GoodsCategoryBean> mList = new ArrayList<GoodsCategoryBean>();

	@Override
	public void onCreate() {

		super.onCreate();

		// Assigned first because initImageLoader, PreferenceUtils and getUserName below read
		// applicationContext.
		applicationContext = this;

		instance = this;

		initImageLoader(applicationContext);

		// 分享 初始化
		ShareSDK.initSDK(applicationContext);

		// 环信即使聊天的 初始化
		Log.d("EMChat Demo", "initialize EMChat SDK");

		// 初始化SDK
		EMChat.getInstance().init(applicationContext);

		// 开启debug模式
		EMChat.getInstance().setDebugMode(true);

		EMChatOptions options = EMChatManager.getInstance().getChatOptions();

		// Chat invitations are not accepted automatically.
		options.setAcceptInvitationAlways(false);

		// 设置是否需要声音提示
		options.setUseSpeaker(PreferenceUtils.getInstance(applicationContext)
				.getSettingMsgSpeaker());

		options.setOnNotificationClickListener(new OnNotificationClickListener() {

			@Override
			public Intent onNotificationClick(EMMessage message) {

				// One-to-one messages open the chat keyed by the sender with chatType 1; anything
				// else is treated as a group message keyed by the recipient with chatType 2.
				Intent intent = new Intent(applicationContext,
						ChatActivity.class);

				EMMessage.ChatType chatType = message.getChatType();

				if (chatType == EMMessage.ChatType.Chat) { // 单聊信息

					intent.putExtra("userId", message.getFrom());

					intent.putExtra("chatType", 1);

				} else { // 群聊信息

					intent.putExtra("groupId", message.getTo());

					intent.putExtra("chatType", 2);

				}

				return intent;

			}
		});

		// 注册一个监听连接状态的listener
		EMChatManager.getInstance().addConnectionListener(
				new MyConnectionListener());

		// Contacts load from the local database only when a user name is stored and no list is set
		// yet; otherwise contactList stays null until setContactList.
		if (getUserName() != null && contactList == null) {

			UserDao dao = new UserDao(applicationContext);

			contactList = dao.getContactList();

		}

		initEngineManager(applicationContext);

		// Starts locating at launch, so a fix may already be cached before any screen calls
		// getLocation.
		initLocation();

		//在使用 SDK 各组间之前初始化 context 信息，传入 ApplicationContext  
        JPushInterface.setDebugMode(true);      //设置 Debug 模式  
        JPushInterface.init(this);  
        
        UmengUpdateAgent.setUpdateCheckConfig(false);
	}

	public static void addHandler(Handler handler) {

		handlers.add(handler);

	}

	/**
	 * Null entries are skipped, and each handler gets an empty message with this id through its
	 * own looper.
	 */
	public static void sendMsg(int id) {

		for (Handler handler : handlers) {

			if (handler != null) {

				handler.sendEmptyMessage(id);

			}
		}

	}

	public void initEngineManager(Context context) {
		if (mBMapManager == null) {
			mBMapManager = new BMapManager(context);
		}

		// init runs on every call, even when the manager already exists; a false result only shows
		// a toast and does not stop startup.
		if (!mBMapManager.init(strKey, new MyGeneralListener())) {
			Toast.makeText(getApplicationContext(),
					"BMapManager  初始化错误!", Toast.LENGTH_LONG).show();
		}
	}

	private void initLocation() {
		mLocationClient = new LocationClient(getApplicationContext()); // 声明LocationClient类
		LocationClientOption option = new LocationClientOption();

		option.setOpenGps(false);// 关闭gps
		option.setCoorType("gcj02"); // 设置坐标类型
		// A 5000 ms period is set, but the listener stops the client after every fix, so each
		// start yields one result.
		option.setScanSpan(5000);

		MyLocationListenner myListener = new MyLocationListenner();
		mLocationClient.registerLocationListener(myListener); // 注册监听函数
		mLocationClient.start();

	}

	private BDLocation mLocation;

	public static FastTaoApplication getInstance() {
		return instance;
	}

	/***************** image load start *************************************************************************************/
	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				// 线程优先级
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs()
				.build();

		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}


	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Stopping comes first, so even a null result ends this round; getLocation starts it
			// again when no fix is cached.
			mLocationClient.stop();

			if (location == null) {
				return;
			} else {
				// The fix is cached before the callback runs, so getCurrentLocation already
				// returns it inside the callback.
				FastTaoApplication.this.mLocation = location;
				if (callback != null) {
					callback.callback(location);
				}
				String address = location.getAddrStr();
				if (!TextUtils.isEmpty(address)) {
					// Saved under the gpsname key; an empty address leaves the earlier saved value
					// in place.
					showLocationText(address);
				}
			}
		}
	}

	public BDLocation getCurrentLocation() {

		return mLocation;
	}

	private void showLocationText(String name) {

		if (!TextUtils.isEmpty(name)) {
			SharedPreferencesHelper.writeData(getApplicationContext(),
					"gpsname", name);
		}
	}

	public Map<String, User> getContactList() {

		return contactList;
	}

	public void setContactList(Map<String, User> contactList) {

		this.contactList = contactList;
	}

	public ArrayList<StoreBean> getStoreList() {

		return storeList;
	}

	public void setStoreList(ArrayList<StoreBean> storeList) {

		this.storeList = storeList;
	}

	public List<GoodsCategoryBean> getmList() {
		return mList;
	}

	public void setmList(List<GoodsCategoryBean> mList) {
		this.mList = mList;
	}

	public String getUserName() {

		// Reads the preference once and caches it; returns null when no name was ever saved.
		if (userName == null) {

			userName = PreferenceManager.getDefaultSharedPreferences(
					applicationContext).getString(PREF_USERNAME, null);

		}

		return userName;

	}

	public String getPassword() {

		if (password == null) {

			password = PreferenceManager.getDefaultSharedPreferences(
					applicationContext).getString(PREF_PWD, null);
		}

		return password;

	}

	public void setUserName(String username) {

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(applicationContext);
		// The field changes only if commit succeeds; putting null removes the key, which is how
		// logout clears it.
		if (preferences.edit().putString(PREF_USERNAME, username).commit()) {
			userName = username;
		}

	}

	public void setPassword(String pwd) {

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(applicationContext);
		if (preferences.edit().putString(PREF_PWD, pwd).commit()) {
			password = pwd;
		}

	}

	public void setUserId(String userid) {

		if (userid != null) {

			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(applicationContext);
			if (preferences.edit().putString(PREF_USERID, userid).commit()) {
			}
		}
	}

	/**
	 * Writes userid to the same preference key as setUserId, without the null check, and returns
	 * nothing.
	 */
	public void getUserId(String userid) {

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(applicationContext);

		if (preferences.edit().putString(PREF_USERID, userid).commit()) {
		}
	}

	/**
	 * 退出登录
	 */
	public void logout() {

		// Clears the in-memory lists and the saved name and password, then logs out of chat.
		setUserId(null);
		setUserName(null);
		setPassword(null);
		setContactList(null);
		setStoreList(null);
		// 环信 退出
		EMChatManager.getInstance().logout();
	}

	public void getLocation(LocationCallBack call) {
		// Only the latest caller's callback is kept, and it also receives every later fix the
		// listener gets.
		this.callback = call;
		if (this.mLocation == null) {
			// the listener stops the client after each fix; a stopped client answers no request
			if (mLocationClient.isStarted()) mLocationClient.requestLocation(); else mLocationClient.start();
		} else {
			// With a fix cached, the caller gets it at once and no new fix is requested, so this
			// method never refreshes a cached location.
			call.callback(mLocation);
		}
	}

	class MyGeneralListener implements MKGeneralListener {
		@Override
		public void onGetNetworkState(int iError) {

			if (iError == 2) { // 网络连接错误

				LogUtil.e("您的网络出错啦！");
			} else if (iError == 3) { // 网络数据错误
				LogUtil.e("输入正确的检索条件！");
			}
		}

		@Override
		public void onGetPermissionState(int iError) {
			if (iError == 300) {
				// 授权Key错误：

				Log.e("map", "permissio denied. check your app key");
			}
		}
	}

	/**
	 * Registered in onCreate, but every callback is empty, so connection changes have no effect
	 * here.
	 */
	class MyConnectionListener implements ConnectionListener {

		@Override
		public void onConnecting(String progress) {

		}

		@Override
		public void onConnected() {

		}

		@Override
		public void onDisConnected(String errorString) {

		}

		@Override
		public void onReConnecting() {

		}

		@Override
		public void onReConnected() {

		}

	}
}
