/*
 * Notification settings page that sets its title, hides the title bar's right-hand text, and
 * closes when the back area is tapped.
 */
package com.dornelio.fasttao.ui.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornelio.android.fasttao.BaseActivity;
import com.dornelio.android.fasttao.R;

/**
 * Only the back area is registered in setListener, so onClick has just that one id to handle.
 */
public class NotificationSettingActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout mBackLayout;
    private TextView mTitle = null;
    private TextView mCommon_right = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifi_setting);
        initView();
    }

    private void initView() {
        mBackLayout = (LinearLayout) findViewById(R.id.title_bar_back_layout);

        mTitle = (TextView) this.findViewById(R.id.topbar_title_TextView);
        mTitle.setText(R.string.notification_set);
        mCommon_right = (TextView) this.findViewById(R.id.common_right_textview);
        // This page has no right-hand action in the title bar, so that text is hidden.
        mCommon_right.setVisibility(View.GONE);
        setListener();
    }

    private void setListener() {
        mBackLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_bar_back_layout:
                this.finish();
                break;

            default:
                break;
        }
    }

}
