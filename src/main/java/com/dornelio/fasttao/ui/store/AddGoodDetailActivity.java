/*
 * Lets a store owner create a new goods listing or edit an existing one: a main picture, a name, a
 * category, one or more price/stock rows and a list of picture-with-text description rows. Opening
 * with a GoodsBean extra switches to edit mode, which fetches the goods from the server and
 * rebuilds the rows through initView(GoodsBean); without one, a single empty row is added.
 * Pictures from the camera or gallery callbacks are written to files. On submit, uploadImagesTask
 * uploads any picture that has no server attach id, then sendGoodsTask posts every field. The
 * chosen category is kept in static fields and pre-fills the next instance; the static picture
 * fields are cleared in onCreate.
 */
package com.dornelio.fasttao.ui.store;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dornelio.android.fasttao.BaseActivity;
import com.dornelio.android.fasttao.R;
import com.dornelio.android.fasttao.TabStoreActivity;
import com.dornelio.fasttao.bean.Description;
import com.dornelio.fasttao.bean.GoodsBean;
import com.dornelio.fasttao.bean.StoreBean;
import com.dornelio.fasttao.bean.spec;
import com.dornelio.fasttao.dao.OnPictureIntentResultListener;
import com.dornelio.fasttao.dao.OpenPicModeDAO;
import com.dornelio.fasttao.http.AsyncHttpResponseHandler;
import com.dornelio.fasttao.http.RequestParams;
import com.dornelio.fasttao.httpUtils.AsyncLoader;
import com.dornelio.fasttao.httpUtils.PostFile;
import com.dornelio.fasttao.im.db.SettingLoader;
import com.dornelio.fasttao.sqlite.BusinessCache;
import com.dornelio.fasttao.utils.ImageUtil;
import com.dornelio.fasttao.utils.LogUtil;
import com.dornelio.fasttao.utils.ToastUtils;
import com.dornelio.fasttao.utils.UserManager;
import com.dornelio.fasttao.utils.Utils;
import com.dornelio.fasttao.views.AddGoodsView;
import com.dornelio.fasttao.views.GoodDesView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品添加/编辑主界面类
 */
public class AddGoodDetailActivity extends BaseActivity implements OnClickListener, OpenPicModeDAO {
	private LinearLayout add_doods_layout, price_type_count;
	/**
	 * The price/stock row that the add-row button and the delete handlers treat as the first row;
	 * it is re-read from addView_layout whenever only one row remains.
	 */
	private AddGoodsView agv1;
	private EditText inventory_EditText;
	private EditText unit_price_EditText;
	private EditText name_EditText;
	private TextView common_right_textview, reCamera_textView;
	/**
	 * Server attach id of the main picture. null means the picture on screen has no id yet, or
	 * there is none, which lets submit upload mBitmapPath first; sendGoodsTask sends goods_logo in
	 * its place while it is null.
	 */
	public String mBitmapid = null;
	private TextView addview_textView;// 添加商品属性的按钮
	private TextView descripe_edittext;
	private TextView topbar_title_TextView;
	private LinearLayout addView_layout;// 中间的linearlayout 用于添加 AddGoodsView 的动态布局
	/**
	 * One LayoutParams instance (full width, wrap height) reused for every row added to
	 * addView_layout and descripe_picture_layout.
	 */
	LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

	ImageView goods_imageview;// 上部的图片
	TextView default_classfiy_editview;
	EditText inventory2_edittext;

	private String goods_name = "", goods_logo = "", price = "";
	/**
	 * Category id defaults to "0"; it is replaced by the static classCode in initView(), by the
	 * server bean in edit mode, or by the classify screen's result.
	 */
	private String gcategory_name = "", gcategory_id = "0";
	private String unitprice = "", inventory = "", descripe = "", sku = "";
	/**
	 * Static, so the picture and its file path outlive this instance; onCreate clears both, and
	 * the image-loader callback, the picture callbacks and uploadImagesTask read or write them.
	 */
	public static Bitmap mBitmap = null;
	public static String mBitmapPath = null;// 商品图片存放路径
	private BusinessCache db;

	private LinearLayout descripe_picture;
	private ImageLoader imgloader;
	private DisplayImageOptions options;
	private LinearLayout descripe_picture_layout;
	/**
	 * No code here assigns this field, so it keeps its default 0; the classify screen is therefore
	 * started with request code 0, which is the case onActivityResult handles for the category
	 * result.
	 */
	private int requestCode;
	private long update_time;
	private AQuery mAQuery;
	private LinearLayout mLeftLayout, mRightLayout;
	/**
	 * Last category picked on the classify screen; static, so a later instance of this screen
	 * opens with the same category already selected.
	 */
	private static String classType, classCode;
	/**
	 * true when a GoodsBean was passed in; decides whether a successful save simply finishes or
	 * opens AddSuccessActivity first.
	 */
	private boolean isModify;
	/**
	 * From the "getPicFrist" extra; when true the picture chooser opens as soon as the screen is
	 * created.
	 */
	private boolean isGetPicture;

	/**
	 * Order matters: extras are read and the static picture cleared before initView(), which uses
	 * goods_logo and mBitmap, and the views must exist before edit mode or the first row touches
	 * them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_detail);
		mAQuery = new AQuery(this);
		imgloader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(true).showImageOnLoading(R.drawable.hor_big_img).displayer(new SimpleBitmapDisplayer())
				.build();
		// Extras used to pre-fill a new goods: name, logo URL, sku and a starting price for the
		// first row; any of them may be null.
		goods_name = getIntent().getStringExtra("goods_name");
		goods_logo = getIntent().getStringExtra("goods_logo");
		sku = getIntent().getStringExtra("sku");
		price = getIntent().getStringExtra("price");
		isGetPicture = getIntent().getBooleanExtra("getPicFrist", false);
		// 上一个商品的图片不带入本页
		mBitmap = null;
		mBitmapPath = null;
		initView();
		setOnClikListener();
		db = new BusinessCache(this);
		// A non-null bean means edit mode; its goods_id is what getGoodsDetailTask requests and
		// what sendGoodsTask sends to the update endpoint.
		goodsBean = (GoodsBean) getIntent().getSerializableExtra("intentGoodsBean");

		if (null != goodsBean) {
			// 如果是编辑的商品
			isModify = true;
			// No rows are built here; they are created in initView(GoodsBean) once the detail
			// request returns status 1.
			getGoodsDetailTask();
		} else {
			isModify = false;
			// 添加新的
			agv1 = addGoodsInfoayout();
			addView_layout.addView(agv1, llp);
			if (!TextUtils.isEmpty(price))
				agv1.price_EditText.setText(price);
		}
		if (isGetPicture)
			ShowPickDialog(AddGoodDetailActivity.this);
	}

	/**
	 * 用服务器返回的数据 初始化控件
	 * 
	 * @param bean
	 */
	private void initView(final GoodsBean bean) {
		// Called from getGoodsDetailTask's onFinish with the server copy of the goods; it fills
		// name, category and picture, then appends one row per spec and one description view per
		// entry to the containers without clearing them first.
		topbar_title_TextView.setText("编辑商品");
		name_EditText.setText(bean.getGoods_name());
		name_EditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// 屏蔽回车键
				if (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
					return true;
				else
					return false;
			}
		});
		default_classfiy_editview.setText(bean.getGcategory_name());
		gcategory_id = bean.gcategory_id;
		gcategory_name = bean.gcategory_name;
		// A picture already in mBitmap wins over the server URL; either way the server's logo id
		// is kept in mBitmapid, so when the picture comes from the URL a submit does not upload it
		// again.
		if (mBitmap != null) {
			goods_imageview.setImageBitmap(mBitmap);
			mBitmapid = bean.getGoods_logo_id();
		} else if (!TextUtils.isEmpty(goodsBean.getGoods_logo_url())) {
			mAQuery.id(goods_imageview).image(bean.getGoods_logo_url(), true, true, 0, R.drawable.hor_big_img);
			mBitmapid = bean.getGoods_logo_id();
		}
		// 根据商品属性的数量 添加对应的属性view
		if (bean.spec != null && bean.spec.size() > 0)
			for (int x = 0; x < bean.spec.size(); x++) {
				// Each server spec becomes its own row carrying its spec_id, which sendGoodsTask
				// sends back with that row.
				spec spesc = bean.spec.get(x);
				agv1 = addGoodsInfoayout(spesc);
				addView_layout.addView(agv1, llp);
			}
		else {
			// Goods without specs still get one row, built from the goods' own price and quantity;
			// having no spec name, that row keeps its left part hidden.
			spec spesc = new spec();
			spesc.setPrice(bean.getPrice());
			spesc.setStock(bean.getQuantity());
			agv1 = addGoodsInfoayout(spesc);
			addView_layout.addView(agv1, llp);
		}
		// 根据商品的详情内容的数量添加对应的View
		if (bean.description != null)
			for (int x = 0; x < bean.description.size(); x++) {
				// These entries already exist on the server, so they are built from URL and attach
				// id and are skipped by the upload loop.
				final GoodDesView gdv = addGoodDesURL(bean.description.get(x));
				descripe_picture_layout.addView(gdv, llp);
			}

	}

	private void initView() {
		// Binds the views, sets the add-mode title and pre-fills category, name and picture from
		// the static category fields and the intent extras.
		mLeftLayout = (LinearLayout) findViewById(R.id.title_bar_back_layout);
		mRightLayout = (LinearLayout) findViewById(R.id.title_bar_right_layout);
		topbar_title_TextView = (TextView) findViewById(R.id.topbar_title_TextView);
		topbar_title_TextView.setText(R.string.add_goods);
		common_right_textview = (TextView) findViewById(R.id.common_right_textview);
		common_right_textview.setText(cn.sharesdk.onekeyshare.R.string.finish);
		common_right_textview.setOnClickListener(this);
		add_doods_layout = (LinearLayout) findViewById(R.id.add_doods_layout);
		descripe_picture = (LinearLayout) findViewById(R.id.descripe_picture);
		descripe_picture_layout = (LinearLayout) findViewById(R.id.descripe_picture_layout);// 存放图片说明View的容器
		addView_layout = (LinearLayout) findViewById(R.id.addView_layout);// 添加appendView的容器
		addview_textView = (TextView) findViewById(R.id.addview_textView);
		// 以下商品分类
		name_EditText = (EditText) findViewById(R.id.name_EditText);
		default_classfiy_editview = (TextView) findViewById(R.id.default_classfiy_editview);
		// 判断是否有分类选择
		if (!TextUtils.isEmpty(classCode) || !TextUtils.isEmpty(classType)) {
			// Either static value being non-empty is enough to copy both into the fields; the
			// other may be null.
			gcategory_id = classCode;
			gcategory_name = classType;
			default_classfiy_editview.setText(classType);
		}

		unit_price_EditText = (EditText) findViewById(R.id.price_EditText);
		inventory2_edittext = (EditText) findViewById(R.id.inventory2_edittext);
		descripe_edittext = (TextView) findViewById(R.id.descripe_edittext);
		reCamera_textView = (TextView) findViewById(R.id.reCamera_textView);
		price_type_count = (LinearLayout) findViewById(R.id.price_type_count);
		goods_imageview = (ImageView) findViewById(R.id.goods_imageview);

		if (mBitmap != null) {
			goods_imageview.setImageBitmap(mBitmap);
			mBitmapid = null;
		} else if (!TextUtils.isEmpty(goods_logo)) {
			mAQuery.id(goods_imageview).image(goods_logo, true, true, 0, R.drawable.hor_big_img);

		}
		if (!TextUtils.isEmpty(goods_logo)) {

			// 用image loader下载图片然后加载到产品信息的图片容器
			mBitmapPath = new File(ImageUtil.getSelfDir(), System.currentTimeMillis() + "weibo_image").getAbsolutePath();
			imgloader = ImageLoader.getInstance();
			imgloader.displayImage(goods_logo, goods_imageview, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
					// Runs once the download finishes; the bitmap goes into the static field and
					// is saved to the mBitmapPath chosen above.
					mBitmap = loadedBitmap;
					ImageUtil.saveBitmapToFile(mBitmap, mBitmapPath);
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {

				}
			});
		}
		if (!TextUtils.isEmpty(goods_name)) {
			name_EditText.setText(goods_name);
		}

	}

	private AddGoodsView addGoodsInfoayout(spec spesc) {

		// Builds a row from a spec: price, stock and spec_id always, and the spec name with the
		// left part shown only when the name is non-null.
		AddGoodsView agv = new AddGoodsView(this);
		if (null != spesc.getSpec_name()) {
			agv.type_content.setText(spesc.getSpec_name());
			agv.ShowLeft(true);
		}
		agv.price_EditText.setText(spesc.getPrice());
		agv.inventory2_edittext.setText(spesc.getStock());
		agv.setSpec_id(spesc.getSpec_id());
		agv.setDelOnClick(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The delete button's tag is the row it belongs to; a null tag does nothing.
				AddGoodsView addGoodsView = (AddGoodsView) view.getTag();
				if (addGoodsView != null) {
					if (addView_layout.getChildCount() == 1) {
						agv1 = (AddGoodsView) addView_layout.getChildAt(0);
					}
					// At least one row always stays: with several rows the tapped one is removed,
					// with one row only its left part is hidden. agv1 is refreshed first so the
					// add button knows which row survives.
					if (addView_layout.getChildCount() > 1)
						addView_layout.removeView(addGoodsView);
					else// 只剩一个时仅隐藏左侧
						addGoodsView.HideLeft(true);
				}
			}
		});

		return agv;

	}

	private void setOnClikListener() {
		// Click and focus handlers; the category field opens the classify screen both on click and
		// when it gains focus.
		mLeftLayout.setOnClickListener(this);
		mRightLayout.setOnClickListener(this);
		addview_textView.setOnClickListener(this);
		default_classfiy_editview.setOnClickListener(this);
		default_classfiy_editview.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					addClassifyEvent();
				}
			}
		});
		reCamera_textView.setOnClickListener(this);
		descripe_picture.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens the description editor for a new entry; its answer returns with resultCode
				// REQUEST_ADD in onActivityResult.
				Intent intent = new Intent();
				intent.setClass(AddGoodDetailActivity.this, AddGoodDescActivity.class);
				intent.putExtra("requestCode", AddGoodDescActivity.REQUEST_ADD);
				startActivityForResult(intent, AddGoodDescActivity.REQUEST_ADD);
			}
		});
	}

	/**
	 * 设置分类处理
	 * 
	 */
	private void addClassifyEvent() {
		// Starts the classify screen with requestCode, which is 0 here; the chosen id and name
		// come back through case 0 of onActivityResult.
		Intent intent = new Intent(this, GoodsClassifyActivity.class);
		intent.putExtra("getGoodClassify", 0);
		intent.putExtra("isTypeAll", "no");
		intent.putExtra("Cassify", "StoreCassify");
		startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Description editor results are told apart by resultCode rather than requestCode;
		// anything else falls through to the category handling below.
		if (AddGoodDescActivity.REQUEST_ADD == resultCode) {
			String filepath = data.getStringExtra("goods_pic");
			String desc = data.getStringExtra("good_desc");
			GoodDesView goodDesView = addGoodDesView(filepath, desc);
			descripe_picture_layout.addView(goodDesView, llp);
		} else if (AddGoodDescActivity.REQUEST_MODIFY == resultCode) {
			String filepath = data.getStringExtra("goods_pic");
			String url = data.getStringExtra("url");
			String urlid = data.getStringExtra("urlid");
			String desc = data.getStringExtra("good_desc");
			// The "goods_id" extra carries the row index sent by the row's click handler, not a
			// goods id; for example, tapping the third description row sends 2 and the replacement
			// goes back to index 2.
			int index = data.getIntExtra("goods_id", 0);
			// A local file path takes precedence over a URL; when neither comes back the original
			// row is left untouched.
			GoodDesView goodDesView = null;
			if (null != filepath)
				goodDesView = addGoodDesView(filepath, desc);
			else if (null != url) {
				Description description = new Description(urlid, desc, url);
				goodDesView = addGoodDesURL(description);
			}
			if (goodDesView != null) {// 替换原来那一行
				descripe_picture_layout.removeViewAt(index);
				descripe_picture_layout.addView(goodDesView, index, llp);
			}

		} else {
			// Only category results are handled here, and only when data is present; a cancelled
			// classify screen changes nothing.
			super.onActivityResult(requestCode, resultCode, data);
			if (data != null) {
				switch (requestCode) {
				case 0:
					gcategory_id = data.getStringExtra("category_id");
					// Copied to the static fields so the next instance of this screen starts with
					// the same category.
					classCode = gcategory_id;
					gcategory_name = data.getStringExtra("gcategory_name");
					classType = gcategory_name;
					default_classfiy_editview.setText(gcategory_name);
					break;
				default:
					break;
				}
			}
		}
	}

	private void getInfo() {
		// Takes the name and category name from the screen just before submit; gcategory_id is not
		// read from the screen and keeps its last assigned value.
		goods_name = name_EditText.getText().toString();
		gcategory_name = default_classfiy_editview.getText().toString();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reCamera_textView: // 添加图片
			ShowPickDialog(this);

			break;
		case R.id.default_classfiy_editview: // 商品分类
			addClassifyEvent();
			break;
		case R.id.addview_textView: // 添加商品属性 AddGoodsView
			// With one row left, agv1 is refreshed to it. A new row is appended when there is no
			// such row or its left part is already shown; otherwise the single row's hidden left
			// part is revealed instead of adding a second row.
			if (addView_layout.getChildCount() == 1)
				agv1 = (AddGoodsView) addView_layout.getChildAt(0);
			if (agv1 == null || agv1.isShow()) {
				addView_layout.addView(addGoodsInfoayout().ShowLeft(true), llp);
			} else {
				agv1.ShowLeft(true);
			}
			break;
		case R.id.title_bar_back_layout: // 返回上一页
			finish();
			break;
		case R.id.title_bar_right_layout: // 添加商品完成/商品编辑完成 点击事件
		case R.id.common_right_textview:
			// Uploading goes first when there are description rows, a local picture path without
			// an attach id, or an in-memory picture; uploadImagesTask then calls sendGoodsTask
			// itself, so sendGoodsTask runs once on either path.
			getInfo();

			if (descripe_picture_layout.getChildCount() > 0
					|| (mBitmapPath != null && mBitmapid == null) || mBitmap != null)
				new uploadImagesTask(this, "正在上传图片......").execute();
			else
				sendGoodsTask();

			break;
		}
	}

	private AddGoodsView addGoodsInfoayout() {

		// Blank row for a new price/stock entry; its delete handler follows the same keep-one-row
		// rule as the spec-based row.
		AddGoodsView agv = new AddGoodsView(this);
		agv.setDelOnClick(new OnClickListener() {
			@Override
			public void onClick(View view) {
				AddGoodsView addGoodsView = (AddGoodsView) view.getTag();
				if (addGoodsView != null) {
					if (addView_layout.getChildCount() == 1) {
						agv1 = (AddGoodsView) addView_layout.getChildAt(0);
					}
					if (addView_layout.getChildCount() > 1)
						addView_layout.removeView(addGoodsView);
					else// 只剩一个时仅隐藏左侧
						addGoodsView.HideLeft(true);
				}
			}
		});

		return agv;

	}

	/**
	 * 图片说明（图片路径）
	 * 
	 * @param filepath
	 * @param desc
	 * @return
	 */
	private GoodDesView addGoodDesView(String filepath, String desc) {
		// Description row backed by a local file; it has no attach id until uploadImagesTask
		// uploads it.
		final GoodDesView agv = new GoodDesView(this);
		agv.setDelOnClick(new OnClickListener() {
			@Override
			public void onClick(View view) {
				GoodDesView addGoodsView = (GoodDesView) view.getTag();
				if (addGoodsView != null) {
					descripe_picture_layout.removeView(addGoodsView);
				}
			}
		});

		agv.setOnclick(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The row's position is looked up at tap time because earlier rows may have been
				// deleted; that index travels to the editor as "goods_id" and comes back for the
				// replacement.
				int count = descripe_picture_layout.getChildCount();
				for (int x = 0; x < count; x++) {
					if (agv.equals(descripe_picture_layout.getChildAt(x))) {
						Intent intent = new Intent();
						intent.setClass(AddGoodDetailActivity.this, AddGoodDescActivity.class);
						intent.putExtra("requestCode", AddGoodDescActivity.REQUEST_MODIFY);
						intent.putExtra("goods_id", x);
						intent.putExtra("goods_pic", agv.getFilePath());
						intent.putExtra("good_desc", agv.getDesc());
						startActivityForResult(intent, AddGoodDescActivity.REQUEST_MODIFY);
					}
				}
			}
		});
		agv.setFilePath(filepath);
		agv.setDesc(desc);
		return agv;
	}

	/**
	 * 图片说明（网络图片地址）
	 * 
	 * @param description
	 * @return
	 */
	private GoodDesView addGoodDesURL(Description description) {
		// Description row backed by an uploaded picture; its attach id is set, so the upload loop
		// skips it and sendGoodsTask sends the id as is.
		final GoodDesView agv = new GoodDesView(this);
		agv.setDelOnClick(new OnClickListener() {
			@Override
			public void onClick(View view) {
				GoodDesView addGoodsView = (GoodDesView) view.getTag();
				if (addGoodsView != null)
					descripe_picture_layout.removeView(addGoodsView);
			}
		});

		agv.setOnclick(new OnClickListener() {
			@Override
			public void onClick(View view) {
				int count = descripe_picture_layout.getChildCount();
				for (int x = 0; x < count; x++) {
					if (agv.equals(descripe_picture_layout.getChildAt(x))) {
						Intent intent = new Intent();
						intent.setClass(AddGoodDetailActivity.this, AddGoodDescActivity.class);
						intent.putExtra("requestCode", AddGoodDescActivity.REQUEST_MODIFY);
						intent.putExtra("goods_id", x);
						intent.putExtra("url", agv.getUrl());
						intent.putExtra("good_desc", agv.getDesc());
						intent.putExtra("urlid", agv.getUrlid());
						startActivityForResult(intent, AddGoodDescActivity.REQUEST_MODIFY);
					}
				}
			}
		});
		agv.setUrl(description.getAttach_url(), true);
		agv.setDesc(description.getAttach_info());
		agv.setUrlid(description.getAttach_id());
		return agv;
	}

	private class CameraListener implements OnPictureIntentResultListener {
		@Override
		public void onPictureIntentResult(Bitmap bitmap) {
			// Camera results pass through Utils.zoomBitmap with 640 by 640 and the original is
			// recycled; the returned copy is shown, written to a new timestamped file and left
			// without an attach id, so the next submit uploads it.
			Bitmap tempBitmap = Utils.zoomBitmap(bitmap, 640, 640);
			if (!bitmap.isRecycled())
				bitmap.recycle();

			if (null != tempBitmap && tempBitmap != null) {
				goods_imageview.setImageBitmap(tempBitmap);
				mBitmapPath = new File(ImageUtil.getSelfDir(), System.currentTimeMillis() + "weibo_image").getAbsolutePath();
				ImageUtil.saveBitmapToFile(tempBitmap, mBitmapPath);
				mBitmapid = null;
			}
		}

		@Override
		public void OnException(Exception e) {
		}
	}

	/**
	 * 从相册中取图片
	 */
	private class PicListener implements OnPictureIntentResultListener {
		@Override
		public void onPictureIntentResult(Bitmap bitMap) {
			// The zoomBitmap result is only checked for null; the bitmap as delivered is what is
			// shown and saved, and clearing mBitmapid makes the next submit upload the new file.
			Bitmap tempBitmap = Utils.zoomBitmap(bitMap, 640, 640);
			if (null != tempBitmap && bitMap != null) {
				goods_imageview.setImageBitmap(bitMap);
				mBitmapPath = new File(ImageUtil.getSelfDir(), System.currentTimeMillis() + "weibo_image").getAbsolutePath();
				ImageUtil.saveBitmapToFile(bitMap, mBitmapPath);
				mBitmapid = null;
			}
		}

		@Override
		public void OnException(Exception e) {
		}
	}

	@Override
	public void openMode(int requestCode) {
		// Clearing mBitmap first means an earlier loaded logo no longer forces an upload; request
		// code 1 opens the camera and any other code opens the gallery.
		if (mBitmap != null)
			mBitmap = null;

		switch (requestCode) {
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

	/**
	 * 上传图片
	 * 
	 * @param path
	 * @return JSONObject
	 */
	public JSONObject uploadImage(String path) {
		// Posts the file as multipart field "store_logo" with the user's tokens and returns the
		// response's "data" object, which holds attach_id and image_url; a null path, no response
		// or unparsable JSON all give null. PostFile.post returns its response directly, and this
		// is called only from uploadImagesTask's background work.
		if (null != path) {
			File file = new File(path);
			Map<String, File> files = new HashMap<String, File>();
			files.put("store_logo", file);
			Map<String, String> map = new HashMap<String, String>();
			map.put("oauth_token", UserManager.getUserToken(getApplicationContext()));
			map.put("oauth_token_secret", UserManager.getUserTokenSecret(getApplicationContext()));
			String data_ids = PostFile.post("https://www.shop.example/index.php?app=api&mod=Shop&act=uploadPhoto", map, files);
			if (null != data_ids) {
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(data_ids).getJSONObject("data");
					if (null != jsonObject)
						return jsonObject;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	public class uploadImagesTask extends AsyncLoader<HashMap<String, String>, Object, String> {

		public uploadImagesTask(Context context, String message) {
			super(context, message);
		}

		@Override
		protected String doInBackground(HashMap<String, String>... params) {
			// 上传商品照片
			if ((mBitmapPath != null || mBitmap != null) && (mBitmapid == null || mBitmap != null)) {
				// The main picture is uploaded when a path or bitmap exists and either it has no
				// attach id or an in-memory bitmap is present; the file at mBitmapPath is what is
				// sent, and a successful upload stores the returned attach id for sendGoodsTask.
				JSONObject json = uploadImage(mBitmapPath);
				if (null != json) {
					try {
						final String attach_id = json.getString("attach_id");
						json.getString("image_url");
						mBitmapid = attach_id;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			// Description rows that already have an attach id are skipped; rows with only a local
			// file are uploaded and given the returned id and URL, while a failed upload leaves
			// the row without an id.
			int count = descripe_picture_layout.getChildCount();
			for (int x = 0; x < count; x++) {
				GoodDesView gdv = (GoodDesView) descripe_picture_layout.getChildAt(x);
				String path = gdv.getFilePath();
				gdv.getUrl();
				String urlid = gdv.getUrlid();
				if (!TextUtils.isEmpty(urlid))
					continue;
				if (path != null) {
					JSONObject json = uploadImage(path);
					if (null != json) {
						try {
							String attach_id = json.getString("attach_id");
							String image_url = json.getString("image_url");
							if (null != attach_id) {
								gdv.setUrlid(attach_id);
								gdv.setUrl(image_url, false);
							} else {
								gdv.setUrlid(null);
								gdv.setUrl(null, false);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Submission continues once every upload has been tried, whatever the outcome.
			sendGoodsTask();
		}
	}

	private GoodsBean goodsBean;
	int goods_id = 0;

	/**
	 * 商品添加/更新任务
	 */
	private void sendGoodsTask() {
		// Posts the goods to the add endpoint, or to the update endpoint with goods_id in edit
		// mode. An empty name stops here with a prompt and nothing is sent.
		String webService = "https://www.shop.example/index.php?app=api&mod=Shop&act=addGoods";

		if (TextUtils.isEmpty(goods_name)) {
			showPromptToast("商品名称不能为空哦");
			return;
		}
		RequestParams params = new RequestParams();

		if (goodsBean != null) {// 如果是编辑商品 传过来商品的id
			webService = "https://www.shop.example/index.php?app=api&mod=Shop&act=updateGoods";
			params.put("goods_id", goodsBean.goods_id);
		}

		params.put("store_id", SettingLoader.getCurrentStoreId(AddGoodDetailActivity.this));
		params.put("gcategory_id", gcategory_id);
		params.put("gcategory_name", gcategory_name);
		params.put("goods_name", goods_name);
		params.put("sku", sku);
		// 如果图片的id为null 则传递url
		params.put("goods_logo", (mBitmapid == null ? goods_logo : mBitmapid));
		// Both keys carry the same value: the attach id when known, otherwise the logo URL from
		// the intent.
		params.put("store_logo", (mBitmapid == null ? goods_logo : mBitmapid));
		// 传递商品属性（规格）信息
		if (addView_layout.getChildCount() == 1) {
			// A single row is sent as plain price and quantity, without spec fields.
			agv1 = (AddGoodsView) addView_layout.getChildAt(0);
			params.put("price", agv1.getPrice());
			params.put("quantity", agv1.getCount());
		} else if (addView_layout.getChildCount() > 1) {
			// Several rows become indexed spec fields; for example, two rows give
			// spec[0][spec_name], spec[0][stock] and spec[0][price], then the same for spec[1],
			// plus spec_id for rows that came from the server.
			for (int i = 0; i < addView_layout.getChildCount(); i++) {
				AddGoodsView agv = (AddGoodsView) addView_layout.getChildAt(i);
				if (agv.getSpec_id() != null)
					params.put("spec[" + i + "][spec_id]", agv.getSpec_id());
				params.put("spec[" + i + "][spec_name]", agv.getType());
				params.put("spec[" + i + "][stock]", agv.getCount());
				params.put("spec[" + i + "][price]", agv.getPrice());
			}
		}

		// 传递图片说明 此信息要根据是否有添加的图片进行选择传递
		if (descripe_picture_layout.getChildCount() > 0) {
			// Descriptions are sent in screen order, each as an attach id and its text.
			int count = descripe_picture_layout.getChildCount();
			for (int x = 0; x < count; x++) {
				GoodDesView gdv = (GoodDesView) descripe_picture_layout.getChildAt(x);
				String attach_id = gdv.getUrlid();
				String attach_info = gdv.getDesc();
				params.put("description[" + x + "][attach_id]", attach_id);
				params.put("description[" + x + "][attach_info]", attach_info);
			}
		}
		params.put("oauth_token", UserManager.getUserToken(getApplicationContext()));
		params.put("oauth_token_secret", UserManager.getUserTokenSecret(getApplicationContext()));
		client.post(webService, params, new AsyncHttpResponseHandler() {
			// Starts at -1, so an empty or unparsable response, or a failed request, ends in the
			// network-error toast in onFinish.
			private int resultCode = -1;
			private String msg = "";

			@Override
			public void onStart() {
				super.onStart();
				showProgress("正在提交,请稍等...");
			}

			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				LogUtil.d("content : " + result);
				JSONObject jsonObject = null;
				if (!TextUtils.isEmpty(result)) {
					try {
						jsonObject = new JSONObject(result);
						resultCode = jsonObject.getInt("status");
						msg = jsonObject.getString("msg");
						// On status 1 the screen finishes here: edit mode directly, add mode after
						// opening AddSuccessActivity when the returned goods_id is positive.
						if (resultCode == 1) {
							if (isModify)
								finish();
							else {
								goods_id = jsonObject.getInt("goods_id");
								if (goods_id > 0) {
									Intent intent = new Intent();
									intent.setClass(AddGoodDetailActivity.this, AddSuccessActivity.class);
									intent.putExtra("goods_id", goods_id);
									startActivity(intent);
									finish();
								}
							}
						}

					} catch (JSONException e) {
						resultCode = -1;
						e.printStackTrace();
					}

				} else {
					resultCode = -1;
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// resultCode is still -1 at this point, so onFinish shows the network-error toast
				// as well.
				super.onFailure(error, content);
				dismissProgress();
				showPromptToast("您的手机网络不可 用，请检查后再试");
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissProgress();
				// Status 0 shows the server's msg; status 1 also flags the store tab for refresh
				// before finishing.
				switch (resultCode) {
				case -1:
					ToastUtils.showShort(AddGoodDetailActivity.this, getResources().getString(R.string.network_error));
					break;
				case 0:
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ToastUtils.showShort(AddGoodDetailActivity.this, msg);
						}
					});
					break;
				case 1:
					TabStoreActivity.needRefresh = true;
					finish();
					ToastUtils.showShort(AddGoodDetailActivity.this, getResources().getString(R.string.submit_success));
					break;
				default:
					ToastUtils.showShort(AddGoodDetailActivity.this, getResources().getString(R.string.network_error));
					break;
				}
			}
		});
	}

	/**
	 * 获得商品详情，用于商品的编辑
	 */
	private void getGoodsDetailTask() {
		// Loads the full goods for editing; only status 1 rebuilds the form through
		// initView(GoodsBean), and any other outcome leaves the form empty and shows a toast.
		String webService = "https://www.shop.example/index.php?app=api&mod=Shop&act=getGoodsDetail";
		RequestParams params = new RequestParams();
		params.put("goods_id", goodsBean.goods_id);
		params.put("store_id", SettingLoader.getCurrentStoreId(AddGoodDetailActivity.this));
		params.put("oauth_token", UserManager.getUserToken(getApplicationContext()));
		params.put("oauth_token_secret", UserManager.getUserTokenSecret(getApplicationContext()));
		client.post(webService, params, new AsyncHttpResponseHandler() {
			private GoodsBean goodbean;
			private StoreBean starebean;
			private int resultCode = -1;
			private String msg = "";

			@Override
			public void onStart() {
				super.onStart();
				showProgress("正在加载数据,请稍等...");
			}

			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				LogUtil.d("content : " + result);
				JSONObject jsonObject = null;
				if (!TextUtils.isEmpty(result)) {
					try {
						jsonObject = new JSONObject(result);
						resultCode = jsonObject.getInt("status");
						if (resultCode == 1) {
							Gson gson = new Gson();
							JSONObject subjsonObject = jsonObject.getJSONObject("data");
							// The "data" object is mapped onto GoodsBean with Gson, which supplies
							// the spec and description lists that initView(GoodsBean) turns into
							// rows.
							goodbean = gson.fromJson(subjsonObject.toString(), GoodsBean.class);
							if (subjsonObject.has("store_info")) {
								JSONObject subsubjsonObject = subjsonObject.getJSONObject("store_info");
								starebean = gson.fromJson(subsubjsonObject.toString(), StoreBean.class);
							}
						}
					} catch (JSONException e) {
						resultCode = -1;
						e.printStackTrace();
					}

				} else {
					resultCode = -1;
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				dismissProgress();
				showPromptToast("您的手机网络不可 用，请检查后再试");
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissProgress();
				switch (resultCode) {
				case -1:
					ToastUtils.showShort(AddGoodDetailActivity.this, msg);
					break;
				case 0:
					ToastUtils.showShort(AddGoodDetailActivity.this, "预览失败");
					break;
				case 1:
					initView(goodbean);
					break;
				default:
					ToastUtils.showShort(AddGoodDetailActivity.this, msg);
					break;
				}
			}
		});
	}
}
