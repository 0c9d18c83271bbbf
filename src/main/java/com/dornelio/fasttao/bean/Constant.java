/*
 * Holds app-wide keys, server paths and on-device storage paths as static fields, all worked out
 * once when the class is first loaded. FASTTAO_CAMERA_PIC is therefore one fixed file name for the
 * whole process, not a fresh name per photo, and getCachePath makes HEAD_DIR on demand before
 * handing it back.
 */
package com.dornelio.fasttao.bean;

import android.os.Environment;

import com.dornelio.fasttao.utils.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Constant {

    public static final int GOODSCLASSIFYDATA = 10010;

    public static final String GROUP_USERNAME = "item_groups";

    public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";

    public static final String NEW_FRIENDS_USERNAME = "new_friends";

    public static final String IM_HEAD_IMAGE = "http://www.shop.example/data/upload/avatar/";

    public static final String Wechat_Id = "YOUR_WECHAT_APP_ID";


    /**
     * 获取手机储存空间路径
     */
    public static final String FASTTAO_DIR = Utils.getSDCardDir() + "fastTao/img/";
    public static final String HEAD_DIR = Environment.getExternalStorageDirectory() + "/fastTao/head/";
    public static final String FASTTAO_ROOT_DIR = Utils.getSDCardDir() + "fastTao/";

    /**
     * Built from FASTTAO_DIR and a timestamp taken at class load, so every caller in the same
     * process gets the same path.
     */
    public static final String FASTTAO_CAMERA_PIC = FASTTAO_DIR + getPhotoFileName();

    public static File store_logo = new File(Environment.getExternalStorageDirectory()+"/fasttao/store_logo.jpg");

    /**
     * 拍照照片的名字
     */
    private static String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        // The quoted 'IMG' is literal text, and underscores stand in for every separator, so the
        // name has no spaces or colons; it uses the default locale.
        SimpleDateFormat format = new SimpleDateFormat("'IMG'_yyyy_MM_dd_HH_mm_ss");
        return format.format(date) + ".jpg";
    }

    /**
     * Creates HEAD_DIR and any missing parent folders only when it does not exist yet, then
     * returns it as a File.
     */
    public static File getCachePath() {
        File file = new File(HEAD_DIR);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;

    }

}
