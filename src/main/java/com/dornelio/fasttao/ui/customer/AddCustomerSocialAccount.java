/*
 * Shows the invite-friends screen: a list fed by two lists of strings, a QQ account row, and a
 * binding layout that appears when that row is tapped. The right title-bar button is hidden, and
 * back finishes the activity.
 */
package com.dornelio.fasttao.ui.customer;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dornelio.android.fasttao.BaseActivity;
import com.dornelio.android.fasttao.R;
import com.dornelio.fasttao.adapter.CustomerSocialAdapter;

import java.util.ArrayList;
import java.util.List;

//邀请社会化账号注册
public class AddCustomerSocialAccount extends BaseActivity implements View.OnClickListener {

    private LinearLayout mBackLayout = null;
    private TextView mTitleContent = null;
    private LinearLayout mRightLayout = null;

    private ListView mSocialLv = null;

    private List<String> mJoin = null;
    private List<String> notJoin = null;

    private LinearLayout mQQAccount = null;
    
    /**
     * A tap on the QQ row shows this layout, and no code in this class hides it again.
     */
    private LinearLayout mBind = null;//并未绑定的布局

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_social_account);

        mJoin = new ArrayList<String>();
        notJoin = new ArrayList<String>();
        // Both lists get ten entries, the strings "0" through "9". They must be filled before
        // initView, because initView passes them to CustomerSocialAdapter.
        for (int i = 0; i < 10; i++) {
            mJoin.add(i + "");
            notJoin.add(i + "");
        }
        initView();
    }

    private void initView() {

    	mBind = (LinearLayout) findViewById(R.id.binding_account_layout);
    	
        mSocialLv = (ListView) findViewById(R.id.social_list_lv);
        
        CustomerSocialAdapter adapter = new CustomerSocialAdapter(this, mJoin, notJoin);
        mSocialLv.setAdapter(adapter);

        // 页面最上面
        mBackLayout = (LinearLayout) findViewById(R.id.title_bar_back_layout);
        mTitleContent = (TextView) findViewById(R.id.topbar_title_TextView);
        mTitleContent.setText("邀请好友");
        mRightLayout = (LinearLayout) findViewById(R.id.title_bar_right_layout);
        mRightLayout.setVisibility(View.GONE);

        // 页面中间
        mQQAccount = (LinearLayout) findViewById(R.id.social_account_qq_layout);

        // 监听
        setListener();
    }

    private void setListener() {
        mQQAccount.setOnClickListener(this);
        mBackLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.social_account_qq_layout:
            	// This only makes the binding layout visible, so repeated taps leave it visible.
            	mBind.setVisibility(View.VISIBLE);
                break;
            case R.id.title_bar_back_layout:
                finish();
                break;
            default:
                break;
        }

    }
}
