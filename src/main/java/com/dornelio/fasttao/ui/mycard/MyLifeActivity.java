/*
 * Shows a list screen with a header view above ten identical sample entries, all built locally in
 * getData; nothing is fetched. getData fills the shared list, the adapter is then created over
 * that list, and the only interaction is the back layout closing the activity.
 */
package com.dornelio.fasttao.ui.mycard;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dornelio.android.fasttao.BaseActivity;
import com.dornelio.android.fasttao.R;
import com.dornelio.fasttao.adapter.MyLifeAdapter;
import com.dornelio.fasttao.bean.MyLifeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的生活圈
 *
 */
public class MyLifeActivity extends BaseActivity implements View.OnClickListener {

	private TextView topbar_title_TextView;
	private LinearLayout mBackLayout;
	private MyLifeAdapter adapter;
	private ListView mMylifeLv = null;
	/**
	 * The same list object is handed to MyLifeAdapter, so the rows the adapter shows are the
	 * entries held here.
	 */
	private List<MyLifeBean> list = new ArrayList<MyLifeBean>();
	private ImageView common_right_imageview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mylife);
		initView();
		// getData fills list before the adapter is created from it, so the first layout already
		// shows all ten rows.
		getData();
		adapter = new MyLifeAdapter(this, list);
		mMylifeLv.setAdapter(adapter);
	}

	private void initView() {
		mBackLayout = (LinearLayout) findViewById(R.id.title_bar_left_layout);
		topbar_title_TextView = (TextView)findViewById(R.id.topbar_title_TextView);
		topbar_title_TextView.setText(R.string.mylife);
		mMylifeLv = (ListView)findViewById(R.id.mylisf_list_lv);
		common_right_imageview = (ImageView)findViewById(R.id.common_right_imageview);
		// INVISIBLE hides the right-hand icon but keeps its space in the title bar.
		common_right_imageview.setVisibility(View.INVISIBLE);
		
		// The header is inflated without a parent and given the mybg background. addHeaderView
		// runs here, before setAdapter in onCreate, which older ListView versions require.
		View listViewHeadView = this.getLayoutInflater().inflate(R.layout.mycircle_topbar_layout, null);
		LinearLayout headLayout = (LinearLayout)listViewHeadView.findViewById(R.id.head_layout);
		headLayout.setBackgroundResource(R.drawable.mybg);
		ImageView my_head_icon = (ImageView)listViewHeadView.findViewById(R.id.myhead_icon);
		ImageView sex_mark_iv = (ImageView)listViewHeadView.findViewById(R.id.sex_mark_iv);
		mMylifeLv.addHeaderView(listViewHeadView);
		setListener();
	}

	private void setListener() {
		mBackLayout.setOnClickListener(this);
	}

	private void getData(){
		// Builds ten beans with the same fixed content, time, counts and name; the counts are
		// stored as strings.
		for (int i = 0; i < 10; i++) {
			MyLifeBean bean = new MyLifeBean();
			bean.setContent("这是生活圈内容");
			bean.setCreateTime("刚刚");
			bean.setLoveCount("3");
			bean.setMsgCount("56");
			bean.setUsername("王老板");
			list.add(bean);
		}
	}
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.title_bar_left_layout:
			finish();
			break;

		default:
			break;
		}

	}

}
