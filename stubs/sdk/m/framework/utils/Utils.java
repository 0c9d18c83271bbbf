// Stand-in for MobTools' m.framework.utils.Utils (shipped with ShareSDK, which is not available here).
package m.framework.utils;

import android.content.Context;

public class Utils {

	/** The display width in pixels. */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
