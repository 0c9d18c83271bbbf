/*
 * Callback that receives either the obtained Bitmap or the Exception raised while obtaining it.
 */
package com.dornelio.fasttao.dao;

import android.graphics.Bitmap;

/**
 * 打开图片mode，获取图片后的操作接口
 */
public interface OnPictureIntentResultListener {
	public void onPictureIntentResult(Bitmap bp);
	public void OnException(Exception e);
}
