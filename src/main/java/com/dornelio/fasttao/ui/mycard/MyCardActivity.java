/*
 * Displays the individual center layout and adds no behaviour beyond inflating it.
 */
package com.dornelio.fasttao.ui.mycard;

import android.os.Bundle;

import com.dornelio.android.fasttao.BaseActivity;
import com.dornelio.android.fasttao.R;

//我的名片
public class MyCardActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_individual_center);
	}

}
