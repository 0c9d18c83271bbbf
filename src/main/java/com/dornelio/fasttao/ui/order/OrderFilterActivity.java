/*
 * Lets the user pick one order status to filter by. It posts the current store id and user tokens
 * to the order-status endpoint, turns each key/value pair of the returned JSON object into a
 * Description row, and lists the rows. The row matching the "type" extra received at launch shows
 * a check mark. Tapping any row returns that row's attach_id and attach_info as "type" and
 * "typeStr" with result code 1, then closes the screen. The descriptions list is shared: the
 * response handler refills it and the adapter reads it on every redraw.
 */
package com.dornelio.fasttao.ui.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dornelio.android.fasttao.BaseActivity;
import com.dornelio.android.fasttao.R;
import com.dornelio.fasttao.bean.Description;
import com.dornelio.fasttao.http.AsyncHttpResponseHandler;
import com.dornelio.fasttao.http.RequestParams;
import com.dornelio.fasttao.im.db.SettingLoader;
import com.dornelio.fasttao.utils.ToastUtils;
import com.dornelio.fasttao.utils.UserManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderFilterActivity extends BaseActivity implements View.OnClickListener{

	private LinearLayout mBackLayout;
	private TextView mTitle;
	private TextView mCommon_right;
	private ListView  listView;
	private orderFileter ofadpater;
	/**
	 * Backing list of the adapter; onSuccess clears and refills it, then calls
	 * notifyDataSetChanged so the ListView picks up the new row count.
	 */
	private ArrayList<Description> descriptions=new ArrayList<Description>();
	/**
	 * Id of the currently selected filter as sent by the caller; when the caller sent none it is
	 * null and no row gets a check mark.
	 */
	private String type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_fiter);
		mBackLayout = null;
		mTitle = null;
		mCommon_right = null;
		type=getIntent().getStringExtra("type");
		initView();
		// The request starts after initView so the adapter already exists when the response
		// handler calls notifyDataSetChanged on it.
		getOrderSelectTask();
	}
	
	private void initView(){
		mBackLayout = (LinearLayout) this.findViewById(R.id.title_bar_back_layout);
		mTitle = (TextView) this.findViewById(R.id.topbar_title_TextView);
		mTitle.setText("订单筛选");
		mCommon_right=(TextView)findViewById(R.id.common_right_textview);
		mCommon_right.setVisibility(View.GONE);
		listView=(ListView) this.findViewById(R.id.listView);
		ofadpater=new orderFileter();
		listView.setAdapter(ofadpater);
		setListener();
	}
	
	
	private void setListener(){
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
	
	class orderFileter extends BaseAdapter {

		@Override
		public int getCount() {
			return descriptions.size();
		}

		@Override
		public Description getItem(int arg0) {
			return descriptions.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View view, ViewGroup arg2) {

			ViewHolder holder = null;
			// Reuses the recycled row's holder; each visibility below is set in both branches
			// because a recycled row keeps the state its previous position left.
			if (view != null) {
				holder = (ViewHolder) view.getTag();
			} else {
				view = View.inflate(OrderFilterActivity.this, R.layout.add_order_item, null);
				holder = new ViewHolder();
				holder.interval_line = view.findViewById(R.id.interval_line);
				holder.mNum = (TextView) view.findViewById(R.id.add_men_num_tv);
				holder.mChecked = (ImageView) view.findViewById(R.id.add_men_checked_tv);

				view.setTag(holder);
			}

			holder.mNum.setText(getItem(position).getAttach_info());
			// Compared as strings: an attach_id of 3 becomes "3" and matches a type extra of "3".
			if(type!=null&&type.equals(getItem(position).attach_id+""))
				holder.mChecked.setVisibility(View.VISIBLE);
			else
				holder.mChecked.setVisibility(View.GONE);
			// Hides the divider on the last row only: with 5 rows, position 4 gives 4 + 1 == 5.
			if(getCount()==position+1){
				holder.interval_line.setVisibility(View.GONE);	
			}
			else
				holder.interval_line.setVisibility(View.VISIBLE);
			view.setOnClickListener(new View.OnClickListener() {
				// Copies the row position into the listener; each getView call sets a fresh
				// listener, so x always belongs to the row now shown.
				int x;{x=position;}
				@Override
				public void onClick(View v) {
					ofadpater.notifyDataSetChanged();
					Intent data=new Intent();
					data.putExtra("type", getItem(x).attach_id+"");
					data.putExtra("typeStr", getItem(x).attach_info+"");
					// Hands back the chosen id and its label under result code 1 and closes the
					// picker.
					setResult(1,data);
					finish();
				}
			});
			return view;
		}

		class ViewHolder {
			public View interval_line;
			TextView mName;
			TextView mNum;
			ImageView mChecked;
		}
	}

	private void getOrderSelectTask(){
		String baseURL = "https://www.store.example/index.php?app=api&mod=Order" +
				"&act=getOrderStatus";
		RequestParams  params = new RequestParams();
		params.put("store_id", SettingLoader.getCurrentStoreId(OrderFilterActivity.this));
		params.put("cate_id", "cate_id");
		params.put("oauth_token",UserManager.getUserToken(getApplicationContext()));
		params.put("oauth_token_secret", UserManager.getUserTokenSecret(getApplicationContext()));
		client.post(baseURL, params, new AsyncHttpResponseHandler(){
			// Set to 1 only after a successful parse; any other value makes onFinish show the
			// failure toast.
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
				if(!TextUtils.isEmpty(content)){
					try {
						descriptions.clear();
						JSONObject jsonObject = new JSONObject(content);
						// Each top-level key becomes one row, with that key's value read as a
						// string.
						Iterator it=jsonObject.keys();
						while (it.hasNext()) {
							String key = it.next().toString();
							Description d=new Description(key, jsonObject.getString(key), null);
							descriptions.add(d);
						}
						// Rows are shown in the reverse of key iteration order: keys a, b, c are
						// listed c, b, a.
						Collections.reverse(descriptions);
						ofadpater.notifyDataSetChanged();
						// Only this path reaches 1; an empty body or a parse error leaves -1.
						resultCode = 1;
						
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
				dismissProgress();
				showPromptToast("您的手机网络不可 用，请检查后再试");
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissProgress();
				switch (resultCode) {
				case 1:
					break;
					
				default:
					ToastUtils.showShort(OrderFilterActivity.this ,"获取列表失败");
					break;
				}
			}
	       });
	}
}
