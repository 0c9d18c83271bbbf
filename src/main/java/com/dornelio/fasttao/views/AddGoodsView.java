/*
 * Provides one editable goods-spec row with type, price and stock fields, built by inflating
 * addgoodslayout into this LinearLayout. initLayout runs from both constructors; it binds the
 * child views and attaches a watcher that keeps at most two decimals in the price. ShowLeft and
 * HideLeft toggle the left panel and the type field and record the state that isShow reads.
 */
package com.dornelio.fasttao.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dornelio.android.fasttao.R;

public class AddGoodsView extends LinearLayout {
	public Context context;
	public LinearLayout left;
	public ImageView del,type_content_arraw;
	public EditText price_EditText, inventory2_edittext;
	public EditText type_content;
	public Animation leftInAnimation;
	/**
	 * Set by ShowLeft and cleared by HideLeft; it starts false whatever the inflated layout shows.
	 */
	boolean isShow = false;

	public String spec_id;

	public String getSpec_id() {
		return spec_id;
	}

	public void setSpec_id(String spec_id) {
		this.spec_id = spec_id;
	}

	public String getType() {
		return type_content.getText().toString();
	}

	public String getPrice() {
		return price_EditText.getText().toString();
	}

	public String getCount() {
		return inventory2_edittext.getText().toString();
	}

	public void addTag(Object tag) {
		this.setTag(tag);
	}

	public AddGoodsView(Context c) {
		super(c);

		context = c;
		initLayout();
	}

	public AddGoodsView(Context c, AttributeSet attrs) {
		super(c, attrs);
		context = c;
		initLayout();
	}

	public void initLayout() {
		leftInAnimation = AnimationUtils.loadAnimation(context, R.anim.left_in);
		LayoutInflater.from(context).inflate(R.layout.addgoodslayout, this,
				true);

		LayoutParams linearParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		left = (LinearLayout) findViewById(R.id.left);
		del = (ImageView) findViewById(R.id.delete_layout_imageview);
		price_EditText = (EditText) findViewById(R.id.price_EditText);
		price_EditText.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			// Each call trims one digit past the second decimal, and the deletion fires this
			// callback again. A paste of 12.3456 becomes 12.346, then 12.34. Text with no dot, or
			// with a dot at index 0, is left alone.
			public void afterTextChanged(Editable edt) {
				// 价格最多保留两位小数
				String temp = edt.toString();

				int posDot = temp.indexOf(".");
				if (posDot <= 0)
					return;
				if (temp.length() - posDot - 1 > 2) {
					edt.delete(posDot + 3, posDot + 4);
				}
			}
		});
		inventory2_edittext = (EditText) findViewById(R.id.inventory2_edittext);
		type_content = (EditText) findViewById(R.id.type_content);
		type_content_arraw = (ImageView) findViewById(R.id.type_content_arraw);
	}

	public void setDelOnClick(OnClickListener l) {
		del.setOnClickListener(l);
		// Tagging the icon with this row lets one listener shared by many rows find the row to act
		// on through v.getTag().
		del.setTag(this);
	}
	
	public boolean isShow(){
		return isShow;
	}

	/**
	 * isShowType shows or hides both the type field and its arrow; the method returns this so
	 * calls can be chained.
	 */
	public AddGoodsView ShowLeft(boolean isShowType) {
		isShow = true;
		if(isShowType){
			type_content.setVisibility(View.VISIBLE);
			type_content_arraw.setVisibility(View.VISIBLE);
		}else{
			type_content.setVisibility(View.GONE);
			type_content_arraw.setVisibility(View.GONE);
		}
		left.setVisibility(View.VISIBLE);
		return this;
	}

	/**
	 * Unlike ShowLeft, only the type field is toggled here; the arrow keeps whatever visibility it
	 * had.
	 */
	public AddGoodsView HideLeft(boolean isShowType) {
		isShow = false;
		if(isShowType){
			type_content.setVisibility(View.VISIBLE);
		}else{
			type_content.setVisibility(View.GONE);
		}
		left.setVisibility(View.GONE);
		return this;
	}
}
