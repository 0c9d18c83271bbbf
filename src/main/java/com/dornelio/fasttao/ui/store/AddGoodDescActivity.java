/*
 * Lets the user attach a picture and a description to a goods item, then returns both to the
 * calling screen as an activity result. The "requestCode" extra chooses the mode: adding opens the
 * picture-source dialog at once, while modifying fills the fields from the extras and shows the
 * existing image. A chosen picture goes from openMode through CameraListener or PicListener, which
 * scale it, show it, save it to a file and clear url. After that, later results send the local
 * path under goods_pic instead of url and urlid. The finish button, sendEvent and the back key
 * each build that result intent.
 */
package com.dornelio.fasttao.ui.store;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dornelio.android.fasttao.BaseActivity;
import com.dornelio.android.fasttao.R;
import com.dornelio.fasttao.dao.OnPictureIntentResultListener;
import com.dornelio.fasttao.dao.OpenPicModeDAO;
import com.dornelio.fasttao.utils.ImageUtil;
import com.dornelio.fasttao.utils.Utils;

import java.io.File;

public class AddGoodDescActivity extends BaseActivity implements View.OnClickListener, OpenPicModeDAO {

	private EditText name_EditText ;
	private TextView topbar_title_TextView, common_right_textview, reCamera_textView;

	private String goods_pic = "", good_desc = "" ;
	/**
	 * url starts as an empty string, not null, so until a picture is picked the result intents
	 * carry url and urlid rather than goods_pic.
	 */
	private String url = "";
	private String urlid = "" ;
	/**
	 * The caller gets one of these back as the result code.
	 */
	public static final int REQUEST_ADD = 10000;
	public static final int REQUEST_MODIFY = 10001;
	/**
	 * Read from the launching intent in onCreate and passed back as the result code in every
	 * setResult call.
	 */
	private int requestCode ;

	private ImageView goods_imageview;
	private String goods_pic_oldString = "", good_descoldString = "" ;
	private String urloldString = "";
	private String urlidoldString = "";

	/**
	 * Local picture path returned under goods_pic: the edited item's goods_pic at first, then the
	 * file written by a picture listener.
	 */
	private String weibo_image_path ;
	private AQuery mAQuery;
	private Bitmap mBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_desc);
		
		 mAQuery = new AQuery(this);

		initView();
		setOnClikListener();

		// 获取传递过来的参数
		requestCode = getIntent().getIntExtra("requestCode", REQUEST_ADD);
		if (requestCode == REQUEST_ADD) {
			ShowPickDialog(this);
		} else {
			goods_pic = getIntent().getStringExtra("goods_pic");
			url = getIntent().getStringExtra("url");
			urlid = getIntent().getStringExtra("urlid");
			weibo_image_path = goods_pic ;

			good_desc = getIntent().getStringExtra("good_desc");
			// These snapshots are overwritten again in onBackPressed before they are used.
			goods_pic_oldString = goods_pic;
			good_descoldString = good_desc;
			urloldString = url;
			urlidoldString = urlid;
			// goods_pic wins over url when both are present; AQuery loads with memory and file
			// caching and shows hor_big_img as the fallback.
			if (goods_pic != null) {
				mAQuery.id(goods_imageview).image(goods_pic, true, true, 0, R.drawable.hor_big_img); //设置图片
			} else if(url != null) {
				mAQuery.id(goods_imageview).image(url, true, true, 0, R.drawable.hor_big_img); //设置图片
			}
			name_EditText.setText(good_desc);

		}

	}
	@Override
	public void onBackPressed() {
		// The back key does not call getInfo, so good_desc is the value received in the extras
		// (empty in add mode), not the text typed in name_EditText.
		goods_pic_oldString = weibo_image_path;
		good_descoldString = good_desc;
		urloldString = url;
		urlidoldString = urlid;
		Intent intent = new Intent();
		// With url null the path goes back under goods_pic; otherwise url and urlid are sent
		// instead.
		if (url == null) {
			intent.putExtra("goods_pic", goods_pic_oldString);
		} else {
			intent.putExtra("url", urloldString);
			intent.putExtra("urlid", urlidoldString);
		}
		intent.putExtra("good_desc", good_descoldString);
		intent.putExtra("goods_id", getIntent().getIntExtra("goods_id", 0));
		setResult(requestCode, intent);
		// setResult has to come before super.onBackPressed, which finishes the activity.
		super.onBackPressed();
	}

	private void initView() {
		topbar_title_TextView = (TextView) this.findViewById(R.id.topbar_title_TextView);
		topbar_title_TextView.setText(R.string.add_picture_desc);
		common_right_textview = (TextView) this.findViewById(R.id.common_right_textview);
		common_right_textview.setText(cn.sharesdk.onekeyshare.R.string.finish);
		LinearLayout title_bar_back_layout = (LinearLayout)findViewById(R.id.title_bar_back_layout);
		title_bar_back_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Leaves without setResult, so the caller gets the platform's cancelled result and
				// no extras.
				finish();
			}
		});
		common_right_textview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Copies the typed text into good_desc first so the result carries it.
				getInfo();
				Intent intent = new Intent();
				if (url != null) {
					intent.putExtra("url", url);
					intent.putExtra("urlid", urlid);
				} else {
					intent.putExtra("goods_pic", weibo_image_path);
				}
				intent.putExtra("good_desc", good_desc);
				intent.putExtra("goods_id", getIntent().getIntExtra("goods_id", 0));
				setResult(requestCode, intent);
				finish();
			}
		});
		name_EditText = (EditText) findViewById(R.id.name_EditText);
		reCamera_textView = (TextView) findViewById(R.id.reCamera_textView);
		goods_imageview = (ImageView) findViewById(R.id.goods_imageview);
		if (mBitmap != null) {
			goods_imageview.setImageBitmap(mBitmap);
		} else if (!TextUtils.isEmpty(good_desc)) { 
			mAQuery.id(goods_imageview).image(goods_pic, true, true, 0, R.drawable.hor_big_img);
		}
		if (!TextUtils.isEmpty(goods_pic)) {
			name_EditText.setText(goods_pic);
		}
	}

	/**
	 * Builds the same result as the finish button's listener, reading the typed description first,
	 * then closes.
	 */
	public void sendEvent(View view) {
		getInfo();
		Intent intent = new Intent();
		if (url == null) {
			intent.putExtra("goods_pic", weibo_image_path);
		} else {
			intent.putExtra("url", url);
			intent.putExtra("urlid", urlid);
		}
		intent.putExtra("good_desc", good_desc);
		intent.putExtra("goods_id", getIntent().getIntExtra("goods_id", 0));
		setResult(requestCode, intent);
		finish();
	}

	private void setOnClikListener() {
		// Only the re-pick label is routed to onClick here; the title bar back layout already has
		// its own listener from initView.
		reCamera_textView.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.reCamera_textView:
				ShowPickDialog(this);
				break;
			case R.id.title_bar_back_layout:
				finish();
				break;
		}
	}
	private void getInfo() {
		good_desc = name_EditText.getText().toString();
	}

	@Override
	public void openMode(int item) {
		// Drops the reference only; the bitmap itself is not recycled here.
		if (mBitmap != null) {
			mBitmap = null;
		}
		// 1 starts the camera; every other value opens the picture picker, each with its own
		// result listener.
		switch (item) {
		case 1:
			CameraListener cameraListener = new CameraListener();
			startCamera(cameraListener);
			break;
		default:
			PicListener picListener = new PicListener();
			startPicture(picListener);
			break;
		}
	}
	
	private class CameraListener implements OnPictureIntentResultListener {

		@Override
		public void OnException(Exception ex) {
		}

		@Override
		public void onPictureIntentResult(Bitmap bitmap) {
			// The scaled copy is made before the source is recycled, because a recycled bitmap can
			// no longer be read.
			Bitmap tempBitmap = Utils.zoomBitmap(bitmap, 640, 640);
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
			}
			if (tempBitmap != null) {
				if (tempBitmap != null) {
					goods_imageview.setImageBitmap(tempBitmap);
					// The file name is the current time in milliseconds followed by weibo_image,
					// such as 1234weibo_image, inside ImageUtil.getSelfDir().
					weibo_image_path = new File(ImageUtil.getSelfDir(),
							System.currentTimeMillis() + "weibo_image").getAbsolutePath() ;
					ImageUtil.saveBitmapToFile(tempBitmap, weibo_image_path) ;
					// With url null, every result intent sends weibo_image_path under goods_pic.
					url = null ; 
					
				}
			}

		}
	}
	
	private class PicListener implements OnPictureIntentResultListener {
		@Override
		public void OnException(Exception ex) {

		}

		@Override
		public void onPictureIntentResult(Bitmap bitmap) {
			Bitmap tempBitmap = Utils.zoomBitmap(bitmap, 640, 640);
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
			}
			if (tempBitmap != null) {
				if (tempBitmap != null) {
					goods_imageview.setImageBitmap(tempBitmap);
					weibo_image_path = new File(ImageUtil.getSelfDir(),
							System.currentTimeMillis() + "weibo_image").getAbsolutePath() ;
					ImageUtil.saveBitmapToFile(tempBitmap, weibo_image_path) ;
					url = null ; 
					// Unlike the camera path, urlid is cleared here as well as url.
					urlid = null ;
				}
			}
		}
	}

}
