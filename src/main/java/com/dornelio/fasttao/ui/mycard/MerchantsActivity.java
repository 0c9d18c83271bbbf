/*
 * Lists the stores that belong to the current user and lets the user switch to one of them.
 * onCreate binds the title bar and list views, then posts a request. The response handler fills
 * mStoreList in onSuccess, and in onFinish it either binds a MyMerchantsAdapter over that list or
 * shows the server's message. Tapping a row writes the chosen store and its owner into
 * SettingLoader and flags the store and order tabs to reload. It then returns the uid and store id
 * to the caller as the activity result.
 */
package com.dornelio.fasttao.ui.mycard;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dornelio.android.fasttao.BaseActivity;
import com.dornelio.android.fasttao.R;
import com.dornelio.android.fasttao.TabOrderActivity;
import com.dornelio.android.fasttao.TabStoreActivity;
import com.dornelio.fasttao.adapter.MyMerchantsAdapter;
import com.dornelio.fasttao.bean.StoreBean;
import com.dornelio.fasttao.http.AsyncHttpResponseHandler;
import com.dornelio.fasttao.http.RequestParams;
import com.dornelio.fasttao.im.db.SettingLoader;
import com.dornelio.fasttao.ui.passport.SetStoreActivity;
import com.dornelio.fasttao.utils.LogUtil;
import com.dornelio.fasttao.utils.ToastUtils;
import com.dornelio.fasttao.utils.UserManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 我的店铺
public class MerchantsActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout mBackLayout = null;
	private TextView mTitle = null;
	private TextView mCommon_right = null;
	private ListView mList = null;
	private MyMerchantsAdapter adapter;
	/**
	 * Only the response handler fills this list. The adapter and the item-click handler both read
	 * this same list, so a row position indexes straight into it.
	 */
	private List<StoreBean> mStoreList = new ArrayList<StoreBean>();
	private LinearLayout mRightLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView needs the inflated layout, and the request is sent after it because the request
		// callbacks use mList.
		setContentView(R.layout.activity_merchants);
		initView();
		getMyMerchantsTask();
	}

	private void initView() {
		mBackLayout = (LinearLayout) findViewById(R.id.title_bar_back_layout);
		mRightLayout = (LinearLayout) findViewById(R.id.title_bar_right_layout);
		mTitle = (TextView) findViewById(R.id.topbar_title_TextView);
		mTitle.setText("我的店铺");
		mCommon_right = (TextView) findViewById(R.id.common_right_textview);
		// Empty text leaves the right-hand title button showing only the selector drawable set
		// below.
		mCommon_right.setText("");
		mCommon_right.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.common_topbar_right_button_selector));
		mList = (ListView) findViewById(R.id.mymerchants_lists_lv);

		setListener();
	}

	private void setListener() {
		mBackLayout.setOnClickListener(this);
		mRightLayout.setOnClickListener(this);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// With no stores loaded, a tap only closes the screen and sets no result, so the
				// caller receives the default cancelled code.
				if (!mStoreList.isEmpty()) {
					// These static flags are set so the store and order tabs reload for the newly
					// chosen store.
					TabStoreActivity.needRefresh = true;
					TabOrderActivity.needRefresh = true;
					Intent intent = new Intent();
					intent.putExtra("uid", mStoreList.get(position).getUid());
					intent.putExtra("storeid", mStoreList.get(position)
							.getStore_id());
					// All SettingLoader writes happen before setResult and finish, so the new
					// current store is already saved when the caller handles the result.
					SettingLoader.setCurrentStoreId(MerchantsActivity.this,
							mStoreList.get(position).getStore_id());
					SettingLoader.setCurrentStoreName(MerchantsActivity.this,
							mStoreList.get(position).getStore_name());
					SettingLoader.setUserId(MerchantsActivity.this,
							mStoreList.get(position).getUid());
					SettingLoader.setUserName(MerchantsActivity.this,
							mStoreList.get(position).getUname());
					SettingLoader.setCurretnStoreOwnerRoleId(MerchantsActivity.this, mStoreList.get(position).getRoleid());
					SettingLoader.setCurrentPhone(MerchantsActivity.this, mStoreList.get(position).getOwner_tel());
					SettingLoader.setCurrentStoreQrUrl(MerchantsActivity.this, mStoreList.get(position).getQrcode_url());
					SettingLoader.setCurrentSotreQrImg(MerchantsActivity.this, mStoreList.get(position).getQrcode_image());

					setResult(RESULT_OK, intent);
				}
				finish();
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_back_layout:
			finish();
			break;
		// Opens SetStoreActivity. The store list is fetched only in onCreate, so it is not
		// reloaded when the user returns here.
		case R.id.title_bar_right_layout:
			Intent intent = new Intent(this, SetStoreActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * 我的店铺任务
	 */
	private void getMyMerchantsTask() {
		String baseURL = "https://api.shop.example/index.php?app=api&mod=Shop&act=getUserStore";
		RequestParams params = new RequestParams();
		// The uid comes from SettingLoader, so once a store has been picked, the next request uses
		// that store's uid.
		params.put("uid", SettingLoader.getUserId(this));
		params.put("category_id", "");
		params.put("oauth_token", UserManager.getUserToken(getApplicationContext()));
	    params.put("oauth_token_secret", UserManager.getUserTokenSecret(getApplicationContext()));
		client.post(baseURL, params, new AsyncHttpResponseHandler() {

			// Shared by onSuccess and onFinish: onSuccess sets the code and message, and onFinish
			// acts on them. The value -1 means no usable response.
			private int resultCode = -1;
			private String msg = "";

			@Override
			public void onStart() {
				super.onStart();
				showProgress("正在加载,请稍等...");
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				LogUtil.d("content : " + content);
				if (!TextUtils.isEmpty(content)) {
					try {
						// Cleared first so that a repeated response replaces the list instead of
						// appending to it.
						mStoreList.clear();
						JSONObject jsonObject = new JSONObject(content);
						// Only status 1 reads the data array, and each element becomes a StoreBean
						// through its own parserJson.
						resultCode = jsonObject.getInt("status");
						msg = jsonObject.optString("msg");
						if (resultCode == 1) {
							JSONArray jsonarray = jsonObject.getJSONArray("data");
							for (int i = 0; i < jsonarray.length(); i++) {
								JSONObject item = jsonarray.getJSONObject(i);
								StoreBean bean = new StoreBean();
								bean.parserJson(item);
								mStoreList.add(bean);
							}
						}
					} catch (JSONException e) {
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
				showPromptToast("数据加载失败，请检查后再试");
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissProgress();
				// Status 1 binds the list and 0 shows nothing. Status -1 or any other code shows
				// msg, which stays empty when the body was empty or could not be parsed.
				switch (resultCode) {
				case 1:// 成功
					adapter = new MyMerchantsAdapter(MerchantsActivity.this,
							mStoreList);
					mList.setAdapter(adapter);
					break;
				case 0:
					break;
				case -1:
					ToastUtils.showShort(MerchantsActivity.this, msg);
					break;

				default:// 其它错误
					ToastUtils.showShort(MerchantsActivity.this, msg);
					break;
				}
			}

		});
	}

}
