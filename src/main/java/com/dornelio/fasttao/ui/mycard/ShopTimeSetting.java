/*
 * Lets the user pick a shop's opening and closing times and hands them back to the calling screen.
 * Times arrive as "opentime" and "closetime" intent extras, are parsed into hour and minute fields
 * and shown in the second child of each time row. Tapping a row opens a 24-hour picker: an opening
 * time is always accepted, while a closing time is kept only if it is not earlier than the current
 * opening time. Saving checks the pair again and returns them as "open_time" and "close_time" with
 * RESULT_OK.
 */
package com.dornelio.fasttao.ui.mycard;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dornelio.android.fasttao.BaseActivity;
import com.dornelio.android.fasttao.R;
import com.dornelio.fasttao.core.StringUtils;
import com.dornelio.fasttao.utils.ToastUtils;

import java.util.Calendar;

public class ShopTimeSetting extends BaseActivity implements OnClickListener{
	
	private LinearLayout	mBackLayout		= null;
	private LinearLayout	mRightLayout	= null;
	private TextView		mTitle			= null;
	private TextView		mCommon_right	= null;
	
	private LinearLayout layout_open_time;
	private LinearLayout layout_close_time;
	/**
	 * Hold the "HH:mm" text that is shown and returned; each stays null until it arrives as an
	 * extra or is picked, and saving needs both.
	 */
	private String open_time,close_time;
	
	/**
	 * Default to 0 until a time is parsed or picked, so comparisons against an unset opening time
	 * treat it as midnight.
	 */
	private int open_hour,open_min,close_hour,close_min;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_HIDDEN | LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.activity_shop_time_setting);
		initView();
		open_time = getIntent().getStringExtra("opentime");
		close_time = getIntent().getStringExtra("closetime");
		// For example, "09:30" splits into hour 9 and minute 30; text without a colon skips
		// parsing but is still displayed.
		if(!StringUtils.isNullOrEmpty(open_time)&&open_time.contains(":")){
			open_hour = Integer.parseInt(open_time.split(":")[0]);
			open_min = Integer.parseInt(open_time.split(":")[1]);
		}
		if(!StringUtils.isNullOrEmpty(close_time)&&close_time.contains(":")){
			close_hour = Integer.parseInt(close_time.split(":")[0]);
			close_min = Integer.parseInt(close_time.split(":")[1]);
		}
		((TextView)layout_open_time.getChildAt(1)).setText(open_time);
		((TextView)layout_close_time.getChildAt(1)).setText(close_time);
	}
	
	private void initView() {
		mBackLayout = (LinearLayout) findViewById(R.id.title_bar_back_layout);
		
		mTitle = (TextView) findViewById(R.id.topbar_title_TextView);
		mTitle.setText("营业时间设置");
		
		mRightLayout = (LinearLayout) findViewById(R.id.title_bar_right_layout);
		mCommon_right = (TextView) findViewById(R.id.common_right_textview);
		mCommon_right.setText("保存");
		
		layout_open_time = (LinearLayout) findViewById(R.id.open_time);
		layout_close_time = (LinearLayout) findViewById(R.id.close_time);
		
		setListener();
	}
	
	private void setListener() {
		mBackLayout.setOnClickListener(this);
		mRightLayout.setOnClickListener(this);
		layout_open_time.setOnClickListener(this);
		layout_close_time.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.open_time:
			showTimeDialog(true);
			break;
			
		case R.id.close_time:
			showTimeDialog(false);
			break;

		case R.id.title_bar_back_layout: // 返回
			finish();
			break;

		case R.id.title_bar_right_layout:
			// Either time still null means neither an extra nor a picker supplied it.
			if(open_time==null||close_time==null){
				ToastUtils.showShort(this, "请设置开始和结束时间");
				break;
			}
			// Picking a new opening time is never compared with the closing time, so the order is
			// checked again here. Equal times pass: 10:00 to 10:00 is saved, while 10:00 to 09:45
			// is rejected because 9 < 10.
			if(close_hour<open_hour){
				ToastUtils.showLong(this, "结束时间必须大于开始时间");
				break;
			}
			else if(close_hour==open_hour&&close_min<open_min){
				ToastUtils.showLong(this, "结束时间必须大于开始时间");
				break;
			}
			// The result keys use underscores, unlike the keys read in onCreate.
			Intent intent=new Intent();
			intent.putExtra("open_time", open_time);
			intent.putExtra("close_time", close_time);
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}
	
	private void showTimeDialog(final boolean isOpen){
		// The picker starts at the current clock time rather than the stored value, and the final
		// true selects the 24-hour view.
		Calendar c = Calendar.getInstance();
		TimePickerDialog d = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener(){
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
	            if(isOpen){
	            	// Pads single digits with a zero, so hour 7 and minute 5 give "07:05" and 14,
	            	// 30 give "14:30".
	            	open_time=(hourOfDay<10?"0"+hourOfDay:hourOfDay)+":"+(minute<10?"0"+minute:minute);
	            	open_hour=hourOfDay;open_min=minute;
	                ((TextView)layout_open_time.getChildAt(1)).setText(open_time);
	            }else{
	            	// Checked against the current open fields, which stay 0 if no opening time was
	            	// parsed or picked; a rejected time leaves the close fields as they were.
	            	if(hourOfDay<open_hour){
	            		ToastUtils.showLong(ShopTimeSetting.this, "您设置的时间有误，请确保结束时间晚于开始时间。");
	            	}else{
	            		// Same hour is allowed only when the minute is not earlier; for example,
	            		// open 08:30 and close 08:15 is refused.
	            		if(hourOfDay==open_hour&&minute<open_min)
		            		ToastUtils.showLong(ShopTimeSetting.this, "您设置的时间有误，请确保结束时间晚于开始时间。");
		            	else{
		            		close_hour=hourOfDay;close_min=minute;
		            		close_time=(hourOfDay<10?"0"+hourOfDay:hourOfDay)+":"+(minute<10?"0"+minute:minute);
		            		((TextView)layout_close_time.getChildAt(1)).setText(close_time);
		            	}	
	            	}
	            }
	        }
	    }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
	    d.show();
	}
}
