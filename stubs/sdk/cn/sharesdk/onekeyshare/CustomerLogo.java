// Stand-in for OnekeyShare's cn.sharesdk.onekeyshare.CustomerLogo (ShareSDK is not available here):
// an extra entry of the share grids, with its own label, icon and click action.
package cn.sharesdk.onekeyshare;

import android.graphics.Bitmap;
import android.view.View;

public class CustomerLogo {
	public String label;
	public Bitmap logo;
	public View.OnClickListener listener;
}
