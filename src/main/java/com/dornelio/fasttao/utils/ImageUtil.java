/*
 * Static helpers for the app's image directory, JPEG saving and reading the EXIF rotation of a
 * photo. Errors are printed and swallowed, so callers get no signal that a step failed.
 */
package com.dornelio.fasttao.utils;

import android.graphics.Bitmap;
import android.media.ExifInterface;

import com.dornelio.fasttao.bean.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片文件工具。
 */
public class ImageUtil {

	/** 应用自己的图片目录（不存在时创建） */
	public static String getSelfDir() {
		File dir = new File(Constant.FASTTAO_DIR);
		if (!dir.exists()) {
			// The result of mkdirs is ignored, so the path is returned even if the directory could
			// not be created.
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	/** 以JPEG保存到 path */
	public static void saveBitmapToFile(Bitmap bitmap, String path) {
		FileOutputStream out = null;
		try {
			// An unopenable path throws FileNotFoundException, which is an IOException and is
			// caught, so no file is written and nothing is reported.
			out = new FileOutputStream(path);
			// The compress result is ignored.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** 照片的EXIF旋转角度：0/90/180/270 */
	public static int readPictureDegree(String path) {
		try {
			// Unreadable files make the constructor throw IOException, which gives 0.
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				// Any other orientation, including flips and a missing tag, counts as 0.
				return 0;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		}
	}
}
