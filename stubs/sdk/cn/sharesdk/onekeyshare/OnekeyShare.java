// Stand-in for OnekeyShare's cn.sharesdk.onekeyshare.OnekeyShare (ShareSDK is not available here).
// show() does not open a share page: it logs what would be shared and keeps it in lastShown.
package cn.sharesdk.onekeyshare;

import java.util.HashMap;

import android.content.Context;
import android.util.Log;

public class OnekeyShare {

	private static final String TAG = "OnekeyShare";

	/** The parameters of the last show() call (keys as in OnekeyShare: title, titleUrl, text, ...). */
	public static volatile HashMap<String, Object> lastShown;

	private final HashMap<String, Object> params = new HashMap<String, Object>();

	public void setNotification(int icon, String title) {
		params.put("notifyIcon", icon);
		params.put("notifyTitle", title);
	}

	public void setTitle(String title) {
		params.put("title", title);
	}

	public void setTitleUrl(String titleUrl) {
		params.put("titleUrl", titleUrl);
	}

	public void setText(String text) {
		params.put("text", text);
	}

	public void setUrl(String url) {
		params.put("url", url);
	}

	public void setFilePath(String filePath) {
		params.put("filePath", filePath);
	}

	public void setImagePath(String imagePath) {
		params.put("imagePath", imagePath);
	}

	public void setImageUrl(String imageUrl) {
		params.put("imageUrl", imageUrl);
	}

	public void setComment(String comment) {
		params.put("comment", comment);
	}

	public void setSite(String site) {
		params.put("site", site);
	}

	public void setSiteUrl(String siteUrl) {
		params.put("siteUrl", siteUrl);
	}

	public void setSilent(boolean silent) {
		params.put("silent", silent);
	}

	public void setDialogMode() {
		params.put("dialogMode", true);
	}

	public void disableSSOWhenAuthorize() {
		params.put("disableSSO", true);
	}

	public void show(Context context) {
		HashMap<String, Object> shown = new HashMap<String, Object>(params);
		Log.i(TAG, "show " + shown);
		lastShown = shown;
	}
}
