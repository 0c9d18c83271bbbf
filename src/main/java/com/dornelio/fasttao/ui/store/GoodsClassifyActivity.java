/*
 * Shows a store's or the shop's goods categories, fetched from the server, and lets the user pick
 * one. Intent extras set the mode: getGoodClassify of 1 loads store categories, and Cassify of
 * StoreCassify or goodsCassify decides whether a pick is returned as a result or opens the main
 * tabs. For store picks, the chosen position and name are saved in shared preferences. On the next
 * load, initCheckData reads the name back and filledData marks the category with that title as
 * checked. Each load also replaces the list held by FastTaoApplication with fresh copies.
 */
package com.dornelio.fasttao.ui.store;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dornelio.android.fasttao.BaseActivity;
import com.dornelio.android.fasttao.FastTaoApplication;
import com.dornelio.android.fasttao.MainTabActivity;
import com.dornelio.android.fasttao.R;
import com.dornelio.fasttao.adapter.GoodsClassifyAdapter;
import com.dornelio.fasttao.bean.GoodsCategoryBean;
import com.dornelio.fasttao.http.AsyncHttpResponseHandler;
import com.dornelio.fasttao.http.RequestParams;
import com.dornelio.fasttao.im.db.SettingLoader;
import com.dornelio.fasttao.utils.LogUtil;
import com.dornelio.fasttao.utils.SharedPreferencesHelper;
import com.dornelio.fasttao.utils.ToastUtils;
import com.dornelio.fasttao.utils.UserManager;
import com.dornelio.fasttao.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分类
 *
 */ 
public class GoodsClassifyActivity extends BaseActivity implements View.OnClickListener {
	private TextView topbar_title_TextView;
	private List<GoodsCategoryBean> mList = new ArrayList<GoodsCategoryBean>();
	private int resultCode = 0;
	private boolean favoriteEdit = true;
	private LinearLayout mBack = null;
	/**
	 * 1 selects the store-category endpoint in loadData and always returns the pick through
	 * setResult.
	 */
	private int goodDetailType ;//1为小店 ,其他的为一般商品 
	public static final String STORECASSIFY = "StoreCassify";
	public static final String GOODSCASSIFY = "goodsCassify";
	public static final String CASSIFY = "Cassify";
	/**
	 * Holds the Cassify extra, and may be null. When it is null, initCheckData leaves
	 * check_goods_name at its initial empty value.
	 */
	public String this_cassify;
	private boolean isEdit;
	private LinearLayout mRight;
	private int checkPos = 0;
	private String check_goods_name = "";
	private ListView goodsClassify_listview;
	private TextView tips_text;
	private String isTypeAll;
	private GoodsClassifyAdapter adapter ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addordelgoods);
			Utils.addPage(this);
		goodDetailType = getIntent().getIntExtra("getGoodClassify", 0);
		this_cassify = getIntent().getStringExtra("Cassify");
		isTypeAll = getIntent().getStringExtra("isTypeAll");
		mList = new ArrayList<GoodsCategoryBean>();
		// Must run before loadData so check_goods_name is ready when filledData marks the checked
		// row.
		initCheckData();
		initView();
		setOnListener();
		loadData();
		// The adapter is built over mList, which setData later clears and refills in place before
		// notifying the adapter.
		adapter = new GoodsClassifyAdapter(this, mList);
		goodsClassify_listview.setAdapter(adapter);
	}
	private void initView(){
		mBack = (LinearLayout) findViewById(R.id.title_bar_back_layout);
		topbar_title_TextView = (TextView) findViewById(R.id.topbar_title_TextView);
		topbar_title_TextView.setText(R.string.goods_classify);
		mRight = (LinearLayout) findViewById(R.id.title_bar_right_layout);
		goodsClassify_listview = (ListView) findViewById(R.id.goodsClassify_listview);
		tips_text = (TextView) findViewById(R.id.tips_text);
		goodsClassify_listview.setDividerHeight(0);
		goodsClassify_listview.setDivider(null);
	}

	public void setOnListener() {
		mBack.setOnClickListener(this);
		mRight.setOnClickListener(this);
		goodsClassify_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				String category_id = adapter.getItem(position).gcategory_id;
				String gcategory_name = adapter.getItem(position).getTitle();
				// Remembering the pick here lets a later visit mark the same title as checked,
				// since filledData compares titles rather than positions.
				if (STORECASSIFY.equals(this_cassify)) {
					SharedPreferences.Editor edit = SharedPreferencesHelper.getEditor();
					edit.putInt("check_goods_pos", position);
					edit.putString("check_goods_name", gcategory_name);
					edit.commit();
				}
				// Type 1 and StoreCassify both hand the id and name back to the caller.
				// goodsCassify instead opens MainTabActivity with the id as an int, and any other
				// mode just closes.
				if(goodDetailType == 1){
					Intent data = new Intent();
					data.putExtra("category_id", category_id);
					data.putExtra("gcategory_name", gcategory_name);
					setResult(RESULT_OK, data);
				}else if(STORECASSIFY.equals(this_cassify)){
					Intent data = new Intent();
					data.putExtra("category_id", category_id);
					data.putExtra("gcategory_name", gcategory_name);
					setResult(RESULT_OK, data);
				}else if(GOODSCASSIFY.equals(this_cassify)){
					Intent mIntent = new Intent(GoodsClassifyActivity.this,
							MainTabActivity.class);
					// An empty id is sent as -1. Any other value must be numeric, because
					// Integer.parseInt is applied to it.
					if (TextUtils.isEmpty(category_id)) {
						category_id = "-1";
					}
					mIntent.putExtra("category_id", Integer.parseInt(category_id));
					mIntent.putExtra("gcategory_name", gcategory_name);
					startActivity(mIntent);
				}
				// Reached in every mode, so a pick always closes this screen.
				finish();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		favoriteEdit = true;
		// Runs again on every return to the screen, so a selection saved by another instance is
		// picked up before the next reload.
		initCheckData();
	}

	/**
	 * Only StoreCassify reads the saved position and name. Other non-null modes clear the name so
	 * that no row gets marked.
	 */
	public void initCheckData() {
		if (this_cassify != null) {
			if (this_cassify.equals(STORECASSIFY)) {
				checkPos = SharedPreferencesHelper.getSharedPreferences().getInt("check_goods_pos", 0);
			}
			if (this_cassify.equals(STORECASSIFY)) {
				check_goods_name = SharedPreferencesHelper.getSharedPreferences().getString("check_goods_name", "");
			} else {
				check_goods_name = "";
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_back_layout:
			finish();
			overridePendingTransition(R.anim.right_in, R.anim.right_out);
			break;
		case R.id.title_bar_right_layout:
			Intent intent = new Intent(this, AddOrDelGoodActivity.class);
			// Request code 10010 is matched in onActivityResult, which reloads the categories
			// whatever result comes back.
			startActivityForResult(intent, 10010);
			break;
		}
	}

	/***
	 * 请求自身GoodsCategory网络数据
	 */
	@SuppressWarnings("unchecked")
	private void loadData() {
		String baseURL;
		// Type 1 uses the store-category action; every other type uses the goods-category action.
		if (goodDetailType == 1) {
			baseURL = "https://www.shop-api.example/index.php?app=api&mod=Shop&act=getStoreCategory";
		} else {
			baseURL = "https://www.shop-api.example/index.php?app=api&mod=Shop&act=getGoodsCategory";
		}
		RequestParams params = new RequestParams();
		params.put("store_id", SettingLoader.getCurrentStoreId(this));
		// pid 0 asks for the top-level categories.
		params.put("pid", "0");
		// type=all is sent only when the isTypeAll extra is absent or empty.
		if(TextUtils.isEmpty(isTypeAll)){
			params.put("type", "all");
		}
		params.put("oauth_token", UserManager.getUserToken(getApplicationContext()));
		params.put("oauth_token_secret", UserManager.getUserTokenSecret(getApplicationContext()));
		client.post(baseURL, params, new AsyncHttpResponseHandler() {
			private int resultCode = -1;
			private String msg = "";
			private List<GoodsCategoryBean> tempList = new ArrayList<GoodsCategoryBean>();
			@Override
			public void onStart() {
				super.onStart();
				showProgress("正在加载,请稍等...");
			}

			@Override
			public void onSuccess(String content) {
				// 成功处理
				super.onSuccess(content);
				LogUtil.d("content : " + content);
				if (!TextUtils.isEmpty(content)) {
					try {
						JSONObject jsonObject = new JSONObject(content);
						// A status of 1 means success and the categories are in the data array.
						// Any other status carries the text shown to the user in msg.
						resultCode = jsonObject.getInt("status");
						if (resultCode == 1) {
							JSONArray jsonarray = jsonObject.getJSONArray("data");
							tempList = new Gson().fromJson(
									jsonarray.toString(),
									new TypeToken<List<GoodsCategoryBean>>() {
									}.getType());
						} else {
							msg = jsonObject.getString("msg");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// An empty body counts as failure. onFinish then shows msg, which is still
					// empty.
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
				// onFinish runs after both success and failure. Only status 1 fills the list;
				// every other code shows msg as a toast.
				switch (resultCode) {
				case -1:
					ToastUtils.showShort(GoodsClassifyActivity.this, msg);
					break;
				case 0:
					ToastUtils.showShort(GoodsClassifyActivity.this, msg);
					break;
				case 1:// 如果返回加载成功
					setData(tempList);
					break;
				default:
					ToastUtils.showShort(GoodsClassifyActivity.this, msg);
					break;
				}
			}
		});
	}


	/**
	 * 填充ui 数据
	 */
	public void setData(List<GoodsCategoryBean> list) {
		// Both branches clear mList and refill it from filledData, so the result does not depend
		// on whether the application-wide list was empty.
		if (FastTaoApplication.getInstance().getmList().isEmpty()) {
			if (mList.size() > 0) {
				mList.clear();
			}
			mList.addAll(filledData(list));
			adapter.notifyDataSetChanged();
		} else {
			mList.clear();
			mList.addAll(filledData(list));
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
		// An empty result hides the list and shows the tips text instead.
		if (mList == null || mList.size() == 0) {
			goodsClassify_listview.setVisibility(View.GONE);
			tips_text.setVisibility(View.VISIBLE);
			tips_text.setText("暂无分类，请稍后再试");
		} else {
			goodsClassify_listview.setVisibility(View.VISIBLE);
			tips_text.setVisibility(View.GONE);
		}
	}

	/**
	 * 填充数据
	 */
	private List<GoodsCategoryBean> filledData(List<GoodsCategoryBean> list) {
		// Builds new beans and copies only title, id, store id, status and editable. check is set
		// to 1 when the title equals the remembered name. For example, a saved name of "A" with
		// titles ["A","B"] marks only the first row, and every duplicate "A" would be marked too.
		List<GoodsCategoryBean> mSortList = new ArrayList<GoodsCategoryBean>();
		for (int i = 0; i < list.size(); i++) {
			GoodsCategoryBean sortModel = new GoodsCategoryBean();
			if (check_goods_name.equals(list.get(i).getTitle())) {
				sortModel.setCheck(1);
			}
			sortModel.setTitle(list.get(i).getTitle());
			sortModel.setGcategory_id(list.get(i).getGcategory_id());
			sortModel.setStore_id(list.get(i).getStore_id());
			sortModel.setStatus(list.get(i).getStatus());
			sortModel.setEditable(list.get(i).getEditable());
			mSortList.add(sortModel);
		}
		// Replaces the application-wide category list with these copies, so other screens see the
		// latest load.
		FastTaoApplication.getInstance().getmList().clear();
		FastTaoApplication.getInstance().getmList().addAll(mSortList);
		return mSortList;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 10010:
			loadData();
			break;
		}
	}
	
}
