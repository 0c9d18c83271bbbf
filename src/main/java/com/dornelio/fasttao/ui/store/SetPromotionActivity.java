/*
 * Shows a goods item's promotion settings. The GoodsBean passed as the serializable extra subBean
 * fills the image, name and prices, and six SlipButton switches plus time, limit and description
 * fields are bound. onCreate reads the bean and creates the AQuery helper before initView, because
 * initView calls updateUI, which uses both. initView finds the views, fills them, then attaches
 * listeners. This activity is the click listener for back, confirm and the retake text, and the
 * change listener for every switch.
 */
package com.dornelio.fasttao.ui.store;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dornelio.android.fasttao.BaseActivity;
import com.dornelio.android.fasttao.R;
import com.dornelio.fasttao.bean.GoodsBean;
import com.dornelio.fasttao.views.SlipButton;

/**
 * 商品推广
 */
public class SetPromotionActivity extends BaseActivity implements
		View.OnClickListener, SlipButton.OnChangedListener {

	private LinearLayout mBackLayout;
	private TextView topbar_title_TextView, common_right_textview;
	private TextView reCamera_textView, btn_reset_title, orignal_price,
			now_price, promot_start_time, promot_end_time, cost_start_time,
			cost_end_time, limit_count, limit_buy_count;

	private ImageView goods_imageView;
	private SlipButton btn_promte_time, btn_cost_time, btn_limit,
			btn_customer_buy, btn_vip, btn_commen;

	private EditText promote_desc;
	private GoodsBean goodsBean;
	/**
	 * Created once per activity; updateUI uses it to load the goods image from its URL into
	 * goods_imageView.
	 */
	private AQuery mAQuery;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_classify);
		
		// Null when the extra is absent; updateUI then returns at once and leaves the views at
		// their layout defaults.
		goodsBean = (GoodsBean) getIntent().getSerializableExtra("subBean");
		
		mAQuery = new AQuery(this);
		
		initView();
	}

	private void initView() {
		mBackLayout = (LinearLayout) findViewById(R.id.title_bar_back_layout);

		topbar_title_TextView = (TextView) findViewById(R.id.topbar_title_TextView);
		topbar_title_TextView.setText(R.string.set_Promotion);

		common_right_textview = (TextView) findViewById(R.id.common_right_textview);
		common_right_textview.setText(R.string.confirm);
		// 主要更新
		initMainView();

		// 更新UI
		updateUI();
		// 设置监听
		setListener();
	}

	/**
	 * 初始主要控件
	 */
	private void initMainView() {
		// Must run before updateUI and setListener, which both dereference these fields. An id
		// missing from the inflated layout leaves its field null, and the later call on it throws.
		goods_imageView = (ImageView) findViewById(R.id.goods_imageView);
		reCamera_textView = (TextView) findViewById(R.id.reCamera_textView);
		btn_reset_title = (TextView) findViewById(R.id.btn_reset_title);
		orignal_price = (TextView) findViewById(R.id.orignal_price);
		now_price = (TextView) findViewById(R.id.now_price);
		btn_promte_time = (SlipButton) findViewById(R.id.btn_promte_time);
		promot_start_time = (TextView) findViewById(R.id.promot_start_time);
		promot_end_time = (TextView) findViewById(R.id.promot_end_time);
		btn_cost_time = (SlipButton) findViewById(R.id.btn_cost_time);
		cost_start_time = (TextView) findViewById(R.id.cost_start_time);
		cost_end_time = (TextView) findViewById(R.id.cost_end_time);
		btn_limit = (SlipButton) findViewById(R.id.btn_limit);
		limit_count = (TextView) findViewById(R.id.limit_count);
		limit_buy_count = (TextView) findViewById(R.id.limit_buy_count);
		btn_customer_buy = (SlipButton) findViewById(R.id.btn_limit_customer_buy);
		btn_vip = (SlipButton) findViewById(R.id.btn_vip);
		btn_commen = (SlipButton) findViewById(R.id.btn_commen);
		promote_desc = (EditText) findViewById(R.id.promote_desc);
	};

	/**
	 * 更新UI
	 */
	private void updateUI(){
		if(goodsBean == null){
			return;
		}
		// AQuery loads goods_logo_url into goods_imageView.
		mAQuery.id(goods_imageView).image(goodsBean.getGoods_logo_url());
		
		btn_reset_title.setText(goodsBean.getGoods_name());
		orignal_price.setText(goodsBean.getOld_price());
		now_price.setText(goodsBean.getPrice());
		btn_promte_time = (SlipButton) findViewById(R.id.btn_promte_time);
		promot_start_time = (TextView) findViewById(R.id.promot_start_time);
		promot_end_time = (TextView) findViewById(R.id.promot_end_time);
		btn_cost_time = (SlipButton) findViewById(R.id.btn_cost_time);
		cost_start_time = (TextView) findViewById(R.id.cost_start_time);
		cost_end_time = (TextView) findViewById(R.id.cost_end_time);
		btn_limit = (SlipButton) findViewById(R.id.btn_limit);
		limit_count = (TextView) findViewById(R.id.limit_count);
		limit_buy_count = (TextView) findViewById(R.id.limit_buy_count);
		btn_customer_buy = (SlipButton) findViewById(R.id.btn_limit_customer_buy);
		btn_vip = (SlipButton) findViewById(R.id.btn_vip);
		btn_commen = (SlipButton) findViewById(R.id.btn_commen);
		promote_desc = (EditText) findViewById(R.id.promote_desc);
	}
	/**
	 * 设置监听
	 */
	private void setListener() {
		// Runs last in initView, so every field it uses is already set. All six switches report to
		// OnChanged, which receives an int id and the new boolean state.
		mBackLayout.setOnClickListener(this);
		common_right_textview.setOnClickListener(this);
		reCamera_textView.setOnClickListener(this);
		btn_promte_time.setOnChangedListener(this);
		btn_cost_time.setOnChangedListener(this);
		btn_limit.setOnChangedListener(this);
		btn_customer_buy.setOnChangedListener(this);
		btn_vip.setOnChangedListener(this);
		btn_commen.setOnChangedListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the back area is handled. Clicks on confirm and on reCamera_textView reach this
		// method but match no case.
		switch (v.getId()) {
		case R.id.title_bar_back_layout:
			finish();
			break;
		}
	}

	@Override
	public void OnChanged(int id, boolean CheckState) {

	}

}
