package com.dornelio.fasttao.im.photoview;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

/**
 * manipulations that require at least API level 16
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SDK16 {

    /**
     * View.postOnAnimation exists only from API 16, so call this only on such devices.
     */
    public static void postOnAnimation(View v, Runnable runnable) {
        v.postOnAnimation(runnable);
    }

}
