// Stand-in for the Easemob chat SDK 2.x (com.easemob.chat.OnNotificationClickListener): in-memory, for running under Robolectric.
package com.easemob.chat;

import android.content.Intent;

/**
 * Builds the Intent that a click on a new-message notification starts.
 */
public interface OnNotificationClickListener {

	Intent onNotificationClick(EMMessage message);
}
