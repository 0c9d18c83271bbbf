/*
 * Lists people near the device's current location in a pull-to-refresh list backed by a shared
 * list of Friend objects. A location is requested through the application on start and on each
 * pull-down, and each fix is sent to getNearByPeopleTask with the current page. Pulling up
 * requests the next page using the last known location. Replies replace the list on page 1 and
 * append to it on later pages, and updateUI binds or refreshes the adapter. Tapping a row opens
 * the member or non-member detail screen, passing the row's uid as "userid".
 */
package com.dornelio.fasttao.ui.customer;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.dornelio.android.fasttao.BaseActivity;
import com.dornelio.android.fasttao.FastTaoApplication;
import com.dornelio.android.fasttao.R;
import com.dornelio.android.fasttao.callback.LocationCallBack;
import com.dornelio.fasttao.adapter.NearbyCustomerAdapter;
import com.dornelio.fasttao.bean.Friend;
import com.dornelio.fasttao.http.AsyncHttpResponseHandler;
import com.dornelio.fasttao.http.RequestParams;
import com.dornelio.fasttao.im.db.SettingLoader;
import com.dornelio.fasttao.utils.LogUtil;
import com.dornelio.fasttao.utils.ToastUtils;
import com.dornelio.fasttao.utils.UserManager;
import com.dornelio.fasttao.utils.Utils;
import com.dornelio.fasttao.views.PullToRefreshView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearbyPeopleActivity extends BaseActivity implements View.OnClickListener,PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	private PullToRefreshView pullToRefreshView;
	public static final String TAG = "NearbyPeopleActivity";
	private LinearLayout mBackLayout = null;
	private TextView mTitleContent = null;
	private TextView mRight = null;
	private ListView mNearbyLv = null;
	/**
	 * page is reset by a header refresh, raised by a footer refresh, and lowered again in onFinish
	 * when a later page fails.
	 */
	private int page = 1;//列表页页码
	private int pagesize = 10;//每页条数
	/**
	 * The last fix received, null until the first callback; a footer refresh reuses it instead of
	 * asking for a new location.
	 */
	protected BDLocation mLocation;
	private ArrayList<Friend> list = new ArrayList<Friend>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nearby_customer);
		initView();
		// The progress shown here stays up until the location callback runs and either the request
		// handler or the null-location branch dismisses it.
		showProgress("正在加载数据,请稍等...");
		FastTaoApplication.getInstance().getLocation(new LocationCallBack() {
			
			@Override
			public void callback(BDLocation location) {
				mLocation = location;
				getNearByPeopleTask(location);
			}
		});
	}
	private void initView() {
		mBackLayout = (LinearLayout) findViewById(R.id.title_bar_back_layout);
		mTitleContent = (TextView) findViewById(R.id.topbar_title_TextView);
		mTitleContent.setText("附近的人");
        mRight = (TextView) findViewById(R.id.common_right_textview);
        mRight.setVisibility(View.GONE);
       
        pullToRefreshView = (PullToRefreshView) findViewById(R.id.pullToRefresh);
         
		mNearbyLv = (ListView) findViewById(R.id.nearby_coustomer_lv);
		
        mNearbyLv.setDividerHeight(Utils.dip2px(this, 1));
		mNearbyLv.setDivider(new BitmapDrawable(getResources(),BitmapFactory.decodeResource(getResources(), R.drawable.line_icon)));
		
		setListener();
	}
	private void setListener() {
		mBackLayout.setOnClickListener(this);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
		mNearbyLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes list directly because this ListView has no header view. Only
				// is_member 1 counts as a member, and any other value opens NearbyDetailActivity.
				if(1 == list.get(position).getIs_member()){
					Intent intent = new Intent(NearbyPeopleActivity.this, CustomerDetailActivity.class);
					intent.putExtra("userid", list.get(position).getUid());
					startActivity(intent);
				}else{
					Intent intent = new Intent(NearbyPeopleActivity.this, NearbyDetailActivity.class);
					intent.putExtra("userid", list.get(position).getUid());
					startActivity(intent);
				}
			}
		});
	}
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// page is reset before a new location is fetched so that the reply clears and replaces the
		// list.
		page = 1;
		FastTaoApplication.getInstance().getLocation(new LocationCallBack() {
			
			@Override
			public void callback(BDLocation location) {
				mLocation = location;
				getNearByPeopleTask(location);
			}
		});
	}
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// page is raised before the request; onFinish lowers it again if the reply is not status
		// 1, so the next pull retries the same page.
		page += 1;
		getNearByPeopleTask(mLocation);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_back_layout:
			this.finish();
			break;

		default:
			break;
		}
		
	}
	/**
	 * 获取客户列表
	 */
	private void getNearByPeopleTask(BDLocation location) {
		// Without a location no request is sent, so no handler will run; the progress dialog and
		// both refresh indicators are therefore closed here.
		if(location == null){
			dismissProgress();
			pullToRefreshView.onHeaderRefreshComplete();
			pullToRefreshView.onFooterRefreshComplete();
			ToastUtils.showShort(this, "暂时获取不到数据，请稍后。");
		}else{
			String baseURL = "https://www.shop-api.example/index.php?app=api&mod=User&act=neighbors";
			RequestParams params = new RequestParams();
			params.put("latitude", String.valueOf(location.getLatitude()));
			params.put("longitude", String.valueOf(location.getLongitude()));
			params.put("page", String.valueOf(page));
			params.put("limit", String.valueOf(pagesize));
			params.put("store_id", SettingLoader.getCurrentStoreId(this));
			params.put("oauth_token", UserManager.getUserToken(getApplicationContext()));
			params.put("oauth_token_secret", UserManager.getUserTokenSecret(getApplicationContext()));
	
			client.post(baseURL, params,new AsyncHttpResponseHandler(){
				private int resultCode = -1;
				private String msg = "";

				@Override
				public void onSuccess(String content) {
					super.onSuccess(content);
					LogUtil.d("content : " + content);
					if(!TextUtils.isEmpty(content)){
						try {
							JSONObject jsonObject = new JSONObject(content);
							resultCode = jsonObject.getInt("status");
							if(1 == resultCode){
									JSONArray array = null;
									// Clearing only on page 1 makes a header refresh replace the
									// rows while later pages append; for example, page 1 with 10
									// rows followed by page 2 with 4 gives 14 rows.
									if(page == 1){
										list.clear();
									}
									if(jsonObject.has("data")){
										array = jsonObject.getJSONArray("data");
										if(array != null && array.length() > 0){
											for(int i = 0; i< array.length(); i++){
												Friend user = new Friend();
												user.parser(array.optJSONObject(i));
												list.add(user);
											}
										}
									}
								
							// updateUI runs for every status 1 reply, even when data is missing or
							// empty, so a page 1 reply with no rows shows an empty list.
							updateUI();
						   }else{
								// Any other status keeps the server's msg for onFinish; a missing
								// msg throws and becomes -1.
								msg = jsonObject.getString("msg");
							}
						} catch (JSONException e) {
							resultCode = -1;
							e.printStackTrace();
						}
					}else {
						// An empty body counts as a failure with a fixed message.
						msg = "访问出错，请稍后再试。";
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
					// 失败时也收起刷新头/尾，否则再也拉不动
					pullToRefreshView.onHeaderRefreshComplete();
					pullToRefreshView.onFooterRefreshComplete();
					if (resultCode != 1 && page > 1) page--; // 加载更多失败，下次仍请求这一页
					switch (resultCode) {
						case -1:
							ToastUtils.showShort(NearbyPeopleActivity.this, msg);
							break;
						
						case 0:
							ToastUtils.showShort(NearbyPeopleActivity.this, msg);
							break;
						
						case 1:
							break;
						
						default:
							ToastUtils.showShort(NearbyPeopleActivity.this, msg);
							break;
					}
				}
			});
		}
	}

	/**
	 * The adapter is created on the first successful load and reused afterwards, wrapping the same
	 * list instance that onSuccess clears and appends to.
	 */
	protected void updateUI() {
		pullToRefreshView.onHeaderRefreshComplete();
		pullToRefreshView.onFooterRefreshComplete();
		if(mNearbyLv.getAdapter() == null){
			NearbyCustomerAdapter detailAdapter = new NearbyCustomerAdapter(this, list);
			mNearbyLv.setAdapter(detailAdapter);
		}else{
			((NearbyCustomerAdapter)mNearbyLv.getAdapter()).notifyDataSetChanged();
		}
	
	}
}
