package com.velvoria.gridapps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: main_apps_fill launched from MAIN/LAUNCHER under Robolectric, on a device with a few
 * other launcher apps and mounted storage. Writes target/start.png (the main screen) and
 * target/start-drawer.png (the same with the buttons' drawer opened).
 * Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		final main_apps_fill activity = Device.startWithApps("Calculator", "Camera", "Clock", "Maps",
				"Music", "Notes", "Weather").get();
		final long shown = System.currentTimeMillis() + 1500; // the image loader's threads
		Device.waitFor(() -> System.currentTimeMillis() > shown);
		screenshot(activity, "target/start.png");
		activity.findViewById(R.id.slideHandleButton).performClick();
		Device.waitFor(() -> activity.findViewById(R.id.btnBookmarks).isShown());
		screenshot(activity, "target/start-drawer.png");
	}

	private static void screenshot(main_apps_fill activity, String file) throws Exception {
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: " + file);
	}
}
