/*
 * Shows a store's orders, fetched page by page from a server and grouped under day headings in an
 * expandable list. getOrderListTask posts the filter type, page number and optional search key.
 * Its handler rebuilds or extends the shared keys list and map, refreshes the adapter built on
 * them, expands every group and switches between the list and the empty layout. Pull-down loads
 * the first page again, and pull-up appends the next page, stepping page back when nothing new
 * arrives. The filter and scan screens report back through onActivityResult, which either reloads
 * with a new type or looks up a scanned code with GetTicketTask and opens that order's detail
 * screen.
 */
package com.dornelio.android.fasttao;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dornelio.fasttao.adapter.OrderListExpandAdapter;
import com.dornelio.fasttao.bean.OrderBean;
import com.dornelio.fasttao.bean.TabOrder;
import com.dornelio.fasttao.core.StringUtils;
import com.dornelio.fasttao.http.AsyncHttpResponseHandler;
import com.dornelio.fasttao.http.RequestParams;
import com.dornelio.fasttao.im.db.SettingLoader;
import com.dornelio.fasttao.ui.order.OrderDetailActivity;
import com.dornelio.fasttao.ui.order.OrderFilterActivity;
import com.dornelio.fasttao.ui.order.PromotionActivity;
import com.dornelio.fasttao.utils.LogUtil;
import com.dornelio.fasttao.utils.ToastUtils;
import com.dornelio.fasttao.utils.UserManager;
import com.dornelio.fasttao.utils.Utils;
import com.dornelio.fasttao.views.PullToRefreshView;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class TabOrderActivity extends BaseActivity implements View.OnClickListener,PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener{
	private Button mPromote = null;
	private TextView mScan = null;
	private LinearLayout mScanLayout = null;
	private LinearLayout mLeftLayout = null;
	 private ExpandableListView mOrderListExpand = null;
	private OrderListExpandAdapter adapter = null;
	
	/**
	 * Day labels, in the order they were first seen, and the orders grouped under each label. Both
	 * are handed to the adapter at construction and are only ever cleared or added to, never
	 * reassigned.
	 */
	private ArrayList<String> keys = new ArrayList<String>();
	private HashMap<String, ArrayList<OrderBean>> map = new HashMap<String, ArrayList<OrderBean>>();
	private TabOrder tabOrderBean = null;

	private PullToRefreshView pullToRefreshView;
	private EditText key_input;
	private ImageButton btn_clear;
	private LinearLayout empter_layout;
	private String searchkey;
	private TextView topbar_title_TextView;
	private TextView no_shopping_tip_textview,clear_shopping_tip_textview;
	/**
	 * Checked and cleared in onResume: when set, the first page is reloaded the next time this
	 * screen resumes.
	 */
	public static boolean needRefresh = false;
	
	@Override
	protected void onResume() {
		super.onResume();
		if(needRefresh){
			getOrderListTask(false);
			needRefresh = false;
		}
		
	}
	/**
	 * type is sent as order_status, and typeStr is the label shown in the empty view; a typeStr of
	 * "0" means no filter tip is shown.
	 */
	private String type = "0";
	private String typeStr = "0";
	/**
	 * One-based page number of the last page requested.
	 */
	private int  page = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
		initView();
		// initView must run first, because the request handler uses adapter, pullToRefreshView and
		// the layouts it looks up.
		getOrderListTask(false);
		
	}
	private void initView() {
		no_shopping_tip_textview = (TextView) findViewById(R.id.no_shopping_tip_textview);
		clear_shopping_tip_textview = (TextView) findViewById(R.id.clear_shopping_tip_textview);
		mPromote = (Button) findViewById(R.id.order_promote_btn);
		mScan = (TextView) findViewById(R.id.common_right_textview);
		mScan.setBackgroundResource(R.drawable.bar_icon_white);
		topbar_title_TextView = (TextView) findViewById(R.id.topbar_title_TextView);
		topbar_title_TextView.setText(R.string.main_bottom_bar_order);
		mLeftLayout = (LinearLayout) findViewById(R.id.title_bar_left_layout);
		mLeftLayout.setVisibility(View.GONE);
		mScanLayout = (LinearLayout) findViewById(R.id.title_bar_right_layout);
		mOrderListExpand = (ExpandableListView) findViewById(R.id.order_list_expand);
		mOrderListExpand.setDivider(new BitmapDrawable(getResources(), BitmapFactory
				.decodeResource(getResources(), R.drawable.line_icon)));
		mOrderListExpand.setDividerHeight(Utils.dip2px(this, 0.5f));
		adapter = new OrderListExpandAdapter(this, map, keys);
		mOrderListExpand.setAdapter(adapter);
		empter_layout = (LinearLayout) findViewById(R.id.empter_layout);
		
		btn_clear = (ImageButton) findViewById(R.id.btn_clear);
		// key_input is assigned further down, but clicks can only arrive after initView has
		// finished, so the field is set by then.
		btn_clear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				searchkey = "";
				key_input.setText("");
				getOrderListTask(false);
			}
		});
		
		key_input = (EditText) findViewById(R.id.key_input);
		key_input.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				
				// Only the key-down of Enter starts a search, so the matching key-up does not send
				// a second request; returning true consumes the key.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					
					searchkey = key_input.getText().toString();
					getOrderListTask(false);

					return true;
				}
				return false;
			}
		});

		key_input.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear button is visible only while the box holds text.
				if (s.length() > 0) {
					btn_clear.setVisibility(View.VISIBLE);
				} else {
					btn_clear.setVisibility(View.GONE);
				}
			}
		});
		
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.pullToRefresh);
		pullToRefreshView.setHeaderFooterView(true, true);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
		setListener();
		
	}


	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		page = 1;
		getOrderListTask(false);

	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// page is raised before the request. The handler lowers it again on an empty page, a
		// failure or status 0, so the next pull-up asks for the same page again.
		page ++;
		getOrderListTask(true);
	}
	
	private void setListener() {
		mPromote.setOnClickListener(this);
		mScanLayout.setOnClickListener(this);
		mLeftLayout.setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.order_promote_btn:
			Intent intent = new Intent(this,PromotionActivity.class);
			startActivity(intent);
			break;
		case R.id.title_bar_right_layout:
			Intent scan = new Intent(this,CaptureActivity.class);
			scan.putExtra("type", "findId");
			startActivityForResult(scan, 10088);
			break;
		case R.id.title_bar_left_layout:
			Intent fiter = new Intent(this,OrderFilterActivity.class);
			fiter.putExtra("type",type);
			startActivityForResult(fiter, 123);
			break;
		}
	}
	/**
	 * With isFoot false, page is reset to 1 and a successful reply replaces the list. With isFoot
	 * true, the reply is appended to the orders already shown.
	 */
	private void getOrderListTask(final boolean isFoot) {
		if (!isFoot) page = 1;
		String baseURL = "https://www.shop.example/index.php?app=api&mod="
				+ "Order&act=getOrderList";
		RequestParams params = new RequestParams();
		params.put("store_id", SettingLoader.getCurrentStoreId(this));
		params.put("order_status", type);
		params.put("page", page+"");
		if(!TextUtils.isEmpty(searchkey)){
			params.put("search_key", searchkey);
		}
		Log.e("page", page+"");
		params.put("oauth_token", UserManager.getUserToken(getApplicationContext()));
		params.put("oauth_token_secret", UserManager.getUserTokenSecret(getApplicationContext()));
		
		client.post(baseURL, params, new AsyncHttpResponseHandler() {

			// Stays -1 for an empty body or a network failure, becomes 0 when the server status is
			// 0, and becomes 1 otherwise; onFinish branches on it.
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
				if (!TextUtils.isEmpty(content)) {
					Gson gson = new Gson();
					tabOrderBean = gson.fromJson(content, TabOrder.class);
					if (tabOrderBean.getStatus() == 0) {
						resultCode = 0;
					} else {
						resultCode = 1;
						
						// The old orders are cleared only after a reply with a non-zero status, so
						// a failed or empty-bodied refresh leaves the previous list on screen.
						if(!isFoot){
							map.clear();
							keys.clear();
							page = 1;
						}
						
						List<OrderBean> mList = tabOrderBean.getList();
						if(mList!=null &&mList.size()>0){
						
							boolean isAppend = false;
							for (int i = 0 ; i<mList.size();i++) {
								
								OrderBean orderBean = mList.get(i);
								// Orders without add_time are skipped. isAppend records whether at
								// least one order was grouped, and it drives the toast below.
								if(!TextUtils.isEmpty(orderBean.getAdd_time())){
									isAppend = true;
									// formatDay yields one label per calendar day, so two orders
									// placed on the same day share one key and end up in one list
									// of two.
									if(!keys.contains(formatDay(orderBean.getAdd_time()))){
										keys.add(formatDay(orderBean.getAdd_time()));
									}
									
									if(map.containsKey(formatDay(orderBean.getAdd_time()))){
										ArrayList<OrderBean> arrayList =  map.get(formatDay(orderBean.getAdd_time()));
										// Covers a key that is present but mapped to null: a fresh
										// list is stored for it.
										if(arrayList == null){
										    arrayList= new ArrayList<OrderBean>();
											arrayList.add(orderBean);
											map.put(formatDay(orderBean.getAdd_time()), arrayList);
										}else{
											arrayList.add(orderBean);
										}
									}else{
										ArrayList<OrderBean> arrayList = new ArrayList<OrderBean>();
										arrayList.add(orderBean);
										map.put(formatDay(orderBean.getAdd_time()), arrayList);
									}
									
								}
							}
							
							if(!isAppend){
								Toast.makeText(TabOrderActivity.this, "没有更多了", Toast.LENGTH_LONG).show();
							}
							
							
						}else{
							// An empty page while paging forward rolls page back, so the page
							// count does not run past the last page that held data.
							if(isFoot){
								page--;
								Toast.makeText(TabOrderActivity.this, "没有更多了", Toast.LENGTH_LONG).show();
							}else
							Toast.makeText(TabOrderActivity.this, "没有更多了", Toast.LENGTH_LONG).show();
						}
						
					
						
					}

				} else {
					resultCode = -1;
				}
				
				if(adapter!=null){
					adapter.notifyDataSetChanged();
				}
				
				// Every group is expanded after the refresh, so each day's orders are visible
				// without tapping its heading.
				for(int i = 0 ; i < adapter.getGroupCount(); i++)  
	            {  
					mOrderListExpand.expandGroup(i);  
	            } 
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				dismissProgress();
				msg = "您的手机网络不可 用，请检查后再试";
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissProgress();
				if (isFoot) {
					pullToRefreshView.onFooterRefreshComplete();
				} else {
					pullToRefreshView.onHeaderRefreshComplete();
				}
				
				// The list or the empty layout is chosen only by whether any orders are held,
				// before the result-specific handling below.
				if (map.size() > 0) {
					handleLayoutShow();
				} else {
					handleLayoutGone();
				}
				

				switch (resultCode) {
				case -1: // the orders already loaded stay shown
					ToastUtils.showShort(TabOrderActivity.this, msg);
					if (isFoot) page--; else if (map.size() == 0) handleLayoutGone();
					break;
				case 0:
					// On a first-page load with status 0 the empty layout is shown, even though
					// map still holds whatever orders were loaded earlier.
					if (isFoot) page--; else handleLayoutGone();
					ToastUtils.showShort(TabOrderActivity.this,
							getResources().getString(R.string.no_data));
					break;
				case 1:
					adapter.notifyDataSetChanged();
					break;
				default:
					ToastUtils.showShort(TabOrderActivity.this, msg);
					handleLayoutGone();
				}
			}
		});

	}
	
	
	 /**
	  * add_time is taken as epoch seconds and multiplied by 1000 to give the milliseconds Date
	  * expects. It is formatted as yy-MM-dd in the device's default time zone. Null or empty input
	  * returns "", and non-numeric input makes Long.parseLong throw NumberFormatException.
	  */
	 protected String formatDay(String add_time) {
			String ret = "";
			if(StringUtils.isNullOrEmpty(add_time)){
				ret = "";
			}else{
				SimpleDateFormat sd = new SimpleDateFormat("yy-MM-dd");
				Date curtime = new Date(Long.parseLong(add_time)*1000);
				ret = sd.format(curtime);
			}
			
			return ret;
		}
	 
		/**
		 * Shows the empty view and hides the list. The filter tip and its clear link appear only
		 * when type is non-empty and typeStr is not "0". Tapping clear sets type to "", so on the
		 * next empty result the tip stays hidden and order_status is sent empty.
		 */
		private void handleLayoutGone() {
			empter_layout.setVisibility(View.VISIBLE);
			if(!TextUtils.isEmpty(type)&&!typeStr.equals("0")){
				no_shopping_tip_textview.setVisibility(View.VISIBLE);
				clear_shopping_tip_textview.setVisibility(View.VISIBLE);
				no_shopping_tip_textview.setText(typeStr);
				clear_shopping_tip_textview.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						type="";
						getOrderListTask(false);
					}
				});
			}else{
				no_shopping_tip_textview.setVisibility(View.GONE);
				clear_shopping_tip_textview.setVisibility(View.GONE);
				
			}
			mOrderListExpand.setVisibility(View.GONE);
		}

		private void handleLayoutShow() {
			empter_layout.setVisibility(View.GONE);
			mOrderListExpand.setVisibility(View.VISIBLE);
		}
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Only result code 1 is acted on. Any other result, and either request code, passes
			// straight to super.
			if(resultCode == 1){
				if(requestCode == 123){
					if(data != null){
						String typString = data.getStringExtra("type");
						if(!TextUtils.isEmpty(typString)){
							type = typString;
							// type changes only when the filter screen returns a non-empty type,
							// and typeStr is then replaced along with it.
							typeStr = data.getStringExtra("typeStr");
							getOrderListTask(false);
						}
					}
					
				}else if(requestCode == 10088){
					String typString = data.getStringExtra("code");
					if(!TextUtils.isEmpty(typString)){
						GetTicketTask(typString);
					}
				}
			}
			
			super.onActivityResult(requestCode, resultCode, data);
		}
		/**
		 * Posts a scanned code. When the status is 1, the detail screen is opened with both the
		 * ticket and the order_id. Otherwise the server's msg is toasted and, if the reply still
		 * carries an order_id, the detail screen is opened with only that id.
		 */
		private void GetTicketTask(final String ticket) {
			String baseURL = "https://www.shop.example/index.php?app=api&mod="
					+ "Order&act=getTicket";
			RequestParams params = new RequestParams();
			params.put("ticket", ticket);
			params.put("oauth_token", UserManager.getUserToken(getApplicationContext()));
			params.put("oauth_token_secret", UserManager.getUserTokenSecret(getApplicationContext()));
			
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
					JSONObject jsonObject = null;
					super.onSuccess(content);
					LogUtil.e("content : " + content);
					if (!TextUtils.isEmpty(content)) {
						
						try{
							jsonObject = new JSONObject(content);
							// A reply that is not JSON, or has no integer status, lands in the
							// catch below: a toast is shown and the method returns before the
							// fallback lookups.
							resultCode = jsonObject.getInt("status");
							if(resultCode == 1){
								String order_id = jsonObject.getString("order_id");
								Intent intent = new Intent();
								intent.setClass(TabOrderActivity.this, OrderDetailActivity.class);
								intent.putExtra("ticket", ticket);
								intent.putExtra("order_id", order_id);
								startActivity(intent);
								return;
							}
						}catch(Exception e){
							e.printStackTrace();
							Toast.makeText(TabOrderActivity.this, "服务器数据异常", Toast.LENGTH_LONG).show();
							return;
						}
						
						// Each optional field gets its own try block, so a missing msg does not
						// stop the order_id lookup, and a missing order_id simply opens nothing.
						try{
							msg = jsonObject.getString("msg");
							Toast.makeText(TabOrderActivity.this, msg, Toast.LENGTH_LONG).show();
						}catch(Exception e){
							
						}
						try {
							String order_id = jsonObject.getString("order_id");
							Intent intent = new Intent();
							intent.setClass(TabOrderActivity.this, OrderDetailActivity.class);
							intent.putExtra("order_id", order_id);
							startActivity(intent);
						} catch (Exception e) {
							
						}
						
						
					} else {
						resultCode = -1;
					}

				}

				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					dismissProgress();
					msg = "您的手机网络不可 用，请检查后再试";
				}

				@Override
				public void onFinish() {
					super.onFinish();
					dismissProgress();
					// Case 1 is silent because the detail screen has already been opened. The
					// other cases toast msg, which holds the server's text or the network message
					// when one was set.
					switch (resultCode) {
					case -1:
						ToastUtils.showShort(TabOrderActivity.this, msg);
						break;
					case 0:
						ToastUtils.showShort(TabOrderActivity.this, msg);
						break;
					case 1:
						
						break;
					default:
						ToastUtils.showShort(TabOrderActivity.this, msg);
					}
				}
			});

		}
}
