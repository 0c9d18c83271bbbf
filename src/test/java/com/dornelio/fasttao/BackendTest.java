/*
 * Base class for Robolectric tests that drive screens against the in-process backend. Before each
 * test it starts the backend and clears the screens' static refresh flags. Backend replies arrive
 * from other threads, so waitFor idles the main looper in a polling loop until a condition holds.
 * nextStarted and signIn are built on waitFor. pickPicture answers a pending picture request with
 * a generated PNG: it either writes the PNG to the camera's output file or serves it from a
 * registered content Uri.
 */
package com.dornelio.fasttao;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;

import com.dornelio.android.fasttao.R;
import com.dornelio.android.fasttao.TabMessageActivity;
import com.dornelio.android.fasttao.TabOrderActivity;
import com.dornelio.android.fasttao.TabStoreActivity;
import com.dornelio.fasttao.backend.Backend;
import com.dornelio.fasttao.ui.passport.LoginActivity;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/** Base of the tests that drive screens against the backend replacement. */
public abstract class BackendTest {

	/**
	 * Runs before every test of every subclass, so each test starts with the backend up.
	 */
	@Before
	public void startBackend() {
		Backend.start();
		// a new app process starts with the screens' static flags cleared
		TabStoreActivity.needRefresh = false;
		TabOrderActivity.needRefresh = false;
		TabMessageActivity.isCanRefelsh = false;
	}

	/** Idles the main looper until the condition holds: replies arrive from other threads. */
	public static void waitFor(Callable<Boolean> condition) {
		// Ten seconds of wall time. At about 20 ms per round, that allows roughly 500 polls before
		// the test fails.
		long end = System.currentTimeMillis() + 10000;
		try {
			while (true) {
				// Idling first lets callbacks posted by reply threads run on the main thread, so
				// the condition sees their effect.
				shadowOf(Looper.getMainLooper()).idle();
				if (Boolean.TRUE.equals(condition.call())) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("condition not met in time");
				}
				Thread.sleep(20);
			}
		} catch (AssertionError | RuntimeException e) {
			// Assertion failures and unchecked exceptions pass through unchanged, so a failing
			// check inside the condition keeps its own message.
			throw e;
		} catch (Exception e) {
			// Checked exceptions, such as one thrown by the Callable or an interrupted sleep, are
			// wrapped so callers need no throws clause.
			throw new RuntimeException(e);
		}
	}

	/** The intent that the activity started next, once it has started one. */
	public static Intent nextStarted(final Activity activity) {
		// The one-element array lets the lambda keep the intent it polled. getNextStartedActivity
		// removes what it returns, so the stored intent is the only copy.
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Types into an EditText of the activity. */
	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Signs in on the sign-in screen as a user does; returns the screen the app opens next. */
	public static Intent signIn(String phone, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.user_phone_edittext, phone);
		type(login, R.id.password_edittext, password);
		login.findViewById(R.id.login_btn).performClick();
		Intent next = nextStarted(login);
		assertNotNull(next);
		return next;
	}

	/**
	 * Answers the picture request the activity has just made (BaseActivity.startPicture or
	 * startCamera) as the system's gallery or camera does, with a 64x64 picture of one colour.
	 */
	public static void pickPicture(Activity activity, int color) throws Exception {
		Intent request = shadowOf(activity).getNextStartedActivity();
		Bitmap picture = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		picture.eraseColor(color);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.PNG, 100, png);
		// Only a camera request carries EXTRA_OUTPUT. A gallery request has none and expects the
		// picture back as the result's data Uri.
		Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Intent result = new Intent();
		if (output != null) { // the camera writes the file it was given
			Files.write(new File(output.getPath()).toPath(), png.toByteArray());
		} else { // the gallery answers with a content Uri
			// nanoTime keeps each Uri distinct, so a second pick in the same test registers a
			// fresh stream.
			Uri uri = Uri.parse("content://media/external/images/media/" + System.nanoTime());
			shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
			result.setData(uri);
		}
		// Delivered as RESULT_OK for the original request, so the activity's onActivityResult
		// matches it to the call that made it.
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
	}
}
