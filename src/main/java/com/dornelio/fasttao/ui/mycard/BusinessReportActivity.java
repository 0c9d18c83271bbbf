/*
 * Shows today's business report for the current store as a grid of ten figures. onCreate binds the
 * views and posts a request with the user's token pair and the store id. On status 1, the handler
 * fills mSvrList with server values at fixed indices through parserSvrData. onFinish then builds
 * the grid from the names in a string-array resource, mSvrList and picArr, all handed to the
 * adapter together. The progress dialog opens in onStart and is closed in onSuccess or onFailure.
 */
package com.dornelio.fasttao.ui.mycard;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornelio.android.fasttao.BaseActivity;
import com.dornelio.android.fasttao.R;
import com.dornelio.fasttao.adapter.ReportListAdapter;
import com.dornelio.fasttao.http.AsyncHttpResponseHandler;
import com.dornelio.fasttao.http.RequestParams;
import com.dornelio.fasttao.im.db.SettingLoader;
import com.dornelio.fasttao.utils.LogUtil;
import com.dornelio.fasttao.utils.UserManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BusinessReportActivity extends BaseActivity implements
		View.OnClickListener {
	// title布局
	private LinearLayout mBackLayout;
	private TextView mTitle = null;
	private TextView mCommon_right = null;
	// 报表选择控件
	private GridView mReportList = null;
	// 报表名称
	private List<String> mList;
	/**
	 * Server figures, one per grid cell. The list starts empty and is replaced by ten blanks only
	 * when the response status is 1.
	 */
	private List<String> mSvrList = new ArrayList<String>();
	/**
	 * Ten icons, the same count as the blanks placed in mSvrList; the adapter receives them
	 * alongside the names and values.
	 */
	private int[] picArr = {
			R.drawable.icon_bags,
			R.drawable.icon_money,
			R.drawable.icon_eyes,
			R.drawable.icon_ports,
			R.drawable.icon_users,
			R.drawable.icon_groups,
			R.drawable.icon_locks,
			R.drawable.icon_edits,
			R.drawable.icon_coupon,
			R.drawable.icon_report };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);

		initView();
		getReportData();
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		mBackLayout = (LinearLayout) findViewById(R.id.title_bar_back_layout);

		mTitle = (TextView) findViewById(R.id.topbar_title_TextView);
		mTitle.setText("经营报表(今日)");

		mCommon_right = (TextView) findViewById(R.id.common_right_textview);
		mCommon_right.setVisibility(View.GONE);
		
		mReportList = (GridView) findViewById(R.id.report_list_gv);

		setListener();
	}

	/**
	 * 统一注册监听器
	 */
	private void setListener() {
		mBackLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_back_layout:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取报表数据
	 */
	public void getReportData() {
		String baseURL = "https://www.shop-api.example/index.php?app=api&mod=Shop&act=getStoreStastics";
		RequestParams params = new RequestParams();
		params.put("oauth_token",
				UserManager.getUserToken(getApplicationContext()));
		params.put("oauth_token_secret",
				UserManager.getUserTokenSecret(getApplicationContext()));
		// The store id from SettingLoader selects which store's figures the server returns.
		params.put("store_id", SettingLoader.getCurrentStoreId(this));
		client.post(baseURL, params, new AsyncHttpResponseHandler() {
			// Holds the response status for the check below; a parse error sets it back to -1.
			private int resultCode = -1;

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
						if (resultCode == 1) {
							// One empty value per figure, so a missing key leaves its row blank.
							mSvrList = new ArrayList<String>(Collections.nCopies(10, ""));
							// getJSONObject throws if "data" is missing, which lands in the catch
							// with mSvrList already holding ten blanks.
							JSONObject json = jsonObject.getJSONObject("data");
							parserSvrData(json);
						}
					} catch (JSONException e) {
						resultCode = -1;
						e.printStackTrace();
					}
				}
				// The progress dialog is closed here on success and in onFailure on error, not in
				// onFinish.
				dismissProgress();
			}

			@Override
			public void onFinish() {
				// The grid is built here on every outcome. The names come from
				// R.array.report_list, and mSvrList is empty unless status was 1.
				mList = new ArrayList<String>();
				mList.addAll(Arrays.asList(getResources().getStringArray(
						R.array.report_list)));
				mReportList.setAdapter(new ReportListAdapter(
						BusinessReportActivity.this, mList, mSvrList, picArr));
				// The grid adapter is set before the base onFinish runs.
				super.onFinish();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				dismissProgress();
				// After this toast, onFinish still builds the grid, using whatever mSvrList holds.
				showPromptToast("您的手机网络不可 用，请检查后再试");
			}
		}); // end of Post Request

	}

	/**
	 * Each value replaces the blank at its fixed index, so positions line up with picArr even when
	 * a key is missing.
	 */
	private void parserSvrData(JSONObject json) {
		// A JSONException on any key skips every key after it, which keeps their blanks. For
		// example, if "orders" throws, indices 3 to 9 stay "".
		try {
			if (json.has("left_money")) {
				mSvrList.set(0, json.getString("left_money"));
			}
			if (json.has("prom_money")) {
				mSvrList.set(1, json.getString("prom_money"));
			}
			if (json.has("views")) {
				mSvrList.set(2, json.getString("views"));
			}
			if (json.has("orders")) {
				mSvrList.set(3, json.getString("orders"));
			}
			if (json.has("customers")) {
				mSvrList.set(4, json.getString("customers"));
			}
			if (json.has("employees")) {
				mSvrList.set(5, json.getString("employees"));
			}
			if (json.has("goods")) {
				mSvrList.set(6, json.getString("goods"));
			}
			if (json.has("comments")) {
				mSvrList.set(7, json.getString("comments"));
			}
			if (json.has("coupon_down")) {
				mSvrList.set(8, json.getString("coupon_down"));
			}
			if (json.has("coupon_used")) {
				mSvrList.set(9, json.getString("coupon_used"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
