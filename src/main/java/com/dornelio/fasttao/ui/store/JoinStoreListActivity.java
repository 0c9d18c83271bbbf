/*
 * Shows the store invitations passed in by the caller and lets the user act on them through
 * JoinStoreAdapter. The invite extra must hold a serializable list of InviteBean. The canSkip
 * flag, which is false when missing, is passed to the adapter unchanged.
 */
package com.dornelio.fasttao.ui.store;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.dornelio.android.fasttao.BaseActivity;
import com.dornelio.android.fasttao.R;
import com.dornelio.fasttao.adapter.JoinStoreAdapter;
import com.dornelio.fasttao.bean.InviteBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 加入店铺
 * 
 */ 
public class JoinStoreListActivity extends BaseActivity {
	private List<InviteBean> list = new ArrayList<InviteBean>();
	private ListView goods_listview;
	private JoinStoreAdapter mJoinStoreAdapter = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_joinstorelist);
		// An unchecked cast of the extra, which also replaces the initial empty list, so the value
		// must really be a list of InviteBean.
		list =  (List<InviteBean>) getIntent().getSerializableExtra("invite");
		goods_listview = (ListView) findViewById(R.id.goods_listview);
		mJoinStoreAdapter = new JoinStoreAdapter(this, list,getIntent().getBooleanExtra("canSkip", false));
		goods_listview.setAdapter(mJoinStoreAdapter);
	}
	
	/**
	 * Has the public View-argument signature that layout click attributes require, and closes the
	 * screen.
	 */
	public void back(View view) {
		finish();
	}

}
