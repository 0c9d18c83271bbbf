/*
 * Provides a row view inflated from the same addgoodslayout as AddGoodsView, exposing its type,
 * price and stock text. initLayout runs from both constructors; it binds the child views and
 * limits the price to two decimals. ShowLeft and HideLeft toggle only the left panel, hiding it
 * with GONE, and track that state for isShow.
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

public class AddPhotoDescView extends LinearLayout {
	public Context context;
	public LinearLayout left;
	public ImageView del;
	public EditText price_EditText, inventory2_edittext,type_content;
	public Animation leftInAnimation;
	boolean isShow = false;

	/**
	 * These getters read the live field text, so they work only after initLayout has bound the
	 * fields.
	 */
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

	public AddPhotoDescView(Context c) {
		super(c);

		context = c;
		initLayout();
	}

	public AddPhotoDescView(Context c, AttributeSet attrs) {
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

			// Same two-decimal rule as the other rows: in 3.999 the dot is at index 1 and three
			// digits follow, so delete(4,5) leaves 3.99.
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
	}

	public void setDelOnClick(OnClickListener l) {
		del.setOnClickListener(l);
		// The delete icon carries this row as its tag, so a shared listener knows which row was
		// tapped.
		del.setTag(this);
	}
	
	public boolean isShow(){
		return isShow;
	}

	public AddPhotoDescView ShowLeft() {
		isShow = true;
	    left.setVisibility(View.VISIBLE);
		return this;
	}

	/**
	 * GONE also frees the space the panel took in the row.
	 */
	public AddPhotoDescView HideLeft() {
		isShow = false;
		left.setVisibility(View.GONE);
		return this;
	}
}
