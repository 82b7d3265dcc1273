package com.velvoria.gridapps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Job 1, the app grid. */
@RunWith(RobolectricTestRunner.class)
public class GridTest {

	@Test
	public void gridShowsEveryLauncherAppByNameAndSavesTheirIcons() {
		main_apps_fill activity = Device.startWithApps("Notes", "Camera", "Maps").get();
		assertEquals(4, User.grid(activity).getAdapter().getCount());
		assertArrayEquals(new String[] { "Camera", "GridApps", "Maps", "Notes" }, User.names());
		for (String label : new String[] { "Notes", "Camera", "Maps" }) {
			String pn = Device.packageOf(label);
			File icon = new File(Environment.getExternalStorageDirectory(), "velvoria/appsbeam/ldpi/" + pn + "_" + pn + ".Main.png");
			assertTrue(icon.getPath(), icon.length() > 0);
		}
	}
}
