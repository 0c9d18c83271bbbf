/*
 * Lists every product already stored in the local BusinessCache database, without any network
 * request. The whole list is read on the main thread in onCreate and handed to GoodsListAdapter in
 * one step, and nothing reloads it while the screen stays open.
 */
package com.dornelio.fasttao.ui.store;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.dornelio.android.fasttao.R;
import com.dornelio.fasttao.adapter.GoodsListAdapter;
import com.dornelio.fasttao.bean.GoodsBean;
import com.dornelio.fasttao.sqlite.BusinessCache;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示数据库已经存在的商品
 * 
 * 
 */
public class GoodsListActivity extends Activity {
	private List<GoodsBean> mList = new ArrayList<GoodsBean>();
	private GoodsListAdapter mAdapter = null;
	private BusinessCache mBusinessCache;
	private ListView goods_listview;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goodslist);
		initView();
		mBusinessCache = new BusinessCache(this);
		loadSqlData();
	}

	private void initView() {
		goods_listview = (ListView) findViewById(R.id.goods_listview);
	}

	private void loadSqlData() {
		// Replaces the initial empty list with whatever the cache returns, and an empty table
		// simply gives an empty list.
		mList = mBusinessCache.getAllGoods();
		mAdapter = new GoodsListAdapter(this, mList);
		goods_listview.setAdapter(mAdapter);
	}
}
