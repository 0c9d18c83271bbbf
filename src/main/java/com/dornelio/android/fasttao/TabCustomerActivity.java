/*
 * Shows the current store's customers as a sorted list with a letter side bar, a text filter,
 * pull-to-refresh and an empty-state layout. getCustomerListTask posts to the customer endpoint
 * and, once the request finishes, sorts the results into infoList and copies them into copys.
 * copys holds the full fetch and infoList is what the adapter displays, so filtering rebuilds
 * infoList from copys and then drops non-matching names. A store-change message clears both lists
 * and defers the refetch to onResume. Category and detail results also trigger a refetch.
 */
package com.dornelio.android.fasttao;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dornelio.fasttao.adapter.CustomerListAdapter;
import com.dornelio.fasttao.bean.Customer;
import com.dornelio.fasttao.core.StringUtils;
import com.dornelio.fasttao.http.AsyncHttpResponseHandler;
import com.dornelio.fasttao.http.RequestParams;
import com.dornelio.fasttao.im.db.SettingLoader;
import com.dornelio.fasttao.ui.customer.AddCustomerActivity;
import com.dornelio.fasttao.ui.customer.CustomerClassifyActivity;
import com.dornelio.fasttao.ui.customer.CustomerDetailActivity;
import com.dornelio.fasttao.utils.CustomerComparator;
import com.dornelio.fasttao.utils.LogUtil;
import com.dornelio.fasttao.utils.ToastUtils;
import com.dornelio.fasttao.utils.UserManager;
import com.dornelio.fasttao.utils.Utils;
import com.dornelio.fasttao.views.PullToRefreshView;
import com.dornelio.fasttao.views.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabCustomerActivity extends BaseActivity implements View.OnClickListener,PullToRefreshView.OnHeaderRefreshListener {
	/**
	 * Request codes for startActivityForResult; onActivityResult acts on ID_CATEGORY and
	 * ID_DETAIL, while ID_ADDCUSTOMER reaches its default branch.
	 */
	private static final int ID_CATEGORY = 0;
	private static final int ID_ADDCUSTOMER = 1;
	public static final int ID_DETAIL = 2;

	private LinearLayout mTitleLeft = null;
	private LinearLayout mTitleRight = null;
	private ListView mListView = null;
	private SideBar mSideBar = null;
	private TextView mInfo = null;
	/**
	 * infoList backs the adapter and may be filtered; copys keeps the last full sorted fetch so
	 * filtering can restore it.
	 */
	private List<Customer> infoList = new ArrayList<Customer>();
	private List<Customer> copys = new ArrayList<Customer>();

	private CustomerListAdapter adapter;
	/**
	 * Set from the category screen's result; only "0" or "1" is sent to the server as the vip
	 * filter.
	 */
	private String customer_type;
	private Button btn_customer;
	private EditText key_input;
	private ImageButton btn_clear;
	
	private LinearLayout empter_layout;
	
	private PullToRefreshView pullToRefreshView;
	
	private TextView topbar_title_TextView;
	

	/**
	 * While false, fetched data replaces infoList instead of being appended to it.
	 */
	private boolean getmore = false;
	private boolean reload = false;
	/**
	 * ID_STORE_CHANGE only clears the list and flags a reload. The fetch itself happens on the next
	 * onResume.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case FastTaoApplication.ID_STORE_CHANGE:
				infoList.clear();
				copys.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				reload = true;
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer);
		initView();
		// Registered so the application can deliver ID_STORE_CHANGE to this screen.
		FastTaoApplication.addHandler(handler);
		getCustomerListTask("");
	}

	private void initView() {
		mTitleLeft = (LinearLayout) findViewById(R.id.title_bar_left_layout);
		mTitleRight = (LinearLayout) findViewById(R.id.title_bar_right_layout);
		mTitleLeft.setVisibility(View.GONE);
		topbar_title_TextView = (TextView) findViewById(R.id.topbar_title_TextView);
		topbar_title_TextView.setText(R.string.main_bottom_bar_customer);
		empter_layout = (LinearLayout) findViewById(R.id.empter_layout);
		btn_customer = (Button) findViewById(R.id.order_customer_btn);
		btn_customer.setOnClickListener(this);
		btn_clear = (ImageButton) findViewById(R.id.btn_clear);
		btn_clear.setOnClickListener(this);
		key_input = (EditText) findViewById(R.id.key_input);
		key_input.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The full list is restored on every edit before filtering, so deleting characters
				// widens the results again. For example, with names abc and xbz, keyword "b" keeps
				// both and keyword "x" keeps only xbz.
				infoList.clear();
				infoList.addAll(copys);
				if (s.length() > 0) {
					btn_clear.setVisibility(View.VISIBLE);
					processInput(s.toString());
				} else {
					btn_clear.setVisibility(View.GONE);
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		});
		
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.pullToRefresh);
		pullToRefreshView.setHeaderFooterView(true, false);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		
		mListView = (ListView) findViewById(R.id.customer_list_lv);
		mListView.setDividerHeight(Utils.dip2px(this, 1.0F));
		mListView.setDivider(new ColorDrawable(getResources().getColor(R.color.gray)));
		mListView.setSelector(android.R.color.transparent);
		mSideBar = (SideBar) findViewById(R.id.customer_sidebar);
		mInfo = (TextView) findViewById(R.id.show_customer_info_tv);
		mSideBar.setTextView(mInfo);
		mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				if (adapter != null) {
					// Jumps to the first row whose section matches the touched letter; -1 means no
					// customer falls under that letter, so the list stays where it is.
					int postion = adapter.getPositionForSection(s.charAt(0));
					if (postion != -1) {
						mListView.setSelection(postion);
					}
				}
			}
		});
		setListener();
	}

	protected void processInput(String keyword) {
		if (infoList != null && infoList.size() > 0) {
			// Iterating backwards lets remove(i) run without shifting the entries still to be
			// checked. Entries with a null name are always kept, and the match is a case-sensitive
			// substring test.
			for (int i = infoList.size() - 1; i >= 0; i--) {
				if (infoList.get(i).getUname() != null && !infoList.get(i).getUname().contains(keyword)) {
					infoList.remove(i);
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (reload) {
			getCustomerListTask("");
			// Cleared after the fetch starts so later resumes do not refetch until another store
			// change.
			reload = false;
		}
	}

	private void setListener() {
		mTitleLeft.setOnClickListener(this);
		mTitleRight.setOnClickListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent detail = new Intent(TabCustomerActivity.this, CustomerDetailActivity.class);
				// position indexes infoList, the same possibly filtered list the adapter shows, so
				// it matches the tapped row.
				detail.putExtra("userid", infoList.get(position).getUid());
				detail.putExtra("CustomerBean", infoList.get(position));
				startActivityForResult(detail, ID_DETAIL);
			}
		});
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		getCustomerListTask("");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_clear:
			key_input.setText("");
			break;
		case R.id.order_customer_btn:
			Intent add = new Intent(TabCustomerActivity.this, AddCustomerActivity.class);
			startActivityForResult(add, ID_ADDCUSTOMER);
			break;
		case R.id.title_bar_right_layout:
			Intent addCustomer = new Intent(TabCustomerActivity.this, AddCustomerActivity.class);
			startActivityForResult(addCustomer, ID_ADDCUSTOMER);
			break;
		case R.id.title_bar_left_layout:
			Intent classify = new Intent(TabCustomerActivity.this, CustomerClassifyActivity.class);
			classify.putExtra("type", customer_type);
			startActivityForResult(classify, ID_CATEGORY);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			case ID_CATEGORY:
				customer_type = data.getStringExtra("customer_type");
				Log.e("Customer", "customer type  " + customer_type);
				// Clearing first hides the previous category's rows while the new request runs.
				infoList.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				getCustomerListTask("");
				break;
			case ID_DETAIL:
				getCustomerListTask("");
				break;
			default:
				break;
			}
		}
	}
	
	private void  getCustomerListTask(String keyword){
		String baseURL = "https://www.store-api.example/index.php?app=api&mod=Customer&act=getStoreCustomer";
		RequestParams params = new RequestParams();
		params.put("store_id", SettingLoader.getCurrentStoreId(this));
		// Any other value, including null, omits vip, so all customers are fetched.
		if("0".equals(customer_type) || "1".equals(customer_type)){
			params.put("vip", customer_type);
		}
		if(!StringUtils.isNullOrEmpty(keyword)){
			params.put("key", keyword);
		}else{
			// An empty or null keyword is still sent, as an empty key.
			params.put("key", "");
		}
		params.put("oauth_token", UserManager.getUserToken(getApplicationContext()));
		params.put("oauth_token_secret", UserManager.getUserTokenSecret(getApplicationContext()));
		
		client.post(baseURL, params, new AsyncHttpResponseHandler() {
			// Starts at -1, so a network failure or an unparsable response takes the toast branch
			// in onFinish.
			private int resultCode = -1;
			private String msg = "";
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				LogUtil.d("content : " +content);
				if(!StringUtils.isNull(content)){
					try {
						JSONObject jsonObject = new JSONObject(content);
						// getInt throws when status is missing or not numeric; the catch then
						// resets resultCode to -1.
						resultCode = jsonObject.getInt("status");
						msg = jsonObject.optString("msg");
						if(jsonObject.has("data")){
							// Only a response with a data key replaces the list; without one,
							// infoList keeps its previous rows.
							if(!getmore){
								infoList.clear();
							}
							JSONArray jsonArray = jsonObject.getJSONArray("data");
							if(jsonArray != null && jsonArray.length() > 0){
								for (int i = 0; i < jsonArray.length(); i++) {
									Customer item = new Customer();
									item.parser((JSONObject)jsonArray.opt(i));
									infoList.add(item);
								}
							} 
						}
					} catch (JSONException e) {
						resultCode = -1;
						e.printStackTrace();
					}
				}else{
					resultCode = -1;
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// resultCode stays -1 here, so onFinish shows this network message.
				msg = "您的手机网络不可 用，请检查后再试";
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// onFinish runs after both success and failure, so the refresh header is always
				// released here.
				pullToRefreshView.onHeaderRefreshComplete();
				// Status 1 is silent, 0 shows the no-customer message, and -1 or any other code
				// shows msg.
				switch(resultCode){
					case -1:
						ToastUtils.showShort(TabCustomerActivity.this, msg);
						break;
					case 0:			//没有属于你的客户
						ToastUtils.showShort(TabCustomerActivity.this, getResources().getString(R.string.noscustomer));
						break;
					case 1: 
						break;
					default:
						ToastUtils.showShort(TabCustomerActivity.this, msg);
				}
				// An empty result swaps in the empty layout and empties copys, so a filter shows
				// nothing stale.
				if (infoList == null || infoList.size() == 0) {
					copys.clear();
					mListView.setVisibility(View.GONE);
					empter_layout.setVisibility(View.VISIBLE);
				} else {
					mListView.setVisibility(View.VISIBLE);
					empter_layout.setVisibility(View.GONE);
					// Sorting before the copy keeps both copys and every filtered view in the same
					// order. The adapter is created once around the infoList reference, so later
					// changes to that list appear after notifyDataSetChanged.
					Collections.sort(infoList, new CustomerComparator());
					copys.clear();
					copys.addAll(infoList);
					if (adapter == null) {
						adapter = new CustomerListAdapter(TabCustomerActivity.this, infoList);
						mListView.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				}
			}
		});
	}
}
