package com.welviren.mkx;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start (README: mvn -q test -Dtest=StartApp): the backend comes up, the app starts from
 * BootupUi as on a phone, and the first screen that waits for a new user is printed, its picture
 * saved as target/start-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

	/** How long no new screen may open before the app is taken to wait for its user. */
	private static final long SETTLED_MS = 3000;

	@Test
	public void start() throws Exception {
		System.out.println("backend: " + backend.address());
		Activity screen = launch();
		long quietSince = System.currentTimeMillis();
		while (System.currentTimeMillis() - quietSince < SETTLED_MS) {
			Activity next = openNext();
			if (next != null) {
				screen = next;
				quietSince = System.currentTimeMillis();
			}
			Thread.sleep(25);
		}
		System.out.println("screen: " + screen.getClass().getName());
		List<String> texts = new ArrayList<String>();
		View root = screen.getWindow().getDecorView();
		shownTexts(root, texts);
		for (String text : texts) {
			System.out.println("  " + text);
		}
		File picture = new File("target/start-screen.png");
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(picture)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: " + picture.getAbsolutePath());
	}

	private static void shownTexts(View view, List<String> texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				shownTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
