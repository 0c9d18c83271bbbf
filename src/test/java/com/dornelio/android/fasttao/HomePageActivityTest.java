/*
 * Checks that the app runs under FastTaoApplication and that tapping the login text on the home
 * screen starts LoginActivity, whose title bar then reads 登录.
 */
package com.dornelio.android.fasttao;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dornelio.fasttao.ui.passport.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomePageActivityTest {

	@Test
	public void launchShowsHomePageAndLoginOpensSignIn() {
		assertEquals(FastTaoApplication.class, RuntimeEnvironment.getApplication().getClass());
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		home.findViewById(R.id.login_textview).performClick();
		// Under Robolectric a started intent is only recorded, so the test builds LoginActivity
		// from it by hand.
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		assertEquals("登录", ((android.widget.TextView) login.findViewById(R.id.topbar_title_TextView)).getText().toString());
	}
}
