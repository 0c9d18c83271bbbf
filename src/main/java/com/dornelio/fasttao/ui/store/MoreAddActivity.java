/*
 * Lets the user enter several goods under one chosen category and submit them in a single POST.
 * Each goods row is a MoreAddGoodsView in add_classify_layout1: one is added in onCreate and one
 * more per tap of add_more_classify_btn. The category is picked in GoodsClassifyActivity and comes
 * back through onActivityResult into gcategory_id and gcategory_name. Finish runs moreAddTask,
 * whose response handler only records the server status in onSuccess and acts on it in onFinish.
 */
package com.dornelio.fasttao.ui.store;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornelio.android.fasttao.BaseActivity;
import com.dornelio.android.fasttao.R;
import com.dornelio.android.fasttao.TabStoreActivity;
import com.dornelio.fasttao.bean.GoodsCategoryBean;
import com.dornelio.fasttao.http.AsyncHttpResponseHandler;
import com.dornelio.fasttao.http.RequestParams;
import com.dornelio.fasttao.im.db.SettingLoader;
import com.dornelio.fasttao.utils.LogUtil;
import com.dornelio.fasttao.utils.ToastUtils;
import com.dornelio.fasttao.utils.UserManager;
import com.dornelio.fasttao.utils.Utils;
import com.dornelio.fasttao.views.MoreAddGoodsView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 批量添加商品
 * **/
public class MoreAddActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout mBackLayout,title_bar_right_layout;
	private TextView topbar_title_TextView,common_right_textview;
	private LinearLayout add_classify_layout1;
	private LinearLayout add_more_classify_layout;
    private Button add_more_classify_btn;
    private EditText add_category_name01_et;
    /**
     * Null until the picker returns a result for request code 11; moreAddTask sends whatever it
     * holds at that moment.
     */
    String gcategory_id;
    String gcategory_name;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_moreadd);
		Utils.addPage(this);
		initView();
		setOnClikListener();
		// Starts with one row, and the delete handler never removes the last one, so the list is
		// never empty.
		add_classify_layout1.addView(addGoodsInfoayout());
	}
	
	private void initView() {
		mBackLayout = (LinearLayout) findViewById(R.id.title_bar_back_layout);
		topbar_title_TextView = (TextView) findViewById(R.id.topbar_title_TextView);
		topbar_title_TextView.setText(R.string.batch_add);

		common_right_textview = (TextView) findViewById(R.id.common_right_textview);
		common_right_textview.setText(cn.sharesdk.onekeyshare.R.string.finish);

		add_classify_layout1 = (LinearLayout) findViewById(R.id.add_classify_layout1);
		add_more_classify_btn = (Button)findViewById(R.id.add_more_classify_btn);
		title_bar_right_layout=  (LinearLayout) findViewById(R.id.title_bar_right_layout);
		add_category_name01_et  = (EditText) findViewById(R.id.add_category_name01_et);
		// A click and gaining focus both open the category picker instead of letting the user
		// type. The focus listener catches the first tap, which on Android focuses an unfocused
		// field without firing a click.
		add_category_name01_et.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addClassifyEvent();						
			}
		});
		add_category_name01_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					addClassifyEvent();						
				}
			}
		});
	}
   /*批量新增更新界面*/
	private MoreAddGoodsView addGoodsInfoayout(){
		MoreAddGoodsView agv = new MoreAddGoodsView(this);
		agv.setDelOnClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MoreAddGoodsView addGoodsView = (MoreAddGoodsView) v.getTag();
				if(addGoodsView!=null){
					if(add_classify_layout1.getChildCount()>1){
						add_classify_layout1.removeView(addGoodsView);
					}else {
						addGoodsView.inventory2_edittext.setText("");
						addGoodsView.price_EditText.setText("");
					}
				}
			}
		});
		return agv;
	}
	
	private void setOnClikListener() {
		mBackLayout.setOnClickListener(this);
		title_bar_right_layout.setOnClickListener(this);
		common_right_textview.setOnClickListener(this);
		add_more_classify_btn.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_more_classify_btn:
			add_classify_layout1.addView(addGoodsInfoayout());
			break;
		case R.id.title_bar_back_layout:
			finish();
			break;
		case R.id.title_bar_right_layout:
		case R.id.common_right_textview:
			moreAddTask();
			break;
		default:
			break;
		}
	}
	/**
	 * Request code 11 is the one onActivityResult matches. The isTypeAll extra asks the picker to
	 * offer all categories, as the inline note says.
	 */
	private void addClassifyEvent(){
		Intent intent = new Intent(this, GoodsClassifyActivity.class);
		intent.putExtra("getGoodClassify", 0);
		intent.putExtra("Cassify", "StoreCassify");
		intent.putExtra("isTypeAll", "yes");// 全部分类
		startActivityForResult(intent, 11);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a non-null Intent is used, so backing out of the picker without a result leaves the
		// earlier category and field text as they were.
		if (data != null) {
			switch (requestCode) {
				case 11:
					gcategory_id = data.getStringExtra("category_id");
					gcategory_name = data.getStringExtra("gcategory_name");
					add_category_name01_et.setText(gcategory_name);
					break;
			   default:
				break;
			}

		}

	}
	private void addClassifyView(){
		LayoutInflater inflater = LayoutInflater.from(this);
		final View mView = inflater.inflate(R.layout.common_addclassify_edittext_layout,null);
		ImageView del = (ImageView)mView.findViewById(R.id.del_item_iv);
		del.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				add_more_classify_layout.removeView(mView);
			}
		});
      LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
      add_more_classify_layout.addView(mView, llp);
      llp.setMargins(0,getResources().getDimensionPixelSize(R.dimen.common_layout_divider), 0, 0);
      
	}
	/**
	 * Sends each row as goods[i][field] form fields, with i as the row's child index. For example,
	 * two rows give goods[0][goods_name], goods[0][price], goods[1][goods_name] and so on.
	 * Quantity is fixed at 9999, each row repeats the store id, and names and prices go as typed,
	 * even when empty.
	 */
	private void moreAddTask(){
		add_category_name01_et.getText().toString();
		String baseURL = "https://www.shop.example/index.php?app=api&mod=Shop&act=addMoreGoods";
		RequestParams params = new RequestParams();
		params.put("store_id", SettingLoader.getCurrentStoreId(this));
		params.put("gcategory_id",gcategory_id);
		int count = add_classify_layout1.getChildCount();
		for (int i = 0; i < count; i++) {
			// Every child of add_classify_layout1 must be a MoreAddGoodsView, or this cast throws.
			MoreAddGoodsView mav= (MoreAddGoodsView) add_classify_layout1.getChildAt(i);
			params.put("goods["+i+"][goods_name]", mav.inventory2_edittext.getText().toString());
			params.put("goods["+i+"][price]", mav.price_EditText.getText().toString());
			params.put("goods["+i+"][quantity]", "9999");
			params.put("goods["+i+"][store_id]", SettingLoader.getCurrentStoreId(this));
		}
		params.put("oauth_token",	UserManager.getUserToken(getApplicationContext()));
		params.put("oauth_token_secret",UserManager.getUserTokenSecret(getApplicationContext()));
		client.post(baseURL, params, new AsyncHttpResponseHandler() {
			// Starts at -1, so an empty body, or one whose status cannot be parsed, reaches the -1
			// branch in onFinish.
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
					try {
						JSONObject jsonObject = new JSONObject(content);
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
				showPromptToast("您的手机网络不可 用，请检查后再试");
			}
			@Override
			public void onFinish() {
				super.onFinish();
				dismissProgress();
				// Status 1 is the only success: it toasts a fixed message, sets the static
				// TabStoreActivity.needRefresh flag and closes the screen. Every other value, -1
				// and 0 included, shows the server's msg and keeps the rows so they can be
				// corrected.
				switch (resultCode) {
					case -1:// 数据异常
						ToastUtils.showShort(MoreAddActivity.this, msg);
						break;
					case 0:
						ToastUtils.showShort(MoreAddActivity.this, msg);
						break;
                    case 1:
						ToastUtils.showShort(MoreAddActivity.this,"添加成功");
						TabStoreActivity.needRefresh = true;
						finish();
					    break;
				default:
					ToastUtils.showShort(MoreAddActivity.this,msg);
					break;
				}

			}
		});

	}

	
}
