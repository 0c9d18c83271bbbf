/*
 * Shows the store's editable goods categories and lets the user add new category names, then posts
 * them to the server. onCreate passes the application's cached category list through filledData
 * into the adapter. Each tap on the add label appends an AddClassItem row to mAddLayout, and
 * clicking a row's check box removes that row. The right title bar button or sendEvent calls
 * addClassifyTask, which puts the text of every row into one request, shows progress, and closes
 * the screen when the server reports status 1.
 */
package com.dornelio.fasttao.ui.store;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornelio.android.fasttao.BaseActivity;
import com.dornelio.android.fasttao.FastTaoApplication;
import com.dornelio.android.fasttao.R;
import com.dornelio.fasttao.adapter.AddOrDelGoodsAdapter;
import com.dornelio.fasttao.bean.GoodsCategoryBean;
import com.dornelio.fasttao.http.AsyncHttpResponseHandler;
import com.dornelio.fasttao.http.RequestParams;
import com.dornelio.fasttao.im.db.SettingLoader;
import com.dornelio.fasttao.utils.LogUtil;
import com.dornelio.fasttao.utils.UserManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加或者删除商品分类
 */
public class AddOrDelGoodActivity extends BaseActivity implements View.OnClickListener{
	
	
	private TextView topbar_title_TextView, common_right_textview;
	private ListView goodsClassify_listview;
	private AddOrDelGoodsAdapter adapter;
	private List<GoodsCategoryBean> mList = null ;
	private LinearLayout mBack = null ;
	private LinearLayout mAddLayout = null ;
	private CheckBox mDel = null ;
	private EditText mAddContent = null ;
	private EditText add_goods_classify_name_et = null ;
	private TextView mAddGoods = null ;
	private RelativeLayout mDivider = null ;
	private LinearLayout mRightLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_classify_edit);
		
		initView();
		setOnClikListener();
		// setData must run first, because the adapter is built from mList, which is null until
		// then.
		setData();
		adapter = new AddOrDelGoodsAdapter(this, mList );
		goodsClassify_listview.setAdapter(adapter);
	}
	private void initView() {
		mBack = (LinearLayout) findViewById(R.id.title_bar_back_layout);
		mRightLayout = (LinearLayout) this.findViewById(R.id.title_bar_right_layout);
		topbar_title_TextView = (TextView) this.findViewById(R.id.topbar_title_TextView);
		topbar_title_TextView.setText(R.string.goods_classify);
		common_right_textview = (TextView) this.findViewById(R.id.common_right_textview);
		common_right_textview.setText(cn.sharesdk.onekeyshare.R.string.finish);
		goodsClassify_listview = (ListView) findViewById(R.id.goodsClassify_edit_listview);
		goodsClassify_listview.setDivider(null);
		goodsClassify_listview.setCacheColorHint(Color.TRANSPARENT);
		mAddLayout = (LinearLayout) findViewById(R.id.add_goods_item_layout);
		mDivider = (RelativeLayout) findViewById(R.id.divider_layout);
		
		mAddGoods = (TextView) findViewById(R.id.add_goods_classify_tv);
	}
 
	private void setOnClikListener() {
		mBack.setOnClickListener(this);
		mRightLayout.setOnClickListener(this);
		mAddGoods.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.add_goods_classify_tv:
				final AddClassItem aci = new AddClassItem(this) ;
				mAddLayout.addView(aci);
				// The row's check box acts as its delete control, so only rows still in the layout
				// are submitted.
				aci.cb.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mAddLayout.removeView(aci); 
					}
				});
				aci.requestFocus();
				
				break ;
			case R.id.title_bar_back_layout:
				finish();
			break;
			case R.id.title_bar_right_layout:
				addClassifyTask();
				break ;
			default:
				break;
		}
	}

	
	public void setData(){
		mList = filledData(FastTaoApplication.getInstance().getmList()) ;
	}
	/**
	 * 完成
	 */
	public void sendEvent(View view){
		// With no add rows nothing is sent and the screen stays open.
		int count = mAddLayout.getChildCount() ;
		if(count > 0){
			addClassifyTask();
		}
	}
	
	/**
	 * 为ListView填充数据
	 */
	private List<GoodsCategoryBean> filledData(List<GoodsCategoryBean> mList){
		List<GoodsCategoryBean> mSortList = new ArrayList<GoodsCategoryBean>();
		
		// Keeps only categories whose editable flag is not "0" and copies title, category id,
		// store id and status into new beans, so the cached list is not changed.
		for(int i=0; i<mList.size(); i++){
			if (!(mList.get(i).getEditable().equals("0"))) {
				GoodsCategoryBean sortModel = new GoodsCategoryBean();
				
				sortModel.setTitle(mList.get(i).getTitle());
				sortModel.setGcategory_id(mList.get(i).getGcategory_id());
				sortModel.setStore_id(mList.get(i).getStore_id());
				sortModel.setStatus(mList.get(i).getStatus());
				mSortList.add(sortModel);
			} 
		}
		return mSortList;
	}
	
	private void addClassifyTask(){
		 String baseURL = "https://api.example/index.php?app=api&mod=Shop&act=addGoodsCategory";
		RequestParams params = new RequestParams();
		params.put("store_id", SettingLoader.getCurrentStoreId(this));
		int count = mAddLayout.getChildCount() ;
		// The index in title[i] is the row's position and empty rows are skipped, so with rows 0
		// and 2 filled and row 1 blank the request has title[0] and title[2].
		for(int i = 0 ; i < count ; ++i){
			AddClassItem aci = (AddClassItem) mAddLayout.getChildAt(i) ;
			String addcontent = aci.item_tv.getText().toString() ;
			if(!TextUtils.isEmpty(addcontent)){
				params.put("title[" + i + "]", addcontent);
			}
		}
		// The user's token and secret authorise the post.
		params.put("oauth_token",
				UserManager.getUserToken(getApplicationContext()));
		params.put("oauth_token_secret",
				UserManager.getUserTokenSecret(getApplicationContext()));
		client.post(baseURL, params, new AsyncHttpResponseHandler() {
			// These fields belong to this handler instance, one per request; resultCode stays -1
			// unless a reply is parsed with a status.
			private int resultCode = -1;
			private String msg = "";
			private List<GoodsCategoryBean> tempList = new ArrayList<GoodsCategoryBean>();
			@Override
			public void onStart() {
				super.onStart();
				showProgress("正在提交中,请稍等...");
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				LogUtil.d("content : " + content);

				if (!TextUtils.isEmpty(content)) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(content);
						// A JSONException is only logged, and whatever was read before it stays,
						// so a reply with status 1 but no msg still closes the screen.
						resultCode = jsonObject.getInt("status");
						msg = jsonObject.getString("msg");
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
				// On failure msg stays empty and resultCode stays -1, so onFinish neither shows a
				// server message nor closes the screen.
				showPromptToast("您的手机网络不可 用，请检查后再试");
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissProgress();
				if (!TextUtils.isEmpty(msg)) {
					showPromptToast(msg);
				}
				// Status 1 is the only value that closes the screen; any other keeps the entered
				// rows for another try.
				if (resultCode == 1) {
					finish();
				}
			}

		});
	}
 

}
