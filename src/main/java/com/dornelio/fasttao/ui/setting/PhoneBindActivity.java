/*
 * Shows the phone number bound to the account and links to the page for changing it. onCreate sets
 * up the title bar and the change button, and the number itself is read from SettingLoader in
 * onResume rather than once in onCreate.
 */
package com.dornelio.fasttao.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornelio.android.fasttao.BaseActivity;
import com.dornelio.android.fasttao.R;
import com.dornelio.fasttao.im.db.SettingLoader;

public class PhoneBindActivity extends BaseActivity implements View.OnClickListener {
    private Button btn_change;
    private TextView text_phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_bind);
        initTitle();
        initView();
    }

    private void initView() {
        btn_change = (Button) findViewById(R.id.btn_change);
        btn_change.setOnClickListener(this);
        text_phone = (TextView) findViewById(R.id.text_phone);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on every resume, so coming back from PhoneChangeActivity shows whatever
        // number is stored by then without restarting this screen.
        text_phone.setText(SettingLoader.getCurrentPhone(this));
    }

    private void initTitle() {
        // Kept as a local because it is needed only to attach the back listener.
        LinearLayout mBackLayout = (LinearLayout) findViewById(R.id.title_bar_back_layout);
        mBackLayout.setOnClickListener(this);

        ((TextView) findViewById(R.id.topbar_title_TextView)).setText("绑定手机");
        // The right-hand layout of the shared title bar is hidden on this page.
        findViewById(R.id.title_bar_right_layout).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.common_right_textview)).setText("下一步");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // The change button opens PhoneChangeActivity on top of this screen, which stays in
            // the stack and refreshes in onResume.
            case R.id.btn_change:
                // 打开更换绑定手机的页面
                Intent intent = new Intent(this, PhoneChangeActivity.class);
                startActivity(intent);
                break;
            case R.id.title_bar_back_layout:
                this.finish();
                break;

            default:
                break;
        }
    }
}
