/*
 * Lists scan history: goods read from the local BusinessCache are shown in a ListView through
 * ScanHistoryAdapter.
 */
package com.dornelio.fasttao.ui.store;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dornelio.android.fasttao.BaseActivity;
import com.dornelio.android.fasttao.R;
import com.dornelio.fasttao.adapter.ScanHistoryAdapter;
import com.dornelio.fasttao.bean.GoodsBean;
import com.dornelio.fasttao.sqlite.BusinessCache;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫描记录
 * 
 */
public class ScanHistoryActivity extends BaseActivity {

	private TextView topbar_title_TextView;
	private LinearLayout title_bar_left_layout;

	private ListView goodsClassify_listview;
	private List<GoodsBean> mList = new ArrayList<GoodsBean>();
	private ScanHistoryAdapter mAdapter = null;

	private BusinessCache mBusinessCache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scanhistory);
		initView();
		
		// The cache must exist before getHistoryData runs. The list must also load before the
		// adapter is built, because getHistoryData replaces mList with a new list rather than
		// filling the initial one; an adapter made earlier would keep the empty list.
		mBusinessCache = new BusinessCache(this);
		
		getHistoryData();
		
		mAdapter = new ScanHistoryAdapter(this, mList);
		
		goodsClassify_listview.setAdapter(mAdapter);
	}

	private void initView() {
		topbar_title_TextView = (TextView) findViewById(R.id.topbar_title_TextView);
		topbar_title_TextView.setText(R.string.scanning_history);

		goodsClassify_listview = (ListView) findViewById(R.id.goodsClassify_listview);
	}
	
	/**
	 * Has the public (View) signature that an android:onClick layout attribute needs; it just
	 * closes the screen.
	 */
	public void backEvent(View view){
		finish();
	}

	/**
	 * 初始数据
	 */
	private void getHistoryData() {
		mList = mBusinessCache.getAllGoods();
	}

}
