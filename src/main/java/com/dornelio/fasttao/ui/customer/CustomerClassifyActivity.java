/*
 * Lets the user pick a customer category and returns it to the calling screen. The incoming "type"
 * extra preselects a radio button, and updateRadio marks the checked one with a tick icon.
 * Choosing a different button returns its code as customer_type with RESULT_OK and closes the
 * screen; back closes it without setting a result.
 */
package com.dornelio.fasttao.ui.customer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dornelio.android.fasttao.BaseActivity;
import com.dornelio.android.fasttao.R;

public class CustomerClassifyActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout  mBackLayout=null;
    private TextView mTitle=null;
    private TextView mCommon_right=null;
    private RadioGroup  radioGroup;
    
    private String customer_type ;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    setContentView(R.layout.activity_customer_classify);
	    
	    // A null value, or any value other than "0" or "1", preselects the all option.
	    customer_type = getIntent().getStringExtra("type");
	    initView();
	}

	private void initView() {
		
		 // init title
        mBackLayout = (LinearLayout) findViewById(R.id.title_bar_back_layout);
        mTitle = (TextView) findViewById(R.id.topbar_title_TextView);
        mTitle.setText("客户分类");

        mCommon_right = (TextView) findViewById(R.id.common_right_textview);
        mCommon_right.setVisibility(View.GONE);
        
        radioGroup=(RadioGroup) findViewById(R.id.radioGroup1);
        
        RadioButton mRadioButton;
        if( "0".equals( customer_type )){
	           //普通用户
		    mRadioButton=(RadioButton) radioGroup.findViewById(R.id.radio_common);
            mRadioButton.setChecked(true);
        }else if("1".equals( customer_type )){
        	//VIP客户
		    mRadioButton=(RadioButton) radioGroup.findViewById(R.id.radio_vip);
           mRadioButton.setChecked(true);
        }else{
        	//全部
		    mRadioButton=(RadioButton) radioGroup.findViewById(R.id.radio_all);
           mRadioButton.setChecked(true);
        }
        // The change listener is attached only after this preselection, so the setChecked calls
        // above do not return a result and close the screen straight away.
        updateRadio(radioGroup.getCheckedRadioButtonId());
        
        setListener();
	}
	
	private void setListener() {
		
		mBackLayout.setOnClickListener(this);
		
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override  
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The codes returned are "0" for common, "1" for VIP and "-1" for all. Tapping the
				// button that is already checked does not change the check, so the caller gets a
				// result only for a different choice.
				Intent data = new Intent();
				switch (group.getCheckedRadioButtonId()) {  
	            case R.id.radio_common:
	            	//普通用户
	            	data.putExtra("customer_type", "0");
	            	break;  
	            case R.id.radio_vip:
	            	//VIP客户
	            	data.putExtra("customer_type", "1");
	            	break;  
	            case R.id.radio_all:
	            	//全部
	            	data.putExtra("customer_type", "-1");
	            	break;  
				}
				updateRadio(group.getCheckedRadioButtonId());
				setResult(RESULT_OK,data);
				finish();
			}  
        }); 
	}
	
	
	//选择框 对号勾
    protected void updateRadio(int checkedRadioButtonId) {
        // Every child is visited and non-RadioButton views are skipped. The checked button gets
        // the tick as its right drawable and each other button has its compound drawables cleared,
        // so exactly one tick shows when the id matches a child.
        for (int index = 0; index < radioGroup.getChildCount(); ++index) {
            View view = radioGroup.getChildAt(index);
            if (view instanceof RadioButton) {
                if (checkedRadioButtonId == view.getId()) {
                	((RadioButton) view).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.my_icon_oks, 0);
                } else {
                	((RadioButton) view).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }
        }
    }

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.title_bar_back_layout:
			
			// No setResult is called here, so the caller gets the platform default,
			// RESULT_CANCELED.
			finish();
			break;

		default:
			break;
		}
	}
	
}
