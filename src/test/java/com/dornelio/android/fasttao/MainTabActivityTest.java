/*
 * Signs in, waits for the chat login, then opens MainTabActivity and checks each of its five tabs:
 * the indicator's label and top icon, the screen its intent opens and, for the first three, the
 * title bar. It ends by pressing Back and confirming the quit dialog. It then checks that the
 * activity finishes, the chat user is cleared and push is stopped.
 */
package com.dornelio.android.fasttao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.dornelio.fasttao.BackendTest;
import com.dornelio.fasttao.utils.Utils;
import com.easemob.chat.EMChatManager;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The main tabs after sign-in open, and quitting with Back. */
@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest extends BackendTest {

	@Test
	public void fiveTabsThenBackAsksToQuitAndEndsChatLogin() throws Exception {
		try {
			// Any exception is ignored, so the test also runs when account kt1 already exists.
			EMChatManager.getInstance().createAccountOnServer("kt1", Utils.getMD5("ktpwd1"));
		} catch (Exception alreadyThere) {
		}
		Intent next = signIn("13800000001", "123456");
		// The main screen is built only once the chat login for kt1 has completed.
		waitFor(() -> "kt1".equals(EMChatManager.getInstance().getCurrentUser()));
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();

		TabHost host = main.getTabHost();
		int[] titles = { R.string.main_bottom_bar_store, R.string.main_bottom_bar_order, R.string.main_bottom_bar_customer,
				R.string.main_bottom_bar_message, R.string.main_bottom_bar_my };
		int[] icons = { R.drawable.main_bottom_bar_store_selector, R.drawable.main_bottom_bar_order_selector,
				R.drawable.main_bottom_bar_customer_selector, R.drawable.main_bottom_bar_message_selector,
				R.drawable.main_bottom_bar_my_selector };
		Class<?>[] screens = { TabStoreActivity.class, TabOrderActivity.class, TabCustomerActivity.class,
				TabMessageActivity.class, TabMycardActivity.class };
		for (int i = 0; i < 5; i++) {
			String title = main.getString(titles[i]);
			// Tabs are looked up by tag, which must equal the tab's title string.
			TabHost.TabSpec spec = shadowOf(host).getSpecByTag(title);
			TextView label = (TextView) shadowOf(spec).getIndicatorAsView().findViewById(R.id.tab_item_tv);
			assertEquals(title, label.getText().toString());
			// Index 1 of the compound drawables is the top one, so the icon sits above the label.
			Drawable icon = label.getCompoundDrawables()[1];
			assertEquals(icons[i], shadowOf(icon).getCreatedFromResId());
			Intent content = shadowOf(spec).getContentAsIntent();
			assertEquals(screens[i].getName(), content.getComponent().getClassName());
			// Each screen is built from the exact intent its tab would start, and must not finish
			// itself during setup.
			Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), content).setup().get();
			assertFalse(screen.isFinishing());
			if (i < 3) { // the bar of the store, order and customer tabs: no dead 返回, a right entry that shows
				assertNull(screen.findViewById(R.id.title_bar_back_layout));
				TextView right = (TextView) ((ViewGroup) screen.findViewById(R.id.title_bar_right_layout)).getChildAt(0);
				assertTrue(right.getWidth() > 0 && right.getText().length() > 0);
			}
		}
		// The defaults passed to getIntExtra differ from the expected values, so a missing extra
		// fails the check.
		Intent store = shadowOf(shadowOf(host).getSpecByTag(main.getString(R.string.main_bottom_bar_store))).getContentAsIntent();
		assertEquals(0, store.getIntExtra("defaultView", -1));
		assertEquals(-1, store.getIntExtra("category_id", 0));
		assertEquals(0, host.getCurrentTab());

		// A lone key-up for Back is what opens the quit dialog here.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("退出程序", shadowOf(quit).getTitle().toString());
		assertEquals("是否退出程序", shadowOf(quit).getMessage().toString());
		// Quitting completes asynchronously, so the test waits for isFinishing before checking the
		// chat and push state.
		quit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(main::isFinishing);
		assertNull(EMChatManager.getInstance().getCurrentUser());
		assertTrue(JPushInterface.stopped);
	}
}
