/*
 * Verification step of phone sign-up and password recovery. The activity reads a phone number and
 * an optional findpw flag from its launching Intent, shows the number and starts a 90-second
 * countdown. On submit, the typed code and the phone are posted to one of two check endpoints,
 * chosen by findpw. A status of 1 in the JSON reply forwards the code and phone to SetPWActivity.
 * The countdown also throttles submission: after a code is sent, further taps are ignored until
 * the timer finishes and clears isRunning.
 */
package com.dornelio.fasttao.ui.passport;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornelio.android.fasttao.BaseActivity;
import com.dornelio.android.fasttao.R;
import com.dornelio.fasttao.http.AsyncHttpResponseHandler;
import com.dornelio.fasttao.http.RequestParams;
import com.dornelio.fasttao.utils.LogUtil;
import com.dornelio.fasttao.utils.ToastUtils;
import com.dornelio.fasttao.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证码页面
 * 
 */
public class VerificationCodeActivity extends BaseActivity implements View.OnClickListener {
	private EditText login_edittext;
	private Button submit_btn;
	private LinearLayout mBackLayout;
	private TextView topbar_title_TextView;
	private TextView text_remain;
	private TextView sended_tel_tv;
	/**
	 * Filled from the "tel_num" extra in onCreate, sent as the phone parameter and forwarded to
	 * SetPWActivity.
	 */
	private String tel_num = "";
	/**
	 * Any non-empty value from the "findpw" extra selects the password-recovery path; null or
	 * empty selects sign-up.
	 */
	private String findpw = "";
	private CountDownTimer timer;
	/**
	 * Countdown length in milliseconds, so 90000 is 90 seconds; interval is the tick spacing of
	 * one second.
	 */
	private int countTime = 90000;
	private int interval = 1000;
	/**
	 * True from a submit until the countdown ends; while true, submit taps do nothing.
	 */
	private boolean isRunning;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.addPage(this);
		setContentView(R.layout.activity_verification);
		tel_num = getIntent().getStringExtra("tel_num");
		findpw = getIntent().getStringExtra("findpw");
		initView();
		// This first countdown only shows the remaining time; isRunning stays false, so submit is
		// accepted during it.
		countDown();
	}
	
	private void initView() {
		mBackLayout = (LinearLayout) findViewById(R.id.title_bar_back_layout);
		mBackLayout.setOnClickListener(this);
		topbar_title_TextView = (TextView) findViewById(R.id.topbar_title_TextView);
		topbar_title_TextView.setText(getResources().getString(R.string.input_verification));
		findViewById(R.id.common_right_textview).setVisibility(View.INVISIBLE);
		submit_btn = (Button) findViewById(R.id.submit_btn);
		submit_btn.setOnClickListener(this);
		text_remain = (TextView) findViewById(R.id.text_remain);
		sended_tel_tv = (TextView) findViewById(R.id.sended_tel_tv);
		if (!TextUtils.isEmpty(tel_num)) {
			sended_tel_tv.setText(tel_num);
		} else {
			sended_tel_tv.setText("");
		}
		login_edittext = (EditText) findViewById(R.id.login_edittext);
	}
	
	
	/**
	 * Cancels any running timer before creating a new one, so only one timer ever ticks and writes
	 * text_remain.
	 */
	private void countDown(){
		if(timer != null){
            timer.cancel();
            timer = null;
		}
		
		timer =  new CountDownTimer(countTime, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
            	text_remain.setVisibility(View.VISIBLE);
            	// Whole seconds left, by integer division: 89999 ms becomes "89秒".
            	text_remain.setText(String.valueOf(millisUntilFinished/1000)+"秒");
            }
            @Override
            public void onFinish() {
            	// The only place that re-enables submit after a code was sent.
            	isRunning = false;
            	text_remain.setVisibility(View.GONE);
            }
        }.start();
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops further ticks, so they no longer reach the views of a finished
		// activity.
		if(timer != null){
	            timer.cancel();
	            timer = null;
			}
			
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_btn:
			// Ignored while a post-submit countdown is still running.
			if (!isRunning) {
				String content = login_edittext.getText().toString();
				if(TextUtils.isEmpty(content)){
					ToastUtils.showLong(this, getString(R.string.verfication_not_null));
				}else{
					if(!TextUtils.isEmpty(findpw)){//通过修改密码验证码
						startFindPwTask(content);
					}else{//通过注册验证码
						startSubmitTask(content);
					}
					// Restarts the countdown and then locks submit until it finishes; an empty
					// code returns before this point, so it never locks the button.
					countDown();
					isRunning = true;
				}
			}
			break;
		case R.id.title_bar_back_layout:
			finish();
			break;
		}
	}
	
	
	private void startSubmitTask(final String code){
		String baseURL = "https://www.shopapp.example/index.php?app=api&mod=Oauth&act=checkRegisterSMS";

		RequestParams params = new RequestParams();
    	params.put("code",code);
    	params.put("phone", tel_num);
		client.post(baseURL, params, new AsyncHttpResponseHandler(){
			// Starts at -1 and keeps that value unless onSuccess parses a "status"; -1 falls into
			// the default branch of onFinish.
			private int resultCode = -1;
			private String msg = "";
			
			@Override
			public void onStart() {
				super.onStart();
	    		showProgress("正在提交,请稍候...");
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				LogUtil.d("content : " + content);
				// An empty body, or a body without an integer "status" or a string "msg", leaves
				// resultCode at -1.
				if(!TextUtils.isEmpty(content)){
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(content);
						resultCode = jsonObject.getInt("status");
						msg = jsonObject.getString("msg");
					} catch (JSONException e) {
						resultCode = -1;
						e.printStackTrace();
					}
					
				}else{
					resultCode = -1;
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				dismissProgress();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissProgress();
				// Uses what onSuccess stored: 0 and any other code toast the server's msg, which
				// is empty when nothing was parsed; 1 accepts the code.
				switch(resultCode){
				case 0:
					ToastUtils.showShort(VerificationCodeActivity.this, msg);
					break;
				case 1:
					ToastUtils.showShort(VerificationCodeActivity.this, getResources().getString(R.string.verification_success));
					// The accepted code goes on to SetPWActivity with the phone, and this activity
					// finishes so back navigation skips it.
					Intent intent = new Intent(VerificationCodeActivity.this,SetPWActivity.class);
					intent.putExtra("virficationCode", code);
					intent.putExtra("tel_num", tel_num);
					startActivity(intent);
					finish();
					
					break;
				default:
					ToastUtils.showShort(VerificationCodeActivity.this, msg);
					break;
				}
			}
			
		});
	}
	
	
	/**
	 * Same request and reply handling as startSubmitTask, against the password check endpoint; on
	 * status 1 no success toast is shown.
	 */
	private void startFindPwTask(final String code){
		String baseURL = "https://www.shopapp.example/index.php?app=api&mod=Oauth&act=checkPasswordSMS";

		RequestParams params = new RequestParams();
    	params.put("code",code);
    	params.put("phone", tel_num);
		client.post(baseURL, params, new AsyncHttpResponseHandler(){
			private int resultCode = -1;
			private String msg = "";
			
			@Override
			public void onStart() {
				super.onStart();
	    		showProgress("正在提交,请稍候...");
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				LogUtil.d("content : " + content);
				if(!TextUtils.isEmpty(content)){
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(content);
						resultCode = jsonObject.getInt("status");
						msg = jsonObject.getString("msg");
					} catch (JSONException e) {
						resultCode = -1;
						e.printStackTrace();
					}
					
				}else{
					resultCode = -1;
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				dismissProgress();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissProgress();
				switch(resultCode){
				case 0:
					ToastUtils.showShort(VerificationCodeActivity.this, msg);
					break;
				case 1:
					Intent intent = new Intent(VerificationCodeActivity.this,SetPWActivity.class);
					intent.putExtra("virficationCode", code);
					intent.putExtra("tel_num", tel_num);
					// Tells SetPWActivity that this is the password-recovery flow.
					intent.putExtra("findpw", "findpw");
					startActivity(intent);
					finish();
					
					break;
				default:
					ToastUtils.showShort(VerificationCodeActivity.this, msg);
					break;
				}
			}
			
		});
	}
}
