/*
 * Starts the backend and launches HomePageActivity with a launcher intent. It then prints every
 * visible non-empty text in the window, depth first, and renders the decor view into a PNG.
 */
package com.dornelio.android.fasttao;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dornelio.fasttao.backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (see README): launches the app as the launcher would, prints the texts the
 * first screen shows and saves a picture of it to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Backend.start();
		// The same action and category a home-screen launch sends, so the activity receives that
		// intent.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity activity = Robolectric.buildActivity(HomePageActivity.class, launch).setup().get();
		View root = activity.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collectTexts(root, texts);
		System.out.println("Screen " + activity.getClass().getSimpleName() + " shows:" + texts);
		// setup() has already laid out the window, so the decor view has its real size.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and try-with-resources closes the stream
		// even if compress throws.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture saved to target/start.png");
	}

	static void collectTexts(View view, StringBuilder texts) {
		// A hidden view is skipped together with its whole subtree, and isShown is also false when
		// any ancestor is hidden.
		if (!view.isShown()) {
			return;
		}
		// Texts are appended in tree order, each on its own indented line, and empty texts are
		// left out.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append("\n  ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
