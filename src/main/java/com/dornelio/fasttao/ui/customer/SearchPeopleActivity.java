/*
 * Lets the user search the current store's customers by a typed key and open one of the results. A
 * search starts from the Enter key in the text box or from the right title-bar button. Either path
 * clears the shared result list, refreshes the list view, then posts the key with the store id and
 * the user's oauth token pair. The response handler appends parsed customers to that same list,
 * and onFinish refreshes the view once more. Tapping a row opens the customer detail screen for
 * that row's uid.
 */
package com.dornelio.fasttao.ui.customer;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dornelio.android.fasttao.BaseActivity;
import com.dornelio.android.fasttao.R;
import com.dornelio.fasttao.adapter.CustomerListAdapter;
import com.dornelio.fasttao.bean.Customer;
import com.dornelio.fasttao.core.StringUtils;
import com.dornelio.fasttao.http.AsyncHttpResponseHandler;
import com.dornelio.fasttao.http.RequestParams;
import com.dornelio.fasttao.im.db.SettingLoader;
import com.dornelio.fasttao.utils.LogUtil;
import com.dornelio.fasttao.utils.ToastUtils;
import com.dornelio.fasttao.utils.UserManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchPeopleActivity extends BaseActivity implements
		View.OnClickListener {

	private LinearLayout mBackLayout;
	/*** 右侧layout. */
	private LinearLayout mRightLayout;
	/*** 标题内容. */
	private TextView mTitleContent;
	/*** 右侧标题显示. */
	private TextView mRight;

	private EditText edit_note;
	private ListView listView;
	/**
	 * Handed to the adapter on the first updateUI and only changed in place afterwards, so the
	 * adapter always reads the current results once it is notified.
	 */
	private ArrayList<Customer> list = new ArrayList<Customer>();
	private CustomerListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		initView();
		setListener();
	}

	private void initView() {
		mBackLayout = (LinearLayout) findViewById(R.id.title_bar_back_layout);
		mTitleContent = (TextView) findViewById(R.id.topbar_title_TextView);
		mRight = (TextView) findViewById(R.id.common_right_textview);
		mRight.setText("搜索");
		mTitleContent.setText("客户搜索");
		mRightLayout = (LinearLayout) findViewById(R.id.title_bar_right_layout);
		edit_note = (EditText) findViewById(R.id.edit_note);
		listView = (ListView) findViewById(R.id.listView1);
	}

	private void setListener() {
		mBackLayout.setOnClickListener(this);
		mRightLayout.setOnClickListener(this);

		edit_note.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
				// Only the ACTION_DOWN half of an Enter press is taken, so one press starts one
				// search rather than two. Returning true consumes the key. Unlike the title-bar
				// button, this path sends the key even when it is empty.
				if ((keyCode == KeyEvent.KEYCODE_ENTER)
						&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
					handled = true;
					list.clear();
					updateUI();
					searchCustomer(edit_note.getText().toString());
				}
				return handled;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(SearchPeopleActivity.this,
						CustomerDetailActivity.class);
				// Positions line up with list because the adapter was built over this same list
				// object.
				intent.putExtra("userid", list.get(position).getUid());
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_back_layout:
			finish();
			break;
		case R.id.title_bar_right_layout:
			String key = edit_note.getText().toString();
			if (StringUtils.isNullOrEmpty(key)) {
				ToastUtils.showShort(this, "请输入要搜索的用户信息");
				return;
			}
			// Clearing first makes each search replace the previous results instead of appending
			// to them. The list is told at once, so no stale row stays on screen meanwhile.
			list.clear();
			updateUI();
			searchCustomer(key);
			break;
		}
	}

	/**
	 * Posts the search and fills list from the reply. Callers clear list first, because the
	 * handler only appends to it.
	 */
	private void searchCustomer(String key) {
		// baseURL
		String baseURL = "https://www.api-host.example/index.php?app=api&mod=Customer&act=getStoreCustomer";
		RequestParams params = new RequestParams();
		params.put("store_id", SettingLoader.getCurrentStoreId(this));
		params.put("key", key);
		params.put("oauth_token",
				UserManager.getUserToken(getApplicationContext()));
		params.put("oauth_token_secret",
				UserManager.getUserTokenSecret(getApplicationContext()));

		client.post(baseURL, params, new AsyncHttpResponseHandler() {

			// Stays -1 for an empty body or unparsable JSON. It is only written here and never
			// read back.
			private int resultCode = -1;
			private String msg = "";

			@Override
			public void onStart() {
				super.onStart();
				showProgress("正在加载数据,请稍等...");
			};

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				LogUtil.d("content : " + content);
				if (!StringUtils.isNull(content)) {
					try {
						JSONObject jsonObject = new JSONObject(content);
						resultCode = jsonObject.getInt("status");
						// A status of 1 means success. Any other status keeps the server's msg and
						// adds no rows.
						if (1 == resultCode) {
							if (jsonObject.has("data")) {
								JSONArray array = jsonObject
										.getJSONArray("data");
								// A missing or empty data array adds nothing, so the list stays
								// empty after the caller's clear.
								if (array != null && array.length() > 0) {
									for (int i = 0; i < array.length(); i++) {
										Customer customer = new Customer();
										customer.parser(array.optJSONObject(i));
										list.add(customer);
									}
								}
							}

							updateUI();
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
				// onFinish dismisses the progress dialog again and refreshes the list view after
				// this.
				dismissProgress();
				showPromptToast("您的手机网络不可 用，请检查后再试");
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissProgress();
				updateUI();
			}
		});
	}

	/**
	 * The first call creates the adapter over list and attaches it. Every later call only notifies
	 * it. The first call always comes before the first search is sent, so the adapter exists by
	 * the time a reply is handled.
	 */
	protected void updateUI() {
		if (adapter == null) {
			adapter = new CustomerListAdapter(this, list);
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}

	}
}
