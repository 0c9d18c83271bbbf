/*
 * Builds one editable row for entering a new goods category: each constructor inflates
 * add_or_del_good_listview_item into this LinearLayout, then looks up the text field, check box
 * and label, which callers read and wire up through the public fields.
 */
package com.dornelio.fasttao.ui.store;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornelio.android.fasttao.R;

public class AddClassItem extends LinearLayout{

	public EditText item_tv ;
	public CheckBox cb ;
	public boolean isRun = true ;
	public TextView add_tv ;
	public AddClassItem(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.add_or_del_good_listview_item, this,true);
		initLayout();
		
	}
	public AddClassItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.add_or_del_good_listview_item, this,true);
		initLayout();
	}
	
	//初始化组件
	public void initLayout(){
		// Must run after inflation, since before it findViewById finds none of these children and
		// the fields stay null.
		item_tv = (EditText) findViewById(R.id.item_tv) ;
		cb = (CheckBox) findViewById(R.id.item_cb) ;
		add_tv = (TextView) findViewById(R.id.add_tv) ;
	}
	
}
