/*
 * Shows the "my card" tab for the user's current store. On creation it posts a request for the
 * user's store record and parses the first entry of the reply's data array into the shared
 * currentStore. It then fills the header images and texts from that record. Taps on the panels
 * open other screens; four of those are started for a result, and onActivityResult fetches the
 * store record again when the returned intent asks for it. The open/closed panel toggles the store
 * by posting one of two requests, chosen from currentStore's closed flag. uid and storeid hold the
 * ids last returned by a child screen and take priority over the ids kept by SettingLoader.
 */
package com.dornelio.android.fasttao;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.dornelio.fasttao.bean.StoreBean;
import com.dornelio.fasttao.http.AsyncHttpResponseHandler;
import com.dornelio.fasttao.http.RequestParams;
import com.dornelio.fasttao.im.db.SettingLoader;
import com.dornelio.fasttao.ui.mycard.BusinessReportActivity;
import com.dornelio.fasttao.ui.mycard.MemberActivity;
import com.dornelio.fasttao.ui.mycard.MerchantsActivity;
import com.dornelio.fasttao.ui.mycard.MyAccountActivity;
import com.dornelio.fasttao.ui.mycard.MyDataActivity;
import com.dornelio.fasttao.ui.mycard.MyLifeActivity;
import com.dornelio.fasttao.ui.mycard.StoreDataActivity;
import com.dornelio.fasttao.ui.setting.BindThirdAccountActivity;
import com.dornelio.fasttao.ui.setting.FastTaoSetActivity;
import com.dornelio.fasttao.utils.LogUtil;
import com.dornelio.fasttao.utils.UserManager;
import com.dornelio.fasttao.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class TabMycardActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult; they
	 * only need to differ from each other.
	 */
	private static final int ID_MEMBER = 104;
	private static final int ID_MERCHANT = 101;
	private static final int ID_MYDATA = 103;
	private static final int ID_STOREDATA = 102;

	private LinearLayout mMyLife = null;
	private LinearLayout mReport = null;
	private LinearLayout mMember = null;
	private LinearLayout mMerchants = null;
	private ImageView mTopHeader = null;
	private LinearLayout mMyData = null;
	private LinearLayout mAccount = null;
	private TextView mOpening = null;

	private RelativeLayout mOpenLayout = null;
	private LinearLayout setting_layout;
	private LinearLayout bind_account_layout;

	private AQuery mAQuery;
	private TextView username_tv;
	private ImageView user_icon;
	private TextView user_name;
	private TextView btn_points;
	private TextView employee_count;
	/**
	 * Shared by every request callback: getMyCardInfo fills it, opening and closed flip its closed
	 * flag, and it is passed as an extra to the store data and member screens. It is created at
	 * declaration, so onClick can read it before any reply has arrived.
	 */
	private StoreBean currentStore = new StoreBean();
	/**
	 * These stay null until a child screen returns them; while either is empty, onClick falls back
	 * to the ids from SettingLoader.
	 */
	private String storeid ;
	private String uid ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycard);
		// Created before initView because the first fetch, started there, ends in setUserInfo,
		// which loads images through it.
		mAQuery = new AQuery(this);

		initView();
	}

	private void initView()
	{
		mMyLife = (LinearLayout) findViewById(R.id.my_life_layout);
		mReport = (LinearLayout) findViewById(R.id.business_report_layout);
		mMember = (LinearLayout) findViewById(R.id.member_layout);
		setting_layout = (LinearLayout) findViewById(R.id.setting_layout);
		bind_account_layout = (LinearLayout) findViewById(R.id.bind_account_layout);
		mMerchants = (LinearLayout) findViewById(R.id.mycard_left);
		mTopHeader = (ImageView) findViewById(R.id.mycard_top_header_iv);
		mMyData = (LinearLayout) findViewById(R.id.mycard_mydata_layout);
		mAccount = (LinearLayout) findViewById(R.id.mycard_account_layout);
		username_tv = (TextView) findViewById(R.id.username_tv);
		mOpening = (TextView) findViewById(R.id.mycard_opening_tv);
		mOpenLayout = (RelativeLayout) findViewById(R.id.mycard_opening_layout);
		user_icon = (ImageView) findViewById(R.id.user_icon);
		user_name = (TextView) findViewById(R.id.user_name);
		btn_points = (TextView) findViewById(R.id.btn_points);
		employee_count = (TextView) findViewById(R.id.employee_count);
		
		// Listeners are attached before the fetch is sent, so a tap can arrive while currentStore
		// still holds no reply; the toggle then decides from the bean's initial closed value.
		// Passing true makes only this first fetch show a progress dialog.
		setListener();
		getMyCardInfo(SettingLoader.getUserId(this),SettingLoader.getCurrentStoreId(this),true);
	}

	private void setListener()
	{
		mMyLife.setOnClickListener(this);
		mReport.setOnClickListener(this);
		mMember.setOnClickListener(this);
		setting_layout.setOnClickListener(this);
		bind_account_layout.setOnClickListener(this);

		mMerchants.setOnClickListener(this);
		mTopHeader.setOnClickListener(this);
		mMyData.setOnClickListener(this);
		mAccount.setOnClickListener(this);
		mOpenLayout.setOnClickListener(this);
	}
	
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A result that comes back with no intent is ignored entirely, including the call to
		// super.
		if(data != null){
		switch(resultCode){
			case RESULT_OK:
				switch(requestCode){
					// Picking a store always sends ID_STORE_CHANGE, even when the returned ids are
					// empty and no fetch follows. The ids are kept in the fields, so later
					// open/closed taps act on the picked store.
					case ID_MERCHANT:
						uid = data.getStringExtra("uid");
						storeid = data.getStringExtra("storeid");
						if(!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(storeid)){
							getMyCardInfo(uid,storeid,false);
						}						
						FastTaoApplication.sendMsg(FastTaoApplication.ID_STORE_CHANGE);
						break;
					case ID_STOREDATA:
						// The store data screen only triggers a new fetch when it returns
						// change=true together with both ids; false keeps this refresh silent,
						// with no progress dialog.
						if(data.getBooleanExtra("change", false)){
							uid = data.getStringExtra("uid");
							storeid = data.getStringExtra("storeid");
							if(!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(storeid)){
								getMyCardInfo(uid,storeid,false);
							}
						}
						break;
					case ID_MYDATA:
						if(data.getBooleanExtra("change", false)){
							uid = data.getStringExtra("uid");
							storeid = data.getStringExtra("storeid");
							if(!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(storeid)){
								getMyCardInfo(uid,storeid,false);
							}
						}
						break;
					case ID_MEMBER:
						// The member screen returns no ids, so its refresh reads both ids from
						// SettingLoader rather than from the fields.
						if(data.getBooleanExtra("refresh", false)){
							getMyCardInfo(SettingLoader.getUserId(this),SettingLoader.getCurrentStoreId(this),false);
						}
						break;
				}
		}
		super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Dispatches on the tapped view's id; every branch opens another screen except the open/closed
	 * panel, which sends a request.
	 */
	@Override
	public void onClick(View v)
	{

		switch (v.getId())
		{
		case R.id.mycard_opening_layout:
		{
				// 更新营业状态
			Animation shake = AnimationUtils.loadAnimation(this, R.anim.anim); 
			// Resetting before each start makes the shake replay from the beginning on every tap,
			// and setFillAfter(false) returns the layout to its resting place afterwards.
			shake.reset();
	    	shake.setFillAfter(false); 
			mOpenLayout.startAnimation(shake);
		    // A closed flag of 0 is read as open, so tapping an open store sends the close
		    // request; any other value sends the open request. For example, getClosed() returning
		    // 1 leads to opening(...). The label only changes once the server answers with status
		    // 1.
		    if(currentStore.getClosed()==0){
		    	if(!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(storeid)){
		    		closed(uid,storeid);//关闭店铺
		    	}else{
		    		closed(SettingLoader.getUserId(this),SettingLoader.getCurrentStoreId(this));
		    	}
				
			}else{
				if(!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(storeid)){
					opening(uid,storeid);//打开店铺
		    	}else{
		    		opening(SettingLoader.getUserId(this),SettingLoader.getCurrentStoreId(this));
		    	}
			}
			break;
		}
		case R.id.mycard_top_header_iv:
		{
			// Started for a result so that onActivityResult can fetch the store record again when
			// this screen reports a change.
			Intent data_intent = new Intent(this, StoreDataActivity.class);
			data_intent.putExtra("currentstore",currentStore);
			startActivityForResult(data_intent,ID_STOREDATA);
			break;
		}
		case R.id.mycard_mydata_layout:
		{
			Intent mydata = new Intent(this,MyDataActivity.class);
			startActivityForResult(mydata,ID_MYDATA);
			break;
		}
		case R.id.mycard_left:
		{
			Intent merchants_Intent = new Intent(this, MerchantsActivity.class);
			startActivityForResult(merchants_Intent,ID_MERCHANT);
			break;
		}
		case R.id.mycard_account_layout:
		{
			
			Intent myaccount = new Intent(this,MyAccountActivity.class);
			startActivity(myaccount);
			break;
		}
		case R.id.my_life_layout:
		{
			Intent life_Intent = new Intent(this, MyLifeActivity.class);
			startActivity(life_Intent);

			break;
		}
		case R.id.business_report_layout:
			Intent repost_intent = new Intent(this,BusinessReportActivity.class);
			startActivity(repost_intent);
			break;
		case R.id.member_layout:
		{
			Intent member_Intent = new Intent(this, MemberActivity.class);
			member_Intent.putExtra("currentStore", currentStore);
			startActivityForResult(member_Intent,ID_MEMBER);
			break;
		}

		case  R.id.bind_account_layout:
		{
			Intent intent_binda = new Intent(this, BindThirdAccountActivity.class);
			startActivity(intent_binda);
			break;
		}
		case R.id.setting_layout:
		{
			Intent intent = new Intent(this, FastTaoSetActivity.class);
			startActivity(intent);
			break;
		}
		}

	}

	// 获取我的信息
	private void getMyCardInfo(String uid,String store_id,final boolean show)
	{
		String baseURL = "https://shop.example/index.php?app=api&mod=Shop&act=getUserStore";

		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("store_id", store_id);
		params.put("oauth_token", UserManager.getUserToken(getApplicationContext()));	
		params.put("oauth_token_secret",UserManager.getUserTokenSecret(getApplicationContext()));
	
		client.post(baseURL, params, new AsyncHttpResponseHandler()
		{
			private String msg = "";
			// Starts at -1 and becomes 1 only when the reply parses with status 1; onFinish reads
			// it to decide whether to refresh the views.
			private int resultCode = -1;

			@Override
			public void onStart()
			{
				super.onStart();
				if(show){
				showProgress("正在获取个人资料,请稍等...");}
			}

			@Override
			public void onSuccess(String content)
			{
				super.onSuccess(content);
				LogUtil.d("content : " + content);
				// An empty body and a JSON error both leave resultCode at -1, so setUserInfo is
				// skipped and the views keep their previous values.
				if (!TextUtils.isEmpty(content))
				{

					try
					{
						JSONObject jsonObject = new JSONObject(content);
						// status 1: success
						resultCode = jsonObject.getInt("status");
						if (resultCode == 1)
						{		
							 // 获取应该是对象，如果是有数组构成，应该取出数组后获取对象
							JSONObject dataObject = jsonObject.getJSONArray("data").getJSONObject(0);
							// Only the first element of data is parsed; an empty array throws a
							// JSONException, which is caught and resets resultCode to -1. If
							// my_avatar is missing, the bean has already been updated, but
							// resultCode still ends at -1, so the views are not refreshed.
							currentStore.parserJson(dataObject);
							SettingLoader.setUserHead(TabMycardActivity.this, dataObject.getString("my_avatar"));
						}
					}
					catch (JSONException e)
					{
						resultCode = -1;
						e.printStackTrace();
					}
				}
				else
				{
					resultCode = -1;
				}

			}

			@Override
			public void onFailure(Throwable error, String content)
			{
				super.onFailure(error, content);
				// The progress dialog is dismissed only if this fetch showed one, but the network
				// toast is shown on every failure, including silent refreshes.
				if(show){
				dismissProgress();}
				showPromptToast("您的手机网络不可用，请检查后再试");
			}

			@Override
			public void onFinish()
			{
				super.onFinish();
				// The open/closed label is set from getState on every finish, even after a
				// failure, so it reflects whatever the bean last held. "1" shows the open text;
				// any other value, including null, shows the closed text.
				if(show){
				dismissProgress();}
				//解析店铺是否营业
				if ("1".equals(currentStore.getState()))
				{
					mOpening.setText("营业");
				}
				else
				{
					mOpening.setText("打烊");

				}
				if (resultCode == 1)
				{
					setUserInfo();
				}
			}
		});
	}
	private void setUserInfo() {
		if(currentStore!=null){
			// The store logo is requested at 80 dp width, while the user avatar below passes 0.
			displayHeader(mTopHeader, currentStore.getStore_logo(), 80,
					R.drawable.icon_store);
			username_tv.setText(currentStore.getStore_name());
			displayHeader(user_icon, currentStore.getUavatar(), 0,
					R.drawable.user_icon_big);
			user_name.setText(currentStore.getUname());
			btn_points.setText(currentStore.getRolename());
			employee_count.setText(currentStore.getEmployees());
		}
	}
	private void displayHeader(ImageView img, String imgurl, int width,
			int defaultIcon) {
		ImageOptions options = new ImageOptions();
		// The width is given in dp and converted to pixels for this device. The preset bitmap is
		// decoded from the default drawable and shown until the image at imgurl has loaded.
		options.targetWidth = Utils.dip2px(this, width);
		options.preset = BitmapFactory.decodeResource(getResources(),
				defaultIcon);
		mAQuery.id(img).image(imgurl, options);
	}

	/**
	 * Posts the open request with the same token pair as the fetch. On status 1 it sets the closed
	 * flag to 0 and the open label locally, without fetching the store record again, so the next
	 * tap on the panel sends the close request.
	 */
	public void opening(String uid, String storeid)
	{
		String baseURL = "https://shop.example/index.php?app=api&mod=Shop&act=setStoreOpen";
		
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("oauth_token", UserManager.getUserToken(getApplicationContext()));	
		params.put("oauth_token_secret",UserManager.getUserTokenSecret(getApplicationContext()));
		params.put("store_id", storeid);
		client.post(baseURL, params, new AsyncHttpResponseHandler()
		{
			private int resultCode = -1;

			@Override
			public void onStart()
			{
				super.onStart();
				showProgress("正在更新店铺状态...");
			}

			@Override
			public void onSuccess(String content)
			{
				super.onSuccess(content);
				if (!TextUtils.isEmpty(content))
				{
					try
					{
						JSONObject jsonObject = new JSONObject(content);
						// status 1: success
						resultCode = jsonObject.getInt("status");
						if(resultCode == 1){
							currentStore.setClosed(0);
							mOpening.setText("营业");
						}
					}
					catch (JSONException e)
					{
						resultCode = -1;
						e.printStackTrace();
					}
				}
				// Runs on every successful reply, including a non-1 status or a parse failure; in
				// those cases the flag and label stay unchanged and no message is shown.
				dismissProgress();
			}

			@Override
			public void onFinish()
			{
				super.onFinish();

			}

			@Override
			public void onFailure(Throwable error, String content)
			{
				super.onFailure(error, content);
				dismissProgress();
				showPromptToast("您的手机网络不可 用" + "，请检查后再试");
			}
		});
	}

	/**
	 * Mirrors opening: on status 1 it sets the closed flag to 1 and shows the closed label.
	 * Because onClick reads getClosed, the next tap then sends the open request.
	 */
	public void closed(String uid, String storeid)
	{
		String baseURL = "https://shop.example/index.php?app=api&mod=Shop&act=setStoreClosed";
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("oauth_token", UserManager.getUserToken(getApplicationContext()));	
		params.put("oauth_token_secret",UserManager.getUserTokenSecret(getApplicationContext()));
		params.put("store_id", storeid);
		client.post(baseURL, params, new AsyncHttpResponseHandler()
		{
			private int resultCode = -1;

			@Override
			public void onStart()
			{
				super.onStart();
				showProgress("正在更新店铺状态...");
			}

			@Override
			public void onSuccess(String content)
			{
				super.onSuccess(content);
				if (!TextUtils.isEmpty(content))
				{

					try
					{
						JSONObject jsonObject = new JSONObject(content);
						// status 1: success
						resultCode = jsonObject.getInt("status");
						if(resultCode == 1){
							currentStore.setClosed(1);
							mOpening.setText("打烊");
						}
					}
					catch (JSONException e)
					{
						resultCode = -1;
						e.printStackTrace();
					}
				}
				// The dialog is dismissed whatever the status turned out to be; onFinish adds
				// nothing, and a failed request is dismissed in onFailure instead.
				dismissProgress();
			}

			@Override
			public void onFinish()
			{
				super.onFinish();

			}

			@Override
			public void onFailure(Throwable error, String content)
			{
				super.onFailure(error, content);
				dismissProgress();
				showPromptToast("您的手机网络不可 用" + "，请检查后再试");
			}
		});

	}
}
