/*
 * Withdrawal screen with two actions. Choosing a bank card opens ChooseBankCardActivity without
 * waiting for a result, and the back button closes the screen. initView sets the title and hides
 * the right-hand text before setListener wires both clicks.
 */
package com.dornelio.fasttao.ui.mycard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornelio.android.fasttao.BaseActivity;
import com.dornelio.android.fasttao.R;

public class WithDrawalActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTitle = null, mCommon_right = null;
    private LinearLayout mBackLayout, mChooseCard = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawal);
        initView();
    }

    private void initView() {
        mBackLayout = (LinearLayout) findViewById(R.id.title_bar_back_layout);
        mTitle = (TextView) findViewById(R.id.topbar_title_TextView);
        mTitle.setText("提现");
        mCommon_right = (TextView) findViewById(R.id.common_right_textview);
        mCommon_right.setVisibility(View.GONE);
        mChooseCard = (LinearLayout) findViewById(R.id.withdrawal_choose_card);
        setListener();
    }

    private void setListener() {
        mBackLayout.setOnClickListener(this);
        mChooseCard.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //选择银行卡
            case R.id.withdrawal_choose_card:
                // startActivity is used rather than startActivityForResult, so no card choice
                // comes back to this screen.
                Intent intent = new Intent(this, ChooseBankCardActivity.class);
                startActivity(intent);
                break;
            //返回
            case R.id.title_bar_back_layout:
                finish();
                break;
        }
    }
}
