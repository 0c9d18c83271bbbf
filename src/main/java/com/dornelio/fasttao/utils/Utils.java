/*
 * Static helpers used across the app: a list of open activities, storage and network checks, MD5,
 * phone validation, intents, unit conversion, date formatting, bitmap scaling, URI paths and
 * de-duplication.
 */
package com.dornelio.fasttao.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.dornelio.fasttao.bean.GoodsBean;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 公共工具方法。静态初始化不能用到 Constant（Constant 的静态初始化调用 getSDCardDir()）。
 */
public final class Utils {

	/**
	 * Holds strong references until closePage; adding the same activity twice stores it twice.
	 */
	private static final List<Activity> pages = new ArrayList<Activity>();

	private Utils() {
	}

	/** 记住页面，退出时一起关闭 */
	public static void addPage(Activity activity) {
		pages.add(activity);
	}

	/** 关闭记住的所有页面 */
	public static void closePage() {
		// Activities already finishing are skipped; the list is emptied afterwards either way.
		for (Activity activity : pages) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		pages.clear();
	}

	public static boolean isSDCardExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** 外部存储根目录，以"/"结尾 */
	public static String getSDCardDir() {
		// Ends with "/" so callers can append file names directly.
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
	}

	public static boolean isNetWorkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
		return info != null && info.isConnected();
	}

	public static boolean isConnected(Context context) {
		return isNetWorkConnected(context);
	}

	/** 网络标识 1：移动网络,2:wifi,3:未知,0:无连接 **/
	public static int network_Identification(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager != null) {
			NetworkInfo infos[] = manager.getAllNetworkInfo();
			if (infos != null) {
				// Returns on the first connected entry in array order: mobile gives 1, Wi-Fi gives
				// 2 and any other type gives 3.
				for (int i = 0; i < infos.length; i++) {
					if (infos[i].isConnected()) {
						if (ConnectivityManager.TYPE_MOBILE == infos[i].getType()) {
							return 1;
						} else if (ConnectivityManager.TYPE_WIFI == infos[i].getType()) {
							return 2;
						}
						return 3;
					}
				}
			}
		}
		return 0;
	}

	/** 小写十六进制MD5，空串或null返回null */
	public static String getMD5(String in) {
		if (in == null || in.trim().length() == 0) {
			return null;
		}
		try {
			// The UTF-8 bytes are hashed; 16 digest bytes become 32 hex chars.
			byte[] out = MessageDigest.getInstance("MD5").digest(in.getBytes("UTF-8"));
			StringBuffer result = new StringBuffer();
			for (byte b : out) {
				// Masking before the shift stops sign extension. For example, b = -1 (0xFF) gives
				// 0xF0 >>> 4 = 15, which is "f", then 0x0F is "f".
				result.append(Integer.toHexString((0x000000F0 & b) >>> 4));
				result.append(Integer.toHexString(0x0000000F & b));
			}
			return result.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	/** 手机号校验（与 BaseActivity.isMobileNO 相同） */
	public static boolean checkCellphone(String mobiles) {
		if (TextUtils.isEmpty(mobiles)) {
			return false;
		}
		// Exactly eleven chars: a three-char prefix followed by eight digits, for example
		// "13812345678".
		Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	/** 打开短信编辑界面，phone 可为 null */
	public static void sendSMS(Context context, String phone, String body) {
		// A null phone gives a bare "smsto:", leaving the recipient to the user.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + (phone == null ? "" : phone)));
		intent.putExtra("sms_body", body);
		context.startActivity(intent);
	}

	/** 打开拨号界面 */
	public static void makePhone(Context context, String phone) {
		// startActivity throws ActivityNotFoundException if nothing handles the intent;
		// isIntentSafe can check this first.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
		context.startActivity(intent);
	}

	/** 复制到剪贴板 */
	public static void copy(Context context, String text) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText("text", text));
	}

	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before truncating rounds positive values; for example 3dp at density 1.5
		// gives 4.5 + 0.5, which is 5.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int sp2px(Context context, float spValue) {
		return (int) (spValue * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}

	/** 按天分组的时间，毫秒 */
	public static String formatTime(long ms) {
		// Formats in the default time zone; a new SimpleDateFormat is made each call since the
		// class is not thread-safe.
		return new SimpleDateFormat("yyyy年MM月dd日").format(ms);
	}

	/** 按天分组的时间，毫秒 */
	public static String formatDay(long ms) {
		return formatTime(ms);
	}

	/** 一天中的时间，毫秒 */
	public static String formatHour(long ms) {
		return new SimpleDateFormat("HH:mm").format(ms);
	}

	/** 秒数字符串转日期（与 MyMerchantsAdapter.getStringByFormat(t, "yyyy年MM月dd日") 相同） */
	public static String formatDate(String t) {
		try {
			// The input is in seconds. A null or non-numeric string makes parsing throw, which
			// gives "未知".
			return new SimpleDateFormat("yyyy年MM月dd日").format(Long.parseLong(t) * 1000);
		} catch (Exception e) {
			e.printStackTrace();
			return "未知";
		}
	}

	/** 秒转日期 */
	public static String SecondToData(long sec) {
		// sec is a long, so the multiplication by 1000 is done in long.
		return new SimpleDateFormat("yyyy-MM-dd").format(sec * 1000);
	}

	/** 拼音首字母（大写），如 "店铺成员" 得到 "DPCY" */
	public static String getPinYin(String text) {
		return CharacterParser.getInstance().getSelling(text).toUpperCase();
	}

	public static String getLocalAppVersion(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			// versionName may be null, so "" is returned in that case.
			return name != null ? name : "";
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/** 存入相册，失败返回null */
	public static String saveBitmapToGallery(Context context, Bitmap bitmap, String name) {
		return MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, name, name);
	}

	/** 头像缩放 */
	public static Bitmap createZoomBitmap(Bitmap bitmap) {
		return zoomBitmap(bitmap, 300, 300);
	}

	/** 等比缩放到 w*h 以内（不放大），总是返回新的 Bitmap；bitmap 为null时返回null */
	public static Bitmap zoomBitmap(Bitmap bitmap, int w, int h) {
		if (bitmap == null || bitmap.isRecycled()) {
			return null;
		}
		// Example: 600x400 into 300x300 gives min(0.5, 0.75) = 0.5, so 300x200. A 100x100 bitmap
		// is capped at scale 1 and copied at 100x100.
		float scale = Math.min(1f, Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight()));
		// max(1) keeps each side at least 1 pixel, which createBitmap requires.
		int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
		int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// A null source rect draws the whole bitmap into the target rect; the filter flag smooths
		// the scaling.
		new Canvas(result).drawBitmap(bitmap, null, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
		return result;
	}

	/** 同 zoomBitmap，不回收原图 */
	public static Bitmap zoomBitmapF(Bitmap bitmap, int w, int h) {
		return zoomBitmap(bitmap, w, h);
	}

	public static boolean isIntentSafe(Context context, Intent intent) {
		return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
	}

	/** 图片Uri对应的文件路径，取不到时返回"" */
	public static String getPicPathFromUri(Uri uri, Context context) {
		// File URIs map straight to their path. Others are queried for the DATA column, and a null
		// cursor or no row gives "".
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null,
				null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path != null ? path : "";
	}

	/** 按商品名去重，保留先出现的 */
	public static ArrayList<GoodsBean> removeDuplicateWithOrder(ArrayList<GoodsBean> list) {
		ArrayList<GoodsBean> result = new ArrayList<GoodsBean>();
		HashSet<String> names = new HashSet<String>();
		if (list != null) {
			for (GoodsBean bean : list) {
				// HashSet.add is false for a name already seen, so only the first bean with each
				// name is kept. A null list gives an empty result.
				if (names.add(bean.goods_name)) {
					result.add(bean);
				}
			}
		}
		return result;
	}
}
