/*
 * Lists comments in a ListView through CommentAdapter. onCreate binds the top bar, wires the back
 * button and fills the list with locally built sample entries. Only then does it attach the
 * adapter, so the rows are present on first layout; no network request is made.
 */
package com.dornelio.fasttao.ui.mycard;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dornelio.android.fasttao.BaseActivity;
import com.dornelio.android.fasttao.R;
import com.dornelio.fasttao.adapter.CommentAdapter;
import com.dornelio.fasttao.bean.Comment;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论界面
 *
 */
public class CommentListActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView topbar_title_TextView,common_right_textview;
	private LinearLayout mBackLayout;
	private ListView mListView;
	private CommentAdapter adapter;
	/**
	 * Filled before the adapter is created and then passed to it; no code here changes it
	 * afterwards.
	 */
	private List<Comment> list = new ArrayList<Comment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commentlist);
		initView();
		setOnClikListener();
		loadData();
		adapter = new CommentAdapter(this, list);
		mListView.setAdapter(adapter);
	}

	private void initView() {
		mBackLayout = (LinearLayout) this.findViewById(R.id.title_bar_back_layout);
		topbar_title_TextView = (TextView) this.findViewById(R.id.topbar_title_TextView);
		topbar_title_TextView.setText(R.string.comment);
		common_right_textview =(TextView) this.findViewById(R.id.common_right_textview);
		// INVISIBLE keeps the right-hand text's space in the top bar, whereas GONE would remove it
		// from the layout.
		common_right_textview.setVisibility(View.INVISIBLE);
		mListView =(ListView) this.findViewById(R.id.comment_list_lv);
		
	}

	private void setOnClikListener() {
		mBackLayout.setOnClickListener(this);
		
	}

	private void loadData() {
		Comment bean;
		// The inclusive bound gives eleven identical entries, for i from 0 through 10.
		for (int i = 0; i <= 10; i++) {
			bean = new Comment();
			bean.setContent("Ok,good job!");
			bean.setTitle("Guest");
			bean.setCreateTime("刚刚");
			list.add(bean);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_back_layout:
			CommentListActivity.this.finish();
			break;
		default:
			break;
		}
	}

}
