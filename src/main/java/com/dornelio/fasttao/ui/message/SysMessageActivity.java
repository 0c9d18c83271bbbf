/*
 * Shows the signed-in user's system messages in a list. onCreate binds the views, posts a request
 * for page 1 of the message list and attaches an adapter over mList. The response handler turns
 * each entry's uid, title and ctime into a TabMsgBean appended to mList, then records an outcome
 * code. onFinish reads that code to either refresh the list or replace it with the empty-data
 * layout, and a progress dialog covers the request from onStart to onFinish.
 */
package com.dornelio.fasttao.ui.message;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornelio.android.fasttao.BaseActivity;
import com.dornelio.android.fasttao.R;
import com.dornelio.fasttao.adapter.SysMessageAdapter;
import com.dornelio.fasttao.bean.TabMsgBean;
import com.dornelio.fasttao.http.AsyncHttpResponseHandler;
import com.dornelio.fasttao.http.RequestParams;
import com.dornelio.fasttao.utils.ToastUtils;
import com.dornelio.fasttao.utils.UserManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SysMessageActivity extends BaseActivity {
    private ListView mListView;
	private SysMessageAdapter adapter = null;
	private RelativeLayout no_data_layout;
	/**
	 * The handler appends to this same instance, which is also the one passed to the adapter, so
	 * onFinish only has to call notifyDataSetChanged.
	 */
	private List<TabMsgBean> mList = new ArrayList<TabMsgBean>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sysmessage);
		initView();
		getSystemMsgTask();
		// onFinish calls adapter.notifyDataSetChanged, so adapter must already be assigned when
		// the handler finishes; it is set right after the request is issued.
		adapter = new SysMessageAdapter(this, mList);
		mListView.setAdapter(adapter);
	}
	
	private void initView(){
		mListView = (ListView) findViewById(R.id.sys_mag_listview);
		((TextView)findViewById(R.id.name)).setText("系统消息");
		no_data_layout = (RelativeLayout) findViewById(R.id.no_data_layout);
	}
	
	public void back(View view){
		finish();
	}
	
	private void getSystemMsgTask(){
		String baseURL = "https://www.shop-api.example/index.php?app=api&mod=Notification&act=getMessageList";
		RequestParams params = new RequestParams();
		params.put("page", "1");
		// The token and secret pair from UserManager identify the user whose messages are fetched.
		params.put("oauth_token", UserManager.getUserToken(getApplicationContext()));
		params.put("oauth_token_secret", UserManager.getUserTokenSecret(getApplicationContext()));
		client.post(baseURL, params, new AsyncHttpResponseHandler(){
			// Outcome read by onFinish: 1 means rows were added, 0 means status 1 with an empty
			// data array, and -1 means an empty body. Any other status is kept as is and onFinish
			// does nothing for it. If parsing throws, the value already set stays.
			private int resultCode = -1;
			@Override
			public void onStart() {
				super.onStart();
				showProgress("正在加载，请稍后...");
			};
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				if ( !TextUtils.isEmpty(content) ) {
					try {
						JSONObject json = new JSONObject(content);
						resultCode = json.getInt("status");
						if ( 1 == resultCode ) {
							JSONArray jsonarray = json.getJSONArray("data");
							// getJSONArray throws rather than returning null when "data" is
							// absent, so that case ends in the catch with resultCode equal to the
							// status.
							if ( jsonarray != null && jsonarray.length() > 0) {
								for (int i = 0; i < jsonarray.length(); i++) {
									JSONObject jsonSubObject = (JSONObject)jsonarray.get(i);
									TabMsgBean bean = new TabMsgBean();
									// Each element must carry uid, title and ctime. A missing key
									// throws and ends the loop, and the rows added before it stay
									// in mList while resultCode stays 1.
									bean.setUserid(jsonSubObject.getString("uid"));
									bean.setTitle(jsonSubObject.getString("title"));
									bean.setCreatetime(jsonSubObject.getString("ctime"));
									mList.add(bean);
								}
								resultCode = 1;
							} else {
								resultCode = 0;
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
				// resultCode stays -1 on this path, so onFinish only hides the progress.
				showPromptToast("您的手机网络不可用，请检查后再试");
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				dismissProgress();
				switch (resultCode) {
				// Status 1 with no entries: hide the list and show the no-data layout in its
				// place.
				case 0:
					ToastUtils.showShort(SysMessageActivity.this, "暂无数据");
					no_data_layout.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
					break;
				case 1:
					adapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
			}
		});
	}
}
