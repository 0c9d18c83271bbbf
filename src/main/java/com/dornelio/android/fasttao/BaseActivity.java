/*
 * Base activity that subclasses extend to get shared helpers: Umeng page tracking in the lifecycle
 * methods, checks for email and mobile numbers, keyboard control, network type, MD5 hashing, a
 * progress dialog and picture picking. Picking starts in startPicture or startCamera, which store
 * a listener and launch a system activity with a request code. onActivityResult decodes the bitmap
 * for that code and hands it to the stored listener. startPhotoZoom feeds a cropped bitmap back
 * through cropResult. The isCamera flag set by the start methods decides which listener gets the
 * cropped image, so a start method must run before the crop result arrives.
 */
package com.dornelio.android.fasttao;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.dornelio.fasttao.bean.Constant;
import com.dornelio.fasttao.dao.OnPictureIntentResultListener;
import com.dornelio.fasttao.dao.OpenPicModeDAO;
import com.dornelio.fasttao.http.AsyncHttpClient;
import com.dornelio.fasttao.utils.LogUtil;
import com.dornelio.fasttao.utils.Utils;
import com.dornelio.fasttao.views.MMAlert;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BaseActivity extends Activity {

	/**
	 * Request codes passed to startActivityForResult; onActivityResult reacts only to these values
	 * and the two below.
	 */
	public final static int TAKE_PHOTO_WITH_DATA = 2023;  //相册
	public final static int CAMERA_WITH_DATA = 2024;      //摄像头
	private static final int PHOTO_RESOULT = 2025;        //裁剪结果

	private static final int TWO_DIMENSIONALCODEREQCODE = 1009; // 二维码请求码
	private static final int CONTACT_LIST_REQ_CODE = 1010;

	private static final String IMAGE_UNSPECIFIED = "image/*";

	// 是否是摄像头的方式
	private boolean isCamera = false;

	/**
	 * Receives the gallery bitmap, and the cropped bitmap when isCamera is false.
	 */
	private OnPictureIntentResultListener picListener;

	/**
	 * Receives the bitmap read from the camera output file, and the cropped bitmap when isCamera
	 * is true.
	 */
	private OnPictureIntentResultListener cameraListener;

	/**
	 * Always the most recently created dialog, so dismissProgress can close only this one.
	 */
	private ProgressDialog progressDialog;

	/**
	 * One static client shared by every activity that extends this class.
	 */
	public static AsyncHttpClient client = new AsyncHttpClient();

	protected ImageLoader imageLoader = ImageLoader.getInstance();  //图片的异步载入

	/**
	 * Lock shared by showProgress and dismissProgress so the dialog field is not swapped while it
	 * is being dismissed.
	 */
	private Object object = new Object();
	/***************************************** Umeng统计 start ******************************************/
	private final String mPageName = "BaseActivity";
	/***************************************** Umeng统计 end ********************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/************** Umeng *****************/
		// 开启测试模式
		MobclickAgent.setDebugMode(true);

		// 关闭默认的Activity统计，改为手动统计页面
		MobclickAgent.openActivityDurationTrack(false);

		// 在线参数的调用
		MobclickAgent.updateOnlineConfig(this);
	}

	@Override
	protected void onResume() {
		// Automatic activity tracking is off, so these page calls record screen time; mPageName is
		// a private constant, so every subclass reports under the same page name.
		super.onResume();
		/***************************************** Umeng统计 start ***************************************/
		MobclickAgent.onPageStart(mPageName); //统计页面
		MobclickAgent.onResume(this);
		/***************************************** Umeng统计 end ****************************************/
	}


	@Override
	protected void onPause() {
		super.onPause();
		/***************************************** Umeng统计 start ***************************************/
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
		/***************************************** Umeng统计 end ****************************************/
	}
	/**
	 * 检查邮箱地址是否合格*
	 * 
	 * @param strEmail
	 * @return
	 */
	protected boolean isEmail(String strEmail) {
		boolean b = false;
		if (TextUtils.isEmpty(strEmail))
			return false;
		String strPattern = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(strEmail);
		b = m.matches();
		return b;
	}

	protected boolean isMobileNO(String mobiles) {
		boolean flag = false;
		if (TextUtils.isEmpty(mobiles)) {
			return flag;
		}
		try {
			// Accepts exactly 11 digits: a 13, 15 or 18 prefix with an allowed third digit, then
			// eight digits. For 13812345678, 138 matches the first group and 12345678 matches
			// \d{8}.
			Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
			Matcher m = p.matcher(mobiles);
			flag = m.matches();
		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}

	/**
	 * 隐藏输入法
	 * 
	 * @param v
	 */
	protected void hiddenInput(View v) {
		InputMethodManager imm = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
		// The window token comes from v, so v must be attached to a window.
		imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 打开输入法
	 */
	protected void showInput(View v) {
		InputMethodManager imm = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
		// v is not used, and toggleSoftInput flips the keyboard, so calling this while the
		// keyboard is shown hides it.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	protected boolean isOpenInput() {
		// Compares the whole softInputMode field, so any state or adjust flag set on the window
		// makes this false.
		return getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED;
	}

	/**
	 * The first connected entry in getAllNetworkInfo order decides the result, even if a later
	 * entry is also connected.
	 */
	protected int network_Identification() {
		/** 网络标识 1：移动网络,2:wifi,3:未知,0:无连接 **/
		int network = 1;
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager != null) {
			NetworkInfo infos[] = manager.getAllNetworkInfo();
			if (infos != null) {
				for (int i = 0; i < infos.length; i++) {
					if (infos[i].isConnected()) {
						if (ConnectivityManager.TYPE_MOBILE == infos[i].getType()) {
							network = 1;
						} else if (ConnectivityManager.TYPE_WIFI == infos[i].getType()) {
							network = 2;
						} else {
							network = 3;
						}
						return network;
					}
				}
			}
		}
		return 0;
	}

	/**
	 * 提示
	 * 
	 * @param promptWord
	 */
	public void showPromptToast(String promptWord) {
		Toast.makeText(this, promptWord, Toast.LENGTH_SHORT).show();
	}

	/**
	 * md5加密方法
	 * 
	 * @param in
	 * @return
	 */
	protected String getMD5(String in) {
		// Null, empty or whitespace-only input yields null rather than a hash.
		if (in == null || in.trim().length() == 0) {
			return null;
		}
		try {
			byte[] bt = in.getBytes("UTF-8");
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			StringBuffer result = new StringBuffer();
			byte[] out = md5.digest(bt);
			for (byte b : out) {
				// Each byte becomes two lowercase hex digits, high nibble first, and the masks
				// drop sign extension. For example, byte 0xA3 gives a then 3, so the result is
				// always 32 characters.
				result.append(Integer.toHexString((0x000000F0 & b) >>> 4));
				result.append(Integer.toHexString(0x0000000F & b));
			}
			return result.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Reached only when MD5 or UTF-8 is unavailable.
		return null;
	}
	/** 显示加载框 **/
	public void showProgress(String text) {
		synchronized (object) {
			// Each call builds a new dialog and overwrites the field, so only the latest one can
			// be closed by dismissProgress.
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(text);
			// On a finishing activity the dialog is still created and stored but not shown.
			if (!isFinishing()) {
				progressDialog.show();
			}
		}
	}
	/** 显示加载框 **/
	public void showProgress(String text , boolean isCancel) {
		synchronized (object) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(text);
			progressDialog.setCancelable(isCancel);
			if (!isFinishing()) {
				progressDialog.show();
			}
		}
	}

	/**
	 * 取消加载框
	 */
	public void dismissProgress() {
		synchronized (object) {
			if (progressDialog != null) 
			{
				try 
				{	progressDialog.dismiss();
					// Cleared only after a successful dismiss; if dismiss throws, the field keeps
					// the dialog.
					progressDialog = null;
				} catch (Exception e) {	e.printStackTrace();}
			}
		}
	}
	//*********************************** 调用系统的图片选择方法 start *************************************************
	/**
	 * 调用手机的相册
	 */
	public boolean startPicture(OnPictureIntentResultListener l) 
	{
		// Marks the pick as gallery-based so cropResult routes a later crop to picListener.
		isCamera=false;
		boolean result=false;
		picListener=l;
		try {
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType(IMAGE_UNSPECIFIED);
			// The chosen image arrives in onActivityResult under TAKE_PHOTO_WITH_DATA.
			startActivityForResult(intent, TAKE_PHOTO_WITH_DATA);
			result=true;
		} catch (ActivityNotFoundException e) {
			System.gc();
			picListener=null;
			showPromptToast("当前图片库不可用");
		}
		return result;
	}
	
	/**
	 * 调用手机的摄像头，但要先判断SD卡
	 */
	public boolean startCamera(OnPictureIntentResultListener l) {
		boolean result=false;
		// The listener and isCamera are set before the SD card check, so they stay set even when
		// no camera is launched.
		cameraListener=l;
		isCamera=true;
		if(!Utils.isSDCardExist())
		{
			showPromptToast("请插入SD卡");
			return result;
		}
		else
		{
			File fastTaoImg = new File(Constant.FASTTAO_DIR);
			if (!fastTaoImg.exists()) {
				fastTaoImg.mkdirs();
			}
			// Any earlier photo is deleted so the file read back under CAMERA_WITH_DATA is the one
			// this capture writes; the camera gets this file as its output target.
			File cameraImg =new File(Constant.FASTTAO_CAMERA_PIC);
			if(cameraImg.exists())
				cameraImg.delete();
			try{
				Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// 指定调用相机拍照后照片的存储路径
				i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraImg));
				startActivityForResult(i, CAMERA_WITH_DATA);
				result=true;
			}
			catch(ActivityNotFoundException e)
			{
				System.gc();
				picListener=null;
				showPromptToast("当前机器摄像头不可用");
				return result;
			}
		}
		return result;
	}

	public void startPhotoZoom(Uri uri) {
		// Asks for a square 320 by 320 crop returned inline in the result extras, which cropResult
		// reads under the data key.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY 是裁剪图片宽高
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_RESOULT);
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes outside these five are neither handled nor passed to super. resultCode is
		// not checked; each case relies on data being non-null or on reading the file.
		if (requestCode == TAKE_PHOTO_WITH_DATA || requestCode == CAMERA_WITH_DATA || requestCode == PHOTO_RESOULT
				|| requestCode == TWO_DIMENSIONALCODEREQCODE || requestCode == CONTACT_LIST_REQ_CODE) {
			switch (requestCode) {
			case TAKE_PHOTO_WITH_DATA:
				// 接收相册返回的图片
				if(data!=null)
				{
					try {
						// Decodes the full-size image behind the returned URI. Any failure,
						// including a null picListener, is only logged.
						Bitmap b = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
						picListener.onPictureIntentResult(b);
					} catch (Exception e) {
						Log.e("[Android]", String.valueOf(e.getMessage()));
						Log.e("[Android]", "目录为：" + data.getData());
						e.printStackTrace();
					}
				}
				break;
			case CAMERA_WITH_DATA:
				// 读取拍照保存的图片
				File temp =new File(Constant.FASTTAO_CAMERA_PIC);
				try
				{
					// Ignores data and reads the file set as EXTRA_OUTPUT in startCamera; if the
					// file is missing, the read throws and the exception is only printed.
					Bitmap it = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.fromFile(temp));
					cameraListener.onPictureIntentResult(it);
				}
				catch (Exception e)
				{	e.printStackTrace();	}
				break;
			// Listed so this code passes the filter above and reaches super; nothing else is done.
			case CONTACT_LIST_REQ_CODE:
				break;
			case PHOTO_RESOULT:
				if(data!=null)
					cropResult(data);
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	protected void cropResult(Intent mIntent)
	{
		Bundle bundle = mIntent.getExtras();
		LogUtil.d("结果返回成功");
		if (bundle != null)
		{
			LogUtil.d("结果返回not null");
			Bitmap photo = bundle.getParcelable("data");
			if (photo != null)
			{
				LogUtil.d("结果返回 photo not null");
				
				// isCamera comes from the last startPicture or startCamera call. When it is false,
				// or cameraListener is null, the gallery listener is used.
				if (cameraListener != null && isCamera)
				{
					cameraListener.onPictureIntentResult(photo);
				}
				else if (picListener != null)
				{
					picListener.onPictureIntentResult(photo);
				}
			}
		}
	}

	// ****************************************** 调用系统的图片选择方法 end ****************************************************

	/**
	 * 选择获取图片的方式
	 */
	protected void selectGetPicMode(final OpenPicModeDAO openPicModeDAO) {
		// The tapped row index goes to openMode, so its meaning follows the order of
		// select_pic_mode_array.
		AlertDialog.Builder localBuilder = new AlertDialog.Builder(this).setTitle(getString(R.string.select_get_pic_mode));
		final String[] arrayOfString = getResources().getStringArray(R.array.select_pic_mode_array);
		localBuilder.setItems(arrayOfString, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				openPicModeDAO.openMode(item);
			}
		}).show();
	}

	/**
	 * 联系人 -----选择查找方式
	 */
	protected void contactMode(final OpenPicModeDAO openPicModeDAO, String contactArr[]) {
		AlertDialog.Builder localBuilder = new AlertDialog.Builder(this).setTitle(getString(R.string.contact_mode));
		// The index is the position in contactArr as passed by the caller.
		localBuilder.setItems(contactArr, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				openPicModeDAO.openMode(item);
			}
		}).show();
	}

	public void ShowPickDialog(final OpenPicModeDAO openPicModeDAO) {
		String shareDialogTitle = getString(R.string.select_get_pic_mode);

		// Same choice as selectGetPicMode, shown through MMAlert; openMode receives whatever index
		// MMAlert reports.
		MMAlert.showAlert(BaseActivity.this, shareDialogTitle,
				this.getResources().getStringArray(R.array.select_pic_mode_array), null, new MMAlert.OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						openPicModeDAO.openMode(whichButton);
					}
				});
	}

}
