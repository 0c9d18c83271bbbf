/*
 * Screen for linking or unlinking three third-party accounts through ShareSDK: SinaWeibo, QZone
 * and Renren. updateUI asks each platform whether it holds a valid authorization. It labels that
 * platform's button "取消绑定" in black if so, or "绑定" in red if not. Tapping a button starts
 * authorization for an unlinked platform. For a linked one, it asks for confirmation and then
 * removes the stored account. Both paths end in updateUI, so the labels follow the new state. The
 * three process methods differ only in platform, dialog text and one setting call.
 */
package com.dornelio.fasttao.ui.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.dornelio.android.fasttao.BaseActivity;
import com.dornelio.android.fasttao.R;
import com.dornelio.fasttao.utils.ToastUtils;

import java.util.HashMap;

public class BindThirdAccountActivity extends BaseActivity implements View.OnClickListener {
	/** 返回 */
	private LinearLayout mBackLayout;
	/** 标题 */
	private TextView topbar_title_TextView;
	/**右边的按钮*/
	private TextView common_right_textview;
	/**
	 * One button per platform; their text and color are the only on-screen record of binding state
	 * and are rebuilt by updateUI.
	 */
	private TextView btn_bind_renren,btn_bind_qq,btn_bind_sina;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_bindaccount);
		initView();
		setListener();
		
		// Runs after initView because it writes to the button views found there.
		updateUI();
	}
	
	private void updateUI() {
		// Initializes the SDK before any getPlatform call; it runs on every refresh, including
		// after each bind or unbind.
		ShareSDK.initSDK(this);
		
		Platform weibo = ShareSDK.getPlatform(this,  SinaWeibo.NAME);
		// isValid decides the label: a valid platform's button offers unbinding, any other offers
		// binding.
		if (weibo.isValid()) {
			btn_bind_sina.setText("取消绑定");
			btn_bind_sina.setTextColor(getResources().getColor(R.color.black));
		} else {
			btn_bind_sina.setText("绑定");
			btn_bind_sina.setTextColor(getResources().getColor(R.color.red));
		}
		
		Platform qq = ShareSDK.getPlatform(this, QZone.NAME);
		if(qq.isValid()){
			btn_bind_qq.setText("取消绑定");
			btn_bind_qq.setTextColor(getResources().getColor(R.color.black));
		}else{
			btn_bind_qq.setText("绑定");
			btn_bind_qq.setTextColor(getResources().getColor(R.color.red));
		}
		
		Platform renren = ShareSDK.getPlatform(this, Renren.NAME);
		if(renren.isValid()){
			btn_bind_renren.setText("取消绑定");
			btn_bind_renren.setTextColor(getResources().getColor(R.color.black));
		}else{
			btn_bind_renren.setText("绑定");
			btn_bind_renren.setTextColor(getResources().getColor(R.color.red));
		}
	}

	private void initView() {
		 mBackLayout = (LinearLayout) findViewById(R.id.title_bar_back_layout);
		topbar_title_TextView = (TextView) findViewById(R.id.topbar_title_TextView);
		topbar_title_TextView.setText(R.string.account_bind);
		common_right_textview = (TextView) findViewById(R.id.common_right_textview);
		common_right_textview.setVisibility(View.GONE);
		
		btn_bind_sina = (TextView) findViewById(R.id.btn_bind_sina);
		btn_bind_qq = (TextView) findViewById(R.id.btn_bind_qq);
		btn_bind_renren = (TextView) findViewById(R.id.btn_bind_renren);
		
	}


	private void setListener() {
		mBackLayout.setOnClickListener(this);
		
		btn_bind_qq.setOnClickListener(this);
		btn_bind_sina.setOnClickListener(this);
		btn_bind_renren.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.title_bar_back_layout:
			finish();
			break;
		case R.id.btn_bind_sina:
			processSina();
			break;
		case R.id.btn_bind_qq:
			processQQ();
			break;
		case R.id.btn_bind_renren:
			processRenren();
			break;
		}
	}
	
	/**
	 * Toggles the SinaWeibo binding; this is the only platform that gets SSOSetting(true) before
	 * authorizing or unbinding.
	 */
	private void processSina(){
		final Platform weibo = ShareSDK.getPlatform(this, SinaWeibo.NAME);
		weibo.SSOSetting(true);
		if (!weibo.isValid()) {
			weibo.setPlatformActionListener(new PlatformActionListener() {
				
				@Override
				public void onError(Platform platform, int action, Throwable t) {
					// SDK callbacks are moved to the UI thread with runOnUiThread before they show
					// toasts or touch views.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastUtils.showShort(BindThirdAccountActivity.this, "授权失败，请重试！");
						}
					});
				}
				
				@Override
				public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
					// Success only refreshes the labels; the result map is not read.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							updateUI();
						}
					});
				}
				
				// Cancelling authorization leaves the button as it was and shows no message.
				@Override
				public void onCancel(Platform platform, int action) {
				}
			});
			weibo.authorize();
			
		} else {
			new AlertDialog.Builder(this)
			.setTitle("取消绑定")
			.setMessage("您确定取消绑定新浪微博吗？")
			.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Removes the stored authorization; updateUI then reads isValid again to
					// relabel every button.
					weibo.removeAccount();
					
					updateUI();
				}
			}).setNegativeButton(cn.sharesdk.onekeyshare.R.string.cancel, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();
		}
	}
	
	/**
	 * Same toggle as processSina for the QZone platform, without the SSOSetting call.
	 */
	private void processQQ(){
		final Platform qq = ShareSDK.getPlatform(this, QZone.NAME);
		if (!qq.isValid()) {
			qq.setPlatformActionListener(new PlatformActionListener() {
				
				@Override
				public void onError(Platform platform, int action, Throwable t) {
					// Failure shows the same retry toast as the other platforms and leaves the
					// label unchanged.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastUtils.showShort(BindThirdAccountActivity.this, "授权失败，请重试！");
						}
					});
				}
				
				@Override
				public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							updateUI();
						}
					});
				}
				
				@Override
				public void onCancel(Platform platform, int action) {
				}
			});
			qq.authorize();
			
		} else {
			new AlertDialog.Builder(this)
			.setTitle("取消绑定")
			.setMessage("您确定取消绑定QQ帐号吗？")
			.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					qq.removeAccount();
					
					updateUI();
				}
			}).setNegativeButton(cn.sharesdk.onekeyshare.R.string.cancel, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();
		}
	}
	
	/**
	 * Same toggle for the Renren platform, with the same success, failure and cancel handling as
	 * processSina.
	 */
	private void processRenren(){
		final Platform renren = ShareSDK.getPlatform(this, Renren.NAME);
		if (!renren.isValid()) {
			renren.setPlatformActionListener(new PlatformActionListener() {
				
				@Override
				public void onError(Platform platform, int action, Throwable t) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastUtils.showShort(BindThirdAccountActivity.this, "授权失败，请重试！");
						}
					});
				}
				
				@Override
				public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							updateUI();
						}
					});
				}
				
				@Override
				public void onCancel(Platform platform, int action) {
				}
			});
			renren.authorize();
			
		} else {
			new AlertDialog.Builder(this)
			.setTitle("取消绑定")
			.setMessage("您确定取消绑定人人帐号吗？")
			.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// After the account is removed, all three labels are rebuilt from each
					// platform's current state.
					renren.removeAccount();
					
					updateUI();
				}
			}).setNegativeButton(cn.sharesdk.onekeyshare.R.string.cancel, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();
		}
	}
}
