/*
 * Sends text, links or links with an image thumbnail to WeChat friends or Moments through the
 * WeChat SDK. Both share methods create and register one static IWXAPI on first use, then check
 * that WeChat is installed, showing a toast only when given an Activity. The request is built and
 * sent in an AsyncTask because the image path downloads the picture over the network.
 */
package com.dornelio.fasttao.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.dornelio.android.fasttao.R;
import com.dornelio.fasttao.bean.Constant;
import com.dornelio.fasttao.core.StringUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;

import java.net.URL;

public class WechatUtils {

	/**
	 * Edge length in pixels of the square thumbnail attached to image shares.
	 */
	private static final int THUMB_SIZE = 150;

	/**
	 * Static and shared by every call; it stays null until the first share call registers it with
	 * the context that call was given.
	 */
	private static IWXAPI iwxapi;

	/** 注册app到微信 */
	public static void regToWX(Context context) {
		// The same app id is registered right after the handle is created, before any request is
		// sent.
		iwxapi = WXAPIFactory.createWXAPI(context, Constant.Wechat_Id, true);
		iwxapi.registerApp(Constant.Wechat_Id);
	}

	/** 分享文本或者带图的url到 微信好友; 参数说明: 文本=标题+内容+url, 带图=标题+内容+图片+图片url */
	public static void shareToWechat(Context context, String title, String content, String imgurl,
			String weburl) {
		if (iwxapi == null) {
			regToWX(context);
		}

		// With WeChat missing nothing is sent, and a context that is not an Activity gets no toast
		// either.
		if (!iwxapi.isWXAppInstalled()) {// 微信未安装
			if (context instanceof Activity)
				ToastUtils.showShort((Activity) context,
						context.getString(R.string.toast_share_uninstalled_weixin));
		} else {// 已安装
			sendToWeixin(false, title, content, imgurl, weburl);
		}
	}

	/** 分享 文本或者带图的url到 微信朋友圈; 参数说明: 文本=标题+内容+url, 带图=标题+内容+图片+图片url */
	public static void shareToWechatMoments(Context context, String title, String content,
			String imgurl, String weburl) {
		if (iwxapi == null) {
			regToWX(context);
		}

		if (!iwxapi.isWXAppInstalled()) {// 微信未安装
			if (context instanceof Activity)
				ToastUtils.showShort((Activity) context,
						context.getString(R.string.toast_share_uninstalled_weixin));
		} else {// 已安装
			// Only the Moments path checks API support.
			if (!iwxapi.isWXAppSupportAPI()) {// 不支持该API接口
				if (context instanceof Activity)
					ToastUtils.showShort((Activity) context,
							context.getString(R.string.toast_share_nosupportapi_weixinfriend));
			} else {// 支持
				sendToWeixin(true, title, content, imgurl, weburl);
			}
		}
	}

	/**
	 * isWinxinFirend true gives scene 1 and is passed by shareToWechatMoments; false gives scene 0
	 * and comes from shareToWechat.
	 */
	private static void sendToWeixin(boolean isWinxinFirend, String title, String content,
			String imgurl, String weburl) {
		new AsyncTask<Void, Integer, Long>() {
			@Override
			protected Long doInBackground(Void... params) {
				try {
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					// 用于标示当前是 转发给朋友或朋友圈，0：朋友 1：朋友圈
					if (isWinxinFirend)
						req.scene = 1;
					else
						req.scene = 0;

					req.transaction = String.valueOf(System.currentTimeMillis()); // transaction 和事件对应

					// 1.带图片的url 分享
					if (!StringUtils.isNullOrEmpty(imgurl)) {
						WXMediaMessage message = new WXMediaMessage();
						WXImageObject imgObj = new WXImageObject();
						imgObj.imageUrl = imgurl;
						message.mediaObject = imgObj;

						// The picture is downloaded and scaled to a 150x150 thumbnail here; a bad
						// URL, or a stream that decodes to null, throws, the catch below swallows
						// it, and nothing is sent.
						Bitmap bmp = BitmapFactory
								.decodeStream(new URL(imgurl).openStream());
						Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
						bmp.recycle();
						message.thumbData = Util.bmpToByteArray(thumbBmp, true);
						
						message.description = content;
						message.title = title;
						WXWebpageObject webpageObject = new WXWebpageObject();
						webpageObject.webpageUrl = weburl;
						// This replaces the image object set above, so the message carries the web
						// link with the picture only as its thumbnail.
						message.mediaObject = webpageObject;

						req.message = message;
					} else { // 2.文本+url 分享
						WXTextObject textObj = new WXTextObject();
						textObj.text = content;
						WXMediaMessage message = new WXMediaMessage();
						WXWebpageObject webpageObject = new WXWebpageObject();
						webpageObject.webpageUrl = weburl;
						message.mediaObject = webpageObject;
						// With no web URL, the plain text object replaces the empty link.
						if (StringUtils.isNullOrEmpty(weburl)) {
							message.mediaObject = textObj;
						}
						message.description = content;

						req.message = message;
					}
					iwxapi.sendReq(req);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

		}.execute();

	}
	
}
