/*
 * Provides one photo-plus-description row inflated from goodsdesclayout. The picture comes either
 * from a remote URL loaded through AQuery or from a local file decoded at reduced size. The
 * description lives in an EditText that getDesc and getType read. setDelOnClick and setOnclick tag
 * the clicked views with this row so a listener can find it.
 */
package com.dornelio.fasttao.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.dornelio.android.fasttao.R;

public class GoodDesView extends LinearLayout {
	public Context context;
	public ImageView del;
	public EditText descripe_edittext;
	public ImageView pic_layout_imageview;
    public String url,urlid,filePath;
    
    
	public String getUrl() {
		return url;
	}

	/**
	 * The picture is fetched only when isDaoRu is true, with rounded corners of radius 45;
	 * otherwise the URL is just stored.
	 */
	public void setUrl(String url,boolean isDaoRu) {
		this.url =url;
		if(isDaoRu){
			mAQuery=new AQuery(getContext());
		ImageOptions opt=new ImageOptions();
		opt.round=45;
		mAQuery.id(pic_layout_imageview).image(url, opt);
		}
	}

	public String getUrlid() {
		return urlid;
	}

	public void setUrlid(String urlid) {
		this.urlid = urlid;
	}

	public String desc;

	public String getDesc() {
		// desc is refreshed from the field on each call, so a value stored earlier by setDesc is
		// replaced by the current text.
		desc=descripe_edittext.getText().toString();
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
		descripe_edittext.setText(desc);
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
		pic_layout_imageview.setImageBitmap(getBitmap());
	}

	/**
	 * inSampleSize 4 decodes a quarter of each dimension, so a 4000x3000 photo becomes 1000x750. A
	 * file that fails to decode falls back to the add-photo icon.
	 */
	public Bitmap getBitmap() {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = 4;
		Bitmap mSourceBitmap = BitmapFactory.decodeFile(filePath,opts);
		if (null == mSourceBitmap) {
			mSourceBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.icon_addphoto);
		}

		return mSourceBitmap;
	}

	AQuery mAQuery;
	public String getType() {
		return descripe_edittext.getText().toString();
	}

	public GoodDesView(Context c) {
		super(c);

		context = c;
		initLayout();
	}

	public GoodDesView(Context c, AttributeSet attrs) {
		super(c, attrs);
		context = c;
		initLayout();
	}

	public void initLayout() {
        
		LayoutInflater.from(context).inflate(R.layout.goodsdesclayout, this,
				true);
		LayoutParams linearParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		del = (ImageView) findViewById(R.id.delete_layout_imageview);
		pic_layout_imageview = (ImageView) findViewById(R.id.pic_layout_imageview);
		descripe_edittext = (EditText) findViewById(R.id.descripe_edittext);

	}

	public void setDelOnClick(OnClickListener l) {
		del.setOnClickListener(l);
		del.setTag(this);
	}
	/**
	 * One listener serves both the picture and the text, and each of those views is tagged with
	 * this row.
	 */
	public void setOnclick(OnClickListener l) {
		pic_layout_imageview.setOnClickListener(l);
		descripe_edittext.setOnClickListener(l);
		pic_layout_imageview.setTag(this);
		descripe_edittext.setTag(this);
	}
	public void addTag(Object tag) {
		this.setTag(tag);
	}

}
